/*
 * Upload item for GoDrive files that routes reads and writes through GoDriveAPI instead of
 * touching the file directly, carrying the item and revision records, the uploading user and the
 * upload start time. GoDrive lock conflicts on either stream surface as IOException with the
 * original cause.
 */
package com.evtenia.ga.core.upload;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.contentscan.GlobalContentScanService;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.godrive.GoDriveLockException;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.data.db.godrive.GoDriveRevisionVO;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GoDriveUploadDiskItem extends WebClientFileItem {
	private static final long serialVersionUID = 4811271414054031752L;
	/**
	 * Milliseconds captured by the processor's createFileItem before any lookups, so it covers the
	 * whole upload handling.
	 */
	private long startTime = 0;
	private GoDriveItemVO itemVO = null;
	private GoDriveRevisionVO revisionVO = null;
	private int userId = 0;

	public GoDriveUploadDiskItem(GoDriveItemVO itemVO, GoDriveRevisionVO revisionVO, int userId, String name, String fieldName, String content, boolean formField, BaseFile file, WebUserSession session, long startTime) {
		super(fieldName, content, formField, name, file, session, GlobalContentScanService.GODRIVE);
		// Turns off the inherited disk-quota flag for GoDrive uploads.
		applyDiskQuota = false;
		this.itemVO = itemVO;
		this.revisionVO = revisionVO;
		this.userId = userId;
		
		// With a null itemVO the inherited encryptionInfo is left as the superclass set it.
		if (itemVO != null) {
			encryptionInfo = itemVO.getEncryptionInfo();
		}
		
		this.startTime = startTime;
	}

	public GoDriveRevisionVO getRevisionVO() {
		return revisionVO;
	}

	public OutputStream getOutputStream() throws IOException {
		try {
			// Writes pass the item, target file, user and web session to GoDriveAPI, which may
			// refuse because of a lock.
			return GoDriveAPI.getItemOutputStream(itemVO, file, userId, session);
		} catch (GoDriveLockException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	public InputStream getInputStream() throws IOException {
		try {
			// Reads need a non-null itemVO, since only its item id is passed along with the user.
			return GoDriveAPI.getItemInputStream(itemVO.getItemId(), userId, true);
		} catch (GoDriveLockException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	public long getStartTime() {
		return startTime;
	}

	public int getUserId() {
		return userId;
	}

	public GoDriveItemVO getItemVO() {
		return itemVO;
	}
}
