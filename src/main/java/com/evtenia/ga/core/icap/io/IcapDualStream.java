/*
 * Sends each written chunk to two places: an ICAP scan upload, and a file stream that holds back
 * or stages the content. On close, the scan response or scan failure is matched against the
 * configured file action rules, and the file stream is then closed with abort set to !success, so
 * the content is committed only when a rule allows it. GoDrive and S3 targets get a
 * StagedIcapStream over the file's own stream. Other targets get a BufferedIcapStream with
 * optional bandwidth and disk quota wrappers stacked on it. Once the scanner is known to be
 * unreachable, writes go only to the file and the unreachable rule decides the outcome.
 */
package com.evtenia.ga.core.icap.io;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.bandwidth.BandwidthThrottleOutputStream;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.commons.io.IcapUnreachableException;
import com.evtenia.commons.io.IcapUploadException;
import com.evtenia.dpa.filesystem.AmazonS3File;
import com.evtenia.dpa.filesystem.AmazonS3OutputStreamWrapper;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.contentscan.GlobalContentScanService;
import com.evtenia.dpa.services.filesystem.DiskQuotaFolder;
import com.evtenia.dpa.services.filesystem.DiskQuotaOutputStream;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceFileSystemUtilities;
import com.evtenia.ga.core.icap.ICAPResponse;
import com.evtenia.ga.data.db.icap.IcapFileAction;
import com.evtenia.ga.data.db.icap.IcapFileActionVO;
import com.evtenia.ga.data.db.icap.IcapSettingsVO;
import com.evtenia.ga.service.shared.icap.data.IcapExpression;
import com.evtenia.ga.service.shared.icap.data.IcapResponseObject;

import java.io.IOException;
import java.io.OutputStream;
import java.util.function.Predicate;

public class IcapDualStream extends OutputStream{

	private IcapSettingsVO settings=null;
	
	private GlobalContentScanService service=null;
	
	private IcapUploadStream icapStream=null;
		
	private boolean success=false;
	
	private boolean icapUnreachable=false;
	
	private ICAPResponse icapResponse=null;			
	
	private IcapFileStream bufferedStream=null;
	
	private OutputStream throttledAndMonitoredStream=null;
	
	private WebUserSession session=null;
	
	/**
	 * The upload stream starts no scan thread here; it starts on its first write or on close.
	 */
	public IcapDualStream(IcapSettingsVO settings, BaseFile file, OutputStreamOptions opt,
			GlobalContentScanService service,WebUserSession session) throws IOException {		
		
		this.settings=settings;
		this.service=service;
		this.session=session;
		
		icapStream=new IcapUploadStream(settings, file, session);
		
		// GoDrive and S3 targets use a staged stream
		if (service == GlobalContentScanService.GODRIVE || file instanceof AmazonS3File)
			createStagedStream(file, opt, service);
		else				
			createBufferedStream(settings, file, opt);		
	}
	
	private void createBufferedStream(IcapSettingsVO settings, BaseFile file, OutputStreamOptions opt) throws IOException {
		
		// Throttling, monitoring and disk quota are switched off for the inner stream, while
		// encryption, append, offset and lock settings are copied; the wrappers added below do the
		// throttling, monitoring and quota work on the outer stream instead.
		OutputStreamOptions opt2=new OutputStreamOptions();
		opt2.setThrottled(false);
		opt2.setMonitored(false);
		opt2.setEncryptionInfo(opt.getEncryptionInfo());
		opt2.setApplyDiskQuota(false);
		opt2.setAppend(opt.isAppend()) ;
		opt2.setOffset(opt.getOffset());
		opt2.setAcquireLock(opt.isAcquireLock());
		opt2.setAcquireLockTimeout(opt.getAcquireLockTimeout());	
		
		bufferedStream=new BufferedIcapStream(settings,file,opt2);
		// Writes go to the outermost wrapper, but close(boolean) has to reach bufferedStream
		// directly, so both references are kept.
		throttledAndMonitoredStream=bufferedStream;
		
		// The throttle wrapper is added only for monitored writes; whether it actually throttles
		// follows opt.isThrottled().
		if (opt.isMonitored())
			throttledAndMonitoredStream=new BandwidthThrottleOutputStream(throttledAndMonitoredStream,file,opt.isThrottled());
		
		if (file instanceof ServiceFile) {
			DiskQuotaFolder quotaFolder=ServiceFileSystemUtilities.getDiskQuotaFolder((ServiceFile)file,opt);
			// A null quota folder means the file has no quota, so no quota wrapper is added.
			if (quotaFolder != null)
				throttledAndMonitoredStream=new DiskQuotaOutputStream((ServiceFile)file,quotaFolder,throttledAndMonitoredStream);
		}
	}
	
