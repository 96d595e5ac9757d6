/*
 * Checks DataParser's JSON readers. Each test passes one server-style JSON string to a parse
 * method and asserts on the entities or strings it returns, including which broken or empty inputs
 * give null and which give an empty list.
 */
package com.ralberex.edu.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;

public class DataParserTest {

    @Test
    public void coursewareFieldsLandInTheirOwnSlots() {
        // The JSON keys come in a different order from the getters, so each assertion proves a
        // field is read from its own key: cwid to the id, tname to the teacher, csname to the
        // subject, and so on.
        ArrayList<CoursewareEntity> list = DataParser.parseCoursewareListByJson("{\"CWList\":[{\"cwid\":\"7\","
                + "\"cwname\":\"春晓\",\"createtime\":\"2026-01-02 03:04:05\",\"tname\":\"李老师\","
                + "\"csname\":\"语文\",\"grade\":\"11\",\"picurl\":\"p.png\"}]}");

        CoursewareEntity cw = list.get(0);
        assertEquals("7", cw.getCoursewareId());
        assertEquals("春晓", cw.getCoursewareName());
        assertEquals("语文", cw.getSubject());
        assertEquals("11", cw.getGrade());
        assertEquals("李老师", cw.getTeacherName());
        assertEquals("2026-01-02 03:04:05", cw.getCreateTime());
        assertEquals("p.png", cw.getPicUrl());
    }

    @Test
    public void liveSourcesAreSortedByQualityAndKeepWhatParsedBeforeABadEntry() {
        ArrayList<LiveEntity> list = DataParser.parseLiveSrcByJson("{\"LiveUrlList\":["
                + "{\"liveurl\":\"smooth\",\"vpid\":\"4\"},{\"liveurl\":\"high\",\"vpid\":\"2\"},"
                + "{\"liveurl\":\"bad\",\"vpid\":\"hd\"},{\"liveurl\":\"normal\",\"vpid\":\"3\"}]}");

        // Parsing stops at the third entry, whose vpid "hd" is not a number. The two earlier
        // entries survive, ordered by ascending vpid, so "high" (2) comes before "smooth" (4), and
        // "normal", which follows the bad entry, is lost.
        assertEquals(2, list.size());
        assertEquals("high", list.get(0).getUrl());
        assertEquals("smooth", list.get(1).getUrl());
    }

    @Test
    public void aLiveRoomIsLiveOnlyWithStatusOne() {
        ArrayList<LiveClassroomEntity> list = DataParser.parseLiveClassroomListByJson("{\"LiveRoomList\":["
                + "{\"ltid\":\"L1\",\"livename\":\"a\",\"grade\":\"22\",\"starttime\":\"8\",\"endtime\":\"9\",\"status\":\"1\"},"
                + "{\"ltid\":\"L2\",\"livename\":\"b\",\"grade\":\"31\",\"starttime\":\"8\",\"endtime\":\"9\",\"status\":\"2\"}]}");

        // Status "1" maps to live and "2" to not live, and the ltid value is exposed through
        // getTid.
        assertTrue(list.get(0).getLiveState());
        assertFalse(list.get(1).getLiveState());
        assertEquals("L2", list.get(1).getTid());
    }

    @Test
    public void aVideoListIsNullWhenMissingOrBrokenAndEmptyWhenTheServerHasNone() {
        // An empty string or a reply without a VideoList key gives null, an empty VideoList gives
        // a list of size zero, and each entry contributes its CWVideoUrl string.
        assertNull(DataParser.parseVideoListByJson(""));
        assertNull(DataParser.parseVideoListByJson("{\"Other\":[]}"));
        assertEquals(0, DataParser.parseVideoListByJson("{\"VideoList\":[]}").size());
        assertEquals("u", DataParser.parseVideoListByJson("{\"VideoList\":[{\"CWVideoUrl\":\"u\"}]}").get(0));
    }
}
