/*
 * Holds the configuration stored under key uep_act_path_filter, which decides which UEP events are
 * accepted and which parameters are kept from nodes. acceptEvent first limits events to eight
 * types. It then sends start-app, page, exposure and RPC events to their own filter in
 * eventFilter. Each of those four filters keeps a defaultValue and an except list, and the first
 * except entry whose set fields all match the event as whole-string regular expressions flips the
 * default. The NodeFilter classes instead copy only listed keys out of a node's parameter map and
 * return them as a JSON string.
 */
package com.alipay.mobile.datacenter;

import com.alibaba.fastjson.JSON;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.UEP;
import com.alipay.mobile.uep.config.UEPComputeConfig;
import com.alipay.mobile.uep.config.UEPConfig.Key;
import com.alipay.mobile.uep.config.UEPConfig.Value;
import com.alipay.mobile.uep.event.UEPClickEvent;
import com.alipay.mobile.uep.event.UEPEvent;
import com.alipay.mobile.uep.event.UEPExposureEvent;
import com.alipay.mobile.uep.event.UEPFgBgEvent;
import com.alipay.mobile.uep.event.UEPPageEvent;
import com.alipay.mobile.uep.event.UEPPayEvent;
import com.alipay.mobile.uep.event.UEPRpcEvent;
import com.alipay.mobile.uep.event.UEPScanEvent;
import com.alipay.mobile.uep.event.UEPStartAppEvent;
import com.alipay.mobile.uep.node.UEPAppNode;
import com.alipay.mobile.uep.node.UEPClickNode;
import com.alipay.mobile.uep.node.UEPExposeNode;
import com.alipay.mobile.uep.node.UEPPageNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

@Key("uep_act_path_filter")
@MpaasClassInfo(ExportJarName = "unknown",
                Level = "base-component",
                Product = ":android-phone-wallet-uep")
public class UEPStorylineConfig implements Value {
    /**
     * 是否开启行为链路采集，默认开启
     */
    public boolean enable = true;
    /**
     * 单个报文的最大节点数
     */
    public int maxRecordNode = 2048;
    /**
     * 报文发送的间隔
     */
    public int reportInterval = 3 * 60;
    /**
     * 全局事件过滤配置：包含事件及对应规则定义
     */
    public EventFilter eventFilter = new EventFilter();
    /**
     * 节点提取配置
     */
    public NodeFilter nodeFilter = new NodeFilter();

    /**
     * 过滤规则：接收的事件类型及直接过滤
     */
    public boolean acceptEvent(UEPEvent event) {
        // Only these eight event types can be accepted; any other type, and null, falls through to
        // return false.
        if (event instanceof UEPStartAppEvent || event instanceof  UEPPageEvent
                || event instanceof  UEPClickEvent || event instanceof  UEPExposureEvent
                || event instanceof  UEPRpcEvent || event instanceof  UEPFgBgEvent
                || event instanceof  UEPScanEvent || event instanceof UEPPayEvent) {
            if (event instanceof UEPStartAppEvent) {
                // A null eventFilter or a null startAppEvent filter means there is no rule, so the
                // event is accepted.
                StartAppEventFilter startAppEventFilter = eventFilter != null ? eventFilter.startAppEvent : null;
                return startAppEventFilter != null ? startAppEventFilter.isAccepted((UEPStartAppEvent) event) : true;

            } else if (event instanceof UEPPageEvent) {
                UEPPageEvent pageEvent = (UEPPageEvent) event;
                // The global compute config's page ignore rule runs before this config's own page
                // filter, so a page it ignores is rejected whatever pageEvent says; a null compute
                // config skips this check.
                UEPComputeConfig computeConfig = UEP.getConfig().queryComputeConfig();
                if (computeConfig != null && computeConfig.isIgnorePage(pageEvent)) {
                    return false;
                }
                PageEventFilter pageEventFilter = eventFilter != null ? eventFilter.pageEvent : null;
                return pageEventFilter != null ? pageEventFilter.isAccepted(pageEvent) : true;

            } else if (event instanceof UEPExposureEvent) {
                ExposureEventFilter exposureEventFilter = eventFilter != null ? eventFilter.exposureEvent : null;
                if (exposureEventFilter != null) {
                    return exposureEventFilter.isAccepted((UEPExposureEvent) event);
                }
                // 无曝光过滤配置时不接收曝光事件
                return false;
            } else if (event instanceof UEPRpcEvent) {
                // Unlike exposure, a missing RPC filter does not reject: the event falls to the
                // final return true. The default RpcEventFilter instance, with defaultValue false
                // and no except list, rejects every RPC event, so RPC events pass only through an
                // except match or when rpcEvent is null.
                RpcEventFilter rpcEventFilter = eventFilter != null ? eventFilter.rpcEvent : null;
                if (rpcEventFilter != null) {
                    return rpcEventFilter.isAccepted((UEPRpcEvent) event);
                }
            }
            // Reached by click, foreground/background, scan and pay events, which have no filter
            // here, and by RPC events when no RPC filter is set.
            return true;
        }
        return false;
    }

