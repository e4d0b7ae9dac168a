package com.jalmedex.cmdline;

import java.util.ArrayList;
import java.util.List;

/**
 * The command-line arguments of a tool. Tokens are registered with addToken; parseArgs fills
 * them from the command line. An unknown argument, a missing value or a missing required argument
 * prints the usage with the reason and fails with an exception.
 */
public class ApplicationSettings
{
    private final String name;
    private final List tokens = new ArrayList();

    public ApplicationSettings()
    {
        this(null);
    }

    /**
     * @param name the tool name shown in the usage
     */
    public ApplicationSettings(String name)
    {
        this.name = name;
    }

    public void addToken(StringToken token)
    {
        tokens.add(token);
    }

    public void addToken(BooleanToken token)
    {
        tokens.add(token);
    }

    /**
     * Sets the registered tokens from the command line. Values of an earlier parse are dropped.
     *
     * @throws Exception after printUsage, if the arguments do not fit the tokens
     */
    public void parseArgs(String[] args) throws Exception
    {
        for (int i = 0; i < tokens.size(); i++) {
            ((Token)tokens.get(i)).reset();
        }

        int i = 0;
        while (i < args.length) {
            Token token = findToken(args[i]);
            if (token == null) {
                printUsage("unknown argument: " + args[i]);
                return;
            }
            if (token.getOccurrences() > 0 && !token.hasFlag(Token.REPEATABLE)) {
                printUsage("argument given more than once: " + args[i]);
                return;
            }
            i++;
            List values = new ArrayList();
            if (token.hasFlag(Token.VALUE_LIST)) {
                while (i < args.length && findToken(args[i]) == null) {
                    values.add(args[i++]);
                }
                if (values.isEmpty()) {
                    printUsage("missing value for argument: -" + token.getName());
                    return;
                }
            }
            else if (!token.hasFlag(Token.SWITCH)) {
                if (i >= args.length) {
                    printUsage("missing value for argument: -" + token.getName());
                    return;
                }
                values.add(args[i++]);
            }
            token.occurred(values);
        }

        for (int t = 0; t < tokens.size(); t++) {
            Token token = (Token)tokens.get(t);
            if (token.hasFlag(Token.REQUIRED) && token.getOccurrences() == 0) {
                printUsage("missing argument: -" + token.getName());
                return;
            }
        }
    }

    /**
     * Prints the reason (if any) and the list of arguments to System.err. With a non-empty
     * reason, then throws an exception with the reason as its message; with an empty or null
     * reason, returns normally.
     */
    public void printUsage(String reason) throws Exception
    {
        if (reason != null && reason.length() > 0) {
            System.err.println(reason);
        }
        System.err.println("Usage: " + (name == null ? "" : name + " ") + "[arguments]");
        for (int i = 0; i < tokens.size(); i++) {
            System.err.println(((Token)tokens.get(i)).getUsageLine());
        }
        if (reason != null && reason.length() > 0) {
            throw new Exception(reason);
        }
    }

    /**
     * The token an argument names ("-name"), or null.
     */
    private Token findToken(String arg)
    {
        if (arg == null || !arg.startsWith("-")) {
            return null;
        }
        String tokenName = arg.substring(1);
        for (int i = 0; i < tokens.size(); i++) {
            Token token = (Token)tokens.get(i);
            if (token.getName().equals(tokenName)) {
                return token;
            }
        }
        return null;
    }
}
