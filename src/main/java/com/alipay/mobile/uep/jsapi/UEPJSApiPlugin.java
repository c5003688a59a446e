/*
 * Turns page lifecycle events and two JS API calls from an H5 or tiny-app page into UEP behavior
 * events. onPrepare registers the actions, interceptEvent maps start, resume, pause, back and
 * close to page appear, disappear, back and destroy events, and handleEvent serves reportUEPData
 * and handleUEPEvent. reportUEPData stores the page's data model in mUEPData, which later
 * lifecycle events reuse, and may also forward the call through H5Service under another action
 * name. handleUEPEvent parses each reported event into a model subclass and emits it, and forwards
 * combined events to remoteLog. Page events carry the token and class name cached from the
 * activity that last appeared.
 */
package com.alipay.mobile.uep.jsapi;

import android.app.Activity;
import android.support.annotation.Keep;

import com.alibaba.ariver.engine.api.bridge.model.NativeCallContext;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.uep.UEP;
import com.alipay.mobile.uep.event.UEPBehavior;
import com.alipay.mobile.uep.event.UEPPageEvent;
import com.alipay.mobile.uep.utils.UEPUtils;
import com.alipay.mobile.uepconfig.pojo.TrackConfig;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
@Keep
public class UEPJSApiPlugin extends H5SimplePlugin {

    private static final String TAG = "UEPJSApiPlugin";

    private static final String REPORT_DATA = "reportData";
    private static final String REMOTE_LOG = "remoteLog";
    private static final String PAGE_MONITOR= "pageMonitor";
    private static final String REPORT_TINY_DATA = "reportTinyData";
    private static final String REPORT_UEP_DATA = "reportUEPData";
    private static final String HANDLE_UEP_EVENT = "handleUEPEvent";

    /**
     * Set from the "type" param on every reportUEPData call and stamped onto each model emitted by
     * handleUEPEvent; it stays null until the first reportUEPData.
     */
    private UEPPageEvent.PageType mPageType;
    /**
     * Model from the latest reportUEPData; null before that and after a page close, when appear,
     * disappear and back only log.
     */
    private UEPDataModel mUEPData;

    // cache for the last page that appeared
    private String mPageToken;
    private String mPageName;

    /**
     * The two JS API actions and the five page lifecycle actions are registered here so
     * interceptEvent and handleEvent receive them.
     */
    @Override
    public void onPrepare(H5EventFilter filter) {
        super.onPrepare(filter);
        filter.addAction(REPORT_UEP_DATA);
        filter.addAction(HANDLE_UEP_EVENT);
        filter.addAction("h5PageClosed");
        filter.addAction("h5PageBack");
        filter.addAction("h5PagePause");
        filter.addAction("h5PageResume");
        filter.addAction("h5PageStarted");
    }

