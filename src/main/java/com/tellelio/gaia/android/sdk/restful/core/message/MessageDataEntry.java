package com.tellelio.gaia.android.sdk.restful.core.message;

/**
 * Message API 送信データ（MessageAPI.createMessage で JSON にして送る）
 */
public class MessageDataEntry {
}
