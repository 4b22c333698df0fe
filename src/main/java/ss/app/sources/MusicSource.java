/*
 * Implements the local Apple Music library source on top of ITunesSource, replacing XML-file
 * handling with imports through AppleMusicImport and the AppleMusicProcess helper. postInit makes
 * sure a main music directory is known, asking the user through a dialog and the clipboard when
 * the helper cannot supply one, and then runs an import. importLibrary, guarded by its own atomic
 * flag, records the timing that getLibraryInfo shows. checkITunesConnection, also run from
 * periodicTask, pings the helper, reimports, validates and alerts the user when asked. The iTunes
 * XML hooks are overridden to report no XML file.
 */
package ss.app.sources;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.json.JSONObject;

import ss.gui.SWTAsync;
import ss.gui.controls.MessageBoxFactory;
import ss.itunes.ITunesActionQueue;
import ss.itunes.MusicApp;
import ss.platform.Platform;
import ss.progress.IProgress;
import ss.progress.NullProgressTask;
import ss.sources.Source;
import ss.sources.SourceKind;
import ss.tracks.MediaKind;
import ss.tracks.Track;
import ss.tracks.TrackManager;
import ss.util.NVP;
import ss.util.NuUtils;
import ss.util.StringUtil;
import ss.util.log.DebugLog;

public class MusicSource extends ITunesSource
{

    /**
     * Timing text from the most recent completed import, shown as Import Info; empty until
     * importLibrary has finished once.
     */
    String last_info = "";
    /**
     * Starts at construction time, so before any import the Last Import age counts from creation;
     * importLibrary sets it to the start and then the end of each run.
     */
    long lastImport = System.currentTimeMillis();

    @Override
    public ArrayList<NVP> getLibraryInfo()
    {
        ArrayList<NVP> list = super.getLibraryInfo();
        list.add(new NVP("Last Import",getLastImportString()));
        list.add(new NVP("Import Info",last_info));
        list.add(new NVP("Music Importer",importer.inspect()));
        // Each key of the helper's meta JSON becomes its own row; any failure reaching the helper
        // adds a single _Error row instead of propagating.
        try {
            JSONObject o = AppleMusicProcess.getInstance().getMeta();
            for (String k : o.keySet()) {
                list.add(new NVP(k, "" + o.get(k)));
            }
        } catch (Throwable th) {
            list.add(new NVP("_Error",DebugLog.report(th)));
        }

        return list;
    }

    private String getLastImportString()
    {
        // Whole seconds since lastImport, truncated by integer division, so an import 2,500 ms ago
        // shows as 2 seconds ago.
        long delta = (System.currentTimeMillis() - lastImport) / 1000;
        Date d = new Date(lastImport);
        return "" + delta + " seconds ago at " + NuUtils.shortDateTime(d);
    }


    public MusicSource(int src) throws Exception
    {
        super(src);
        assert(Platform.isMac());
        // Creating this source sets the process-wide MusicApp flag as a side effect.
        MusicApp.setIsMusicApp(true);
        disallowFormat(MediaKind.Format.kM4BFormat); // TODO: can we really not import audiobooks?
    }


