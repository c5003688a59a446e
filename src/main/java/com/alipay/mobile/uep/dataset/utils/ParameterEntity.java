package com.alipay.mobile.uep.dataset.utils;

import com.alipay.mobile.framework.MpaasClassInfo;

/**
 * One call argument: either a reference (name, from "$name") or a literal value (a String, or a
 * Double for a number).
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class ParameterEntity {

    public String name;
    public Object value;
}
