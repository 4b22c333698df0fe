package ss.sources;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;

import ss.playlists.PlaylistManager;
import ss.progress.IProgress;
import ss.tracks.MediaKind;
import ss.tracks.Track;
import ss.util.NVP;
import ss.util.log.Log;

/**
 * A music library the server syncs with: its tracks by persistent ID and its main folder.
 */
public abstract class Source
{
    private static Source local;

    public final int srcID;
    public final Log log;
    public boolean checkInProgress = false;
    protected final HashMap<String, Track> tracks = new HashMap<>();
    protected final EnumSet<MediaKind.Format> disallowedFormats = EnumSet.noneOf(MediaKind.Format.class);
    private String mainDirectory = "";

    public Source(int src)
    {
        srcID = src;
        log = Log.getLog("Source " + src);
    }

    /** The library of the machine the server runs on. */
    public static Source getLocal()
    {
        return local;
    }

    public static void setLocal(Source s)
    {
        local = s;
    }

    public void setMainMusicDirectory(String path)
    {
        mainDirectory = path;
    }

    /** "" when unset. */
    public String getMainDirectoryPath()
    {
        return mainDirectory;
    }

    /** Null when unset. */
    public File getMainLibrary()
    {
        return mainDirectory.isEmpty() ? null : new File(mainDirectory);
    }

    /**
     * Keeps each track that ok2Add accepts, by persistent ID, and prints why the others are
     * refused.
     */
    public synchronized void addTracks(Collection<Track> list)
    {
        for (Track t : list) {
            String why = ok2Add(t);
            if (why.isEmpty()) tracks.put(t.getPersistentID(), t);
            else println("Refused " + t + ": " + why);
        }
    }

    public synchronized int getCount()
    {
        return tracks.size();
    }

    /** "" or why the track can't be added. */
    public String ok2Add(Track t)
    {
        MediaKind k = t.getKind();
        if (k != null && !supportedMediaKind(k)) return "Unsupported media kind " + k;
        return "";
    }

    public boolean supportedMediaKind(MediaKind k)
    {
        return !disallowedFormats.contains(k.getFormat());
    }

    public ArrayList<NVP> getLibraryInfo()
    {
        ArrayList<NVP> list = new ArrayList<>();
        list.add(new NVP("Kind", "" + getKind()));
        list.add(new NVP("Main Directory", getMainDirectoryPath()));
        list.add(new NVP("Tracks", "" + getCount()));
        list.add(new NVP("Playlists", "" + PlaylistManager.instance.getCount(srcID)));
        return list;
    }

    /** Readies the source once it is made. */
    public void postInit(IProgress p) throws Exception
    {
        p.setTask("Loading " + getKind(), "");
    }

    /** "" when the source can be used, else what is wrong. */
    public String quickValidate()
    {
        return "";
    }

    /** Work the server does every minute; a plain source has none. */
    public void periodicTask()
    {
    }

    public boolean isReadOnly()
    {
        return false;
    }

    public boolean isRemote()
    {
        return false;
    }

    public void connectionTested(boolean ok)
    {
        log.info("connection tested, ok=" + ok);
    }

    public void println(String s)
    {
        System.out.println(s);
    }

    /**
     * Copies newFile over the existing track's file and returns the existing track.
     */
    public Track replaceTrack(Track existing, Track replacement, File newFile) throws Exception
    {
        Files.copy(newFile.toPath(), existing.getFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
        return existing;
    }

    public abstract SourceKind getKind();

    /** "" or why the uploaded track was not taken. */
    public abstract String takeNewUpload(Track t);

    public abstract void updateChangedTrack(Track t, IProgress task) throws Exception;

    public abstract boolean isITunesSource();

    /** "" when meta data can be changed, else why not. */
    public abstract String canUpdateMetaData();
}
