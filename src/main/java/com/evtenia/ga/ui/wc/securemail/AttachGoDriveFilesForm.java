package com.evtenia.ga.ui.wc.securemail;

import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.godrive.GoDriveThumbnailSize;
import com.evtenia.ga.core.securemail.SecureMailAPI;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.godrive.GoDriveFileComparator;
import com.evtenia.ga.ui.core.godrive.GoDriveItemUI;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;
import com.evtenia.ga.ui.wc.api.securemail.AttachGoDriveItemRequest;
import com.evtenia.ga.ui.wc.api.securemail.SecureMailWC;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;
import com.evtenia.ga.ui.wc.godrive.GoDriveBreadcrumbs;
import com.evtenia.ga.ui.wc.godrive.GoDriveDataModel;
import com.evtenia.ga.ui.wc.godrive.GoDriveFolder;
import com.evtenia.license.gen2.LicenseException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Allows users to attach one or multiple files stored on their GoDrive account
 * from its browser into a given Secure Mail package.
 */
public class AttachGoDriveFilesForm implements Serializable
{
  //Constants -----------------------------------------------------------------

	private static final long serialVersionUID = -9050801812625512287L;

	/**
	 * Logging support.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(AttachGoDriveFilesForm.class);

  //Instance variables --------------------------------------------------------

	/**
	 * GoDrive navigation breadcrumbs
	 */
	private GoDriveBreadcrumbs navigation = null;

	/**
	 * Current web client user.
	 */
	private WebUserVO webUser = null;

	/**
	 * Currently selected item.
	 */
	private GoDriveItemUI selectedItem = null;

	/**
	 * Currently selected items (checkbox mode).
	 */
	private GoDriveItemUI[] selectedItems = null;

	/**
	 * Data model for the GoDrive files table.
	 */
	private GoDriveDataModel fileDataModel = null;

	/**
	 * Row count of the datatable.
  */
	private int rowCount = 0;

	/**
	 * List of messages returned by the operation on a package.
	 * 
	 * @see AttachGoDriveFilesResult.
	 */
	private List<Message> messages = null;

	/**
	 * Target package opened for attaching GoDrive files into it.
	 */
	private PackageVO packageVO = null;

	/**
	 * Object returned when closing this dialog and processing results inside Secure Mail.
	 */
	private AttachGoDriveFilesResult attachGoDriveFilesResult = null;

	/**
	 * Work session with the server.
	 */
	private UserSession userSession = null;
	
	/**
	 * Marker to process preRenderView once.
	 */
	private boolean preRenderInitialized = false;

  //Methods -------------------------------------------------------------------

	/**
	 * Called when dialog is launched to initialize needed resources for this session.
	 */
	public void preRenderView()
	{
	  // preRenderView fires on every render of the dialog; the flag limits setup to the first one.
	  if (!this.preRenderInitialized)
	  {
  		try
  		{
  			// Initialize resources
  			this.webUser = WebClientUIUtilities.getCurrentUser();
  			this.userSession = WebClientUIUtilities.getWebUserSession();
        this.messages = new ArrayList<Message>();
  
  			// The calling page stores the target package id in the session before opening this
  			// dialog.
  			String packageId = (String)UIUtilities.getSession().getAttribute("attachToPackage");
  			if (packageId == null)
  			{
  				LOGGER.error(AttachGoDriveFilesMessages.getEnglishString("error.unknownPackage"));
  				UIUtilities.addError(AttachGoDriveFilesMessages.getLocalizedFacesString("error.unknownPackage"));
  				// Returning here still runs the finally block, so the dialog is marked initialized
  				// with no package and later renders do not retry.
  				return;
  			}
  			else
  			{
  				// Get target package
  				try 
  				{
  					this.packageVO = SecureMailAPI.getPackageDetails(packageId, true);
  				} 
  				catch (DAOException e) 
  				{
  					LOGGER.error(e.getMessage(), e);
  					UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.unknown"));
  					return;
  				}
  			}
  
        // Created before any attach or close so closeDialog always has a result object to return.
        this.attachGoDriveFilesResult = new AttachGoDriveFilesResult();
        
        // Initializes breadcrumb
  			GoDriveItemVO workspace = loadWorkspace();
      	// The workspace becomes the root breadcrumb with no parent folder.
      	this.navigation = new GoDriveBreadcrumbs(new GoDriveFolder(workspace, null), WebClientUIUtilities.getBrowserLocale());
  
  			// Load the file list.
  			loadRows();
  		}
  		catch (Throwable th)
  		{
  			LOGGER.error(th.getMessage(), th);
  			// Any other failure, including license errors from the workspace lookup, sends the
  			// user to the GoDrive access error page.
  			UIUtilities.sendRedirect("/webclient/godrive/AccessError.xhtml");
  		}
  		finally
  		{
  		  // Set even after a failure, so one failed setup is never repeated within this form
  		  // instance.
  		  this.preRenderInitialized = true;
  		}
	  }
	}

