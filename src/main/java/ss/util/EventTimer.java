package ss.util;

/**
 * Marks when an event started.
 */
public class EventTimer
{
    public final long start = System.currentTimeMillis();
}
