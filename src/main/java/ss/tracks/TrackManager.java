package ss.tracks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

import ss.sources.Source;

/**
 * Takes tracks into the local source and compares them.
 */
public class TrackManager
{
    public static final TrackManager instance = new TrackManager();

    /**
     * Takes an uploaded track into the local source when it accepts it. Returns "" or why not.
     */
    public String takeNewUpload(Track t)
    {
        Source local = Source.getLocal();
        String why = local.ok2Add(t);
        if (why.isEmpty()) local.addTracks(Collections.singleton(t));
        return why;
    }

    /**
     * The elements whose values differ between a and b, leaving out those in ignore (null ignores
     * none).
     */
    public ArrayList<TrackElement> getMetaDifferences(Track a, Track b, Collection<TrackElement> ignore)
    {
        ArrayList<TrackElement> out = new ArrayList<>();
        for (TrackElement e : TrackElement.values()) {
            if ((ignore == null || !ignore.contains(e)) && !Objects.equals(a.getMeta(e), b.getMeta(e))) out.add(e);
        }
        return out;
    }
}
