/*
 * A Serializable list of RoomInfo entries. addAll merges in a batch while skipping rooms already
 * held.
 */
package com.ralberex.edu.utils;

import com.ralberex.engine.RoomInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RoomInfoList implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<RoomInfo> mRoomList;

    public RoomInfoList() {
        mRoomList = new ArrayList<RoomInfo>();
    }

    public void addAll(List<RoomInfo> list) {
        // A null or empty list changes nothing. A room is skipped when its node domain ID and room
        // ID both match a held entry. The size is reread for each item, so an equal pair within
        // one batch keeps only the first.
        if (list != null && list.size() > 0) {

            int pSize = list.size();
            for (int i = 0; i < pSize; ++i) {
                RoomInfo info = list.get(i);
                int size = mRoomList.size();
                int j = 0;
                for (; j < size; ++j) {
                    RoomInfo tInfo = mRoomList.get(j);
                    if (info.getNodeDoMainID().equals(tInfo.getNodeDoMainID()) &&
                            info.getRoomID() == tInfo.getRoomID()) {
                        break;
                    }
                }

                if (j == size) {
                    mRoomList.add(info);
                }
            }
        }
    }

    /**
     * Unlike addAll, this appends without checking for duplicates.
     */
    public void add(RoomInfo info) {
        mRoomList.add(info);
    }

    /**
     * Returns the backing list itself, so changes made through it affect this object.
     */
    public List<RoomInfo> getRoomList() {
        return mRoomList;
    }

    public RoomInfo get(int index) {
        return mRoomList.get(index);
    }

    public int size() {
        return mRoomList.size();
    }

    public void clear() {
        mRoomList.clear();
    }

}
