/*
 * Callbacks for a download: one after it completes, one receiving the failure.
 */
package com.evtenia.dpa.j2ee;

public interface DownloadListener {

    public void fireAfterDownload();
    
    public void fireDownloadFailed(Throwable t);
    
}
