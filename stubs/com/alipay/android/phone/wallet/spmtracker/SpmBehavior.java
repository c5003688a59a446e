// Stand-in for the host SPM tracker's behavior (outside code that no registry serves): a Parcelable value; its Builder's terminal calls record it in SpmTracker, update SpmTrackIntegrator's pages (and BehaviorTracker's click source) and, unless fromUep, call the registered listener.
package com.alipay.android.phone.wallet.spmtracker;

import android.os.Parcel;
import android.os.Parcelable;

import com.alipay.mobile.monitor.track.spm.SpmTrackIntegrator;
import com.alipay.mobile.monitor.track.spm.SpmTrackerListener;
import com.alipay.mobile.monitor.track.tracker.ClickInfo;
import com.alipay.mobile.monitor.track.tracker.usertrack.BehaviorTracker;

import java.util.HashMap;
import java.util.Map;

public class SpmBehavior implements Parcelable {
    private static int clickCount;

    private String action;
    private String spmId;
    private String page;
    private String bizCode;
    private String scm;
    private String newChinfo;
    private String liteProcessClickId;
    private String process;
    private Map<String, String> extParams;
    private boolean trace;
    private boolean enableChain;
    private boolean fromUep;

    private SpmBehavior() {
    }

    /** "click", "exposure", "pageAppear", "pageDisappear" or "pageDestroy": the Builder call that made it. */
    public String getAction() {
        return action;
    }

    public String getSpmId() {
        return spmId;
    }

    public String getPage() {
        return page;
    }

    public String getBizCode() {
        return bizCode;
    }

    public String getScm() {
        return scm;
    }

    public String getNewChinfo() {
        return newChinfo;
    }

    public String getLiteProcessClickId() {
        return liteProcessClickId;
    }

    public String getProcess() {
        return process;
    }

    public void setProcess(String process) {
        this.process = process;
    }

    public Map<String, String> getExtParams() {
        return extParams;
    }

    public boolean isTrace() {
        return trace;
    }

    public boolean isEnableChain() {
        return enableChain;
    }

    public boolean isFromUep() {
        return fromUep;
    }

    @Override
    public String toString() {
        return "SpmBehavior{" + action + ", spm=" + spmId + ", page=" + page + ", scm=" + scm + ", bizCode=" + bizCode
                + ", clickId=" + liteProcessClickId + ", process=" + process + ", fromUep=" + fromUep + ", ext=" + extParams + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(action);
        dest.writeString(spmId);
        dest.writeString(page);
        dest.writeString(bizCode);
        dest.writeString(scm);
        dest.writeString(newChinfo);
        dest.writeString(liteProcessClickId);
        dest.writeString(process);
        dest.writeMap(extParams);
        dest.writeInt((trace ? 1 : 0) | (enableChain ? 2 : 0) | (fromUep ? 4 : 0));
    }

    @SuppressWarnings("unchecked")
    private SpmBehavior(Parcel in) {
        action = in.readString();
        spmId = in.readString();
        page = in.readString();
        bizCode = in.readString();
        scm = in.readString();
        newChinfo = in.readString();
        liteProcessClickId = in.readString();
        process = in.readString();
        extParams = in.readHashMap(SpmBehavior.class.getClassLoader());
        int bits = in.readInt();
        trace = (bits & 1) != 0;
        enableChain = (bits & 2) != 0;
        fromUep = (bits & 4) != 0;
    }

    public static final Creator<SpmBehavior> CREATOR = new Creator<SpmBehavior>() {
        @Override
        public SpmBehavior createFromParcel(Parcel in) {
            return new SpmBehavior(in);
        }

        @Override
        public SpmBehavior[] newArray(int size) {
            return new SpmBehavior[size];
        }
    };

    public static class Builder {
        private final SpmBehavior b = new SpmBehavior();

        public Builder(String spm) {
            b.spmId = spm;
        }

        public Builder setBizCode(String bizCode) {
            b.bizCode = bizCode;
            return this;
        }

        public Builder setPage(String page) {
            b.page = page;
            return this;
        }

        public Builder setExtParams(Map<String, String> extParams) {
            b.extParams = extParams == null ? null : new HashMap<>(extParams);
            return this;
        }

        public Builder setScm(String scm) {
            b.scm = scm;
            return this;
        }

        /** Marks a behavior that came from the component itself: the listener is not called back. */
        public Builder fromUep(boolean fromUep) {
            b.fromUep = fromUep;
            return this;
        }

        public void click() {
            synchronized (SpmBehavior.class) {
                b.liteProcessClickId = System.currentTimeMillis() + "_" + (++clickCount);
            }
            BehaviorTracker.getInstance().bizClick(new ClickInfo(b.liteProcessClickId, b.spmId, b.scm, null));
            SpmTrackerListener l = done("click");
            if (l != null) {
                l.spmClick(b);
            }
        }

        public void exposure() {
            SpmTrackerListener l = done("exposure");
            if (l != null) {
                l.spmExposure(b);
            }
        }

        public void pageAppear() {
            done("pageAppear");
            SpmTrackIntegrator.getInstance().startPage(b.page, 0, b.spmId, b.scm, null, !b.fromUep);
        }

        public void pageDisappear() {
            done("pageDisappear");
            SpmTrackIntegrator.getInstance().endPage(b.page, b.bizCode, b.extParams, !b.fromUep);
        }

        public void pageDestroy() {
            done("pageDestroy");
            SpmTrackIntegrator.getInstance().destroyPage(b.page, !b.fromUep);
        }

        /** Records the behavior; returns the listener to call, or null when fromUep or none is enabled. */
        private SpmTrackerListener done(String action) {
            b.action = action;
            SpmTracker.record(b);
            SpmTrackerListener l = SpmTrackIntegrator.getInstance().getSpmTrackerListener();
            return b.fromUep || l == null || !l.isEnable() ? null : l;
        }
    }
}
