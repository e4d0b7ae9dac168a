/*
 * Base for HTTP clients. It turns a response status into either a return value or an exception,
 * and hands each message header to a subclass hook that writes it, with the header name
 * capitalized first. Subclasses supply doWriteHeader and pass the target URL to the constructor,
 * which keeps it so that error text can name it.
 */
package com.jalmedex.capeconnect.transport.http.client;

import com.jalmedex.capeconnect.message.CCMessageHeaders;
import com.jalmedex.capeconnect.transport.BadResponseException;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.http.HttpUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

public abstract class AbstractHttpClient implements IHttpClient  {

  private URL url; // Kept so that status errors can report the target URL
 
  protected AbstractHttpClient(URL url){
    this.url = url;
  }
  
  public int doCheckStatus(
    int status, 
    String msg, 
    int[] successStatuses, 
    int[] authRequiredStatuses
  ) throws TransportException, java.io.IOException {
    // Negative statuses are rejected before any list is checked, and the exception carries only
    // msg.
    if (status < 0) {
      throw new BadResponseException("error from returned status: " + msg);
    }
 
    boolean ok = isCodeInList(status,successStatuses);
    // A null successStatuses list matches nothing, so every non-negative status then fails. The
    // auth list is checked before the 404 case, so a 404 listed there raises the authentication
    // exception instead.
    if (!ok) {
      if (isCodeInList(status,authRequiredStatuses)) {
        throw new HttpAuthenticationRequiredException(status, msg);
      }
      else if (status == HttpURLConnection.HTTP_NOT_FOUND) {
	// Include the URL so the missing resource can be identified
	String error = "error from returned HTTP status: "+status+" "+msg+" URL="+getUrl().toExternalForm();
        throw new BadResponseException(error);
      }
      else {
        throw new BadResponseException("error from returned HTTP status: "+status+" "+msg);
      }
    }
    return status;
  }

  public URL getUrl(){
    return url;
  }

  protected abstract void doWriteHeader(String name, String value) throws TransportException;

  public void writeHeaders(CCMessageHeaders aHeaders) throws com.jalmedex.capeconnect.transport.TransportException {

    // Do we have any client headers to set?
    if (aHeaders == null) {
        return;
    }

    // Write each header under its capitalized name
    for (Iterator iter = aHeaders.nameIterator(); iter.hasNext();) {
        String name = (String) iter.next();
        // The value is looked up under the capitalized name, not under the name the iterator
        // returned.
        String normalizedName = HttpUtils.capitalizeHeaderName(name);
        String header = aHeaders.getHeader(normalizedName);
        doWriteHeader(normalizedName, header);
    }
  }

  protected boolean isCodeInList(int status, int[] aList){
    if (aList != null) {
      for (int i=0; i<aList.length; i++) {
        if (aList[i] == status) {
	  return true;
        }
      }
    }
    return false;
  }


}
