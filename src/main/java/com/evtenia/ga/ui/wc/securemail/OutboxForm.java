/*
 * Backs an outbox page that lists sent packages. The table rows come from a lazily built
 * OutboxDataModel, and a row click stores the chosen package. The view, retry and delete actions
 * all work on that stored package. Retry and delete end with refresh, which drops the selection
 * and the model and clears the table state, so the next getOutboxDataModel call builds a fresh
 * model. Paging and sort settings come from the user preferences fetched at construction, which
 * also records secure mail as the last visited feature.
 */
package com.evtenia.ga.ui.wc.securemail;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.packages.PackageSendStatus;
import com.evtenia.dpa.packages.PackageUtilities;
import com.evtenia.dpa.runtime.PackageMailerException;
import com.evtenia.dpa.runtime.PackageMailerRuntime;
import com.evtenia.ga.core.preferences.WebUserPreferences;
import com.evtenia.ga.core.securemail.SecureMailAPI;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;
import com.evtenia.license.gen2.LicenseException;

import java.io.Serializable;
import java.text.MessageFormat;

import javax.faces.event.ActionEvent;

import org.primefaces.component.datatable.DataTable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OutboxForm implements Serializable {

	private static final long serialVersionUID = -1450337062031981913L;

	private static final Logger LOGGER = LoggerFactory.getLogger(OutboxForm.class);

	private OutboxDataModel outboxDataModel = null;

	private PackageVO selectedPackage = null;

	private DataTable outboxDataTable = null;

	private WebUserPreferences preferences = null;

	private boolean initialized = false;

	public OutboxForm() {
		this.preferences = WebClientUIUtilities.getPreferences();
		this.preferences.setLastVisitedFeature("securemail");
	}

	public void preRender() {
		// The flag makes only the first render of this instance reset the table; later renders
		// keep the current model and selection.
		if (!this.initialized) {
			this.initialized = true;
			this.refresh();
		}
	}
	
	/**
	 * Needs selectedPackage to be set, normally by rowClicked. Loads the package's full details
	 * and hands them to a details form, then returns the navigation outcome. On a DAOException it
	 * logs, shows a generic error and returns null so the page stays.
	 */
	public String view() {
		PackageVO pkg = new PackageVO();

		try {
			pkg = SecureMailAPI.getPackageDetails(this.selectedPackage.getId(), true);

			ViewPackageDetailsForm form = new ViewPackageDetailsForm();
			form.setPkg(pkg);
			form.setPreviousPage("outbox");

			// The form is passed on the request so the target view reads this prepared instance,
			// and previousPage lets it link back to the outbox.
			UIUtilities.getRequest().setAttribute("viewPackageDetailsForm", form);

			return "viewPackageDetails";

		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(SecureMailMessages.getLocalizedFacesString("error.unknownError"));
		}

		return null;
	}

	public String retryPackage() {
		PackageMailerRuntime runtime = null;

		try {
			// The SENDING status is set on the object and saved before the package goes to the
			// mailer runtime, so the saved status changes even if submission then throws.
			this.selectedPackage.setSendStatus(PackageSendStatus.SENDING);
			SecureMailAPI.updatePackageSendStatus(this.selectedPackage.getId(), this.selectedPackage.getSendStatus()
					.getCode(), this.selectedPackage.getSentOn());

			runtime = PackageMailerRuntime.getInstance();
			runtime.submitPackage(WebClientUIUtilities.getWebUserSession(), this.selectedPackage);

			UIUtilities.addInfo(SecureMailMessages.getLocalizedFacesString("info.packageRetrySubmitted"));

		} catch (LicenseException e) {
			UIUtilities.addError(e);
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(SecureMailMessages.getLocalizedFacesString("error.unknownError"));
		} catch (PackageMailerException e) {
			// The log gets the English text while the user sees a localized message.
			LOGGER.error(SecureMailMessages.getEnglishString("error.packageMailerNotRunning"));
			UIUtilities.addError(SecureMailMessages.getLocalizedFacesString("error.packageSendFailed"));
		}

		// Runs after success and after every caught failure, so the table always reloads and the
		// selection is dropped.
		this.refresh();

		return null;
	}

	public String deletePackage() {
		// Stays 0 or becomes 1 depending on what deletePackage returns, so the info message
		// reports a count of 0 or 1.
		int count = 0;

		if (PackageUtilities.deletePackage(this.selectedPackage, false, (Message m) -> {
				// Any messages raised during deletion are forwarded to the page as they occur.
				UIUtilities.addMessage(m);
			},
			UIUtilities.getRequest())) {

			count++;
		}

		UIUtilities.addInfo(MessageFormat.format(
			SecureMailMessages.getLocalizedFacesString("info.packageDeleted"), Integer.valueOf(count)));

		this.refresh();

		return null;
	}

	/**
	 * Returns null so it can also be bound as an action that stays on the same page.
	 */
	public String refresh() {
		this.selectedPackage = null;

		this.outboxDataModel = null;

		UIUtilities.clearTableState(this.outboxDataTable);

		return null;
	}

	public OutboxDataModel getOutboxDataModel() {
		// Builds the model on demand, so nulling the field in refresh is enough to force a reload.
		if (this.outboxDataModel == null) {
			this.outboxDataModel = new OutboxDataModel();
		}

		return this.outboxDataModel;
	}

	public void setOutboxDataModel(OutboxDataModel dataModel) {
		this.outboxDataModel = dataModel;
	}

	public PackageVO getSelectedPackage() {
		return this.selectedPackage;
	}

	public void setSelectedPackage(PackageVO pkg) {
		this.selectedPackage = pkg;
	}

	public DataTable getOutboxDataTable() {
		return this.outboxDataTable;
	}

	public void setOutboxDataTable(DataTable outboxTable) {
		this.outboxDataTable = outboxTable;
	}

	public void rowClicked(ActionEvent event) {
		this.selectedPackage = (PackageVO)TableUtilities.getSelectedRowObject(event);
	}

	public int getRowsPerPage() {
		return this.preferences.getSecureMailOutboxRows();
	}

	public String getSortOrder() {
		// Only the exact value "asc" maps to ascending; any other stored value gives descending.
		if (this.preferences.getSecureMailOutboxSortOrder().equals("asc")) {
			return "ascending";
		} else {
			return "descending";
		}
	}

	public String getSortBy() {
		return this.preferences.getSecureMailOutboxSortBy();
	}

	public String getPackageSendStatus(PackageSendStatus packageSendStatus) {
		// The status label is used as a message key, resolved in the browser's locale.
		return SecureMailMessages.getString(packageSendStatus.getLabel(), WebClientUIUtilities.getBrowserLocale());
	}

}
