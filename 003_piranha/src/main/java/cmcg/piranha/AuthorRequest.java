/*
 * Serializable holder for an author search, with the same seven string fields as the artist
 * request except that author replaces artist. It is the sole argument of AuthorSearchRequest.
 * Accessors are lowercase after set/get, matching the field names.
 */
package cmcg.piranha;

import java.io.Serializable;

public class AuthorRequest implements Serializable {
	private String author;
	private String page;
	private String mode;
	private String tag;
	private String type;
	private String devtag;
	private String version;

	public AuthorRequest() {
	}
	/**
	 * Positional constructor whose argument order follows field order, so swapping page and mode,
	 * both Strings, compiles but stores the wrong values.
	 */
	public AuthorRequest(String author, String page, String mode, String tag, String type, String devtag, String version) {
		this.author=author;
		this.page=page;
		this.mode=mode;
		this.tag=tag;
		this.type=type;
		this.devtag=devtag;
		this.version=version;
	}
	public void setauthor(String author) {
		this.author=author;
	}
	public String getauthor() {
		return this.author;
	}
	public void setpage(String page) {
		this.page=page;
	}
	public String getpage() {
		return this.page;
	}
	public void setmode(String mode) {
		this.mode=mode;
	}
	public String getmode() {
		return this.mode;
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
