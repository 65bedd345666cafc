/*
 * Backs the encrypted folder management page: it lazily loads the folder list, tracks the row the
 * user selected, and starts the add, delete or view flows. Each flow places a new form object into
 * a request attribute and returns that form's navigation rule. Each flow that proceeds clears the
 * selection afterwards. Link visibility follows the current user's permitted actions.
 */
package com.evtenia.ga.ui.admin.encfolders;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.ga.core.encfolders.EncryptedFolderAPI;
import com.evtenia.ga.data.db.encfolders.EncryptedFolderVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Backing bean for managing encrypted folders. Centralizes methods and event
 * listeners for the manageEncryptedFolders page.
 * 
 */
public class EncryptedFolderManagerForm {

	private static final Logger LOGGER = LoggerFactory.getLogger(EncryptedFolderManagerForm .class);
	private EncryptedFolderDataModel folders = null;
	private EncryptedFolderVO selectedFolder = null;
	
	public EncryptedFolderDataModel getFolders() {
		// The list is loaded once and reused until folders is set back to null, which deleteFolder
		// does so that the next call reloads it.
		if (folders == null) {
			loadFolders();
		}
		
		return folders;
	}
	
	private void loadFolders() {
		try {
			folders = new EncryptedFolderDataModel(EncryptedFolderAPI.getFolders());
		} catch (DAOException e) {
			UIUtilities.addError(e.getMessage());
			LOGGER.error(e.getMessage(), e);
			// On a data access failure the error is shown and logged, and an empty model is kept,
			// so the table renders without rows and the load is not retried on the next call.
			folders = new EncryptedFolderDataModel(
					new ArrayList<EncryptedFolderVO>());
		}
	}
	
	/**
	 * Event listener for single row click select response
	 * @param e
	 */
	public void rowClicked(ActionEvent e) {
		selectedFolder = (EncryptedFolderVO) TableUtilities.getSelectedRowObject(e);
	}
	
	public String addFolder() {
		ActivateEncryptedFolderForm form = new ActivateEncryptedFolderForm();
		UIUtilities.getRequest().setAttribute("encryptFolderForm", form);
		resetSelections();
		// The new activation form's current step gives the first wizard page to navigate to.
		return form.getCurrentStep().getNavigationRule();
	}
	
	public String deleteFolder() {
		try {
			DeactivateEncryptedFolderForm form = new DeactivateEncryptedFolderForm(selectedFolder);
			Exception ex = form.getConnectionException();
			
			// A failed connection keeps the user on this page by returning null, with the
			// selection and the cached list left as they were.
			if (ex != null) {
				UIUtilities.addError(ex.getMessage());
				return null;
			} else {
				UIUtilities.getRequest().setAttribute("decryptFolderForm", form);
				folders = null;
				resetSelections();
				return form.getCurrentStep().getNavigationRule();
			}
		} catch (Throwable t) {
			LOGGER.error(t.getMessage(), t);
			UIUtilities.addError(MessageFormat.format(
					getCommonMessagesBundleString("error.unexpected"),
					t.getMessage()));
			return null;
		}
	}

	public String viewFolder() {
		ViewEncryptedFolderForm form = new ViewEncryptedFolderForm(selectedFolder);
		UIUtilities.getRequest().setAttribute("viewEncryptedFolderForm", form);
		resetSelections();

		return "viewEncryptedFolder";
	}

	public EncryptedFolderVO getSelectedFolder() {
		return selectedFolder;
	}

	public void setSelectedFolder(EncryptedFolderVO selectedFolder) {
		this.selectedFolder = selectedFolder;
	}

	private void resetSelections() {
		selectedFolder = null;
	}

	// Control rendering of links on the UI
	public boolean isViewEncryptedFolderRendered() {
		return AdminClientUIUtilities.doesUserHaveAction(IAMAction.ENCRYPTEDFOLDERS_VIEW);
	}
	
	public boolean isDeleteEncryptedFolderRendered() {
		return AdminClientUIUtilities.doesUserHaveAction(IAMAction.ENCRYPTEDFOLDERS_DELETE);
	}
	
	public boolean isAddEncryptedFolderRendered() {
		return AdminClientUIUtilities.doesUserHaveAction(IAMAction.ENCRYPTEDFOLDERS_CREATE);
	}
    
	private static String getCommonMessagesBundleString(String key) {
		return ResourceBundle.getBundle(
				"com.evtenia.ga.ui.CommonMessages",
				AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}
}
