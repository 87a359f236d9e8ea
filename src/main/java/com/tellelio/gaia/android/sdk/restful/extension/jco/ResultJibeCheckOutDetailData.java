package com.tellelio.gaia.android.sdk.restful.extension.jco;

/**
 *  jCo チェックアウト結果 entry (ResultJibeCheckOutData.entry)
 */
public class ResultJibeCheckOutDetailData {
}
