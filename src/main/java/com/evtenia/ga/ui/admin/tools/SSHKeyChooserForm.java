/*
 * Lets the user pick one SSH key of a requested type from the key vaults of a domain, and returns
 * the choice by closing the dialog. The constructor reads the title, domain, web user and key type
 * from request parameters, loads the domain's vaults, and preselects the domain's default vault,
 * or the first vault if none matches. The lazy data model is built on first access from the
 * selected vault, user and key type. Selecting another vault discards the model and rewinds the
 * table, so the next access rebuilds it for the new vault. A row click closes the dialog with the
 * vault and key paired.
 */
package com.evtenia.ga.ui.admin.tools;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.kms.KeyVaultAPI;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.data.db.kms.KeyVaultVO;
import com.evtenia.ga.ui.admin.kms.ssh.AbstractSSHKeyForm;
import com.evtenia.ga.ui.admin.kms.ssh.SSHKeyUI;
import com.evtenia.ga.ui.core.UIUtilities;

import java.util.List;
import java.util.Map;

import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

import org.primefaces.component.datatable.DataTable;
import org.primefaces.event.SelectEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements a form for allowing the user to choose an existing SSH Key
 * from the list of configured keys in Key Vault.
 */
public class SSHKeyChooserForm 
extends AbstractSSHKeyForm{
	private static final Logger LOGGER = LoggerFactory.getLogger(SSHKeyChooserForm.class);
	public static final String PARAM_TITLE     = "title";
	public static final String PARAM_DOMAIN_ID = "domainId";
	public static final String PARAM_WEBUSER_ID = "webUserId";
	public static final String PARAM_KEY_TYPE  = "keyType";
	private KeyVaultKeyType         keyType = null;
	private List<KeyVaultVO>        vaults   = null;
	private KeyVaultVO              selectedVault = null;
	private SSHKeyChooserDataModel  dataModel = null;
	private WebUserVO               webUser   = null;
	private DataTable               dataTable = null;
	private SSHKeyUI                selectedKey = null;
	private String                  title = null;
	/**
	 * CTOR
	 */
	public SSHKeyChooserForm(){
		super();
		// All request parameters are read only here, once, at construction.
		Map<String,String> requestMap = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
		try {
			//The title...
			title = requestMap.get(PARAM_TITLE);
			/*
			 * Retrieve the selected domain and web user...
			 */
			String domId = requestMap.get(PARAM_DOMAIN_ID);
			String wu    = requestMap.get(PARAM_WEBUSER_ID);
			// The web user is loaded only when an id is supplied; otherwise it stays null and is
			// passed to the search request as null.
			if (!StringUtilities.isEmpty(wu)){
				webUser = WebUserAPI.getWebUser(Integer.parseInt(wu), Integer.parseInt(domId));
			}
			/*
			 * Get the vaults from Key Vault and determine the default
			 * vault based on the domain selected.
			 */
			DomainVO tmp = DomainAPI.getDomain(Integer.parseInt(domId));
			vaults = KeyVaultAPI.getKeyVaults(tmp);
			for ( KeyVaultVO vo: vaults){
				// There is no break, so if several vaults match the default id, the last one wins.
				if ( vo.getId().equals(tmp.getDefaultKeyVault())){
					selectedVault = vo;
				}
			}
			/*
			 * A default was not setup. Use the first one...
			 */
			if ( selectedVault == null ){
				// If the domain has no vaults, this throws and the catch below logs it, leaving
				// selectedVault null.
				selectedVault = vaults.get(0);
			}
			//Get the type of key to load;
			keyType = KeyVaultKeyType.parse(requestMap.get(PARAM_KEY_TYPE));
		}catch(Exception exc){
			// Any failure is only logged, so the fields that were not yet set keep their null
			// defaults.
			LOGGER.error("Error loading SSH Keys",exc);
		}
	}
	/**
	 * Returns a flag indicating if more than one vault is configured for the domain.
	 * @return If more than one true is returned. Otherwise, false.
	 */
	public boolean isMultipleVaultsAssociated(){
		// Returns true only when there are two or more vaults.
		if ( vaults.size() > 1) {
			return true;
		}
		return false;
	}
	public List<KeyVaultVO> getVaults() {
		return vaults;
	}
	public SSHKeyChooserDataModel getDataModel() {
		// The model is reused across paging until vaultSelected clears it or setDataModel replaces
		// it.
		if ( dataModel == null ){
			dataModel = new SSHKeyChooserDataModel(webUser,selectedVault,keyType,"com.evtenia.ga.ui.admin.kms.SSHKeys");
		}
		return dataModel;
	}
	public void setDataModel(SSHKeyChooserDataModel dataModel) {
		this.dataModel = dataModel;
	}
	public int getCount(){
		int rc = 0;
		// Before the model is first built, the count is 0.
		if ( dataModel != null ){
			rc = dataModel.getRowCount();
		}
		return rc;
	}
	public boolean isEntrySelected(){
		boolean rc = false;
		if ( selectedKey != null ){
			rc = true;
		}
		return rc;
	}
	public void rowClicked(SelectEvent event){
		// Both rowClicked overloads close the dialog at once without setting selectedKey.
		keySelected((SSHKeyUI)event.getObject());
	}
	public void rowClicked(ActionEvent event){
		keySelected((SSHKeyUI)TableUtilities.getSelectedRowObject(event));
	}
	private void keySelected(SSHKeyUI key){
		// The result pairs the vault that is selected at click time with the key's value object.
		UIUtilities.closeDialog(new SSHKeyChooserKey(selectedVault,key.getKeyVO()));
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public SSHKeyUI getSelectedKey() {
		return selectedKey;
	}
	public void setSelectedKey(SSHKeyUI selectedKey) {
		this.selectedKey = selectedKey;
	}
	public void vaultSelected(SelectEvent event){
		// Dropping the model makes the next getDataModel call rebuild it with the current
		// selectedVault.
		dataModel = null;
		if ( dataTable != null ){
			// Rewinds to the first page so an offset from the previous vault is not applied to the
			// new vault's keys.
			dataTable.setFirst(0);
		}
	}
	public DataTable getDataTable() {
		return dataTable;
	}
	public void setDataTable(DataTable dataTable) {
		this.dataTable = dataTable;
	}
	public KeyVaultVO getSelectedVault() {
		return selectedVault;
	}
	public void setSelectedVault(KeyVaultVO selectedVault) {
		this.selectedVault = selectedVault;
	}
}
