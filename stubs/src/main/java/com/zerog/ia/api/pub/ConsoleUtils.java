/*
 * Stand-in for com.zerog.ia.api.pub.ConsoleUtils, part of the installer SDK that hosts the custom
 * actions and panels of com.jalmedex.capeconnect.installer (a proprietary host program, served by
 * no registry). Only the members those classes call; the installer itself is not rebuilt.
 */
package com.zerog.ia.api.pub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Console input and output of the console installer, as a service of the console proxy: writes
 * to standard output and reads answers from standard input, one line each.
 */
public class ConsoleUtils {

    private final PrintStream out = System.out;
    private final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

    public void wprintln(String text) {
        out.println(text);
    }

    /**
     * Lists the choices numbered from 1 and returns the 0-based index of the one chosen; an empty
     * answer takes the default, an answer out of range asks again.
     */
    public int createChoiceListAndGetValue(String prompt, Vector choices, int defaultChoice) {
        for (int i = 0; i < choices.size(); i++) {
            out.println((i == defaultChoice ? "->" : "  ") + (i + 1) + "- " + choices.elementAt(i));
        }
        while (true) {
            String answer = readAnswer(prompt + " (DEFAULT: " + (defaultChoice + 1) + "): ");
            if (answer.length() == 0) {
                return defaultChoice;
            }
            try {
                int choice = Integer.parseInt(answer) - 1;
                if (choice >= 0 && choice < choices.size()) {
                    return choice;
                }
            } catch (NumberFormatException e) {
                // asks again
            }
        }
    }

    /** Asks until the answer is Y or N (either case). */
    public boolean promptAndYesNoChoice(String prompt) {
        while (true) {
            String answer = readAnswer(prompt + " (Y/N): ").toUpperCase();
            if (answer.equals("Y") || answer.equals("YES")) {
                return true;
            }
            if (answer.equals("N") || answer.equals("NO")) {
                return false;
            }
        }
    }

    /** Asks until the answer is not empty, unless empty answers are allowed. */
    public String promptAndGetValue(String prompt, boolean allowEmpty) {
        while (true) {
            String answer = readAnswer(prompt + ": ");
            if (allowEmpty || answer.length() > 0) {
                return answer;
            }
        }
    }

    private String readAnswer(String prompt) {
        out.print(prompt);
        out.flush();
        try {
            String line = in.readLine();
            if (line == null) {
                throw new IllegalStateException("console input ended");
            }
            return line.trim();
        } catch (IOException e) {
            throw new IllegalStateException("console input failed", e);
        }
    }
}
