package com.evtenia.ga.core.godrive.device;

import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.godrive.GoDriveFileInfoType;
import com.evtenia.ga.data.db.godrive.device.GoDriveDeviceVO;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;

import java.io.InputStream;

/**
 * The answer to a device's download request: on success the file's item, name, size and content
 * stream, which the servlet writes as the response body; on failure only the XML answer.
 */
public class ExternalDeviceDownloadResponse extends ExternalDeviceResponse {

	private GoDriveDeviceVO device = null;
	private GoDriveItemVO fileItem = null;
	private String fileName = null;
	/**
	 * Stays 0 for a failed download.
	 */
	private long fileSize = 0;
	private InputStream inputStream = null;

	public ExternalDeviceDownloadResponse(UserSession userSession) {
		super();
		// userSession is inherited from ExternalDeviceResponse.
		this.userSession = userSession;
	}

	public GoDriveDeviceVO getDevice() {
		return device;
	}

	public void setDevice(GoDriveDeviceVO device) {
		this.device = device;
	}

	public GoDriveItemVO getFileItem() {
		return fileItem;
	}

	public void setFileItem(GoDriveItemVO fileItem) {
		this.fileItem = fileItem;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	/**
	 * The file content; the servlet closes it.
	 */
	public InputStream getInputStream() {
		return inputStream;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	/**
	 * The content type of the file name's extension.
	 */
	public String getContentType() {
		// A null name, or one without a known extension, gets the content type of NONE.
		return GoDriveFileInfoType.getInstance().getInfo(fileName).getContentType();
	}

	/**
	 * Devices save the file, so it is always sent as an attachment.
	 */
	public String getContentDisposition() {
		return "attachment";
	}
}
