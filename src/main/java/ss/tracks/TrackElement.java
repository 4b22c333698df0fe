package ss.tracks;

/**
 * The meta values of a track, each under its iTunes key.
 */
public enum TrackElement
{
    kName("Name", "name"),
    kArtist("Artist", "artist"),
    kAlbum("Album", "album"),
    kGenre("Genre", "genre"),
    kYear("Year", "year"),
    kTrackNumber("Track Number", "track number"),
    kTotalTime("Total Time", null),
    kPersistentID("Persistent ID", null),
    kMediaKind("Media Kind", null),
    kHasVideo("Has Video", null, TrackFlag.kHasVideo);

    private final String xmlName;
    /** The property a script may set in Music, null when Music does not let it. */
    public final String scriptName;
    /** The flag a boolean key carries, else null. */
    public final TrackFlag flag;

    TrackElement(String xmlName, String scriptName)
    {
        this(xmlName, scriptName, null);
    }

    TrackElement(String xmlName, String scriptName, TrackFlag flag)
    {
        this.xmlName = xmlName;
        this.scriptName = scriptName;
        this.flag = flag;
    }

    public String xmlName()
    {
        return xmlName;
    }
}
