/*
 * Stand-in for the unserved IP*Works Zip library (package ipworkszip): progress of a Zip's
 * compress, as the share of its queued entries written so far.
 */
package ipworkszip;

import java.util.EventObject;

public class ZipProgressEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/** 0 to 100. */
	public int percentProcessed;

	public ZipProgressEvent(Object source, int percentProcessed) {
		super(source);
		this.percentProcessed = percentProcessed;
	}
}