    @Override
    public boolean interceptEvent(H5Event event, H5BridgeContext context) {

        // A null event or action returns false without reaching super.
        boolean ret = false;
        if (event != null && event.getAction() != null) {
            try {
                // Page start and resume are both treated as the page appearing.
                switch (event.getAction()) {
                    case "h5PageStarted":
                    case "h5PageResume": {
                        interceptPageResume(event);
                        break;
                    }
                    case "h5PagePause": {
                        interceptPagePause();
                        break;
                    }
                    case "h5PageBack": {
                        interceptPageBack();
                        break;
                    }
                    case "h5PageClosed": {
                        interceptPageClosed();
                        break;
                    }
                    default:
                        break;
                }
            } catch (Throwable throwable) {
                // Failures are reported and swallowed, so the event still goes on to
                // super.interceptEvent; lifecycle events are observed here, not consumed.
                UEPUtils.mtBizReport("jsapi_intercept_fail", event.getAction(), throwable);
            }
            ret = super.interceptEvent(event, context);
        }

        return ret;
    }

    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext context) {

        // ret turns true only when one of this plugin's two actions completes without throwing; an
        // unknown action or a thrown exception passes the event on to super.handleEvent.
        boolean ret = false;
        if (event != null && event.getAction() != null) {
            try {
                switch (event.getAction()) {
                    case REPORT_UEP_DATA: {
                        reportUEPData(event, context);
                        ret = true;
                        break;
                    }
                    case HANDLE_UEP_EVENT: {
                        handleUEPEvent(event, context);
                        ret = true;
                        break;
                    }
                    default:
                        break;
                }
            } catch (Throwable throwable) {
                UEPUtils.mtBizReport("jsapi_handle_fail", event.getAction(), throwable);
            }
            // continue
            if (!ret) {
                ret = super.handleEvent(event, context);
            }
        }

        return ret;
    }

    /**
     * Back emits only a back state, without a disappear, and keeps mUEPData, so a later resume
     * emits appear again for the same model.
     */
    private void interceptPageBack() {
        if (mUEPData == null) {
            H5Log.e(TAG, "interceptPageBack, mUEPData is null.");
        } else {
            H5Log.d(TAG, "interceptPageBack uep:" + mUEPData.toString());
            triggerPageEvent(System.currentTimeMillis(), mUEPData,
                    UEPPageEvent.PageState.PageStateBack);
        }
    }

    /**
     * Close emits disappear and then destroy for the current model, then clears it, so later
     * lifecycle events only log until reportUEPData sets a new model.
     */
    private void interceptPageClosed() {
        pageDisAppear(System.currentTimeMillis());
        triggerPageEvent(System.currentTimeMillis(), mUEPData,
                UEPPageEvent.PageState.PageStateDestroy);
        mUEPData = null;
    }

    private void interceptPageResume(H5Event event) {
        pageAppear(System.currentTimeMillis(), event.getActivity());
    }

    private void interceptPagePause() {
        pageDisAppear(System.currentTimeMillis());
    }

    /**
     * Expects "type", a "uep" JSON string parsed into UEPDataModel, an optional "update" flag and
     * an optional "spmDetail" object.
     */
    private void reportUEPData(H5Event event, H5BridgeContext context) {
        JSONObject json = event.getParam();
        // mPageType is overwritten even when the "uep" string parses to null below.
        mPageType = UEPPageEvent.PageType.from(json.getString("type"));
        // A missing "update" counts as true.
        boolean update = H5Utils.getBoolean(json, "update", true);

        UEPDataModel dataModel = JSONObject.parseObject(json.getString("uep"), UEPDataModel.class);
        // When uep is absent the method returns before sendSuccess, so the page gets no success
        // callback.
        if (dataModel == null) {
            H5Log.d(TAG, "reportUEPData uep is null, param=" + json.toJSONString());
            return;
        }
        // based on combine-type, decide which processor should be used
        if (UEPPageEvent.PageType.PageTypeTiny == mPageType) {
            if (UEPBehavior.CombineType.CombineTypeAuto.value().equals(dataModel.combineType)) {
                redirectToReportTinyData(event, context);
            } else if (UEPBehavior.CombineType.CombineTypeManual.value().equals(dataModel.combineType)) {
                redirectToReportData(event, context, update);
            }
        } else if (UEPPageEvent.PageType.PageTypeH5 == mPageType) {
            if (UEPBehavior.CombineType.CombineTypeManual.value().equals(dataModel.combineType)
                    || UEPBehavior.CombineType.CombineTypeMix.value().equals(dataModel.combineType)) {
                redirectToReportData(event, context, update);
            }
        }

        dataModel.pageType = mPageType;
        dataModel.subPageToken = getPageToken(event);
        dataModel.spmParams = UEPUtils.jsonToMap(json.getJSONObject("spmDetail"));
        // With update false the previous model is closed by a disappear event stamped with the new
        // model's timestamp before it is replaced; with update true the old model is replaced with
        // no disappear.
        if (!update && mUEPData != null) {
            H5Log.d(TAG, "update is false, finish last UEP");
            pageDisAppear(dataModel.timestamp);
        }
        mUEPData = dataModel;
        // An appId sent by the page is kept; only a missing one is filled from the activity.
        if (mUEPData.appId == null) {
            mUEPData.appId = UEPUtils.obtainAppId(event.getActivity());
        }
        pageAppear(dataModel.timestamp, event.getActivity());
        context.sendSuccess();
    }

    /**
     * Needs both a model and an activity; the cached token and name are refreshed only when both
     * exist, so disappear, back and destroy events report the page that last appeared.
     */
    private void pageAppear(long timestamp, Activity activity) {
        if (mUEPData == null) {
            H5Log.e(TAG, "pageAppear uep is null");
            return;
        }
        if (activity == null) {
            H5Log.e(TAG, "pageAppear activity is null");
            return;
        }
        H5Log.d(TAG, "pageAppear: uep = " + mUEPData);
        mPageToken = UEPUtils.genToken(activity);
        mPageName = activity.getClass().getName();
        triggerPageEvent(timestamp, mUEPData, UEPPageEvent.PageState.PageStateAppear);
    }

    private void pageDisAppear(long timestamp) {
        if (mUEPData == null) {
            H5Log.e(TAG, "pageDisAppear uep is null");
            return;
        }
        H5Log.d(TAG, "pageDisAppear: uep=" + mUEPData);
        triggerPageEvent(timestamp, mUEPData, UEPPageEvent.PageState.PageStateDisAppear);
    }

    /**
     * Builds one page event from the model plus the cached page name and token; the model's url
     * becomes the sub-page name.
     */
    private void triggerPageEvent(long timestamp, UEPDataModel uep, UEPPageEvent.PageState state) {
        if (uep == null || state == null) {
            H5Log.d(TAG, "triggerPageEvent invalid params!");
            return;
        }
        H5Log.d(TAG, "triggerPageEvent state:" + state +
                " name:" + mPageName + " token:" + mPageToken);
        new UEPPageEvent.Builder(timestamp)
                .appId(uep.appId)
                .appVersion(uep.appVersion)
                .state(state)
                .sdkVersion(uep.sdkVersion)
                .pageName(mPageName)
                .pageToken(mPageToken)
                .combine(uep.combineType)
                .pageType(uep.pageType)
                .scm(uep.scm)
                .spm(uep.spm)
                .subPageName(uep.url)
                .subPageToken(uep.subPageToken)
                .bizCode(uep.bizCode)
                .params(uep.params)
                .spmParams(uep.spmParams)
                .emit();
    }

    private void redirectToReportTinyData(H5Event event, H5BridgeContext context) {
        H5Log.d(TAG, "redirect to reportTinyData!");
        // If H5Service is not found, nothing is sent.
        H5Service h5Service = (H5Service) H5Utils.findServiceByInterface(H5Service.class.getName());
        if (h5Service != null) {
            // The same event object is resent under reportTinyData with a fresh "redirect_" id.
            event.setAction(REPORT_TINY_DATA);
            event.setId("redirect_" + NativeCallContext.generateUniqueId());
            h5Service.sendEvent(event, context);
        }
    }

    private void redirectToReportData(H5Event event, H5BridgeContext context, boolean update) {
        // Outside combine mode nothing is forwarded.
        if (!UEP.isCombineMode()) {
            return;
        }
        H5Log.d(TAG, "redirect to reportData!");
        H5Service h5Service = (H5Service) H5Utils.findServiceByInterface(H5Service.class.getName());
        if (h5Service != null) {
            // The pageMonitor "end" event is built from the original and sent before the
            // reportData event, so the old page is ended ahead of the new page's data.
            if (!update) {
                // end for old page
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("actionType", "end");
                H5Event newEvent = new H5Event.Builder(event)
                        .action(PAGE_MONITOR)
                        .id("redirect_" + NativeCallContext.generateUniqueId())
                        .param(jsonObject).build();
                h5Service.sendEvent(newEvent, context);
            }
            // start for new page
            event.setAction(REPORT_DATA);
            event.setId("redirect_" + NativeCallContext.generateUniqueId());
            h5Service.sendEvent(event, context);
        }
    }

    /**
     * "eventArray" holds events that are emitted directly; each "combineEventArray" item wraps its
     * event under "uep" and may also be forwarded to remoteLog. Models from both arrays get the
     * current page token and mPageType.
     */
    private void handleUEPEvent(H5Event event, H5BridgeContext context) {
        JSONObject json = event.getParam();
        JSONArray eventArray = H5Utils.getJSONArray(json, "eventArray", null);
        JSONArray combineEventArray = H5Utils.getJSONArray(json, "combineEventArray", null);
        final Activity activity = event.getActivity();
        final String subPageToken = getPageToken(event);

        // 自动报数的事件直接上报
        if (eventArray != null) {
            for (int i = 0; i < eventArray.size(); i++) {
                JSONObject each = eventArray.getJSONObject(i);
                // A failure on one direct event is logged and reported, and the loop goes on to
                // the next; the combined loop has no such catch, so a throw there reaches
                // handleEvent's catch.
                try {
                    UEPBaseModel model = parseDataModel(each);
                    if (model != null) {
                        model.subPageToken = subPageToken;
                        model.pageType = mPageType;
                        model.emit(activity);
                    }
                } catch (Throwable throwable) {
                    H5Log.e(TAG, throwable);
                    UEPUtils.mtBizReport("handle_jsapi_fail", throwable);
                }
            }
        }

        // 手动报数的事件走回 remoteLog 处理
        if (combineEventArray != null) {
            for (int i = 0; i < combineEventArray.size(); i++) {
                JSONObject each = combineEventArray.getJSONObject(i);
                JSONObject dataModel = each.getJSONObject("uep");
                UEPBaseModel model = parseDataModel(dataModel);
                if (model != null) {
                    // A manual event with a null or empty spm is not emitted here but may still be
                    // forwarded below.
                    if (UEPBehavior.CombineType.CombineTypeManual.value().equals(model.combineType)
                            && (model.spm == null || model.spm.length() <= 0)) {
                        H5Log.d(TAG, "invalid manual event");
                    } else {
                        model.subPageToken = subPageToken;
                        model.pageType = mPageType;
                        model.emit(activity);
                    }
                }
                TrackConfig trackConfig;
                // getConfig is read only when the item did not parse; forwarding happens for any
                // parsed item, when no TrackConfig exists, or when redirectMonitorEvents is set,
                // so an unparsed item is dropped only when a config has that flag off.
                if (model != null || (trackConfig = UEP.getConfig().get(TrackConfig.class)) == null
                        || trackConfig.redirectMonitorEvents) {
                    redirectToRemoteLog(event, context, each);
                }
            }
        }

        // finished processing
        context.sendSuccess();
    }

    /**
     * Forwards only in combine mode, only for an item with a "uep" object whose combineType is
     * manual or mix; it sends a new event built from the original with action remoteLog, a fresh
     * id and the whole item as param, leaving the original event unchanged.
     */
    private void redirectToRemoteLog(H5Event event, H5BridgeContext context, JSONObject param) {
        if (!UEP.isCombineMode()) {
            return;
        }
        JSONObject dataModel = param.getJSONObject("uep");
        if (dataModel == null) {
            H5Log.d(TAG, "uep is null");
            return;
        }
        String combineType = dataModel.getString("combineType");
        if (!UEPBehavior.CombineType.CombineTypeManual.value().equals(combineType)
                && !UEPBehavior.CombineType.CombineTypeMix.value().equals(combineType)) {
            H5Log.d(TAG, "invalid combineType:" + combineType);
            return;
        }
        H5Log.d(TAG, "redirect to remoteLog!");
        H5Service h5Service = (H5Service) H5Utils.findServiceByInterface(H5Service.class.getName());
        if (h5Service != null) {
            H5Event newEvent = new H5Event.Builder(event)
                    .action(REMOTE_LOG)
                    .id("redirect_" + NativeCallContext.generateUniqueId())
                    .param(param).build();
            h5Service.sendEvent(newEvent, context);
        }
    }

    /**
     * Chooses the model class from "type" (exposure, click, scroll, input or touch); null input or
     * any other type, missing included, gives null. The object is serialized back to a string and
     * parsed into the chosen class.
     */
    private UEPBaseModel parseDataModel(JSONObject jsonObject) {
        Class<? extends UEPBaseModel> clazz = null;
        UEPBaseModel dataModel = null;
        if (jsonObject != null) {
            final String type = H5Utils.getString(jsonObject, "type");
            switch (type == null ? "" : type) {
                case "exposure": {
                    clazz = UEPExposureModel.class;
                    break;
                }
                case "click": {
                    clazz = UEPClickModel.class;
                    break;
                }
                case "scroll": {
                    clazz = UEPScrollModel.class;
                    break;
                }
                case "input": {
                    clazz = UEPInputModel.class;
                    break;
                }
                case "touch": {
                    clazz = UEPTouchModel.class;
                    break;
                }
            }
            if (clazz != null) {
                dataModel = JSONObject.parseObject(jsonObject.toJSONString(), clazz);
            }
        }

        return dataModel;
    }

    /**
     * Any exception along the page, page data and token chain, such as a missing page, is logged
     * and gives null.
     */
    private String getPageToken(H5Event event) {
        String token = null;
        try {
            token = event.getH5page().getPageData().getPageToken();
        } catch (Exception e) {
            H5Log.e(TAG, "get page token error!", e);
        }
        return token;
    }

    @Override
    public void onRelease() {
        H5Log.d(TAG, "onRelease!");
        super.onRelease();
    }
}