    /**
     * 全局事件过滤配置：包含事件及对应规则定义
     */
    @MpaasClassInfo(ExportJarName = "unknown",
                    Level = "base-component",
                    Product = ":android-phone-wallet-uep")
    public static class EventFilter implements Value {
        // 启动埋点配置
        public StartAppEventFilter startAppEvent = new StartAppEventFilter();
        // 页面埋点配置
        public PageEventFilter pageEvent = new PageEventFilter();
        // 曝光埋点配置
        public ExposureEventFilter exposureEvent = new ExposureEventFilter();
        // RPC埋点配置
        public RpcEventFilter rpcEvent = new RpcEventFilter();
    }

    /**
     * Accepts or rejects start-app events by app id: defaultValue is the answer for events that no
     * except entry matches, and a match returns its opposite.
     */
    @MpaasClassInfo(ExportJarName = "unknown",
                    Level = "base-component",
                    Product = ":android-phone-wallet-uep")
    public static class StartAppEventFilter implements Value {
        public boolean defaultValue = true;

        public List<ExceptDef> except;

        public boolean isAccepted(UEPStartAppEvent startAppEvent) {
            if (except != null) {
                String appId = startAppEvent.getAppId();
                for (ExceptDef exceptDef: except) {
                    // A null appId in an entry matches every event, even one with no app id;
                    // otherwise the event's app id must match the regex as a whole. With
                    // defaultValue true, an entry of 2021.* rejects app id 20210001 but accepts
                    // 12021. An invalid regex throws PatternSyntaxException.
                    if (exceptDef.appId == null || (appId != null && Pattern.matches(exceptDef.appId, appId))) {
                        return !defaultValue;
                    }
                }
            }
            return defaultValue;
        }

        @MpaasClassInfo(ExportJarName = "unknown",
                Level = "base-component",
                Product = ":android-phone-wallet-uep")
        public static class ExceptDef implements Value {
            public String appId;
        }
    }

    @MpaasClassInfo(ExportJarName = "unknown",
                    Level = "base-component",
                    Product = ":android-phone-wallet-uep")
    public static class PageEventFilter implements Value {
        public boolean defaultValue = true;

        /**
         * Entries are checked in list order and the first match decides; a null or empty list
         * leaves defaultValue as the answer.
         */
        public List<ExceptDef> except;

        public boolean isAccepted(UEPPageEvent event) {
            if (except != null) {
                String spm = event.getSpm();
                String pageName = event.getPageName();
                String subPageName = event.getSubPageName();
                for (ExceptDef exceptDef: except) {
                    // An entry matches only if every field it sets matches the event's value as a
                    // whole-string regex; an unset field matches anything, and a set field never
                    // matches a null event value. With defaultValue true and one entry setting
                    // only pageName Home.*, a page named HomeActivity is rejected whatever its spm
                    // or sub-page name.
                    if ((exceptDef.spm == null || (spm != null && Pattern.matches(exceptDef.spm, spm)))
                            && (exceptDef.pageName == null || (pageName != null && Pattern.matches(exceptDef.pageName, pageName)))
                            && (exceptDef.subPageName == null || (subPageName != null && Pattern.matches(exceptDef.subPageName, subPageName)))
                            ) {
                        return !defaultValue;
                    }
                }
            }
            return defaultValue;
        }

        @MpaasClassInfo(ExportJarName = "unknown",
                Level = "base-component",
                Product = ":android-phone-wallet-uep")
        public static class ExceptDef implements Value {
            public String spm;
            public String pageName;
            public String subPageName;
        }

    }

    @MpaasClassInfo(ExportJarName = "unknown",
                    Level = "base-component",
                    Product = ":android-phone-wallet-uep")
    public static class ExposureEventFilter implements Value {
        /**
         * A defaultValue of false turns except into an allow list: an exposure is accepted only
         * when some entry's spm and scm patterns both match, with unset ones matching anything.
         * With an entry of spm a1.b2.*, an exposure with spm a1.b2.c3 passes and one with spm a1.x
         * does not.
         */
        public boolean defaultValue = false;

        public List<ExceptDef> except;

        public boolean isAccepted(UEPExposureEvent event) {
            if (except != null) {
                String spm = event.getSpm();
                String scm = event.getScm();
                for (ExceptDef exceptDef: except) {
                    if ((exceptDef.spm == null || (spm != null && Pattern.matches(exceptDef.spm, spm)))
                            && (exceptDef.scm == null || (scm != null && Pattern.matches(exceptDef.scm, scm)))
                            ) {
                        return !defaultValue;
                    }
                }
            }
            return defaultValue;
        }

