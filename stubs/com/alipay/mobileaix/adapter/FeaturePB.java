// Stand-in for the host AI runtime's feature message (outside code that no registry serves): a Wire message with the features as one JSON string.
package com.alipay.mobileaix.adapter;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class FeaturePB extends Message {
    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public String features;

    public FeaturePB() {
    }

    private FeaturePB(Builder builder) {
        this.features = builder.features;
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        return other == this || other instanceof FeaturePB && equals(features, ((FeaturePB) other).features);
    }

    @Override
    public int hashCode() {
        return features != null ? features.hashCode() : 0;
    }

    public static final class Builder extends Message.Builder<FeaturePB> {
        public String features;

        public Builder() {
        }

        public Builder(FeaturePB message) {
            super(message);
            if (message != null) {
                this.features = message.features;
            }
        }

        public Builder features(String features) {
            this.features = features;
            return this;
        }

        @Override
        public FeaturePB build() {
            return new FeaturePB(this);
        }
    }
}
