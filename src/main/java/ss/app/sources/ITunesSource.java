package ss.app.sources;

import java.io.File;
import java.util.ArrayList;

import ss.itunes.ITunesActionQueue;
import ss.progress.IProgress;
import ss.sources.Source;
import ss.tracks.MediaKind;
import ss.tracks.Track;
import ss.tracks.TrackFlag;

/**
 * A source kept by iTunes or Music, which change its library for the server.
 */
public abstract class ITunesSource extends Source
{
    protected final ITunesActionQueue actionQueue = new ITunesActionQueue(this);

    public ITunesSource(int src)
    {
        super(src);
    }

    /** Tracks of this format are refused. */
    public void disallowFormat(MediaKind.Format f)
    {
        disallowedFormats.add(f);
    }

    public ITunesActionQueue getITunesUpdater()
    {
        return actionQueue;
    }

    @Override
    public void postInit(IProgress p) throws Exception
    {
        super.postInit(p);
        doInitialXMLImport();
    }

    /**
     * Removes the list's cloud tracks from the source and returns them.
     */
    protected synchronized ArrayList<Track> deleteCloudTracks(ArrayList<Track> list, IProgress task) throws Exception
    {
        ArrayList<Track> deleted = new ArrayList<>();
        for (Track t : list) {
            if (t.getFlag(TrackFlag.kOnCloud)) {
                tracks.remove(t.getPersistentID());
                deleted.add(t);
            }
        }
        return deleted;
    }

    public abstract void doInitialXMLImport() throws Exception;

    /** Returns the number of tracks. */
    public abstract int importITunesXML(boolean setLibrary, IProgress progress) throws Exception;

    /** "" when the connection works, else what is wrong. */
    public abstract String checkITunesConnection(IProgress progress, boolean waitXML, boolean alertOnSuccess, boolean alertOnFailure);

    public abstract String iTunesInfo();

    protected abstract String activeXMLPath();

    protected abstract boolean checkXMLChanged();

    public abstract void setITunesXMLPath(String path);

    public abstract boolean hasITunesXML();

    public abstract boolean getXMLExists();

    public abstract File getITunesXMLFile();
}
