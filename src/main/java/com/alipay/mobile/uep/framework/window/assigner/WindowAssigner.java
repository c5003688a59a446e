/*
 * Subclasses map one element, with its timestamp, to the windows it falls in; an empty collection
 * places it in none. WindowAssignerContext declares no methods, so it is only a type passed
 * through.
 */
package com.alipay.mobile.uep.framework.window.assigner;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.framework.window.Window;

import java.util.Collection;

/**
 * Puts an element into zero or more windows.
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public abstract class WindowAssigner<T, W extends Window> {
    public abstract Collection<W> assignWindows(T element, long timestamp, WindowAssignerContext context);

    @MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
    public interface WindowAssignerContext {
    }
}
