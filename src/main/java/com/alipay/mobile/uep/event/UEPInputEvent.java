/*
 * Records a user input action as an event that can cross process boundaries as a Parcelable. The
 * nested Builder fixes the behavior type to "input", collects the control type and a changed flag,
 * and build() copies them into a new event. verify() rejects an event whose control type was never
 * set, then defers to the superclass checks. The parcel constructor reads the superclass part
 * first and then the two local fields, in the order writeToParcel wrote them.
 */
package com.alipay.mobile.uep.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.MpaasClassInfo;

/**
 * 输入事件
 *
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public final class UEPInputEvent extends UEPAction
{
    /**
     * 输入行为类型
     */
    public static final String BEHAVIOR_TYPE_INPUT = "input";

	/**
	 * 输入控件类型
     * @uep-sdk-view
	 */
	@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
	public enum InputType {
		/**
		 * Each constant's ordinal, not its string value, is what goes into a parcel, so adding or
		 * reordering constants changes how earlier parcels decode; InputTypeNone sits at index 0
		 * and marks an unset type.
		 */
		InputTypeNone("none"),		/**< 无 */
		InputTypeText("text"),		/**< 输入框 */
		InputTypeTextArea("textarea"),		/**< 多行输入框 */
		InputTypeSelect("select"),	/**< 下拉单选 */
		InputTypeRadio("radio"),	/**< 选择型单选 */
		InputTypeCheckBox("checkbox"),	/**< 多选 */
		InputTypeSwitch("switch");	/**< 开关 */
		
		
		private String value;
		
		InputType(String value)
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
	}
	
	/**
	 * 输入类型，参考 {@link UEPInputEvent.InputType}
	 */
	private InputType inputType = InputType.InputTypeNone;
	
	/**
	 * 是否为修改操作
	 */
	private boolean changed;
	
	/**
	 * 获取输入类型
	 * @return {@link UEPInputEvent.InputType}
	 */
	public final InputType getInputType()
	{
		return inputType;
	}
	
	/**
	 * 是否为修改操作
	 * @return true or false
	 */
	public final boolean isChanged()
	{
		return changed;
	}
	
	public UEPInputEvent()
	{
		
	}
	
	@Override
	public final boolean verify() {
		// InputTypeNone is both the field default and the Builder default, so an event built
		// without calling type() fails here and the superclass checks are never reached.
		if (inputType == InputType.InputTypeNone) {
			LoggerFactory.getTraceLogger().warn("UEPEvent", "inputType is wrong");
			return false;
		}
		
		return super.verify();
	}
	
	@Override
	public final String toString()
	{
		StringBuffer sb = new StringBuffer("UEPInputEvent:");
		sb.append(super.toString());
		sb.append(", inputType=").append(inputType);
		sb.append(", changed=").append(changed);
		return sb.toString();
	}
	
	protected UEPInputEvent(Parcel in) {
		super(in);
		
		// Decodes the ordinal written by writeToParcel; an index outside values() throws
		// ArrayIndexOutOfBoundsException, for example 7 when the seven constants span 0 to 6.
		inputType = InputType.values()[in.readInt()];
		// Any nonzero byte counts as true, which matches the 1 or 0 written in writeToParcel.
		changed = (in.readByte() != 0);
	}

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The superclass part must be written first because the parcel constructor calls super(in)
        // before it reads these two fields.
        super.writeToParcel(dest, flags);

        // ordinal() needs inputType to be non-null when the event is written.
        dest.writeInt(inputType.ordinal());
        dest.writeByte((byte) (changed ? 1 : 0));
    }

    /**
     * The Android parcel machinery uses this to rebuild events, and createFromParcel goes through
     * the protected parcel constructor.
     */
    public static final Parcelable.Creator<UEPInputEvent> CREATOR = new Parcelable.Creator<UEPInputEvent>() {
        @Override
        public final UEPInputEvent createFromParcel(Parcel source) {
            return new UEPInputEvent(source);
        }

        @Override
        public final UEPInputEvent[] newArray(int size) {
            return new UEPInputEvent[size];
        }
    };

	private UEPInputEvent(Builder builder)
	{
		super(builder);
		
		// Copies the builder's values as they are, with no check, so an unset type only shows up
		// when verify() is called.
		inputType = builder.inputType;
		changed = builder.changed;
	}
	
	/**
	 * 输入事件构造器
     * @uep-sdk-view
	 */
	@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
	public final static class Builder extends UEPAction.Builder<Builder>
	{
		private InputType inputType = InputType.InputTypeNone;
		private boolean changed;



		/**
		 * 构造函数
		 * @param ts 事件发生时间
		 */
		public Builder(long ts)
		{
			// Every input event carries the fixed behavior type BEHAVIOR_TYPE_INPUT.
			super(ts, BEHAVIOR_TYPE_INPUT);
		}


		/**
		 * 生成输入事件对象
		 * @return UEPInputEvent对象
		 */
		@Override
		public final UEPInputEvent build()
		{
			return new UEPInputEvent(this);
		}
		 
		/**
		 * 设置输入类型
		 * @param val 输入类型，参考 {@link UEPInputEvent.InputType}
		 * @return {@link Builder}
		 */
		public final Builder type(InputType val)
		{
			// Setters return this so calls chain, e.g. new
			// Builder(ts).type(InputType.InputTypeSwitch).changed(true).build().
			inputType = val;
			return this;
		}
		
		/**
		 * 设置是否为修改操作
		 * @param val 参考 {@link UEPInputEvent#isChanged()}
		 * @return {@link Builder}
		 */
		public final Builder changed(boolean val)
		{
			changed = val;
			return this;
		}
	}
}
