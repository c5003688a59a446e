// Stand-in for the host behavior tracker's page description (outside code that no registry serves): a plain value built by its Builder and handed to BehaviorTracker.
package com.alipay.mobile.monitor.track.tracker;

public class PageInfo {
    public enum PageType {
        PageTypeNone,
        PageTypeNative,
        PageTypeH5,
        PageTypeTiny
    }

    public enum Type {
        AUTO
    }

    private final String token;
    private Type type;
    private PageType pageType;
    private String pageId;
    private String pageName;
    private String spm;

    private PageInfo(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public Type getType() {
        return type;
    }

    public PageType getPageType() {
        return pageType;
    }

    public String getPageId() {
        return pageId;
    }

    public String getPageName() {
        return pageName;
    }

    public String getSpm() {
        return spm;
    }

    public static class Builder {
        private final PageInfo info;

        public Builder(String token) {
            info = new PageInfo(token);
        }

        public Builder type(Type type) {
            info.type = type;
            return this;
        }

        public Builder pageType(PageType pageType) {
            info.pageType = pageType;
            return this;
        }

        public Builder pageId(String pageId) {
            info.pageId = pageId;
            return this;
        }

        public Builder pageName(String pageName) {
            info.pageName = pageName;
            return this;
        }

        public Builder spm(String spm) {
            info.spm = spm;
            return this;
        }

        public PageInfo build() {
            return info;
        }
    }
}
