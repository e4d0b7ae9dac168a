/*
 * Turns an XACMLRequestInfo into an XACML RequestCtx with four attribute sets, filling only the
 * subject and resource sets. The caller principal's name becomes a string subject-id in the
 * access-subject category, and the application name becomes the string resource-id. The action and
 * environment sets are passed to the request empty.
 */
package com.jalmedex.capeconnect.security.xacml;

import com.sun.xacml.attr.AttributeValue;
import com.sun.xacml.attr.DateTimeAttribute;
import com.sun.xacml.attr.StringAttribute;
import com.sun.xacml.ctx.Attribute;
import com.sun.xacml.ctx.RequestCtx;
import com.sun.xacml.ctx.Subject;

import java.net.URI;
import java.security.Principal;
import java.util.HashSet;
import java.util.Set;

public class RequestCtxFactory
{
    private static final String ATTR_SUBJECT_ID             = "urn:oasis:names:tc:xacml:1.0:subject:subject-id";
    private static final URI ATTR_SUBJECT_ID_URI            = URI.create(ATTR_SUBJECT_ID);
    private static final URI ATTR_RESOURCE_ID_URI           = URI.create("urn:oasis:names:tc:xacml:1.0:resource:resource-id");
    private static final URI STRING_DATA_TYPE_URI           = URI.create("http://www.w3.org/2001/XMLSchema#string");
    private static final URI SUBJECT_CATEGORY_DEFAULT_URI   = URI.create("urn:oasis:names:tc:xacml:1.0:subject-category:access-subject");

    public static RequestCtx createRequestCtx(XACMLRequestInfo requestInfo)
    {
        Set subjects        =   new HashSet();
        Set resource        =   new HashSet();
        Set action          =   new HashSet();
        Set environment     =   new HashSet();

        setSubjects(subjects, requestInfo);
        setResource(resource, requestInfo);
        setAction(action, requestInfo);
        setEnvironment(environment, requestInfo);

        return new RequestCtx(subjects, resource, action, environment);
    }



    private static void setSubjects(Set subjects, XACMLRequestInfo info)
    {
        Attribute attr              = null;
        AttributeValue val          = null;

        Principal caller             = info.getCallerPrincipal();
        // When there is no caller principal, no Subject is added, so the subjects set stays empty
        // and policies that match on subject-id will not match this request.
        if (caller != null) {
            val = new StringAttribute(info.getCallerPrincipal().getName());
            attr = new Attribute(ATTR_SUBJECT_ID_URI, STRING_DATA_TYPE_URI, null, null, val);

            Set subjectSet              = new HashSet();
            subjectSet.add(attr);
            subjects.add(new Subject(SUBJECT_CATEGORY_DEFAULT_URI, subjectSet));
        }
    }

    //in this method we map the name of the appname as the 'id' of the resource
    private static void setResource(Set resource, XACMLRequestInfo info)
    {
        AttributeValue val          = new StringAttribute(info.getAppName());
        // The resource-id is sent with a null issuer and a null issue instant; the casts only give
        // types to those null arguments.
        Attribute attr              = new Attribute(ATTR_RESOURCE_ID_URI,STRING_DATA_TYPE_URI,(String) null,(DateTimeAttribute)null,val);
        resource.add(attr);
    }

    /**
     * Nothing is added here, so the request carries an empty action set.
     */
    private static void setAction(Set action,XACMLRequestInfo info)
    {

    }

    /**
     * Nothing is added here, so the request carries an empty environment set.
     */
    private static void setEnvironment(Set environment,XACMLRequestInfo info)
    {
    }
}
