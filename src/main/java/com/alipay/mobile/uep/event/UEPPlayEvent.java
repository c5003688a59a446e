/*
 * Describes a media playback action: the kind of media, its length and source, the playback state,
 * the position and speed at that moment, and a scene label. The Builder fixes the behavior type to
 * "play", collects these values through chained setters, and build() copies them into the event.
 * For transport the superclass part goes into the Parcel first. It is followed by the media type
 * ordinal, the media time and the source, then the play state ordinal, play time, speed and scene.
 * The parcel constructor reads them back in that same order.
 */
package com.alipay.mobile.uep.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.alipay.mobile.framework.MpaasClassInfo;

/**
 * 播放行为
 *
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public final class UEPPlayEvent extends UEPAction
{
   
	/**
	 * 媒体类型
     * @uep-sdk-view
	 */
	@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
	public enum MediaType {
		/**
		 * MediaType is written to parcels by ordinal, so reordering or inserting constants changes
		 * what earlier parcels decode to.
		 */
		MediaTypeNone("none"),		/**< 无 */
		MediaTypeVideo("video"),	/**< 视频 */
		MediaTypeAudio("audio");	/**< 音频 */
		
		private String value;
		
		private MediaType(String value){
			this.value = value;
		}
	}
	
	/**
	 * 播放状态
     * @uep-sdk-view
	 */
	@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
	public enum PlayState{
		
		/**
		 * Ordinals 0 to 7 are the parcel encoding, and PlayStateNone at 0 is the default when no
		 * state is set.
		 */
		PlayStateNone("none"),		/**< 无 */
		PlayStateStart("start"),		/**< 开始播放 */
		PlayStateRestart("restart"),		/**< 重新播放 */
		PlayStatePause("pause"),	/**< 播放暂停 */
		PlayStateDrag("drag"),		/**< 拖拉播放进度 */
		PlayStateResume("resume"),		/**< 播放继续 */
		PlayStateError("error"),		/**< 播放失败 */
		PlayStateEnd("end");		/**< 播放结束 */

		private String value;
		
		private PlayState(String value){
			this.value = value;
		}
	}
	
	/**
	 * 媒体文件类型，参考{@link MediaType}
	 */
	private MediaType mediaType = MediaType.MediaTypeNone;
	
	/**
     * 媒体时长
     * <p>单位：毫秒
     */
	private long mediaTime;
	
	/**
	 * 媒体文件地址
	 */
	private String mediaSrc;
	
	/**
	 * 媒体播放状态，参考{@link PlayState}
	 */
	private PlayState playState = PlayState.PlayStateNone;
	
	/**
	 * 播放位置
     * <p>单位：毫秒
	 */
	private long playTime;

	/**
	 * 播放速度
	 */
	private float playSpeed;

    /**
     * 视频播放场景
     */
	private String playScene;
    /**
     * 构造函数
     */
	protected UEPPlayEvent(Parcel in) {
		// Reads the superclass part, then the seven fields in writeToParcel's order; an enum index
		// outside values() throws ArrayIndexOutOfBoundsException.
		super(in);

		// For example, MediaTypeAudio is written as 2, so values()[2] restores it.
		mediaType = MediaType.values()[in.readInt()];
		mediaTime = in.readLong();
        mediaSrc = in.readString();

        // PlayState is decoded the same way, by index into its eight constants, 0 to 7.
        playState = PlayState.values()[in.readInt()];
        playTime = in.readLong();
		// The float must be read between playTime's long and playScene's string to match the write
		// order.
		playSpeed = in.readFloat();
		playScene = in.readString();
	}

	public final MediaType getMediaType()
	{
		return mediaType;
	}

	public final long getMediaTime()
	{
		return mediaTime;
	}
	
	public final String getMediaSrc()
	{
		return mediaSrc;
	}

	public final PlayState getPlayState()
	{
		return playState;
	}

    public final String getPlayScene(){
        return playScene;
    }

	public final long getPlayTime()
	{
		return playTime;
	}
	
	public final float getPlaySpeed(){
		return playSpeed;
	}
	
	@Override
	public final String toString()
	{
		// The text shows source, duration, state and position only; media type, speed and scene
		// are not printed.
		StringBuffer sb = new StringBuffer("UEPPlayEvent:");
		sb.append(super.toString());
		sb.append(", mediaSrc='").append(mediaSrc).append('\'');
		sb.append(", mediaTime='").append(mediaTime).append('\'');
		sb.append(", playState='").append(playState).append('\'');
		sb.append(", playTime='").append(playTime).append('\'');
		return sb.toString();
	}

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // ordinal() needs mediaType and playState to be non-null. Both start at their None
        // constants.
        dest.writeInt(mediaType.ordinal());
        dest.writeLong(mediaTime);
        dest.writeString(mediaSrc);

        dest.writeInt(playState.ordinal());
        dest.writeLong(playTime);
		// playSpeed defaults to 0.0f when playSpeed() is never called, and that value is what gets
		// written.
		dest.writeFloat(playSpeed);
		dest.writeString(playScene);
    }

    public static final Parcelable.Creator<UEPPlayEvent> CREATOR = new Parcelable.Creator<UEPPlayEvent>() {
        @Override
        public final UEPPlayEvent createFromParcel(Parcel source) {
            return new UEPPlayEvent(source);
        }

        @Override
        public final UEPPlayEvent[] newArray(int size) {
            return new UEPPlayEvent[size];
        }
    };

	/**
	 * Copies every builder value as set, including the None enum defaults; no check happens here.
	 */
	private UEPPlayEvent(Builder builder)
	{
		super(builder);
		
		mediaType = builder.mediaType;
		mediaTime = builder.mediaTime;
		mediaSrc = builder.mediaSrc;
		playScene = builder.playScene;
		playState = builder.playState;
		playSpeed = builder.playSpeed;
		playTime = builder.playTime;
	}
	
	/**
	 * 播放事件构造器
	 */
	@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
    public final static class Builder extends UEPAction.Builder<Builder>
    {
        private MediaType mediaType = MediaType.MediaTypeNone;
        private long mediaTime;
        private String mediaSrc;
        private String playScene;

        private PlayState playState = PlayState.PlayStateNone;
		private long playTime;
		private float playSpeed;

        /**
         * 构造函数
         * @param ts 事件的时间
         */
        public Builder(long ts)
        {
            // Uses the literal "play" as the behavior type, where the input event uses a named
            // constant.
            super(ts, "play");
        }

		/**
		 * 设置媒体文件类型
		 * @param val {@link MediaType}
		 * @return {@link Builder}
		 */
		public final Builder mediaType(MediaType val) {
			mediaType = val;
			return this;
		}

        /**
         * 设置媒体时长
         * @param val 媒体时长 （单位：毫秒）
         * @return {@link Builder}
         */
        public final Builder mediaTime(long val) {
            // Duration in milliseconds, per the field's doc; the value is stored as given.
            mediaTime = val;
            return this;
        }

        /**
         * 设置媒体源
         * @param val 媒体源
         * @return {@link Builder}
         */
        public final Builder mediaSrc(String val) {
            mediaSrc = val;
            return this;
        }

        /**
         * 设置播放场景
         * @param val 播放场景
         * @return {@link Builder}
         */
        public final Builder playScene(String val) {
            playScene = val;
            return this;
        }

		/**
		 * 设置播放状态
		 * @param val 播放状态 参考{@link PlayState}
		 * @return {@link Builder}
		 */
        public final Builder playState(PlayState val) {
            playState = val;
            return this;
        }

        /**
         * 设置播放位置
         * @param val 播放位置 （单位：毫秒）
         * @return {@link Builder}
         */
        public final Builder playTime(long val) {
            // Position in milliseconds; nothing ties it to mediaTime, so a position past the
            // duration is kept as is.
            playTime = val;
            return this;
        }

		/**
		 * 设置播放速度
		 * @param val 播放速度
		 * @return {@link Builder}
		 */
        public final Builder playSpeed(float val){
        	playSpeed = val;
			return this;
		}
		/**
		 * 生成播放事件对象
		 * @return {@link UEPPlayEvent}
		 */
		@Override
        public final UEPPlayEvent build() {
            // Each call returns a new event, so one builder can produce several events with the
            // same values.
            return  new UEPPlayEvent(this);
        }
    }
}
