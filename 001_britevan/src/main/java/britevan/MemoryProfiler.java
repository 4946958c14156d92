/*
 * Runs another program's main class in the same JVM while a background thread samples heap usage
 * once a second into a file. main needs a class name and the memprof.out system property. It hands
 * the remaining arguments to the target, starts the logger thread and then calls the target's
 * static main through reflection. The logger writes a header row, then one row per sample of
 * elapsed time and used, free and total memory.
 */
package britevan;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Helper class that logs the MemoryFootprint while running another program's
 * main class.
 */

public class MemoryProfiler {

	public static void main(String[] args) {
		String out = System.getProperty("memprof.out");
		if (false == (args.length < 1 || out == null)) {
			String className = args[0];
			// Arguments after the class name go to the target: for args {"Foo", "a", "b"} the
			// class is Foo and mainArgs is {"a", "b"}.
			String[] mainArgs = new String[args.length - 1];

			for (int i = 0; i < mainArgs.length; ++i)
				mainArgs[i] = args[i + 1];

			startLogging(out);
			execute(className, mainArgs);
		} else {
			System.err
			.println("usage: java -Dmemprof.out=< file> MemoryProfiler <main-class> [args] [...]");
		}

	}

	private static void execute(String className, String[] args) {
		Method main;

		try {
			Class clazz = Class.forName(className);
			// Looks up a main(String[]) declared on the class itself; the String[] class is
			// resolved once from its array descriptor and cached in stringArrayClass.
			main = clazz.getDeclaredMethod("main",
					(stringArrayClass == null) ? (stringArrayClass = classForName("[Ljava.lang.String;")) : stringArrayClass);
		} catch (NoSuchMethodException nsme) {
			System.err.println(className + ".main() not found.");
			return;
		} catch (ClassNotFoundException cnfe) {
			System.err.println("Can't run " + className + ": " + cnfe);
			return;
		} catch (SecurityException se) {
			System.err.println(se);
			return;
		}

		try {
			// The null receiver fits a static main, and the String[] is wrapped in an Object[] so
			// it arrives as the single parameter instead of being spread.
			main.invoke(null, new Object[] {args});
		} catch (IllegalAccessException iae) {
			iae.printStackTrace();
		} catch (IllegalArgumentException iae) {
			iae.printStackTrace();
		} catch (InvocationTargetException ite) {
			// Exceptions thrown by the target's main arrive here wrapped, with the original as the
			// cause.
			ite.printStackTrace();
		} catch (RuntimeException e) {
			System.err.println("RuntimeException thrown by program:");
			e.printStackTrace();
		}

	}

	private static MemLogger memLogger;

	private static void startLogging(String outFilename) {
		memLogger = new MemLogger(outFilename);
		memLogger.start();
	}

	static Class stringArrayClass;

	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}

	private static class MemLogger extends Thread {
		/**
		 * Delay between writing the logs in milliseconds
		 */
		private static final int DELAY = 1000;

		private final String filename;
		private final Runtime runtime = Runtime.getRuntime();

		private long startupTime;
		// holds the string to output
		private StringBuffer buf = new StringBuffer(128);
		/**
		 * When this flag is set to true, the while loop in the run() method will
		 * end soon, and the logging will stop.
		 */
		private volatile boolean shutdown;

		public MemLogger(String filename) {
			super("MemLogger");
			this.filename = filename;
			// As a daemon, the logger never keeps the JVM alive once the target's own threads
			// finish.
			setDaemon(true);
		}

		public void run() {
			FileWriter writer = null;
			try {
				writer = new FileWriter(filename);
				// Relative times count from when the output file is opened, not from JVM start.
				startupTime = System.currentTimeMillis();

				buf.setLength(0);
				appendAndPad("RelTime", 11, true);
				buf.append(' ');
				appendAndPad("UsedMem", 11, true);
				buf.append(' ');
				appendAndPad("FreeMem", 11, true);
				buf.append(' ');
				appendAndPad("TotalMem", 11, true);
				buf.append('\n');
				writer.write(buf.toString());

				while (!shutdown) {
					log(writer);
					// Flushing after every row keeps the file readable during the run and limits
					// what is lost when the daemon thread stops at JVM exit.
					writer.flush();

					try {
						sleep(MemoryProfiler.MemLogger.DELAY);
					} catch (InterruptedException ie) {}
				}
			} catch (IOException ioe) {
				System.err.println("MemLogger ERROR WRITING TO FILE: ");
				ioe.printStackTrace();
			} finally {
				try {
					writer.close();
				} catch (Exception e) {
					/* do nothing */}
			}
		}

		private void log(Writer out) throws IOException {
			long curTime = System.currentTimeMillis();
			long freeMem = runtime.freeMemory();
			long totalMem = runtime.totalMemory();

			long usedMem = totalMem - freeMem;
			long relTime = curTime - startupTime;

			buf.setLength(0);
			appendAndPad(String.valueOf(relTime), 11, true);
			buf.append(' ');
			appendAndPad(String.valueOf(usedMem), 11, true);
			buf.append(' ');
			appendAndPad(String.valueOf(freeMem), 11, true);
			buf.append(' ');
			appendAndPad(String.valueOf(totalMem), 11, true);
			buf.append('\n');
			out.write(buf.toString());

		}

		/**
		 * Pads with spaces up to desiredLen, before s when front is true (right-aligned) or after
		 * it otherwise; a longer s is written whole with no padding, e.g. "1500" at width 11 gets
		 * seven leading spaces.
		 */
		private void appendAndPad(String s, int desiredLen, boolean front) {
			int len = desiredLen - s.length();
			if (front)
				while (len-- > 0)
					buf.append(' ');

			buf.append(s);

			if (!front)
				while (len-- > 0)
					buf.append(' ');
		}

		void shutdown() {
			// The flag is set before the interrupt so the thread, woken from sleep, sees it when
			// the loop condition is checked again.
			shutdown = true;
			interrupt();
		}
	}
}
