/*
 * Backs the drive page of the web client. preRenderView builds the user, session, event issuer,
 * preferences, breadcrumbs and a sorted row model once per form instance, and later actions read
 * and change the shared fields selectedItem, selectedItems, fileDataModel and navigation. Actions
 * that change the listing go through refresh, which clears the row model and the selections; they
 * also call refreshMenu when a workspace is created, renamed, moved or deleted. Drag-and-drop
 * handlers receive Base64 item ids in the "items" request parameter and act only on those ids that
 * are also in the current selection. Upload events, whether they succeed or fail, are finalized
 * through a stub request and turned into messages for each upload.
 */
package com.evtenia.ga.ui.wc.godrive;

import com.evtenia.commons.Base64;
import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.SortOrder;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.dao.RegistrationTokenVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.DialogUtils;
import com.evtenia.dpa.j2ee.forms.filemanager.SortColumn;
import com.evtenia.dpa.j2ee.forms.securemail.SecureMailSettings;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFileSystem;
import com.evtenia.ga.core.godrive.BeforeGoDriveUploadException;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.godrive.GoDriveClientMessages;
import com.evtenia.ga.core.godrive.GoDriveLockException;
import com.evtenia.ga.core.godrive.GoDriveRoleCache;
import com.evtenia.ga.core.godrive.GoDriveSettings;
import com.evtenia.ga.core.godrive.comm.request.FinalizeFileStubRequest;
import com.evtenia.ga.core.godrive.comm.request.GetUsersWithAccessRequest;
import com.evtenia.ga.core.godrive.comm.response.FinalizeFileStubResponse;
import com.evtenia.ga.core.godrive.comm.response.GetUsersWithAccessResponse;
import com.evtenia.ga.core.godrive.event.GoDriveEventIssuer;
import com.evtenia.ga.core.godrive.exceptions.DestinationChildOfSourceException;
import com.evtenia.ga.core.godrive.exceptions.InvalidItemNameException;
import com.evtenia.ga.core.godrive.exceptions.ItemTrashedException;
import com.evtenia.ga.core.godrive.exceptions.MoveNameConflictException;
import com.evtenia.ga.core.godrive.exceptions.MoveShareConflictException;
import com.evtenia.ga.core.godrive.exceptions.NameAlreadyExistsException;
import com.evtenia.ga.core.godrive.exceptions.NoAccessException;
import com.evtenia.ga.core.godrive.exceptions.PermissionDeniedException;
import com.evtenia.ga.core.godrive.exceptions.UserDiskQuotaException;
import com.evtenia.ga.core.godrive.exceptions.VolumeDiskQuotaException;
import com.evtenia.ga.core.upload.GoDriveUploadDiskItem;
import com.evtenia.ga.core.upload.exception.FileExtensionException;
import com.evtenia.ga.core.upload.exception.FileNameLengthException;
import com.evtenia.ga.core.upload.exception.FileNameReservedPrefixException;
import com.evtenia.ga.core.webusers.WebUserProfile;
import com.evtenia.ga.core.webusers.WebUserProfileCache;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.data.db.godrive.GoDriveRevisionVO;
import com.evtenia.ga.data.db.links.LinkVO;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.ReturnFormInterface;
import com.evtenia.ga.ui.core.godrive.GoDriveFileComparator;
import com.evtenia.ga.ui.core.godrive.GoDriveItemUI;
import com.evtenia.ga.ui.core.links.LinkUI;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;
import com.evtenia.ga.ui.wc.action.WebClientAPI;
import com.evtenia.ga.ui.wc.api.securemail.AttachGoDriveItemRequest;
import com.evtenia.ga.ui.wc.api.securemail.SecureMailWC;
import com.evtenia.ga.ui.wc.basicinterface.WebClientFile;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMenuForm;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMenuUpdate;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;
import com.evtenia.ga.ui.wc.fileupload.FileUploadMessages;
import com.evtenia.ga.ui.wc.godrive.includes.CommentsModalForm;
import com.evtenia.ga.ui.wc.godrive.includes.CreateLinkModalForm;
import com.evtenia.ga.ui.wc.godrive.includes.RevisionsModalForm;
import com.evtenia.ga.ui.wc.godrive.share.GoDriveShareItemForm;
import com.evtenia.ga.ui.wc.godrive.share.GoDriveShareItemUI;
import com.evtenia.ga.ui.wc.godrive.share.GoDriveShareRegistrationUI;
import com.evtenia.ga.ui.wc.godrive.share.ISharedItem;
import com.evtenia.ga.ui.wc.securemail.ComposeForm;
import com.evtenia.gfaces.component.fileupload.DefaultUploadedFile;
import com.evtenia.gfaces.component.fileupload.FileUploadEvent;
import com.evtenia.license.gen2.LicenseException;

import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.FileUploadException;
import org.primefaces.PrimeFaces;
import org.primefaces.event.SelectEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fields such as navigation, selectedItem, selectedItems, fileDataModel, rowCount, sortColumn,
 * listMode and the upload counters are inherited, not declared here. The form hands itself as the
 * return target to the share and manage-access forms it opens.
 */
