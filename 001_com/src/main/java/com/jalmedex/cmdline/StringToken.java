package com.jalmedex.cmdline;

import java.util.ArrayList;
import java.util.List;

/**
 * A command-line argument with a text value: "-name value". A repeatable token collects one value
 * per occurrence.
 */
public class StringToken extends Token
{
    private final String defaultValue;
    private final List values = new ArrayList();

    /**
     * @param name the argument name, given as "-name"
     * @param description the text shown in the usage
     * @param valueName the name of the value in the usage ("" for "value")
     * @param flags the {@link Token} flag bits
     * @param defaultValue the value when the argument is not given, or null
     */
    public StringToken(String name, String description, String valueName, int flags,
                       String defaultValue)
    {
        super(name, description, valueName, flags);
        this.defaultValue = defaultValue;
    }

    /**
     * The first value given, or the default when none was given.
     */
    public String getValue()
    {
        return values.isEmpty() ? defaultValue : (String)values.get(0);
    }

    /**
     * The value at the given index, in command-line order.
     *
     * @throws IndexOutOfBoundsException unless 0 <= index < numberOfValues()
     */
    public String getValue(int index)
    {
        return (String)values.get(index);
    }

    /**
     * The number of values given on the command line (the default is not counted).
     */
    public int numberOfValues()
    {
        return values.size();
    }

    void clearValues()
    {
        values.clear();
    }

    void addValue(String value)
    {
        values.add(value);
    }

    String getDefaultText()
    {
        return defaultValue;
    }
}
