/*
 * Replaces MediaScannerConnection.scanFile so that scanning a path both creates a media-store
 * entry and makes its Uri readable through the content resolver.
 */
package jp.ixtanor.android.app10078.avatar;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UncheckedIOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The media scanner's part in the runs: each existing file goes into the media store, which reads it at the Uri told to the listener. */
@Implements(MediaScannerConnection.class)
public class ShadowScanningMediaScanner {
	@Implementation
	protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
			MediaScannerConnection.OnScanCompletedListener callback) {
		// mimeTypes is read at the same index, so it must be at least as long as paths.
		for (int i = 0; i < paths.length; i++) {
			String path = paths[i];
			Uri uri = null;
			// A path that is not a file keeps uri null, and the listener is still told of it with
			// a null Uri.
			if (new File(path).isFile()) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(path).getName());
				values.put(MediaStore.MediaColumns.MIME_TYPE, mimeTypes[i]);
				uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				// Each open of the Uri opens the file afresh; the checked exception is wrapped
				// because the supplier cannot throw it.
				shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, () -> {
					try {
						return new FileInputStream(path);
					} catch (FileNotFoundException e) {
						throw new UncheckedIOException(e);
					}
				});
			}
			if (callback != null) {
				callback.onScanCompleted(path, uri);
			}
		}
	}
}
