/*
 * Detects a Mac by the prefix of the os.name property, ignoring case; a missing property means not
 * a Mac.
 */
package ss.platform;

public class Platform
{
    public static boolean isMac()
    {
        return System.getProperty("os.name", "").toLowerCase().startsWith("mac");
    }
}
