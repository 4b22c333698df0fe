package ss.supersync;

public class Version
{
    /** This is a release build. */
    public static final boolean isBeta = false;
}
