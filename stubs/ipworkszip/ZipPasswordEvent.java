/*
 * Stand-in for the unserved IP*Works Zip library (package ipworkszip): an event of the Zip
 * component, handed to its ZipEventListener.
 */
package ipworkszip;

import java.util.EventObject;

public class ZipPasswordEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public ZipPasswordEvent(Object source) {
		super(source);
	}
}