	  /**
	   * Loads the convenient workspace that will be browsed.
	   * 
	   * @return Currently browsed workspace.
	 * @throws LicenseException 
	 * @throws DAOException 
	   */
	  private GoDriveItemVO loadWorkspace() throws DAOException, LicenseException
	  {
	    GoDriveItemVO workspace = null;
	    // getSession(false) does not create a session; this relies on the web client user already
	    // having one.
	    HttpSession session = UIUtilities.getRequest().getSession(false);
	    workspace = (GoDriveItemVO)session.getAttribute("currentWorkspace");
		// A workspace cached in the session from an earlier visit is reused instead of being
		// looked up again.
		if (workspace != null)
		{
			//reentrada....
			return workspace;
		}	    
    
	    //recupero el workspace principal...
	    WebUserVO user = WebClientUIUtilities.getCurrentUser();
	    workspace = GoDriveAPI.getRootWorkspace(this.userSession, user.getId());
	    // Cached so later dialogs in the same session start from the same workspace.
	    session.setAttribute("currentWorkspace", workspace);	    
	    return workspace;
	   }

	  /**
	   * @return GoDrive navigation breadcrumbs.
	   */
	  public GoDriveBreadcrumbs getNavigation()
	  {
	  	return this.navigation;
	  }

	  /**
	   * Opens currently selected directory.
	   */
	  public void openDirectory()
	  {
		  // Uses the row captured by rowClicked; the table must set selectedItem before this
		  // action runs.
		  this.navigation.goIn(this.selectedItem);
		  // Clearing the model makes the next getFileDataModel call load the new folder.
		  refresh();
	  }

		/**
		 * Attaches all files selected into current package.
		 */
		public void attachFiles()
		{
		  // Needs a non-empty checkbox selection; selectedItems is null after refresh, and a null
		  // array fails here.
		  this.messages = new ArrayList<Message>(this.selectedItems.length);
	    List<GoDriveItemVO> items = new ArrayList<GoDriveItemVO>(this.selectedItems.length);
      for (GoDriveItemUI item : this.selectedItems)
			{
				items.add(item.getVo());
			}

			// The false flag is passed through to SecureMailWC unchanged.
			AttachGoDriveItemRequest response = SecureMailWC.attachGoDriveFiles(WebClientUIUtilities.getWebUserSession(), this.packageVO, items, false);
		  this.messages.addAll(response.getMessages());
      this.attachGoDriveFilesResult.setAttachedFileCount(response.getAttachedFileCount());
      this.attachGoDriveFilesResult.setMessages(this.messages);
      // Closes the dialog with the result holding both attached count and messages, for Secure
      // Mail to process.
      UIUtilities.closeDialog(this.attachGoDriveFilesResult);
      // Cleared so a reopened view does not resubmit the same selection.
      this.selectedItems = null;
		}

		/**
		 * @return List of messages returned by the operation on a package.
		 *
		 * @see AttachGoDriveFilesResult.
		 */
		public List<Message> getMessages()
		{
			return this.messages;
		}

