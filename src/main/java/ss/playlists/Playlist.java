/*
 * Holds one playlist's fields, each set by its own setter, and sums them up in toString. Values
 * still at their defaults are left out there, except visible: it starts false, so a playlist whose
 * visibility was never set reads as hidden.
 */
package ss.playlists;

import java.util.ArrayList;

import ss.tracks.Track;

/**
 * A playlist of a source, with its tracks.
 */
public class Playlist
{
    /** In the order of Apple's iTunesLibrary framework, whose index the library JSON gives. */
    public enum ITLibPlaylistKind
    {
        /**
         * The JSON's index picks the constant, so Regular is 0 and GeniusMix is 4; inserting or
         * reordering constants shifts every later one.
         */
        Regular, Smart, Genius, Folder, GeniusMix
    }

    public final int src;
    /**
     * These stay null until set, and toString then prints null for them.
     */
    private String persistentID, name, parentPersistentID;
    private boolean master, visible;
    private int distinguishedKind;
    private ITLibPlaylistKind kind;
    private ArrayList<Track> tracks = new ArrayList<>();

    public Playlist(int src)
    {
        this.src = src;
    }

    public void setPersistentID(String id) { persistentID = id; }

    public String getPersistentID() { return persistentID; }

    public void setName(String name) { this.name = name; }

    public void setMaster(boolean master) { this.master = master; }

    public void setVisible(boolean visible) { this.visible = visible; }

    public void setDistinguishedKind(int kind) { distinguishedKind = kind; }

    public void setParentPersistentID(String id) { parentPersistentID = id; }

    public void setKind(ITLibPlaylistKind kind) { this.kind = kind; }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show in the track
     * count.
     */
    public void setTracks(ArrayList<Track> tracks) { this.tracks = tracks; }

    @Override
    public String toString()
    {
        // For example, a visible Regular playlist named Mix with ID X and 2 tracks reads "Mix (X,
        // Regular, 2 tracks)".
        return name + " (" + persistentID + ", " + kind + (master ? ", master" : "") + (visible ? "" : ", hidden")
                + (distinguishedKind != 0 ? ", distinguished " + distinguishedKind : "")
                + (parentPersistentID != null ? ", in " + parentPersistentID : "") + ", " + tracks.size() + " tracks)";
    }
}
