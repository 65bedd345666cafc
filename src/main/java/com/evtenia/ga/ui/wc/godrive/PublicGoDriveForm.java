/*
 * Backs a JSF page that shows the folder behind a shared link to a visitor, lets them upload into
 * it when the link allows, and lets them download files or open them in a media viewer.
 * preRenderView runs setup once per form instance: it publishes the link, session and preferences
 * into the session map, builds breadcrumbs rooted at the link's item and loads sorted rows, and
 * any failure redirects to an access error page. handleFileUpload finalizes the file stub for both
 * successful and failed upload events and turns failures into localized messages keyed by upload
 * id. Setting fileDataModel to null is how the form asks for the rows to be rebuilt, and
 * refreshFileListing limits those rebuilds while uploads arrive.
 */
package com.evtenia.ga.ui.wc.godrive;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.forms.filemanager.SortColumn;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.godrive.BeforeGoDriveUploadException;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.godrive.GoDriveClientMessages;
import com.evtenia.ga.core.godrive.GoDriveLockException;
import com.evtenia.ga.core.godrive.GoDriveRoleCache;
import com.evtenia.ga.core.godrive.GoDriveSettings;
import com.evtenia.ga.core.godrive.comm.request.FinalizeFileStubRequest;
import com.evtenia.ga.core.godrive.comm.response.FinalizeFileStubResponse;
import com.evtenia.ga.core.godrive.event.GoDriveEventIssuer;
import com.evtenia.ga.core.godrive.exceptions.ItemTrashedException;
import com.evtenia.ga.core.godrive.exceptions.NameAlreadyExistsException;
import com.evtenia.ga.core.godrive.exceptions.UserDiskQuotaException;
import com.evtenia.ga.core.godrive.exceptions.VolumeDiskQuotaException;
import com.evtenia.ga.core.preferences.WebUserPreferences;
import com.evtenia.ga.core.upload.GoDriveUploadDiskItem;
import com.evtenia.ga.core.upload.exception.FileExtensionException;
import com.evtenia.ga.core.upload.exception.FileNameLengthException;
import com.evtenia.ga.core.upload.exception.FileNameReservedPrefixException;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.data.db.godrive.GoDriveRevisionVO;
import com.evtenia.ga.data.db.links.LinkVO;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.godrive.GoDriveFileComparator;
import com.evtenia.ga.ui.core.godrive.GoDriveItemUI;
import com.evtenia.ga.ui.core.links.LinkUI;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;
import com.evtenia.ga.ui.wc.action.WebClientAPI;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;
import com.evtenia.ga.ui.wc.fileupload.FileUploadMessages;
import com.evtenia.gfaces.component.fileupload.DefaultUploadedFile;
import com.evtenia.gfaces.component.fileupload.FileUploadEvent;
import com.evtenia.license.gen2.LicenseException;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.context.FacesContext;

import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.FileUploadException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only the target link and its item itself; navigation, fileDataModel, selection, sort and
 * upload counters are inherited from AbstractGoDriveForm.
 */
public class PublicGoDriveForm extends AbstractGoDriveForm implements Serializable{
	private static final long serialVersionUID = 9076015805626701340L;
	private static final Logger LOGGER = LoggerFactory.getLogger(PublicGoDriveForm.class);
    /**
     * The link the visitor came through; its assigned role decides upload permission and
     * drag-and-drop, and its site URL is passed to downloads and the media viewer.
     */
    private LinkVO targetLinkVO = null;    
    /**
     * The item the link points to, used as the breadcrumb root and stored in the session as
     * currentWorkspace.
     */
    private GoDriveItemVO targetLinkItemVO = null;
    
   
    /**
     * Only stores the given session, user, link and item; no lookups happen here, so all loading
     * waits for preRenderView.
     */
    public PublicGoDriveForm(UserSession userSession,LinkVO targetLinkVO,GoDriveItemVO targetLinkItemVO,WebUserVO webUser) {
        super("publicGoDrive");
        this.targetLinkVO = targetLinkVO;
        this.targetLinkItemVO = targetLinkItemVO;
        this.userSession = userSession;
        this.webUser = webUser;
    }
    
