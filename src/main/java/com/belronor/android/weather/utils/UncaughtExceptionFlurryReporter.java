/*
 * Reports an uncaught exception through FlurryAnalyticsProvider, then hands it to the default
 * handler that was set when the reporter was built. uncaughtException flattens the throwable and
 * its cause chain into one tab-separated string and cuts it into 255-character chunks. It sends
 * them two per onError call under a timestamped id, reports the app and OS version under the same
 * timestamp, and finally calls the earlier handler.
 */
package com.belronor.android.weather.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UncaughtExceptionFlurryReporter implements
		Thread.UncaughtExceptionHandler {

	private final static String APP_VERSION_INFO_ID_FORMAT = "%s; version info";
	private final static String CRASH_ID_FORMAT = "%s; part %s of %d;";
	private final static String ERROR_REPORT_FORMAT = "yyyy.MM.dd HH:mm:ss z";

	private Thread.UncaughtExceptionHandler originalHandler;
	private FlurryAnalyticsProvider alanyticsProvider;
	private SimpleDateFormat format = new SimpleDateFormat(ERROR_REPORT_FORMAT);

	// Indicates how many characters can be sent to Flurry within one error
	// message.
	private static int MAX_CHARACTERS = 255;

	// Indicates how many pieces of crash report we can send to Flurry.
	private static int MAX_CHUNKS = 9;

	UncaughtExceptionFlurryReporter(FlurryAnalyticsProvider alanyticsProvider)
			throws NullPointerException {

		if (alanyticsProvider == null)
			throw new NullPointerException();

		this.alanyticsProvider = alanyticsProvider;
		// Captured once here, so the reporter chains to whatever default handler existed at
		// construction, not to one set later.
		originalHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {

		String stackTrace = prepareStackTraceString(ex);

		String dateString = format.format(new Date());

		// Worked example: a 600-character trace gives min(9, ceil(600/255)) = 3 chunks; the loop
		// sends characters 0-255 and 255-510 as "part 1 & 2 of 3", then 510-600 as "part 3 of 3".
		// Text past 9 × 255 = 2295 characters is not sent, and an empty string would send no
		// chunks.
		int numberOfChunks = Math.min(MAX_CHUNKS,
				(int) Math.ceil((stackTrace.length() + 0.0)
						/ (double) MAX_CHARACTERS));

		// i is advanced inside the body, once per chunk sent
		for (int i = 0, start; i < numberOfChunks
				&& ((start = i * MAX_CHARACTERS) <= stackTrace.length()); ) {

			int end = Math.min(MAX_CHARACTERS + start, stackTrace.length());
			String firstText = stackTrace.substring(start, end);
			int firstPart = ++i;
			String secondText = "";
			int lastPart;
			start = end;

			// A second chunk is taken only while both chunks and text remain; otherwise secondText
			// stays empty and the id names a single part.
			if (i < numberOfChunks && start < stackTrace.length()) {

				end = Math.min(MAX_CHARACTERS + start, stackTrace.length());
				secondText = stackTrace.substring(start, end);
				lastPart = ++i;

			} else {
				lastPart = firstPart;
			}

			// Arguments go in this order: the id, then the second chunk, then the first chunk.
			alanyticsProvider.onError(String.format(CRASH_ID_FORMAT, dateString,
					firstPart == lastPart ? firstPart : (firstPart + " & " + lastPart),
							numberOfChunks), secondText, firstText);
		}

		alanyticsProvider.reportAppAndOSVersion(String.format(APP_VERSION_INFO_ID_FORMAT, dateString));

		// Without an earlier handler the method simply returns after reporting.
		if (originalHandler != null) {
			originalHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * Joins frames with tabs instead of line breaks; for each cause, the frames it shares with the
	 * tail of the enclosing trace are replaced by "... n more", as counted by countDuplicates.
	 */
	private String prepareStackTraceString(Throwable ex) {
		StringBuilder sb = new StringBuilder();
		addThrowableToStringBuilder(sb, ex);

		StackTraceElement[] stack = ex.getStackTrace();

		for ( StackTraceElement elem : stack ) {
			sb.append( "\t" );
			addStakeTraceElementToStringBuilder(sb, elem);
		}

		StackTraceElement[] parent_stack = stack;
		Throwable cause = ex.getCause();

		while ( cause != null ) {
			sb.append( "\tCause\t" );
			addThrowableToStringBuilder(sb, cause);

			stack = cause.getStackTrace();
			int duplicates = countDuplicates(stack, parent_stack);

			for (int i = 0; i < (stack.length - duplicates); i++) {
				sb.append("\t");
				addStakeTraceElementToStringBuilder(sb, stack[i]);
			}

			if (duplicates > 0) {
				sb.append("\t...\t").append( duplicates ).append(" more ");
			}
			parent_stack = stack;
			cause = cause.getCause();
		}

		return sb.toString();
	}

	private void addStakeTraceElementToStringBuilder(StringBuilder sb,
			StackTraceElement elem) {

		String name = elem.getClassName();
		sb.append(name.substring( name.lastIndexOf('.') + 1 ));
		sb.append( '.' ).append(elem.getMethodName());

		if (elem.isNativeMethod()) {
			sb.append(": N");
		} else {

			name = elem.getFileName();

			if (name != null && name.lastIndexOf('.') >= 0) {
				// Drops the file extension, if the file name has one.
				name = name.substring(0, name.lastIndexOf('.'));
			}

			if (name == null) {
				sb.append(" U");
			} else {
				int line = elem.getLineNumber();
				sb.append('(').append(name);

				if (line >= 0) {
					sb.append(':').append(line);
				}

				sb.append(')');
			}
		}
	}

	/**
	 * Counts equal frames walking both arrays back from their last element until the first
	 * mismatch: stack [a,b,c,d] against parent [x,c,d] matches d and c, then b differs from x,
	 * giving 2.
	 */
	private static int countDuplicates(StackTraceElement[] stack,
			StackTraceElement[] parentStack) {

		int result = 0;
		int length1 = stack.length;
		int length2 = parentStack.length;

		while ((--length1 >= 0) && (--length2 >= 0)) {
			StackTraceElement elem1 = stack[length1];
			if (elem1.equals(parentStack[length2])) {
				result ++;
			} else {
				break;
			}
		}

		return result;
	}

	private void addThrowableToStringBuilder(StringBuilder sb, Throwable ex) {
		sb.append( ex.getClass().getSimpleName() );

		// The message, when present, follows a colon right after the simple class name.
		if ( ex.getLocalizedMessage() != null ) {
			sb.append( ':' ).append( ex.getLocalizedMessage() );
		}
	}

}
