/*
 * Forwards tracking callbacks as behavior events: page start, end and destroy, clicks, exposures,
 * tiny-page lifecycle, conversion events and method calls. Each callback reads the current time on
 * the calling thread and then posts a runnable through postToMainThread, which builds and emits
 * the event on the main thread. The timestamp is therefore the time of the call, while emission
 * happens later in main-thread order. The only shared state is the lazily created mainHandler, and
 * isEnable delegates to UEP.isEnable.
 */
package com.alipay.mobile.uepbiz.advice;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.android.phone.wallet.spmtracker.SpmBehavior;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.monitor.track.spm.SpmTrackerListener;
import com.alipay.mobile.uep.UEP;
import com.alipay.mobile.uep.event.UEPSPMEvent;
import com.alipay.mobile.uep.event.UEPTorchConvEvent;

import java.util.Map;

/**
 * @Desc: 上报埋点事件到uep
 */

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class SpmTrackerCallback implements SpmTrackerListener {

    /**
     * Created on the first post and reused for every later post; it is bound to the main looper.
     */
    private Handler mainHandler;

    /**
     * 是否允许回调
     */
    @Override
    public boolean isEnable() {
        // Mirrors the global UEP switch rather than keeping a flag of its own.
        return UEP.isEnable();
    }

    @Override
    public void startSpmPage(final String page, final int pageType, final String spm, final String scm, final String pageStartTime64, final String parentPageId, final String bIndexVal, boolean isOpenByScheme) {
        // Read here, before posting, so any queueing delay on the main thread does not shift the
        // event time.
        final long ts = System.currentTimeMillis();
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                // parentPageId goes into the chinfo chain field and bIndexVal into the page
                // sequence field.
                new UEPSPMEvent.Builder(ts)
                        .spmType(UEPSPMEvent.SPMType.SPMTypeStartPage)
                        .spmPage(page)
                        .pageType(pageType)
                        .spm(spm)
                        .scm(scm)
                        .startTime64(pageStartTime64)
                        .chInfoChain(parentPageId)
                        .pageSeq(bIndexVal)
                        .emit();
            }
        });
    }

    @Override
    public void endSpmPage(final String page, final String spm, final String pageType, final Map<String, String> extParam, boolean isOpenByScheme) {
        final long ts = System.currentTimeMillis();
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                // pageType is sent as the biz code and extParam as the event parameters.
                new UEPSPMEvent.Builder(ts)
                        .spmType(UEPSPMEvent.SPMType.SPMTypeEndPage)
                        .spmPage(page)
                        .spm(spm)
                        .params(extParam)
                        .bizCode(pageType)
                        .emit();
            }
        });
    }

    @Override
    public void spmClick(final SpmBehavior spmBehavior) {
        // A null behavior is dropped before any time is read or anything is posted.
        if (null != spmBehavior) {
            final long ts = System.currentTimeMillis();
            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    // The behavior's getters run inside the runnable on the main thread. The
                    // fields therefore reflect the object as it is when the runnable runs, not
                    // when spmClick was called. The object itself is also attached to the event.
                    new UEPSPMEvent.Builder(ts)
                            .spmType(UEPSPMEvent.SPMType.SPMTypeClick)
                            .spmPage(spmBehavior.getPage())
                            .spm(spmBehavior.getSpmId())
                            .bizCode(spmBehavior.getBizCode())
                            .scm(spmBehavior.getScm())
                            .params(spmBehavior.getExtParams())
                            .newChinfo(spmBehavior.getNewChinfo())
                            .enableTrace(spmBehavior.isTrace())
                            .enableChinfoChain(spmBehavior.isEnableChain())
                            .clickId(spmBehavior.getLiteProcessClickId())
                            .spmBehavior(spmBehavior)
                            .emit();
                }
            });
        }
    }

    @Override
    public void destroySpmPage(final String page) {
        // Destroy events carry only the page and the time.
        final long ts = System.currentTimeMillis();
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                new UEPSPMEvent.Builder(ts)
                        .spmType(UEPSPMEvent.SPMType.SPMTypeDestroyPage)
                        .spmPage(page)
                        .emit();
            }
        });
    }

    @Override
    public void spmExposure(final SpmBehavior spmBehavior) {
        if (null != spmBehavior) {
            final long ts = System.currentTimeMillis();
            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    // Uses the same mapping as a click, minus the trace flag, the chain flag and
                    // the click id.
                    new UEPSPMEvent.Builder(ts)
                            .spmType(UEPSPMEvent.SPMType.SPMTypeExpo)
                            .spmPage(spmBehavior.getPage())
                            .spm(spmBehavior.getSpmId())
                            .bizCode(spmBehavior.getBizCode())
                            .scm(spmBehavior.getScm())
                            .params(spmBehavior.getExtParams())
                            .newChinfo(spmBehavior.getNewChinfo())
                            .spmBehavior(spmBehavior)
                            .emit();
                }
            });
        }
    }

    @Override
    public void startTinyPage(final String page, final String spm, final String pageStartTime64) {
        final long ts = System.currentTimeMillis();
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                // The tiny-page variants use their own SPM types but the same builder as full
                // pages.
                new UEPSPMEvent.Builder(ts)
                        .spmType(UEPSPMEvent.SPMType.TINYTypeStartPage)
                        .spmPage(page)
                        .spm(spm)
                        .startTime64(pageStartTime64)
                        .emit();
            }
        });
    }

    @Override
    public void endTinyPage(final String page, final String spm, final String pageType, final Map<String, String> pageCostTime) {
        final long ts = System.currentTimeMillis();
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                // pageCostTime is passed as the event parameters and pageType as the biz code.
                new UEPSPMEvent.Builder(ts)
                        .spmType(UEPSPMEvent.SPMType.TINYTypeEndPage)
                        .spmPage(page)
                        .spm(spm)
                        .bizCode(pageType)
                        .params(pageCostTime)
                        .emit();
            }
        });
    }

    @Override
    public void destroyTinyPage(final String page) {
        final long ts = System.currentTimeMillis();
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                new UEPSPMEvent.Builder(ts)
                        .spmType(UEPSPMEvent.SPMType.TINYTypeDestroyPage)
                        .spmPage(page)
                        .emit();
            }
        });
    }

    @Override
    public void reportTorchEvent(final String convId, final String arg, final String bizType, final String bizId, final Map<String, String> args) {
        final long ts = System.currentTimeMillis();
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                // Argument mapping: convId goes to bizName, arg to convType, bizType to gPath and
                // bizId to gPathId.
                new UEPTorchConvEvent.Builder(ts)
                        .bizName(convId)
                        .convType(arg)
                        .gPath(bizType)
                        .gPathId(bizId)
                        .params(args)
                        .emit();
            }
        });
    }

    @Override
    public void execute(final String method, final Map<String, String> params) {
        // An empty or null method, or a null params map, emits nothing.
        if (TextUtils.isEmpty(method) || null == params) {
            return;
        }
        final long ts = System.currentTimeMillis();
        // Writes into the caller's map before posting, replacing any existing method entry. For
        // example, params {a=1} with method "open" becomes {a=1, method=open}. The runnable emits
        // this same map, so changes the caller makes before the runnable runs also appear in the
        // event.
        params.put("method", method);
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                new UEPSPMEvent.Builder(ts)
                        .spmType(UEPSPMEvent.SPMType.SPMTypeMethod)
                        .params(params)
                        .emit();
            }
        });
    }


    /**
     * 转换为主线程调用
     */
    private void postToMainThread(Runnable runnable) {
        // Lazy creation happens on whichever thread posts first. Looper.getMainLooper makes the
        // handler target the main thread regardless of that thread.
        if (null == mainHandler) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }
}
