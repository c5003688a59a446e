// Stand-in for the host's BaseActivity (outside code that no registry serves): an Activity that belongs to the micro application set on it.
package com.alipay.mobile.framework.app.ui;

import android.app.Activity;

import com.alipay.mobile.framework.app.MicroApplication;

public class BaseActivity extends Activity {
    private MicroApplication activityApplication;

    public MicroApplication getActivityApplication() {
        return activityApplication;
    }

    /** Host side: sets the micro application this activity belongs to. */
    public void setActivityApplication(MicroApplication activityApplication) {
        this.activityApplication = activityApplication;
    }
}
