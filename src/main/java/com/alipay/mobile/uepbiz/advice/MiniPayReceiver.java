package com.alipay.mobile.uepbiz.advice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.event.UEPPayEvent;

/**
 * Local broadcast "KRecvMiniPayViewNotification" to a pay event. String extras read: "linkToken",
 * "orderNo", "tradeNo" and "sessionId" (the pay session the event requires).
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class MiniPayReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        new UEPPayEvent.Builder(System.currentTimeMillis())
                .linkToken(intent.getStringExtra("linkToken"))
                .orderNo(intent.getStringExtra("orderNo"))
                .tradeNo(intent.getStringExtra("tradeNo"))
                .session(intent.getStringExtra("sessionId"))
                .emit();
    }
}
