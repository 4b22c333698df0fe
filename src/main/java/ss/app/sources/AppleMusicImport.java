/*
 * Pulls library data as JSON from the shared AppleMusicProcess helper, parses it with
 * ITunesJSONReader, and pushes the resulting tracks and playlists into the owning source and the
 * global PlaylistManager. doImport guards itself with an atomic flag, so a call that overlaps a
 * running import is logged and skipped rather than run. A failure fetching library data is logged,
 * recorded with a timestamp in lastError and lastErrorTime, and rethrown. inspect reports that
 * error next to the helper process status.
 */
package ss.app.sources;

import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import ss.itunes.ITunesJSONReader;
import ss.playlists.Playlist;
import ss.playlists.PlaylistManager;
import ss.sources.Source;
import ss.tracks.Track;
import ss.util.NuUtils;
import ss.util.log.DebugLog;

public final class AppleMusicImport
{
    final Source src;
    public AppleMusicImport(MusicSource src) {
        this.src = src;
    }
    // reporting
    public Throwable lastError = null;
    public long lastErrorTime = 0;

    public static boolean verbose = false;

    JSONObject getLibraryData() throws Exception
    {
        try {
            return AppleMusicProcess.getInstance().getLibrary();
        } catch (Exception e) {
            DebugLog.report(e);
            setLastError(e);
            throw e;
        }
    }

    JSONObject getMetaData() throws Exception
    {
        return AppleMusicProcess.getInstance().getMeta();
    }


    public static String determineMusicLibraryPath() throws Exception
    {
        JSONObject meta = AppleMusicProcess.getInstance().getMeta();
        ITunesJSONReader reader = new ITunesJSONReader(meta);
        String path = reader.getMusicLibrary();
        // An empty path from the meta data is logged along with the indented meta JSON and
        // returned as an empty string, so callers must test isEmpty.
        if (!path.isEmpty()) return path;
        DebugLog.report("No library path in meta data:" + meta.toString(1));
        return "";
    }

    private void setLastError(Exception e)
    {
        lastError = e;
        lastErrorTime = System.currentTimeMillis();
    }


    AtomicBoolean importing = new AtomicBoolean(false);
    public void doImport() throws Exception
    {
        // Only the thread that wins compareAndSet runs the import; a caller that loses returns at
        // once without waiting for the running import.
        if (importing.compareAndSet(false,true)) {
            try {
                ITunesJSONReader reader = new ITunesJSONReader(getLibraryData(), src.srcID);
                HashMap<String,Track> tracks = reader.getTracks();
                HashMap<String,Playlist> playlists = reader.getPlaylists();

                // The reader's library path, when present, replaces the source's main directory;
                // otherwise the existing directory is kept.
                if (!reader.getMusicLibrary().isEmpty()) {
                    src.setMainMusicDirectory(reader.getMusicLibrary());
                } else if (src.getMainDirectoryPath().isEmpty()){
                    // import without a main directory? ask?
                }
                src.addTracks(tracks.values());
                PlaylistManager.instance.updateAll(playlists.values(),src.srcID);
            }
            finally {
                assert(importing.get() == true);
                // Resetting in finally means an import that throws does not leave the flag set and
                // block every later import.
                importing.set(false);
            }
            return;
        }
        DebugLog.println("Skipping import.. in progress");
    }

    public String inspect() {
        String s = AppleMusicProcess.inspect();
        if (lastError!= null) {
            s+="\nError:" + lastError;
            s+="\nTime:" + NuUtils.shortDateTime(new Date(lastErrorTime));
        }
        return s;
    }

}
