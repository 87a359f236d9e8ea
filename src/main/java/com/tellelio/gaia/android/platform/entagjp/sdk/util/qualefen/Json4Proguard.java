package com.tellelio.gaia.android.platform.entagjp.sdk.util.qualefen;

/**
 * JSON変換用DTOの基底クラス
 */
public class Json4Proguard {
}
