/*
 * Backs the domain list page. It loads all domains, sorted by name, into a selectable table model
 * and tracks the clicked row. View, edit, copy, add, delete, activate and deactivate requests go
 * to the domain API or the domain actions, each behind a permission check. Page size and visible
 * columns are kept in the user's list preferences, with a pick list model for choosing columns.
 * The table model is built lazily and set to null after a delete or status change, so the next
 * read reloads it.
 */
package com.evtenia.ga.ui.admin.domains;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.prefs.ListDomainsPreferences;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.comparator.DomainNameComparator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.primefaces.model.DualListModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ListDomainsForm implements Serializable {

	private static final long serialVersionUID = 7643565415471260894L;

	private static Logger LOGGER = LoggerFactory.getLogger(ListDomainsForm.class);	
	
	private DomainDataModel domainDataModel = null;
	/**
	 * Set by rowClicked; view, edit and copy clear it once they have handed a form to the next
	 * page.
	 */
	private DomainVO selectedDomain = null;
	private ListDomainsPreferences preferences = null;
	/**
	 * Keys of the columns currently shown. The isXRendered checks test this list, so it must use
	 * the same keys as getColumnsList.
	 */
	private List<String> columns = null;
	/**
	 * Null until the column chooser is first read, and set to null again after each column change
	 * so it is rebuilt from preferences.
	 */
	private DualListModel<SelectItem> columnsModel = null;	
	
	public ListDomainsForm() {
		super();
		preferences = AdminClientUIUtilities.getUserPreferences().getListDomainsPreferences();
		setDefaults();
	}
	
	private void setDefaults() {
		domainDataModel = null;
		selectedDomain = null;
		// Columns come from the preferences, so a new form shows the user's saved choice.
		columns = preferences.getColumnsElementAsList();
	}
	
	public int getCurrentPageSize() {
		return preferences.getPageSizeElement();
	}
	
	public void setCurrentPageSize(int size) {
		preferences.setPageSizeElement(size);
	}
	
	public String getPageSizes() {
		return preferences.getAllowedPageSizesCommaSeparated();
	}	
	
	public DomainDataModel getDomainDataModel() {
		if (domainDataModel == null) {
			loadDomains();
		}
		return domainDataModel;
	}
	
	private void loadDomains() {
		List<DomainVO> doms = DomainAPI.getDomains();
		doms.sort(new DomainNameComparator());
		domainDataModel = new DomainDataModel(doms);
	}
	
	public void rowClicked(ActionEvent ae) {
		selectedDomain = (DomainVO) TableUtilities.getSelectedRowObject(ae);
	}
	
	public DomainVO getSelectedDomain() {
		return selectedDomain;
	}	
	
	public String viewDomain() {
		try {
			// A row must already be selected. The domain is reloaded by id rather than taken from
			// the row, and a null result returns null, which keeps the user on the page with the
			// selection unchanged.
			DomainVO dom = DomainAPI.getDomain(selectedDomain.getId());
			if (dom == null) {
				return null;
			}			
			
			// Folders are attached to the reloaded domain before it goes to the view form.
			dom.setFolders(DomainAPI.getDomainFolders(selectedDomain
					.getId()));
			
			ViewDomainForm form = new ViewDomainForm(dom);
			// The form reaches the target page as the request attribute viewDomainForm.
			UIUtilities.getRequest().setAttribute("viewDomainForm",
					form);
			
			selectedDomain = null;
			
			return "viewDomain";
		} catch (DAOException e) {
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
			return null;
		}
	}	
	
	public String addDomain() {
		// The license check runs before navigating, so the configuration page does not open once
		// the domain limit is reached.
		if (!DomainAPI.validateDomainLicense()) {
			UIUtilities.addError(getBundleString("error.domainLimitExceeded"));
			return null;
		}
		
		return "configureDomain";
	}	
	
	public String copyDomain() {
		DomainVO dom = DomainAPI.getDomain(selectedDomain.getId());
		if (dom == null) {
			return null;
		}

		// Unlike editDomain, the copy passes true, loads no folders and calls changesMade before
		// handing the form on.
		ConfigureDomainForm form = new ConfigureDomainForm(dom, true);
		form.changesMade();
		
		UIUtilities.getRequest().setAttribute("configureDomainForm",
				form);
		
		selectedDomain = null;
		
		return "configureDomain";		
	}
	
	public String editDomain() {
		try {
			DomainVO dom = DomainAPI.getDomain(selectedDomain.getId());
			if (dom == null) {
				return null;
			}
			
			dom.setFolders(DomainAPI.getDomainFolders(selectedDomain
					.getId()));
			
			ConfigureDomainForm form = new ConfigureDomainForm(dom, false);
			UIUtilities.getRequest().setAttribute("configureDomainForm",
					form);
			
			selectedDomain = null;
			
			return "configureDomain";
		} catch (DAOException e) {
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
			return null;
		}		
	}
	
	public void resetColumns() {
		columnsModel = null;
	}
	
	public void adjustColumns() {
		// An empty selection is rejected so the table keeps at least one column. The chooser model
		// is left as the user arranged it.
		if (columnsModel.getTarget().size() < 1) {
			UIUtilities.addError(CommonAdminMessages.getUIString("error.nocolumns",
					AdminClientUIUtilities.getCurrentLanguage()), true);
			return;
		}
		
		List<String> ele = new ArrayList<String>(columnsModel.getTarget().size());
		
		if (columnsModel.getTarget() != null) {
			SelectItem si;
			for(Iterator<SelectItem> iter = columnsModel.getTarget().iterator(); iter.hasNext();) {
				si = iter.next();
				// The stored keys are the item values, such as domain_name, not the display
				// labels.
				ele.add(si.getValue().toString());
			}
			
			columns = ele;
			
			preferences.setColumnsElementFromList(ele);
			
			// Resetting the model makes the chooser rebuild from the new preferences the next time
			// it is read.
			columnsModel = null;			
		}
	}
	
	public void defaultColumns() {
		// Restores the stored defaults, then reloads the visible columns at once and the chooser
		// on its next read.
		preferences.setColumnsAsDefault();
		columnsModel = null;
		columns = preferences.getColumnsElementAsList();
	}	
	
	public DualListModel<SelectItem> getColumnsModel() {
		if (columnsModel == null) {
			List<SelectItem> source = new ArrayList<SelectItem>();
			List<SelectItem> target = new ArrayList<SelectItem>();
			
			List<SelectItem> coms = getColumnsList();
			SelectItem si;
			
			List<String> targCols = preferences.getColumnsElementAsList();
			
			for (Iterator<SelectItem> iter = coms.iterator(); iter.hasNext();) {
				si = iter.next();
				// Each column goes to the target side if its key is saved, otherwise to the source
				// side, and both sides keep the order of getColumnsList. For example, saved keys
				// domain_name and created_on give a target of name and created on, with the other
				// four in the source.
				if (targCols.contains(si.getValue())) {
					target.add(si);
				} else {
					source.add(si);
				}
			}
			
			columnsModel = new DualListModel<SelectItem>(source, target);
		}
		
		return columnsModel;
	}
	
	public void setColumnsModel(DualListModel<SelectItem> model) {
		this.columnsModel = model;
	}	
	
	
	private List<SelectItem> getColumnsList() {
		List<SelectItem> ret = new ArrayList<SelectItem>();
		ret.add(new SelectItem("domain_name", getBundleString("label.name")));
		ret.add(new SelectItem("domain_desc", getBundleString("label.description")));		
		ret.add(new SelectItem("created_by", getBundleString("label.createdBy")));
		ret.add(new SelectItem("created_on", getBundleString("label.createdOn")));
		ret.add(new SelectItem("modified_by", getBundleString("label.modifiedBy")));
		ret.add(new SelectItem("modified_on", getBundleString("label.modifiedOn")));
		
		return ret;
	}	
	
	public boolean isDomainNameRendered() {
		return columns.contains("domain_name");
	}
	
	public boolean isDomainDescRendered() {
		return columns.contains("domain_desc");
	}	
	
	public boolean isCreatedByRendered() {
		return columns.contains("created_by");
	}
	
	public boolean isCreatedOnRendered() {
		return columns.contains("created_on");
	}	
	
	public boolean isModifiedByRendered() {
		return columns.contains("modified_by");
	}
	
	public boolean isModifiedOnRendered() {
		return columns.contains("modified_on");
	}
	
	public void deleteDomain() {
		// Permission is checked again on submit. It passes only for a disabled domain the user may
		// delete.
		if (!isDeleteDomainAllowed(selectedDomain)) {
			UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized",
					AdminClientUIUtilities.getCurrentLanguage()));
		} else {
			AdminClientDomainActions.deleteDomain(selectedDomain);
			domainDataModel = null;
		}
	}
	
	public void activateDomain() {
		if (!isEditDomainAllowed(selectedDomain)) {
			UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized",
					AdminClientUIUtilities.getCurrentLanguage()));
		} else if (DomainAPI.validateDomainLicense()) {
			AdminClientDomainActions.updateStatus(selectedDomain, true);
			domainDataModel = null;
		} else {
			UIUtilities.addError(getBundleString("error.domainLimitExceeded"));
		}
	}
	
	public void deactivateDomain() {
		if (!isEditDomainAllowed(selectedDomain)) {
			UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized",
					AdminClientUIUtilities.getCurrentLanguage()));
		} else {
			AdminClientDomainActions.updateStatus(selectedDomain, false);
			domainDataModel = null;
		}
	}
	
	private static String getBundleString(String key) {
		return getBundle().getString(key);
	}	
	
	/**
	 * Page messages come from the DomainMessages bundle in the security package, in the current
	 * language, and not from the domain actions bundle.
	 */
	private static ResourceBundle getBundle() {
		return ResourceBundle.getBundle(
				"com.evtenia.ga.ui.admin.security.DomainMessages",
				AdminClientUIUtilities.getCurrentLanguage());
	}	
	
	public boolean isMoreActionsRendered(DomainVO domain) {
		if (domain != null) {
			// The actions menu appears for a row if any single row action is permitted; a null row
			// gives false.
			return isEditDomainAllowed(domain) || 
					isViewDomainAllowed(domain) ||
					isCopyDomainAllowed(domain) ||
					isDeleteDomainAllowed(domain) ||
					isActivateDomainAllowed(domain) ||
					isDeactivateDomainAllowed(domain);
		}
		 
		return false;
	}	
	
	public boolean isAddDomainAllowed() {
		return AdminClientUIUtilities.doesUserHaveAction(IAMAction.DOMAINS_CREATE);
	}	
	
	public boolean isEditDomainAllowed(DomainVO domain) {
		if (domain != null) {
			return AdminClientUIUtilities.doesUserHaveDomainsAction(IAMAction.DOMAINS_EDIT, domain);
		}
		
		return false;
	}
	
	public boolean isViewDomainAllowed(DomainVO domain) {
		if (domain != null) {
			return AdminClientUIUtilities.doesUserHaveDomainsAction(IAMAction.DOMAINS_VIEW, domain);
		}
		
		return false;
	}
	
	public boolean isCopyDomainAllowed(DomainVO domain) {
		if (domain  != null) {
			// Copying needs view permission on the source domain and the global create permission.
			return isViewDomainAllowed(domain) && isAddDomainAllowed();
		}
		
		return false;
	}
	
	public boolean isDeleteDomainAllowed(DomainVO domain) {
		// Only disabled domains can be deleted. An enabled domain returns false without any
		// permission lookup.
		if (domain != null && !domain.isEnabled()) {
			return AdminClientUIUtilities.doesUserHaveDomainsAction(IAMAction.DOMAINS_DELETE, domain);
		}
		
		return false;
	}	
	
	public boolean isActivateDomainAllowed(DomainVO domain) {
		// Activate is offered only for disabled domains, and deactivate only for enabled ones,
		// both under edit permission.
		if (domain != null && !domain.isEnabled()) {
			return isEditDomainAllowed(domain);
		}
		
		return false;
	}
	
	public boolean isDeactivateDomainAllowed(DomainVO domain) {
		if (domain != null && domain.isEnabled()) {
			return isEditDomainAllowed(domain);
		}
		
		return false;
	}
		
	
}
