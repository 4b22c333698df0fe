/*
 * The report methods print a message, or a throwable's toString, to stderr and return the printed
 * text.
 */
package ss.util.log;

/**
 * Reports for the developers, on stderr.
 */
public class DebugLog
{
    public static String report(String s)
    {
        println(s);
        return s;
    }

    public static String report(Throwable th)
    {
        return report(th.toString());
    }

    public static void println(String s)
    {
        System.err.println(s);
    }
}
