package ss.itunes;

/**
 * A reader of an iTunes library, handing what it finds to its listener.
 */
public interface ITunesLibraryReadable {

	void readLibrary(boolean justInfo) throws Exception;

	String getMusicLibrary();

	String getLibraryPersistentID();

	ITunesLibraryReaderListener getListener();
}
