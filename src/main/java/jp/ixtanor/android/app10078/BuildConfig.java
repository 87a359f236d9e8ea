package jp.ixtanor.android.app10078;

public final class BuildConfig
{
	/** デバッグフラグ true or false . */
	public static final boolean	DEBUG	= false;
}
