/*
 * Carries what the media viewer needs for one display: the file, a user set only for public-mode
 * requests, and the creation time in epoch milliseconds. GoDriveMediaForm places an instance in
 * the HTTP session on every details load.
 */
package com.evtenia.ga.ui.wc.godrive;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.ui.core.godrive.GoDriveItemUI;

public class GoDriveMediaViewerRequest {
    private GoDriveItemUI file = null;
    private WebUserVO webUser = null;
    private long requestTime = 0;

    /**
     * Leaves webUser null, which marks a request from a logged-in page.
     */
    public GoDriveMediaViewerRequest( GoDriveItemUI file, long requestTime ) {
        this.requestTime = requestTime;
        this.file = file;
    }

    public GoDriveMediaViewerRequest( GoDriveItemUI file, WebUserVO webUser, long requestTime ) {
        this.requestTime = requestTime;
        this.webUser = webUser;
        this.file = file;
    }

    public GoDriveItemUI getFile() {
        return file;
    }

    public void setFile( GoDriveItemUI file ) {
        this.file = file;
    }

    public WebUserVO getWebUser() {
        return webUser;
    }

    public void setWebUser( WebUserVO webUser ) {
        this.webUser = webUser;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime( long requestTime ) {
        this.requestTime = requestTime;
    }
}
