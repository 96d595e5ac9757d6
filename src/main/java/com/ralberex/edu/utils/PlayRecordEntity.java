/*
 * Holds one play-history entry: an id, a media URL, a title, a picture URL and an int time, all
 * fixed at construction.
 */
package com.ralberex.edu.utils;

public class PlayRecordEntity {
    private String mId;
    private String mUrl;
    private String mTitle;
    private String mPicUrl;
    private int mTime;
    /**
     * The only mutable field. It starts false and changes only through setSelected.
     */
    private boolean mSelected;

    public PlayRecordEntity(String id, String url, String title, String picUrl, int time) {
        mId = id;
        mUrl = url;
        mTitle = title;
        mPicUrl = picUrl;
        mTime = time;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getTime() {
        return mTime;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public String getPicUrl() {
        return mPicUrl;
    }
}
