/*
 * Stand-in for com.orbware.jml.dom.JMLClass, part of the maker's older in-house Java source model
 * and code writer (not served by any registry). Written from its callers in 002_com
 * (capeconnect.soap.proxy.generate.Wsdl2Java).
 */
package com.orbware.jml.dom;

import java.util.ArrayList;
import java.util.List;

/** A class or interface with its fields, constructors and methods. */
public class JMLClass extends JMLClassRef {

    private String superclass;
    private List<String> implementsList = new ArrayList<String>();
    private List<JMLField> fields = new ArrayList<JMLField>();
    private List<JMLConstructor> constructors = new ArrayList<JMLConstructor>();
    private List<JMLMethod> methods = new ArrayList<JMLMethod>();

    public void setSuperclass(Class superclass) {
        this.superclass = JMLParameter.typeName(superclass);
    }

    public String getSuperclass() {
        return superclass;
    }

    public void addImplement(String interfaceName) {
        implementsList.add(interfaceName);
    }

    public List<String> getImplements() {
        return implementsList;
    }

    public void addField(JMLField field) {
        fields.add(field);
    }

    public List<JMLField> getFields() {
        return fields;
    }

    public void addConstructor(JMLConstructor constructor) {
        constructors.add(constructor);
    }

    public List<JMLConstructor> getConstructors() {
        return constructors;
    }

    public void addMethod(JMLMethod method) {
        methods.add(method);
    }

    public List<JMLMethod> getMethods() {
        return methods;
    }

    /** A copy whose lists can change without touching this class's. */
    public Object clone() {
        JMLClass copy = (JMLClass) super.clone();
        copy.implementsList = new ArrayList<String>(implementsList);
        copy.fields = new ArrayList<JMLField>(fields);
        copy.constructors = new ArrayList<JMLConstructor>(constructors);
        copy.methods = new ArrayList<JMLMethod>(methods);
        return copy;
    }
}
