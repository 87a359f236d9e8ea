package jp.ixtanor.android.app10078.common;

import com.tellelio.gaia.android.sdk.base.GaiaFactory;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

/**
 * 連携先アプリへ渡すI-AIセッションの暗号化
 * <br>
 * As the SDK's SigUtils seals, but with the mall initial vector (Gaia.getMallInitialVector()). The key
 * is the 16-character key string of the receiving package.
 */
public class SigUtils {

	/**
	 * セッション文字列を暗号化する
	 * @param src セッション
	 * @param key 16文字のキー文字列
	 * @return 暗号データ
	 */
	public static byte[] encryptAESasByte(String src, String key)
			throws GeneralSecurityException, UnsupportedEncodingException {
		return com.tellelio.gaia.android.sdk.util.SigUtils.encryptAESasByte(src, key,
				GaiaFactory.getGaia().getMallInitialVector());
	}
}
