/*
 * Wraps an external helper executable, run through CLIRunner, that answers library, meta and ping
 * commands with JSON. A single static instance is reused while its process is alive and replaced
 * once it has died. instanceNumber counts every successful construction, so callers can detect
 * repeated restarts.
 */
package ss.app.sources;

import java.io.File;

import org.json.JSONObject;

import ss.supersync.Directories;
import ss.util.CLIRunner;

public class AppleMusicProcess extends CLIRunner
{
    public static boolean verbose = false;

    private static AppleMusicProcess instance;
    public static int instanceNumber = 0;

    public static String inspect()
    {
        boolean b = instance != null && instance.isAlive();
        String i = "Music.app Importer:" + b;
        // A count other than one means the helper was restarted or never started, so the count is
        // appended.
        if (instanceNumber != 1) {
            i += " InstanceCount=" + instanceNumber;
        }
        return i;
    }

    public static AppleMusicProcess getInstance() throws Exception
    {
        if (instance == null || !instance.isAlive()) {
            instance = new AppleMusicProcess();
        }
        return instance;
    }

    AppleMusicProcess() throws Exception {
        super(getExecutable());
        instanceNumber++;
    }

    static String getExecutable() throws Exception {
        // Uses the configured utils directory when Directories is set up, otherwise a relative
        // MacOS folder; a missing file throws before super runs, so instanceNumber is not
        // incremented.
        File f = Directories.instance != null ? new File(Directories.instance.getUtilsDirectory(),"supersync_music") : new File("MacOS","supersync_music");
        if (!f.exists()) throw new Exception("File not found: " + f.getAbsolutePath());
        return f.getAbsolutePath();
    }

    public JSONObject getLibrary() throws Exception {
        return command("library");
    }

    public JSONObject getMeta() throws Exception {
        return command("meta");
    }

    public JSONObject ping() throws Exception {
        return command("ping");
    }



}