    public void preRenderView() {    	     	    	
    	// The flag is set in the finally block, so even a failed setup is not retried on later
    	// renders of this instance.
    	if(!this.preRenderInitialized) {
    		try{
    			// handleFileUpload later reads "godriveLink" back from the session to build the
    			// site URL for finalizing uploads.
    			FacesContext.getCurrentInstance().getExternalContext().getSessionMap().put("godriveLink", targetLinkVO );
    			FacesContext.getCurrentInstance().getExternalContext().getSessionMap().put("godrivePublicUserSession", userSession);     
    			preferences = new WebUserPreferences();
    			FacesContext.getCurrentInstance().getExternalContext().getSessionMap().put("preferences", preferences);
    			eventIssuer = new GoDriveEventIssuer(userSession);    		
    			// A message left in the session is shown once: its summary is treated as a key,
    			// localized for the browser locale, then the attribute is removed.
    			Message msg = (Message)UIUtilities.getSession().getAttribute("message");
    			if(msg != null){
    				String summary = msg.getSummary();
    				msg.setSummary(GoDriveClientMessages.getLocalizedString(WebClientUIUtilities.getBrowserLocale(), summary));
    				UIUtilities.addMessage(msg);
    				UIUtilities.getSession().removeAttribute("message");
    			}
    			loadWorkspace();        	        
    			// The link's item becomes a root folder with a null parent, so breadcrumbs start
    			// at the shared item.
    			GoDriveFolder parent = new GoDriveFolder(this.targetLinkItemVO,null);
    			if(parent != null)
    				navigation = new GoDriveBreadcrumbs(parent, parent.getId(), WebClientUIUtilities.getBrowserLocale());    			
    			// Records the current folder id as the upload target; refresh rewrites the same
    			// attribute after navigation.
    			UIUtilities.getSession(false).setAttribute("uploadToWorkspaceId", navigation.getCurrentWorkspace().getId());
    			// listMode must be set before loadRows, which reads its target size for the
    			// listing.
    			sortColumn = SortColumn.NAME;
    			sortOrder = SortOrder.ASCENDING;
    			listMode = GoDriveListMode.DETAILS;
    			this.mediaViewerEnabled = GoDriveSettings.getInstance().isMediaViewerEnabled();
    			// The preferred flag is read only when the viewer is enabled; download checks both
    			// flags.
    			if(this.mediaViewerEnabled)
    				this.mediaViewerPreferred = GoDriveSettings.getInstance().isMediaViewerPreferred(); 
    			loadRows();
    		}catch(Throwable e){
    			LOGGER.error(e.getMessage(), e);
    			UIUtilities.sendRedirect("/webclient/godrive/AccessError.xhtml");
    		}finally{
    			this.preRenderInitialized = true;
    		}
    	}	       	
    }      

    private void loadWorkspace() throws DAOException, LicenseException{
    	// Stores the link's item on the existing request session under currentWorkspace.
    	UIUtilities.getRequest().getSession(false).setAttribute("currentWorkspace", this.targetLinkItemVO);
    }
       
    @Override
    public void loadRows(){
    	try{             
    		// Fetches the current breadcrumb folder's contents for this user, scoped to the link,
    		// with item size taken from the list mode.
    		List<GoDriveItemUI> files = GoDriveAPI.getWorkspaceForDisplay(WebClientUIUtilities.getBrowserLocale(),navigation.getCurrentWorkspace().getId(),webUser.getId(), targetLinkVO,listMode.getTargetSize().getSize(), UIUtilities.getSession());
    		// Sorting is done in memory here, using the codes of the current sort column and
    		// order.
    		Collections.sort(files,new GoDriveFileComparator(sortColumn.getCode(), sortOrder.getCode()));
            fileDataModel = new GoDriveDataModel(files);
    	}catch(DAOException | FileSystemException e){
    		LOGGER.error(e.getMessage(), e);
    		fileDataModel = new GoDriveDataModel(new ArrayList<GoDriveItemUI>());
    	}
    	rowCount = fileDataModel.getRowCount();
    }
    
    public boolean isUploadFileAllowed(){
   		boolean allowed = false;           
   		// Both conditions are required: a user with full GoDrive access still gets false when the
   		// link's role does not allow writing.
   		if(webUser.isGoDriveAccessFull() && GoDriveRoleCache.getInstance().getRole(targetLinkVO.getExpandedSettings().getAssignedRole().getId()).isWriteAllowed()){
   			allowed = true;
   		}      	
   		return allowed;
	}
    
