package jp.ixtanor.android.app10078;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void inflatesTheConsentDialogAndReadsItsStrings() {
		Application app = RuntimeEnvironment.getApplication();
		View dialog = LayoutInflater.from(app).inflate(R.layout.permission_dialog, null);
		assertNotNull(dialog.findViewById(R.id.agreeButton));
		assertNotNull(dialog.findViewById(R.id.notAgreeButton));
		assertEquals("production", app.getString(R.string.environment));
	}
}
