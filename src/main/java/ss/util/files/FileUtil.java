package ss.util.files;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileUtil
{
    /**
     * Writes s as the whole content of f, first making its missing parent folders when makeDirs.
     */
    public static void writeFile(File f, String s, boolean makeDirs) throws IOException
    {
        if (makeDirs && f.getParentFile() != null) f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), s);
    }

    public static String readFileAsString(File f) throws IOException
    {
        return Files.readString(f.toPath());
    }
}