    public void handleFileUpload(FileUploadEvent event) {
    	DefaultUploadedFile uploadedFile = event.getUploadedFile();
    	GoDriveUploadDiskItem fileItem = (GoDriveUploadDiskItem) uploadedFile.getFileItem();
    	
    	GoDriveItemVO itemVO = null;
    	GoDriveRevisionVO revisionVO = null;
    	long st = 0;
    	int itemId = 0;
    	int itemPid = 0;        	
    	int vid = 0;
    	int revId = 0;
    	int revnum = 0;
    	long size = 0;
    	String fname = null;
    	String relPath = null;        	
    	// Defaults of -1 for ids and 0 or null elsewhere stay in place when a failed event has no
    	// file item, and are sent as they are to finalizeFileStub.
    	st = 0;
    	itemId = -1;
    	itemPid = -1;
    	fname = null;
    	vid = 0;
    	relPath = null;
    	size = 0;
    	revId = -1;
    	revnum = -1;
    	
    	int domainId = webUser.getDomain().getId();
    	// Reads the link stored by preRenderView rather than the field.
    	String siteURL = LinkUI.getSiteURL((LinkVO)UIUtilities.getSession().getAttribute("godriveLink"));
    	if(event.isSuccessful()){ 
    		// Each successful event raises the counter that lets refreshFileListing act; the
    		// counter resets only after a refresh.
    		filesUploadedSinceRefresh ++;        		
    		itemVO = fileItem.getItemVO();
    		revisionVO = fileItem.getRevisionVO();
    		st = fileItem.getStartTime();
    		itemId = itemVO.getItemId();
    		itemPid = itemVO.getParentItemId();
    		fname = fileItem.getName();        		
    		vid = revisionVO.getVolumeId();
    		relPath = revisionVO.getRelativePath();
    		size = fileItem.getSize();        		
    		revId = revisionVO.getId();
    		revnum = revisionVO.getRevNum();
    		// Finalizes using the item and revision created while the file was being received; the
    		// response decides which message is shown.
    		FinalizeFileStubResponse response = GoDriveAPI.finalizeFileStub(new FinalizeFileStubRequest(userSession,webUser.getId(),st,itemId,itemPid,fname,vid,relPath,size,revId,revnum,domainId,siteURL));        		
    		if(response.isSuccessful()){
    			String statusMessage = MessageFormat.format(getBundleString("info.fileUpload"), fileItem.getName());        			
    			UIUtilities.addFileUploadInfo(uploadedFile.getUniqueFileUploadId(), statusMessage);
    			//Clearing model will refresh our rows on reRender
    			fileDataModel = null;
    		}else{
    			// Failures are matched in order: volume quota, user quota, the pre-upload denial
    			// reason, and otherwise the raw exception message.
    			response.getException().printStackTrace();
    			if(response.getException() instanceof VolumeDiskQuotaException){
    				String str = GoDriveClientMessages.getLocalizedString(WebClientUIUtilities.getBrowserLocale(), "error.volume.disk.quota.exceeded");
    				UIUtilities.addFileUploadError(uploadedFile.getUniqueFileUploadId(), str);
    			}else if(response.getException() instanceof UserDiskQuotaException){
    				String str = GoDriveClientMessages.getLocalizedString(WebClientUIUtilities.getBrowserLocale(), "error.user.disk.quota.exceeded");
    				UIUtilities.addFileUploadError(uploadedFile.getUniqueFileUploadId(), str);
    			}else if(response.getException() instanceof BeforeGoDriveUploadException){
    				BeforeGoDriveUploadException exception = (BeforeGoDriveUploadException)response.getException();
    				UIUtilities.addFileUploadError(uploadedFile.getUniqueFileUploadId(), exception.getDenialReason());
    			}else{
    				UIUtilities.addFileUploadError(uploadedFile.getUniqueFileUploadId(), response.getException().getMessage());
    			}
    		}
    		// Runs after every successful event whatever the finalize result, so a rejected file
    		// still counts toward the refresh.
    		refreshFileListing();
    	}else{
    		// A failed event may have no file item; then the defaults set above are sent.
    		if(fileItem != null){
    			itemVO = fileItem.getItemVO();
    			revisionVO = fileItem.getRevisionVO();
    			st = fileItem.getStartTime();
    			itemId = itemVO.getItemId();
    			itemPid = itemVO.getParentItemId();
    			fname = fileItem.getName();        		
    			vid = revisionVO.getVolumeId();
    			relPath = revisionVO.getRelativePath();
    			size = fileItem.getSize();        		
    			revId = revisionVO.getId();
    			revnum = revisionVO.getRevNum();
    		}
    		// The stub is still finalized, carrying the event's exception; the response is not
    		// checked on this path.
    		GoDriveAPI.finalizeFileStub(new FinalizeFileStubRequest(userSession,webUser.getId(),st,itemId,itemPid,fname,vid,relPath,size,revId,revnum,domainId,siteURL,event.getException()));                    
    		Exception exception = event.getException();
    		exception.printStackTrace();
    		// FileSizeLimitExceededException is a FileUploadException subclass in
    		// commons-fileupload, so it and the cause checks must come before the generic
    		// FileUploadException branch or their specific messages would be lost.
    		if (exception instanceof FileUploadBase.FileSizeLimitExceededException) {
    			UIUtilities.addFileUploadError(event.getUploadedFile().getUniqueFileUploadId(), FileUploadMessages.getLocalizedFacesString("error.filesize"));
    		}else if (exception instanceof FileNameLengthException) {
    			UIUtilities.addFileUploadError(event.getUploadedFile().getUniqueFileUploadId(), FileUploadMessages.getLocalizedFacesString("error.filenamelengthexceeded128"));
    		}else if (exception instanceof FileExtensionException) {
    			UIUtilities.addFileUploadError(event.getUploadedFile().getUniqueFileUploadId(), FileUploadMessages.getLocalizedFacesString("error.fileextension"));
    		}else if (exception instanceof FileNameReservedPrefixException) {
    			UIUtilities.addFileUploadError(event.getUploadedFile().getUniqueFileUploadId(), FileUploadMessages.getLocalizedFacesString("error.file.name.reserved"));        			
    		}else if(exception.getCause() instanceof GoDriveLockException){
    			UIUtilities.addFileUploadError(uploadedFile.getUniqueFileUploadId(), FileUploadMessages.getLocalizedFacesString("error.file.locked"));
    		}else if(exception.getCause() instanceof ItemTrashedException){
    			UIUtilities.addFileUploadError(uploadedFile.getUniqueFileUploadId(), FileUploadMessages.getLocalizedFacesString("error.working.directory.invalid"));
    		}else if(exception.getCause() instanceof NameAlreadyExistsException){
    			UIUtilities.addFileUploadError(uploadedFile.getUniqueFileUploadId(), FileUploadMessages.getLocalizedFacesString("error.file.upload.name.conflicts.folder"));
    		}else if (exception instanceof FileUploadException) {
    			UIUtilities.addFileUploadError(event.getUploadedFile().getUniqueFileUploadId(), FileUploadMessages.getLocalizedFacesString("error.uploadfailed"));
    		} else {
    			UIUtilities.addFileUploadError(event.getUploadedFile().getUniqueFileUploadId(), exception.getMessage());
    		}
    	}
    }
    
