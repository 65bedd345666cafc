/*
 * Stand-in for the unserved IP*Works Zip library (package ipworkszip): the error its Zip, Tar and
 * Gzip components throw. Written from this project's callers; the work is done by java.util.zip
 * and commons-compress.
 */
package ipworkszip;

public class IPWorksZipException extends Exception {

	private static final long serialVersionUID = 1L;

	public IPWorksZipException(String message) {
		super(message);
	}

	public IPWorksZipException(String message, Throwable cause) {
		super(message, cause);
	}
}
