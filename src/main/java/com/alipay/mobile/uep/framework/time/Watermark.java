/*
 * An event that carries a timestamp and a job id and can travel through an Android Parcel.
 * writeToParcel writes the parent's fields and then the job id, and the Parcel constructor reads
 * them back in that same order, so the two must be changed together.
 */
package com.alipay.mobile.uep.framework.time;

import android.os.Parcel;
import android.os.Parcelable;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.event.UEPEvent;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class Watermark extends UEPEvent {
    /**
     * Required by Parcelable so that a receiver can rebuild Watermark objects and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<Watermark> CREATOR = new Parcelable.Creator<Watermark>() {
        @Override
        public final Watermark createFromParcel(Parcel in) {
            return new Watermark(in);
        }

        @Override
        public final Watermark[] newArray(int size) {
            return new Watermark[size];
        }
    };

    private int jobId;

    /**
     * Leaves jobId at 0 and the parent in its no-argument state.
     */
    public Watermark() {

    }

    public Watermark(int jobId, long timestamp) {
        super(timestamp);
        this.jobId = jobId;
    }

    public int getJobId() {
        return jobId;
    }

    protected Watermark(Parcel in) {
        super(in);
        jobId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        super.writeToParcel(out, i);
        out.writeInt(jobId);
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("Watermark:");
        sb.append(super.toString());
        sb.append(", jobId=").append(jobId);
        return sb.toString();
    }
}
