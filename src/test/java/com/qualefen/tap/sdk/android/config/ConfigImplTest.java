/*
 * Tests how ConfigImpl reads the beacon settings, by building it over a DeviceImpl whose resource
 * lookup returns the app's real strings with one value overridden. One test supplies a
 * five-character site id and expects a BeaconConfigException. The other overrides the
 * engine-version lookup and expects that value to become the config version.
 */
package com.qualefen.tap.sdk.android.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.qualefen.tap.sdk.android.exception.BeaconConfigException;
import com.qualefen.tap.sdk.android.logging.LoggerImpl;
import com.qualefen.tap.sdk.android.model.DeviceImpl;

import jp.ixtanor.android.app10078.R;

/** The beacon settings: the app's beacon strings with one value changed. */
@RunWith(RobolectricTestRunner.class)
public class ConfigImplTest {

	@Test
	public void aSiteIdThatIsNotSixLettersOrDigitsIsRefused() {
		// "T1007" has five characters, one fewer than the six the test name requires, so the
		// constructor itself must throw.
		BeaconConfigException e = assertThrows(BeaconConfigException.class, () -> configWith(R.string.SDK_SITE_ID, "T1007"));
		assertTrue(e.getMessage(), e.getMessage().startsWith("SDK_SITE_ID is invalid"));
	}

	@Test
	public void theConfiguredEngineVersionIsUsed() throws Exception {
		ConfigImpl config = new ConfigImpl(new DeviceImpl(RuntimeEnvironment.getApplication(), new LoggerImpl(false, false)) {
			@Override
			public String getFromR(String name) {
				// Only this name is answered here. Every other name falls through to the real
				// resources, so the rest of the config still passes validation.
				return name.equals("SDK_ENGINE_VERSION") ? "3" : super.getFromR(name);
			}
		});
		assertEquals(3, config.getVersion());
	}

	private static ConfigImpl configWith(int id, String value) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Resources base = app.getResources();
		// Only getText for the chosen id is changed; every other id falls through to the app's own
		// resources.
		Resources changed = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
			@Override
			public CharSequence getText(int resId) {
				return resId == id ? value : base.getText(resId);
			}
		};
		Context context = new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return changed;
			}
		};
		return new ConfigImpl(new DeviceImpl(context, new LoggerImpl(false, false)));
	}
}
