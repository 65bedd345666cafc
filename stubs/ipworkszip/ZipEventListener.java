/*
 * Stand-in for the unserved IP*Works Zip library (package ipworkszip): the listener of a Zip.
 */
package ipworkszip;

import java.util.EventListener;

public interface ZipEventListener extends EventListener {

	void beginFile(ZipBeginFileEvent e);

	void endFile(ZipEndFileEvent e);

	void error(ZipErrorEvent e);

	void overwrite(ZipOverwriteEvent e);

	void password(ZipPasswordEvent e);

	void progress(ZipProgressEvent e);
}
