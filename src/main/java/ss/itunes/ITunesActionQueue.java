package ss.itunes;

import java.nio.charset.StandardCharsets;

import ss.progress.IProgress;
import ss.sources.Source;
import ss.tracks.Track;
import ss.tracks.TrackElement;

/**
 * Changes the library through the app's scripting: each action is an AppleScript run by
 * osascript, one at a time.
 */
public class ITunesActionQueue {

	final Source src;

	public ITunesActionQueue(Source src) {
		this.src = src;
	}

	/**
	 * Runs the script inside a tell block to the app and waits for it. Returns what it printed, or
	 * throws with its error text.
	 */
	synchronized String run(String script) throws Exception {
		Process p = new ProcessBuilder("osascript", "-e", "tell application \"" + MusicApp.appName() + "\"\n" + script + "end tell").start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
		String err = new String(p.getErrorStream().readAllBytes(), StandardCharsets.UTF_8).trim();
		if (p.waitFor() != 0) {
			src.println("osascript failed: " + err);
			throw new Exception(err);
		}
		return out;
	}

	static String quote(String s) {
		return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}

	/**
	 * Adds the track's file to the library and gives the track the persistent ID it got there.
	 * Returns "" or the error.
	 */
	public String addTrackBlock(Track t) {
		try {
			String pid = run("set t to add POSIX file " + quote(t.getFile().getAbsolutePath()) + "\nreturn persistent ID of t\n");
			t.setMeta(TrackElement.kPersistentID, pid);
			return "";
		} catch (Exception e) {
			return "" + e.getMessage();
		}
	}

	/**
	 * Sets the values a script may set on the library's track with this track's persistent ID.
	 */
	public void updateChangedTrack(Track t, IProgress task) throws Exception {
		task.setTask("Updating " + t, "");
		String script = "set t to first track whose persistent ID is " + quote(t.getPersistentID()) + "\n";
		for (TrackElement e : TrackElement.values()) {
			Comparable v = t.getMeta(e);
			if (e.scriptName != null && v != null) {
				script += "set " + e.scriptName + " of t to " + (v instanceof Number ? v : quote(v.toString())) + "\n";
			}
		}
		run(script);
	}
}
