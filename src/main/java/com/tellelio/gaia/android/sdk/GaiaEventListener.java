package com.tellelio.gaia.android.sdk;

import java.util.Map;

/**
 * SDKイベント通知リスナー
 * <br>
 * code: 1 ログイン失敗 / 2 ログイン成功 / 11 ダイアログクローズ / 12 招待送信
 */
public interface GaiaEventListener {
	void notify(Integer code, Map<String, Object> params);
}
