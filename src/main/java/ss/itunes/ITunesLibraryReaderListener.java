/*
 * Callbacks that take what a library reader finds: info one key at a time, each playlist as a map
 * with a list of integers, and each track as a map.
 */
package ss.itunes;

import java.util.ArrayList;
import java.util.Map;

/**
 * Takes what a library reader finds.
 */
public interface ITunesLibraryReaderListener {

	void takeLibraryInfo(String key, Object data) throws InterruptedException;

	void takePlaylist(Map<String, Object> map, ArrayList<Integer> list) throws InterruptedException;

	void takeTrack(Map<String, Object> map) throws InterruptedException;
}
