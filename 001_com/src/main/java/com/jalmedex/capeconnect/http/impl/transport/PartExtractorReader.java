package com.jalmedex.capeconnect.http.impl.transport;

import com.jalmedex.capeconnect.application.metadata.ArgumentInfo;
import com.jalmedex.capeconnect.http.metadata.HttpInputOutputInfo;
import com.jalmedex.capeconnect.http.metadata.HttpOperationInfo;
import com.jalmedex.capeconnect.http.transport.HttpArgumentReader;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.http.server.HttpRequestResponse;

import java.util.HashMap;
import java.util.Map;

/** Base class for url part extractor transport op reader. This is for replacement
 * and urlencoded readers.
 * <br>
 * An extractor is created per op and cached on it; it extracts the data from the
 * input URL, and the values are then put in a map keyed by part name for use by
 * the HTTP module.
 */
public abstract class PartExtractorReader implements HttpArgumentReader {

  /** This method returns a map with one entry for every HTTP parameter.
   * Each entry consists of a string representing the name of the parameter and an
   * object representing its value.
   */
  public Map readArguments(String httpMethod,
                           String httpQuery,
                           String contextPath,
                           HttpRequestResponse reqres,
                           HttpOperationInfo op) throws TransportException {
    
    // The extractor is built on first use and cached on the operation under the subclass's key.
    // Two concurrent first calls may each build one, and the last one set stays cached.
    String extractorProp = getExtractorProperty();
    PartExtractor extractor = (PartExtractor)op.getProperty(extractorProp);
    if(extractor == null) {
      extractor = createExtractor((HttpInputOutputInfo)op.getInput());
      // Don't think we need to expressly synchronize here...
      synchronized(op) {
        op.setProperty(extractorProp, extractor);
      }
    }
    // httpQuery is passed as the url argument.
    String[] args = extractor.getValuesForParts(httpMethod, contextPath, httpQuery);
    Map result = new HashMap();
    ArgumentInfo[] argInfo = op.getInput().getArgs();
    if(args != null) {
      // Values are paired with input arguments by position, so an extractor must return no more
      // values than there are declared arguments.
      for(int i=0; i<args.length; i++) {
        result.put(argInfo[i].getPartName(), args[i]);
      }
    }
    return result;
  }

  protected abstract PartExtractor createExtractor(HttpInputOutputInfo input) throws TransportException;

  protected abstract String getExtractorProperty();
}
