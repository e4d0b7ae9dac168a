package com.jalmedex.serialization.schema;

import com.jalmedex.serialization.types.JavaField;
import com.jalmedex.serialization.types.JavaFieldBinding;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.utils.assertion.Assert;

import javax.xml.namespace.QName;

/**
 * Models a base particle
 */
public abstract class SchemaParticle
    extends SchemaComponent
    implements JavaFieldBinding
{
    public static final int ALL       = 0;
    public static final int SEQUENCE  = 1;
    public static final int CHOICE    = 2;
    public static final int ELEMENT   = 3;
    public static final int ATTRIBUTE = 4;
    public static final int WILDCARD  = 5;

    private int minOccurs;
    private int maxOccurs;
    /**
     * This is one of the constants above and is set only by the constructor.
     */
    private int flavor;
    private JavaField javaField;

    public SchemaParticle
    (
    SchemaRegistry registry,
    int type,
    int minOccurs,
    int maxOccurs
    )
    {
        super(registry);

        this.flavor = type;
        this.minOccurs = minOccurs;
        this.maxOccurs = maxOccurs;
    }

    public int getFlavor() {
        return flavor;
    }

    public int getMaxOccurs() {
        return maxOccurs;
    }

    /**
     * Sets the maximum number of times this element can occur in the document.
     */
    public void setMaxOccurs(int maxOccurs) {
        this.maxOccurs = maxOccurs;
    }

    public int getMinOccurs() {
        // This reports zero whenever isOptional is true, which subclasses may widen. A model group
        // whose particles are all optional reports zero even when minOccurs is one.
        return (isOptional() ? 0 : minOccurs);
    }

    /**
     * Sets the minimum number of times this element must occur in the document.
     */
    public void setMinOccurs(int minOccurs) {
        // Only this setter checks the range; the constructor stores minOccurs as given.
        Assert.PreCondition(
            minOccurs >= 0,
            "invalid minOccurs value " + minOccurs
        );
        this.minOccurs = minOccurs;
    }

    public boolean isUnbounded() {
        // Any negative maxOccurs means unbounded. Neither the constructor nor setMaxOccurs checks
        // the value.
        return (maxOccurs < 0);
    }

    /**
     * Returns the class of the items represented by this particle.
     */
    public Class getJavaClass() {
        // Once a field is bound, its class takes precedence over the component's own class.
        return (javaField == null ? super.getJavaClass() : javaField.getFieldClass());
    }

    /**
     * Return the JavaField that this schemacomponent will modify.
     */
    public JavaField getJavaField() {
        return this.javaField;
    }

    /**
     * Set the JavaField that this schemacomponent will modify.
     */
    public void setJavaField(JavaField javaField) throws TypesException {
        this.javaField = javaField;
    }

    public boolean canHandleClass(Class cls) {
        // returns false by default
        return false;
    }

    public boolean isOptional() {
        return minOccurs == 0;
    }

    public abstract boolean isValidFirstElement(QName name);
}
