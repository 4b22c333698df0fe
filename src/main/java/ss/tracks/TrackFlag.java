/*
 * On/off marks that a Track keeps in an EnumSet, through setFlag and getFlag.
 */
package ss.tracks;

public enum TrackFlag
{
    kOnCloud,
    kURLTrack,
    kNotFound,
    kHasVideo
}
