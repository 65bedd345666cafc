/*
 * Stand-in for an unserved extension of jcifs (package jcifs.smb.linomaext): the retry settings
 * that an SMB network file is handed along with its jcifs SmbFile. This project only passes it on
 * (ResourceClientUtilities.getSmbRetryAdapter to the SMBNetworkFile constructors).
 */
package jcifs.smb.linomaext;

public class SmbRetryAdapter {
}
