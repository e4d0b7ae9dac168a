/*
 * Serializable holder for a browse-node search, sent as the sole argument of
 * BrowseNodeSearchRequest. Its seven string fields match the artist request except that
 * browse_node comes first.
 */
package cmcg.piranha;

import java.io.Serializable;

public class BrowseNodeRequest implements Serializable {
	private String browse_node;
	private String page;
	private String mode;
	private String tag;
	private String type;
	private String devtag;
	private String version;

	public BrowseNodeRequest() {
	}
	/**
	 * Values are stored as given, without trimming or validation, and the argument order follows
	 * the field declarations.
	 */
	public BrowseNodeRequest(String browse_node, String page, String mode, String tag, String type, String devtag, String version) {
		this.browse_node=browse_node;
		this.page=page;
		this.mode=mode;
		this.tag=tag;
		this.type=type;
		this.devtag=devtag;
		this.version=version;
	}
	/**
	 * The underscore in browse_node carries into the accessor names setbrowse_node and
	 * getbrowse_node.
	 */
	public void setbrowse_node(String browse_node) {
		this.browse_node=browse_node;
	}
	public String getbrowse_node() {
		return this.browse_node;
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
