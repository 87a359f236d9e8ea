// Stand-in for the Qualefen item-box SDK's IAPActivity (vendor SDK, not on any Maven registry).
// The app's activities use only Activity members through it.
package com.qualefen.itembox.sdk.commons.platform.sk.iap;

import android.app.Activity;

public class IAPActivity extends Activity {
}