		/**
		 * Closes popup with results of the operation.
		 *
		 * @param event ActionEvent.
		 */
		public void close(ActionEvent event)
		{
			UIUtilities.closeDialog(this.attachGoDriveFilesResult);
		}

  //Private methods -----------------------------------------------------------

  /**
   * Loads the files table at GoDrive browser.
   */
  private void loadRows()
  {
    try
    {
			List<GoDriveItemUI> items = GoDriveAPI.getWorkspaceForDisplay(WebClientUIUtilities.getBrowserLocale(),
				this.navigation.getCurrentWorkspace().getId(),
				this.webUser.getId(), GoDriveThumbnailSize.SIZE_32.getSize(), UIUtilities.getSession());
      // Rows always show sorted by name ascending, whatever order the API returns.
      Collections.sort(items, new GoDriveFileComparator("name", "ascending"));
      fileDataModel = new GoDriveDataModel(items);
    }
    catch (DAOException e)
    {
      LOGGER.error(e.getMessage(), e);
      // On a load error an empty model is used so the table still renders with zero rows.
      fileDataModel = new GoDriveDataModel(new ArrayList<>());
      UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.list"));
    }
    catch (FileSystemException e)
    {
      LOGGER.error(e.getMessage(), e);
      fileDataModel = new GoDriveDataModel(new ArrayList<>());
      UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.list"));
    }
    // rowCount is only refreshed when rows load, so it reflects the last load.
    this.rowCount = fileDataModel.getRowCount();
  }

  /**
   * Catches the selected row when the user clicks on any of the table items.
   *
   * @param event ActionEvent.
   */
  public void rowClicked(ActionEvent event)
  {
    this.selectedItem = (GoDriveItemUI)TableUtilities.getSelectedRowObject(event);
  }

	/**
	 * Navigates to the target clicked folder.
	 *
	 * @param event ActionEvent.
	 */
	public void navigateTo(ActionEvent event)
	{
		String navigateTo = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap().get("navigateTo");
		// The request parameter is the breadcrumb index; a missing or non-numeric value throws
		// NumberFormatException.
		this.navigation.navigateTo(Integer.parseInt(navigateTo));
  	refresh();
  	// Keeps the session upload target in step with the folder the user moved to.
  	UIUtilities.getSession(false).setAttribute("uploadToWorkspaceId", this.navigation.getCurrentWorkspace().getId());
	}

  /**
   * Reloads current folder.
   */
  public void refresh()
  {
    // Loading is lazy; getFileDataModel rebuilds the model on the next access.
    this.fileDataModel = null;
    this.selectedItem = null;
    this.selectedItems = null;
  }

  /**
   * @return the GoDrive files datamodel.
   */
  public GoDriveDataModel getFileDataModel()
  {
    if (this.fileDataModel == null)
    {
      if (this.navigation == null)
      {
        // No package or workspace was set up, so the table shows no rows.
        this.fileDataModel = new GoDriveDataModel(new ArrayList<>());
      }
      else
      {
        loadRows();
      }
    }
    return this.fileDataModel;
  }

  /**
   * @param fileDataModel the GoDrive files datamodel to set.
   */
  public void setFileDataModel(GoDriveDataModel fileDataModel)
  {
    this.fileDataModel = fileDataModel;
  }

  /**
   * @return the selectedItem
   */
  public GoDriveItemUI getSelectedItem()
  {
    return this.selectedItem;
  }

  /**
   * @param selectedItem the selectedItem to set
   */
  public void setSelectedItem(GoDriveItemUI selectedItem)
  {
    this.selectedItem = selectedItem;
  }

  /**
   * @return the selectedItems
   */
  public GoDriveItemUI[] getSelectedItems()
  {
    return this.selectedItems;
  }

  /**
   * @param selectedItems the selectedItems to set
   */
  public void setSelectedItems(GoDriveItemUI[] selectedItems)
  {
    this.selectedItems = selectedItems;
  }

  /**
   * @return rowCount
   */
  public int getRowCount()
  {
    return this.rowCount;
  }
}
