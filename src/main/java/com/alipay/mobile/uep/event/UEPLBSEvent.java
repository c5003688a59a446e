/*
 * Holds one location reading as an event: latitude, longitude, the time of the reading and a
 * business tag, with getType() reporting "lbs". The chained Builder collects the values and
 * build() copies them into the event. For transport the superclass part is written to the Parcel
 * first, followed by the four local fields in a fixed order that the parcel constructor reads back
 * the same way. No checks are added on top of the superclass, so zero coordinates or a null tag
 * pass through as given.
 */
package com.alipay.mobile.uep.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.alipay.mobile.framework.MpaasClassInfo;

/**
 * LBS定位事件
 *
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public final class UEPLBSEvent extends UEPEvent
{
	private double latitude;
	private double longitude;
	/**
	 * This time is separate from the event timestamp passed to the Builder constructor, and this
	 * class sets no unit for it.
	 */
	private long locationTime;
	private String locationBiz;

	public UEPLBSEvent()
	{
		
	}

	public final double getLatitude()
	{
		return latitude;
	}
	
	public final double getLongitude()
	{
		return longitude;
	}
	
	public final long getLocationTime()
	{
		return locationTime;
	}
	
	public final String getLocationBiz()
	{
		return locationBiz;
	}
	
	@Override
	public final String getType() {
		// A fixed type string for every location event; unlike the action events, it is not passed
		// into the Builder constructor.
		return "lbs";
	}

	@Override
	public final String toString()
	{
		StringBuffer sb = new StringBuffer("UEPLBSEvent:");
		sb.append(super.toString());
		sb.append(", latitude='").append(latitude).append('\'');
		sb.append(", longitude='").append(longitude).append('\'');
		sb.append(", locationTime='").append(locationTime).append('\'');
		sb.append(", locationBiz='").append(locationBiz).append('\'');
		return sb.toString();
	}
	
	protected UEPLBSEvent(Parcel in) {
		super(in);
		
		// Reads must follow writeToParcel exactly (double, double, long, string); swapping the two
		// doubles would not fail but would exchange latitude and longitude.
		latitude = in.readDouble();
        longitude = in.readDouble();
        locationTime = in.readLong();
        locationBiz = in.readString();
	}

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeLong(locationTime);
        // Parcel.writeString accepts null, so an unset locationBiz comes back as null.
        dest.writeString(locationBiz);
    }

    public static final Parcelable.Creator<UEPLBSEvent> CREATOR = new Parcelable.Creator<UEPLBSEvent>() {
        @Override
        public final UEPLBSEvent createFromParcel(Parcel source) {
            return new UEPLBSEvent(source);
        }

        @Override
        public final UEPLBSEvent[] newArray(int size) {
            return new UEPLBSEvent[size];
        }
    };

	private UEPLBSEvent(Builder builder)
	{
		// Base fields such as the timestamp come from UEPEvent's constructor; only the four
		// location values are copied here.
		super(builder);
		
		latitude = builder.latitude;
		longitude = builder.longitude;
		locationTime = builder.locationTime;
		locationBiz = builder.locationBiz;
	}
	
	/**
	 * LBS定位事件构建器
	 */
	@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
	public final static class Builder extends UEPEvent.Builder<Builder>
	{
		/**
		 * Unset coordinates default to 0.0, which cannot be told apart from a real reading at
		 * latitude 0, longitude 0.
		 */
		private double latitude;
		private double longitude;
		private long locationTime;
		private String locationBiz;

		/**
		 * 构造函数
		 * @param ts 事件发生时间
		 */
		public Builder(long ts)
		{
			// Only the event time is passed up; unlike the action builders, there is no behavior
			// type argument.
			super(ts);
		}
		
		/**
		 * 设置纬度
		 * @param val 纬度
		 * @return {@link Builder}
		 */
		public final Builder latitude(double val)
		{
			this.latitude = val;
			return this;
		}
		
		/**
		 * 设置经度
		 * @param val 经度
		 * @return {@link Builder}
		 */
		public final Builder longitude(double val)
		{
			this.longitude = val;
			return this;
		}
		
		/**
		 * 设置定位时间
		 * @param val 定位时间
		 * @return {@link Builder}
		 */
		public final Builder locationTime(long val)
		{
			this.locationTime = val;
			return this;
		}
		
		/**
		 * 设置业务类型
		 * @param val 业务类型
		 * @return {@link Builder}
		 */
		public final Builder locationBiz(String val)
		{
			this.locationBiz = val;
			return this;
		}

		/**
		 * 生成LBS事件对象
		 * @return {@link UEPLBSEvent}
		 */
		@Override
		public final UEPLBSEvent build() 
		{
			return new UEPLBSEvent(this);
		}
	}
}
