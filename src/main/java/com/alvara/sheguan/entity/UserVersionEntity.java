/*
 * Holds the build, content, id, url and version strings, each written through its own setter.
 */
package com.alvara.sheguan.entity;

/** The latest app version the server offers. */
public class UserVersionEntity {
	private String build;
	private String content;
	private String id;
	private String url;
	private String version;

	public void setBuild(String build) {
		this.build = build;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
