/*
 * A disk-backed upload item for the web client whose streams are opened through StreamAPI and the
 * inherited BaseFile. Upload processing sets its when-file-exists outcome, permission flag,
 * encryption, throttling and transfer details after construction. Each getOutputStream or
 * getInputStream call builds its stream options from those fields at that moment, so the setters
 * must run before a stream is opened. The output stream can be capped at the configured maximum
 * upload size.
 */
package com.evtenia.ga.core.upload;

import com.evtenia.commons.crypto.EncryptionInfo;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.commons.file.TransferInfo;
import com.evtenia.commons.io.SizeLimitedOutputStream;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.contentscan.GlobalContentScanService;
import com.evtenia.ga.core.filesystem.StreamAPI;
import com.evtenia.ga.core.services.ghttps.GHTTPSSettings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WebClientFileItem extends UploadDiskItem
{
	private static final long serialVersionUID = -2648460926187986076L;
	/**
	 * Starts as NONE and records what the when-file-exists handling decided when the target
	 * already existed.
	 */
	private WFEStatus wfeStatus = null;
	/**
	 * In the rename case this holds the name that was already taken, while getName gives the new
	 * one.
	 */
	private String originalName = null;
	/**
	 * When true, the web client processor's validateFileItem rejects the item with a permission
	 * exception.
	 */
	private boolean permissionDenied = false;
	protected EncryptionInfo encryptionInfo = null;
	/**
	 * True by default and set again in the constructor. It is applied to both stream directions.
	 */
	private boolean throttled = true;
	protected boolean applyDiskQuota = true;
	protected TransferInfo transferInfo = null;
	protected Integer rowID = null;
	/**
	 * Off by default. When on, writes are wrapped in a SizeLimitedOutputStream whose cap is read
	 * from the current GHTTPS settings when the stream is opened.
	 */
	protected boolean applySizeLimit = false;
	protected WebUserSession session = null;
	protected GlobalContentScanService service = null;

	public WebClientFileItem(String fieldName, String contentType, boolean isFormField, String name, BaseFile file,
			WebUserSession session, GlobalContentScanService service)
	{
		super(fieldName, contentType, isFormField, name, file);
		this.wfeStatus = WFEStatus.NONE;
		this.throttled = true;
		this.applyDiskQuota = true;
		this.session = session;
		this.service = service;
	}

	public void setOriginalName(String originalName)
	{
		this.originalName = originalName;
	}

	public String getOriginalName()
	{
		return this.originalName;
	}

	public void setWfeStatus(WFEStatus status)
	{
		this.wfeStatus = status;
	}

	public WFEStatus getWfeStatus()
	{
		return this.wfeStatus;
	}

	public void setEncryptionInfo(EncryptionInfo encryptionInfo)
	{
		this.encryptionInfo = encryptionInfo;
	}

	public EncryptionInfo getEncryptionInfo()
	{
		return this.encryptionInfo;
	}

	public void setThrottled(boolean throttled)
	{
		this.throttled = throttled;
	}

	public boolean isThrottled()
	{
		return this.throttled;
	}

	public void setApplyDiskQuota(boolean applyDiskQuota)
	{
		this.applyDiskQuota = applyDiskQuota;
	}

	public boolean isApplyDiskQuota()
	{
		return this.applyDiskQuota;
	}

	public boolean isApplySizeLimit()
	{
		return this.applySizeLimit;
	}

	public void setApplySizeLimit(boolean applySizeLimit)
	{
		this.applySizeLimit = applySizeLimit;
	}

	/**
	 * Each call opens a new stream. The transfer info is copied onto the inherited file first, so
	 * the stream opened for that file carries it. Monitoring is always on.
	 */
	public OutputStream getOutputStream() throws IOException
	{
		OutputStreamOptions opts = new OutputStreamOptions();
		opts.setMonitored(true);
		opts.setThrottled(this.throttled);
		opts.setEncryptionInfo(this.encryptionInfo);
		this.file.setTransferInfo(this.transferInfo);
		if(this.applySizeLimit)
			return new SizeLimitedOutputStream(StreamAPI.getOutputStream(this.file,session,opts,this.service),GHTTPSSettings.getCurrentSettings().getMaxUploadFileSizeInBytes());
		else
			return StreamAPI.getOutputStream(this.file,session,opts,this.service);
	}

	/**
	 * Uses the same throttling, encryption and transfer info as the write side, so a read sees the
	 * content the way it was stored.
	 */
	public InputStream getInputStream() throws IOException
	{
		InputStreamOptions opts = new InputStreamOptions();
		opts.setMonitored(true);
		opts.setThrottled(this.throttled);
		opts.setEncryptionInfo(this.encryptionInfo);
		this.file.setTransferInfo(this.transferInfo);

		return this.file.getInputStream(opts);
	}

	public boolean isPermissionDenied()
	{
		return this.permissionDenied;
	}

	public void setPermissionDenied(boolean permissionDenied)
	{
		this.permissionDenied = permissionDenied;
	}

	/**
	 * Outcome of the when-file-exists handling. NONE means the target did not exist.
	 */
	public static enum WFEStatus
	{
		NONE, 
		OVERWRITTEN, 
		RENAMED, 
		SKIPPED, 
		ERROR;
	}

	public TransferInfo getTransferInfo()
	{
		return this.transferInfo;
	}

	public void setTransferInfo(TransferInfo transferInfo)
	{
		this.transferInfo = transferInfo;
	}

	public Integer getRowID()
	{
		return this.rowID;
	}
	
	public void setRowID(Integer rowID)
	{
		this.rowID = rowID;
	}
	
}
