package com.jalmedex.utils.thread;

import java.awt.BorderLayout;
import java.awt.TextArea;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * This class lists all threads in a java VM.
 */
public class ThreadLister {

    /**
     * Prints Info about a Thread.
     *
     * @param out the writer on which to print
     * @param t the thread to print info about
     * @param showClasses whether or not the full class names of underlying
     * objects for tht thread should be printed.
     * @param indent the spaces to indent if this is part of a listing.
     */
    private static void printThreadInfo(PrintWriter out,
                                        Thread t,
                                        boolean showClasses, String indent) {
        // Null slots arise when fewer threads exist at enumerate time than activeCount reported.
        if (t == null) return;
        out.println(indent + "Thread: " + t.getName() +
                "  Priority=" + t.getPriority() +
                (t.isDaemon() ? " Daemon" : "") +
                (t.isAlive() ? "" : " Not Alive") +
                (showClasses ? "  Class=" + t.getClass().getName() : ""));
    }

    /**
     * Prints Info about a ThreadGroup.
     *
     * @param out the writer on which to print
     * @param g the threadgroup to print info about
     * @param showClasses whether or not the full class names of underlying
     * objects for tht thread should be printed.
     * @param indent the spaces to indent if this is part of a listing.
     */
    private static void printGroupInfo(PrintWriter out, ThreadGroup g,
                                       boolean showClasses, String indent) {
        if (g == null) return;
        // These counts are estimates. Threads started after counting are left out, and threads
        // that ended leave null slots, which both print methods skip.
        int num_threads = g.activeCount();
        int num_groups = g.activeGroupCount();
        Thread[] threads = new Thread[num_threads];
        ThreadGroup[] groups = new ThreadGroup[num_groups];
        // false limits the arrays to direct members, so each thread and group is printed once,
        // under its own parent.
        g.enumerate(threads, false);
        g.enumerate(groups, false);
        // print out groups info
        out.println(indent + "Thread Group: " + g.getName() +
                "  Max Priority=" + g.getMaxPriority() +
                (g.isDaemon() ? " Daemon" : "") +
                (showClasses ? "  Class=" + g.getClass().getName() : ""));
        // Each nesting level adds four spaces to the indent.
        for (int i = 0; i < num_threads; i++)
            printThreadInfo(out, threads[i], showClasses, indent + "    ");

        for (int i = 0; i < num_groups; i++)
            printGroupInfo(out, groups[i], showClasses, indent + "    ");
    }

    /**
     * For each thread in this virtual machine, report:
     * <p/>
     * <ul>
     * <li>thread name</li>
     * <li>thread priority</li>
     * <li>whether the thread is a daemon thread (if not, it's an application thread)</li>
     * </ul>
     *
     * @param out the writer to which the list should be written
     */
    public static void listAllThreads(PrintWriter out) {
        listAllThreads(out, false);
    }

    /**
     * For each thread in this virtual machine, report:
     * <p/>
     * <ul>
     * <li>thread name</li>
     * <li>thread priority</li>
     * <li>whether the thread is a daemon thread (if not, it's an application thread)</li>
     * </ul>
     *
     * @param out         the writer to which the list should be written
     * @param showClasses whether or not the full class names of underlying
     * objects for tht thread should be printed.
     */
    public static void listAllThreads(final PrintWriter out, final boolean showClasses) {
        // If the AccessController classes cannot be loaded, the NoClassDefFoundError handler below
        // lists without a privileged block.
        try {
            // Under a security manager, getParent and enumerate check access. doPrivileged makes
            // those checks use this class's permissions instead of every caller's.
            AccessController.doPrivileged(new PrivilegedAction() {
                public Object run() {
                    _listAllThreads(out, showClasses);
                    return null;
                }
            });
        } catch (SecurityException se) {
            // Only the text of the original exception is kept in the new message.
            throw new SecurityException("Security policy prevents thread listing: " + se);
        } catch (NoClassDefFoundError ncdfe) {
            // not privileged, just list this...
            _listAllThreads(out, showClasses);
        }
    }

    private static void _listAllThreads(PrintWriter out, boolean showClasses) {
        // Starts at the caller's group and climbs to the root, so the listing covers every group
        // in the VM, not just the caller's subtree.
        ThreadGroup current_thread_group = Thread.currentThread().getThreadGroup();
        ThreadGroup root_thread_group = current_thread_group;

        // now go back to find the root ThreadGroup
        ThreadGroup parent = root_thread_group.getParent();
        // Only the root group has a null parent.
        while (parent != null) {
            root_thread_group = parent;
            parent = parent.getParent();
        }
        printGroupInfo(out, root_thread_group, showClasses, "");
    }


    /**
     * Prints the arguments, one per line, then lists all threads to System.out.
     */
    public static void main(String[] args) {
        // This writer has no autoflush, so nothing appears until the flush at the end.
        PrintWriter out = new PrintWriter(new OutputStreamWriter(System.out));
        out.println("Thread Listing:");
        for (int i = 0; i < args.length; i++) out.println(args[i]);
        ThreadLister.listAllThreads(out);
        out.flush();
    }


    /**
     * This is an Applet that lists all the threads in the VM that is running it.
     */
    public static class Applet extends java.applet.Applet {
        TextArea textarea;

        public void init() {
            textarea = new TextArea();
            setLayout(new BorderLayout());
            add("Center", textarea);
        }

        public void start() {
            // The listing is built in memory and replaces the text area's contents each time
            // start() runs.
            StringWriter sout = new StringWriter();
            PrintWriter out = new PrintWriter(sout);
            listAllThreads(out);
            out.flush();
            textarea.setText(sout.toString());
        }
    }

}
