package com.evtenia.ga.ui.wc.godrive;

import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;

/**
 * Describes one download. The content type and disposition default to forcing a save dialog, and
 * callers may override them.
 */
public class GoDriveDownloadRequest {
	
	private static final String DEFAULT_CONTENT_TYPE = "application/force-download";
	private static final String DEFAULT_CONTENT_DISPOSITION = "attachment";
	
	private GoDriveItemVO itemVO = null;
	/*
	 * By default, the content type is application/force-download
	 */
	private String contentType = null;
	/*
	 * By default, the content disposition type is set to attachment.
	 */
	private String contentDisposition = null;
	/*
	 * The epoch time when this download was requested.
	 */
	private long requestTime = 0;
	/*
	 * The user performing this download request.
	 */
	private UserSession performerSession = null;
	/*
	 * Optional. The user ID of the user who created the link.
	 */
	private int creatorId = -1;
	/*
	 * Optional. The shared link URL that was clicked to generate this download.
	 */
	private String linkURL = null;
	
	public GoDriveDownloadRequest(UserSession performerSession, GoDriveItemVO itemVO, long requestTime) {
		this.itemVO = itemVO;
		this.requestTime = requestTime;
		this.contentType = GoDriveDownloadRequest.DEFAULT_CONTENT_TYPE;
		this.contentDisposition = GoDriveDownloadRequest.DEFAULT_CONTENT_DISPOSITION;
		this.performerSession = performerSession;
	}
	
	/**
	 * Variant for downloads started from a shared link. The shorter constructor leaves creatorId
	 * at -1 and linkURL at null.
	 */
	public GoDriveDownloadRequest(UserSession performerSession, GoDriveItemVO itemVO, String linkURL, int creatorId, long requestTime) {
		this.itemVO = itemVO;
		this.creatorId = creatorId;
		this.linkURL = linkURL;
		this.requestTime = requestTime;
		this.contentType = GoDriveDownloadRequest.DEFAULT_CONTENT_TYPE;
		this.contentDisposition = GoDriveDownloadRequest.DEFAULT_CONTENT_DISPOSITION;
		this.performerSession = performerSession;
	}
	
	public GoDriveItemVO getItemVO() {
		return itemVO;
	}

	public String getContentType() {
		return this.contentType;
	}
	
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	
	public String getContentDisposition() {
		return this.contentDisposition;
	}
	
	public void setContentDisposition(String contentDisposition) {
		this.contentDisposition = contentDisposition;
	}
	
	public long getRequestTime() {
		return this.requestTime;
	}
	
	public void setRequestTime(long requestTime) {
		this.requestTime = requestTime;
	}
	
	public UserSession getPerformerSession() {
		return performerSession;
	}
	
	public void setPerformerSession(UserSession performerSession) {
		this.performerSession = performerSession;
	}
	
	public String getLinkURL() {
		return linkURL;
	}
	
	public void setLinkURL(String linkURL) {
		this.linkURL = linkURL;
	}
	
	public int getCreatorId() {
		return creatorId;
	}
	
	public void setCreatorId(int creatorId) {
		this.creatorId = creatorId;
	}
}
