/*
 * Per-bar cursor: the content type plus the positions that Bar.GetCurrentText reads and advances.
 */
package com.calsanix.tvplayerandroid.MyUtils;

public class BarContent {
    public int contentType;
    public int currentTextIndex;
    public int currentRSSIndex;

    public BarContent(int contentType){
        this.contentType = contentType;
        currentTextIndex = 0;
        currentRSSIndex = 0;
    }

}
