/*
 * Exposes the gPath to the tracking layer through ITorchGPathProvider, passing each request
 * straight to the TorchGPath singleton.
 */
package com.alipay.mobile.torch;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.monitor.track.spm.ITorchGPathProvider;

@MpaasClassInfo(ExportJarName = "unknown",  Level = "base-component", Product = ":android-phone-wallet-uep")
public class TorchGPathProvider implements ITorchGPathProvider {
    @Override
    public String getTorchGPath(String pageToken, String spm, boolean isNotForSend) {
        return TorchGPath.getInstance().getTorchGPathSnapshot(pageToken, spm, isNotForSend);
    }

    @Override
    public String getTorchGPath(String target) {
        // The single-argument form treats target as an app id.
        return TorchGPath.getInstance().getGPathSnapshotByAppId(target);
    }
}
