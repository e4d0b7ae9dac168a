package com.jalmedex.capeconnect.api.message;

/**
 * Any optional header that is associated with a message.
 */
public interface CCMessageHeader {

	/**
	 * Indicate the name and value pair.
	 */
	public void setName(String name);
	/**
	 * A header holds exactly one name and one value, both plain strings.
	 */
	public String getName();
	
	public void setValue(String value);
	public String getValue();
}
