// Stand-in for the host time-series store's business key (outside code that no registry serves): business and context name one store; the version is kept only.
package com.alipay.mobile.aptsdb;

public class BizConfig {
    private final String business;
    private final String context;
    private final String version;

    private BizConfig(Builder builder) {
        business = builder.business;
        context = builder.context;
        version = builder.version;
    }

    public String getBusiness() {
        return business;
    }

    public String getContext() {
        return context;
    }

    public String getVersion() {
        return version;
    }

    String storeKey() {
        return business + "/" + context;
    }

    public static class Builder {
        private String business;
        private String context;
        private String version;

        public Builder setBusiness(String business) {
            this.business = business;
            return this;
        }

        public Builder setContext(String context) {
            this.context = context;
            return this;
        }

        public Builder setVersion(String version) {
            this.version = version;
            return this;
        }

        public BizConfig build() {
            return new BizConfig(this);
        }
    }
}
