/*
 * Tests a reader that turns a JSON music-library export into tracks keyed by persistent ID,
 * playlists keyed by their ID, the library folder path and the raw top-level info fields. Most
 * tests load a reader through testReader, from either the stub file or inline JSON that write puts
 * in the temporary folder, and then check its maps and strings. The folder-precedence checks build
 * readers straight from a JSONObject. The debug test switches on the static maxDebug flag and
 * restores it in a finally block, because that flag is shared by every test.
 */
package ss.itunes;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ss.playlists.Playlist;
import ss.tracks.MediaKind;
import ss.tracks.Track;
import ss.tracks.TrackElement;
import ss.tracks.TrackFlag;

public class ITunesJSONReaderTest {

	/**
	 * JUnit creates this folder before each test and deletes it afterward, so files from write
	 * never leak between tests.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes the JSON text to a fresh, uniquely named file so testReader can load inline fixtures.
	 */
	File write(String json) throws Exception {
		File f = tmp.newFile();
		Files.writeString(f.toPath(), json);
		return f;
	}

	@Test
	public void readsTheWholeLibrary() throws Exception {
		// The stub path is relative, so it resolves against the working directory and the test
		// must run from the project root.
		ITunesJSONReader reader = ITunesJSONReader.testReader(new File("stubs/library.json"), 2);
		assertEquals("/Users/someuser/Music/Music/Media", reader.getMusicLibrary());
		HashMap<String,Track> tracks = reader.getTracks();
		assertEquals(5, tracks.size());

		Track mp3 = tracks.get("A1B2C3D4E5F60001");
		assertEquals("Morning Light", mp3.getMeta(TrackElement.kName));
		assertEquals(2001, mp3.getMeta(TrackElement.kYear));
		assertEquals("Music", mp3.getMeta(TrackElement.kMediaKind));
		assertEquals("/Users/someuser/Music/Music/Media/Music/The Examples/First Album/01 Morning Light.mp3", mp3.getFile().getPath());
		assertEquals(MediaKind.kMP3, mp3.getKind());
		assertFalse(mp3.getFlag(TrackFlag.kOnCloud) || mp3.hasVideo());
		assertEquals(MediaKind.kAAC, tracks.get("A1B2C3D4E5F60002").getKind());

		Track cloud = tracks.get("A1B2C3D4E5F60003");
		assertTrue(cloud.getFlag(TrackFlag.kOnCloud));
		assertEquals(MediaKind.kAAC, cloud.getKind());
		Track video = tracks.get("A1B2C3D4E5F60004");
		assertEquals("Movie", video.getMeta(TrackElement.kMediaKind));
		assertTrue(video.getFlag(TrackFlag.kHasVideo));
		assertEquals(MediaKind.kAudioBook, tracks.get("A1B2C3D4E5F60005").getKind());

		HashMap<String,Playlist> playlists = reader.getPlaylists();
		assertEquals(3, playlists.size());
		// The toString form is name, ID, kind, then flags such as master or hidden, then the track
		// count.
		assertEquals("Library (B1B2C3D4E5F60001, Regular, master, hidden, 5 tracks)", playlists.get("B1B2C3D4E5F60001").toString());
		// A child playlist shows "in" and its parent's ID where a top-level one shows flags.
		assertEquals("Favourites (B1B2C3D4E5F60003, Regular, in B1B2C3D4E5F60002, 2 tracks)", playlists.get("B1B2C3D4E5F60003").toString());
		// Only the second comma-separated field, the kind, is checked for the folder playlist.
		assertEquals("Folder", playlists.get("B1B2C3D4E5F60002").toString().split(", ")[1]);
		assertEquals("5D1B7A0C93E24F18", reader.info.get("hashValue"));
		assertEquals("", reader.info.get("musicFolderLocation"));
	}

