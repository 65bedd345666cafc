/*
 * Backs the master encryption key listing page. getKeys lazily loads the keys, wraps each in a
 * MasterEncryptionKeyUI and flags the first one as current. openDialog clears that cached list and
 * opens the configure dialog, and dialogReturn reports the alias the dialog returns. Viewing a key
 * takes two steps: viewClicked records the clicked row, then view hands that row to
 * ViewMasterEncryptionKeyForm and navigates.
 */
package com.evtenia.ga.ui.admin.mek;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.DialogUtils;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.mek.MasterEncryptionKeyAPI;
import com.evtenia.ga.data.db.mek.MasterEncryptionKeyVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;
import javax.faces.event.ComponentSystemEvent;

import org.primefaces.event.SelectEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Form handler for the MasterEncryptionKeys page.
 */
public class MasterEncryptionKeysForm implements Serializable {
	private static Logger LOGGER = LoggerFactory.getLogger(MasterEncryptionKeysForm.class);

	private static final long serialVersionUID = 3029580501486445532L;

	/**
	 * Cached table rows; null means the next getKeys call reloads them from the API.
	 */
	private List<MasterEncryptionKeyUI> keys = null;
	private MasterEncryptionKeyUI selectedKey = null;

	public MasterEncryptionKeysForm() {
		this.keys = null;
	}

	/**
	 * Shows an error when master encryption key creation is not permitted.
	 * 
	 * @param event
	 */
	public void keyCreateDisabledMessage(final ComponentSystemEvent event) {
		// Runs as a component event listener and adds the error on every render while key creation
		// is not permitted.
		if (!isKeyCreationPermitted()) {
			UIUtilities.addError(getBundleString("error.keysInvalid"));
		}
	}

	public void openDialog() {
		// force data table refresh
		this.keys = null;

		DialogUtils.showConfigureMasterKeyDialog();
	}

	public void dialogReturn(final SelectEvent event) {
		// The object is the alias passed to closeDynamic by ConfigureMasterKeyForm.
		String createdAlias = (String) event.getObject();

		// only report when a key was created
		if (!StringUtilities.isEmpty(createdAlias)) {
			// A null or empty alias adds no message.
			UIUtilities.addInfo(MessageFormat.format(getBundleString("info.created"), createdAlias));
		}
	}

	/**
	 * @return listing of Master Encryption Keys
	 */
	public List<MasterEncryptionKeyUI> getKeys() {
		// Loads once per cache reset; after a DAOException the list stays empty but non-null, so
		// no reload happens until openDialog clears it.
		if (this.keys == null) {
			this.keys = new ArrayList<>();
			try {
				List<MasterEncryptionKeyVO> list = MasterEncryptionKeyAPI.getMasterEncryptionKeys(true);
				for (MasterEncryptionKeyVO vo : list) {
					MasterEncryptionKeyUI ui = new MasterEncryptionKeyUI(vo);
					this.keys.add(ui);
				}

				// denote current master encryption key
				if (this.keys.size() > 0) {
					// The first key the API returns is treated as the current one, so the API's
					// ordering decides which key is marked.
					this.keys.get(0).setCurrent(true);
				}
			} catch (DAOException e) {
				LOGGER.error(e.getMessage(), e);
				UIUtilities.addError(e.getMessage());
			}
		}

		return this.keys;
	}

	/**
	 * View specified master encryption key.
	 * 
	 * @param event
	 */
	public void viewClicked(final ActionEvent event) {
		// Must run before view in the same request, since view reads the row stored here.
		this.selectedKey = (MasterEncryptionKeyUI) TableUtilities.getSelectedRowObject(event);
	}

	public String view() {
		if (this.selectedKey != null) {
			ViewMasterEncryptionKeyForm form = new ViewMasterEncryptionKeyForm(this.selectedKey);
			// The new form reaches the view page as a request attribute under this name.
			UIUtilities.getRequest().setAttribute("viewMasterEncryptionKeyForm", form);

			return "viewMasterEncryptionKey";
		}

		// A null outcome keeps JSF on the current page when no row was selected.
		return null;
	}

	public boolean isKeyCreationPermitted() {
		return SystemInfo.isMasterEncryptionKeysValid();
	}

	public boolean isAddKeyAllowed() {
		// Adding needs both a valid key configuration and the create permission; viewing needs
		// only the view permission.
		return isKeyCreationPermitted()
				&& AdminClientUIUtilities.doesUserHaveAction(IAMAction.MASTERENCRYPTIONKEYS_CREATE);
	}

	public boolean isViewKeysAllowed() {
		return AdminClientUIUtilities.doesUserHaveAction(IAMAction.MASTERENCRYPTIONKEYS_VIEW);
	}

	/**
	 * Convenience method for getting a message from the resource bundle.
	 * 
	 * @param key
	 * @return
	 */
	private String getBundleString(String key) {
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.security.MasterEncryptionKeys",
				AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}
}
