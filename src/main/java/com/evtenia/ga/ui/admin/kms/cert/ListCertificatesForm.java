/*
 * Drives the certificate list of one key vault: it defines the filters and selectable columns,
 * builds the data model for the vault and runs row actions on the selection held by
 * AbstractListForm. Actions that open another page build that page's form, store it as a request
 * attribute under the name the target page reads, clear the selection and return a navigation
 * outcome. Actions that stay on the list report through UI messages and refresh with search.
 * doPreRenderView must run before showExportDialog, because it fills the option array that the
 * dialog edits.
 */
package com.evtenia.ga.ui.admin.kms.cert;

import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.commons.filters.FilterForm;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.jsf.JSFUtilities;
import com.evtenia.dpa.prefs.AbstractSearchPagePreferences;
import com.evtenia.dpa.prefs.KMSCertificatePreferences;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.filter.user.FilterPageType;
import com.evtenia.ga.core.filters.CheckboxFilter;
import com.evtenia.ga.core.filters.TextFilter;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyAPI;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyUtilities;
import com.evtenia.ga.data.db.kms.KeyVaultVO;
import com.evtenia.ga.data.db.kms.cert.CertificateKeyVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.action.kms.cert.AdminClientCertificateActions;
import com.evtenia.ga.ui.admin.form.AbstractListForm;
import com.evtenia.ga.ui.admin.x509.ExportType;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.datamodel.FilterDataModel;
import com.evtenia.security.crypto.x509.CertificateInfo;
import com.evtenia.security.crypto.x509.X509Utilities;

import java.io.CharArrayWriter;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.text.MessageFormat;
import java.util.List;
import java.util.stream.Collectors;

