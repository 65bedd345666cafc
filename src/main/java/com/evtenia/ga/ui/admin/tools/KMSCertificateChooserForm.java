/*
 * Backs a dialog that lists the certificates of one key vault, named by the keyVaultId request
 * parameter, under a title taken from the request. The constructor loads the vault, starts with a
 * data model that has no filters, and adds a filter form with name, subject and issuer text
 * filters. search() drops the model, so the next getDataModel call builds a new one from the
 * filters selected at that moment. Clicking a row closes the dialog and returns that certificate's
 * SHA-1 fingerprint. Any failure during construction is logged and its message is kept in
 * errorMessage for the page instead of being thrown.
 */
package com.evtenia.ga.ui.admin.tools;

import com.evtenia.commons.filters.FilterForm;
import com.evtenia.commons.filters.FilterSearchForm;
import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.ga.core.filters.TextFilter;
import com.evtenia.ga.core.kms.KeyVaultAPI;
import com.evtenia.ga.data.db.kms.KeyVaultVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.kms.cert.CertificateKeyUI;
import com.evtenia.ga.ui.core.UIUtilities;

import java.util.ArrayList;
import java.util.Map;
import java.util.ResourceBundle;

import javax.faces.context.FacesContext;

import org.primefaces.event.SelectEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KMSCertificateChooserForm implements FilterSearchForm, BaseNavigationForm {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(KMSCertificateChooserForm.class);
	
	public static final String PARAM_KEY_VAULT_ID = "keyVaultId";
	public static final String PARAM_TITLE = "title";
	
	private KeyVaultVO keyVault = null;
	private KMSCertificateDataModel dataModel = null;
	private String title=null;
	private FilterForm filterForm=null;
	private String errorMessage=null;
	
	public KMSCertificateChooserForm() {
		Map<String, String> params = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
		
		String keyVaultId;
		try{
			keyVaultId = params.get(PARAM_KEY_VAULT_ID);
			title = params.get(PARAM_TITLE);
			
			this.keyVault = KeyVaultAPI.getKeyVault(keyVaultId);
			
			// The first render uses an empty filter list, while later models are built from the
			// filter form's selected filters.
			this.dataModel=new KMSCertificateDataModel(new ArrayList<>(0),keyVaultId);
						
			filterForm=new FilterForm(this,":kmsCertificateChooserForm", AdminClientUIUtilities.getCurrentLanguage());
			// The filters are labelled from this form's resource bundle and tied to the columns
			// key_name_lc, subject and issuer.
			filterForm.setFilterOptionsMenuMenuRendered(false);
			TextFilter.create(filterForm,getBundleString("column.header.name"), "key_name_lc", true, "name");
			TextFilter.create(filterForm,getBundleString("column.header.subject"), "subject", false, "subject");
			TextFilter.create(filterForm,getBundleString("column.header.issuer"), "issuer", false, "issuer");
		}catch(Exception e){
			LOGGER.error("Error Initializing KMS Certificate Chooser Form", e);
			errorMessage=e.getMessage();
		}
	}
	
	public String getKeyVaultName() {
		return keyVault.getName();
	}
	
	public KMSCertificateDataModel getDataModel() {
		// Rebuilt with the loaded vault's id rather than the raw request parameter, and with the
		// filters selected at this moment.
		if (dataModel == null) {
			dataModel=new KMSCertificateDataModel(filterForm.getSelectedFilters(),keyVault.getId());
		}
		return dataModel;
	}
	
	public void setDataModel(KMSCertificateDataModel dataModel) {
		this.dataModel = dataModel;
	}
	
	public void search(){
		this.dataModel=null;
	}

	public void rowClicked(SelectEvent selectEvent){
		// The selected row object is cast to CertificateKeyUI, the row type of
		// KMSCertificateDataModel.
		keySelected((CertificateKeyUI) selectEvent.getObject());
	}
	
	private void keySelected(CertificateKeyUI selectedCert){
		UIUtilities.closeDialog(selectedCert.getSha1Fingerprint());
	}
	
	public FilterForm getFilterForm() {
		return filterForm;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getErrorMessage(){
		return errorMessage;
	}
	
	private static String getBundleString(String key) {
		// The bundle is looked up in the admin client's current language on each call.
		ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.tools.KMSCertificateChooser", AdminClientUIUtilities.getCurrentLanguage());
		return bundle.getString(key);
	}

	public void save() {

	}

	@Override
	public String getNavigationRule() {
		return null;
	}

	@Override
	public void saveAs() {

	}

	@Override
	public String manageFilters() {
		return null;
	}

	@Override
	public void load(String filterName) {

	}
	
}
