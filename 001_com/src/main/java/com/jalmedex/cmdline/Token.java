package com.jalmedex.cmdline;

/**
 * A command-line argument known to {@link ApplicationSettings}: written "-name", followed by
 * its value unless it is a switch. The flags are bits:
 * <ul>
 * <li>{@link #SWITCH} (2): the argument takes no value;</li>
 * <li>{@link #VALUE_LIST} (4): one occurrence takes all following words up to the next known
 *     argument;</li>
 * <li>{@link #REPEATABLE} (8): the argument may be given more than once;</li>
 * <li>{@link #REQUIRED} (32): the argument must be given.</li>
 * </ul>
 */
abstract class Token
{
    static final int SWITCH = 2;
    static final int VALUE_LIST = 4;
    static final int REPEATABLE = 8;
    static final int REQUIRED = 32;

    private final String name;
    private final String description;
    private final String valueName;
    private final int flags;
    /** How often the argument was given in the last parse. */
    private int occurrences;

    Token(String name, String description, String valueName, int flags)
    {
        this.name = name;
        this.description = description;
        this.valueName = valueName;
        this.flags = flags;
    }

    String getName()
    {
        return name;
    }

    boolean hasFlag(int flag)
    {
        return (flags & flag) != 0;
    }

    int getOccurrences()
    {
        return occurrences;
    }

    /**
     * Forgets the values of an earlier parse.
     */
    void reset()
    {
        occurrences = 0;
        clearValues();
    }

    /**
     * Records one occurrence of the argument with its values (none for a switch).
     */
    void occurred(java.util.List values)
    {
        occurrences++;
        for (int i = 0; i < values.size(); i++) {
            addValue((String)values.get(i));
        }
    }

    abstract void clearValues();

    abstract void addValue(String value);

    /**
     * The default shown in the usage text, or null for none.
     */
    abstract String getDefaultText();

    /**
     * One line of the usage text, e.g. "  -s <value>   server URL (default: http://...)".
     */
    String getUsageLine()
    {
        StringBuffer line = new StringBuffer("  -").append(name);
        if (!hasFlag(SWITCH)) {
            String value = valueName == null || valueName.length() == 0 ? "value" : valueName;
            line.append(" <").append(value).append('>');
            if (hasFlag(VALUE_LIST)) {
                line.append(" ...");
            }
        }
        while (line.length() < 28) {
            line.append(' ');
        }
        line.append(' ').append(description);
        if (hasFlag(REQUIRED)) {
            line.append(" (required)");
        }
        if (hasFlag(REPEATABLE)) {
            line.append(" (may be repeated)");
        }
        String defaultText = getDefaultText();
        if (defaultText != null) {
            line.append(" (default: ").append(defaultText).append(')');
        }
        return line.toString();
    }
}
