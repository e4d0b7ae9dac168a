/*
 * Holds a license's feature mask and answers which feature codes it allows. The constructor splits
 * the mask into a product bit and the higher feature bits, which isEnabled compares against a
 * code. getEnabled and getDisabled filter every code known to LicensingUtils, and the id and
 * description arrays are built from those lists in turn. Each array is built on first use and then
 * kept; the mask fields are assigned only in the constructor, so the cached arrays stay consistent
 * with them.
 */
package com.jalmedex.licensing;

import com.jalmedex.utils.ArrayUtils;
import com.jalmedex.utils.I18NHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FeatureSetImpl implements FeatureSet
{
    // declared before messages so that they are set when it is initialised
    static Class cachedClass;
    
    /**
     * Keys for decode; they must be set before messages, because its initialiser calls decode.
     */
    private static final char CODE[] ={49, 40, 11, 96, 40};

    private static final I18NHelper messages = I18NHelper.getInstance(cachedClass != null ? cachedClass : (cachedClass 
        = loadClass(decode(""))));
    
    /**
     * Raw mask, used only by toString and toShort; lowBit and highBits drive isEnabled.
     */
    private long bits;
    /**
     * bits shifted right by one with sign extension, so a negative mask keeps its top bits set.
     */
    private long highBits;
    /**
     * Bit 0 of bits, either 0 or 1.
     */
    private long lowBit;

    private transient Long[] enabledCache;
    private transient String[] enabledIdsCache;
    private transient String[] enabledDescriptionsCache;

    private transient Long[] disabledCache;
    private transient String[] disabledIdsCache;
    private transient String[] disabledDescriptionsCache;

    FeatureSetImpl(Long bits)
    {
        // Unboxes, so a null Long throws NullPointerException.
        this(bits.longValue());
    }

    FeatureSetImpl(long bits)
    {
        this.bits = bits;
        lowBit = (bits & 0x1);
        highBits = (bits >> 1);
    }

    public boolean isEnabled(Long feature)
    {
        // Example with mask 35: lowBit is 1 and highBits is 17. JMS_TRANSPORT 33 passes, since its
        // bit 0 is 1 and 33 >> 1 = 16, with 16 & 17 = 16. WSDL_2_JAVA 32 fails on bit 0.
        long value = feature.longValue();
        boolean enabled = true;

        // check the lowest bit
        boolean match = (lowBit == (value & 0x1));
        enabled = enabled && match;

        // check that every higher-order bit set in the arg value is also
        // set in the product's higher-order bits
        value = (value >> 1);
        // A code with no higher bits, such as CONNECT_PRODUCT 1, shifts to 0 and always passes
        // this test, so only the product bit decides it.
        match = ((value & highBits) == value);
        enabled = enabled && match;

        return enabled;
    }

    public Long[] getEnabled()
    {
        // Codes are kept in the iteration order of the set from getCodes. The same cached array is
        // returned to every caller, so a change made by one caller shows up in later calls.
        if (enabledCache == null)
        {
            Set codes = LicensingUtils.getCodes();
            List tmp = new ArrayList(codes.size());
            for (Iterator it = codes.iterator(); it.hasNext();)
            {
                Long feature = (Long)it.next();

                if (isEnabled(feature))
                {
                    tmp.add(feature);
                }
            }

            enabledCache = new Long[tmp.size()];

            for (int cnt = 0; cnt < enabledCache.length; cnt++)
            {
                enabledCache[cnt] = (Long)tmp.get(cnt);
            }
        }

        return enabledCache;
    }

    public String[] getEnabledIds()
    {
        // Built from getEnabled, so position n here names the code at position n there.
        if (enabledIdsCache == null)
        {
            Long[] enabled = getEnabled();
            enabledIdsCache = new String[enabled.length];

            for (int cnt = 0; cnt < enabledIdsCache.length; cnt++)
            {
                enabledIdsCache[cnt] = LicensingUtils.getId(enabled[cnt]);
            }
        }

        return enabledIdsCache;
    }

    public String[] getEnabledDescriptions()
    {
        // Goes through getEnabledIds, so the first call also fills the code and id caches; the
        // order matches both.
        if (enabledDescriptionsCache == null)
        {
            String[] enabled = getEnabledIds();
            enabledDescriptionsCache = new String[enabled.length];

            for (int cnt = 0; cnt < enabledDescriptionsCache.length; cnt++)
            {
                enabledDescriptionsCache[cnt] = LicensingUtils.getDescription(enabled[cnt]);
            }
        }

        return enabledDescriptionsCache;
    }

    public boolean isDisabled(Long feature)
    {
        // Pure negation, so each known code lands in exactly one of getEnabled and getDisabled.
        return (!isEnabled(feature));
    }

    public Long[] getDisabled()
    {
        // Same filter as getEnabled with its own cache; the two arrays together cover all of
        // getCodes.
        if (disabledCache == null)
        {
            Set codes = LicensingUtils.getCodes();
            List tmp = new ArrayList(codes.size());
            for (Iterator it = codes.iterator(); it.hasNext();)
            {
                Long feature = (Long)it.next();
                if (isDisabled(feature))
                {
                    tmp.add(feature);
                }
            }
            disabledCache = new Long[tmp.size()];
            for (int cnt = 0; cnt < disabledCache.length; cnt++)
            {
                disabledCache[cnt] = (Long)tmp.get(cnt);
            }
        }
        return disabledCache;
    }

    public String[] getDisabledIds()
    {
        if (disabledIdsCache == null)
        {
            // Built from getDisabled, so the ids match the disabled codes position for position.
            Long[] disabled = getDisabled();
            disabledIdsCache = new String[disabled.length];
            for (int cnt = 0; cnt < disabled.length; cnt++)
            {
                disabledIdsCache[cnt] = LicensingUtils.getId(disabled[cnt]);
            }
        }
        return disabledIdsCache;
    }

    public String[] getDisabledDescriptions()
    {
        if (disabledDescriptionsCache == null)
        {
            // Built from getDisabledIds, so the first call fills all three disabled caches.
            String[] disabled = getDisabledIds();
            disabledDescriptionsCache = new String[disabled.length];
            for (int cnt = 0; cnt < disabledDescriptionsCache.length; cnt++)
            {
                disabledDescriptionsCache[cnt] = LicensingUtils.getDescription(disabled[cnt]);
            }
        }
        return disabledDescriptionsCache;
    }

    public String toString()
    {
        // Lists the enabled descriptions, so the first call builds all three enabled caches.
        return getClass().getName() + decode("") + bits + decode("") +
            ArrayUtils.toString(getEnabledDescriptions()) + "]";
    }

    protected short toShort()
    {
        return toShort(bits);
    }

    protected static short toShort(long bits)
    {
        // Keeps only bit 0, the product selector: 0 for a Studio mask and 1 for a Connect mask.
        return (short)(1 & bits);
    }
    
    static Class loadClass(String cn)
    {
        try
        {
            // A missing class becomes NoClassDefFoundError, which stops this class's
            // initialisation.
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
        // Each char is XORed with CODE[index % 5]; for index 9 the key is CODE[4].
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
