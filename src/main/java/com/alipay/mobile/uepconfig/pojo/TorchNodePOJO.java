/*
 * Defines small value nodes tagged by a fixed type string, "page", "click", "app" or "startUp",
 * with each subclass holding the identifiers for that kind. Page and click nodes keep their
 * fallback identifier only when spm is null or empty, so the fallback field is null whenever spm
 * is set.
 */
package com.alipay.mobile.uepconfig.pojo;

import com.alipay.mobile.framework.MpaasClassInfo;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class TorchNodePOJO {

    /**
     * Set once by each subclass constructor and never changed afterwards.
     */
    private String type;

    public TorchNodePOJO(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    @MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
    public static class TorchNodePage extends TorchNodePOJO {

        private String spm;

        private String name;

        /**
         * With spm "a.b" the name stays null. With an empty spm, exportPageName "Home" wins over
         * pageName "main", and pageName is used only when exportPageName is null.
         */
        public TorchNodePage(String spm, String pageName, String exportPageName) {
            super("page");
            this.spm = spm;
            if (spm == null || spm.length() <= 0) {
                name = exportPageName == null ? pageName : exportPageName;
            }
        }

        public String getSpm() {
            return spm;
        }

        public String getName() {
            return name;
        }
    }

    @MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
    public static class TorchNodeClick extends TorchNodePOJO {

        private String scm;

        private String spm;

        private String xPath;

        /**
         * xPath is dropped when spm is non-empty, while scm is stored in either case.
         */
        public TorchNodeClick(String spm, String scm, String xPath) {
            super("click");
            this.spm = spm;
            this.scm = scm;
            if (spm == null || spm.length() <= 0) {
                this.xPath = xPath;
            }
        }

        public String getSpm() {
            return spm;
        }

        public String getScm() {
            return scm;
        }

        public String getxPath() {
            return xPath;
        }
    }

    @MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
    public static class TorchNodeApp extends TorchNodePOJO {
        private String appId;

        public TorchNodeApp(String appId) {
            super("app");
            this.appId = appId;
        }

        public String getAppId() {
            return appId;
        }
    }

    @MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
    public static class TorchNodeStartUp extends TorchNodePOJO {
        private String startUpId;

        public TorchNodeStartUp(String startUpId) {
            super("startUp");
            this.startUpId = startUpId;
        }

        public String getStartUpId() {
            return startUpId;
        }
    }
}