	@Test
	public void trackRules() throws Exception {
		ITunesJSONReader reader = ITunesJSONReader.testReader(write("{\"mediaFolderPath\":\"/m\",\"tracks\":["
				+ "{\"Persistent ID\":\"U1\",\"Media Kind\":99,\"Location\":\"file:///m/a%2Bb%20c.m4a\"},"
				+ "{\"Persistent ID\":\"U2\",\"Location\":\"http://radio.example/live\",\"Track Type\":\"URL\"},"
				+ "{\"Persistent ID\":\"U3\",\"Kind\":\"Purchased AAC audio file\",\"Track Type\":\"File\"},"
				+ "{\"Persistent ID\":\"U4\",\"Kind\":\"AAC audio file\",\"Location\":\"/m/book.m4b\"},"
				+ "{\"Persistent ID\":\"U5\",\"Kind\":\"Ogg file\"},"
				+ "{\"Persistent ID\":\"X1\",\"Name\":[\"not\",\"comparable\"]},"
				+ "{\"Persistent ID\":\"X2\",\"Has Video\":\"yes\"}]}"), 1);
		HashMap<String,Track> tracks = reader.getTracks();
		// A TreeSet sorts the keys so the comparison does not depend on HashMap iteration order.
		assertEquals("[U1, U2, U3, U4, U5]", new java.util.TreeSet<>(tracks.keySet()).toString());

		Track local = tracks.get("U1");
		assertEquals("Music", local.getMeta(TrackElement.kMediaKind));
		// The URL decoding turns %2B into + and %20 into a space, so a literal + would not become
		// a space.
		assertEquals("/m/a+b c.m4a", local.getFile().getPath());
		assertFalse(local.getFlag(TrackFlag.kHasVideo));

		Track url = tracks.get("U2");
		assertTrue(url.getFlag(TrackFlag.kURLTrack));
		assertFalse(url.getFlag(TrackFlag.kOnCloud));
		assertNull(url.getFile());

		assertFalse("only a Remote track without location is on the cloud", tracks.get("U3").getFlag(TrackFlag.kOnCloud));
		assertEquals(MediaKind.kAAC, tracks.get("U3").getKind());
		// The plain path's .m4b extension gives an audiobook even though Kind says AAC.
		assertEquals("a location that is no file URL keeps its extension", MediaKind.kAudioBook, tracks.get("U4").getKind());
		assertTrue(tracks.get("U5").formatUnknown());
	}

	@Test
	public void playlistRules() throws Exception {
		ITunesJSONReader reader = ITunesJSONReader.testReader(write("{\"mediaFolderPath\":\"/m\","
				+ "\"tracks\":[{\"Persistent ID\":\"T1\",\"Location\":\"file:///m/a.mp3\"}],"
				+ "\"playlists\":[{\"persistentID\":\"F1\",\"name\":\"Folder\",\"kind\":3},{\"persistentID\":\"P1\",\"name\":\"Odd\",\"isVisible\":true,\"kind\":9,\"pids\":[\"T1\",\"GONE\"]}]}"), 1);
		// Unknown kind 9 prints as null, isVisible true drops "hidden", and the missing GONE track
		// is not counted, giving 1.
		assertEquals("Odd (P1, null, 1 tracks)", reader.getPlaylists().get("P1").toString());
		// Without isVisible the folder shows as hidden, and with no pids it has 0 tracks.
		assertEquals("Folder (F1, Folder, hidden, 0 tracks)", reader.getPlaylists().get("F1").toString());
	}

	@Test
	public void libraryFolderAndItsErrors() throws Exception {
		try {
			ITunesJSONReader.testReader(new File(tmp.getRoot(), "none.json"), 1);
			fail();
		} catch (Exception e) {
			// The message uses the canonical path of the missing file.
			assertEquals("Unable to find iTunes JSON '" + tmp.getRoot().getCanonicalPath() + "/none.json'", e.getMessage());
		}

		// The expected order is mediaFolderPath, then mediaFolderLocation, then
		// musicFolderLocation, and an empty string falls through to the next.
		JSONObject json = new JSONObject("{\"musicFolderLocation\":\"/c\",\"mediaFolderLocation\":\"/b\",\"mediaFolderPath\":\"/a\",\"tracks\":[{\"Persistent ID\":\"T1\"}]}");
		ITunesJSONReader meta = new ITunesJSONReader(json);
		assertEquals("/a", meta.getMusicLibrary());
		assertTrue(meta.getTracks().isEmpty());
		// The same JSONObject is edited and re-read, so each new reader sees the change.
		json.put("mediaFolderPath", "");
		assertEquals("/b", new ITunesJSONReader(json).getMusicLibrary());
		json.remove("mediaFolderLocation");
		assertEquals("/c", new ITunesJSONReader(json).getMusicLibrary());

		ITunesJSONReader none = new ITunesJSONReader(new JSONObject("{\"hashValue\":\"H1\"}"));
		assertEquals("", none.getMusicLibrary());
		// getReaderErrors is static, so it reports on readers built earlier; the report lists m1
		// to m3, home and the info fields.
		String err = ITunesJSONReader.getReaderErrors();
		assertTrue(err, err.startsWith("Error: No Music Folder Location found:\nm1=\nm2=\nm3=\nhome="));
		assertTrue(err, err.contains("hashValue=H1\n") && err.contains("noLib=") && err.endsWith("help@mail.example\n"));
	}

	@Test
	public void debugSavesWhatItRead() throws Exception {
		// The fixed /tmp outputs are deleted first so the checks below reflect only this run.
		new File("/tmp/tracks.json").delete();
		new File("/tmp/playlists.json").delete();
		ITunesJSONReader.maxDebug = true;
		try {
			ITunesJSONReader.testReader(new File("stubs/library.json"), 1);
		} finally {
			ITunesJSONReader.maxDebug = false;
		}
		// The dump holds one array entry for each of the five stub tracks.
		assertEquals(5, new org.json.JSONArray(Files.readString(new File("/tmp/tracks.json").toPath())).length());
		assertTrue(new File("/tmp/playlists.json").exists());
	}
}
