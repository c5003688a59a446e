/*
 * Records a page lifecycle step, such as creation, appearance or destruction, for a native,
 * mini-program or H5 page. The event carries page and sub-page names and app ID, app version and
 * SDK version strings. The Builder gathers these values: it fills the page name and, if still
 * unset, the app ID from an Activity, and fills the sub-page name from either kind of Fragment,
 * and build() copies them into the event. verify() applies the rules each page type needs before
 * handing off to the superclass. The page type itself is not declared here; it is inherited and
 * read as pageType.
 */
package com.alipay.mobile.uep.event;

import android.app.Activity;
import android.app.Fragment;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.utils.UEPUtils;

/**
 * 页面事件
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public final class UEPPageEvent extends UEPBehavior
{
    /**
     * 页面行为类型
     */
	public static final String BEHAVIOR_TYPE_PAGE = "page";

	/**
	 * 页面类型
	 */
	@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
	public enum PageType {
		/**
		 * These strings are what from() matches against, and PageTypeNone is the fallback for any
		 * unknown value.
		 */
		PageTypeNone("none"),		/**< 无 */
		PageTypeNative("native"),	/**< native页面 */
		PageTypeTiny("tiny"),		/**< 小程序页面 */
		PageTypeH5("h5");			/**< H5页面 */
		
		private String value;
		
		PageType(String value)
		{
			this.value = value;
		}
		
		/**
		 * 获取枚举值
		 * @return String格式的枚举值
		 */
		public final String value()
		{
			return value;
		}
		
		/**
		 * 根据传入的value获取枚举对象
		 * @param value 枚举值
		 * @return PageType枚举对象
		 */
		public static PageType from(String value)
		{
			// A linear scan over the four constants using equalsIgnoreCase, so "H5" and "h5" both
			// return PageTypeH5, while null or an unlisted string such as "web" matches nothing
			// and yields PageTypeNone.
			for (PageType type : PageType.values())
			{
				if (type.value.equalsIgnoreCase(value))
				{
					return type;
				}
			}
			return PageTypeNone;
		}
	}

	/**
	 * 页面状态
	 */
	@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
	public enum PageState {
		/**
		 * pageState goes into a parcel by ordinal, so the order of these constants must stay fixed
		 * for parcels to decode to the same state.
		 */
		PageStateNone,		/**< 无 */
		PageStateCreate,		/**< 创建完成 */
		PageStateAppear,		/**< 页面出现 */
		PageStateBack,		/**< 页面活跃，例如onResume */
		PageStateDisAppear,	/**< 页面消失 */
		PageStateDestroy;	/**< 页面销毁 */
	}
	
	/**
	 * 应用ID，即AppId
	 */
	private String appId;

    /**
     * 应用版本号
     * <p>小程序相关</p>
     */
	private String appVersion;

	/**
	 * SDK版本号
	 */
	private String sdkVersion;
	
	private String pageName;
	private String subPageName;
	/**
	 * Defaults to PageStateNone, which verify() rejects, so a state has to be set through the
	 * Builder's state().
	 */
	private PageState pageState = PageState.PageStateNone;
	
	public UEPPageEvent()
	{
		
	}
	
	/**
	 * 获取应用ID
	 * @return 应用ID
	 */
	public final String getAppId()
	{
		return appId;
	}
	
	/**
	 * 获取应用版本号
	 * @return 应用版本号
	 */
	public final String getAppVersion()
	{
		return appVersion;
	}

	/**
	 * 获取SDK版本号
	 * @return SDK版本号
	 */
	public final String getSdkVersion()
	{
		return sdkVersion;
	}

	/**
	 * 获取页面状态，参考 {@link UEPPageEvent.PageState}
	 * @return {@link PageState}
	 */
	public final PageState getPageState()
	{
		return pageState;
	}
	
	/**
	 * 获取页面名称
	 * @return 页面名称
	 */
	public final String getPageName()
	{
		return pageName;
	}
	
	/**
	 * 获取子页面名称
	 */
	public final String getSubPageName()
	{
		return subPageName;
	}

	@Override
	public final String toString()
	{
		StringBuffer sb = new StringBuffer("UEPPageEvent:");
		sb.append(super.toString());
		// pageType is the inherited field; it is printed here with this class's own fields.
		sb.append(", pageType=").append(pageType);
		sb.append(", pageState=").append(pageState);
		sb.append(", pageName='").append(pageName).append('\'');
		sb.append(", subPageName='").append(subPageName).append('\'');
		
		sb.append(", appId='").append(appId).append('\'');
		sb.append(", appVersion='").append(appVersion).append('\'');
		sb.append(", sdkVersion='").append(sdkVersion).append('\'');
		return sb.toString();
	}

	@Override
	public final boolean verify()
	{
		// Checks run in a fixed order, and the first one that fails logs a warning and returns
		// false, so each call reports at most one reason.
		if (pageType == PageType.PageTypeNone) {
			LoggerFactory.getTraceLogger().warn("UEPEvent", "pageType is wrong");
			return false;
		}

		if (pageState == PageState.PageStateNone) {
			LoggerFactory.getTraceLogger().warn("UEPEvent", "pageState is wrong");
			return false;
		}

		if (TextUtils.isEmpty(pageName)) {
			LoggerFactory.getTraceLogger().warn("UEPEvent", "pageName is empty");
			return false;
		}

		// appId is required only for the appear and disappear states; for example, a native page
		// in PageStateCreate with no appId passes this check.
		if ((pageState == PageState.PageStateAppear || pageState == PageState.PageStateDisAppear) && TextUtils.isEmpty(appId)) {
			LoggerFactory.getTraceLogger().warn("UEPEvent", "appId is empty");
			return false;
		}

		// H5 pages need a sub-page name and an SDK version but no app version.
		if(pageType == PageType.PageTypeH5) {
			if(TextUtils.isEmpty(subPageName)) {
				LoggerFactory.getTraceLogger().warn("UEPEvent", "h5 subPageName is empty");
				return false;
			}

			if(TextUtils.isEmpty(sdkVersion)) {
				LoggerFactory.getTraceLogger().warn("UEPEvent", "h5 sdkVersion is empty");
				return false;
			}
		}

		// Mini-program pages need all three (sub-page name, app version and SDK version), while a
		// native page needs none of them.
		if(pageType == PageType.PageTypeTiny) {
			if(TextUtils.isEmpty(subPageName)) {
				LoggerFactory.getTraceLogger().warn("UEPEvent", "tiny subPageName is empty");
				return false;
			}

			if(TextUtils.isEmpty(appVersion)) {
				LoggerFactory.getTraceLogger().warn("UEPEvent", "tiny appVersion is empty");
				return false;
			}

			if(TextUtils.isEmpty(sdkVersion)) {
				LoggerFactory.getTraceLogger().warn("UEPEvent", "tiny sdkVersion is empty");
				return false;
			}
		}

		// This line is reached only when every page-specific rule above holds.
		return super.verify();
	}

	protected UEPPageEvent(Parcel in) {
		super(in);

		appId = in.readString();
		appVersion = in.readString();
		sdkVersion = in.readString();
		pageName = in.readString();
		subPageName = in.readString();
        // The state is read last, as an ordinal, to match writeToParcel, which writes the five
        // strings before it.
        pageState = PageState.values()[in.readInt()];
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The superclass part goes first because the parcel constructor calls super(in) before it
        // reads these fields.
        super.writeToParcel(dest, flags);

        dest.writeString(appId);
        dest.writeString(appVersion);
        dest.writeString(sdkVersion);
		dest.writeString(pageName);
		dest.writeString(subPageName);
        dest.writeInt(pageState.ordinal());
    }

    public static final Parcelable.Creator<UEPPageEvent> CREATOR = new Parcelable.Creator<UEPPageEvent>() {
        @Override
        public final UEPPageEvent createFromParcel(Parcel source) {
            return new UEPPageEvent(source);
        }

        @Override
        public final UEPPageEvent[] newArray(int size) {
            return new UEPPageEvent[size];
        }
    };

    private UEPPageEvent(Builder builder)
	{
		super(builder);
		
		appId = builder.appId;
		appVersion = builder.appVersion;
		sdkVersion = builder.sdkVersion;
		pageName = builder.pageName;
		subPageName = builder.subPageName;
		
		pageState = builder.pageState;
	}

	/**
	 * 页面事件构造器
	 */
	@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
	public final static class Builder extends UEPBehavior.Builder<Builder>
	{
		private String appId;
		private String appVersion;
		private String sdkVersion;
		private String pageName;
		private String subPageName;
		private PageState pageState = PageState.PageStateNone;

		/**
		 * 构造函数
		 * @param ts 事件发生时间
		 */
		public Builder(long ts)
		{
			super(ts, BEHAVIOR_TYPE_PAGE);
		}

		/**
		 * Seeds a new builder from an existing event so that a changed copy can be built, e.g. new
		 * Builder(event).state(PageState.PageStateDestroy).build().
		 */
		public Builder(UEPPageEvent event) {
			super(event);

			appId = event.getAppId();
			appVersion = event.getAppVersion();
			sdkVersion = event.getSdkVersion();
			pageState = event.getPageState();
			pageName = event.getPageName();
			subPageName = event.getSubPageName();
		}

		/**
		 * 设置Activity对象
		 * @param val Activity对象
		 * @return {@link Builder}
		 */
		@Override
		public final Builder page(Activity val)
		{
			super.page(val);
			
			// appId is filled only when none was set, so an appId() call made before page() wins
			// over the value taken from the Activity.
			if (appId == null)
			{
				appId = UEPUtils.obtainAppId(val);
			}
			
			// pageName is overwritten with the Activity's fully qualified class name whenever val
			// is non-null, so a custom pageName() call must come after page() to take effect.
			if (val != null)
			{
				pageName = val.getClass().getName();
			}

			return this;
		}

        /**
         * 设置Fragment对象
         * @param val Fragment对象
         * @return {@link Builder}
         */
		@Override
		public final Builder subPage(Fragment val)
		{
			super.subPage(val);
			
			// The same override rule as page() applies here: a subPageName() call must come after
			// this one to keep a custom name.
			if (val != null)
			{
				subPageName = val.getClass().getName();
			}

			return this;
		}

		/**
		 * An overload for the support-library Fragment that names the sub-page the same way as the
		 * platform Fragment version does.
		 */
		@Override
		public final Builder subPage(android.support.v4.app.Fragment val)
		{
			super.subPage(val);

			if (val != null)
			{
				subPageName = val.getClass().getName();
			}

			return this;
		}

		/**
		 * 设置页面名称，默认为Activity的包名+类名。如Activity类名不能满足需求，可以通过这个接口设置
		 * @param val 页面名称
		 * @return {@link Builder}
		 */
		public final Builder pageName(String val)
		{
			this.pageName = val;
			return this;
		}

		/**
		 * 设置子页面名称
		 * @param val 子页面名称
		 * @return {@link Builder}
		 */
		public final Builder subPageName(String val)
		{
			this.subPageName = val;
			return this;
		}


		/**
		 * 设置应用ID
		 * @param val 应用ID
		 * @return {@link Builder}
		 */
		public final Builder appId(String val)
		{
			this.appId = val;
			return this;
		}

		/**
		 * 设置应用版本
		 * 当pageType为{@link PageType#PageTypeTiny}时，此字段必须填写。
		 * @param val 应用版本
		 * @return {@link Builder}
		 */
		public final Builder appVersion(String val) {
			this.appVersion = val;
			return this;
		}

		/**
		 * 设置应用sdk版本
		 * 当pageType为{@link PageType#PageTypeTiny} 或者 {@link PageType#PageTypeH5}时，此字段必须填写。
		 * @param val 应用版本
		 * @return {@link Builder}
		 */
		public final Builder sdkVersion(String val) {
			this.sdkVersion = val;
			return this;
		}

		/**
		 * 设置页面类型，参考 {@link PageType}
		 * @param val 页面类型
		 * @return {@link Builder}
		 * @see #page(Activity)
		 */
		@Deprecated
		public final Builder type(PageType val)
		{
			// Writes the pageType field inherited through UEPBehavior.Builder.
			pageType = val;

			return this;
		}
		
		/**
		 * 设置页面状态，参考 {@link PageState}
		 * @param val 页面状态
		 * @return {@link Builder}
		 */
		public final Builder state(PageState val)
		{
			this.pageState = val;
			return this;
		}
		
		/**
		 * 生成页面事件对象
		 * @return {@link UEPPageEvent}
		 */
		@Override
		public final UEPPageEvent build()
		{
			// build() does not run verify(); the page-type rules apply only when verify() is
			// called on the result.
			return new UEPPageEvent(this);
		}
	}
}