    /**
     * Standalone check that prints, for each sample path prefixed with /Volumes, whether the plain
     * and canonical files exist; it does not touch any source.
     */
    public static void main(String[] args)
    {
        String clip = "/Macintosh HD/Users/someuser/Music/iTunes/iTunes Media";
        String def  = "/Macintosh HD/Users/someuser/Music/Music/Media";

        String u =    "/Users/someuser/Music/iTunes/iTunes Media";

        String[] tests = {clip,def,u};
        for (String t : tests) {
            String v = "/Volumes" + t;
            System.out.println(v);
            File f = new File(v);
            System.out.println("f=" + f.getAbsolutePath() + " e=" + f.exists());
            try {
                File c = f.getCanonicalFile();
                System.out.println("c=" + c.getAbsolutePath() + " e=" + c.exists());
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    /**
     * Returns the helper's library path when it has one; otherwise asks the user to copy Music's
     * media folder path and reads it from the clipboard. A No answer throws; an empty clipboard or
     * text naming nothing on disk yields an empty string.
     */
    public static String checkAndSetLibraryGUI(Shell shell) throws Exception
    {
        // current algorithm tries to get a likely import path..
        // blocks while data is collected.. runs on swt thread from callers
        AtomicReference<String> lib = new AtomicReference<>();
        // lib is an AtomicReference so the anonymous clipboard task below can write its result
        // back to this method.
        lib.set(AppleMusicImport.determineMusicLibraryPath());
        if (lib.get().isEmpty()) {
            String msg = "Important: We need to get the location of your Music.app library.\n\n" +
                         " 1. Open Apple's \"Music\" application\n" +
                         " 2. Open Music's Preferences (cmd-,) \n" +
                         " 3. Click the 'Files settings' tab\n" +
                         " 4. Copy the full File Path for your 'Music Media file location'. \n" +
                         "\n" +
                         "Click Yes to set it, No to cancel loading your music library.";
            boolean yes = MessageBoxFactory.showGeneralYesNo(shell, "Alert: Need to determine your Music Library location", msg);
            if (!yes) {
                throw new Exception("User canceled request to determine library location"); // this can happen
            }
            SWTAsync.block(new SWTAsync("getClip") {
                @Override
                public void task()
                {
                    // The clipboard is disposed right after reading, before any of the early
                    // returns below.
                    Clipboard clipboard = new Clipboard(Display.getCurrent());
                    TextTransfer data = TextTransfer.getInstance();
                    String content = (String) clipboard.getContents(data);
                    clipboard.dispose();
                    if (content == null || content.isEmpty()) return;
                    File dir = new File(content);
                    // Example: a copied /Macintosh HD/Users/x/Music/Media is not a directory as
                    // given, so /Volumes/Macintosh HD/Users/x/Music/Media is tried and stored as
                    // an absolute path if it is a directory.
                    if (!dir.isDirectory() && (content.startsWith("/"))) {
                        // path copied from Music may lack the /Volumes prefix
                        dir = new File("/Volumes" + content);
                        if (dir.exists() && dir.isDirectory()) {
                            lib.set(dir.getAbsolutePath());
                            return;
                        }
                        // When the /Volumes form is not a directory, the raw text is checked again
                        // below.
                        dir = new File(content);
                    }
                    boolean e = dir.exists();
                    boolean d = dir.isDirectory();
                    // The raw text is stored if it exists at all; a directory is not required at
                    // this point.
                    if (!e && !d) return;
                    lib.set(content);
                }
            });
        }
        return lib.get();
    }

    @Override
    public void postInit(IProgress p) throws Exception
    {
        super.postInit(p);
        String lib = getMainDirectoryPath();
        if (lib.isEmpty()) {
            // Repeats the prompt until a non-empty path is found; answering No makes
            // checkAndSetLibraryGUI throw, which ends postInit with that exception.
            while (lib.isEmpty()) {
                lib = checkAndSetLibraryGUI(null);
            }
            setMainMusicDirectory(lib);
        }
        // Imports only once the main directory is known.
        importLibrary();
    }

    /**
     * Does nothing; library data for this source arrives through importLibrary instead of an XML
     * file.
     */
    @Override public void doInitialXMLImport() throws Exception {;}

    @Override
    public boolean supportedMediaKind(MediaKind k)
    {
        // Keeps the parent's answer but also rejects every video kind.
        boolean s = super.supportedMediaKind(k);
        if (s && k.isVideoKind()) s = false;
        return s;
    }

    /**
     * One importer per source, constructed with this source so imported tracks and the library
     * directory are applied to it.
     */
    public final AppleMusicImport importer = new AppleMusicImport(this);

    public final JSONObject getLibraryJSON() throws Exception
    {
        return importer.getLibraryData();
    }
    public final JSONObject getLibraryMeta() throws Exception
    {
        return importer.getMetaData();
    }

    public String test() throws Exception
    {
        return AppleMusicProcess.getInstance().ping().toString();
    }

    @Override public void updateChangedTrack(Track t, IProgress task) throws Exception {
        if (actionQueue != null) actionQueue.updateChangedTrack(t,task);
    }
    @Override public String takeNewUpload(final Track t)
    {
        // An error from adding the track is printed and returned, and the track is not handed to
        // TrackManager.
        ITunesActionQueue updater = getITunesUpdater();
        try {
            // addTrackBlock reports failure as a non-empty message, which is turned into an
            // exception so both failure paths share one handler and return that message.
            String err = updater.addTrackBlock(t);
            if (!err.isEmpty()) throw new Exception(err);
        } catch (Exception e) {
            e.printStackTrace();
            return e.getMessage();
        }
        System.out.println("Uploaded:" + t + ", " + t.getPersistentID());
        return TrackManager.instance.takeNewUpload(t);

    }

    @Override public boolean isITunesSource()
        { return true; }

    @Override
    public SourceKind getKind() { return SourceKind.kAppleMusic; }

    @Override public String iTunesInfo()
       { return "TODO: iTunesInfo"; }


    @Override
    public int importITunesXML(boolean setLibrary, IProgress progress) throws Exception
    {
        // The setLibrary flag is ignored; progress only receives a task label, and the result is
        // getCount after the import.
        progress.setTask("Reading Music Library","");
       importLibrary();
       return getCount();
    }

    /**
     * Separate from AppleMusicImport's own flag: an importLibrary call that overlaps a running one
     * returns silently.
     */
    AtomicBoolean importing = new AtomicBoolean(false);

    public void importLibrary() throws Exception
    {
        if (importing.compareAndSet(false,true)) {
            try {
                // Unclear why we can attempt a double import but that seems to be the case.
                long d = 0;
                long now = System.currentTimeMillis();
                // d is the gap since the previous import ended, or since construction at first;
                // for example, a run starting at 10,000 ms after one that ended at 4,000 ms gives
                // d=6000, and tm is this run's duration.
                if (lastImport != 0) {
                    d = now - lastImport;
                }
                lastImport = now;
                importer.doImport();
                long later = System.currentTimeMillis();

                long tm = later - now;
                last_info = "Import... delta = " + d + " time=" + tm;
                log.info(last_info);
                // Stored as the end time so the next delta and Last Import count from completion;
                // if doImport throws, lastImport keeps the start time and last_info is left
                // unchanged.
                lastImport = later;
            } finally {
                assert(importing.get() == true);
                importing.set(false);
            }
        }
    }

    @Override
    public String ok2Add(Track t)
    {
        String out = super.ok2Add(t);
        if (out.isEmpty()) {
           // Only when the parent allows the track, a track with video and no persistent ID is
           // rejected.
           if ((!t.hasPersistentID() && t.hasVideo())) return "Has video";
        }
        return out;
    }

    @Override
    public String quickValidate()
    {
        checkXMLChanged();
        // More than 100 helper constructions is treated as fatal and reported as a validation
        // error.
        if (AppleMusicProcess.instanceNumber > 100) {
            return "SuperSync error with AppleMusicProcess, restarted " + AppleMusicProcess.instanceNumber + " times. Restart required.";
        }
        return super.quickValidate();
    }

    @Override
    public String checkITunesConnection(final IProgress progress, boolean waitXML, boolean alertOnSuccess, boolean alertOnFailure)
    {
        // Read-only or remote sources skip the check and return an empty string; otherwise success
        // returns an empty string and failure returns a user-facing message.
        String msg = "";
        if (!isReadOnly() && !isRemote()) {
            // checkInProgress blocks overlapping checks; it is cleared in the catch and again in
            // finally, so every exit resets it.
            if (checkInProgress) {
                if (alertOnFailure) MessageBoxFactory.showError(null,"A check is already in progress. Try later. If this persists, a restart may be required.");
                println("checkItunesConnection skipped, already in progress... ?");
                return "";
            }
            try {

                try {
                    checkInProgress = true;
                    AppleMusicProcess.getInstance().ping();

                    importLibrary();
                    // When no main library is known, the helper's meta JSON is logged to help
                    // diagnose the missing path.
                    if (alertOnSuccess || (getMainLibrary() == null)) {
                        // try to get information for the user
                        DebugLog.println(AppleMusicProcess.getInstance().getMeta().toString(1));
                    }
                    {
                        // A quickValidate message is thrown so it reaches the user through the
                        // same failure message as helper errors.
                        String qc = quickValidate();
                        if (!qc.isEmpty())
                            throw new Exception(qc);
                    }

                    // A missing main library after import returns a message with the meta JSON
                    // instead of throwing, so no failure alert is shown for it.
                    if ((getMainLibrary() == null)) {
                        return "No main available from Apple Music. May be a bug somewhere.. contact help@mail.example (7.0.9)\n" +
                                AppleMusicProcess.getInstance().getMeta().toString(1);
                    }
                    boolean success = true;
                    if (alertOnSuccess || alertOnFailure) {
                        final String error = success? "" : msg;
                        // The dialog runs synchronously on the SWT thread, and progress is marked
                        // done before the success box opens.
                        SWTAsync.block(new SWTAsync("") {
                            public void task()
                           {
                               Shell shell = Display.getCurrent().getActiveShell();
                               if (alertOnSuccess && (error.length() == 0)) {
                                    progress.setDone();
                                    MessageBoxFactory.showGeneral(shell,SWT.ICON_INFORMATION, "Success!", "Your connection to Apple's Music application is working.\n\n");
                               } else if (alertOnFailure && (error.length() > 0))  {
                                    MessageBoxFactory.showGeneral(shell, SWT.ICON_INFORMATION, "Results", StringUtil.wrap(error,60));
                               }
                           }
                        });
                    }
                    return msg;
                }
                catch (Throwable e)
                {
                    checkInProgress = false;
                    // A canceled progress task skips logging and alerts and returns a fixed
                    // message.
                    if (progress.getCanceled()) {
                        return "User canceled check before errors were found";
                    }
                    DebugLog.report(e);
                    // The connection is marked as failed before the message is built; the
                    // exception text goes at its end.
                    connectionTested(false);
                    msg = "Error communicating with Apple Music App. Make sure it open and no dialogs are blocking its use.\n" +
                            "You may need to adjust Apple security permissions to allow SuperSync to communicate and control Music.app. \n\n" +
                            "Close any open dialogs in Music, follow Apple's security advice, and try again. \n\n" +
                            e.getMessage();

                    if (alertOnFailure) {
                        MessageBoxFactory.showError(null,msg);
                    }

                    return msg;

                }
            }
            finally {
                checkInProgress = false;
            }
        }
        return "";
    }
    @Override
    protected ArrayList<Track> deleteCloudTracks(ArrayList<Track> list, IProgress task) throws Exception
    {
        return super.deleteCloudTracks(list,task);
    }

    /**
     * This source has no XML file: the path is empty, change detection always reports false, and
     * setting a path is ignored.
     */
    @Override protected String activeXMLPath() { return "";  };
    @Override protected boolean checkXMLChanged()
    {
        return false;
    }
    @Override public void setITunesXMLPath(String path) { ; }

    @Override
    public void periodicTask()
    {
        // Runs the connection check with no progress UI or alerts, logging any non-empty message
        // before the parent's periodic work; each call pings the helper and reimports.
        NullProgressTask npt = new NullProgressTask();
        String msg = checkITunesConnection(npt,false,false,false);
        if (!msg.isEmpty()) println("periodicTask:" + msg);
        super.periodicTask();
    }

    @Override public String canUpdateMetaData() { return ""; }

    @Override
    public Track replaceTrack(Track existingTrack, Track newTrack, File newFile) throws Exception
    {
        // Returns existingTrack regardless of what the parent's replaceTrack returns.
        super.replaceTrack(existingTrack, newTrack, newFile);
        TrackManager.instance.getMetaDifferences(existingTrack, newTrack, null);
        assert(false);
        return existingTrack;
    }

    public static MusicSource getMusicSource()
    {
        // Returns the local source only when it is a MusicSource, otherwise null.
        Source s = Source.getLocal();
        if (s instanceof MusicSource) return (MusicSource) s;
        return null;
    }

    //
    // iTunes specific stuff we can short circuit -- this is a pure abstraction for us
    //
    @Override public boolean hasITunesXML() { return false; }
    @Override public boolean getXMLExists() { return false; }
    @Override public File getITunesXMLFile() { return null; }

}
