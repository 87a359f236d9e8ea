package com.tellelio.gaia.android.sdk.restful.extension.jco;

/**
 *  jCoドキュメント
 *   JCOCheckOutPage
 */
public class ResultJibeCheckOutData {


    /**
     * Stays null until setEntry is called, so getEntry returns null on an object that was never
     * filled.
     */
    private ResultJibeCheckOutDetailData entry = null;


    /**
     * entry を取得　
     * @return entry
     */
    public ResultJibeCheckOutDetailData getEntry() {
        return entry;
    }

    /**
     * entry を設定　
     * @param entry entry
     */
    public void setEntry(ResultJibeCheckOutDetailData entry) {
        this.entry = entry;
    }

}
