package ir.dorvovel.ashoura_lwp;

/**
 * Formats with String.format and hands on to android.util.Log under one tag.
 */
public final class Log {
	private static final String TAG = "ashoura_lwp";

	public static void v(String format, Object... args) {
		android.util.Log.v(TAG, String.format(format, args));
	}

	public static void e(String format, Throwable e, Object... args) {
		android.util.Log.e(TAG, String.format(format, args), e);
	}
}
