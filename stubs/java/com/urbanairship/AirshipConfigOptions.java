// Stand-in for Urban Airship's AirshipConfigOptions (old APID-era Android SDK, not on any
// Maven registry). Holds no settings: the stand-in push service needs no app key.
package com.urbanairship;

import android.content.Context;

public class AirshipConfigOptions {

	public static AirshipConfigOptions loadDefaultOptions(Context context) {
		return new AirshipConfigOptions();
	}
}
