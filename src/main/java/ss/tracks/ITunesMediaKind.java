package ss.tracks;

/**
 * The kinds of media an iTunes or Music library files its tracks under.
 */
public enum ITunesMediaKind
{
    Music, Movie, Podcast, AudioBook, MusicVideo, TVShow, VoiceMemo, ITunesU, URL
}
