/*
 * Licensing exception that records which feature code was refused. Its default message comes from
 * a message bundle tied to a class that is resolved by name when this class is initialised. The
 * feature's description, looked up through LicensingUtils, is filled into that message. The id and
 * description getters turn the stored code back into text on each call.
 */
package com.jalmedex.licensing;

import com.jalmedex.utils.I18NHelper;

public class FeatureDisabledException extends LicensingException
{
    // declared before messages so that they are set when it is initialised
    static Class cachedClass;
    
    /**
     * Keys for decode; they must be set before messages, which calls decode during initialisation.
     */
    private static final char CODE[] ={90, 93, 49, 115, 105};

    /**
     * Runs once during class initialisation and stores the resolved class in cachedClass. If the
     * lookup fails, loadClass throws NoClassDefFoundError and this class cannot initialise.
     */
    private static final I18NHelper messages = I18NHelper.getInstance(cachedClass
        != null ? cachedClass : (cachedClass = loadClass(decode(""))));

    private Long feature;

    /**
     * The bundle message takes the feature's description as its argument; the code is stored only
     * after super returns.
     */
    public FeatureDisabledException(Long feature)
    {
        super(messages.msg(decode(""),
              LicensingUtils.getDescription(feature)));

        this.feature = feature;
    }

    /**
     * Uses the given message as is, so no bundle lookup or description lookup happens.
     */
    public FeatureDisabledException(String s, Long feature)
    {
        super(s);

        this.feature = feature;
    }

    public Long getFeature()
    {
        return feature;
    }

    /**
     * Not cached: each call resolves the stored code again through LicensingUtils.
     */
    public String getFeatureId()
    {
        return LicensingUtils.getId(getFeature());
    }

    public String getFeatureDescription()
    {
        return LicensingUtils.getDescription(getFeature());
    }

    /**
     * Turns the checked ClassNotFoundException into an Error, keeping its message, so it can be
     * called from a static field initialiser.
     */
    static Class loadClass(String cn)
    {
        try
        {
            return Class.forName(cn);
        }
        catch (ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
    
    /**
     * Decodes an obfuscated string.
     */
    private static String decode(String s)
    {
        // XORs each char with CODE[index % 5] in place and returns the result as a new String.
        char c[] = s.toCharArray();
        int state = 0;
        int index = 0;
        int length = c.length;
        if (length > 1)
            state = 1;
        for (;;)
        {
            if (state != 0)
            {
                if (index < length)
                {
                    state = 0;
                    continue;
                }
                return new String(c);
            }
            char d[] = c;
            int pos = index;
            for (;;)
            {
                char ch = d[pos];
                char key;
                switch (index % 5)
                {
                    case 0:
                        key = CODE[0]; break;
                    case 1:
                        key = CODE[1]; break;
                    case 2:
                        key = CODE[2]; break;
                    case 3:
                        key = CODE[3]; break;
                    default:
                        key = CODE[4]; break;
                }
                state = ch;
                int k = key;
                state = state ^ k;
                char decoded = (char)state;
                d[pos] = decoded;
                index++;
                if (length != 0)
                {
                    state = 1;
                    break;
                }
                d = c;
                pos = length;
            }
        }
    }
}
