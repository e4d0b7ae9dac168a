package com.jalmedex.capeconnect.message;

import java.util.Iterator;

/**
 * Named string values. The default implementation lower-cases every name, so lookups ignore case.
 */
public interface CCMessageHeaders {
    /**
     * Get the header specified with the provide name.
     *
     * @param headerName the name of the header
     * @return the value of the header or null
     */
    String getHeader(String headerName);
    /**
     * Set a header value.
     *
     * @param headerName the name of the header
     * @param value the value of the header
     */
    void setHeader(String headerName, String value);
    /**
     * Remove a header with the provided name.
     *
     * @param headerName the named header to remove
     * @return the removed header value
     */
    String removeHeader(String headerName);
    /**
     * Removes all the headers.
     *
     */
    void removeAllHeaders();
    /**
     * Returns an iterator of the Header names. Changes made to the headers (adding/removing etc.)
     * MAY be visible in the iterator, depending on the implementation. Implementors and users are advised
     * to avoid changing the headers when iterating over them.
     *
     * @return an iterator of String's, which are the names of the headers.
     */
    Iterator nameIterator();

    /**
     * Read-only source that a header set can be layered over. Values read from it are cached by
     * the header set, and edits are never written back to it.
     */
    interface Backend {
        String getHeader(String headerName);
        Iterator nameIterator();
    }
}
