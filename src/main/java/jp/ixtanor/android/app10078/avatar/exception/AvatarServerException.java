/*
 * Maps an HTTP status code to a string resource id for display. 429 and 503 get dedicated
 * messages, and any other status leaves resourceId at 0.
 */
package jp.ixtanor.android.app10078.avatar.exception;

import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;

import jp.ixtanor.android.app10078.R;

import org.apache.http.HttpStatus;

public class AvatarServerException extends Exception {
	private final static String TAG = AvatarServerException.class.getName();
	private static final long serialVersionUID = 1L;
	private final static int SC_TOO_MANY_REQUESTS = 429;
	private int resourceId;
	
	public AvatarServerException(int sc){
		GaiaLogUtil.d(TAG);
		// The status is only examined here; nothing else about it is kept.
		switch( sc ){
			case SC_TOO_MANY_REQUESTS:
				resourceId = R.string.avatar_server_too_many_requests;
				break;
			case HttpStatus.SC_SERVICE_UNAVAILABLE:
				resourceId = R.string.avatar_server_service_unavailable;
				break;
			default:
				break;
		}
	}
	
	public int getResourceId() {
		return resourceId;
	}
}
