/*
 * Builds an in-memory iTunes library from a parsed JSON object: tracks and playlists keyed by
 * persistent ID, plus a few top-level info strings. The reader acts as its own listener, so
 * readLibrary hands each track map to takeTrack and each info value to takeLibraryInfo on this
 * same object. Tracks must be read before playlists, because playlist membership is resolved by
 * looking up persistent IDs in the track map. The one-argument constructor only resolves the
 * library folder path. When no folder location is present, a diagnostic report is kept in static
 * state shared by all readers.
 */
package ss.itunes;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ss.platform.Platform;
import ss.playlists.Playlist;
import ss.supersync.SuperSyncConstants;
import ss.supersync.Version;
import ss.tracks.ITunesMediaKind;
import ss.tracks.MediaKind;
import ss.tracks.Track;
import ss.tracks.TrackElement;
import ss.tracks.TrackElementManager;
import ss.tracks.TrackFlag;
import ss.util.EventTimer;
import ss.util.NuUtils;
import ss.util.files.FileUtil;
import ss.util.log.DebugLog;
import ss.util.log.Log;

public class ITunesJSONReader implements ITunesLibraryReaderListener, ITunesLibraryReadable  {

	/**
	 * Copied into moreDebug when each reader is created, so it must be set before construction to
	 * make that reader dump raw JSON to /tmp.
	 */
	protected static boolean maxDebug = false;
	final JSONObject json;
	private String musicLibraryPath;
	private HashMap<String,Playlist> playlists=new HashMap<String,Playlist>();
	private HashMap<String,Track> tracks=new HashMap<String,Track>();
	HashMap<String,Object> info=new HashMap<String,Object>();
	boolean moreDebug=maxDebug;
	public static final Log logger=Log.getLog("ITunesJSONReader");

	/**
	 * Shared by all instances and overwritten by each read that finds no folder location;
	 * getReaderErrors returns the latest report.
	 */
	private static String noLibraryError="";

	/**
	 * Static counts of reads with and without a folder location, across all instances; both appear
	 * in the error report.
	 */
	static int hasLib=0,noLib=0;


	/**
	 * Codes not listed fall back to Music, including 0, which convertKind passes when "Media Kind"
	 * is absent; for example 8 gives TVShow and 6 gives Music.
	 */
	static ITunesMediaKind MusicMediaKindToITunesMediaKind(int in) {
		switch (in) {
		case 2:return ITunesMediaKind.Music;
		case 3:return ITunesMediaKind.Movie;
		case 4: return ITunesMediaKind.Podcast;
		case 5:return ITunesMediaKind.AudioBook;
		case 7: return ITunesMediaKind.MusicVideo;
		case 8:return ITunesMediaKind.TVShow;
		case 17:return ITunesMediaKind.VoiceMemo;
		case 18: return ITunesMediaKind.ITunesU;
		default:return ITunesMediaKind.Music;
		}
	}

	static HashMap<Integer,ITunesMediaKind> iTunesMediaItemToITunesMediaKind = new HashMap<>();

	static {
		iTunesMediaItemToITunesMediaKind.put(2,ITunesMediaKind.Music);

	}
	private String libraryPersistentID="";
	public static Throwable lastError = null;
	/**
	 * Passed to every Track and Playlist this reader creates; the metadata-only constructor sets
	 * -1.
	 */
	final int src;

	/**
	 * Reads tracks, playlists and info at once; any parse failure propagates out of the
	 * constructor.
	 */
	public ITunesJSONReader(JSONObject json,int src) throws Exception {
		this.json=json;
		this.src = src;
		readLibrary();
	}

	public ITunesJSONReader(JSONObject json) throws Exception {
		this.json=json;
		src = -1;
		readMeta();
	}


	public static String getReaderErrors() {
		return noLibraryError;
	}

