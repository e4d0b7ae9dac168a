/*
 * Stand-in for com.orbware.jml.dom.JMLCallable, part of the maker's older in-house Java source model
 * and code writer (not served by any registry). Written from its callers in 002_com
 * (capeconnect.soap.proxy.generate.Wsdl2Java).
 */
package com.orbware.jml.dom;

import java.util.ArrayList;
import java.util.List;

/** A method or constructor: parameters, thrown exceptions and a body. Public by default. */
public abstract class JMLCallable extends JMLMember {

    private List<JMLParameter> parameters = new ArrayList<JMLParameter>();
    private List<String> exceptions = new ArrayList<String>();
    private String methodBodyText;

    protected JMLCallable(String name) {
        super(name, true);
    }

    public void addParameter(JMLParameter parameter) {
        parameters.add(parameter);
    }

    public List<JMLParameter> getParameters() {
        return parameters;
    }

    public void addException(Class exception) {
        exceptions.add(JMLParameter.typeName(exception));
    }

    public List<String> getExceptions() {
        return exceptions;
    }

    public void setMethodBodyText(String methodBodyText) {
        this.methodBodyText = methodBodyText;
    }

    public String getMethodBodyText() {
        return methodBodyText;
    }
}
