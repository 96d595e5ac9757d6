/*
 * Feeds DataManager the XML replies for several function codes and checks the retcode it returns
 * and the menu tree, video nodes, statuses and sessionId those replies leave behind.
 */
package com.ralberex.vgate.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {
    private final DataManager dm = new DataManager();

    @Before
    public void clear() {
        DataManager.logout();
    }

    /**
     * Renders each node as its name, plus "@" and its URL when it has one, so a single list
     * compares both fields.
     */
    private static List<String> names(List<ListNode> nodes) {
        List<String> names = new ArrayList<>();
        for (ListNode node : nodes) {
            names.add(node.getName() + (node.getUrl() == null ? "" : "@" + node.getUrl()));
        }
        return names;
    }

    @Test
    public void theResourceXmlGivesTheMenuTreeAndItsVideos() {
        assertEquals("0", dm.analyzeResponseXML("02", "<resp><retcode>0</retcode>"
                + "<org><orgid>1</orgid><orgName>初中</orgName><parentId>0</parentId></org>"
                + "<org><orgid>7</orgid><orgName>数学</orgName><parentId>1</parentId>"
                + "<res><resid>70</resid><resName>几何</resName><resUrl>v/geo.mp4</resUrl><remoteid>r70</remoteid>"
                + "<resPolicyValue>hd,sd</resPolicyValue><resPolicyName>高清,标清</resPolicyName></res></org>"
                + "<org><orgid>8</orgid><orgName>语文</orgName><parentId>1</parentId></org></resp>"));
        dm.addLocalRTSP("cam", "rtsp://cam/1");

        // Menus are looked up by parent id. 0 gives the top org plus a 本地流 entry, 1 gives the
        // children of org 1, and -1 holds the stream passed to addLocalRTSP, named "Test" rather
        // than "cam".
        assertEquals(List.of("初中", "本地流"), names(dm.getMenuList(0)));
        assertEquals(List.of("数学", "语文"), names(dm.getMenuList(1)));
        assertEquals(List.of("Test@rtsp://cam/1"), names(dm.getMenuList(-1)));
        // An org with no res elements gives an empty list, not null.
        assertEquals(List.of(), dm.getVideoNode(8));
        ListNode video = dm.getVideoNode(7).get(0);
        assertEquals("几何@v/geo.mp4", names(List.of(video)).get(0));
        List<ListNode> qualities = dm.getVideoUrlTypeNode(video);
        // Policy values and names are paired by position, and each value is inserted before the
        // file extension, so v/geo.mp4 with hd becomes v/geo_hd.mp4. Each quality keeps the
        // resource's remoteid.
        assertEquals(List.of("高清@v/geo_hd.mp4", "标清@v/geo_sd.mp4"), names(qualities));
        assertEquals("r70", qualities.get(1).getRemoteid());
    }

    @Test
    public void loginQueryAndUnbindRepliesFollowTheirRetcodes() {
        // A non-zero retcode is returned and leaves sessionId empty; the sessionid is stored only
        // with retcode 0.
        assertEquals("3", dm.analyzeResponseXML("01", "<r><retcode>3</retcode><sessionid>s1</sessionid></r>"));
        assertEquals("", DataManager.sessionId);
        assertEquals("0", dm.analyzeResponseXML("01", "<r><retcode>0</retcode><sessionid>s2</sessionid></r>"));
        assertEquals("s2", DataManager.sessionId);

        // When the reply has two retcode elements, the first one is returned.
        assertEquals("5", dm.analyzeResponseXML("04", "<r><retcode>5</retcode><retcode>0</retcode></r>"));

        dm.analyzeResponseXML("02", "<r><org><orgid>1</orgid><res><resid>10</resid></res>"
                + "<res><resid>11</resid></res><res><resid>12</resid></res></org></r>");
        // Each status entry is matched by id to the video with the same resid and sets that
        // video's status.
        dm.analyzeResponseXML("05", "<r><retcode>0</retcode><res><id>10</id><status>1</status></res>"
                + "<res><id>11</id><status>0</status></res><res><id>12</id><status>1</status></res></r>");
        List<ListNode> videos = dm.getVideoNode(1);
        assertEquals(List.of(1, 0, 1), List.of(videos.get(0).getStatus(), videos.get(1).getStatus(), videos.get(2).getStatus()));

        // Empty content returns an empty string, while XML that fails to parse returns null.
        assertEquals("", dm.analyzeResponseXML("02", ""));
        assertNull(dm.analyzeResponseXML("02", "<r></x>"));
    }
}
