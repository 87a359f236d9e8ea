// Stand-in for Urban Airship's UAirship (old APID-era Android SDK, not on any Maven registry).
// takeOff creates the PushManager, which makes this device's APID.
package com.urbanairship;

import android.app.Application;

import com.urbanairship.push.PushManager;

public class UAirship {

	public static void takeOff(Application application, AirshipConfigOptions options) {
		PushManager.init(application);
	}
}
