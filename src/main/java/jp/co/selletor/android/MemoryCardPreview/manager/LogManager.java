package jp.co.selletor.android.MemoryCardPreview.manager;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Optional;

import jp.co.selletor.android.MemoryCardPreview.application.MainApplication;

/**
 * Log Manager, built to log every log event from the app.
 * 
 */
public final class LogManager {

	/** Const value to get log tag */
	public static final String TAG = LogManager.class.getSimpleName();

	/** Const value for debug level. */
	public static final int LEVEL_DEBUG = Log.DEBUG;

	/** Const value for information level. */
	public static final int LEVEL_INFO = Log.INFO;

	/** Const value for warning level. */
	public static final int LEVEL_WARN = Log.WARN;

	/** Const value for error level. */
	public static final int LEVEL_ERROR = Log.ERROR;

	/** Const value for assertion level. */
	public static final int LEVEL_ASSERT = Log.ASSERT;

	/** Constant for DEBUG message type. */
	private static final String DEBUG = "DEBUG";

	/** Constant for INFO message type. */
	private static final String INFO = "INFO";

	/** Constant for WARNING message type. */
	private static final String WARN = "WARN";

	/** Constant for ERROR message type. */
	private static final String ERROR = "ERROR";

	/** Constant for ASSERTION message type. */
	private static final String ASSERT = "ASSERT";

	/** The default string format for the log message. */
	private static final String MESSAGE_FORMAT = "[%s] [%s] [%s] - [%s]";

	/** The default date format. */
	private static final String DATE_FORMAT_STRING = "yyyy-MM-dd HH:mm:ss.SSS";

