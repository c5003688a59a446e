/*
 * Stateless static helpers for the gPath page-trail strings: they escape and cap scm values,
 * measure a path's UTF-8 size, drop URL query strings and cut a path back to the top page when
 * that page repeats. The scm length limit comes from BehaviorTracker's track config, and the
 * repeat-page cut is gated by a boolean in UEP's config. One helper sends a log event carrying a
 * page's spm and gPath.
 */
package com.alipay.mobile.torch;

import android.text.TextUtils;
import android.util.Log;

import com.alipay.mobile.common.logging.api.antevent.AntEvent;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.monitor.track.tracker.usertrack.BehaviorTracker;
import com.alipay.mobile.uep.UEP;

import java.io.UnsupportedEncodingException;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class TorchUtil {

    public static final String CONFIG_SNAPSHOT_SUB_REPEAT_PAGE = "gPathSnapshotSubTillRepeatPage";

    /**
     * Truncates to the configured max length first, then percent-escapes '=', '|' and '###'.
     * Because escaping runs after the cut, the result can be longer than the limit. Example: with
     * limit 4, "a=b|c" becomes "a=b|" and then "a%3db%7c". Null or empty input is returned
     * unchanged.
     */
    public static String encodeScm(String scm) {
        if (TextUtils.isEmpty(scm)) {
            return scm;
        }
        int maxScmLength = BehaviorTracker.getInstance().getTrackConfig().getGPathMaxScmLength();
        if (scm.length() > maxScmLength) {
            scm = scm.substring(0, maxScmLength);

        }
        if (scm.contains("=")) {
            scm = scm.replace("=", "%3d");
        }
        if (scm.contains("|")) {
            scm = scm.replace("|", "%7c");
        }
        if (scm.contains("###")) {
            scm = scm.replace("###", "%23%23%23");
        }

        return scm;
    }

    /**
     * Falls back to 3 when parsing fails, including null or non-numeric text: "7" gives 7, "x"
     * gives 3.
     */
    public static int getIntValue(String text) {
        int value = 3;
        try {
            value = Integer.parseInt(text);
        } catch (Throwable th) {

        }
        return value;
    }

    /**
     * Compares the UTF-8 byte count, not the char count, so one CJK character counts as 3 bytes.
     * Null or empty paths and an encoding failure give false.
     */
    public static boolean checkIsOverLength(String gPath, int limitBytes) {
        try {
            if (!TextUtils.isEmpty(gPath)) {
                byte[] bytes = gPath.getBytes("UTF-8");
                return bytes.length > limitBytes;
            } else {
                return false;
            }
        } catch (UnsupportedEncodingException e) {
            Log.e("TorchGPathManager", "getDefaultTorchGPath error", e);
            return false;
        }
    }

    /**
     * Cuts at the first '?': "a/b?x=1" becomes "a/b".
     */
    public static String deleteParams(String url) {
        if (TextUtils.isEmpty(url) || !url.contains("?")) {
            return url;
        }
        return url.substring(0, url.indexOf("?"));
    }

    /**
     * When the top page is the page just visited, keeps gPath only up to the end of the last
     * occurrence of the top page's desc. Page tokens are compared if both nodes are auto, page
     * keys otherwise. Example: gPath "A>B>A>C" with top desc "A" becomes "A>B>A". topPageNode is
     * dereferenced whenever gPath is non-empty and justVisitedPageNode is non-null. The config
     * switch defaults to true.
     */
    public static String deleteExtraGPathAboveTopPage(String gPath, TorchPageNode topPageNode, TorchPageNode justVisitedPageNode) {
        if (!TextUtils.isEmpty(gPath) && justVisitedPageNode != null) {
            String topDesc = topPageNode.getDesc();
            boolean isEqualToJustVisitedPage;
            if (topPageNode.isAuto() && justVisitedPageNode.isAuto()) {
                isEqualToJustVisitedPage = topPageNode.getPageToken().equals(justVisitedPageNode.getPageToken());
            } else {
                isEqualToJustVisitedPage = topPageNode.getPageKey().equals(justVisitedPageNode.getPageKey());
            }

            if (isEqualToJustVisitedPage && gPath.contains(topDesc) && UEP.getConfig().queryBoolConfig(CONFIG_SNAPSHOT_SUB_REPEAT_PAGE, true)) {
                gPath = gPath.substring(0, gPath.lastIndexOf(topDesc) + topDesc.length());
            }
        }
        return gPath;
    }

    public static void eventUserPageNull(String pageSpm, String gPath) {
        AntEvent.Builder builder = new AntEvent.Builder();
        builder.setEventID("102152");
        builder.setBizType("antlog");
        builder.setLoggerLevel(2);
        builder.addExtParam("spm", pageSpm);
        builder.addExtParam("torch_g_path", gPath);
        builder.build().send();
    }

}
