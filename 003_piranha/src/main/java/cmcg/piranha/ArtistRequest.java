/*
 * Serializable holder for the seven string fields of an artist search, passed as the sole argument
 * of ArtistSearchRequest. Accessors are named from the field names as written, such as setartist
 * and getdevtag. They do no checks, so fields left unset stay null.
 */
package cmcg.piranha;

import java.io.Serializable;

public class ArtistRequest implements Serializable {
	private String artist;
	private String page;
	private String mode;
	private String tag;
	private String type;
	private String devtag;
	private String version;

	public ArtistRequest() {
	}
	/**
	 * Arguments are stored in the order the fields are declared, so callers must pass them in that
	 * order; all seven are Strings, so a swap still compiles.
	 */
	public ArtistRequest(String artist, String page, String mode, String tag, String type, String devtag, String version) {
		this.artist=artist;
		this.page=page;
		this.mode=mode;
		this.tag=tag;
		this.type=type;
		this.devtag=devtag;
		this.version=version;
	}
	public void setartist(String artist) {
		this.artist=artist;
	}
	public String getartist() {
		return this.artist;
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
