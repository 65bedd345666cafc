/*
 * Permission handler for the virtual file system that answers true to every read, write and
 * execute check. It reports the same permission value for each entry, with only a file-type part
 * that varies, and gives every user "/" as the home directory.
 */
package com.evtenia.dpa.gsftp;

import com.evtenia.dpa.DPASettings;
import com.maverick.sshd.SftpFileAttributes;
import com.maverick.sshd.vfs.VFSPermissionHandler;
import com.maverick.util.UnsignedInteger32;

import java.io.File;
import java.io.FileNotFoundException;

public class GSFTPPermissionHandler implements VFSPermissionHandler {
  
  public boolean canExecute(String realpath, String user, String group) {
    return true;
  }

  public boolean canRead(String realpath, String user, String group) {
    return true;
  }

  public boolean canWrite(String realpath, String user, String group) {
    return true;
  }

  /**
   * The attributes use the configured character encoding. 511 is ORed with 16384 when the path is
   * a directory and with 32768 otherwise. A path that does not exist takes the second value,
   * because File.isDirectory returns false for it.
   */
  public SftpFileAttributes getPermissions(String user, String realpath) throws FileNotFoundException {
    File f = new File(realpath);
    SftpFileAttributes attrs = new SftpFileAttributes(DPASettings.getCurrentSettings().getCharacterEncoding());
    attrs.setPermissions(new UnsignedInteger32(511 |
                                               (f.isDirectory() ? 16384 : 32768)));

    return attrs;
  }

  public String getVFSHomeDirectory(String user) throws FileNotFoundException {
    return "/";
  }
}
