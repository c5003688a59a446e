/*
 * Turns activity transitions into behavior events. onActivityOut emits an app-out event and
 * onActivityIn emits an app-in event. Each event is stamped with the call time and carries the
 * component name and the intent's data URI, which is null when no intent is given.
 */
package com.alipay.mobile.uepbiz.advice;

import android.content.Intent;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.event.UEPAppInEvent;
import com.alipay.mobile.uep.event.UEPAppOutEvent;

@MpaasClassInfo(ExportJarName="unknown", Level="base-component", Product=":android-phone-wallet-uep")
public class ActivityInOutCallback {
	/**
	 * These are substring patterns: onActivityIn drops any recipient whose name contains one of
	 * them, so "xMspSchemeActivity" is skipped too.
	 */
	public static String[] noreportList = {"MspSchemeActivity", "SchemeLauncherActivity"};

	public ActivityInOutCallback() {
	}

	public static void onActivityOut(String recipient, Intent intent, String refer) {
		String url = null;
		if (intent != null) {
			url = intent.getDataString();
		}

		// refer is sent as the package name of the out event.
		new UEPAppOutEvent
				.Builder(System.currentTimeMillis())
				.componentName(recipient)
				.url(url).packageName(refer)
				.emit();
	}

	public static void onActivityIn(String recipient, Intent intent, String appId) {
		// 不上报名单内的组件
		for (int i = 0; i < noreportList.length; i ++) {
			if (null != recipient && recipient.contains(noreportList[i])) {
				return;
			}
		}
		String url = null;
		if (intent != null) {
			url = intent.getDataString();
		}
		new UEPAppInEvent
			.Builder(System.currentTimeMillis())
			.type(UEPAppInEvent.AppInType.AppInTypeComponent)
			.componentName(recipient)
			.url(url).bundleId(appId)
			.emit(); 
	}
}
