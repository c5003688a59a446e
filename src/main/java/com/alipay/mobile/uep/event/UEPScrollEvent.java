/*
 * Models one scroll action: its state (start or end), the kind of scrolling view, the unit of the
 * offsets and the x and y offsets. Events are made through the Builder, which starts both offsets
 * at -1, so an event built without offsets fails verify. verify needs a state other than
 * ScrollStateNone and two non-negative offsets before it defers to the parent's checks. For
 * parcelling, the parent's fields are written first, then three enum ordinals and two ints, and
 * the Parcel constructor reads them back in that same order.
 */
package com.alipay.mobile.uep.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.MpaasClassInfo;

/**
 * 滚动事件，记录开始滚动，以及滚动后坐标
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public final class UEPScrollEvent extends UEPAction {


    /**
     * 事件类型：滚动
     */
    public static final String BEHAVIOR_TYPE_SCROLL = "scroll";

    /**
     * Only the ordinal goes into a Parcel, so both sides must share this constant order. verify
     * rejects ScrollStateNone.
     */
    @MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
    public static enum ScrollState {
        ScrollStateNone, // default
        ScrollStateStart,
        ScrollStateEnd,
    }

    /**
     * Parcelled by ordinal; adding or reordering constants changes what a given int decodes to.
     */
    @MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
    public static enum ScrollType {
        ScrollTypeNone, // default
        ScrollTypeScrollView,
        ScrollTypeListView,
        ScrollTypeRecycleView,
        ScrollViewViewPage,
    }

    /**
     * Tells whether xOffset and yOffset count pixels or item positions; it is parcelled by
     * ordinal.
     */
    @MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
    public static enum OffsetType {
        OffsetTypeNone, // default
        OffsetTypePixel,
        OffsetTypePosition,
    }

    /**
     * start or end
     */
    private ScrollState scrollState = ScrollState.ScrollStateNone;

    /**
     * 滚动类型
     */
    private ScrollType scrollType = ScrollType.ScrollTypeNone;

    /**
     * 位移类型，像素或位置
     */
    private OffsetType offsetType = OffsetType.OffsetTypeNone;

    /**
     * 事件触发后相关视图的x坐标
     */
    private int xOffset;


    /**
     * 事件触发后相关视图的y坐标
     */
    private int yOffset;

    /**
     * The parent builder fills the inherited fields; here only the five scroll fields are copied,
     * including the -1 offsets if they were never set.
     */
    private UEPScrollEvent(UEPScrollEvent.Builder builder) {
        super(builder);
        scrollState = builder.scrollState;
        scrollType = builder.scrollType;
        offsetType = builder.offsetType;
        xOffset = builder.xOffset;
        yOffset = builder.yOffset;
    }

    /**
     * Starts the enums at their None constants, like the builder, but both offsets at 0, not -1.
     */
    public UEPScrollEvent() {
    }

    public ScrollState getScrollState() {
        return scrollState;
    }

    public ScrollType getScrollType() {
        return scrollType;
    }

    public OffsetType getOffsetType() {
        return offsetType;
    }

    public int getxOffset() {
        return xOffset;
    }

    public int getyOffset() {
        return yOffset;
    }

    /**
     * Example: ScrollStateStart with offsets (0, 120) goes on to super.verify(). A built event
     * whose offsets were never set still has (-1, -1), so it returns false and logs "scroll offset
     * is wrong".
     */
    @Override
    public boolean verify() {
        boolean verify = false;
        if (scrollState == ScrollState.ScrollStateNone) {
            LoggerFactory.getTraceLogger().warn("UEPEvent", "scrollState is wrong");
        } else if (xOffset >= 0 && yOffset >= 0) {
            verify = super.verify();
        } else {
            LoggerFactory.getTraceLogger().warn("UEPEvent", "scroll offset is wrong");
        }
        return verify;
    }

    @Override
    public String toString() {
        // scrollType and offsetType are left out of this text.
        final StringBuffer sb = new StringBuffer("UEPScrollEvent:");
        sb.append(super.toString());
        sb.append(", scrollState=").append(scrollState);
        sb.append(", xOffset=").append(xOffset);
        sb.append(", yOffset=").append(yOffset);
        return sb.toString();
    }

    /**
     * Must read in exactly the order writeToParcel writes. An ordinal outside the enum's range
     * throws ArrayIndexOutOfBoundsException.
     */
    protected UEPScrollEvent(Parcel in) {
        super(in);
        scrollState = ScrollState.values()[in.readInt()];
        scrollType = ScrollType.values()[in.readInt()];
        offsetType = OffsetType.values()[in.readInt()];
        xOffset = in.readInt();
        yOffset = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The parent's fields go first, because the Parcel constructor calls super(in) before it
        // reads its own fields.
        super.writeToParcel(out, flags);
        out.writeInt(scrollState.ordinal());
        out.writeInt(scrollType.ordinal());
        out.writeInt(offsetType.ordinal());
        out.writeInt(xOffset);
        out.writeInt(yOffset);
    }

    /**
     * Android finds this static CREATOR by reflection to rebuild events from a Parcel.
     */
    public static final Parcelable.Creator<UEPScrollEvent> CREATOR = new Parcelable.Creator<UEPScrollEvent>() {

        public final UEPScrollEvent createFromParcel(Parcel in) {
            return new UEPScrollEvent(in);
        }

        public final UEPScrollEvent[] newArray(int size) {
            return new UEPScrollEvent[size];
        }
    };

    @MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
    public static final class Builder extends UEPAction.Builder<UEPScrollEvent.Builder> {

        private ScrollState scrollState;
        private ScrollType scrollType;
        private OffsetType offsetType;
        private int xOffset;
        private int yOffset;

        /**
         * Offsets start at -1 so that verify fails unless both are set to 0 or more.
         */
        public Builder(long time) {
            super(time, BEHAVIOR_TYPE_SCROLL);
            scrollState = ScrollState.ScrollStateNone;
            scrollType = ScrollType.ScrollTypeNone;
            offsetType = OffsetType.OffsetTypeNone;
            xOffset = -1;
            yOffset = -1;

        }

        /**
         * Sets the scroll state. Leaving it at ScrollStateNone makes verify fail.
         */
        public UEPScrollEvent.Builder state(ScrollState val) {
            this.scrollState = val;
            return this;
        }

        public UEPScrollEvent.Builder scrollType(ScrollType val) {
            this.scrollType = val;
            return this;
        }

        public UEPScrollEvent.Builder offsetType(OffsetType val) {
            this.offsetType = val;
            return this;
        }

        public UEPScrollEvent.Builder xOffset(int val) {
            xOffset = val;
            return this;        }
        public UEPScrollEvent.Builder yOffset(int val) {
            yOffset = val;
            return this;
        }
        /**
         * Builds the event without validating it; call verify() on the result to check it.
         */
        public UEPScrollEvent build() {
            return new UEPScrollEvent(this);
        }

    }
}