    /**
     * Updates the file list at most once per second while uploads are
     * coming in.
     */
    public synchronized void refreshFileListing(){
    	// With no uploads since the last refresh the call does nothing.
    	if(filesUploadedSinceRefresh == 0)
    		return;
    	
    	// Example: with a refresh at 0 ms, a call at 400 ms is skipped and the counter stays above
    	// 0, so a call after 1000 ms refreshes; synchronized keeps the counter and timestamp
    	// checked and reset together.
    	if(System.currentTimeMillis() - lastFileListRefresh > 1000){
    		UIUtilities.update("fileList");
    		//make sure next call clears selections.    	    	
    		fileDataModel = null;
    		selectedItems = null;
    		selectedItems = null;
    		filesUploadedSinceRefresh = 0;
    		lastFileListRefresh = System.currentTimeMillis();
    	}
    }
    
    /**
     * Clears the selection and the model so the file list is reloaded.
     */
    public void uploadFinished() {
    	selectedItems = null;        	
    	selectedItems = null;
    	fileDataModel = null;
    	// Unconditional, unlike refreshFileListing, so files that landed inside the one-second
    	// window still appear.
    	UIUtilities.update("fileList");
    }

    public String download(){
    	// The viewer is used only when it is enabled, preferred, and the file name maps to a
    	// supported media type; otherwise, or after a DAOException, execution falls through to a
    	// plain download.
    	if(mediaViewerEnabled && mediaViewerPreferred && GoDriveAPI.getSupportedMediaType(selectedItem.getName()) != null){
    		try{
        		// Reuses a media form already on the request, otherwise creates one in public mode
        		// bound to the link's site URL.
        		GoDriveMediaForm goDriveMediaForm = (GoDriveMediaForm)UIUtilities.getRequest().getAttribute("goDriveMediaForm");
        		if(goDriveMediaForm == null) {
            		goDriveMediaForm = new GoDriveMediaForm(webUser,userSession,true, LinkUI.getSiteURL(targetLinkVO));
        		}
        		goDriveMediaForm.setCurrentWorkspace(navigation.getCurrentWorkspace());    	
                goDriveMediaForm.loadMediaFiles();
                // The selected file is loaded before the details so the viewer opens on it.
                goDriveMediaForm.loadSelectedFile(selectedItem);                
                goDriveMediaForm.loadCurrentFileDetails();
                UIUtilities.getRequest().setAttribute("goDriveMediaForm", goDriveMediaForm);
                return "goDriveMedia";	
        	}catch(DAOException e){
        		LOGGER.error(e.getMessage(), e);
        		UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.unknown"));        		
        	}
    	}
    	
		// Clears the selection after the download, and returning null keeps the current view.
		WebClientAPI.downloadFile(selectedItem,eventIssuer,webUser, LinkUI.getSiteURL(targetLinkVO),userSession);
		selectedItem = null;
		return null;
    }
    
