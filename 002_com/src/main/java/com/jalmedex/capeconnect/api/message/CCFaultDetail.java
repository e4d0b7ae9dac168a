/*
 * Declares a serializable, named fault detail with namespace and encoding URIs. Its body is a
 * CompoundValue of named CCValue entries, which can be set or read one by one, swapped as a whole,
 * or walked by iterator. Only setEntry declares CCException.
 */
package com.jalmedex.capeconnect.api.message;

import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CompoundValue;

import java.io.Serializable;
import java.util.Iterator;

public interface CCFaultDetail extends Serializable {
    String NS_URI_CC_SOAPFAULTDETAILENTRY = "http://www.jalmedex.com/soapfaultdetail";

    String NAME_DETAIL = "detail";
    String FIELD_EXCEPTION = "exception";

    String getName();
    void setName(String name);

    String getNamespaceUri();
    void setNamespaceUri(String nsUri);

    String getEncodingUri();
    void setEncodingUri(String encodingUri);

	void setEntry(String name, CCValue value) throws CCException;
    CCValue getEntry(String name);

	void setContent(CompoundValue entries);
	CompoundValue getContent();

	Iterator entryIterator();
}
