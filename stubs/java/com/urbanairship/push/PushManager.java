// Stand-in for Urban Airship's PushManager (old APID-era Android SDK, not on any Maven
// registry). No push server: the APID is a random UUID made at takeOff, tags are kept in
// memory, and deliver() hands a push to the receiver set with setIntentReceiver, with the
// SDK's old broadcast action (a push's own keys go in as plain extras).
package com.urbanairship.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PushManager {

	public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.NOTIFICATION_OPENED";

	private static PushManager instance;

	private final Context context;
	private final String apid = UUID.randomUUID().toString();
	private Class<? extends BroadcastReceiver> intentReceiver;
	private Set<String> tags = new HashSet<String>();
	private boolean enabled;

	private PushManager(Context context) {
		this.context = context;
	}

	/** Called by UAirship.takeOff. */
	public static void init(Context context) {
		instance = new PushManager(context.getApplicationContext());
	}

	public static PushManager shared() {
		return instance;
	}

	public static void enablePush() {
		instance.enabled = true;
	}

	public void setIntentReceiver(Class<? extends BroadcastReceiver> receiver) {
		this.intentReceiver = receiver;
	}

	public void setTags(Set<String> tags) {
		this.tags = new HashSet<String>(tags);
	}

	public Set<String> getTags() {
		return tags;
	}

	public String getAPID() {
		return apid;
	}

	/**
	 * Hands a push to the intent receiver, as the SDK does when the user opens its notification
	 * (ACTION_NOTIFICATION_OPENED). Does nothing while push is not enabled or no receiver is set.
	 */
	public void deliver(String action, Map<String, String> extras) {
		if (!enabled || intentReceiver == null) {
			return;
		}
		Intent intent = new Intent(action);
		intent.setClass(context, intentReceiver);
		for (Map.Entry<String, String> e : extras.entrySet()) {
			intent.putExtra(e.getKey(), e.getValue());
		}
		context.sendBroadcast(intent);
	}
}
