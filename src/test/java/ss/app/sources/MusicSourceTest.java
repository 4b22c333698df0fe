/*
 * Runs MusicSource against the helper found in the stubs folder. Before each test, the library
 * file named by SUPERSYNC_LIBRARY is reset from stubs/library.json. Tests edit that file to change
 * what the source sees, and read it back through ITunesJSONReader to check what the library now
 * holds. Several tests raise AppleMusicProcess.instanceNumber, so each test records it first and
 * puts it back afterwards.
 */
package ss.app.sources;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ss.itunes.ITunesJSONReader;
import ss.itunes.MusicApp;
import ss.progress.NullProgressTask;
import ss.sources.Source;
import ss.supersync.Directories;
import ss.tracks.Track;
import ss.tracks.TrackElement;
import ss.tracks.TrackFlag;
import ss.tracks.TrackManager;

/**
 * Runs the source against the stand-ins in stubs/, over a copy of stubs/library.json.
 */
public class MusicSourceTest
{
    /**
     * This is read when the class loads; without SUPERSYNC_LIBRARY set, new File(null) throws and
     * no test can start.
     */
    static final File LIBRARY = new File(System.getenv("SUPERSYNC_LIBRARY"));
    /**
     * The main directory that the reset library reports.
     */
    static final String FOLDER = "/Users/someuser/Music/Music/Media";

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    final NullProgressTask none = new NullProgressTask();
    /**
     * JUnit makes a new instance for each test method, so this captures the count just before that
     * test runs.
     */
    final int starts = AppleMusicProcess.instanceNumber;

