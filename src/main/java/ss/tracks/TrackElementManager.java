package ss.tracks;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Finds track elements by their iTunes key.
 */
public class TrackElementManager
{
    public static final TrackElementManager instance = new TrackElementManager();

    /** The elements that carry a flag. */
    public final ArrayList<TrackElement> xmlFlagBooleans = new ArrayList<>();
    private final HashMap<String, TrackElement> byXML = new HashMap<>();

    private TrackElementManager()
    {
        for (TrackElement e : TrackElement.values()) {
            byXML.put(e.xmlName(), e);
            if (e.flag != null) xmlFlagBooleans.add(e);
        }
    }

    /** Null when no element has that key. */
    public TrackElement findByXML(String key)
    {
        return byXML.get(key);
    }
}
