package com.alipay.mobile.uepbiz.advice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.event.UEPLBSEvent;

/**
 * Local broadcast "lbs_get_new_location_action" to a location event. Extras read: "latitude" and
 * "longitude" (double), "locationTime" (long, the receive time when missing) and "locationBiz".
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class LocationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        long ts = System.currentTimeMillis();
        new UEPLBSEvent.Builder(ts)
                .latitude(intent.getDoubleExtra("latitude", 0))
                .longitude(intent.getDoubleExtra("longitude", 0))
                .locationTime(intent.getLongExtra("locationTime", ts))
                .locationBiz(intent.getStringExtra("locationBiz"))
                .emit();
    }
}
