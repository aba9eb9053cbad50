/*
 * Static, process-wide logger whose state is held in static fields shared by every caller. init
 * sets the enable flag, the level threshold and an optional file path, and setDefault turns
 * logging off again. log filters each message by level, prints it to standard output and hands it
 * to writeLog, which appends a timestamped line to the file.
 */
package lorvivex.utils;

import lorvivex.data.AppConstants;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.AccessControlException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class AppLog implements AppConstants {

	public static boolean getState() {
		return mEnable;
	}

	public static int getLogLevel() {
		return mLogLevel;
	}

	public static String getLogFile() {
		return mLogFile;
	}

	public static void setDefault() {
		mEnable = false;
		mLogFile = null;
		mLogLevel = LOG_NONE;
	}

	/**
	 * Levels run 0 to 3 and are printed when logging is enabled and the level is at or below
	 * mLogLevel; a level of 4 or more passes the range test but gets an empty name.
	 */
	public static void log(int level, String msg) {
		// A level is printed only when it is above LOG_NONE and not above the configured
		// threshold, so raising mLogLevel admits more levels.
		if (mEnable && level > LOG_NONE && level <= mLogLevel) {

			String level_name = "";
			if (level == LOG_ERROR) {
				level_name = ERROR_STR;
			} else if (level == LOG_WARNING) {
				level_name = WARNING_STR;
			} else if (level == LOG_DEBUG) {
				level_name = DEBUG_STR;
			} else if (level == LOG_INFO) {
				level_name = INFO_STR;
			}

			System.out.println(level_name + ": " + msg);
			// Passes the same label so the file line matches the console line.
			writeLog(level_name, msg);
		} else if (mLogLevel == LOG_NONE && level == LOG_ERROR) {
			// errors are still printed when no log level is set
			System.out.println(msg);
		}
	}

	/**
	 * Write msg to log file. If log file is null, ignore.
	 * 
	 */
	private static void writeLog(String level_str, String msg) {
		// A null message is still printed to the console by log but never reaches the file.
		if (mLogFile == null || msg == null) {
			return;
		}

		Date d = new GregorianCalendar().getTime();
		String tDate = "";
		try {
			// The pattern gives day name, month name, day, year and 24-hour time; Date.toString is
			// used if formatting fails.
			SimpleDateFormat formatter = new SimpleDateFormat("EEE MMM dd yyyy HH:mm:ss");
			tDate = formatter.format(d);
		} catch (java.lang.IllegalArgumentException e) {
			tDate = d.toString();
		}

		String line = tDate + ", " + level_str + ": " + msg + "\n";

		try {
			File file = new File(mLogFile);
			// A missing file has length 0 and mode "rw" creates it, so the first write starts a
			// new file and later ones append.
			long fileLength = file.length();

			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			raf.seek(fileLength);
			// writeBytes keeps only the low eight bits of each character.
			raf.writeBytes(line);
			raf.close();
		} catch (IOException ioe) {
			// On failure the message goes to the console instead and is not retried.
			System.out.println("Log Msg: " + msg);
			System.out.println("Failed to open log file (" + mLogFile + ") for writing log msg. " + ioe.toString());
		} catch (AccessControlException ace) {
			System.out.println("Log Msg: " + msg);
			System.out.println("Failed to open log file (" + mLogFile + ") for writing log msg. " + ace.toString());
		}
	}

	public static void init(String logLevel, String fileName) {
		// A null or non-numeric level keeps the previous threshold, but logging is enabled either
		// way.
		if (logLevel != null && AppUtils.isNumber(logLevel)) {
			mLogLevel = Integer.parseInt(logLevel);
		}
		mEnable = true;
		mLogFile = fileName;
	}

	/**
	 * Sets all three values as given, with no range check on level.
	 */
	public static void init(boolean state, int level, String fileName) {
		mEnable = state;
		mLogLevel = level;
		mLogFile = fileName;
	}

	private static String mLogFile = null;
	private static int mLogLevel = LOG_NONE;
	private static boolean mEnable = false;

}
