/*
 * Serializable holder for the five string fields of an ASIN lookup, sent as the sole argument of
 * AsinSearchRequest. Unlike the artist and author requests, it has no page or mode field.
 */
package cmcg.piranha;

import java.io.Serializable;

public class AsinRequest implements Serializable {
	private String asin;
	private String tag;
	private String type;
	private String devtag;
	private String version;

	public AsinRequest() {
	}
	/**
	 * Stores each argument unchanged with no checks. The no-arg constructor leaves all five fields
	 * null.
	 */
	public AsinRequest(String asin, String tag, String type, String devtag, String version) {
		this.asin=asin;
		this.tag=tag;
		this.type=type;
		this.devtag=devtag;
		this.version=version;
	}
	public void setasin(String asin) {
		this.asin=asin;
	}
	public String getasin() {
		return this.asin;
	}
	public void settag(String tag) {
		this.tag=tag;
	}
	public String gettag() {
		return this.tag;
	}
	public void settype(String type) {
		this.type=type;
	}
	public String gettype() {
		return this.type;
	}
	public void setdevtag(String devtag) {
		this.devtag=devtag;
	}
	public String getdevtag() {
		return this.devtag;
	}
	public void setversion(String version) {
		this.version=version;
	}
	public String getversion() {
		return this.version;
	}
}
