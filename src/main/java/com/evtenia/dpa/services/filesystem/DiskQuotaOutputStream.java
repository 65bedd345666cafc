/*
 * Wraps a write stream so that bytes written under a quota are counted and reported in batches.
 * Each write adds to a pending count before the data is passed on. When the count reaches the
 * folder's current step, the batch is charged with a quota check. On close the remainder is
 * charged without a check, and a file whose upload ran over the quota is deleted if its info
 * allows deletion.
 */
package com.evtenia.dpa.services.filesystem;

import com.evtenia.commons.file.FileSystemException;

import java.io.IOException;
import java.io.OutputStream;

public class DiskQuotaOutputStream extends OutputStream {
  private OutputStream out = null;
  private long bytesSinceLastNotification = 0;
  private DiskQuotaFolder diskQuotaFolder = null;
  private ServiceFile file = null;
  private boolean diskQuotaExceeded = false;
  
  public DiskQuotaOutputStream(ServiceFile file, DiskQuotaFolder diskQuotaFolder, OutputStream out) {
    super();
    this.file = file;
    this.diskQuotaFolder = diskQuotaFolder;
    this.out = out;
  }
  
  @Override
  public void write(int b) throws IOException {
    incrementBytes(1);
    out.write(b);
  }
  
  @Override
  public void write(byte[] b) throws IOException {
    incrementBytes(b.length);
    out.write(b);
  }

  @Override
  public void write(byte[] b, int off, int len) throws IOException {
    incrementBytes(len);
    out.write(b, off, len);
  }
  
  @Override
  public void close() throws IOException {
    out.close();
    if (bytesSinceLastNotification > 0) {
      //remaining data
      long temp = bytesSinceLastNotification;
      bytesSinceLastNotification = 0;
      // Charged without a quota check, so closing does not fail on the quota itself.
      diskQuotaFolder.updateDiskUsage(temp, true, false, true);
    }
    if (diskQuotaExceeded) {
      if (file.getServiceFileInfo().isDeleteFileAllowed()) {
        try {
          // Goes through the file's own delete, which in these service files credits the file's
          // length back to the quota.
          file.delete();
        } catch (FileSystemException e) {
          throw new IOException(e.getMessage());
        }
      }
    }
  }
  
  /**
   * Counting happens before the wrapped write, so an over-quota batch throws before its last chunk
   * is written. On failure only that chunk's bytes are credited back, and the rest of the batch
   * stays charged. Example: with a 1 MiB step, a 4 KiB write that crosses it charges the whole
   * batch and then returns 4 KiB.
   */
  private void incrementBytes(int bytes) throws IOException {
    bytesSinceLastNotification += bytes;
    if (bytesSinceLastNotification >= diskQuotaFolder.getNextIncrementBytes()) {
      long temp = bytesSinceLastNotification;
      bytesSinceLastNotification = 0;
      try {
        diskQuotaFolder.updateDiskUsage(temp, true, true, true);
      } catch(DiskQuotaException e) {
        diskQuotaExceeded = true;
        diskQuotaFolder.updateDiskUsage(bytes, false, false, true);
        throw e;
      }
    }
  }
}
