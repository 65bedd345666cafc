/*
 * Stand-in for the unserved IP*Works Zip library (package ipworkszip): an event of the Zip
 * component, handed to its ZipEventListener.
 */
package ipworkszip;

import java.util.EventObject;

public class ZipOverwriteEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public ZipOverwriteEvent(Object source) {
		super(source);
	}
}