        @MpaasClassInfo(ExportJarName = "unknown",
                Level = "base-component",
                Product = ":android-phone-wallet-uep")
        public static class ExceptDef implements Value {
            public String spm;
            public String scm;
        }
    }

    @MpaasClassInfo(ExportJarName = "unknown",
                    Level = "base-component",
                    Product = ":android-phone-wallet-uep")
    public static class RpcEventFilter implements Value {
        public boolean defaultValue = false;

        public List<ExceptDef> except;

        public boolean isAccepted(UEPRpcEvent event) {
            if (except != null) {
                String operation = event.getOperationType();
                for (ExceptDef exceptDef: except) {
                    // An entry with no operation matches every RPC event, so one empty entry under
                    // the default false accepts all calls; otherwise the operation type must match
                    // the regex as a whole.
                    if (exceptDef.operation == null || (operation != null && Pattern.matches(exceptDef.operation, operation))) {
                        return !defaultValue;
                    }
                }
            }
            return defaultValue;
        }

        @MpaasClassInfo(ExportJarName = "unknown",
                Level = "base-component",
                Product = ":android-phone-wallet-uep")
        public static class ExceptDef implements Value {
            public String operation;
        }
    }

    @MpaasClassInfo(ExportJarName = "unknown",
                    Level = "base-component",
                    Product = ":android-phone-wallet-uep")
    public static class NodeFilter implements Value {
        /**
         * Unlike the event filters, these have no initializer, so each node type has no parameter
         * filter unless one is configured.
         */
        public AppNodeFilter appNode;
        public PageNodeFilter pageNode;
        public ClickNodeFilter clickNode;
        public ExposeNodeFilter exposeNode;
    }

    @MpaasClassInfo(ExportJarName = "unknown",
                    Level = "base-component",
                    Product = ":android-phone-wallet-uep")
    public static class AppNodeFilter implements Value {
        public List<String> startParams;
        public List<String> sceneParams;

        /**
         * Returns null when no key list is configured or the node has no start params. Otherwise
         * it builds a new map of just the listed keys, with a listed key that the node lacks
         * mapped to null, and serializes it with fastjson. For keys [a, b] and params {a=1, c=3},
         * the map holds a=1 and b=null and drops c; an empty key list yields {}.
         */
        public String filterStartParams(UEPAppNode node) {
            if (startParams != null && node.getStartParams() != null) {
                Map<String, String> retParams = new HashMap<>();
                for (String key: startParams) {
                    retParams.put(key, node.getStartParams().get(key));
                }
                return JSON.toJSONString(retParams);
            }
            return null;
        }

        /**
         * Same selection as filterStartParams, applied to the node's scene params with the
         * sceneParams key list.
         */
        public String filterSceneParams(UEPAppNode node) {
            if (sceneParams != null && node.getSceneParams() != null) {
                Map<String, String> retParams = new HashMap<>();
                for (String key: sceneParams) {
                    retParams.put(key, node.getSceneParams().get(key));
                }
                return JSON.toJSONString(retParams);
            }
            return null;
        }
    }

    @MpaasClassInfo(ExportJarName = "unknown",
                    Level = "base-component",
                    Product = ":android-phone-wallet-uep")
    public static class PageNodeFilter implements Value {
        public List<String> params;

        /**
         * Copies the listed keys from the page node's params into a new map and returns it as
         * JSON, or returns null if params or the node map is null; keys the node lacks are kept
         * with a null value.
         */
        public String filterParams(UEPPageNode node) {
            if (params != null && node.getParams() != null) {
                Map<String, String> retParams = new HashMap<>();
                for (String key: params) {
                    retParams.put(key, node.getParams().get(key));
                }
                return JSON.toJSONString(retParams);
            }
            return null;
        }
    }

    @MpaasClassInfo(ExportJarName = "unknown",
                    Level = "base-component",
                    Product = ":android-phone-wallet-uep")
    public static class ClickNodeFilter implements Value {
        public List<String> params;

        /**
         * Same selection as PageNodeFilter.filterParams, over a click node's params.
         */
        public String filterParams(UEPClickNode node) {
            if (params != null && node.getParams() != null) {
                Map<String, String> retParams = new HashMap<>();
                for (String key: params) {
                    retParams.put(key, node.getParams().get(key));
                }
                return JSON.toJSONString(retParams);
            }
            return null;
        }
    }

    @MpaasClassInfo(ExportJarName = "unknown",
                    Level = "base-component",
                    Product = ":android-phone-wallet-uep")
    public static class ExposeNodeFilter implements Value {
        public List<String> params;

        /**
         * Same selection as PageNodeFilter.filterParams, over an expose node's params.
         */
        public String filterParams(UEPExposeNode node) {
            if (params != null && node.getParams() != null) {
                Map<String, String> retParams = new HashMap<>();
                for (String key: params) {
                    retParams.put(key, node.getParams().get(key));
                }
                return JSON.toJSONString(retParams);
            }
            return null;
        }
    }

}
