package com.jalmedex.cmdline;

/**
 * A command-line switch: getValue() is true when "-name" was given, else the default.
 */
public class BooleanToken extends Token
{
    private final boolean defaultValue;
    private boolean given;

    /**
     * @param name the argument name, given as "-name"
     * @param description the text shown in the usage
     * @param valueName unused for a switch
     * @param flags the {@link Token} flag bits (2 for a switch)
     * @param defaultValue the value when the switch is not given
     */
    public BooleanToken(String name, String description, String valueName, int flags,
                        boolean defaultValue)
    {
        super(name, description, valueName, flags | SWITCH);
        this.defaultValue = defaultValue;
    }

    public boolean getValue()
    {
        return given || defaultValue;
    }

    void clearValues()
    {
        given = false;
    }

    void occurred(java.util.List values)
    {
        super.occurred(values);
        given = true;
    }

    void addValue(String value)
    {
    }

    String getDefaultText()
    {
        return null;
    }
}
