/*
 * Represents one payment as an event carrying four string identifiers: a link token, an order
 * number, a trade number and a session ID. The chained Builder collects them and build() copies
 * them into the event. verify() requires only a non-empty session ID before deferring to the
 * superclass checks. For transport the superclass part is written to the Parcel first, followed by
 * the four strings in the order the parcel constructor reads them.
 */
package com.alipay.mobile.uep.event;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.MpaasClassInfo;

/**
 * 支付事件
 *
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public final class UEPPayEvent extends UEPEvent
{
	private String linkToken;
	private String orderNo;
	private String tradeNo;
	private String sessionId;

	public UEPPayEvent()
	{
		
	}
	
	/**
	 * 获取外部商户的订单号
	 */
	public final String getLinkToken()
	{
		return linkToken;
	}
	
	/**
	 * 获取支付交易号
	 */
	public final String getOrderNo()
	{
		return orderNo;
	}
	
	/**
	 * 获取交易号
	 */
	public final String getTradeNo()
	{
		return tradeNo;
	}
	
	/**
	 * 获取支付会话ID
	 */
	public final String getSessionId()
	{
		return sessionId;
	}
	
	@Override
	public final boolean verify()
	{
		// sessionId is the only required field here, and TextUtils.isEmpty treats null and ""
		// alike, so a builder that never called session() fails while the other three IDs may stay
		// null.
		if (TextUtils.isEmpty(sessionId))
		{
			LoggerFactory.getTraceLogger().warn("UEPEvent", "sessionId is empty");
			return false;
		}
		
		return super.verify();
	}
	
	@Override
	public final String toString()
	{
		// The printed order of fields differs from the parcel order; only writeToParcel and the
		// parcel constructor have to agree with each other.
		StringBuffer sb = new StringBuffer("UEPPayEvent:");
		sb.append(super.toString());
		sb.append(", linkToken='").append(linkToken).append('\'');
		sb.append(", tradeNo='").append(tradeNo).append('\'');
		sb.append(", orderNo='").append(orderNo).append('\'');
		sb.append(", sessionId='").append(sessionId).append('\'');
		return sb.toString();
	}

	protected UEPPayEvent(Parcel in) {
		super(in);

		// Reads happen in exactly the order written (linkToken, orderNo, tradeNo, sessionId); all
		// four are strings, so a swap would not fail but would mislabel the values.
		linkToken = in.readString();
        orderNo = in.readString();
        tradeNo = in.readString();
        sessionId = in.readString();
	}

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The superclass part is written first because the parcel constructor calls super(in)
        // before it reads the four strings.
        super.writeToParcel(dest, flags);

        dest.writeString(linkToken);
        dest.writeString(orderNo);
        dest.writeString(tradeNo);
        dest.writeString(sessionId);
    }

    public static final Parcelable.Creator<UEPPayEvent> CREATOR = new Parcelable.Creator<UEPPayEvent>() {
        @Override
        public final UEPPayEvent createFromParcel(Parcel source) {
            return new UEPPayEvent(source);
        }

        @Override
        public final UEPPayEvent[] newArray(int size) {
            return new UEPPayEvent[size];
        }
    };

	private UEPPayEvent(Builder builder)
	{
		super(builder);
		
		linkToken = builder.linkToken;
		orderNo = builder.orderNo;
		tradeNo = builder.tradeNo;
		sessionId = builder.sessionId;
	}
	
	/**
	 * 支付事件构造器
	 */
	@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
	public final static class Builder extends UEPEvent.Builder<Builder>
	{
		private String linkToken;
		private String orderNo;
		private String tradeNo;
		private String sessionId;

		/**
		 * 构造函数
		 * @param ts 事件的时间
		 */
		public Builder(long ts)
		{
			// Pay events take only the event time; no behavior type is passed.
			super(ts);
		}

		/**
		 * 外部商户订单号
		 * @param val 外部商户订单号
		 * @return {@link Builder}
		 */
		public final Builder linkToken(String val)
		{
			this.linkToken = val;
			return this;
		}

		/**
		 * 支付交易号
		 * @param val 支付交易号
		 * @return {@link Builder}
		 */
		public final Builder orderNo(String val)
		{
			this.orderNo = val;
			return this;
		}

		/**
		 * 交易号
		 * @param val 交易号
		 * @return {@link Builder}
		 */
		public final Builder tradeNo(String val)
		{
			this.tradeNo = val;
			return this;
		}
		
		/**
		 * 支付会话ID
		 * @param val 支付会话ID
		 * @return {@link Builder}
		 */
		public final Builder session(String val)
		{
			// The setter is named session() but fills sessionId, the one value verify() requires.
			this.sessionId = val;
			return this;
		}

		/**
		 * 生成支付事件对象
		 * @return {@link UEPPayEvent}
		 */
		@Override
		public final UEPPayEvent build() 
		{
			return new UEPPayEvent(this);
		}
	}
}
