package ss.headless;

import java.io.File;

import ss.app.sources.MusicSource;
import ss.progress.NullProgressTask;
import ss.sources.Source;
import ss.supersync.Directories;
import ss.util.NVP;
import ss.util.log.DebugLog;

/**
 * The server without a window: imports the local Music library, prints its info, then runs the
 * source's periodic task every minute until the process is ended.
 */
public class Headless
{
    /** System property naming the folder that holds the helper; the default is as the helper's own fallback. */
    public static final String UTILS_PROPERTY = "supersync.utils";

    public static void main(String[] args)
    {
        try {
            Directories.instance = new Directories(new File(System.getProperty(UTILS_PROPERTY, "MacOS")));
            MusicSource source = new MusicSource(1);
            Source.setLocal(source);
            source.postInit(new NullProgressTask());
            for (NVP nvp : source.getLibraryInfo()) {
                System.out.println(nvp);
            }
            while (true) {
                Thread.sleep(60 * 1000);
                source.periodicTask();
            }
        } catch (Throwable th) {
            DebugLog.report(th);
            System.exit(1);
        }
    }
}
