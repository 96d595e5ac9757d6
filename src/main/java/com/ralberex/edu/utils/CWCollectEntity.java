/*
 * Holds one row of a user's video collect table as filled by getCollectList, plus a selected flag
 * kept only in memory. The flag has no database column, starts false and changes only through
 * setSelected.
 */
package com.ralberex.edu.utils;

/**
 * 与AnyvDatabase中的表tab_video_collect_xxx对应
 *
 */
public class CWCollectEntity {
    private String mUrl;
    private String mTitle;
    private String mPicUrl;
    private String mId;
    private boolean mSelected;
    private long mTime;
    
    public CWCollectEntity(String id, String url, String title, String picUrl, long time) {
        mId = id;
        mUrl = url;
        mTitle = title;
        mPicUrl = picUrl;
        mTime = time;
    }
    
    public String getId() {
        return mId;
    }
    
    public String getUrl() {
        return mUrl;
    }
    
    public String getTitle() {
        return mTitle;
    }
    
    public String getPicUrl() {
        return mPicUrl;
    }
    
    public void setSelected(boolean enable) {
        mSelected = enable;
    }
    
    public boolean isSelected() {
        return mSelected;
    }
    
    public long getTime() {
        return mTime;
    }
}
