// Stand-in for the host torch path provider interface (outside code that no registry serves): the host asks it for path snapshots.
package com.alipay.mobile.monitor.track.spm;

public interface ITorchGPathProvider {
    /** The snapshot kept for a page (by token and spm); isNotForSend asks for the default one. */
    String getTorchGPath(String pageToken, String spm, boolean isNotForSend);

    /** The snapshot kept for an app id. */
    String getTorchGPath(String target);
}
