// Stand-in for the host time-series store's retention options (outside code that no registry serves): points are kept ttl days and at most num of them (0 or less: no bound).
package com.alipay.mobile.aptsdb;

public class APTSDBOptions {
    private final int ttl;
    private final int num;

    private APTSDBOptions(Builder builder) {
        ttl = builder.ttl;
        num = builder.num;
    }

    /** In days. */
    public int getTtl() {
        return ttl;
    }

    public int getNum() {
        return num;
    }

    public static class Builder {
        private int ttl;
        private int num;

        public Builder setTtl(int ttl) {
            this.ttl = ttl;
            return this;
        }

        public Builder setNum(int num) {
            this.num = num;
            return this;
        }

        public APTSDBOptions build() {
            return new APTSDBOptions(this);
        }
    }
}
