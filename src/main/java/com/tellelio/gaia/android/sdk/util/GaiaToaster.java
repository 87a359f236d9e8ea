/*
 * Shows a short toast whose view is the layout named gaia_jp_toast, with the given string resource
 * placed in its toast_text view. Both are looked up by name in the activity's package at run time;
 * getIdentifier returns 0 when a name is missing, and inflating then fails.
 */
package com.tellelio.gaia.android.sdk.util;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * entag.jpデザインのトースト表示
 */
public class GaiaToaster {

	public static void _cookEntagToast(Activity activity, int stringResId) {
		String pkg = activity.getPackageName();
		View layout = activity.getLayoutInflater().inflate(
				activity.getResources().getIdentifier("gaia_jp_toast", "layout", pkg), null);
		TextView text = (TextView) layout.findViewById(
				activity.getResources().getIdentifier("toast_text", "id", pkg));
		text.setText(stringResId);

		Toast toast = new Toast(activity.getApplicationContext());
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}
}
