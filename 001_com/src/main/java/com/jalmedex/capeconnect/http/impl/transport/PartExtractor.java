/*
 * Returns part values from a request's method, context path and URL.
 */
package com.jalmedex.capeconnect.http.impl.transport;

public interface PartExtractor {
  String[] getValuesForParts(String httpMethod, String contextPath, String url);
}
