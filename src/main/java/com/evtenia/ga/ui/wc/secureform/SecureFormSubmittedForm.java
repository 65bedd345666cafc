/*
 * Backs the submitted secure forms page. It lazily builds a data model of payloads in SUBMITTED
 * status, remembers the row the user clicks, and reads paging and sorting choices from the user's
 * web preferences. viewDetails passes the clicked payload to the details view through a request
 * attribute.
 */
package com.evtenia.ga.ui.wc.secureform;

import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.ga.core.preferences.WebUserPreferences;
import com.evtenia.ga.core.secureform.PayloadStatus;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.secureform.PayloadUI;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;

import java.io.Serializable;

import javax.faces.event.ActionEvent;

import org.primefaces.component.datatable.DataTable;

public class SecureFormSubmittedForm implements Serializable {

	private	static	final	long	serialVersionUID = 2992146243917494641L;

	private PayloadDataModel submittedDataModel = null;
	private	DataTable	submittedDataTable = null;
	private	PayloadUI	selectedPayload = null;
	private	WebUserPreferences	preferences = null;

	
	public SecureFormSubmittedForm() {
		this.preferences = WebClientUIUtilities.getPreferences();
		// Records the same last visited path that the list form uses, so both pages count as the
		// secure form list feature.
		this.preferences.setLastVisitedFeature("/webclient/secureform/SecureFormList.xhtml");
	}
	
	public void rowClicked(ActionEvent event) {
		// rowClicked must run before viewDetails; otherwise the details bean is built with a null
		// payload.
		this.selectedPayload = (PayloadUI) TableUtilities.getSelectedRowObject(event);
	}
	
	public String viewDetails() {
		ViewSecureFormSubmittedForm form = new ViewSecureFormSubmittedForm(selectedPayload);
		UIUtilities.getRequest().setAttribute("viewSecureFormSubmittedForm", form);
		return	"viewSecureFormSubmitted";
	}
	
	public PayloadDataModel getSubmittedDataModel() {
		// The model is built on first access and reused after that, unless a setter replaces it.
		if (this.submittedDataModel == null){
			this.submittedDataModel = new PayloadDataModel(PayloadStatus.SUBMITTED);
		}
		return this.submittedDataModel;
	}

	public void setSubmittedDataModel(PayloadDataModel submittedDataModel) {
		this.submittedDataModel = submittedDataModel;
	}

	public DataTable getSubmittedDataTable() {
		return submittedDataTable;
	}

	public void setSubmittedDataTable(DataTable submittedDataTable) {
		this.submittedDataTable = submittedDataTable;
	}

	public PayloadUI getSelectedPayload() {
		return selectedPayload;
	}

	public void setSelectedPayload(PayloadUI selectedPayload) {
		this.selectedPayload = selectedPayload;
	}
	
	//Preferences
	public int getRowsPerPage() {
		return this.preferences.getSecureFormsSubmittedRows();
	}
	public String getSortOrder() {
		// The stored value "asc" maps to "ascending"; any other stored value gives "descending".
		if (this.preferences.getSecureFormsSubmittedSortOrder().equals("asc"))
			return "ascending";
		return "descending";
	}	
	public String getSortBy() {
		return this.preferences.getSecureFormsSubmittedSortBy();
	}	

}
