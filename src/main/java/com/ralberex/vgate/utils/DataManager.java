/*
 * Holds the resource tree received from the server in static lists shared by every instance, and
 * parses the server's XML replies into them. A type 02 reply rebuilds menuListNode (directories)
 * and videoNode (video resources, each pointing at its directory's id). Type 01 stores the session
 * id, 05 marks listed resources with status 1, and 04 only yields a return code. The query methods
 * filter those lists by parent id, so a 02 reply must be parsed before they return anything and
 * before 05 can mark a node. getVideoUrlTypeNode expands one video into its resolution variants.
 */
package com.ralberex.vgate.utils;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class DataManager {

	private static String TAG = "DataManager";

	/**
	 * Set from the sessionid element of a 01 reply.
	 */
	public static String sessionId;
	public static ArrayList<ListNode> menuListNode;
	public static ArrayList<ListNode> videoNode;
	private ArrayList<ListNode> videoUrlNode;

	static{
		menuListNode = new ArrayList<ListNode>();
		videoNode = new ArrayList<ListNode>();
	}
	
	public DataManager() {

	}
	
	/**
	 * Returns a new list of matching nodes in insertion order; the nodes themselves are shared,
	 * not copied.
	 */
	public ArrayList<ListNode> getMenuList(int parentId) {
		ArrayList<ListNode> mlist = new ArrayList<ListNode>();
		for (ListNode node : menuListNode) {
			if(node.getParent_id() == parentId) {
				mlist.add(node);
			}
		}
		return mlist;
	}
	
	/**
	 * Returns the live static list, so changes made by the caller affect every instance.
	 */
	public ArrayList<ListNode> getMenuListNode() {
		return menuListNode;
	}
	
	/**
	 * 添加本地实时流到menu列表中
	 * @param name
	 * @param URL
	 */
	public void addLocalRTSP(String name, String URL) {
		// The directory gets id -1 under parent 0 and the stream gets parent -1, so getMenuList(0)
		// lists the directory and getMenuList(-1) lists the stream.
		ListNode localNode = new ListNode(0);
		localNode.setParent_id(0);
		localNode.setId(-1);
		localNode.setName("本地流");
		
		ListNode testNode = new ListNode(1);
		testNode.setParent_id(-1);
		testNode.setName("Test");
		testNode.setUrl(URL);
		
		menuListNode.add(localNode);
		menuListNode.add(testNode);
	}
	
	/**
	 * Same filter as getMenuList over the same list.
	 */
	public ArrayList<ListNode> backList(int parentId) {
		ArrayList<ListNode> mlist = new ArrayList<ListNode>();
		for (ListNode node : menuListNode) {
			if (node.getParent_id() == parentId) {
				mlist.add(node);
			}
		}
		return mlist;
	}
	
	public ArrayList<ListNode> getVideoNode(int menuId) {
		ArrayList<ListNode> mlist = new ArrayList<ListNode>();
		for (ListNode node : videoNode) {
			if(node.getParent_id() == menuId) {
				mlist.add(node);
			}
		}
		return mlist;
	}
	
	/**
	 * The parameter hides the static videoNode list; only the given node is read. For example, url
	 * a/cam.mp4 with resPolicyValue 720,480 and resPolicyName HD,SD gives HD with a/cam_720.mp4
	 * and SD with a/cam_480.mp4.
	 */
	public ArrayList<ListNode> getVideoUrlTypeNode(ListNode videoNode) {
		videoUrlNode = new ArrayList<ListNode>();
		String res_url = videoNode.getUrl();
		// A url without a dot makes lastIndexOf return -1 and substring throw. The suffix keeps
		// the dot.
		String resName = res_url.substring(0, res_url.lastIndexOf("."));
		String resPix = res_url.substring(res_url.lastIndexOf("."));

		String resPolicyValue[] = videoNode.getResPolicyValue().split(",");
		// Names are indexed by value position, so there must be at least as many names as values.
		String resPolicyName[] = videoNode.getResPolicyName().split(",");
		for (int i = 0; i < resPolicyValue.length; i++) {
			ListNode node = new ListNode(2);
			node.setName(resPolicyName[i]);
			node.setUrl(resName+"_"+resPolicyValue[i]+resPix);
			node.setRemoteid(videoNode.getRemoteid());
			node.setRemoteUrl(videoNode.getRemoteUrl());
			videoUrlNode.add(node);
		}
		return videoUrlNode;
	}
	
	/**
	 * 解析从web端返回的XML数据文件
	 * 
	 * @param xml
	 *            要解析的数据字符串
	 * @param appendName
	 *            请求类型：01-登录；02-获取资源；05-解绑定
	 */
	public String analyzeResponseXML(String appendName, String xml) {
		
		// Empty input or an unknown type returns this empty string unchanged.
		String result = "";
		
		if (xml == null || "".equals(xml))
			return result;

		try {
			// Encoded with the platform default charset but decoded as UTF-8 by the parser.
			ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(xml.getBytes());
			XmlPullParserFactory fac = XmlPullParserFactory.newInstance();
			XmlPullParser pp = fac.newPullParser();
			pp.setInput(tInputStringStream, "UTF-8");
			// startDocument
			int eventType = pp.getEventType();

			ListNode menuNode = null;
			ListNode retNode = null;

			// appendName 01-登录；02-获取资源；05-解绑定；
			
			if ("01".equals(appendName)) {
				// 开始解析XML数据数据
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						// If retcode comes before sessionid and is not 0, the method returns
						// before sessionid is read, leaving sessionId unchanged.
						if (pp.getName().equals("retcode")) {
							result = pp.nextText();
							if (!"0".equals(result)) {
								return result;
							}
						}
						if (pp.getName().equals("sessionid")) {
							sessionId = pp.nextText();
						}
					}
					eventType = pp.next();
				}
			} else if ("02".equals(appendName)) {
				//资源列表
				menuListNode.clear();
				// Both lists are emptied first, so a reply that fails or returns a non-zero
				// retcode leaves them empty or partly filled.
				videoNode.clear();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						if (pp.getName().equals("retcode")) {
							result = pp.nextText();
							if (!"0".equals(result)) {
								return result;
							}
						} else if (pp.getName().equals("org")) {
							// Child tags fill in the most recent org or res, so element order
							// matters. A res takes the id its org had when the res began, so orgid
							// must precede that org's res elements.
							menuNode = new ListNode(0);
							menuListNode.add(menuNode);
						} else if (pp.getName().equals("orgid")) {
							menuNode.setId(Integer.parseInt(pp.nextText()));
						} else if (pp.getName().equals("orgName")) {
							menuNode.setName(pp.nextText());
						} else if (pp.getName().equals("parentId")) {
							menuNode.setParent_id(Integer.parseInt(pp.nextText()));
						} else if (pp.getName().equals("res")) {
							retNode = new ListNode(1);
							retNode.setParent_id(menuNode.getId());
							videoNode.add(retNode);
						} else if (pp.getName().equals("resid")) {
							retNode.setId(Integer.parseInt(pp.nextText()));
						} else if (pp.getName().equals("resName")) {
							retNode.setName(pp.nextText());
						} else if (pp.getName().equals("resUrl")) {
							retNode.setUrl(pp.nextText());
						} else if (pp.getName().equals("remoteUrl")) {
							retNode.setRemoteUrl(pp.nextText());
						}  else if (pp.getName().equals("remoteid")) {
							retNode.setRemoteid(pp.nextText());
						} else if (pp.getName().equals("company")) {
							retNode.setCompany(pp.nextText());
						} else if (pp.getName().equals("resPolicyValue")) {
							retNode.setResPolicyValue(pp.nextText());
						} else if (pp.getName().equals("resPolicyName")) {
							retNode.setResPolicyName(pp.nextText());
						} 
					}
					eventType = pp.next();
				}
			} else if ("04".equals(appendName)) {
				// Returns the first retcode whatever its value; nothing else is read.
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						if (pp.getName().equals("retcode")) {
							result = pp.nextText();
							return result;
						}
					}
					eventType = pp.next();
				}
			} else if ("05".equals(appendName)) {
				// id carries over between res elements; status is reset after each res, so a res
				// without its own status is not marked.
				int id = 0;
				int status = 0;
				
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						if (pp.getName().equals("retcode")) {
							result = pp.nextText();
							if (!"0".equals(result)) {
								return result;
							}
						} else if (pp.getName().equals("id")) {
							// result is overwritten by id and status text, so with retcode 0 the
							// method returns the text of the last id or status element.
							result = pp.nextText();
							id = Integer.parseInt(result);
						} else if (pp.getName().equals("status")) {
							result = pp.nextText();
							status = Integer.parseInt(result);
						}
						break;
					case XmlPullParser.END_TAG:
						// Marking waits for the closing res tag, so id and status may appear in
						// either order inside res.
						if (pp.getName().equals("res")) {
							if (status == 1) {
								updateVideoNodeStatus(id, 1);
							}
							status = 0;
						}
						break;
					}
					eventType = pp.next();
				}
			}
		} catch (Exception e) {
			// Malformed XML, a non-numeric id, or a child tag before its first org or res (a
			// NullPointerException) is logged and returns null.
			Log.e(DataManager.TAG, "解析从web端返回的xml数据出错：" + e.toString());
			return null;
		}
		
		return result;
	}
	
	/**
	 * Only the first node with a matching id is updated; an unknown id changes nothing.
	 */
	private void updateVideoNodeStatus(int id, int status) {
		for (ListNode node : DataManager.videoNode) {
			if (node.getId() == id) {
				node.setStatus(status);
				break;
			}
		}
	}
	
	/**
	 * Static, so it clears data shared by every DataManager; sessionId becomes an empty string
	 * rather than null.
	 */
	public static void logout() {
		Log.i(DataManager.TAG, "退出登录，清除用户缓存数据");
		DataManager.menuListNode.clear();
		DataManager.videoNode.clear();
		DataManager.sessionId = "";
	}

}
