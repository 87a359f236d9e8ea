package jp.ixtanor.android.app10078.avatar;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The media scanner's part in the runs: each existing file gets a media store Uri, told to the listener. */
@Implements(MediaScannerConnection.class)
public class ShadowScanningMediaScanner {
	private static final AtomicInteger NEXT = new AtomicInteger(1);

	@Implementation
	protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
			MediaScannerConnection.OnScanCompletedListener callback) {
		for (String path : paths) {
			Uri uri = new File(path).isFile() ? Uri.parse("content://media/external/images/media/" + NEXT.getAndIncrement()) : null;
			if (callback != null) {
				callback.onScanCompleted(path, uri);
			}
		}
	}
}
