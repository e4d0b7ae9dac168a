/*
 * Common data for named schema types: the XML type name, the bound Java type and the set of type
 * names this type is derived from. canHandleClass accepts a requested class when the bound Java
 * class can be assigned to it. Derivation is recorded explicitly through addDerivedFromType and
 * addDerivedFromTypes.
 */
package com.jalmedex.serialization.schema;

import com.jalmedex.serialization.types.JavaType;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.util.Set;

import javax.xml.namespace.QName;

public abstract class SchemaType extends SchemaComponent {
    protected QName name;
    protected JavaType javaType;
    /**
     * Names of the types this type derives from. Set semantics drop duplicates, and nulls are
     * filtered out by the adders.
     */
    protected Set baseTypes = CollectionsFactory.createSet(5);

    public SchemaType(SchemaRegistry registry, QName name) throws SchemaException {
        super(registry);
        this.name = name;
    }

    public QName getName() {
        return this.name;
    }

    public JavaType getJavaType() {
        return this.javaType;
    }

    public void setJavaType(JavaType javaType) {
        this.javaType = javaType;
    }

    public boolean canHandleClass(Class checkClass) {
        if (checkClass == null) {
            return false;
        } else {
            Class cls = this.javaType.getJavaClass();
            // True when the Java class can be used where checkClass is expected. Example:
            // checkClass Object accepts a String-bound type, but checkClass String rejects an
            // Object-bound one.
            return cls != null && checkClass.isAssignableFrom(cls);
        }
    }

    public QName getXmlType() {
        return this.name;
    }

    public void addDerivedFromType(QName name) {
        if (name != null) {
            this.baseTypes.add(name);
        }

    }

    public void addDerivedFromTypes(Set set) {
        if (set != null) {
            this.baseTypes.addAll(set);
        }

    }

    public Set getDerivedFromTypes() {
        return this.baseTypes;
    }

    /**
     * Plain membership test: only names added to the set count, with no walk through those types'
     * own bases.
     */
    public boolean isDerivedFrom(QName typeName) {
        return this.baseTypes.contains(typeName);
    }
}
