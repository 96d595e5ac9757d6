/*
 * Plain mutable record for one entry of the resource tree: a directory, a video resource or a
 * resolution variant, told apart by dataType. DataManager links entries through parent_id, which
 * holds the id of the containing directory, and fills the remaining fields from the server reply.
 */
package com.ralberex.vgate.utils;

public class ListNode {
	private int id;
	private String name;
	private int parent_id;
	private String url;
	private int dataType; //0-资源目录；1-视频资源；2-分辨率
	
	/**
	 * Comma-separated lists read in parallel by DataManager.getVideoUrlTypeNode: the n-th value
	 * goes into the variant URL and the n-th name labels it.
	 */
	private String resPolicyValue;
	private String resPolicyName;
	/**
	 * DataManager sets this to 1 for resources flagged in a 05 reply; otherwise it stays 0.
	 */
	private int status = 0;
	private String remoteid;
	private String company;
	private String remoteUrl;
	
	/**
	 * Leaves dataType at 0, the directory type.
	 */
	public ListNode(int id, String name, int parent_id, boolean isLastLevel) {
		this.id = id;
		this.name = name;
		this.parent_id = parent_id;
	}
	
	public ListNode(int type) {
		this.dataType = type;
	}
	
	public ListNode(String name, int parent_id, int type, String url) {
		this.name = name;
		this.parent_id = parent_id;
		this.dataType = type;
		this.url = url;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getParent_id() {
		return parent_id;
	}
	public void setParent_id(int parent_id) {
		this.parent_id = parent_id;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getResPolicyValue() {
		return resPolicyValue;
	}

	public void setResPolicyValue(String resPolicyValue) {
		this.resPolicyValue = resPolicyValue;
	}

	public String getResPolicyName() {
		return resPolicyName;
	}

	public void setResPolicyName(String resPolicyName) {
		this.resPolicyName = resPolicyName;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getRemoteid() {
		return remoteid;
	}

	public void setRemoteid(String remoteid) {
		this.remoteid = remoteid;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}
}