	/** The default log folder path, null while external storage is unavailable. */
	private static final String DEFAULT_LOG_FOLDER_PATH = Optional.ofNullable(MainApplication.getInstance()
			.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)).map(File::getAbsolutePath).orElse(null);

	/** The default log file name. */
	private static final String DEFAULT_LOG_FILE_NAME = "nfc_preview.log";

	/** The max size of the log file. */
	// 3 MB
	private static final int MAX_LOG_FILE_SIZE = 1024 * 1024 * 3;

	/** Whether we should log to the file or not. */
	private static boolean sFileDebug = false;

	/** The current log level. defaulted as INFO. */
	private static int sLogLevel = LEVEL_INFO;

	/**
	 * Empty constructor for log manager class
	 */
	private LogManager() {
	}

	/**
	 * Enables or disables the log file.
	 * 
	 * @param enabled true to enable, false otherwise.
	 */
	public static synchronized void enableFileDebug(final boolean enabled) {
		sFileDebug = enabled;
	}

	/**
	 * Sets the log level. This level shall be used by the {@link LogManager#isLoggable(int)} to
	 * check if the calling log method shall be shown or not.
	 * 
	 * @param loglevel The log level.
	 */
	public static synchronized void setLogLevel(final int loglevel) {
		sLogLevel = loglevel;
	}

	/**
	 * Debug log Android specific
	 * 
	 * @param tag the unique tag
	 * @param message the message
	 */
	public static void d(final String tag, final String message) {

		if (isLoggable(Log.DEBUG)) {
			// Appending "" turns a null message into the text "null" before it reaches Log. The
			// file copy sits inside the level check too, so the file never holds a message that
			// logcat skipped.
			Log.d(tag, message + "");
			if (sFileDebug) {
				appendLogToFile(buildString(DEBUG, tag, message));
			}
		}
	}

	/**
	 * Debug log Android specific
	 * 
	 * @param tag the unique tag
	 * @param ex the exception
	 */
	public static void d(final String tag, final Throwable ex) {
		// A null exception message is logged as "null". A null ex throws NullPointerException
		// here.
		d(tag, ex.getMessage() + "");
	}

	/**
	 * Information log Android specific
	 * 
	 * @param tag the unique tag
	 * @param message the message
	 */
	public static void i(final String tag, final String message) {

		if (isLoggable(Log.INFO)) {
			Log.i(tag, message + "");

			if (sFileDebug) {
				appendLogToFile(buildString(INFO, tag, message));
			}
		}
	}

	/**
	 * Information log Android specific
	 * 
	 * @param tag the unique tag
	 * @param ex the exception
	 */
	public static void i(final String tag, final Throwable ex) {
		i(tag, ex.getMessage() + "");
	}

	/**
	 * Warning log Android specific
	 * 
	 * @param tag the unique tag
	 * @param message the message
	 */
	public static void w(final String tag, final String message) {

		if (isLoggable(Log.WARN)) {
			Log.w(tag, message + "");

			if (sFileDebug) {
				appendLogToFile(buildString(WARN, tag, message));
			}
		}
	}

	/**
	 * Warning log Android specific
	 * 
	 * @param tag the unique tag
	 * @param ex the exception
	 */
	public static void w(final String tag, final Throwable ex) {
		w(tag, ex.getMessage() + "");
	}

	/**
	 * Error log Android specific
	 * 
	 * @param tag the unique tag
	 * @param message the message
	 */
	public static void e(final String tag, final String message) {

		if (isLoggable(Log.ERROR)) {
			Log.e(tag, message + "");

			if (sFileDebug) {
				appendLogToFile(buildString(ERROR, tag, message));
			}
		}
	}

	/**
	 * Error log Android specific
	 * 
	 * @param tag the unique tag
	 * @param ex the exception
	 */
	public static void e(final String tag, final Throwable ex) {
		e(tag, ex.getMessage() + "");
	}

	/**
	 * Assert log Android specific
	 * 
	 * @param tag the unique tag
	 * @param message the message
	 */
	public static void wtf(final String tag, final String message) {

		if (isLoggable(Log.ASSERT)) {
			Log.wtf(tag, message + "");

			if (sFileDebug) {
				appendLogToFile(buildString(ASSERT, tag, message));
			}
		}
	}

	/**
	 * Assert log Android specific
	 * 
	 * @param tag the unique tag
	 * @param ex the exception
	 */
	public static void wtf(final String tag, final Throwable ex) {
		wtf(tag, ex.getMessage() + "");
	}

	/**
	 * Indicates whether or not the log shall be shown. It will show depending on the log level.
	 * 
	 * @param level The level to be check.
	 * @return True if loggable, false otherwise.
	 */
	private static boolean isLoggable(final int level) {
		// Android priorities rise from DEBUG 3 through INFO 4, WARN 5 and ERROR 6 to ASSERT 7.
		// With the default INFO level, d() logs nothing.
		if (level >= sLogLevel) {
			return true;
		}
		return false;
	}

	/**
	 * Builds the string for the log. It will be based on the format specified on
	 * {@link LogManager#MESSAGE_FORMAT}. The format should be like the following one
	 * "[%s] [%s] [%s] - [%s]" which appends the current time and date("yyyy-MM-dd HH:mm:ss.SSS"),
	 * log level, tag, and the log content message.
	 * 
	 * @param level The log level (DEBUG, INFO, WARN, ERROR, and ASSERT).
	 * @param tag The tag to be used.
	 * @param message The log message to be appended.
	 * @return The built string to be used as content for log.
	 */
	private static String buildString(final String level, final String tag, final String message) {
		// add the current timestamp
		Calendar calendar = Calendar.getInstance();
		Date currentTime = calendar.getTime();
		// A new formatter is created per call because SimpleDateFormat is not thread-safe and log
		// calls come from any thread. Times use the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_STRING);
		String now = sdf.format(currentTime);

		return String.format(MESSAGE_FORMAT, now, level, tag, message);
	}

	/**
	 * Appends the log message to the file. If the size of the file is more than 3 MB then the file
	 * will be deleted then built-up again. Nothing is written while external storage is unavailable.
	 * 
	 * @param message The valid log content message that was already appended with tag, message
	 *            level (DEBUG, INFO, WARN, ERROR, ASSERT) and time of logging.
	 */
	// File operations, Exception is logged
	private static void appendLogToFile(final String message) {
		// The folder is resolved once, when the class loads. If external storage was unavailable
		// then, file logging stays off for the whole process.
		if (DEFAULT_LOG_FOLDER_PATH == null) {
			return;
		}

		// file name
		final File file = new File(DEFAULT_LOG_FOLDER_PATH, DEFAULT_LOG_FILE_NAME);

		// Above 3 MiB (3,145,728 bytes) the whole file is deleted, not trimmed, and the current
		// message starts the new file.
		if (file.exists()) {
			// larger than 3 MB
			// delete everything
			if (file.length() > MAX_LOG_FILE_SIZE) {
				try {
					file.delete();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
				}

			}
		}

		// if file doesn't exists then create
		if (!file.exists()) {
			try {
				final File dir = new File(file.getParent());
				// mkdirs returns false when the folder already exists, so createNewFile runs only
				// for a new folder. FileWriter in append mode creates a missing file anyway.
				if (dir.mkdirs()) {
					file.createNewFile();
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
			}
		}

		// write everything
		try (BufferedWriter buf = new BufferedWriter(new FileWriter(file, true))) {
			// The writer is opened and closed for each message, so every line is written out
			// before the call returns.
			buf.append(message);
			buf.newLine();
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
		}
	}
}
