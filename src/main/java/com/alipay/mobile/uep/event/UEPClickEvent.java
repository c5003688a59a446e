/*
 * Records a click with its text, x and y position, clickable flag and accessibility map, on top of
 * the fields handled by UEPAction. The nested Builder passes the "click" type up its builder chain
 * and collects the click fields, and build() hands the builder to the private constructor. Events
 * are rebuilt from a Parcel through CREATOR and the Parcel constructor. That constructor reads the
 * click fields after the superclass fields, in the order writeToParcel writes them.
 */
package com.alipay.mobile.uep.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.alipay.mobile.framework.MpaasClassInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * this event class will be use to track click action
 */
@MpaasClassInfo(ExportJarName = "unknown", Product = ":android-phone-wallet-uep",
        Level = "base-component")
public final class UEPClickEvent extends UEPAction {
    public static final String BEHAVIOR_TYPE_CLICK = "click";

    private String             text;
    private int                xPos;
    private int                yPos;
    private boolean            clickable;
    private Map<String, String> accessibilityInfo;

    public final String getText() {
        return this.text;
    }

    public final int getxPos() {
        return xPos;
    }

    public final int getyPos() {
        return yPos;
    }

    public final boolean isClickable() {
        return clickable;
    }

    /**
     * get a copy of the accessibility info, without null keys or values
     */
    public final Map<String, String> getAccessibilityInfo() {
        // Each call returns a fresh map with null keys and values removed, e.g. {role=button,
        // hint=null} becomes {role=button}.
        if (this.accessibilityInfo == null) {
            return null;
        }
        Map<String, String> copy = new HashMap<String, String>();
        for (Map.Entry<String, String> entry : this.accessibilityInfo.entrySet()) {
            if (entry != null) {
                Object key = entry.getKey();
                Object value = entry.getValue();
                if (key != null && value != null) {
                    copy.put(key.toString(), value.toString());
                }
            }
        }
        return copy;
    }

    public UEPClickEvent() {

    }

    @Override
    public final String toString() {
        StringBuffer sb = new StringBuffer("UEPClickEvent:");
        sb.append(super.toString());
        sb.append(", xPos=").append(this.xPos);
        sb.append(", yPos=").append(this.yPos);
        sb.append(", text='").append(text).append('\'');
        sb.append(", clickable=").append(clickable);
        return sb.toString();
    }
    
    /**
     * Order must match writeToParcel: x, y, text, the clickable byte, then the map.
     */
    protected UEPClickEvent(Parcel in) {
        super(in);
        this.xPos = in.readInt();
        this.yPos = in.readInt();
        this.text = in.readString();
        // Any non-zero byte reads as true; writeToParcel only ever writes 1 or 0.
        this.clickable = in.readByte() == 0 ? false : true;
        this.accessibilityInfo = in.readHashMap(UEPClickEvent.class.getClassLoader());
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.xPos);
        dest.writeInt(this.yPos);
        dest.writeString(this.text);
        dest.writeByte(this.clickable ? (byte) 1 : (byte) 0);
        dest.writeMap(this.accessibilityInfo);
    }

    private UEPClickEvent(Builder builder) {
        super(builder);
        this.text = builder.text;
        this.xPos = builder.xPos;
        this.yPos = builder.yPos;
        this.clickable = builder.clickable;
        this.accessibilityInfo = builder.accessibilityInfo;
    }

    @MpaasClassInfo(ExportJarName = "unknown", Product = ":android-phone-wallet-uep",
            Level = "base-component")
    public static final class Builder extends UEPAction.Builder<Builder> {
        private String   text;
        /**
         * Both coordinates stay -1 when never set; the builder does no range check on the values
         * it is given.
         */
        private int      xPos        = -1;
        private int      yPos        = -1;
        private boolean  clickable   = false;
        private Map<String, String> accessibilityInfo;

        public Builder(long timestamp) {
            super(timestamp, BEHAVIOR_TYPE_CLICK);
        }

        public Builder(UEPClickEvent event) {
            super(event);
            this.text = event.getText();
            this.clickable = event.isClickable();
            this.xPos = event.getxPos();
            this.yPos = event.getyPos();
        }
        @Override
        public final UEPClickEvent build() {
            return new UEPClickEvent(this);
        }

        public final Builder text(String val) {
            this.text = val;
            return this;
        }

        public final Builder xPos(int val) {
            this.xPos = val;
            return this;
        }

        public final Builder yPos(int val) {
            this.yPos = val;
            return this;
        }

        public final Builder clickable(boolean val) {
            this.clickable = val;
            return this;
        }

        public final Builder accessibility(Map<String, String> val) {
            this.accessibilityInfo = val;
            return this;
        }
    }

    /**
     * Android reads this static field to rebuild the event from a Parcel through the protected
     * constructor; newArray only allocates an array of nulls.
     */
    public static final Parcelable.Creator<UEPClickEvent> CREATOR = new Parcelable.Creator<UEPClickEvent>() {

        @Override
        public final UEPClickEvent createFromParcel(Parcel source) {
            return new UEPClickEvent(source);
        }

        @Override
        public final UEPClickEvent[] newArray(int size) {
            return new UEPClickEvent[size];
        }
    };
}
