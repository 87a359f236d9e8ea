/*
 * Collects error messages and codes and turns them into alert dialogs that can report the codes to
 * a server. Callers add entries with putMessage and putCode, optionally set a string resource id,
 * and then build a dialog. getAlertDialogError finishes the activity on either button, while
 * getAlertDialogWarning leaves it running. The returned builders still have to be shown by the
 * caller.
 */
package jp.ixtanor.android.app10078.avatar.exception;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.tellelio.gaia.android.sdk.base.Gaia;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.ixtanor.android.app10078.R;
import jp.ixtanor.android.app10078.avatar.utils.NetUtil;

public class AvatarException extends Exception {
	private final static String TAG = AvatarException.class.getName();
	private static final long serialVersionUID = 1L;
	private int resourceId;
	/**
	 * Both lists are created on the first put, so null means nothing was added.
	 */
	private List<String> messages = null;
	private List<String> codes = null;

	public AvatarException(){
		GaiaLogUtil.d(TAG);
	}
	
	public int getResourceId() {
		return resourceId;
	}
	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}
	
	/**
	 * Overrides Throwable's message. Each non-null message gets a leading space, so ["a", null,
	 * "b"] gives " a b". With no messages the result is a single space, never null.
	 */
	public String getMessage(){
		if( messages != null ){
			StringBuffer sb = new StringBuffer();
			for( String m : messages ){
				if( m != null ){
					sb.append(" ").append(m);
				}
			}
			return sb.toString();
		}
		return " ";
	}

	public void putMessage(String message){
		if( messages == null ){
			messages = new ArrayList<String>();
		}
		messages.add(message);
	}
	
	public void putCode(String code){
		if( codes == null ){
			codes = new ArrayList<String>();
		}
		codes.add(code);
	}
	
	/**
	 * Each non-null code is followed by a comma, so ["SIA000", "X1"] gives "SIA000,X1,". No codes
	 * gives "", which the error dialog uses to decide whether to offer reporting.
	 */
	public String getCode(){
		if( codes != null ){
			StringBuffer sb = new StringBuffer();
			for( String code : codes ){
				if( code != null ){
					sb.append(code).append(",");
				}
			}
			return sb.toString();
		}
		return "";
	}
	
	public AlertDialog.Builder getAlertDialogError(final Activity activity, final Gaia gaia){
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		String m = "";
		// A resource id of 0 or less means none was set, so the text starts empty.
		if( getResourceId() > 0 ){
			m = activity.getString(getResourceId());
		}
		m += "\n" + getMessage();
		final String code = getCode();
		if( code.length() > 0 ){
			m += "\n\nエラー内容をサーバに送信しますか？";
			// The report URL is the production context URL plus error/, then the application id,
			// version name and member id, with the joined codes as the code query value.
			final String url = new StringBuffer().append(activity.getString(R.string.avatar_context_url_prod))
								.append("error/")
								.append(gaia.getApplicationId())
								.append("/")
								.append(gaia.getAppVersionName())
								.append("/")
								.append(gaia.getMemberId())
								.append("?code=" + code)
								.toString();
			dialog.setPositiveButton("いいえ", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					activity.finish();
				}
			});
			// The button labelled はい sends the report and then finishes. An IOException from the
			// send is only logged, so the activity closes either way.
			dialog.setNegativeButton("はい", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					try {
						NetUtil.sendServerRequestCodes(url);
					} catch (IOException e) {
						GaiaLogUtil.e(TAG, e.getMessage());
					}
					activity.finish();
				}
			});
		} else {
			dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					activity.finish();
				}
			});
		}
		dialog.setMessage(m);
		return dialog;
	}

	public AlertDialog.Builder getAlertDialogWarning(final Activity activity, final Gaia gaia){
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		String m = "";
		if( getResourceId() > 0 ){
			m = activity.getString(getResourceId());
		}

		// Unlike the error dialog, the warning always offers reporting, even when getCode() is
		// empty, and neither of its buttons finishes the activity.
		final String url = new StringBuffer().append(activity.getString(R.string.avatar_context_url_prod))
							.append("warn/")
							.append(gaia.getApplicationId())
							.append("/")
							.append(gaia.getAppVersionName())
							.append("/")
							.append(gaia.getMemberId())
							.append("?code=" + getCode())
							.toString();
		m += "\n" + getMessage() + "\n\n";
		m += "エラー内容をサーバに送信しますか？";
		dialog.setMessage(m);
		dialog.setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		dialog.setPositiveButton("はい", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				try {
					NetUtil.sendServerRequestCodes(url);
				} catch (IOException e) {
					GaiaLogUtil.e(TAG, e.getMessage());
				}
			}
		});
		return dialog;
	}
}
