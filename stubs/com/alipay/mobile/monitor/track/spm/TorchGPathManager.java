// Stand-in for the host's torch path manager (outside code that no registry serves): keeps the published path, the default path and the provider the host asks for snapshots.
package com.alipay.mobile.monitor.track.spm;

public class TorchGPathManager {
    private static final TorchGPathManager INSTANCE = new TorchGPathManager();

    private volatile String torchGPath;
    private volatile String defaultGPath;
    private volatile ITorchGPathProvider provider;

    public static TorchGPathManager getInstance() {
        return INSTANCE;
    }

    public String getTorchGPath() {
        return torchGPath;
    }

    public void setTorchGPath(String torchGPath) {
        this.torchGPath = torchGPath;
    }

    /** Host side: the last default path published. */
    public String getDefaultGPath() {
        return defaultGPath;
    }

    public void setDefaultGPath(String defaultGPath) {
        this.defaultGPath = defaultGPath;
    }

    /** Host side: the provider it asks through getTorchGPath(pageToken, spm, isNotForSend) and getTorchGPath(appId). */
    public ITorchGPathProvider getTorchGPathProvider() {
        return provider;
    }

    public void setTorchGPathProvider(ITorchGPathProvider provider) {
        this.provider = provider;
    }
}
