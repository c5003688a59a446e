// Stand-in for the host SPM tracker's static facade (outside code that no registry serves): answers the top page from SpmTrackIntegrator and keeps the behaviors built through SpmBehavior.Builder.
package com.alipay.android.phone.wallet.spmtracker;

import com.alipay.mobile.monitor.track.spm.PageInfo;
import com.alipay.mobile.monitor.track.spm.SpmTrackIntegrator;

import java.util.ArrayList;
import java.util.List;

public class SpmTracker {
    private static final int MAX_BEHAVIORS = 500;
    private static final List<SpmBehavior> BEHAVIORS = new ArrayList<>();

    /** The page started last and not yet ended, or null. */
    public static Object getTopPage() {
        return SpmTrackIntegrator.getInstance().getTopPage();
    }

    /** The page id of a kept page (its pageSeq), or null. */
    public static String getPageId(Object page) {
        PageInfo info = SpmTrackIntegrator.getInstance().getPageInfoByView(page);
        return info == null ? null : info.pageSeq;
    }

    static void record(SpmBehavior behavior) {
        synchronized (BEHAVIORS) {
            BEHAVIORS.add(behavior);
            if (BEHAVIORS.size() > MAX_BEHAVIORS) {
                BEHAVIORS.remove(0);
            }
        }
    }

    /** Host or test side: a copy of the behaviors built so far (see SpmBehavior.getAction), oldest first. */
    public static List<SpmBehavior> getBehaviors() {
        synchronized (BEHAVIORS) {
            return new ArrayList<>(BEHAVIORS);
        }
    }
}
