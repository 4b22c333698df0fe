package ss.tracks;

import java.io.File;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * One track of a source: its meta values, flags, and where its media is.
 */
public class Track
{
    public final int src;
    private final EnumMap<TrackElement, Comparable> meta = new EnumMap<>(TrackElement.class);
    private final EnumSet<TrackFlag> flags = EnumSet.noneOf(TrackFlag.class);
    private File file;
    private String location;
    private ITunesMediaKind iTunesMediaKind;
    private MediaKind kind;

    public Track(int src)
    {
        this.src = src;
    }

    public void setMeta(TrackElement e, Comparable value)
    {
        meta.put(e, value);
    }

    /** Null when the track has no such value. */
    public Comparable getMeta(TrackElement e)
    {
        return meta.get(e);
    }

    /** "" when the track has none. */
    public String getPersistentID()
    {
        Comparable id = meta.get(TrackElement.kPersistentID);
        return id == null ? "" : id.toString();
    }

    public boolean hasPersistentID()
    {
        return !getPersistentID().isEmpty();
    }

    public void setFlag(TrackFlag f, boolean on)
    {
        if (on) flags.add(f);
        else flags.remove(f);
    }

    public boolean getFlag(TrackFlag f)
    {
        return flags.contains(f);
    }

    public void setFile(File file)
    {
        this.file = file;
    }

    public File getFile()
    {
        return file;
    }

    public void setLocation(String location)
    {
        this.location = location;
    }

    public void setITunesMediaKind(ITunesMediaKind k)
    {
        iTunesMediaKind = k;
    }

    public void setKind(MediaKind k)
    {
        kind = k;
    }

    /** Null while the format is unknown. */
    public MediaKind getKind()
    {
        return kind;
    }

    /**
     * Fills what every track needs: the kind, from the extension of its file or location.
     */
    public void setRequired()
    {
        if (kind == null) kind = MediaKind.getFromExtension(getExtension());
    }

    public boolean formatUnknown()
    {
        return kind == null;
    }

    /** The lower-case extension of the file, else of the location; "" when there is none. */
    public String getExtension()
    {
        String name = file != null ? file.getName() : location != null ? location : "";
        int dot = name.lastIndexOf('.');
        if (dot < 0 || name.lastIndexOf('/') > dot) return "";
        return name.substring(dot + 1).toLowerCase();
    }

    public boolean hasVideo()
    {
        return getFlag(TrackFlag.kHasVideo) || (kind != null && kind.isVideoKind());
    }

    /** Each meta value as name=value, joined by separator. */
    public String inspect(String separator)
    {
        StringBuilder s = new StringBuilder();
        for (Map.Entry<TrackElement, Comparable> e : meta.entrySet()) {
            if (s.length() > 0) s.append(separator);
            s.append(e.getKey().xmlName()).append('=').append(e.getValue());
        }
        return s.toString();
    }

    @Override
    public String toString()
    {
        return meta.get(TrackElement.kArtist) + " - " + meta.get(TrackElement.kName);
    }
}
