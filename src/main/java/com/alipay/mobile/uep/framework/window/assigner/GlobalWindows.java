package com.alipay.mobile.uep.framework.window.assigner;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.framework.window.GlobalWindow;

import java.util.Collection;
import java.util.Collections;

/**
 * A {@link WindowAssigner} that places all elements in the same global {@link GlobalWindow} window.
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class GlobalWindows extends WindowAssigner<Object, GlobalWindow> {

    /**
     * Every element gets the one shared global window, whatever its value or timestamp. The
     * context is ignored, so a null context is accepted.
     */
    @Override
    public Collection<GlobalWindow> assignWindows(Object element, long timestamp,
                                                  WindowAssignerContext context) {
        return Collections.singleton(GlobalWindow.get());
    }


    /**
     * Creates a new {@code GlobalWindows} {@link WindowAssigner} that assigns all elements to the
     * same {@link GlobalWindow}.
     */
    public static GlobalWindows create() {
        return new GlobalWindows();
    }
}