    @Before
    public void freshLibrary() throws Exception
    {
        // Makes the helper the one in stubs; helperFailures later points this at an empty folder.
        Directories.instance = new Directories(new File("stubs"));
        // Undoes edits from an earlier test, so each test starts with 3 tracks and 3 playlists.
        Files.copy(Paths.get("stubs/library.json"), LIBRARY.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    @After
    public void restoreStartCount()
    {
        AppleMusicProcess.instanceNumber = starts;
    }

    static JSONObject library() throws Exception
    {
        return new JSONObject(Files.readString(LIBRARY.toPath()));
    }

    static Track libraryTrack(MusicSource src, String pid) throws Exception
    {
        // Builds tracks from the current library JSON, so the result shows the library's state and
        // not the source's own map.
        return new ITunesJSONReader(src.getLibraryJSON(), src.srcID).getTracks().get(pid);
    }

    Track track(String file, boolean video, String pid) throws Exception
    {
        Track t = new Track(1);
        t.setFile(new File(tmp.getRoot(), file));
        t.setFlag(TrackFlag.kHasVideo, video);
        if (pid != null) t.setMeta(TrackElement.kPersistentID, pid);
        // Takes the kind from the extension: for example, book.m4b gives kAudioBook, which ok2Add
        // then checks.
        t.setRequired();
        return t;
    }

    @Test
    public void postInitImportsTheLibraryAsHeadlessDoes() throws Exception
    {
        MusicSource src = new MusicSource(1);
        Source.setLocal(src);
        src.postInit(none);
        String info = src.getLibraryInfo().toString();
        // Source.getLibraryInfo gives these four entries first, in this order; the source's own
        // import entries come after them.
        assertTrue(info, info.startsWith("[Kind: kAppleMusic, Main Directory: " + FOLDER + ", Tracks: 3, Playlists: 3, Last Import: "));
        assertTrue(info, info.contains(", Import Info: Import... delta = ") && info.contains(", Music Importer: Music.app Importer:true"));
        // Top-level values of the library, such as apiMajorVersion and hashValue, are listed, but
        // its tracks key must not be.
        assertTrue(info, info.contains(", apiMajorVersion: 1") && info.contains(", hashValue: 5D1B7A0C93E24F18") && !info.contains("tracks"));
        assertSame(src, MusicSource.getMusicSource());
        assertEquals("{\"ping\":\"pong\"}", src.test());
    }

    @Test
    public void importAgainShowsTheChangedLibrary() throws Exception
    {
        MusicSource src = new MusicSource(2);
        assertEquals(3, src.importITunesXML(true, none));
        JSONObject lib = library();
        lib.put("mediaFolderPath", "/Volumes/Other/Media");
        lib.getJSONArray("tracks").getJSONObject(1).put("Persistent ID", "A1B2C3D4E5F60009");
        lib.getJSONArray("playlists").remove(2);
        Files.writeString(LIBRARY.toPath(), lib.toString());
        src.importLibrary();
        // 4, not 3: the track is added again under its new ID while its old entry stays, so a
        // reimport adds but does not remove.
        assertEquals(4, src.getCount());
        assertEquals("/Volumes/Other/Media", src.getMainDirectoryPath());
        // Playlists, unlike tracks, are replaced as a whole through PlaylistManager.updateAll, so
        // removing one takes the count from 3 to 2.
        assertTrue(src.getLibraryInfo().toString().contains(", Playlists: 2,"));
    }

    @Test
    public void refusedTracks() throws Exception
    {
        MusicSource src = new MusicSource(3);
        // These messages come from Source.ok2Add, so the source disallows the M4B and MP4 formats.
        assertEquals("Unsupported media kind kAudioBook", src.ok2Add(track("book.m4b", false, "P1")));
        assertEquals("Unsupported media kind kMPEG4Video", src.ok2Add(track("film.m4v", false, "P2")));
        // The video flag refuses a track only while it has no persistent ID; the same mp3 with P3
        // passes.
        assertEquals("Has video", src.ok2Add(track("clip.mp3", true, null)));
        assertEquals("", src.ok2Add(track("clip.mp3", true, "P3")));
        assertEquals("", src.ok2Add(track("song.m4a", false, null)));
    }

    @Test
    public void helperFailures() throws Exception
    {
        MusicSource src = new MusicSource(4);
        // Once the library can't be parsed, the helper gives no answer, and importLibrary fails
        // with CLIRunner's no-answer message.
        Files.writeString(LIBRARY.toPath(), "not json");
        try {
            src.importLibrary();
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith("supersync_music gave no answer to 'library'"));
        }
        String inspect = src.importer.inspect();
        // The failed import is still recorded, with its error and time, in the importer's inspect
        // text and in the _Error info entry.
        assertTrue(inspect, inspect.contains("\nError:java.lang.Exception: ") && inspect.contains("\nTime:"));
        assertTrue(src.getLibraryInfo().toString().contains(", _Error: java.lang.Exception: "));

        // Waits up to 100 × 50 ms = 5 s for the helper process to show as ended.
        for (int i = 0; i < 100 && AppleMusicProcess.inspect().contains(":true"); i++) Thread.sleep(50);
        AppleMusicProcess.instanceNumber = 1;
        // With one start the count is left out; from two starts on, InstanceCount is appended.
        assertEquals("Music.app Importer:false", AppleMusicProcess.inspect());
        AppleMusicProcess.instanceNumber = 2;
        assertEquals("Music.app Importer:false InstanceCount=2", AppleMusicProcess.inspect());
        File empty = tmp.newFolder();
        Directories.instance = new Directories(empty);
        try {
            AppleMusicProcess.getInstance();
            fail();
        } catch (Exception e) {
            // The message gives the full path of the helper that is missing.
            assertEquals("File not found: " + empty.getAbsolutePath() + "/supersync_music", e.getMessage());
        }
    }

    @Test
    public void connectionCheck() throws Exception
    {
        MusicSource src = new MusicSource(5);
        // "" means the connection works; the check also imports, as the count of 3 shows.
        assertEquals("", src.checkITunesConnection(none, false, false, false));
        assertEquals(3, src.getCount());
        assertEquals(FOLDER, MusicSource.checkAndSetLibraryGUI(null));
        JSONObject lib = library();
        lib.remove("mediaFolderPath");
        Files.writeString(LIBRARY.toPath(), lib.toString());
        String noFolder = new MusicSource(7).checkITunesConnection(none, false, false, false);
        // Without mediaFolderPath the check fails and quotes the library JSON, hashValue included.
        assertTrue(noFolder, noFolder.startsWith("No main available from Apple Music.") && noFolder.contains("\"hashValue\""));

        AppleMusicProcess.instanceNumber += 101;
        String restart = "SuperSync error with AppleMusicProcess, restarted " + AppleMusicProcess.instanceNumber + " times. Restart required.";
        // Raising the start count by 101 makes quickValidate ask for a restart, with the new count
        // in its message.
        assertEquals(restart, src.quickValidate());
        String failed = src.checkITunesConnection(none, false, false, false);
        assertTrue(failed, failed.startsWith("Error communicating with Apple Music App.") && failed.endsWith(restart));
        NullProgressTask canceled = new NullProgressTask() {
            @Override public boolean getCanceled() { return true; }
        };
        // Canceled progress ends the check with this message, even though validation would still
        // fail.
        assertEquals("User canceled check before errors were found", src.checkITunesConnection(canceled, false, false, false));
        MusicSource readOnly = new MusicSource(6) {
            @Override public boolean isReadOnly() { return true; }
        };
        // A read-only source passes despite the same raised start count.
        assertEquals("", readOnly.checkITunesConnection(none, false, false, false));
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // periodicTask reports by printing, so stdout goes to a buffer, and finally restores it
        // even if the task throws.
        System.setOut(new PrintStream(printed, true));
        try {
            src.periodicTask();
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString(), printed.toString().contains("periodicTask:" + failed));
    }

    @Test
    public void uploadAddsTheFileToMusic() throws Exception
    {
        MusicSource src = new MusicSource(1);
        Source.setLocal(src);
        src.importLibrary();
        // Importing has set MusicApp to Music, so every later script addresses Music.
        assertEquals("Music", MusicApp.appName());
        Track t = track("New Song.mp3", false, null);
        // The upload gives t the persistent ID that is used next to find it in the library.
        assertEquals("", src.takeNewUpload(t));
        assertEquals(4, src.getCount());
        Track listed = libraryTrack(src, t.getPersistentID());
        assertEquals(t.getFile(), listed.getFile());
        assertEquals("New Song", listed.getMeta(TrackElement.kName));

        assertEquals("Unsupported media kind kAudioBook", src.takeNewUpload(track("book.m4b", false, null)));
        Files.writeString(LIBRARY.toPath(), "not json");
        Track failed = track("Other.mp3", false, null);
        // With the library unreadable the add fails: the track gets no ID and the count stays at
        // 4.
        assertNotEquals("", src.takeNewUpload(failed));
        assertFalse(failed.hasPersistentID());
        assertEquals(4, src.getCount());
    }

    @Test
    public void updateSetsTheValuesInMusic() throws Exception
    {
        MusicSource src = new MusicSource(1);
        Track t = libraryTrack(src, "A1B2C3D4E5F60001");
        // The quotes check that quote escapes them for AppleScript.
        t.setMeta(TrackElement.kName, "New \"Light\"");
        t.setMeta(TrackElement.kTrackNumber, 7);
        // Total Time has no scriptName, so updateChangedTrack never sends it; it is the one value
        // that differs afterwards.
        t.setMeta(TrackElement.kTotalTime, 1);
        src.updateChangedTrack(t, none);
        Track seen = libraryTrack(src, "A1B2C3D4E5F60001");
        assertEquals("New \"Light\"", seen.getMeta(TrackElement.kName));
        assertEquals(List.of(TrackElement.kTotalTime), TrackManager.instance.getMetaDifferences(t, seen, null));
        assertEquals(List.of(), TrackManager.instance.getMetaDifferences(t, seen, List.of(TrackElement.kTotalTime)));

        t.setMeta(TrackElement.kPersistentID, "FFFF");
        try {
            src.updateChangedTrack(t, none);
            fail();
        } catch (Exception e) {
            // When no track has the ID, osascript fails, and run throws with its error text.
            assertEquals("execution error: Can't get track whose persistent ID is \"FFFF\". (-1728)", e.getMessage());
        }
    }

    @Test
    public void replaceTrackAndDeleteCloudTracks() throws Exception
    {
        MusicSource src = new MusicSource(8);
        src.importLibrary();
        Track existing = track("old.mp3", false, "P1");
        Files.writeString(existing.getFile().toPath(), "old");
        File newFile = tmp.newFile("new.mp3");
        Files.writeString(newFile.toPath(), "new");
        // The new file is copied over the existing track's file, and the existing track, not the
        // replacement, is returned.
        assertSame(existing, src.replaceTrack(existing, track("new.mp3", false, "P2"), newFile));
        assertEquals("new", Files.readString(existing.getFile().toPath()));

        ArrayList<Track> list = new ArrayList<>(new ITunesJSONReader(src.getLibraryJSON(), 8).getTracks().values());
        // Only the kOnCloud track is removed, taking the count from 3 to 2.
        ArrayList<Track> deleted = src.deleteCloudTracks(list, none);
        assertEquals(1, deleted.size());
        assertEquals("A1B2C3D4E5F60003", deleted.get(0).getPersistentID());
        assertEquals(2, src.getCount());
    }
}
