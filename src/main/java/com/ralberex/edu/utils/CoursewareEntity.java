/*
 * Holds one courseware item's id, name, subject, grade, teacher, creation time and picture
 * address. Values are set only by the constructor and then read through getters. The constructor
 * takes subject and grade third and fourth, ahead of teacher name, creation time and picture
 * address, so positional callers must follow that order.
 */
package com.ralberex.edu.utils;

/**
 * 课件，与课件列表一一对应
 *
 */
public class CoursewareEntity {
    private String mCoursewareId;
    private String mCoursewareName;
    private String mTeacherName;
    private String mCreateTime;
    private String mPicUrl;
    private String mSubject;
    private String mGrade;
    
    /**
     * 课件cwId、name、subject、grade等内容
     * @param id
     * @param cwName
     * @param subject_content
     * @param grade_content
     * @param tName
     * @param cTime
     * @param pUrl
     */
    public CoursewareEntity(String id, String cwName, String subject_content, String grade_content, String tName, String cTime, String pUrl) {
        mCoursewareId = id;
        mCoursewareName = cwName;
        mSubject = subject_content;
        mGrade = grade_content;
        mTeacherName = tName;
        mCreateTime = cTime;
        mPicUrl = pUrl;
    }
    
    public String getCoursewareId() {
        return mCoursewareId;
    }
    
    public String getCoursewareName() {
        return mCoursewareName;
    }
    
    public String getTeacherName() {
        return mTeacherName;
    }
    
    public String getCreateTime() {
        return mCreateTime;
    }
    
    public String getPicUrl() {
        return mPicUrl;
    }
    
    /**
     * 课件subject标签
     */
    public String getSubject() {
        return mSubject;
    }
    
    /**
     * 课件grade标签
     */
    public String getGrade() {
        return mGrade;
    }
}
