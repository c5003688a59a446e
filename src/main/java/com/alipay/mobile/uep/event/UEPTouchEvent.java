/*
 * Models one touch action as a behavior of type "touch": a state (start or end) and the x and y
 * positions. Events are made through the Builder, or rebuilt from a Parcel as the parent's fields,
 * then the state ordinal, then the two positions. verify is not overridden, so any touch state and
 * any position pass to the parent's checks.
 */
package com.alipay.mobile.uep.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.alipay.mobile.framework.MpaasClassInfo;

/**
 * 点击事件，记录开始点击，以及结束坐标
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public final class UEPTouchEvent extends UEPBehavior {


    /**
     * 事件类型：点击
     */
    public static final String BEHAVIOR_TYPE_TOUCH = "touch";


    /**
     * 点击事件触发顺序
     */
    @MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
    public static enum TouchState {
        /**
         * Only the ordinal is parcelled, so both sides must share this constant order.
         */
        TouchEventNone,  // default
        TouchEventStart, // 开始点击
        TouchEventEnd,   // 点击结束
    }

    /**
     * 点击事件触发时相关视图的x坐标
     */
    private int xPos;

    /**
     * 点击事件触发时相关视图的y坐标
     */
    private int yPos;

    /**
     * 点击事件状态
     */
    private TouchState touchState = TouchState.TouchEventNone;


    /**
     * The parent builder fills the inherited fields, including the "touch" behavior type.
     */
    private UEPTouchEvent(UEPTouchEvent.Builder builder) {
        super(builder);
        xPos = builder.xPos;
        yPos = builder.yPos;
        touchState = builder.touchState;
    }

    /**
     * Starts touchState at TouchEventNone, as the builder does.
     */
    public UEPTouchEvent() {
    }

    public TouchState getTouchState() {
        return touchState;
    }

    public int getxPos() {
        return xPos;
    }

    public int getyPos() {
        return yPos;
    }

    /**
     * Prints the parent's text first, then the state and both positions.
     */
    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("UEPTouchEvent:");
        sb.append(super.toString());
        sb.append(", touchState=").append(touchState);
        sb.append(", xPos=").append(xPos);
        sb.append(", yPos=").append(yPos);
        return sb.toString();
    }

    /**
     * The read order (state, x, y) must match writeToParcel. An out-of-range ordinal throws
     * ArrayIndexOutOfBoundsException.
     */
    protected UEPTouchEvent(Parcel in) {
        super(in);
        touchState = TouchState.values()[in.readInt()];
        xPos = in.readInt();
        yPos = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The parent's fields go first, because the Parcel constructor calls super(in) before it
        // reads these.
        super.writeToParcel(out, flags);
        out.writeInt(touchState.ordinal());
        out.writeInt(xPos);
        out.writeInt(yPos);
    }

    public static final Parcelable.Creator<UEPTouchEvent> CREATOR = new Parcelable.Creator<UEPTouchEvent>() {

        public final UEPTouchEvent createFromParcel(Parcel in) {
            return new UEPTouchEvent(in);
        }

        public final UEPTouchEvent[] newArray(int size) {
            return new UEPTouchEvent[size];
        }
    };

    @MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
    public static final class Builder extends UEPBehavior.Builder<UEPTouchEvent.Builder> {

        private int xPos;
        private int yPos;
        private TouchState touchState = TouchState.TouchEventNone;

        /**
         * Positions start at 0, not -1 as in the scroll builder, so unset positions cannot be told
         * apart from a real 0.
         */
        public Builder(long time) {
            super(time, BEHAVIOR_TYPE_TOUCH);
            this.touchState = TouchState.TouchEventNone;
        }

        /**
         * Sets the touch state. If it is never called, the event keeps TouchEventNone.
         */
        public UEPTouchEvent.Builder state(TouchState val) {
            this.touchState = val;
            return this;
        }
        public UEPTouchEvent.Builder xPos(int val) {
            xPos = val;
            return this;
        }
        public UEPTouchEvent.Builder yPos(int val) {
            yPos = val;
            return this;
        }

        public UEPTouchEvent build() {
            return new UEPTouchEvent(this);
        }

    }
}
