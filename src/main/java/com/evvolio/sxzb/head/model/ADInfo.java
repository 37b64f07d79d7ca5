package com.evvolio.sxzb.head.model;

/**
 * A banner: url is its picture, content the link it opens.
 */
public class ADInfo {

	private String url;
	private String content;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
