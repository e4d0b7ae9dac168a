package com.jalmedex.capeconnect.http.impl.metadata;

import com.jalmedex.capeconnect.http.metadata.HttpBindingInfo;
import com.jalmedex.capeconnect.http.metadata.HttpInputInfo;
import com.jalmedex.capeconnect.http.metadata.HttpMethod;
import com.jalmedex.capeconnect.http.metadata.HttpOperationInfo;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Input side of an HTTP operation. Content types hold the markers "urlencoded" and
 * "urlreplacement" or MIME type strings taken from the binding.
 */
public class HttpInputInfoImpl extends HttpInputOutputInfoImpl implements HttpInputInfo {

    private Set contentTypes = new HashSet();

    /**
     * Constructs an input with the specified name.
     *
     * @param name the input name
     */
    public HttpInputInfoImpl(String name) {
        super(name, true);
    }

    public Set getContentTypes() {
        // Read-only view. Changes go through addContentType or setContentTypes, and duplicates
        // collapse because this is a set.
        return Collections.unmodifiableSet(contentTypes);
    }

    void setContentTypes(Set types) {
        // Replaces the existing types instead of merging with them.
        contentTypes.clear();
        contentTypes.addAll(types);
    }

    public void addContentType(String contentType) {
        contentTypes.add(contentType);
    }

    /**
     * Checks whether the given request location matches this input's operation
     * location, taking the binding verb and content types into account.
     */
    public boolean canHandleLocation(String location) {
        // Requires the operation, its location and its binding verb to be set. A non-HTTP
        // operation or binding fails the cast.
        HttpOperationInfo opInfo = (HttpOperationInfo) getOperation();
        String opLocation = opInfo.getLocation();
        HttpBindingInfo bindingInfo = (HttpBindingInfo) opInfo.getBindingInfo();
        HttpMethod verb = bindingInfo.getVerb();
        if (verb == HttpMethod.GET) {
            if (contentTypes.contains("urlencoded") && location.equals(opLocation)) {
                return true;
            }
            if (contentTypes.contains("urlreplacement")) {
               if (opLocation.equals(location)) {
                   return true;
               }
               // Matching on the whole template: text around each "(name)" must match literally and
               // each placeholder matches any text, as UrlReplacementExtractor reads it. For example,
               // opLocation "/o/(id)/x" matches "/o/42/x" but not "/o/42/y". A location no longer
               // than the text before the first '(' never matches.
               int index = opLocation.indexOf('(');
               if (index < 0 || index >= location.length()) {
                   return false;
               }
               if (matchesTemplate(opLocation, location)) {
                   return true;
               }
            }
            return false;
        } else if (verb == HttpMethod.POST) {
            if (opLocation.equals(location)) {
               return true;
            }
            return false;
        }
        return false; 
    }

    private static boolean matchesTemplate(String template, String location) {
        StringBuilder regex = new StringBuilder();
        int pos = 0;
        while (true) {
            int open = template.indexOf('(', pos);
            if (open < 0) {
                regex.append(Pattern.quote(template.substring(pos)));
                break;
            }
            regex.append(Pattern.quote(template.substring(pos, open)));
            int close = template.indexOf(')', open);
            if (close < 0) {
                regex.append(Pattern.quote(template.substring(open)));
                break;
            }
            regex.append(".*");
            pos = close + 1;
        }
        return Pattern.matches(regex.toString(), location);
    }
}