	/**
	 * Writes to /tmp/<what>.json; write failures are printed and otherwise ignored.
	 */
	void save(String what,String o) {
		assert(moreDebug);
		File file = new File("/tmp",what+".json");
		try {
			FileUtil.writeFile(file,o,true);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private void readLibrary() throws Exception {
		readLibrary(false);
	}

	public void readMeta() throws Exception {
		readLibrary(true);
	}

	@Override
	public void readLibrary(boolean justInfo) throws Exception {
		String musicFolderLocation = json.optString("musicFolderLocation",""),
		 mediaFolderLocation= json.optString("mediaFolderLocation", "");
		String mediaFolderPath = json.optString("mediaFolderPath", "");

		if (!mediaFolderPath.isEmpty()) {
			musicLibraryPath = mediaFolderPath;
		} else if (!mediaFolderLocation.isEmpty()) {
			musicLibraryPath = mediaFolderLocation;
		} else if (!musicFolderLocation.isEmpty()) {
			musicLibraryPath = musicFolderLocation;
		}

		// A path that is not an existing directory is only reported; it is still kept and the read
		// continues.
		if (this.musicLibraryPath!=null) {
			hasLib++;
			File dir=new File(musicLibraryPath);
			if (!dir.exists()||!dir.isDirectory()) {
				DebugLog.report("library not a directory..."+dir.getAbsolutePath());
				if (musicLibraryPath.startsWith("file:")) {
				}
			}
		} else {
			noLib++;
			String err="Error: No Music Folder Location found:\n";
			err+="m1="+musicFolderLocation+"\nm2="+mediaFolderLocation+"\nm3="+mediaFolderPath;
			String home = System.getProperty("user.home");
			err += "\nhome="+home;

			if (home!=null && !home.isEmpty()) {
				File home_dir = new File(home);
				File music = new File(home_dir, "Music");
				err += "\n"+music.getAbsolutePath()+"="+music.exists();
				File possible_file = new File(home_dir, "Music/iTunes/iTunes Media");
				err += "\n"+possible_file.getAbsolutePath()+"="+possible_file.exists();

			}
			
			// Every top-level value is appended, so the report includes the full tracks and
			// playlists arrays when present.
			err+="JSON Top Level:\n";
			for (String key : json.keySet()) {
				Object value = json.get(key);
				err += key + "=" + value + "\n";
			}
			err += "jsonLen=" + json.toString().length();

			err += "noLib="+noLib+" hasLib="+hasLib;

			err += "\nPlease send this error to help@mail.example\n";

			noLibraryError = err;
			DebugLog.report(err);
		}
		// takeTracks must run first, since setPlaylistTracks looks up each playlist entry in the
		// tracks map.
		if (!justInfo) {
			takeTracks(		json.optJSONArray("tracks"));
			takePlaylists(json.optJSONArray("playlists"));

			// optString gives "" for a missing key, so all four keys are always stored in info.
			String keys[] = {"musicFolderLocation","apiMajorVersion","apiMinorVersion","hashValue"};
			for (String k : keys) {
				this.getListener().takeLibraryInfo(k,json.optString(k));
			}
		}
	}

	@Override
	public String getMusicLibrary() {
		if (musicLibraryPath==null) {
			musicLibraryPath="";
		}
		return musicLibraryPath;
	}


	/**
	 * One map is reused and cleared for each entry, so a listener must copy what it needs before
	 * returning; non-object entries are skipped.
	 */
	private void takeTracks(JSONArray tracks) throws Exception {
		if (tracks != null) {
			HashMap<String,Object> map = new HashMap<>();
			if (this.moreDebug) {
				save("tracks", tracks.toString(1));
			}
			for (int x = 0; x < tracks.length(); x++) {
				map.clear();
				JSONObject t = tracks.optJSONObject(x);

				assert t!=null;
				if (t != null) {
					// Runs before copying, so the map passed on holds the enum name rather than
					// the number.
					convertKind(t);
					for (String k : t.keySet()) {
						Object v = t.opt(k);
						assert(v!=null);
						map.put(k,v);
					}
					this.getListener().takeTrack(map);
				}
			}
		}
	}

	/**
	 * Replace the numeric "Media Kind" with the matching ITunesMediaKind name.
	 * @param t
	 */
	private void convertKind(JSONObject t) {
		ITunesMediaKind imk=	MusicMediaKindToITunesMediaKind(t.optInt("Media Kind",0));
		t.put("Media Kind",imk.name());
	}


	private void takePlaylists(JSONArray playlists) throws JSONException {
		if (playlists!=null) {
			if (moreDebug) {
				save("playlists",playlists.toString(1));
			}
			for (int x=0;x < playlists.length();x++) {
				JSONObject j=playlists.optJSONObject(x);

				// A playlist without "pids" gets an empty track list.
				JSONArray pid_array=j.optJSONArray("pids", new JSONArray());


				Playlist p=new Playlist(this.src);
				// getString throws JSONException when "persistentID" or "name" is missing, which
				// stops the loop and skips the remaining playlists.
				p.setPersistentID(j.getString("persistentID"));
				p.setName(j.getString("name"));

				p.setMaster(j.optBoolean("isMaster"));
				p.setVisible(j.optBoolean("isVisible"));

				p.setDistinguishedKind(j.optInt("distinguishedKind",0));

				String parent = j.optString("parentID");
				if (!parent.isEmpty()) {
					p.setParentPersistentID(parent);
				}
				try {
					// The number is used as an index into the enum values; a missing or
					// out-of-range value is printed and the playlist keeps its default kind.
					Playlist.ITLibPlaylistKind kind = Playlist.ITLibPlaylistKind.values()[j.getInt("kind")];
					p.setKind(kind);
				} catch (Throwable th) {
					th.printStackTrace();
				}
				setPlaylistTracks(pid_array,p);
				// A later playlist with the same persistent ID replaces the earlier one.
				this.playlists.put(p.getPersistentID(),p);
			}

		}
	}

	/**
	 * Keeps the order of the IDs and drops ones not in the track map, listing them on stderr: pids
	 * [A,B,C] with B unknown give tracks [A,C] and the message ends with "B".
	 */
	private void setPlaylistTracks(JSONArray pid_array, Playlist p) throws JSONException {
		ArrayList<Track> tracks=new ArrayList<Track>();
		String errs="";
		for (int x=0;x < pid_array.length();x++) {
			String pid=pid_array.getString(x);
			Track t=this.tracks.get(pid);
			if (t!=null){ tracks.add(t);}
			else {
				if (!errs.isEmpty()) {
					errs+=",";
				}
				errs+=pid;
			}
		}
		p.setTracks(tracks);
		if (!errs.isEmpty()) {
			System.err.println("Error finding tracks for "+p+ " " +errs);
		}
	}

	/**
	 * Throws IOException when the file is missing; otherwise does a full read.
	 */
	public static ITunesJSONReader testReader(File jsonFile,int src) throws Exception {
		if (!jsonFile.exists()) {
			throw new IOException("Unable to find iTunes JSON '" + jsonFile.getCanonicalPath()+"'");
		}
		JSONObject obj = new JSONObject(FileUtil.readFileAsString(jsonFile));

		return new ITunesJSONReader(obj,src);

	}

	public static ITunesJSONReader testReader(int src) throws Exception {
		String path = Platform.isMac()?"/Volumes/Media/_supersync/supersync_itunes.json":"M:\\_supersync\\supersync_itunes.json";
		File f = new File(path);
		return testReader(f,src);
	}

	public static void main(String[] args) {
		try {
			maxDebug = true;
			new EventTimer();
			testReader(1);

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void setLibraryPersistentID(String libraryPersistentID) {
		this.libraryPersistentID=libraryPersistentID;
	}

	@Override
	public String getLibraryPersistentID() {
		return libraryPersistentID;
	}

	/**
	 * Returning this routes readLibrary's callbacks into this reader's own maps.
	 */
	@Override
	public ITunesLibraryReaderListener getListener() {
		return this;
	}

	public HashMap<String,Playlist> getPlaylists() {
		return this.playlists;
	}

	public HashMap<String,Track> getTracks() {
		return this.tracks;
	}
	@Override
	public void takeLibraryInfo(String key, Object data) throws InterruptedException {
		this.info.put(key, data);
	}

	@Override
	public void takePlaylist(Map<String, Object> map, ArrayList<Integer> list) throws InterruptedException {

	}

	@Override
	public void takeTrack(Map<String, Object> map) throws InterruptedException {
		Track t = new Track(src);
		try {
		for (Map.Entry<String, Object> e : map.entrySet()) {

			TrackElement elem = TrackElementManager.instance.findByXML(e.getKey());
			if (elem!=null) {
				t.setMeta(elem,(Comparable) e.getValue());
			} else {
				if (Version.isBeta)
					DebugLog.println("XML Not found: " + e.getKey() + "=" + e.getValue());
			}
		}

			if (!t.hasPersistentID()) {
				System.out.println("No persistent ID for track:"+t);
			}

		// Every XML boolean flag missing from the map is set to false rather than left unchanged.
		for (TrackElement e : TrackElementManager.instance.xmlFlagBooleans) {
			Object value = map.get(e.xmlName());

			if (value == null) {
				t.setFlag(e.flag,false);
			} else
				t.setFlag(e.flag, (Boolean) value);
		}
		String location = (String) map.get("Location");


			// A resolvable path sets the file and clears kOnCloud; otherwise the raw location is
			// kept, with non-file locations checked for a URL track type or an http or ftp prefix.
			if (location!=null) {

				assert (location.length()>0);

	            String fullPath = ITunesXMLReader.locationToAbsoluteFilePath(location);
	            // An empty result means the location could not be turned into a local path.
	            if (fullPath.length() > 0) {
	                t.setFile(new File(fullPath));
	                t.setFlag(TrackFlag.kOnCloud, false);
	            } else {

	            	if (!location.startsWith("file")) {

	            	  String trackType = (String) map.get("Track Type");
	            	  if ("URL".equals(trackType)) {
		            	 t.setITunesMediaKind(ITunesMediaKind.URL);
		              }
	            	  if (location.startsWith("http")||location.startsWith("ftp")) {
		            		 t.setFlag(TrackFlag.kURLTrack, true);
	            	  }

		              if (SuperSyncConstants.supersync_dev_only) {
		            	  if (!t.getFlag(TrackFlag.kURLTrack)) {
		            		  DebugLog.println("file location err... "+location);
		            	  }
		              }
	            	}

	             	t.setLocation(location);
	            }
        } else {
			String trackType = (String) map.get("Track Type");
			if ("Remote".equals(trackType)) {
				t.setFlag(TrackFlag.kOnCloud, true);
				t.setFlag(TrackFlag.kNotFound,false);
			}

			t.setLocation(location);
		}

		t.setRequired();


			// Falls back to the "Kind" text plus the file extension when the format is still
			// unknown.
			if (t.formatUnknown()) {
				String k = (String) map.get("Kind");
				if (k != null) {
					MediaKind mk = MediaKind.getFromITunesKind(k, t.getExtension());
					if (mk != null)
						t.setKind(mk);
				}
			}

			String k = t.getPersistentID();
			assert(k!=null&&!k.isEmpty());

			// A later track with the same persistent ID replaces the earlier one.
			this.tracks.put(k,t);


		} catch (Throwable th) {
			t.setRequired();

			if (Version.isBeta) {
				th.printStackTrace();
				NuUtils.inspectMap(map);
				DebugLog.report("error taking track:" + t.inspect(","));
			}
		}
	}

}
