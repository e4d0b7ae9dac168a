/*
 * Licensing exception raised for a license that has expired, keeping the license object for
 * handlers. Its default message comes from a message bundle tied to a class resolved by name when
 * this class is initialised. The license's file and its expiry date as text are filled into that
 * message.
 */
package com.jalmedex.licensing;

import com.jalmedex.utils.I18NHelper;

/**
 * This exception signals an expired license.
 */
public class LicenseExpiredException extends LicensingException
{
    // declared before messages so that they are set when it is initialised
    private static final char CODE[] ={9, 121, 87, 79, 9};
    /**
     * Filled in during messages' initialiser, so the class lookup happens once.
     */
    static Class cachedClass;

    /**
     * If the named class cannot be found, loadClass throws NoClassDefFoundError and this class
     * cannot initialise.
     */
    private static final I18NHelper messages = I18NHelper.getInstance(cachedClass != null ? cachedClass : 
                                                                      (cachedClass = loadClass(decode(""))));

    private License license;

    public LicenseExpiredException(License license)
    {
        // The file and expiry string are read before super runs, so a null license throws
        // NullPointerException here.
        super(messages.msg(decode(""),
                           license.getFile(),
                           license.getExpirationDateAsString()));
        this.license = license;
    }

    public LicenseExpiredException(String message, License license)
    {
        // Uses the given message directly, skipping the bundle, so license may be null on this
        // path.
        super(message);
        this.license = license;
    }

    public License getLicense()
    {
        return license;
    }
    
    /**
     * Rethrows a lookup failure as an Error with the same message, which a static initialiser can
     * throw without declaring it.
     */
    static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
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
        // Its keys differ from those of the other classes, so each string only comes out right in
        // the class it was written for.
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
