package jp.ixtanor.android.Avatar3D.SMS.Exception;

/**
 * ファイル解析で発生する例外クラス.
 */

public class FileAnalizeException extends Exception
{
	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/**
	 * コンストラクタ.
	 * 
	 * @param errorMessage Error message
	 */
	public FileAnalizeException(String errorMessage)
	{

	};
}