import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ListCertificatesForm extends AbstractListForm<CertificateKeyUI> {
	private final static Logger LOGGER = LoggerFactory.getLogger(ListCertificatesForm.class);

	/**
	 * Set only by the second constructor. createCertificate, importCertificate and
	 * initializeDataModel read its id, so the list needs this vault. getVaultName falls back to an
	 * empty string when it is null.
	 */
	private KeyVaultVO vault = null;
	private ExportType exportType = null;
	/**
	 * Three entries in a fixed order: head certificate, chain, and private key with certificates.
	 * showExportDialog toggles entries 1 and 2 by index.
	 */
	private SelectItem[] exportTypeOptions = null;
	/**
	 * Typed into the password prompt. generateCSR uses it when the key has no stored password, and
	 * export passes it with the confirmation field.
	 */
	private String exportPassword = null;
	private String exportPassword2 = null;
	

	public ListCertificatesForm() {
		super("listCertificatesForm", FilterPageType.LIST_CERTIFICATES, "com.evtenia.ga.ui.admin.kms.Certificates");
	}



	public ListCertificatesForm(KeyVaultVO vault) {
		this();
		this.vault = vault;
	}

	@Override
	protected void doPreRenderView() {
		// Each render resets the export choice to the head certificate and rebuilds the option
		// array, which re-enables every option.
		exportType = ExportType.HEAD_CERTIFICATE;
		loadExportTypeOptions();
	}
	

	@Override
	protected void initializeFilters(FilterForm form) {
		
		//Name
		TextFilter.create(form, getBundleString("label.name"), "key_name_lc", true, "name");

		//Subject
		TextFilter.create(form,getBundleString("label.subject"),"subject",false,"subject");

		//Issuer
		TextFilter.create(form,getBundleString("label.issuer"),"issuer",false,"issuer");

		// Option values are codes matched against the key_type column; the labels come from the
		// bundle.
		CheckboxFilter flt = CheckboxFilter.create(form,getBundleString("label.keyType"),"key_type",false,"keyType");
		flt.addOption(getBundleString("keytype.1"),"1");
		flt.addOption(getBundleString("keytype.2"),"2");
		
		flt = CheckboxFilter.create(form,getBundleString("label.algorithm"),"algorithm",false,"algorithm");
		flt.addOption(getBundleString("algorithm.H"),"H");
		flt.addOption(getBundleString("algorithm.D"),"D");
		flt.addOption(getBundleString("algorithm.R"),"R");
		flt.addOption(getBundleString("algorithm.E"),"E");
		flt.addOption(getBundleString("algorithm.U"),"U");
		
	}

	public String createCertificate() {
		ConfigureCertificateForm pageForm = new ConfigureCertificateForm(vault.getId());
		UIUtilities.getRequest().setAttribute("configureCertificateForm", pageForm);
		resetSelections();
		return "kmsConfigureCertificate";
	}

	public String importCertificate() {
		ImportCertificateForm pageForm = new ImportCertificateForm(vault.getId());
		UIUtilities.getRequest().setAttribute("importCertificateForm", pageForm);
		resetSelections();
		return "kmsImportCertificate";
	}

	@Override
	public void selectValue(CertificateKeyUI value) {
		super.selectValue(value);
		exportPassword = null;
		exportPassword2 = null;
		UIUtilities.resetInputs("promptPasswordForm");
	}

	public String editCertificate() {
		try {
			// Reloads the key by id rather than using the row object, so the edit page gets
			// current data.
			CertificateKeyVO vo = CertificateKeyAPI.getCertificate(selectedValue.getId());
			CertificateInfo[] infos = createCertificateInfo(vo);
			// createCertificateInfo has already queued an error message; returning null keeps the
			// user on the list.
			if (infos==null)
				return null;
			// Only the first entry of the chain goes to the edit page.
			ConfigureCertificateForm pageForm = new ConfigureCertificateForm(vo,infos[0]);
			UIUtilities.getRequest().setAttribute("configureCertificateForm", pageForm);			
			resetSelections();
			return "kmsConfigureCertificate";
		} catch (NoDataFoundException ex) {
			UIUtilities.addError(ex.getMessage());
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(),e);
			AdminClientActions.handleUnexpectedError();
		}
		return null;
	}
	
	/**
	 * Wraps each certificate of the key's chain in a CertificateInfo, keeping chain order. A null
	 * chain and any exception both add the same load error, and exceptions are also logged. Both
	 * return null, which the callers treat as a reason to stop.
	 */
	private CertificateInfo[] createCertificateInfo(CertificateKeyVO vo) {
		try {
			Certificate certs[] = CertificateKeyUtilities.getCertificateChain(vo);
			if (certs!=null) {
				CertificateInfo[] infos = new CertificateInfo[certs.length];
				for(int i=0;i<certs.length;i++)
					infos[i] = new CertificateInfo(certs[i]);
				return infos;
			}
			UIUtilities.addError(getBundleString("error.loadCertificate"));
		} catch(Exception e) {
			LOGGER.error(e.getMessage(),e);
			UIUtilities.addError(getBundleString("error.loadCertificate"));		
		}
		return null;
	}

	public String viewCertificate() {
		try {
			CertificateKeyVO vo = CertificateKeyAPI.getCertificate(selectedValue.getId());
			CertificateInfo[] infos = createCertificateInfo(vo);
			if (infos==null)
				return null;

			// Unlike edit, the view page gets the whole chain.
			ViewCertificateForm form = new ViewCertificateForm(new CertificateKeyUI(vo),infos);
			UIUtilities.getRequest().setAttribute("viewCertificateForm", form);			
			resetSelections();
			return "kmsViewCertificate";
		} catch (NoDataFoundException ex) {
			UIUtilities.addError(ex.getMessage());
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(),e);
			AdminClientActions.handleUnexpectedError();
		}
		return null;
	}


	public void deleteCertificate() {
		try {
			CertificateKeyAPI.deleteCertificate(selectedValue.getCertificate(),
					AdminClientUIUtilities.getAdminUserSession());
			// Reports the deleted key's name; search then reloads the list so the row disappears.
			UIUtilities.addInfo(MessageFormat.format(getBundleString("info.delete"), selectedValue.getCertificate().getName()));
			search();
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(),e);
			AdminClientActions.handleUnexpectedError();
		}
	}

	public void deleteCertificates() {
		try {
			// Deletes all selected rows in one call. The returned count can be lower than the
			// number selected, e.g. 3 of 5, and the message shows both numbers.
			int totalDeleted = CertificateKeyAPI.deleteCertificates(selectedValues.stream().map(v -> v.getCertificate()).collect(Collectors.toList()),
                    AdminClientUIUtilities.getAdminUserSession());
			UIUtilities.addInfo(MessageFormat.format(getBundleString("info.deleteMulti"), totalDeleted,selectedValues.size()));
			search();
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(),e);
			AdminClientActions.handleUnexpectedError();
		}
	}

	public void generateCSR() {
		// Only key pairs are handled; for any other row the call does nothing.
		if (selectedValue.isKeyPair()) {
            try {
            	CertificateKeyVO key = selectedValue.getCertificate();
				KeyStore kst = CertificateKeyUtilities.getKeyStore(key);
            	
				// A stored password overrides the prompt value, so the user needs to type one only
				// for keys without a stored password.
				String password = exportPassword;
				if (key.isPasswordStored())
					password = key.getPassword();

				PrivateKey pvk = CertificateKeyUtilities.getPrivateKey(kst, password);

				// The request is built from the key store's certificate and signed with the
				// recovered private key, using the configured provider.
				PKCS10CertificationRequest csr = X509Utilities.generateCSR(CertificateKeyUtilities.getCertificate(kst),
                        pvk, SystemInfo.getProviderName());

                CharArrayWriter cs = new CharArrayWriter(2048);
                JcaPEMWriter jWriter = new JcaPEMWriter(cs);
				jWriter.writeObject(csr);
                // Closing flushes the buffered PEM text into the CharArrayWriter before its
                // characters are sent.
                jWriter.close();

				// Sends the PEM text as a download named after the key, e.g. webserver.csr for a
				// key named webserver.
				JSFUtilities.sendChars(cs, key.getName() + ".csr");
            } catch (UnrecoverableKeyException  u) {
                // The password did not recover the private key, so a bundle message replaces the
                // exception text.
                UIUtilities.addError(getBundleString("error.exportPvk"),true);
            } catch(Throwable t) {
            	UIUtilities.addError(t,true);
            	LOGGER.error(t.getMessage(),t);
            }
		}
	}

	public String importCA() {
		// The reply form gets the selected row's key, which it later passes to
		// CertificateKeyAPI.importCAReply.
		ImportCAReplyForm pageForm = new ImportCAReplyForm(selectedValue.getCertificate());
		UIUtilities.getRequest().setAttribute("importCAReplyForm", pageForm);		
		resetSelections();
		return "kmsImportCAReply";
	}
	
	public void export() {
		// Passes the type, both password entries and the selected key to the export action, which
		// handles the outcome itself.
		AdminClientCertificateActions.exportCertificateKey(exportType, exportPassword, exportPassword2, selectedValue.getCertificate());			
	}

	public String getVaultName() {
		if (vault!=null)
			return vault.getName();
		return "";
	}

	@Override
	protected void populateColumns(List<SelectItem> cols) {
		// Column keys in the order they are offered to the user; the password-stored key is taken
		// from KMSCertificatePreferences.
		cols.add(new SelectItem("key_name",getBundleString("label.name")));
		cols.add(new SelectItem("description",getBundleString("label.description")));
		cols.add(new SelectItem("subject",getBundleString("label.subject")));
		cols.add(new SelectItem("issuer",getBundleString("label.issuer")));
		cols.add(new SelectItem(KMSCertificatePreferences.COLUMN_PASSWORD_STORED,getBundleString("label.passwordStored")));
		cols.add(new SelectItem("key_type",getBundleString("label.keyType")));
		cols.add(new SelectItem("key_size",getBundleString("label.keySize")));
		cols.add(new SelectItem("algorithm",getBundleString("label.algorithm")));

		cols.add(new SelectItem("sha1_fingerprint",getBundleString("label.sha1Fingerprint")));
		cols.add(new SelectItem("sha512_fingerprint",getBundleString("label.sha512Fingerprint")));

		cols.add(new SelectItem("expires_on",getBundleString("label.expiration")));

		cols.add(new SelectItem("created_by",getBundleString("label.createdBy")));
		cols.add(new SelectItem("created_on",getBundleString("label.createdOn")));

		cols.add(new SelectItem("modified_by",getBundleString("label.modifiedBy")));
		cols.add(new SelectItem("modified_on",getBundleString("label.modifiedOn")));

	}

	public void showExportDialog(ActionEvent event) {
		UIUtilities.resetInputs("exportEntryForm");
		exportType = ExportType.HEAD_CERTIFICATE;
		// When isCertificate is true for the row, the chain and private-key options are disabled;
		// otherwise both are enabled again. The head certificate option is never touched.
		exportTypeOptions[1].setDisabled(selectedValue.isCertificate());
		exportTypeOptions[2].setDisabled(selectedValue.isCertificate());
	}

	private void loadExportTypeOptions() {
		exportTypeOptions = new SelectItem[3];
		// Each value is String.valueOf of its ExportType, and every option starts enabled.
		exportTypeOptions[0] = new SelectItem(String.valueOf(ExportType.HEAD_CERTIFICATE),getBundleString("option.exportType.headCertificate"),null,false);
		exportTypeOptions[1] = new SelectItem(String.valueOf(ExportType.CERTIFICATE_CHAIN),getBundleString("option.exportType.certificateChain"),null,false);
		exportTypeOptions[2] = new SelectItem(String.valueOf(ExportType.PRIVATE_KEY_AND_CERTIFICATES),getBundleString("option.exportType.privateKeyAndCertificates"),null,false);
	}
	
	public String getExportPassword() {
		return exportPassword;
	}

	public void setExportPassword(String exportPassword) {
		this.exportPassword = exportPassword;
	}

	public String getExportPassword2() {
		return exportPassword2;
	}

	public void setExportPassword2(String exportPassword2) {
		this.exportPassword2 = exportPassword2;
	}

	public ExportType getExportType() {
		return exportType;
	}

	public void setExportType(ExportType exportType) {
		this.exportType = exportType;
	}

	public SelectItem[] getExportTypeOptions() {
		return exportTypeOptions;
	}

	/**
	 * Every row stays selectable, and isMoreActionsRendered below shows the extra actions menu on
	 * every row.
	 */
	@Override
	public boolean isRowDisabled(CertificateKeyUI row) {
		return false;
	}

	@Override
	public boolean isMoreActionsRendered(CertificateKeyUI row) {
		return true;
	}

	public String showChanges() {
		// The outcome comes from the history form itself instead of a literal.
		CertificateKeyChangeHistoryForm pageForm = new CertificateKeyChangeHistoryForm(selectedValue.getCertificate());
		UIUtilities.getRequest().setAttribute("certificateKeyChangeHistoryForm", pageForm);
		resetSelections();
		return pageForm.getNavigationRule();
	}

	public void removePassword() {
		try {
			CertificateKeyVO key = selectedValue.getCertificate();
			// Blanks the encrypted password on the key object, then persists it through
			// setPassword under the admin session.
			key.setEncryptedPassword("");
			CertificateKeyAPI.setPassword(key, AdminClientUIUtilities.getAdminUserSession());
			UIUtilities.addInfo(MessageFormat.format(getBundleString("info.passwordRemoved"), key.getName()));
		} catch (DAOException e) {
			AdminClientActions.handleUnexpectedError();
			LOGGER.error(e.getMessage(),e);
		}
	}

	public String storePassword() {
		StorePasswordForm pageForm = new StorePasswordForm(selectedValue.getCertificate());
		UIUtilities.getRequest().setAttribute("storePasswordForm", pageForm);
		resetSelections();
		return "kmsStoreCertPassword";
	}

	@Override
	public String getNavigationRule() {
		return "kmsListCertificates";
	}

	@Override
	protected AbstractSearchPagePreferences getPreferences() {
		return AdminClientUIUtilities.getUserPreferences().getKmsCertificatePreferences();
	}

	@Override
	protected FilterDataModel<CertificateKeyUI> initializeDataModel(List<BaseFilter> filters) {
		// The model is scoped to the vault id and the user's certificate list preferences.
		return new CertificateDataModel(filters, vault.getId(), preferences);
	}
}
