/*
 * Common state for anything that can occur inside a model group: a flavor code, occurrence bounds,
 * schema and instance names, a derived Java name and an optional bound JavaField. Subclasses
 * supply isOptional and isValidFirstElement, which group code uses to match incoming elements and
 * to decide whether a missing particle is an error. When a field is bound, it also fixes the Java
 * class this particle reports.
 */
package com.jalmedex.serialization.schema;

import com.jalmedex.serialization.types.JavaField;
import com.jalmedex.serialization.types.JavaFieldBinding;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.utils.assertion.Assert;
import com.jalmedex.xml.utils.XmlUtils;

import javax.xml.namespace.QName;

public abstract class SchemaParticle extends SchemaComponent implements JavaFieldBinding {
    /**
     * Flavor codes stored in flavor; SchemaSequence passes 1, i.e. SEQUENCE.
     */
    public static final int ALL = 0;
    public static final int SEQUENCE = 1;
    public static final int CHOICE = 2;
    public static final int ELEMENT = 3;
    public static final int ATTRIBUTE = 4;
    public static final int WILDCARD = 5;
    protected int minOccurs;
    /**
     * A negative value means unbounded (see isUnbounded).
     */
    protected int maxOccurs;
    protected QName name;
    protected QName instanceName;
    protected String javaName;
    protected int flavor;
    protected JavaField javaField;

    public SchemaParticle(SchemaRegistry registry, int flavor, QName name, int minOccurs, int maxOccurs) {
        super(registry);
        this.flavor = flavor;
        if (name != null) {
            this.name = name;
            // javaName and instanceName are only set when a name is given, so unnamed particles
            // such as model groups start with both null.
            this.javaName = XmlUtils.xmlToJavaName(name.getLocalPart(), Boolean.FALSE);
            this.instanceName = name;
        }
        this.minOccurs = minOccurs;
        this.maxOccurs = maxOccurs;
    }

    public int getFlavor() {
        return this.flavor;
    }

    public int getMaxOccurs() {
        return this.maxOccurs;
    }

    public void setMaxOccurs(int maxOccurs) {
        this.maxOccurs = maxOccurs;
    }

    public int getMinOccurs() {
        // An optional particle reports 0 whatever minOccurs holds; the raw field is still used
        // directly by the occurrence checks in subclasses.
        return this.isOptional() ? 0 : this.minOccurs;
    }

    public void setMinOccurs(int minOccurs) {
        Assert.PreCondition(minOccurs >= 0, new StringBuffer().append("invalid minOccurs value ").append(minOccurs).toString());
        this.minOccurs = minOccurs;
    }

    public boolean isUnbounded() {
        // Example: maxOccurs -1 is unbounded, while 0 or above is a real upper limit.
        return this.maxOccurs < 0;
    }

    public QName getInstanceName() {
        return this.instanceName;
    }

    public String getJavaName() {
        return this.javaName;
    }

    public QName getName() {
        return this.name;
    }

    public void setInstanceName(QName instanceName) {
        this.instanceName = instanceName;
    }

    public void setJavaName(String javaName) {
        this.javaName = javaName;
    }

    public Class getJavaClass() {
        // A bound field's declared class wins over the component's own class.
        return this.javaField == null ? super.getJavaClass() : this.javaField.getFieldClass();
    }

    public JavaField getJavaField() {
        return this.javaField;
    }

    public void setJavaField(JavaField field) throws TypesException {
        this.javaField = field;
    }

    public boolean canHandleClass(Class checkClass) {
        // Particles claim no Java class by default; subclasses may override this.
        return false;
    }

    public abstract boolean isOptional();

    public abstract boolean isValidFirstElement(QName elementName);
}
