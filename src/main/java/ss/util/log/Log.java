package ss.util.log;

/**
 * A named log; each line is shown with the log's name.
 */
public class Log
{
    private final String name;

    private Log(String name)
    {
        this.name = name;
    }

    public static Log getLog(String name)
    {
        return new Log(name);
    }

    public void info(String s)
    {
        DebugLog.println(name + ": " + s);
    }
}