	private void createStagedStream(BaseFile file, OutputStreamOptions opt,GlobalContentScanService service) throws IOException {
		// The GoDrive handler only closes the stream. The S3 handler first calls abortUpload when
		// abort is true, then closes in finally, so the stream is closed even if the abort throws;
		// it assumes the file's stream is an AmazonS3OutputStreamWrapper.
		if (service == GlobalContentScanService.GODRIVE) {
			bufferedStream=new StagedIcapStream(
					file.getOutputStream(opt), (stream,abort) -> IOUtils.closeQuietly(stream));
		}else if (file instanceof AmazonS3File) {
			bufferedStream=new StagedIcapStream(
					file.getOutputStream(opt), (stream,abort) -> {
						try {
							AmazonS3OutputStreamWrapper ouputStream=(AmazonS3OutputStreamWrapper)stream;
							if (abort)
								ouputStream.abortUpload();
						}finally {						
							IOUtils.closeQuietly(stream);						
						}						
					});		
		}
		// Staged streams get no throttle or quota wrappers; writes go straight to the
		// StagedIcapStream.
		throttledAndMonitoredStream=bufferedStream;
	}	
	
	/* (non-Javadoc)
	 * @see java.io.OutputStream#write(int)
	 */
	@Override
	public void write(int b) throws IOException {
		write(new byte[] {(byte)b},0,1);

	}
	
