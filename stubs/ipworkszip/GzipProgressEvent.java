/*
 * Stand-in for the unserved IP*Works Zip library (package ipworkszip): progress of a Gzip's
 * extract, carrying the chunk just decompressed when "WriteToProgressEvent" is on.
 */
package ipworkszip;

import java.util.EventObject;

public class GzipProgressEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/** The decompressed bytes of this event only (null unless WriteToProgressEvent is on). */
	public byte[] data;

	/** Decompressed bytes so far, this chunk included. */
	public long bytesProcessed;

	public GzipProgressEvent(Object source, byte[] data, long bytesProcessed) {
		super(source);
		this.data = data;
		this.bytesProcessed = bytesProcessed;
	}
}
