/*
 * Plain holder for subtitle text and display settings, with public fields and no logic.
 */
package com.ralberex.edu.utils;

public class SubtitleParam {
    public String mText;
    public int mFontSize;
    public int mColor;
    public int mOrient;
    public int mAlpha;
    public int mTimes;
    public boolean isMove;
    public boolean isZOnTop;
}
