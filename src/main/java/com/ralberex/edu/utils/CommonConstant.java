/*
 * Collects shared constants: string keys, integer codes, and layout figures for phones and
 * tablets. Several keys, such as "video_title" and "video_pos", equal the column names in
 * AnyvDatabase's video tables. Integer codes are grouped by purpose, but their values are not
 * unique across the class.
 */
package com.ralberex.edu.utils;

/**
 * 常量
 */
public class CommonConstant {
    public static final String AK = "YOUR_ACCESS_KEY";
    public static final String SK = "YOUR_SECRET_KEY";
    /**
     * Phones use 2 columns and tablets 3. The aspect ratios further down are paired in the same
     * way.
     */
    public static final int CW_COL_NUM_PHONE = 2;
    public static final int CW_COL_NUM_TABLET = 3;
    public static final float CW_ASPECT_RATIO_PHONE = 0.8f;
    public static final float CW_ASPECT_RATIO_TABLET = 0.75f;
    public static final int REQ_CONFINDEX_ACTIVITY = 11;
    public static final int REQ_LOGIN_ACTIVITY = 12;
    public static final String INDEX_PAGE_RES_ID = "index_resid";
    public static final int ON_SCROLL = 9;
    public static final int ON_DOWN = 10;
    public static final int VIDEO_SRC_ON_DEMAND = 13;
    public static final int VIDEO_SRC_LIVE = 14;
    public static final int VIDEO_SRC_COLLECT = 15;
    public static final int VIDEO_SRC_PLAY_RECORD = 16;
    public static final String CW_INDEX = "cw_index";
    public static final String VIDEO_SRC = "video_src";
    public static final String CW_VIDEO_URL = "CWVideoUrl";
    public static final String COURSEWARE_ID = "cwid";
    public static final String VIDEO_LIST = "VideoList";
    public static final String COURSEWARE_LIST = "CWList";
    public static final String LIVE_CLASSROOM_LIST = "LiveRoomList";
    public static final String LIVE_URL_LIST = "LiveUrlList";
    /**
     * These two values match the video_title and video_pos column names in AnyvDatabase, while
     * VIDEO_URL below is "url", not the column's "video_url".
     */
    public static final String VIDEO_TITLE = "video_title";
    public static final String VIDEO_POSITION = "video_pos";
    public static final String VIDEO_URL = "url";
    public static final String PIC_URL = "picurl";
    public static final String GRADE = "grade";
    
    public static final String COURSEWARE_NAME = "cwname";
    public static final String CS_NAME = "csname";
    public static final String TEACHER_NAME = "tname";
    public static final String CREATE_TIME = "createtime";

    public static final String LIVE_NAME = "livename";
    public static final String LIVE_START = "starttime";
    public static final String LIVE_END = "endtime";
    public static final String LIVE_TID = "ltid";
    public static final String LIVE_VQ = "vpid";
    public static final String LIVE_URL = "liveurl";
    public static final String LIVE_STATE = "status";
    /**
     * Has the same value as GRADE, so both names address one key.
     */
    public static final String LIVE_GRADE = "grade";
    public static final int LIVE_MODE = 1;
    public static final int ON_DEMAND_MODE = 2;
    public static final int VIDEO_MODE = 3;
    public static final int AUDIO_MODE = 4;

    /**
     * Three consecutive codes, 6 to 8, for the player's preparation states.
     */
    public static final int PLAYER_IDLE = 6;
    public static final int PLAYER_PREPARING = 7;
    public static final int PLAYER_PREPARED = 8;
    /**
     * Derived from PLAYER_IDLE: 6 minus 1 gives 5, the value just below the player state codes.
     */
    public static final int EVENT_PLAY = PLAYER_IDLE - 1;
    public static final int NETWORK_TIMEOUT = 20000;
    public static final int MANUAL_REFRESH = 0x11;
    public static final int MANUAL_REFRESH_DELAY = 100;
    public static final int ON_DOWN_DELAY = 200;
    public static final int ON_RESUME_DELAY = 500;
}