public class GoDriveForm
extends AbstractGoDriveForm
implements ReturnFormInterface
{
	private static final long	serialVersionUID	= 500846630030445292L;

	private static final Logger LOGGER = LoggerFactory.getLogger(GoDriveForm.class);	
	
	/**
	 * Name typed in the new-folder dialog. prepareForNewFolder sets it to "", and createDirectory
	 * trims it and then sets it back to null, so it must not be null when createDirectory runs.
	 */
	private String folder = null;
	/**
	 * New name for the selected item. prepareForRename seeds it with the current name, and rename
	 * clears it only when the rename succeeds.
	 */
	private String rename = null;
	/**
	 * Text from the search box. search hands it to a new search form and then clears it.
	 */
	private String searchText = null;
	/**
	 * Chooses the kind of lock that enableLock applies. Every loadRows resets it to false.
	 */
	private boolean readLock = false;
	/**
	 * Users and pending registrations with access to the row named by "rowKey". It is built by
	 * loadSharedUsers and reset to null by loadShareInfo; the count getters treat null as zero.
	 */
	private List<ISharedItem> sharedUsers = null;
	/**
	 * Number of comments on the row last passed to loadComments. It keeps its previous value if
	 * that lookup fails.
	 */
	private int commentCount = 0;
	/**
	 * Links of the row last passed to loadLinks; getLinkCount treats null as zero.
	 */
	private List<LinkUI> links = null;
	/**
	 * Share option code: "F" or "D" (send by mail), "U" (share with a user) or "L" (create a
	 * link). The setter never stores an empty value, so a previous code survives an empty submit.
	 */
	private String continueOption = null;
	
	public GoDriveForm()
	{
		// Passes the same outcome string that getNavigationReturnOutcome returns.
		super("goDrive");
	}
	
	@SuppressWarnings("unchecked")
	public void preRenderView()
	{
		// Setup runs only once per form instance. The finally block sets the flag even when setup
		// fails, so a failed instance redirects once and does not retry on later renders.
		if(preRenderInitialized)
			return;
		
		try
		{
			webUser = WebClientUIUtilities.getCurrentUser();
			userSession = WebClientUIUtilities.getWebUserSession();
			eventIssuer = new GoDriveEventIssuer(userSession);
			preferences = WebClientUIUtilities.getPreferences();
			
			// Records this page as the user's last visited feature.
			preferences.setLastVisitedFeature("/webclient/godrive/GoDrive.xhtml");
	        
			//Check if there is any messages that needs to be displayed 
			Message message = (Message)UIUtilities.getSession().getAttribute("message");
			
			// The summary stored in the session is treated as a message key, localized for the
			// browser locale, and queued. The attribute is then removed so the message shows only
			// once.
			if(message != null)
			{
				String summary = message.getSummary();
				message.setSummary(GoDriveClientMessages.getLocalizedString(WebClientUIUtilities.getBrowserLocale(), summary));
				UIUtilities.addMessage(message);
				UIUtilities.getSession().removeAttribute("message");
			}
			
			// Another form can hand over a GoDriveFolder in the "currentWorkspace" request
			// attribute. Without one, the workspace value object cached in the session is used,
			// wrapped as a folder with a null parent.
			GoDriveFolder workspaceFolder = (GoDriveFolder)UIUtilities.getRequest().getAttribute("currentWorkspace");
			
			if(workspaceFolder == null)
			{
				GoDriveItemVO vo = loadWorkspace();
				workspaceFolder = new GoDriveFolder(vo, null);
			}
			
			if(workspaceFolder != null)
			{
				navigation = new GoDriveBreadcrumbs(workspaceFolder, WebClientUIUtilities.getBrowserLocale());
			}
			
			// Publishes the id of the workspace on display for uploads. refresh, prepareForUpload
			// and onFileSelect rewrite this attribute whenever the workspace changes.
			UIUtilities.getSession(false).setAttribute("uploadToWorkspaceId", navigation.getCurrentWorkspace().getId());
			
			// Sort column and order are parsed from the stored preference strings and feed the
			// comparator in loadRows. listMode supplies the target size that loadRows passes when
			// fetching rows.
			sortColumn = SortColumn.parse(preferences.getGoDriveSortBy());
			sortOrder = SortOrder.parse(preferences.getGoDriveSortOrder());
			this.listMode = preferences.getGoDriveDisplay();
			mediaViewerEnabled = GoDriveSettings.getInstance().isMediaViewerEnabled();
			
			// The preferred flag is read only when the viewer is enabled; otherwise it keeps its
			// inherited value. download tests both flags.
			if(mediaViewerEnabled)
			{
				mediaViewerPreferred = GoDriveSettings.getInstance().isMediaViewerPreferred();
			}
			// Runs last because it needs navigation, sortColumn, sortOrder and listMode, which are
			// all set above.
			loadRows();
		}
		catch(LicenseException ex)
		{
			// License failures are logged by message only, while other throwables are logged with
			// their stack. Both redirect to the access error page.
			LOGGER.error(ex.getMessage());
			UIUtilities.sendRedirect("/webclient/godrive/AccessError.xhtml");
		}
		catch(Throwable ex1)
		{
			LOGGER.error(ex1.getMessage(), ex1);
			UIUtilities.sendRedirect("/webclient/godrive/AccessError.xhtml");
		}
		finally
		{
			preRenderInitialized = true;
		}
	}

	/**
	 * Requires full drive access and a role on the current workspace that allows writing. The role
	 * is looked up by id in the role cache on each call. isUploadFileAllowed applies the same
	 * test.
	 */
	public boolean isCreateFolderAllowed()
	{
		boolean allowed = false;
        if(webUser.isGoDriveAccessFull() && GoDriveRoleCache.getInstance().getRole(navigation.getCurrentWorkspace().getRoleId()).isWriteAllowed())
        {
			allowed = true;
		}
        return allowed;
	}

	public boolean isUploadFileAllowed()
	{
		boolean allowed = false;
		if (webUser.isGoDriveAccessFull() && GoDriveRoleCache.getInstance().getRole(navigation.getCurrentWorkspace().getRoleId()).isWriteAllowed())
		{
			allowed = true;
		}
		return allowed;
	}

	/**
	 * Wraps the current workspace in a GoDriveItemUI and asks it whether the multiple-share action
	 * is shown. The root workspace is never shareable here. The single-share and link variants
	 * below follow the same pattern.
	 */
	public boolean isShareFolderMultipleAllowed()
	{
		boolean allowed = false;
	    GoDriveItemUI ui = new GoDriveItemUI(WebClientUIUtilities.getBrowserLocale(), navigation.getCurrentWorkspace().getVo(), webUser);
	    if (!isRootDirectory())
		{
			allowed = ui.isMultipleShareActionRendered();
		}
	    return allowed;
	}

	public boolean isShareFolderSingleAllowed()
	{
		boolean allowed = false;
	    GoDriveItemUI ui = new GoDriveItemUI(WebClientUIUtilities.getBrowserLocale(), navigation.getCurrentWorkspace().getVo(), webUser);
	    if (!isRootDirectory())
		{
			allowed = ui.isSingleShareActionRendered();
		}
        return allowed;
	}

	/**
	 * Despite the name, this asks whether the create-link action is shown for the current,
	 * non-root workspace.
	 */
	public boolean isShareFolderSingleAjax()
	{
		boolean allowed = false;
	    GoDriveItemUI ui = new GoDriveItemUI(WebClientUIUtilities.getBrowserLocale(), navigation.getCurrentWorkspace().getVo(), webUser);
	    if (!isRootDirectory())
		{
			allowed = ui.isCreateLinkRendered();
		}
        return allowed;
	}
	
	/**
	 * The workspace value object is cached in the session under "currentWorkspace". The first call
	 * fetches the user's root workspace and stores it. An HTTP session must already exist, because
	 * getSession(false) is used.
	 */
	private GoDriveItemVO loadWorkspace() throws DAOException, LicenseException
	{
		HttpSession session = UIUtilities.getRequest().getSession(false);
		GoDriveItemVO workspace = (GoDriveItemVO)session.getAttribute("currentWorkspace");
		
		if(workspace != null)
			return workspace;
		
		WebUserVO currentUser = WebClientUIUtilities.getCurrentUser();
		GoDriveItemVO rootWorkspace = GoDriveAPI.getRootWorkspace(userSession, currentUser.getId());
		session.setAttribute("currentWorkspace", rootWorkspace);
		
		return rootWorkspace;
	}

	public boolean isReadLock()
	{
		return readLock;
	}

	public void setReadLock(boolean readLock)
	{
		this.readLock = readLock;
	}

	public String getSearchText()
	{
		return searchText;
	}

	public void setSearchText(String searchText)
	{
		this.searchText = searchText;
	}

	public void setFolder(String folder)
	{
		this.folder = folder;
	}

	public String getFolder()
	{
		return folder;
	}

	public void setRename(String rename)
	{
		this.rename = rename;
	}

	public String getRename()
	{
		return rename;
	}

	/**
	 * Resetting "renameForm" discards previously submitted values so the dialog shows the seeded
	 * name. selectedItem must be set.
	 */
	public void prepareForRename()
	{
		rename = selectedItem.getName();
		UIUtilities.resetInputs("renameForm");
	}

	public void prepareForNewFolder()
	{
		folder = "";
		UIUtilities.resetInputs("newFolderForm");
	}

	/**
	 * When the viewer is enabled and preferred and the file's type is supported, this opens the
	 * media page. A media form already in the request is reused, otherwise a new one is made; it
	 * is loaded for the current workspace, its media files and the chosen file. A DAOException
	 * there adds an error and falls through to a plain download, after which the selection is
	 * cleared.
	 */
	public String download()
	{
		if(mediaViewerEnabled && mediaViewerPreferred)
		{
			if(GoDriveAPI.getSupportedMediaType(selectedItem.getName()) != null)
			{
				try
				{
					GoDriveMediaForm mediaForm = (GoDriveMediaForm) UIUtilities.getRequest().getAttribute("goDriveMediaForm");

					if(mediaForm == null)
					{
						mediaForm = new GoDriveMediaForm();
					}
					mediaForm.setCurrentWorkspace(navigation.getCurrentWorkspace());
					mediaForm.loadMediaFiles();
					mediaForm.loadSelectedFile(selectedItem);
					mediaForm.loadCurrentFileDetails();
					UIUtilities.getRequest().setAttribute("goDriveMediaForm", mediaForm);
					return "goDriveMedia";
				}
				catch(DAOException e)
				{
					LOGGER.error(e.getMessage(), e);
					UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.unknown"));
				}
			}
		}
		WebClientAPI.downloadFile(selectedItem, eventIssuer);
		selectedItem = null;
		return null;
	}

	/**
	 * On success the typed name is cleared, the menu is refreshed only if a workspace was renamed,
	 * and the listing is refreshed. On failure nothing is cleared, so the dialog keeps the typed
	 * name.
	 */
	public String rename()
	{
		if(WebClientAPI.renameItem(selectedItem, rename))
		{
			rename = null;
			if(selectedItem.isWorkspace())
			{
				refreshMenu();
			}
			refresh();
		}
		return null;
	}

	/**
	 * readLock decides the kind of lock. The cached row model is dropped only when the lock call
	 * reports success; disableLock follows the same rule.
	 */
	public String enableLock()
	{
		if(WebClientAPI.lockGoDriveItem(selectedItem, readLock))
		{
			fileDataModel = null;
		}
		return null;
	}

	public String disableLock()
	{
		if(WebClientAPI.unlockGoDriveItem(selectedItem))
		{
			fileDataModel = null;
		}
		return null;
	}

	/**
	 * Hands the text to a new search form through the "searchForm" request attribute and navigates
	 * to the search page.
	 */
	public String search()
	{
		GoDriveSearchForm form = new GoDriveSearchForm(searchText);
		UIUtilities.getRequest().setAttribute("searchForm", form);
		this.searchText = null;
		return "goDriveSearch";
	}

	/**
	 * ownershipRemoved is inherited state that also forces a menu refresh. The method then drops
	 * the row model and both selections, rebuilds the breadcrumb path for the browser locale, and
	 * republishes the current workspace id for uploads.
	 */
	public String refresh()
	{
		if(ownershipRemoved)
		{
			refreshMenu();
		}
		fileDataModel = null;
		selectedItem = null;
		selectedItems = null;
		int id = navigation.getCurrentWorkspace().getId();
		navigation.updateBreadCrumbPath(WebClientUIUtilities.getBrowserLocale());
		UIUtilities.getSession(false).setAttribute("uploadToWorkspaceId", id);
		return null;
	}

	/**
	 * Stores the target workspace id, its name and the browser locale in the session before the
	 * upload dialog opens.
	 */
	public String prepareForUpload()
	{
		HttpSession session = UIUtilities.getSession(false);
		session.setAttribute("uploadToWorkspaceId", navigation.getCurrentWorkspace().getId());
		session.setAttribute("uploadToWorkspaceName", navigation.getCurrentWorkspace().getName());
		session.setAttribute("preferredLocale", WebClientUIUtilities.getBrowserLocale());
		return null;
	}

	/**
	 * The name is trimmed before use, so "  Reports " creates and reports "Reports". Access and
	 * permission errors return early, without clearing the name or refreshing. Invalid-name,
	 * duplicate-name and DAO errors add a message and then fall through, so the field is cleared
	 * and both menu and listing are refreshed just as on success.
	 */
	public String createDirectory()
	{
		try
		{
			folder = folder.trim();
			GoDriveAPI.createFolder(userSession, folder, navigation.getCurrentWorkspace().getId(), 0, webUser.getId());
			UIUtilities.addInfo(MessageFormat.format(getBundleString("info.folderCreated"), new Object[] {folder}));
		}
		catch (NoAccessException e)
		{
			UIUtilities.addError(getBundleString("error.noaccess"), true);
			return null;
		}
		catch (PermissionDeniedException e)
		{
			UIUtilities.addError(getBundleString("error.permission.denied"), true);
			return null;
		}
		catch (InvalidItemNameException e)
		{
			UIUtilities.addError(MessageFormat.format(getBundleString("error.create.folder.name.invalid"), new Object[] {folder}), true);
		}
		catch (DAOException e)
		{
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.unknown"), true);
		}
		catch (NameAlreadyExistsException e)
		{
			UIUtilities.addError(MessageFormat.format(getBundleString("error.create.folder.name.exists"), new Object[] {folder}), true);
		}
		
		folder = null;
		refreshMenu();
		refresh();
		return null;
	}

	/**
	 * Returns "login" when there is no session. When sendItem succeeds, the "goDriveForm" and
	 * "goDriveMenuForm" request attributes are nulled before moving to the compose page; on
	 * failure the page stays.
	 */
	public String sendItem()
	{
		if (UIUtilities.getSession(false) == null)
		{
			return "login";
		}
		if(WebClientAPI.sendItem(selectedItem))
		{
			UIUtilities.getRequest().setAttribute("goDriveForm", null);
			UIUtilities.getRequest().setAttribute("goDriveMenuForm", null);
			return "compose";
		}
		return null;
	}

	/**
	 * Creates the mail package first. Nothing happens if that fails or nothing is selected.
	 */
	public String sendItems()
	{
		PackageVO vo = SecureMailWC.createPackage(WebClientUIUtilities.getCurrentUser());
		if((vo == null) || (this.selectedItems == null) || (this.selectedItems.length == 0))
		{
			return null;
		}
		List<GoDriveItemVO> list = new ArrayList<GoDriveItemVO>(this.selectedItems.length);
		GoDriveItemUI[] selectedItems = this.selectedItems;
		int length = selectedItems.length;
		for(int i = 0; i < length; i++)
		{
			GoDriveItemUI ui = selectedItems[i];
			list.add(ui.getVo());
		}
		// Messages from the attach request are shown whether it succeeds or not. A failed attach
		// clears the selection and stays on the page.
		AttachGoDriveItemRequest request = SecureMailWC.attachGoDriveFiles(WebClientUIUtilities.getWebUserSession(), vo, list, false);
		UIUtilities.addMessages(request.getMessages());
		if(!request.isSuccessful())
		{
			this.selectedItems = null;
			return null;
		}
		// On success a compose form carrying the package is placed in the request. The outcome is
		// "login" if the session has gone meanwhile.
		if (UIUtilities.getSession(false) != null)
		{
			ComposeForm form = new ComposeForm();
			form.setPkg(vo);
			UIUtilities.getRequest().setAttribute("composeForm", form);
			UIUtilities.getRequest().setAttribute("goDriveForm", null);
			UIUtilities.getRequest().setAttribute("goDriveMenuForm", null);
			return "compose";
		}
		return "login";			
	}

	/**
	 * Each selected item is passed to deleteGoDriveItem in turn. The menu is refreshed once at the
	 * end if any deleted item was a workspace, and the listing is refreshed after every non-empty
	 * selection.
	 */
	public void deleteItems()
	{
		if((selectedItems != null) && (selectedItems.length > 0))
		{
			boolean workspaceDeleted = false;
			GoDriveItemUI[] selectedItems = this.selectedItems;
			int length = selectedItems.length;
			for(int i = 0; i < length; i++)
			{
				GoDriveItemUI ui = selectedItems[i];
				WebClientAPI.deleteGoDriveItem(ui);
				if(ui.isWorkspace())
				{
					workspaceDeleted = true;
				}
			}
			if(workspaceDeleted)
			{
				refreshMenu();
			}
			refresh();
		}
	}
	
	/**
	 * selectedItem must be set. It is read again after the delete to decide whether the menu needs
	 * a refresh.
	 */
	public void deleteFile()
	{
		WebClientAPI.deleteGoDriveItem(selectedItem);
		if(selectedItem.isWorkspace())
		{
			refreshMenu();
		}
		refresh();
	}

	public boolean isSecureMailEnabled()
	{
		return SecureMailSettings.getInstance().isEnabled();
	}

	/**
	 * The root workspace is the one whose parent is null.
	 */
	public boolean isRootDirectory()
	{
		if(navigation.getCurrentWorkspace().getParent() == null)
		{
			return true;
		}
		return false;
	}

	/**
	 * Uses rowCount from the last loadRows, so any count of zero or less counts as empty.
	 */
	public boolean isDirectoryEmpty()
	{
		return rowCount <= 0;
	}

	/**
	 * Fetches the rows of the current workspace with the thumbnail target size of listMode, then
	 * sorts the raw list in place using the codes of sortColumn and sortOrder. A DAO or
	 * file-system failure is logged and yields an empty model, so the page renders an empty
	 * listing instead of failing. rowCount always follows the model that was built.
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public void loadRows()
	{
		readLock = false;
		try
		{
			List workspaceForDisplay = GoDriveAPI.getWorkspaceForDisplay(WebClientUIUtilities.getBrowserLocale(), navigation.getCurrentWorkspace().getId(), webUser.getId(), this.listMode.getTargetSize().getSize(),UIUtilities.getSession());
			Collections.sort(workspaceForDisplay, new GoDriveFileComparator(sortColumn.getCode(), sortOrder.getCode()));
			fileDataModel = new GoDriveDataModel(workspaceForDisplay);
		}
		catch(DAOException | FileSystemException e)
		{
			LOGGER.error(e.getMessage(), e);
			fileDataModel = new GoDriveDataModel(new ArrayList<>());
		}
		rowCount = fileDataModel.getRowCount();
	}

	/**
	 * Opens the share page for the selected item, passing this form so the share page can return
	 * here.
	 */
	public String shareFile()
	{
		GoDriveShareItemForm form = new GoDriveShareItemForm(selectedItem, this);
		UIUtilities.getRequest().setAttribute("goDriveShareItemForm", form);
		return "goDriveShareItem";
	}

	public void removeMyAccess()
	{
		WebClientAPI.removeMyGoDriveAccess(selectedItem);
		if(selectedItem.isWorkspace())
		{
			refreshMenu();
		}
		refresh();
	}

	/**
	 * Shares the folder on display rather than a row, identified by the workspace id and the
	 * current user's id.
	 */
	public String shareCurrentFolder()
	{
		GoDriveShareItemForm form = new GoDriveShareItemForm(navigation.getCurrentWorkspace().getId(), webUser.getId(), this);
		UIUtilities.getRequest().setAttribute("goDriveShareItemForm", form);
		return "goDriveShareItem";
	}

	public void refreshForm()
	{
		refresh();
	}

	/**
	 * Same outcome as the constructor's, so returning forms come back to this page.
	 */
	public String getNavigationReturnOutcome()
	{
		return "goDrive";
	}

	/**
	 * Like the media branch of download, but no file is chosen, so the media form starts from its
	 * own current file. A DAOException adds an error and stays on the page.
	 */
	public String mediaViewer()
	{
		try
		{
			GoDriveMediaForm mediaForm = (GoDriveMediaForm) UIUtilities.getRequest().getAttribute("goDriveMediaForm");

			if(mediaForm == null)
			{
				mediaForm = new GoDriveMediaForm();
			}
			mediaForm.setCurrentWorkspace(navigation.getCurrentWorkspace());
			mediaForm.loadMediaFiles();
			mediaForm.loadCurrentFileDetails();
			UIUtilities.getRequest().setAttribute("goDriveMediaForm", mediaForm);
			return "goDriveMedia";
		}
		catch(DAOException e)
		{
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.unknown"));
		}
		return null;
	}

	/**
	 * synchronized so the counter and timestamp are tested and reset together by one caller at a
	 * time. Nothing happens until at least one upload has been counted.
	 */
	public synchronized void refreshFileListing()
	{
		if(filesUploadedSinceRefresh == 0)
			return;

		// refresh only after a period of time has elapsed since the last refresh
		if((System.currentTimeMillis() - lastFileListRefresh) > 1000)
		{
			UIUtilities.update("fileList", "diskUsagePanel");
			fileDataModel = null;
			selectedItems = null;
			selectedItems = null;
			filesUploadedSinceRefresh = 0;
			lastFileListRefresh = System.currentTimeMillis();
		}
	}

	/**
	 * Both outcomes send a FinalizeFileStubRequest built from the upload's item and revision data
	 * and the user's domain id; the failure request also carries the upload exception. The
	 * defaults below (ids of -1, zero times and sizes, null name and path) are what a failed
	 * upload without a file item sends.
	 */
	@SuppressWarnings("rawtypes")
	public void handleFileUpload(FileUploadEvent event)
	{
		DefaultUploadedFile uploadedFile = event.getUploadedFile();
		GoDriveUploadDiskItem fileItem = (GoDriveUploadDiskItem)uploadedFile.getFileItem();
		
		long startTime = 0;
		int itemId = -1;
		int parentItemId = -1;
		String name = null;
		int volumeId = 0;
		String relativePath = null;
		long size = 0;
		int revisionId = -1;
		int revNum = -1;
		
		int domainId = WebClientUIUtilities.getCurrentUser().getDomain().getId();
		
		// A successful upload counts toward the throttled listing refresh.
		if(event.isSuccessful())
		{
			// increment the number of uploaded files since the last refresh
			filesUploadedSinceRefresh++;

			GoDriveItemVO itemVO = fileItem.getItemVO();
			GoDriveRevisionVO revisionVO = fileItem.getRevisionVO();

			startTime = fileItem.getStartTime();
			itemId  = itemVO.getItemId();
			parentItemId = itemVO.getParentItemId();
			name = fileItem.getName();
			volumeId = revisionVO.getVolumeId();
			relativePath = revisionVO.getRelativePath();
			size = fileItem.getSize();
			revisionId = revisionVO.getId();
			revNum = revisionVO.getRevNum();
			
			FinalizeFileStubRequest req = new FinalizeFileStubRequest
			(
				userSession,
				webUser.getId(),
				startTime,
				itemId,
				parentItemId,
				name,
				volumeId,
				relativePath,
				size,
				revisionId,
				revNum,
				domainId
			);
			
			// The upload only counts as done for the user when finalizing succeeds. Then its info
			// message is attached to this upload's id and the row model is dropped.
			FinalizeFileStubResponse resp = GoDriveAPI.finalizeFileStub(req);
			
			if(resp.isSuccessful())
			{
				//Set the upload info message for this file upload.
				String infoMessage = MessageFormat.format(getBundleString("info.fileUpload"), new Object[] {fileItem.getName()});
				UIUtilities.addFileUploadInfo(uploadedFile.getUniqueFileUploadId(), infoMessage);
				fileDataModel = null;
			}
			else
			{
				if(LOGGER.isDebugEnabled())
				{
					LOGGER.debug(resp.getException().getMessage(), resp.getException());
				}
				// Quota exceptions map to localized messages, a before-upload denial shows its own
				// reason, and anything else shows the exception text.
				if(resp.getException() instanceof VolumeDiskQuotaException)
				{
					String localizedString = GoDriveClientMessages.getLocalizedString(WebClientUIUtilities.getBrowserLocale(), "error.volume.disk.quota.exceeded");
					UIUtilities.addFileUploadError(uploadedFile.getUniqueFileUploadId(), localizedString);
				}
				else if(resp.getException() instanceof UserDiskQuotaException)
				{
					String localizedString = GoDriveClientMessages.getLocalizedString(WebClientUIUtilities.getBrowserLocale(), "error.user.disk.quota.exceeded");
					UIUtilities.addFileUploadError(uploadedFile.getUniqueFileUploadId(), localizedString);
				}
				else if(resp.getException() instanceof BeforeGoDriveUploadException)
				{
					BeforeGoDriveUploadException ex = (BeforeGoDriveUploadException)resp.getException();
					UIUtilities.addFileUploadError(uploadedFile.getUniqueFileUploadId(), ex.getDenialReason());
				}
				else
				{
					UIUtilities.addFileUploadError(uploadedFile.getUniqueFileUploadId(), resp.getException().getMessage());
				}
			}
			// Disk usage is refreshed whether finalizing succeeded or not, since the menu form is
			// only refreshed when one is present.
			GoDriveMenuForm goDriveMenuForm = WebClientUIUtilities.getGoDriveMenuForm();
			
			if(goDriveMenuForm != null)
			{
				goDriveMenuForm.refreshDiskUsage();
			}			
			refreshFileListing();
		}
		else
		{
			// The file item can be null for a failed upload, in which case the default values
			// above go into the request.
			if(fileItem != null)
			{
				GoDriveItemVO itemVO = fileItem.getItemVO();
				GoDriveRevisionVO revisionVO = fileItem.getRevisionVO();

				startTime = fileItem.getStartTime();
				itemId  = itemVO.getItemId();
				parentItemId = itemVO.getParentItemId();
				name = fileItem.getName();
				volumeId = revisionVO.getVolumeId();
				relativePath = revisionVO.getRelativePath();
				size = fileItem.getSize();
				revisionId = revisionVO.getId();
				revNum = revisionVO.getRevNum();					
			}
			
			FinalizeFileStubRequest req = new FinalizeFileStubRequest
			(
				userSession,
				webUser.getId(),
				startTime,
				itemId,
				parentItemId,
				name,
				volumeId,
				relativePath,
				size,
				revisionId,
				revNum,
				domainId,
				event.getException()
			);

			GoDriveAPI.finalizeFileStub(req);

			Exception ex = event.getException();

			if(LOGGER.isDebugEnabled())
			{
				LOGGER.debug(ex.getMessage(), ex);
			}
			// Direct exception types are tested first, then wrapped causes for locks, trashed
			// folders and name conflicts, and only then the general FileUploadException.
			// FileSizeLimitExceededException is itself a FileUploadException in
			// commons-fileupload, so testing the general type first would replace the size
			// message.
			if(ex instanceof FileUploadBase.FileSizeLimitExceededException)
			{
				UIUtilities.addFileUploadError(event.getUploadedFile().getUniqueFileUploadId(), FileUploadMessages.getLocalizedFacesString("error.filesize"));
			}
			else if (ex instanceof FileNameLengthException)
			{
				UIUtilities.addFileUploadError(event.getUploadedFile().getUniqueFileUploadId(), FileUploadMessages.getLocalizedFacesString("error.filenamelengthexceeded128"));
			}
			else if (ex instanceof FileExtensionException)
			{
				UIUtilities.addFileUploadError(event.getUploadedFile().getUniqueFileUploadId(), FileUploadMessages.getLocalizedFacesString("error.fileextension"));
			}
			else if (ex instanceof FileNameReservedPrefixException)
			{
				UIUtilities.addFileUploadError(event.getUploadedFile().getUniqueFileUploadId(), FileUploadMessages.getLocalizedFacesString("error.file.name.reserved"));
			}
			else if(ex.getCause() instanceof GoDriveLockException)
			{
				UIUtilities.addFileUploadError(uploadedFile.getUniqueFileUploadId(), FileUploadMessages.getLocalizedFacesString("error.file.locked"));
			}
			else if(ex.getCause() instanceof ItemTrashedException)
			{
				UIUtilities.addFileUploadError(uploadedFile.getUniqueFileUploadId(), FileUploadMessages.getLocalizedFacesString("error.working.directory.invalid"));
			}
			else if(ex.getCause() instanceof NameAlreadyExistsException)
			{
				UIUtilities.addFileUploadError(uploadedFile.getUniqueFileUploadId(), FileUploadMessages.getLocalizedFacesString("error.file.upload.name.conflicts.folder"));
			}
			else if(ex instanceof FileUploadException)
			{
				UIUtilities.addFileUploadError(event.getUploadedFile().getUniqueFileUploadId(), FileUploadMessages.getLocalizedFacesString("error.uploadfailed"));
			}
			else
			{
				UIUtilities.addFileUploadError(event.getUploadedFile().getUniqueFileUploadId(), ex.getMessage());
			}
		}
	}

	/**
	 * Zero when nothing is selected.
	 */
	public long getSelectedItemCount()
	{
		if(selectedItems == null)
			return 0;
		return selectedItems.length;
	}

	/**
	 * The items on display as droppedFileIntoFolder reads its "items": each id's text in Base64,
	 * comma-separated; so a move posted from the view takes the chosen ones among them.
	 */
	public String getDisplayedItems() throws UnsupportedEncodingException
	{
		// Example: rows with ids 12 and 7 give the Base64 of the text "12", a comma, then the
		// Base64 of "7". getRequestedItemsList turns this back into ids.
		List<String> items = new ArrayList<String>();
		for(GoDriveItemUI ui : getFileDataModel())
		{
			items.add(Base64.encode(String.valueOf(ui.getItemId()).getBytes("UTF-8")));
		}
		return String.join(",", items);
	}

	/**
	 * Needs both the "folder" parameter (a target item id) and a non-empty "items" list.
	 * selectedItems must not be null, since it is iterated directly.
	 */
	public void droppedFileIntoFolder()
	{
		List<Integer> requestedItemsList;
		boolean workspaceMoved = false;

		Map<String, String> requestParameterMap = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
		String items = requestParameterMap.get("items");
		String folderId = requestParameterMap.get("folder");

		if((folderId != null) && !StringUtilities.isEmpty(items))
		{
			try
			{
				requestedItemsList = getRequestedItemsList(items.split(","));
			}
			catch(UnsupportedEncodingException e)
			{
				LOGGER.error(e.getMessage(), e);
				UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.unknown"));
				return;
			}
			// Only items that are both selected and among the posted ids are moved. Errors are
			// reported per item and the loop continues with the next one.
			for(GoDriveItemUI ui : selectedItems)
			{
				if(requestedItemsList.contains(ui.getItemId()))
				{
					int targetId = Integer.parseInt(folderId);
					try
					{
						String message = null;
						String messageKey = null;
						// Files go through moveFile and all other items through moveWorkspace. The
						// success message key follows that choice and is formatted with the item's
						// name.
						if(ui.isFile())
						{
							GoDriveAPI.moveFile(userSession, ui.getVo(), targetId, webUser.getId());
							messageKey = "info.fileMoved";
						}
						else
						{
							GoDriveAPI.moveWorkspace(userSession, ui.getVo(), targetId, webUser.getId());
							workspaceMoved = true;
							messageKey = "info.workspaceMoved";
						}
						message = getBundleString(messageKey);
						UIUtilities.addInfo(MessageFormat.format(message, new Object[] {ui.getName()}));
					}
					catch(NoAccessException e)
					{
						UIUtilities.addError(getBundleString("error.noaccess"), true);
					}
					catch(PermissionDeniedException e)
					{
						UIUtilities.addError(getBundleString("error.permission.denied"), true);
					}
					catch(MoveNameConflictException e)
					{
						UIUtilities.addError(getBundleString("error.move.name"), true);
					}
					catch(MoveShareConflictException e)
					{
						UIUtilities.addError(getBundleString("error.move.share"), true);
					}
					catch(ItemTrashedException e)
					{
						String messageKey = "";
						if(ui.isFile())
						{
							messageKey = "error.move.file.trashed";
						}
						else
						{
							messageKey = "error.move.folder.trashed";
						}
						UIUtilities.addError(getBundleString(messageKey), true);
					}
					catch(GoDriveLockException e)
					{
						UIUtilities.addError(e);
					}
					catch(DestinationChildOfSourceException e)
					{
						UIUtilities.addError(getBundleString("error.destination.subfolder"));
					}
					catch(Exception e)
					{
						LOGGER.error(e.getMessage(), e);
					}
				}
			}
			// The menu is refreshed only when a workspace actually moved. The listing is refreshed
			// after every drop with a target and items.
			if(workspaceMoved)
			{
				refreshMenu();
			}
			refresh();
		}
	}

	/**
	 * Needs the "folder" parameter, a path in the user's secure file system. A trailing slash is
	 * added if missing, so "/Docs" becomes "/Docs/".
	 */
	public void droppedGoDriveItemIntoSecureFolder()
	{
		List<Integer> requestedItemsList;

		ServiceFileSystem currentUserFileSystem = WebClientUIUtilities.getCurrentUserFileSystem();
		Map<String, String> requestParameterMap = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
		String items = requestParameterMap.get("items");
		String folderPath = requestParameterMap.get("folder");

		if(!folderPath.endsWith("/"))
		{
			folderPath += "/";
		}

		try
		{
			WebClientFile file = new WebClientFile(currentUserFileSystem.getFile(folderPath), true);
			CopyToFileManagerResponse response = new CopyToFileManagerResponse(file, "rename");
			// The copy receives the whole selection. The posted ids only decide which copied
			// workspaces get a menu update.
			WebClientAPI.copyToSecureFolders(selectedItems, response);
			WebClientMenuForm webClientMenuForm = WebClientUIUtilities.getWebClientMenuForm();

			try
			{
				requestedItemsList = getRequestedItemsList(items.split(","));
			}
			catch(UnsupportedEncodingException e)
			{
				LOGGER.error(e.getMessage(), e);
				UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.unknown"));
				return;
			}
			for(GoDriveItemUI ui : selectedItems)
			{
				if(requestedItemsList.contains(ui.getItemId()))
				{
					if(ui.isWorkspace())
					{
						// Example: workspace "Reports" dropped on "/Docs/" updates the menu entry
						// "/Docs/Reports".
						String itemPath = folderPath + ui.getName();
						if(webClientMenuForm != null)
						{
							webClientMenuForm.updateFolder(new WebClientMenuUpdate(itemPath));
						}
					}
				}
			}
		}
		catch(FileSystemException e)
		{
			LOGGER.error(e.getMessage(), e);
		}
	}

	/**
	 * Deletes the selected items whose ids were posted. A non-null "items" parameter is enough to
	 * start, and selectedItems must not be null.
	 */
	public void droppedFileIntoTrash()
	{
		List<Integer> requestedItemsList;
		boolean workspaceDeleted = false;

		Map<String, String> requestParameterMap = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
		String items = requestParameterMap.get("items");

		if(items != null)
		{
			try
			{
				requestedItemsList = getRequestedItemsList(items.split(","));
			}
			catch(UnsupportedEncodingException e)
			{
				LOGGER.error(e.getMessage(), e);
				UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.unknown"));
				return;
			}
			for(GoDriveItemUI ui : selectedItems)
			{
				if(requestedItemsList.contains(ui.getItemId()))
				{
					WebClientAPI.deleteGoDriveItem(ui);
					if(ui.isWorkspace())
					{
						workspaceDeleted = true;
					}
				}
			}
			if(workspaceDeleted)
			{
				refreshMenu();
			}
			refresh();
		}
	}

	public void setSelectedItem(GoDriveItemUI selectedItem)
	{
		this.selectedItem = selectedItem;
	}

	/**
	 * Reads selectedItem, which the table selection sets. Only workspaces are entered; selecting a
	 * file does nothing here. Entering a folder drops the row model and points uploads at the new
	 * workspace.
	 */
	public void onFileSelect(SelectEvent event)
	{
		if(selectedItem.isWorkspace())
		{
			navigation.goIn(selectedItem);
			fileDataModel = null;
			UIUtilities.getSession(false).setAttribute("uploadToWorkspaceId", navigation.getCurrentWorkspace().getId());
		}
	}

	public boolean isMediaViewerPreferred()
	{
		return mediaViewerPreferred;
	}

	public void showPropertiesDialog()
	{
		DialogUtils.showPropertiesDialog(selectedItem);
	}

	/**
	 * The modal opens read-only unless the user has full drive access and the item's role allows
	 * comments. "remoteRefresh();" is passed as the script for the modal to run.
	 */
	public void prepareCommentsModal()
	{
		boolean readMode = true;

		if(webUser.isGoDriveAccessFull() && selectedItem.getRole().isCommentAllowed())
		{
			readMode = false;
		}
		CommentsModalForm form = new CommentsModalForm(selectedItem.getVo().getItemId(), userSession, readMode, "remoteRefresh();");

		UIUtilities.getRequest().setAttribute("commentsModalForm", form);
	}

	/**
	 * rowClicked is called with the event before the modal is prepared, because the modal reads
	 * selectedItem.
	 */
	public void prepareCommentsModalIcon(ActionEvent event)
	{
		rowClicked(event);
		prepareCommentsModal();
	}

	public void prepareRevisionsModal()
	{
		RevisionsModalForm form = new RevisionsModalForm(selectedItem.getItemId(), (WebUserSession)userSession, false, "remoteRefresh()");

		UIUtilities.getRequest().setAttribute("revisionsModalForm", form);
	}

	public void prepareCreateLinkModal()
	{
		CreateLinkModalForm form = new CreateLinkModalForm(selectedItem, "remoteRefresh()");

		UIUtilities.getRequest().setAttribute("createLinkModalForm", form);
	}

	public void prepareNotificationsModal()
	{
		WebClientAPI.prepareEmailNotifications(selectedItem);
	}

	/**
	 * Requires both the global secure mail setting and the user's permission to send mail.
	 */
	public boolean isSecureMailAllowed()
	{
		return SecureMailSettings.getInstance().isEnabled() && webUser.isSendMailAllowed();
	}

	public boolean isSecureFoldersAllowed()
	{
		return webUser.isSecureFolderAllowed();
	}

	/**
	 * Only full drive access allows deletion.
	 */
	public boolean isDeleteItemsAllowed()
	{
		boolean allowed = false;
		if(webUser.isGoDriveAccessFull())
		{
			allowed = true;
		}
		return allowed;
	}

	public void loadSharedUsersAndLinks()
	{
		loadSharedUsers();
		loadLinks();
	}

	/**
	 * The "rowKey" parameter is the item id. The list gets every user with access except the
	 * current user, followed by pending registrations. If the access lookup fails, only
	 * registrations are listed; if the registration lookup fails, it is logged and the users
	 * already added stay.
	 */
	public void loadSharedUsers()
	{
		int itemId = Integer.parseInt(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap().get("rowKey"));
		int userId = userSession.getUserId();
		sharedUsers = new ArrayList<ISharedItem>();		
		GetUsersWithAccessResponse usersWithAccess = GoDriveAPI.getUsersWithAccess(new GetUsersWithAccessRequest(userSession, userId, itemId));

		if(usersWithAccess.isSuccessful())
		{
			for(GoDriveItemVO vo : usersWithAccess.getFileUsers())
			{
				if(vo.getUserId() != userId)
				{
					GoDriveShareItemUI ui = new GoDriveShareItemUI(WebClientUIUtilities.getBrowserLocale(), "com.evtenia.ga.webclient.godrive.ManageAccess", vo, userId);
					sharedUsers.add(ui);
				}
			}
		}

		try
		{
			for(RegistrationTokenVO vo : GoDriveAPI.getRegistrationsForItem(itemId))
			{
				GoDriveShareRegistrationUI ui = new GoDriveShareRegistrationUI(WebClientUIUtilities.getBrowserLocale(), "com.evtenia.ga.webclient.godrive.ManageAccess", vo, userId);
				sharedUsers.add(ui);
			}
		}
		catch(Exception e)
		{
			LOGGER.error("Error loading items", e);
		}
	}

	/**
	 * "rowKey" is used both as the item id and as the key for finding the row's role in the model.
	 * A DAO failure is logged and leaves the list as far as it got.
	 */
	public void loadLinks()
	{
		String rowKey = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap().get("rowKey");
		int itemId = Integer.parseInt(rowKey);
		int roleId = fileDataModel.getRowData(rowKey).getRole().getId();
		int userId = userSession.getUserId();
		links = new ArrayList<LinkUI>();
		try
		{
			for(LinkVO vo : GoDriveAPI.getLinks(itemId, roleId, userId))
			{
				links.add(new LinkUI(vo, userId, WebClientUIUtilities.getCurrentUser().getDomain().getSiteUrl(), BUNDLE));
			}
		}
		catch(DAOException e)
		{
			LOGGER.error("Error loading links", e);
		}
	}

	public List<ISharedItem> getSharedUsers()
	{
		return sharedUsers;
	}

	/**
	 * Counts users beyond the first five: 8 shared users give 3, and 5 or fewer give 0.
	 */
	public int getSharedUserCountLimit()
	{
		if(sharedUsers != null)
		{
			int size = sharedUsers.size();
			if(size > 5)
			{
				return (size - 5);
			}
		}
		return 0;
	}

	public int getSharedUserCount()
	{
		if(sharedUsers != null)
		{
			return sharedUsers.size();
		}
		return 0;
	}

	public int getLinkCount()
	{
		if(links != null)
		{
			return links.size();
		}
		return 0;
	}

	/**
	 * Any count of 1 or less, including 0, uses the singular key; for example, 0 links format
	 * "tooltip.link" with 0.
	 */
	public String getLinkCountMessage()
	{
		int linkCount = getLinkCount();
		String message = "";
		if(linkCount > 1)
		{
			message = getBundleString("tooltip.links");
		}
		else
		{
			message = getBundleString("tooltip.link");
		}
		message = MessageFormat.format(message, new Object[] {linkCount});
		return message;
	}

	/**
	 * Uses the count beyond five. Only a value above 1 switches to the plural label, so 0 and 1
	 * both use "label.user".
	 */
	public String getSharedUserCountToolTip()
	{
		int sharedUserCount = getSharedUserCountLimit();
		String message = getBundleString("tooltip.sharedUsers");
		String userLabel = getBundleString("label.user");
		if(sharedUserCount > 1)
		{
			userLabel = getBundleString("label.users");
		}
		return MessageFormat.format(message, new Object[] {sharedUserCount, userLabel});
	}

	public void loadShareInfoAndLinks()
	{
		loadShareInfo();
		loadLinks();
	}

	/**
	 * Sets selectedItem to the row named by "rowKey" and forgets earlier shared users, ready for
	 * getSharedInfoToolTip.
	 */
	public void loadShareInfo()
	{
		String rowKey = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap().get("rowKey");
		sharedUsers = null;
		selectedItem = fileDataModel.getRowData(rowKey);
	}

	/**
	 * Returns null when nothing is selected or when the profile of the sharing user comes back
	 * with id 0.
	 */
	public String getSharedInfoToolTip()
	{
		String tooltip = null;
		if(selectedItem != null)
		{
			WebUserProfile profile = WebUserProfileCache.getInstance().getProfile(selectedItem.getSharedBy());

			if(profile.getId() != 0)
			{
				tooltip = MessageFormat.format(getBundleString("tooltip.shareInfo"), profile.getDisplayName(), selectedItem.getDisplaySharedOn());
			}
		}
		return tooltip;
	}

	/**
	 * Both the selection and the count follow the posted row; a failed lookup leaves the previous
	 * count.
	 */
	public void loadComments()
	{
		String rowKey = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap().get("rowKey");
		int itemId = Integer.parseInt(rowKey);
		selectedItem = fileDataModel.getRowData(rowKey);
		try
		{
			commentCount = GoDriveAPI.getFileComments(itemId).size();
		}
		catch(DAOException e)
		{
			LOGGER.error(e.getMessage(), e);
		}
	}

	/**
	 * The plural key is used unless the count is exactly 1, so 0 reads in the plural. The item
	 * type reads "file" when nothing is selected.
	 */
	public String getCommentToolTip()
	{
		String toolTip = getBundleString("tooltip.comments");
		if(commentCount == 1)
		{
			toolTip = getBundleString("tooltip.comment");
		}
		String itemType = getBundleString("info.file");
		if((selectedItem != null) && !selectedItem.isFile())
		{
			itemType = getBundleString("info.folder");
		}
		toolTip = MessageFormat.format(toolTip, new Object[] {itemType, commentCount});
		return toolTip;
	}

	/**
	 * Wraps the single selected item in an array for the dialog.
	 */
	public void copyToFileManagerDialog(ActionEvent event)
	{
		DialogUtils.showCopyToFileManagerDialog(new GoDriveItemUI[] {selectedItem});
	}

	/**
	 * Shows the dialog only for a non-empty selection.
	 */
	public void footerCopyToFileManagerDialog(ActionEvent event)
	{
		if((selectedItems != null) && (selectedItems.length > 0))
		{
			DialogUtils.showCopyToFileManagerDialog(selectedItems);
		}
	}

	/**
	 * The dialog returns a CopyToFileManagerResponse naming the target folder. The current
	 * selection is copied, and the menu is updated only if the copy reports success.
	 */
	public void fileManagerFolderSelected(SelectEvent event)
	{
		if(event.getObject() instanceof CopyToFileManagerResponse)
		{
			CopyToFileManagerResponse object = (CopyToFileManagerResponse)event.getObject();
			if(WebClientAPI.copyToSecureFolders(selectedItems, object))
			{
				updateFilesMenu(object);
			}
		}
	}

	/**
	 * Builds the menu path for each copied workspace. A target of "/" with "Reports" gives
	 * "/Reports", while "/Docs" gives "/Docs/Reports". Updates are kept only when the menu form
	 * exists and shows the target folder, so a non-empty list implies a menu form.
	 */
	private void updateFilesMenu(CopyToFileManagerResponse response)
	{
		WebClientMenuUpdate update;
		WebClientMenuForm webClientMenuForm = WebClientUIUtilities.getWebClientMenuForm();
		List<WebClientMenuUpdate> folders = new ArrayList<WebClientMenuUpdate>();
		for(GoDriveItemUI ui : selectedItems)
		{
			if(ui.isWorkspace())
			{
				update = null;
				if("/".equals(response.getFile().getPath()))
				{
					update = new WebClientMenuUpdate(response.getFile().getPath() + ui.getName());
				}
				else
				{
					update = new WebClientMenuUpdate(response.getFile().getPath() + "/" + ui.getName());
				}

				if((webClientMenuForm != null) && webClientMenuForm.isVisible(response.getFile().getPath()))
				{
					folders.add(update);
				}
			}
		}
		if(CollectionsUtilities.isNotEmpty(folders))
		{
			webClientMenuForm.updateFolders(folders);
		}
	}

	/**
	 * Makes the folder on display the selection so that item-based actions such as sharing or
	 * links act on it.
	 */
	public void setSelectedFolderAsCurrentFolder()
	{
		selectedItem = new GoDriveItemUI(WebClientUIUtilities.getBrowserLocale(), navigation.getCurrentWorkspace().getVo(), webUser);
	}

	public void footerFileManagerFolderSelected(SelectEvent event)
	{
		if(event.getObject() instanceof CopyToFileManagerResponse)
		{
			CopyToFileManagerResponse object = (CopyToFileManagerResponse)event.getObject();
			if(WebClientAPI.copyToSecureFolders(selectedItems, object))
			{
				updateFilesMenu(object);
			}
		}
	}

	public String manageAccess()
	{
		WebClientAPI.manageAccess(selectedItem, this);
		return "manageAccess";
	}

	/**
	 * Unlike refreshFileListing, this refreshes the listing and disk usage unconditionally.
	 */
	public void uploadFinished()
	{
		selectedItems = null;
		selectedItems = null;
		fileDataModel = null;
		UIUtilities.update("fileList", "diskUsagePanel");
	}

	/**
	 * The name is shortened to 25 characters, and the header key depends on file or folder.
	 * Returns "" with no selection.
	 */
	public String shareHeader()
	{
		String header = "";
		if(selectedItem != null)
		{
			String headerMessage = "";
			if(selectedItem.isFile())
			{
				headerMessage = getBundleString("modal.share.header.shareFile");
			}
			else
			{
				headerMessage = getBundleString("modal.share.header.shareFolder");
			}
			header = MessageFormat.format(headerMessage, new Object[] {StringUtilities.shorten(selectedItem.getName(), 25)});
		}
		return header;
	}

	/**
	 * continueOption must hold a code. "F" and "D" send by mail and "U" opens sharing. "L" hides
	 * the share dialog, resets and prepares the link modal, shows it and updates it, staying on
	 * the page.
	 */
	public String shareContinueAction()
	{
		switch (continueOption)
		{
			case "F":
			case "D":
				return sendItem();
			case "U":
				return shareFile();
			case "L":
				PrimeFaces.current().executeScript("PF('ShareDialog').hide();");
				UIUtilities.resetInputs("createLinkModalForm");
				prepareCreateLinkModal();
				PrimeFaces.current().executeScript("PF('CreateLinkModal').show();");
				PrimeFaces.current().ajax().update("createLinkModal");
			default:
				break;
		}
		return null;
	}

	/**
	 * Precedence is create link, then share with a user, then send. Only the link case stays on
	 * the page.
	 */
	public String performSingleShareAction()
	{
		if(selectedItem.isCreateLinkRendered())
		{
			UIUtilities.resetInputs("createLinkModalForm");
			prepareCreateLinkModal();
			PrimeFaces.current().executeScript("PF('CreateLinkModal').show();");
			PrimeFaces.current().ajax().update("createLinkModal");
		}
		else
		{
			if(selectedItem.isShareLinkRendered())
			{
				return shareFile();
			}
			else
			{
				return sendItem();
			}
		}
		return null;
	}

	/**
	 * Built anew on each call in the order mail, user, link, and only for actions the selected
	 * item shows. The result is empty with no selection.
	 */
	public List<ValueOption> getContinueOptions()
	{
		List<ValueOption> options = new ArrayList<ValueOption>(3);
		if(selectedItem != null)
		{
			if(selectedItem.isSendFileLinkRendered())
			{
				if(selectedItem.isFile())
				{
					options.add(new ValueOption(getBundleString("modal.share.mailFile"), "F"));
				}
				else
				{
					options.add(new ValueOption(getBundleString("modal.share.mailFolder"), "D"));
				}
			}

			if(selectedItem.isShareLinkRendered())
			{
				options.add(new ValueOption(getBundleString("modal.share.godriveUser"), "U"));
			}

			if(selectedItem.isCreateLinkRendered())
			{
				options.add(new ValueOption(getBundleString("modal.share.createLink"), "L"));
			}
		}
		return options;
	}

	/**
	 * Returns the stored code if it is still offered, otherwise the first offered code, and null
	 * when nothing is offered. Example: stored "U" with options F and L returns "F". The field
	 * itself is not changed.
	 */
	public String getContinueOption()
	{
		if(getContinueOptions() != null && getContinueOptions().size() > 0)
		{
			if(getContinueOptions().size() > 0)
			{
				for(ValueOption option : getContinueOptions())
				{
					if(continueOption != null)
					{
						if(continueOption.equals(option.getValue()))
						{
							return option.getValue();
						}
					}
					else
					{
						return option.getValue();
					}
				}
				return getContinueOptions().get(0).getValue();
			}
		}
		return null;
	}

	public void setContinueOption(String continueOption)
	{
		if(!StringUtilities.isEmpty(continueOption))
		{
			this.continueOption = continueOption;
		}
	}

	/**
	 * Only the link option "L" runs the dialog through ajax; no code, or any other code, gives
	 * false.
	 */
	public boolean isShareDialogAjaxMode()
	{
		if(!StringUtilities.isEmpty(this.continueOption))
		{
			switch(this.continueOption)
			{
				case "F":
				case "D":
				case "U":
					return false;
				case "L":
					return true;
			}
		}
		return false;
	}

	/**
	 * Looks up the inherited BUNDLE in the browser locale. A missing key throws
	 * MissingResourceException.
	 */
	public static String getBundleString(String key)
	{
		return ResourceBundle.getBundle(BUNDLE, WebClientUIUtilities.getBrowserLocale()).getString(key);
	}

	/**
	 * Each token is Base64-decoded, read as UTF-8 text and parsed, so a token carrying the text
	 * "12" yields 12. Text that is not a number throws NumberFormatException, which is not caught
	 * by the callers' encoding handlers.
	 */
	private List<Integer> getRequestedItemsList(String[] encodedIds) throws UnsupportedEncodingException, NumberFormatException
	{
		List<Integer> list = new ArrayList<Integer>();
		for(String encodedId : encodedIds)
		{
			list.add(Integer.valueOf(Integer.parseInt(new String(Base64.decode(encodedId), "UTF-8"))));
		}
		return list;
	}

	public boolean showTransferOwnershipSuccessMessage()
	{
		return true;
	}

}
