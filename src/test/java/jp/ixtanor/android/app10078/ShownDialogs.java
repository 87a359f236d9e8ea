package jp.ixtanor.android.app10078;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.List;
import java.util.function.Predicate;

import org.robolectric.shadows.ShadowDialog;

/** Finds the web dialogs the app shows (GaiaDialogViewer builds its WebView in code). */
public final class ShownDialogs {

	private ShownDialogs() {
	}

	/** The WebView of the latest shown dialog whose last loaded URL matches, or null. */
	public static WebView webView(Predicate<String> url) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			WebView web = find(dialogs.get(i).getWindow().getDecorView());
			if (web != null && dialogs.get(i).isShowing() && shadowOf(web).getLastLoadedUrl() != null && url.test(shadowOf(web).getLastLoadedUrl())) {
				return web;
			}
		}
		return null;
	}

	private static WebView find(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView w = find(((ViewGroup) v).getChildAt(i));
				if (w != null) {
					return w;
				}
			}
		}
		return null;
	}
}
