package com.tellelio.gaia.android.sdk.p2p;

/**
 * JavaScriptインタフェース用の基底クラス
 */
public class JavaScript4Proguard {
}
