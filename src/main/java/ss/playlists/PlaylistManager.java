package ss.playlists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * The playlists of every source, by source id.
 */
public class PlaylistManager
{
    public static final PlaylistManager instance = new PlaylistManager();

    private final HashMap<Integer, ArrayList<Playlist>> bySource = new HashMap<>();

    /** Replaces the playlists of source src. */
    public synchronized void updateAll(Collection<Playlist> playlists, int src)
    {
        bySource.put(src, new ArrayList<>(playlists));
    }

    public synchronized int getCount(int src)
    {
        ArrayList<Playlist> list = bySource.get(src);
        return list == null ? 0 : list.size();
    }
}
