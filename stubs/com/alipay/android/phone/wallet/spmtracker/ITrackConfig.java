// Stand-in for the host tracker's config interface (outside code that no registry serves); BehaviorTracker.TrackConfig is the settable implementation.
package com.alipay.android.phone.wallet.spmtracker;

public interface ITrackConfig {
    /** Whether a click spm must have four dot-separated parts to enter the torch path. */
    boolean isTorchJudgeClickSpm();
}
