/*
 * Switches the component off through the host preference autotracker_v2_enable = "no" before
 * UEP.init. It then checks that init creates no environment, data center or config and leaves the
 * component disabled.
 */
package com.alipay.mobile.uep.host;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.alipay.mobile.quinox.utils.SharedPreferenceUtil;
import com.alipay.mobile.uep.UEP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DisabledStartTest {

    @Test
    public void switchedOffByPreferenceCreatesNothing() {
        Application app = RuntimeEnvironment.getApplication();
        // commit, unlike apply, writes synchronously, so the value is stored before UEP.init reads
        // preferences.
        SharedPreferenceUtil.getInstance().getDefaultSharedPreference(app).edit()
                .putString("autotracker_v2_enable", "no").commit();
        UEP.init(app);
        assertFalse(UEP.isEnable());
        assertNull(UEP.getEnvironment());
        assertNull(UEP.getDataCenter());
        assertNull(UEP.getConfig());
    }
}
