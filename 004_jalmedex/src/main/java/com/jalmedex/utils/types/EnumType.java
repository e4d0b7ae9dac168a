package com.jalmedex.utils.types;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Map;

/**
 * EnumType is an abstract base class for type-safe enumerations.
 * <p/>
 * Each instance registers itself, under both its value and its string
 * representation, in the Map returned by getValueMap(). Every subclass must
 * supply that map. The static helpers fromString and fromValue look up
 * instances in such a map.
 * <p/>
 * Equality is identity; the hash code is that of the string representation.
 * On deserialisation the registered instance with the same string
 * representation is returned, so an unknown string causes an
 * IllegalArgumentException.
 */
public abstract class EnumType implements Serializable {

    /**
     * The general field that holds the representation for this enumeration value.
     */
    private String valueString;

    /**
     * With value and string equal, both registrations in the two-argument constructor use the same
     * key.
     */
    protected EnumType(String aValueString) {
        this(aValueString, aValueString);
    }

    /**
     * Returns the map in which every instance of the subclass is registered.
     * This is what enables fromValue and fromString to work.
     */
    abstract protected Map getValueMap();

    /**
     * Hash code, taken from the valueString.
     */
    private int hashCode;

    /**
     * Constructor taking a value and its String representation; registers
     * this instance under both.
     */
    protected EnumType(Object aValue, String aValueString) {
        this.valueString = aValueString;
        // This runs during superclass construction, before subclass instance fields are set, so
        // the map must be a static that is already initialised.
        Map aValueMap = getValueMap();
        // A later instance with the same string or value replaces the earlier one in the map.
        aValueMap.put(valueString, this);
        aValueMap.put(aValue, this);
        // A null aValueString throws here, after this instance has already been put in the map.
        hashCode = valueString.hashCode();
    }

    /**
     * Only the string representation is serialised.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // Only the string is written. The value and cached hashCode are not, because readResolve
        // swaps in the registered instance.
        out.writeUTF(valueString);
    }

    /**
     * Reads the string representation back; readResolve then maps it to the
     * registered instance.
     */
    private void readObject(java.io.ObjectInputStream in) throws IOException {
        valueString = in.readUTF();
    }

    /**
     * Returning the registered instance keeps identity equality across serialisation. An
     * unregistered string throws IllegalArgumentException, not an ObjectStreamException.
     */
    protected Object readResolve() throws ObjectStreamException {
        return fromString(getClass(), getValueMap(), valueString);
    }

    /**
     * Returns the enumeration in enumClass (the class of interest) specified by
     * aString (the string representation).
     * <p/>
     * Throws an IllegalArgumentException if aString is not handled by the
     * enumeration. NOTE: a null aString simply returns null.
     *
     * @param enumClass the class whose enumerations are desired
     * @param aValueMap Map from the string representation to the matching enumeration
     * @param aString   the string representation of the desired enumeration
     */
    protected static final Object fromString(Class enumClass, Map aValueMap, String aString) throws IllegalArgumentException {
        if (aString == null) return null;
        // The map also holds value keys, so a string equal to some registered value resolves as
        // well.
        Object result = aValueMap.get(aString);
        if (result == null)
            throw new IllegalArgumentException("invalid string value '" + aString +
                    "' representation for enum class " + enumClass.getName());
        return result;
    }

    protected static final Object fromValue(Class enumClass, Map aValueMap, Object aValue) throws IllegalArgumentException {
        // Unlike fromString, a null value is looked up like any other key.
        Object result = aValueMap.get(aValue);
        if (result == null)
            throw new IllegalArgumentException("invalid value '" + aValue +
                    "' for enum class " + enumClass.getName());
        return result;
    }

    public String toString() {
        return valueString;
    }

    public int hashCode() {
        return hashCode;
    }

    public boolean equals(Object anObj) {
        // This stays consistent with hashCode, since one object always has one string.
        return (this == anObj);
    }
}
