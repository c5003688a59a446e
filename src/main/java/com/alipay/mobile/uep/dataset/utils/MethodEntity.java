package com.alipay.mobile.uep.dataset.utils;

import com.alipay.mobile.framework.MpaasClassInfo;

/**
 * A parsed call "NAME(args)" whose value is kept under mReturnName.
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class MethodEntity {

    public String mMethodName;
    public String mReturnName;
    /**
     * Null when the call has no arguments.
     */
    public ParameterEntity[] parameters;
}
