/*
 * Declares a serializable fault record holding a code, a string, an actor and an indexed list of
 * detail entries. Its location is marked by the constants as body (1) or header (2).
 */
package com.jalmedex.capeconnect.api.message;

import java.io.Serializable;

public interface CCFault extends Serializable {
	public static final int LOC_BODY = 1;
	public static final int LOC_HEADER = 2;

	String getFaultCode();
	void setFaultCode(String faultCode);
	String getFaultString();
	void setFaultString(String faultString);
	String getFaultActor();
	void setFaultActor(String faultActor);
	int getLocation();
	void setLocation(int location);
	int getDetailCount();
	CCFaultDetail getFaultDetail(int idx);
	void addFaultDetail(CCFaultDetail faultDetail);
}
