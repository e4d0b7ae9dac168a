package com.jalmedex.cmdline;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads answers typed at the console.
 */
public class UserInput
{
    private static BufferedReader in;

    private UserInput()
    {
    }

    /**
     * Prints the prompt to System.out and reads one line from System.in.
     *
     * @return the line without its line terminator, or null at the end of the input
     */
    public static synchronized String read(String prompt) throws IOException
    {
        System.out.print(prompt);
        System.out.flush();
        if (in == null) {
            in = new BufferedReader(new InputStreamReader(System.in));
        }
        return in.readLine();
    }
}
