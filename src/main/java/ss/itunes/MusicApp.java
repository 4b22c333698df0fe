package ss.itunes;

/**
 * Which Apple app keeps the library: Music, or iTunes before it.
 */
public class MusicApp {

	private static boolean isMusicApp = false;

	public static void setIsMusicApp(boolean b) {
		isMusicApp = b;
	}

	/** The name scripts address the app by. */
	public static String appName() {
		return isMusicApp ? "Music" : "iTunes";
	}
}
