/*
 * Prints a tree of every thread group and thread reachable from the root group to any PrintWriter.
 * listAllThreads climbs from the calling thread's group to the root. printGroupInfo then prints
 * one line for each group and recurses, calling printThreadInfo for each thread and indenting four
 * more spaces at each level. The listing runs inside a privileged action. main writes it to
 * standard output, and the nested Applet shows it in a text area on each start.
 */
package com.jalmedex.utils.thread;

import java.awt.BorderLayout;
import java.awt.TextArea;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * Utility to display thread list.  Run the application version inline and 
 * the applet version in an appletviewer or browser.
 **/
public class ThreadLister {

    /**
     * Print out information about Thread t
     **/
    private static void printThreadInfo(PrintWriter out, Thread t, boolean showClasses, String indent) {
        if (t == null)
            return;
        out.println(indent + "Thread: " + t.getName() +
                "  Priority=" + t.getPriority() +
                        (t.isDaemon() ? " Daemon" : "") +
                        (t.isAlive() ? "" : " Not Alive") +
                        (showClasses ? ("  Class=" + t.getClass().getName()) : ""));
    }

    /**
     * Print information about the thread group and its threads and subgroups
     **/
    private static void printGroupInfo(PrintWriter out, ThreadGroup g, boolean showClasses, String indent) {
        if (g == null)
            return;
        // Both counts are estimates. If fewer threads or groups exist when enumerate runs, the
        // trailing array slots stay null, and the null checks at the top of the two print methods
        // skip them.
        int num_threads = g.activeCount();
        int num_groups = g.activeGroupCount();
        Thread threads[] = new Thread[num_threads];
        ThreadGroup groups[] = new ThreadGroup[num_groups];

        // Passing false lists only direct members, because each subgroup prints its own threads
        // through the recursion below.
        g.enumerate(threads, false);
        g.enumerate(groups, false);

        out.println(indent + "Thread Group: " + g.getName() +
                "  Max Priority=" + g.getMaxPriority() +
                        (g.isDaemon() ? " Daemon" : "") +
                        (showClasses ? ("  Class=" + g.getClass().getName()) : ""));

        for (int i = 0; i < num_threads; i++)
            printThreadInfo(out, threads[i], showClasses, indent + "    ");
        for (int i = 0; i < num_groups; i++)
            printGroupInfo(out, groups[i], showClasses, indent + "    ");
    }

    /**
     * Find the root thread group and list it recursively
     **/
    public static void listAllThreads(PrintWriter out) {
        listAllThreads(out, false);
    }

    public static void listAllThreads(final PrintWriter out, final boolean showClasses) {
        try {
            try {
                AccessController.doPrivileged(new PrivilegedAction() {
                    public Object run() {
                        _listAllThreads(out, showClasses);
                        return null;
                    }
                });
            } catch (SecurityException se) {
                // A denied permission is rethrown as a new SecurityException whose message
                // includes the original exception.
                throw new SecurityException("Security policy prevents thread listing: " + se);
            }
        } catch (NoClassDefFoundError ncdfe) {
            // If the privileged call raises NoClassDefFoundError, the listing is run directly
            // without the privileged wrapper.
            _listAllThreads(out, showClasses);
        }
    }

    private static void _listAllThreads(PrintWriter out, boolean showClasses) {
        ThreadGroup current_thread_group = Thread.currentThread().getThreadGroup();
        ThreadGroup root_thread_group = current_thread_group;
        ThreadGroup parent;
        // Follows parent links until getParent returns null. That group is the root, so the output
        // also covers groups above the caller's own group.
        while ((parent = root_thread_group.getParent()) != null)
            root_thread_group = parent;

        printGroupInfo(out, root_thread_group, showClasses, "");
    }

    /**
     * Prints the arguments, one per line, then lists all threads to System.out.
     */
    public static void main(String[] args) {
        PrintWriter out = new PrintWriter(new OutputStreamWriter(System.out));
        out.println("Thread Listing:");
        for (int i = 0; i < args.length; i++) out.println(args[i]);
        ThreadLister.listAllThreads(out);
        // The flush is needed because the PrintWriter buffers its output to System.out. System.out
        // itself is left open.
        out.flush();
    }

    public static class Applet extends java.applet.Applet {
        TextArea textarea;

        public void init() {
            textarea = new TextArea();
            this.setLayout(new BorderLayout());
            this.add("Center", textarea);
        }

        public void start() {
            StringWriter sout = new StringWriter();
            PrintWriter out = new PrintWriter(sout);
            listAllThreads(out);
            out.flush();
            // Each start builds the listing into a string again and replaces the whole contents of
            // the text area.
            textarea.setText(sout.toString());
        }
    }

}
