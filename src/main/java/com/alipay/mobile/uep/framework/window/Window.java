package com.alipay.mobile.uep.framework.window;

import com.alipay.mobile.framework.MpaasClassInfo;

/**
 * A group of elements that a window function sees together.
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public abstract class Window {
}
