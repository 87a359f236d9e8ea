package com.tellelio.gaia.android.sdk.restful.extension.jco;

/**
 *  jCo チェックアウト要求データ (Gaia.getJibeCheckOutAsync の引数)
 */
public class JibeCheckOutData {
}
