/*
 * Checked exception that passes its message to Exception and also writes it to the debug log when
 * constructed.
 */
package jp.ixtanor.android.Avatar3D.SMS.Exception;

import android.util.Log;

public class SMSException extends Exception
{
	/** serialVersionUID . */
	private static final long serialVersionUID = 1L;

	/**
	 * コンストラクタ.
	 * 
	 * @param errorMessage エラーメッセージ。
	 */
	public SMSException(String errorMessage)
	{
		super(errorMessage);

		Log.d("SMSException::SMSException  jj", "SMSException  " + errorMessage);
	}
}
