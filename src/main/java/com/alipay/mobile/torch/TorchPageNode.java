/*
 * Represents a page in the gPath: it holds the page token, spm, scm, pageSeq and a way marker
 * telling manual from automatic pages, renders them as a "P:{...}" fragment, and builds the key a
 * page is stored under, optionally including spm.
 */
package com.alipay.mobile.torch;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.UEP;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class TorchPageNode extends TorchGNode {

    // 手动
    public static final String MANUAL = "";
    // H5自动
    public static final String AUTO_H5 = "h";
    // Tiny自动
    public static final String AUTO_TINY = "t";

    private String spm;
    private String scm;
    private String pageSeq;

    // 记录页面的种类
    private String way = MANUAL;

    public TorchPageNode(String pageToken, String spm, String scm, String pageSeq) {
        super(ActionType.ActionTypePage);

        setPageToken(pageToken);

        this.spm = spm;
        // A null scm becomes "" here, while setScm stores whatever it is given, null included.
        this.scm = scm == null ? "" : scm;
        this.pageSeq = pageSeq;
    }

    public TorchPageNode(String pageToken, String spm, String scm, String pageSeq, String way) {
        super(ActionType.ActionTypePage);

        setPageToken(pageToken);

        this.spm = spm;
        this.scm = scm == null ? "" : scm;
        this.pageSeq = pageSeq;
        // way is stored as given; a null way counts as automatic because isAuto only matches ""
        // exactly.
        this.way = way;
    }

    @Override
    String getDesc() {
        // Example: spm "a.b", pageSeq "3", way "h" give "P:{a.b|", the encoded scm, then "|3|h}".
        return "P:{" + spm + "|" + TorchUtil.encodeScm(scm) + "|" + pageSeq + "|" + way + "}";
    }

    public String getSpm() {
        return spm;
    }

    public String getScm() {
        return scm;
    }

    public void setScm(String scm) {
        this.scm = scm;
    }

    public void setSpm(String spm) {
        this.spm = spm;
    }

    public String getPageKey() {
        return getPageKey(getPageToken(), spm);
    }

    public String getPageSeq() {
        return pageSeq;
    }

    public void setPageSeq(String pageSeq) {
        this.pageSeq = pageSeq;
    }

    public boolean isAuto() {
        return !MANUAL.equals(way);
    }

    public void setNotAuto() {
        way = MANUAL;
    }

    public static String getPageKey(String pageToken, String spm) {
        boolean result =  UEP.getConfig().queryBoolConfig("gPathKeyAddSpm", true, false);
        if (result) {
            // When the flag reads true, token "tk" and spm "a.b" give key "tka.b", and a null spm
            // appends the text "null"; the flag is read on each call.
            return pageToken + spm;
        }
        return pageToken;
    }

}
