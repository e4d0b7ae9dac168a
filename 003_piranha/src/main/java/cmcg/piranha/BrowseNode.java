/*
 * Serializable pair of a browse node's id and name, both strings, with no checks on either.
 */
package cmcg.piranha;

import java.io.Serializable;

public class BrowseNode implements Serializable {
	private String BrowseId;
	private String BrowseName;

	public BrowseNode() {
	}
	/**
	 * Fields keep their capitalised names, so the accessors are setBrowseId and getBrowseName.
	 */
	public BrowseNode(String BrowseId, String BrowseName) {
		this.BrowseId=BrowseId;
		this.BrowseName=BrowseName;
	}
	public void setBrowseId(String BrowseId) {
		this.BrowseId=BrowseId;
	}
	public String getBrowseId() {
		return this.BrowseId;
	}
	public void setBrowseName(String BrowseName) {
		this.BrowseName=BrowseName;
	}
	public String getBrowseName() {
		return this.BrowseName;
	}
}
