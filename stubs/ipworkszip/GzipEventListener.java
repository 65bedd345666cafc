/*
 * Stand-in for the unserved IP*Works Zip library (package ipworkszip): the listener of a Gzip.
 */
package ipworkszip;

import java.util.EventListener;

public interface GzipEventListener extends EventListener {

	void beginFile(GzipBeginFileEvent e);

	void endFile(GzipEndFileEvent e);

	void error(GzipErrorEvent e);

	void overwrite(GzipOverwriteEvent e);

	void progress(GzipProgressEvent e);
}
