package ss.tracks;

/**
 * What a track's file holds, known by its extension or by iTunes' "Kind" text.
 */
public enum MediaKind
{
    kMP3(Format.kMP3Format, false, "mp3"),
    kAAC(Format.kAACFormat, false, "m4a", "m4p", "aac"),
    kAudioBook(Format.kM4BFormat, false, "m4b"),
    kMPEG4Video(Format.kMP4Format, true, "m4v", "mp4", "mov");

    public enum Format
    {
        kMP3Format, kAACFormat, kM4BFormat, kMP4Format
    }

    private final Format format;
    private final boolean video;
    private final String[] extensions;

    MediaKind(Format format, boolean video, String... extensions)
    {
        this.format = format;
        this.video = video;
        this.extensions = extensions;
    }

    public Format getFormat()
    {
        return format;
    }

    public boolean isVideoKind()
    {
        return video;
    }

    /** The kind for a lower-case extension, null when none has it. */
    public static MediaKind getFromExtension(String extension)
    {
        for (MediaKind k : values()) {
            for (String e : k.extensions) {
                if (e.equals(extension)) return k;
            }
        }
        return null;
    }

    /**
     * Maps iTunes' "Kind" text to a kind; the extension tells AAC audio from an .m4b audiobook.
     * Null when nothing matches.
     */
    public static MediaKind getFromITunesKind(String iTunesKind, String extension)
    {
        if (iTunesKind.endsWith("MPEG audio file")) return kMP3;
        if (iTunesKind.endsWith("AAC audio file")) return "m4b".equals(extension) ? kAudioBook : kAAC;
        if (iTunesKind.endsWith("MPEG-4 video file")) return kMPEG4Video;
        return null;
    }
}
