/*
 * Command-line check that passes four arguments to KeyChecker.check and prints one of several
 * messages, each rebuilt by decode. The public counter a is shared with CheckLicense, which reads
 * it. While a is zero, main requires exactly four arguments and runs the key check. Once a is
 * nonzero, the check is skipped and the argument count alone picks the message. main increments a
 * at the end only when LicensingException.a is true, so later runs in the same JVM take the skip
 * path.
 */
package com.jalmedex.lic.client.checker;

import com.jalmedex.lic.client.KeyChecker;
import com.jalmedex.licensing.LicensingException;

/**
 * This class will check that the licence in use is valid.
 */
public class CheckLicence
{
    /**
     * Starts at zero and only grows, by one per main run while LicensingException.a is set;
     * CheckLicense reads it, and any nonzero value makes both mains skip the key check.
     */
    public static int a;

    public static void main(String[] args)
    {
        int count = a;
        int len = args.length;
        if (count == 0)
        {
            // Any count other than four ends the JVM with status -1 before args is indexed, so
            // args[3] cannot go out of range.
            if (!(len == 4))
            {
                System.out.println(decode(""));
                System.exit(-1);
            }
            if (KeyChecker.check(args[0], args[1], args[2], args[3]))
                len = 1;
            else
                len = 0;
        }
        // On the check path len is 1 for pass and 0 for fail; on the skip path it still holds
        // args.length, so running with two arguments prints the first message and then the extra
        // one.
        if (!(len == 0))
        {
            System.out.println(decode(""));
            if (!(count == 0))
                System.out.println(decode(""));
        }
        else
        {
            System.out.println(decode(""));
        }
        if (LicensingException.a)
            a = count + 1;
    }

    /**
     * Decodes an obfuscated string.
     */
    private static String decode(String s)
    {
        // Each char is XORed in place with CODE[index % 5], so index 7 uses CODE[2]; XOR undoes
        // itself, so the same keys turn a result back into its input.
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
    
    /**
     * Keys used by decode.
     */
    private static final char CODE[] ={116, 16, 101, 49, 93};
}
