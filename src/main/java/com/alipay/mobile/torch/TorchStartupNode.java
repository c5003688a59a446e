/*
 * Represents an app startup in the gPath, holding a startup id and the "alputm" query parameter
 * taken from the startup url, rendered as "S:{id|utm}".
 */
package com.alipay.mobile.torch;

import android.net.Uri;
import android.text.TextUtils;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.MpaasClassInfo;

@MpaasClassInfo(ExportJarName = "unknown",  Level = "base-component", Product = ":android-phone-wallet-uep")
public class TorchStartupNode extends TorchGNode {

    private String startupId;
    private String utmParam;

    public TorchStartupNode(String startupId, String startupUrl) {
        super(ActionType.ActionTypeStartup);
        this.startupId = startupId;

        // An empty or null url, an absent parameter and a parse failure all leave utmParam null;
        // the early return keeps a found value from being cleared below.
        if (!TextUtils.isEmpty(startupUrl)) {
            try {
                Uri uri = Uri.parse(startupUrl);
                this.utmParam = uri.getQueryParameter("alputm");
                return ;
            } catch (Throwable t) {
                LoggerFactory.getTraceLogger().error("TorchStartupNode", "parse startupUrl error ", t);
            }
        }

        this.utmParam = null;

    }

    @Override
    String getDesc() {
        // A null utmParam renders as "", e.g. "S:{id1|}".
        return "S:{" + this.startupId + "|" + (utmParam == null ? "" : utmParam) + "}";
    }
}