    public String mediaViewer(){
    	try{        		
    		GoDriveMediaForm goDriveMediaForm = (GoDriveMediaForm)UIUtilities.getRequest().getAttribute("goDriveMediaForm");
    		// A form that is not in public mode is replaced, so this page never reuses a
    		// non-public media form.
    		if(goDriveMediaForm == null || !goDriveMediaForm.isPublicMode()) {
        		goDriveMediaForm = new GoDriveMediaForm(webUser,userSession,true, LinkUI.getSiteURL(targetLinkVO));
    		}
    		goDriveMediaForm.setCurrentWorkspace(navigation.getCurrentWorkspace());    	
            goDriveMediaForm.loadMediaFiles();
            // Unlike download, no file is preselected before the details are loaded.
            goDriveMediaForm.loadCurrentFileDetails();
            UIUtilities.getRequest().setAttribute("goDriveMediaForm", goDriveMediaForm);
            return "goDriveMedia";	
    	}catch(DAOException e){
    		LOGGER.error(e.getMessage(), e);
    		UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.unknown"));        		
    		return null;
    	}
    }

	public boolean isDndRendered() {		
		// Drag-and-drop depends only on the link's role being the contributor role, not on the
		// user's access level checked in isUploadFileAllowed.
		if(targetLinkVO.getExpandedSettings().getAssignedRole().getId() == GoDriveRoleCache.CONTRIBUTOR_ROLE_ID){
			return true;
		}else{
			return false;
		}
	}
    
    @Override
    public String refresh(){
    	// Clears the model and both selections so the list is rebuilt, then updates the breadcrumb
    	// path for the locale and records the current folder as the upload target again.
    	this.fileDataModel = null;
    	this.selectedItem = null;
    	this.selectedItems = null;    	
    	int currentWorkspaceId = navigation.getCurrentWorkspace().getId();
    	navigation.updateBreadCrumbPath(WebClientUIUtilities.getBrowserLocale());
    	UIUtilities.getSession(false).setAttribute("uploadToWorkspaceId", currentWorkspaceId);
    	return null;
    }
	  
	@Override
	public boolean showTransferOwnershipSuccessMessage() {
		// Always true for this form.
		return true;
	}    
  
    public static String getBundleString(String key){
		// Looks up BUNDLE in the browser locale on every call; ResourceBundle.getString throws
		// MissingResourceException for an unknown key.
		return ResourceBundle.getBundle(BUNDLE,WebClientUIUtilities.getBrowserLocale()).getString(key);
    }
}