	/* (non-Javadoc)
	 * @see java.io.OutputStream#write(byte[])
	 */
	@Override
	public void write(byte[] b) throws IOException {
		write(b,0,b.length);
	}

	
	/* (non-Javadoc)
	 * @see java.io.OutputStream#write(byte[], int, int)
	 */
	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		// Once the scanner is known to be unreachable, scanning is skipped and the chunk only goes
		// to the file.
		if (!icapUnreachable) {
			try {
				// This write can also throw an exception that the background scan recorded
				// earlier, not just a pipe failure.
				icapStream.write(b, off, len);
			}catch (IcapUnreachableException e) {
				// handleUnreachable rethrows only when an unreachable rule says DENY; otherwise
				// the chunk falls through to the file write below.
				handleUnreachable(e);				
			}catch (IOException e) {
				// For PESIT a scan failure on this chunk raises no error; the chunk is still
				// written to the file.
				if (getService() == GlobalContentScanService.PESIT) {
					// Returning here keeps the chunk from being written a second time by the final
					// write.
					throttledAndMonitoredStream.write(b,off,len);
					return;
				}
				
				/*
				 * the protocol has already extracted
				 * an error from the AV server, we can close stream and handle the message
				 */
				if (icapStream.getException() != null)
					throw icapStream.getException();
				
				// A response with no recorded exception means the scanner answered before all data
				// was sent; close() then evaluates that response and commits or aborts the file,
				// and the write error is rethrown unless close itself throws first.
				if (icapStream.getIcapResponse() != null) {
					//we can close the stream and process the response
					close();
				}
				throw e;
			}
		}			
		// Reached when the scan write succeeds, when the scanner is unreachable under a non-deny
		// rule, and once scanning has been skipped.
		throttledAndMonitoredStream.write(b,off,len);		
	}

	/* (non-Javadoc)
	 * @see java.io.OutputStream#close()
	 */
	@Override
	public void close() throws IOException {
		
		// Closing the upload stream ends the pipe and joins the scan thread, so the exception and
		// response read next are final; any exception that closeQuietly swallows is read back
		// through getException.
		IOUtils.closeQuietly(icapStream);
		
		try {
			if (icapStream.getException() != null) {
				// On a scan failure, the first rule findAny returns decides. The default rule
				// applies to general failures and the unreachable rule to unreachable ones.
				// Success requires that rule's action to be ALLOW, and no matching rule gives
				// false.
				Predicate<IcapFileActionVO> predicate = (o) -> o.isDefaultRule(); 
				
				if (icapStream.getException() instanceof IcapUnreachableException) {
					icapUnreachable=true;
					predicate=(o) -> o.isUnreachableRule();
				}				
				this.success=settings.getFileActions().stream()
						.filter(predicate)
						.findAny()
						.map(o -> o.getFileAction() == IcapFileAction.ALLOW)
						.orElse(false);			
			}else {
				icapResponse=icapStream.getIcapResponse();
				success = handleIcapResponse(icapResponse);
			}
			
			// maskIcapError always throws, so a rejected upload reaches the caller as
			// IcapUploadException after the finally block has aborted the file.
			if (!success)
				maskIcapError();
			
		}finally {		
			IOUtils.closeQuietly(throttledAndMonitoredStream);
			// BufferedIcapStream.close() does nothing, so its content is committed or discarded
			// only here, after the outer wrappers are closed.
			bufferedStream.close(!success);
		}					
	}
	
	/**
	 * Rules are checked in list order and the first one that accepts decides; a default rule
	 * accepts anything, so rules after it are never reached. For example, [code EQUALS 204 ALLOW,
	 * default DENY] gives true for status 204 and false for 200. An empty list gives false.
	 */
	private boolean handleIcapResponse(ICAPResponse response) {		
		for (IcapFileActionVO o : settings.getFileActions()) {
			boolean canAccept=false;
			if (o.isDefaultRule())
				canAccept=true;
			else if (o.getIcapResponseObject() == IcapResponseObject.RESPONSE_CODE.getId())
				canAccept=acceptRespCode(o);
			else 
				canAccept=acceptRespHeader(o);
			if (canAccept)
				return (o.getFileAction() == IcapFileAction.ALLOW); 
		}	
		return false;
	}
	
	private boolean acceptRespCode(IcapFileActionVO o) {				
		// The rule value is parsed as an integer, so a non-numeric value throws
		// NumberFormatException. For example, GREATER_EQUALS 400 with status 403 gives 403 >= 400,
		// which is true.
		Integer input=Integer.valueOf(o.getIcapResponseValue());
		int code=icapResponse.getIcapStatusCode();		
		switch (IcapExpression.parse(o.getExpressionId())) {
		case EQUALS:				
			return input.intValue() == code;				
		case NOT_EQUALS:				
			return input.intValue() != code;
		case GREATER_THAN:				
			return code > input.intValue();
		case GREATER_EQUALS:				
			return code >= input.intValue();
		case LESS_THAN:				
			return code < input.intValue();
		case LESS_EQUALS:				
			return code <= input.intValue();
		// STARTS_WITH and ENDS_WITH compare the decimal text of the numbers, so a STARTS_WITH
		// value of 20 matches both 200 and 204.
		case STARTS_WITH:
			 input=Integer.valueOf(o.getIcapResponseValue());
			 return String.valueOf(code).toLowerCase().startsWith(String.valueOf(input).toLowerCase());
		case ENDS_WITH:
			 input=Integer.valueOf(o.getIcapResponseValue());
			 return String.valueOf(code).toLowerCase().endsWith(String.valueOf(input).toLowerCase());
		default:
			return false;
		}
	}	
	
	private boolean acceptRespHeader(IcapFileActionVO o) {	
		// A header missing from the response gives null; EQUALS is then false and NOT_EQUALS true,
		// because equalsIgnoreCase(null) returns false.
		String header=icapResponse.getHeaders().get(o.getResponseHeaderName());			
		String value=o.getIcapResponseValue();
		switch (IcapExpression.parse(o.getExpressionId())) {
			case EQUALS:
				return value.equalsIgnoreCase(header);			
			case NOT_EQUALS:
				return (!value.equalsIgnoreCase(header));
			case STARTS_WITH:
				// An empty or missing header never matches the positive text tests, but it does
				// count as not containing the value.
				if (StringUtilities.isEmpty(header))
					return false;
				 return header.toLowerCase().startsWith(value.toLowerCase());
			case ENDS_WITH:
				if (StringUtilities.isEmpty(header))
					return false;
				 return header.toLowerCase().endsWith(value.toLowerCase());
			case CONTAINS:
				if (StringUtilities.isEmpty(header))
					return false;
				return header.toLowerCase().contains(value.toLowerCase());
			case NOT_CONTAINS:
				if (StringUtilities.isEmpty(header))
					return true;
				return (!header.toLowerCase().contains(value.toLowerCase()));
			case EMPTY:
				return StringUtilities.isEmpty(header);
			case NOT_EMPTY:
				return StringUtilities.isNotEmpty(header);
			default:
				return false;
			}
		
		
	}	
	
	/**
	 * Success is set only by close(), so this reads false until then.
	 */
	public boolean isSuccess() {
		return success;
	}
	
	public ICAPResponse getIcapResponse() {
		return icapResponse;
	}
	
	public boolean isIcapUnreachable() {
		return icapUnreachable;
	}

	/**
	 * @return the service
	 */
	public GlobalContentScanService getService() {
		return service;
	}
	
	/**
	 * Denies only when an unreachable rule exists and its action is DENY; with no such rule,
	 * writing continues without scanning.
	 */
	private void handleUnreachable(IcapUnreachableException e) throws IcapUnreachableException {
		icapUnreachable=true;
		boolean deny=settings.getFileActions().stream()
				.filter(o -> o.isUnreachableRule())
				.findAny()
				.map(o -> {					
					return (IcapFileAction.DENY == o.getFileAction()); 
				})
				.orElse(false);
		
		if (deny)
			throw e;
	}
	
	private void maskIcapError() throws IcapUploadException {		
	
		if (icapStream.getException() != null)
			new IcapUploadException(
					icapStream.getException().getMessage(), icapStream.getException());
		
		// The thrown message uses the system log locale; for SFTP a client message in the
		// session's locale is also attached.
		IcapUploadException icapEx=new IcapUploadException(
				IcapCoreMessages.getSystemString("error.IcapUploadFailed"));		
		switch (getService()) {
		case SFTP:
			icapEx.setClientMessage(
					IcapCoreMessages.getLocalizedString(
							session.getLocale(), "error.IcapRejectUpload"));
		default:
			break;
		}
		throw icapEx;
	}
}
