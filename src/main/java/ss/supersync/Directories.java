package ss.supersync;

import java.io.File;

/**
 * The folders the program works with.
 */
public class Directories
{
    public static Directories instance;

    private final File utils;

    public Directories(File utils)
    {
        this.utils = utils;
    }

    /** The folder that holds the helper programs. */
    public File getUtilsDirectory()
    {
        return utils;
    }
}
