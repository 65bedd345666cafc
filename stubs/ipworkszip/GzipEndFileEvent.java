/*
 * Stand-in for the unserved IP*Works Zip library (package ipworkszip): an event of the Gzip
 * component, handed to its GzipEventListener.
 */
package ipworkszip;

import java.util.EventObject;

public class GzipEndFileEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public GzipEndFileEvent(Object source) {
		super(source);
	}
}
