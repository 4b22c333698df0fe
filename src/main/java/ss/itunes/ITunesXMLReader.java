package ss.itunes;

import java.net.URI;
import java.net.URISyntaxException;

public class ITunesXMLReader {

	/**
	 * A file: URL (file:///... or file://localhost/..., percent-encoded) as an absolute path; ""
	 * for anything else.
	 */
	public static String locationToAbsoluteFilePath(String location) {
		try {
			URI uri = new URI(location);
			String host = uri.getHost();
			if ("file".equals(uri.getScheme()) && uri.getPath() != null && (host == null || host.equals("localhost"))) {
				return uri.getPath();
			}
		} catch (URISyntaxException e) {
			// not a URL, so not a file
		}
		return "";
	}
}
