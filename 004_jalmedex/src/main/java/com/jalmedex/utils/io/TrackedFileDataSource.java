package com.jalmedex.utils.io;

import com.jalmedex.utils.IdentityKey;

import java.io.File;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.activation.FileDataSource;

/**
 * A vanilla javax.activation.FileDataSource together with a facility for
 * tracking leaked (i.e. un-closed) streams.
 * 
 * To enable this facility set the following system property:<br>
 * &nbsp;&nbsp;<code>debug.filedatasource.time=<latetime></code><br>
 * where <latetime> is the number of milliseconds after which a warning is
 * generated for leaked streams.
 * 
 * Leaked streams are reported to stdout.
 * 
 * When this facility is enabled, a background thread is started to monitor open
 * streams. This thread will run until {@link TrackedFileDataSource#stop()} is
 * called.
 * 
 */
public class TrackedFileDataSource extends FileDataSource {
	public static final String CHECK_TIME_PROPERTY = "debug.filedatasource.time";

	private static int checkTime = 0;

	/**
	 * This set exists only while tracking is enabled. Only streams wrapped while it is enabled
	 * call opened and closed.
	 */
	private static Set open = null;

	/**
	 * The warning generator thread. Started up (only if the check time system
	 * property is positive) when the class is loaded. It can be stopped
	 * dynamically.
	 */
	private static CheckThread checkThread = null;

	/**
	 * This thread scans the set of open "streams". It works by using the rule
	 * <pre>
	 * &lt;timestamp-open&gt; &lt; &lt;current-time&gt; - &lt;monitor-time&gt;
	 * </pre>
	 * implies this stream is open for too long.
	 * 
	 */
	private static class CheckThread extends Thread {
		/**
		 * period to check
		 */
		private final int time;

		/**
		 * The <b>id</b> of this set must not change.
		 */
		private final Set open;

		CheckThread(int checkTime, Set openMap) {
			super("Debug FileDataSource checker");
			time = checkTime;
			open = openMap;
			// Daemon thread, so the checker does not keep the JVM alive.
			setDaemon(true);
		}

		/**
		 * @see java.lang.Runnable#run()
		 */
		public void run() {
			try {
				for (;;) {
					// Scanning every half period means a leak is first reported between time and
					// 1.5 times time after opening. For example, with 10000 ms it checks every
					// 5000 ms. A leaked stream is reported again on every later scan while it
					// stays open.
					Thread.sleep(time / 2);

					// The set's lock is held for the whole scan, so opened and closed block until
					// it finishes.
					synchronized (open) {
						long cutoff = System.currentTimeMillis() - time;
						for (Iterator iter = open.iterator(); iter.hasNext();) {
							IdentityKey key = (IdentityKey) iter.next();
							Tracked tracked = (Tracked) key.getKey();
							TrackedInfo info = tracked.getTrackedInfo();
							if (info.timestamp < cutoff) {
								outputTrace(info);
							}
						}
					}
				}
			} catch (Exception e) {
				// stop now
			}
		}

		/**
		 * @param info
		 */
		void outputTrace(TrackedInfo info) {
			StringWriter swriter = new StringWriter(1024);
			PrintWriter pwriter = new PrintWriter(swriter);

			// The Exception was created when the stream was opened, so its stack shows who opened
			// it.
			info.exception.printStackTrace(pwriter);
			pwriter.flush();
			String stack = swriter.toString();
			pwriter.close();

			System.out.println("TrackedFileDataSource: '" + info.fileName
					+ "' not closed after " + time
					+ "msec:\n It was opened at the following location:\n   "
					+ stack);

		}

	}

	private static class TrackedInfo {
		long timestamp;
		Exception exception;
		String fileName;

		public TrackedInfo(String fileName) {
			this.fileName = fileName;
			timestamp = System.currentTimeMillis();
			// This Exception is never thrown. It only records the opening call stack.
			exception = new Exception();
		}
	}

	private interface Tracked {
		TrackedInfo getTrackedInfo();
	};

	private static class StampedInputStream extends FilterInputStream implements
			Tracked {
		private final TrackedInfo trackedInfo;
		private final TrackedFileDataSource owner;

		/**
		 * @param in
		 */
		public StampedInputStream(TrackedFileDataSource owner, InputStream in) {
			super(in);
			this.owner = owner;
			trackedInfo = new TrackedInfo(owner.getFile().getAbsolutePath());
		}

		public TrackedInfo getTrackedInfo() {
			return trackedInfo;
		}

		/**
		 * @see java.io.FilterInputStream#close()
		 */
		public void close() throws IOException {
			// The stream is removed from tracking before closing, so it is untracked even if close
			// throws.
			owner.closed(this);
			super.close();
		}

	}

	private static class StampedOutputStream extends FilterOutputStream
			implements Tracked {
		private final TrackedInfo trackedInfo;
		private final TrackedFileDataSource owner;

		/**
		 * @param out
		 */
		public StampedOutputStream(TrackedFileDataSource owner,
				OutputStream out) {
			super(out);
			this.owner = owner;
			trackedInfo = new TrackedInfo(owner.getFile().getAbsolutePath());
		}

		public TrackedInfo getTrackedInfo() {
			return trackedInfo;
		}

		/**
		 * @see java.io.FilterOutputStream#close()
		 */
		public void close() throws IOException {
			owner.closed(this);
			super.close();
		}

	}

	public TrackedFileDataSource(File file) {
		super(file);
	}

	public TrackedFileDataSource(String s) {
		super(s);
	}

	public InputStream getInputStream() throws IOException {
		InputStream result = super.getInputStream();
		// Streams are wrapped only while tracking is on. Otherwise the plain FileDataSource stream
		// is returned.
		if (checkThread != null) {
			result = new StampedInputStream(this, result);
			opened(result);
		}
		return result;
	}

	public OutputStream getOutputStream() throws IOException {
		OutputStream result = super.getOutputStream();
		if (checkThread != null) {
			result = new StampedOutputStream(this, result);
			opened(result);
		}
		return result;
	}

	/**
	 * Registers a newly opened stream for tracking, keyed by identity.
	 */
	void opened(Object obj) {
		synchronized (open) {
			// IdentityKey makes the set match this exact object rather than relying on equals.
			open.add(new IdentityKey(obj));
		}
	}

	/**
	 * Removes a closed stream from tracking.
	 */
	void closed(Object obj) {
		synchronized (open) {
			open.remove(new IdentityKey(obj));
		}
	}

	/**
	 * This can be invoked dynamically to remove open stream tracking.
	 */
	public static void stop() {
		// we don't synchronise as this is a debug tool
		if (checkThread != null) {
			// After this, new streams are no longer wrapped. The set is kept, so streams opened
			// earlier still deregister when closed.
			Thread t = checkThread;
			checkThread = null;
			t.interrupt();
		}
	}

	static {
		try {
			// Integer.getInteger returns null when the property is unset or not a number. The
			// resulting exception is caught and checkTime stays 0.
			checkTime = Integer.getInteger(CHECK_TIME_PROPERTY).intValue();
		} catch (Throwable t) {
			// not set or bad value
		}

		// Zero or a negative value leaves tracking disabled.
		if (checkTime > 0) {
			open = new java.util.HashSet();
			checkThread = new CheckThread(checkTime, open);
			checkThread.start();
		}
	}
}
