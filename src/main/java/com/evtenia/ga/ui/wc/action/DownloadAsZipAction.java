/*
 * Builds a zip of the selected items and hands it to the JSF layer for download. execute() walks
 * each chosen entry with addFilesToZip, which adds file streams and empty folder entries and
 * returns the files it put in. Those files, the open streams and a TriggerDownloadListener are
 * attached to the zip. The zip is then stored as the session's download request, and sendFile() is
 * called. On failure the zip is reset and a failed event fires for each file collected so far.
 */
package com.evtenia.ga.ui.wc.action;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.dpa.BasicValidationException;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.j2ee.ZipDownloadRequest;
import com.evtenia.dpa.jsf.JSFUtilities;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceFileSystem;
import com.evtenia.dpa.services.filesystem.ServiceTransferInfo;
import com.evtenia.ga.core.encfolders.EncryptedFolderCache;
import com.evtenia.ga.core.services.ghttps.GHTTPSSettings;
import com.evtenia.ga.core.zip.ZipUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;
import com.evtenia.ga.ui.wc.basicinterface.WebClientFile;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;

import ipworkszip.Zip;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class DownloadAsZipAction extends AbstractWebClientAction {
	private WebClientFile[] files = null;
	private WebClientFile file = null;	 
	
	private String zipName = null;
	
	/**
	 * Counts files across all recursive addFilesToZip calls of this action, so the download limit
	 * applies to the whole zip and not to each folder.
	 */
	private int fileCount = 0;
	
	/**
	 * Zipping one folder: the archive is named after it, and its children become top-level
	 * entries.
	 */
	public DownloadAsZipAction(WebClientFile file) {
		super();
		this.file = file;
		zipName = file.getName() + ".zip";
	}
	
	public DownloadAsZipAction(WebClientFile[] files) {
		super();
		// Zipping several items uses the configured zip file name.
		zipName = GHTTPSSettings.getCurrentSettings().getZipFileName();
		this.files = files;
	}	
	
	@Override
	public void execute() {
	    final long startTimeMillis = System.currentTimeMillis();
	    HttpServletRequest request = UIUtilities.getRequest();				
		
	    WebUserSession wus = WebClientUIUtilities.getWebUserSession();
	    
    	// pFiles collects the files put into the zip, which are used for events; iss collects the
    	// streams the zip will read.
    	List<ServiceFile> pFiles = new ArrayList<ServiceFile>(10);
    	List<InputStream> iss = new ArrayList<InputStream>();
    	Zip zip = null;
		try {
	    	zip = ZipUtilities.createZip();
	    	ServiceFileSystem fsys = WebClientUIUtilities.getCurrentUserFileSystem();
	    	
			if (files != null) {
		    	for (int i=0; i<files.length; i++) {
		    		ServiceFile file = fsys.getFile(files[i].getPath());			
		    		pFiles.addAll(addFilesToZip(startTimeMillis, zip, file, null, request, iss));
		    	}
		    } else {
		    	ServiceFile file = fsys.getFile(this.file.getPath());
		    	
		    	// When the single folder cannot be listed, nothing is added, and an empty zip is
		    	// still sent.
		    	if (file.getServiceFileInfo().isListFolderAllowed()) {
			    	ServiceFile[] childs = file.listFiles();
			    	
					for (ServiceFile child : childs) {
						pFiles.addAll(addFilesToZip(startTimeMillis, zip, child, null, request, iss));     			 
					}
		    	}
		    }
		    
		    TriggerDownloadListener tdl = new TriggerDownloadListener(pFiles, wus, startTimeMillis);
		    
		    // The listener gets the same start time, files and streams, so the completion events
		    // line up with what went into the zip.
		    ZipUtilities.addDownloadZipEventListener(zip, wus, startTimeMillis, pFiles, iss, tdl);
		    
	    	ZipDownloadRequest downloadRequest = new ZipDownloadRequest(zip, zipName, tdl);
	    	
	    	
	    	// The request is parked in the session before sendFile(), which serves it from there.
	    	UIUtilities.getRequest().getSession().setAttribute(SessionAttributes.DOWNLOAD_REQUEST.getAttributeKey(), downloadRequest);
	    	JSFUtilities.sendFile();
	    	successful = true;
		} catch (BasicValidationException e) {
			ZipUtilities.resetZip(zip);			
			for (ServiceFile file : pFiles) {
				GHTTPSEventUtilities.fireGhttpsDownloadFailedEvent(GHTTPSService.getInstance(), wus, startTimeMillis, file, e.getMessage());			
			}
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e.getMessage());
		} catch (Exception e) {
			ZipUtilities.resetZip(zip);
			for (ServiceFile file : pFiles) {
				GHTTPSEventUtilities.fireGhttpsDownloadFailedEvent(GHTTPSService.getInstance(), wus, startTimeMillis, file, e.getMessage());			
			}
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.unknown"));
		}
	}
	
	
    /**
     * Returns the files and empty folders it added below file, with zip paths built as basePath
     * plus separator plus name. A null or empty basePath puts the entry at the zip root. A
     * listable folder with "b.txt" under basePath "a" therefore yields "a/b.txt", using the file's
     * separator.
     */
    private List<ServiceFile> addFilesToZip(final long startTimeMillis, final Zip zip, final ServiceFile file, final String basePath, final HttpServletRequest request, final List<InputStream> iss) throws FileSystemException, BasicValidationException {
    	List<ServiceFile> pFiles = new ArrayList<ServiceFile>(20);
		if (file.isDirectory()) {
			
			String pn = file.getName();			
			
			if (file.getServiceFileInfo().isListFolderAllowed()) {
				// The path is only prefixed when the folder can be listed; a non-listable folder
				// keeps its bare name.
				if (!StringUtilities.isEmpty(basePath)) {
					pn = basePath + file.getSeparator() + file.getName();
				}
				
				ServiceFile[] childs = file.listFiles();
				
				// A listable folder with no children is kept as an empty folder entry, so it still
				// appears in the zip.
				if (childs.length > 0 ) {
					for (ServiceFile child : childs) {
						pFiles.addAll(addFilesToZip(startTimeMillis, zip, child, pn, request, iss));      			
					}
				} else {
					try {
						ZipUtilities.addEmptyFolder(zip, pn, iss);
						pFiles.add(file);
					} catch (Exception e) {
						GHTTPSEventUtilities.fireGhttpsDownloadFailedEvent(GHTTPSService.getInstance(), WebClientUIUtilities.getWebUserSession(), startTimeMillis, file, e.getMessage());			
					}
				}
			} else {
				// A folder that cannot be listed is put in as an empty entry instead of being
				// skipped; a failure here fires an event but does not stop the zip.
				try {
					ZipUtilities.addEmptyFolder(zip, pn, iss);
					pFiles.add(file);
				} catch (Exception e) {
					GHTTPSEventUtilities.fireGhttpsDownloadFailedEvent(GHTTPSService.getInstance(), WebClientUIUtilities.getWebUserSession(), startTimeMillis, file, e.getMessage());			
				}				
			}
		} else {
			// Files without download permission are skipped silently: no entry and no event.
			if (file.getServiceFileInfo().isDownloadAllowed()) {
				if (file.exists() && file.canRead()) {
			    	int maxSize = GHTTPSSettings.getCurrentSettings().getMaxDownloadFileCount();
			    	
			    	fileCount++;
			    	
			    	// A limit of 0 means no limit. With a limit of 100, the 101st file throws, and
			    	// that ends the whole download through execute()'s validation catch.
			    	if (maxSize != 0 && (fileCount > maxSize)) {
				    	String excp = MessageFormat.format(WebClientMessages.getEnglishString("error.maxFilesToZipDownload"), maxSize);
			    		throw new BasicValidationException(excp);
			    	}
					
					InputStreamOptions isoptions = new InputStreamOptions();
					isoptions.setMonitored(true);
					isoptions.setThrottled(true);
					isoptions.setEncryptionInfo(EncryptedFolderCache.getInstance().getEncryptionInfo(file));
					
					String path = file.getName();
					
					if (!StringUtilities.isEmpty(basePath)) {
						path = basePath + file.getSeparator() + file.getName();
					}
					
					// The transfer info is set before addFile, so the zip reads a stream tagged
					// with this user's transfer.
					file.setTransferInfo(new ServiceTransferInfo(file, 1, WebClientUIUtilities.getWebUserSession().getUserId()));									
					ZipUtilities.addFile(zip, file, isoptions, path, file.getLastModifiedMillis(), file.getSize(), iss);
					
					pFiles.add(file);
				} else {
					// Missing or unreadable files fire a failed event and are left out of the
					// returned list.
					GHTTPSEventUtilities.fireGhttpsDownloadFailedEvent(GHTTPSService.getInstance(), WebClientUIUtilities.getWebUserSession(), startTimeMillis, file, WebClientMessages.getEnglishString("log.error.fileNotFound"));			
				}
			}
		}
		
		return pFiles;
	}
}
