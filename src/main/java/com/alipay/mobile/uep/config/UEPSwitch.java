/*
 * A config value holding one on/off flag: "yes", "true" or "1" in any case opens it, while any
 * other text, null, or the no-argument constructor leaves it closed.
 */
package com.alipay.mobile.uep.config;

import com.alipay.mobile.framework.MpaasClassInfo;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class UEPSwitch implements UEPConfig.Value {

    private boolean open = false;

    public UEPSwitch() {
    }

    public UEPSwitch(String text) {
        if(text != null) {
            switch (text.toLowerCase()) {
                case "yes":
                case "true":
                case "1":
                    this.open = true;
                    break;
                default:
                    this.open = false;
                    break;
            }
        }
    }

    public boolean isOpen() {
        return open;
    }

}
