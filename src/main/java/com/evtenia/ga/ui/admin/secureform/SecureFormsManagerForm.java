/*
 * Backs the admin page that lists secure forms and runs actions on them. Name, status and project
 * filters feed a lazily built SecureFormsDataModel, while page size, visible columns and sort come
 * from the user's SecureFormsManagerPreferences. The table sets selectedForm and selectedForms,
 * and every action reads them. Some actions call SecureFormAPI directly (status changes, deletes,
 * exports); others build a page bean, store it as a request attribute and return the outcome that
 * shows it. Status changes and deletes null out formsModel so that the next getFormsModel call
 * rebuilds it. The is...Allowed methods combine per-form IAM checks with form status and domain
 * counts to decide which menu entries, separators and checkboxes render.
 */
package com.evtenia.ga.ui.admin.secureform;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.dpa.BasicValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.DialogUtils;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.j2ee.ZipDownloadRequest;
import com.evtenia.dpa.j2ee.forms.tools.ProjectBrowserSettings;
import com.evtenia.dpa.jsf.JSFUtilities;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.prefs.SecureFormsManagerPreferences;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.secureform.SFStatus;
import com.evtenia.ga.core.secureform.SFType;
import com.evtenia.ga.core.secureform.SecureFormAPI;
import com.evtenia.ga.core.secureform.SecureFormDeleteResponse;
import com.evtenia.ga.core.secureform.SecureFormXMLEncoder;
import com.evtenia.ga.core.zip.ZipUtilities;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.admin.domains.AbstractDomainSelector;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.secureform.SecureFormUI;
import com.evtenia.ga.ui.core.util.SortOrder;

import ipworkszip.Zip;

import java.io.ByteArrayInputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.primefaces.component.datatable.DataTable;
import org.primefaces.event.SelectEvent;
import org.primefaces.model.DualListModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JSF form bean with the logic of the secure forms manager page.
 */
public class SecureFormsManagerForm extends AbstractDomainSelector
{
	private static final Logger LOGGER = LoggerFactory.getLogger(SecureFormsManagerForm.class);

	/**
	 * Name filter handed to the data model when it is built; a new value only applies once
	 * formsModel is discarded, for example by search().
	 */
	private String formName = null;

	/**
	 * Status filter codes handed to the data model; the constructor starts with both codes
	 * selected.
	 */
	private String[] statuses = null;

	/**
	 * Cached table model. Null means getFormsModel builds a new one from the current filters.
	 */
	private SecureFormsDataModel formsModel = null;

	/**
	 * Bound table component, used here only to clear its stored state.
	 */
	private DataTable secureFormsDataTable = null;

	/**
	 * Row the user last acted on. It is set by formClicked or the setter and read by every
	 * single-form action, so those actions need it to be non-null.
	 */
	private SecureFormUI selectedForm = null;

	/**
	 * Rows ticked for the bulk actions and the is...sAllowed checks.
	 */
	private SecureFormUI[] selectedForms = null;

	/**
	 * The current user's preference object, fetched once in the constructor; page size, column and
	 * sort accessors read and write it directly.
	 */
	private SecureFormsManagerPreferences preferences = null;

	/**
	 * Column keys that are currently shown; each is...Rendered method tests this list. It is
	 * refreshed only by the constructor, defaultColumns and adjustColumns.
	 */
	private List<String> columns = null;

	/**
	 * Column picker model. Null means getColumnsModel rebuilds it from preferences, which discards
	 * edits that were not applied.
	 */
	private DualListModel<SelectItem> columnsModel = null;

	/**
	 * Project filter, filled by projectChoosen from the project browser dialog.
	 */
	private String project = null;

	/**
	 * Marks whether preRender has already run for this bean instance.
	 */
	private boolean initialized = false;

	public SecureFormsManagerForm()
	{
		super();
		statuses = new String[]{"A", "I"};
		preferences = AdminClientUIUtilities.getUserPreferences().getSecureFormsManagerPreferences();
		// Snapshot of the preferred column keys; defaultColumns and adjustColumns keep it in step
		// with preferences.
		columns = preferences.getColumnsElementAsList();
	}

	/**
	 * On the first render of this instance the bound table's stored state is cleared in full; on
	 * later renders only the cached state rows are cleared.
	 */
	public void preRender()
	{
		if (!initialized)
		{
			initialized = true;
			UIUtilities.clearTableState(secureFormsDataTable);
		}
		else
			UIUtilities.clearCachedTableStateRows();
	}

	public String getFormName()
	{
		return formName;
	}

	public void setFormName(String formName)
	{
		this.formName = formName;
	}

	/**
	 * Built lazily, and the filters are read only at that moment. Changing formName, statuses or
	 * project afterwards has no effect until formsModel is set back to null.
	 */
	public SecureFormsDataModel getFormsModel()
	{
		if (formsModel == null)
			formsModel = new SecureFormsDataModel(formName, statuses, project);
		return formsModel;
	}

	/**
	 * Page size is read from and written to the preferences, so it follows the user rather than
	 * this bean.
	 */
	public int getCurrentPageSize()
	{
		return preferences.getPageSizeElement();
	}

	public void setCurrentPageSize(int pageSize)
	{
		preferences.setPageSizeElement(pageSize);
	}

	/**
	 * Allowed page sizes as one comma-separated string, in the format the preferences produce.
	 */
	public String getPageSizes()
	{
		return preferences.getAllowedPageSizesCommaSeparated();
	}

	/**
	 * Dropping the model makes the next getFormsModel use the current filters, and clearing the
	 * table state stops the old result's table state from carrying over.
	 */
	public void search()
	{
		formsModel = null;
		UIUtilities.clearTableState(secureFormsDataTable);
	}

	public String importZip()
	{
		return importSecureForm("zip");
	}

	public String importXml()
	{
		return importSecureForm("xml");
	}

	/**
	 * The request attribute key and the returned outcome are what link this bean to the import
	 * page; encodingType is "zip" or "xml" depending on the caller.
	 */
	private String importSecureForm(String encodingType)
	{
		ImportSecureForm importSecureForm = new ImportSecureForm(encodingType);
		UIUtilities.getRequest().setAttribute("importSecureForm", importSecureForm);
		return "importSecureForm";
	}
	
	/**
	 * Wraps the single selected row in a list so that single and bulk promotion share promote().
	 */
	public String promoteSecureForm()
	{
		List<SecureFormVO> forms = new ArrayList<SecureFormVO>();
		forms.add(selectedForm.getSecureForm());
		return promote(forms);
	}
	
	/**
	 * An empty or null selection only queues an error and returns null, which keeps the user on
	 * the current page.
	 */
	public String promoteSecureForms()
	{
		if ((selectedForms == null) || (selectedForms.length<1))
			UIUtilities.addError(getBundleString("error.noFormsSelect"));
		else
		{
			// counter ends equal to selectedForms.length, which is at least 1 in this branch, so
			// promote is reached whenever the selection is non-empty.
			int counter = 0;
			List<SecureFormVO> forms = new ArrayList<SecureFormVO>();
			for (SecureFormUI form : selectedForms)
			{
				forms.add(form.getSecureForm());
				counter++;
			}
			if (counter>0)
				return promote(forms);
		}
		return null;
	}
	
	/**
	 * Stores the promote bean for the next view, then clears both selections so that they do not
	 * carry over when the user comes back to this page.
	 */
	public String promote(List<SecureFormVO> forms)
	{
		PromoteSecureForm promoteSecureForm = new PromoteSecureForm(forms);
		UIUtilities.getRequest().setAttribute("promoteSecureForm", promoteSecureForm);
		resetSelections();
		return "promoteSecureForm";
	}

	private void resetSelections()
	{
		selectedForm = null;
		selectedForms = null;
	}

	/**
	 * Moves selectedForm to selectedDomain. It needs both the switch permission on the form and
	 * create permission in the target domain. Nothing is saved here: the configure bean is marked
	 * as changed and set to delete drafts, and saving happens on that page.
	 */
	@Override
	protected String switchDomains()
	{
		try
		{
			if (!isSwitchDomainsAllowed(selectedForm)
					|| !AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.SECUREFORMS_CREATE, selectedDomain))
			{
				UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized",
						AdminClientUIUtilities.getCurrentLanguage()));
				return null;
			}
			// Full details are loaded by id in the current language, because the row object is not
			// what gets edited.
			SecureFormVO form = SecureFormAPI.getDetails(selectedForm.getId(), AdminClientUIUtilities
					.getCurrentLanguage());
			// Web groups and web users are dropped when the form moves to another domain.
			if (!CollectionsUtilities.isEmpty(form.getWebGroups()))
			{
				form.setWebGroups(null);
				UIUtilities.addWarning(getBundleString("warn.groupsRemoved"));
			}
			if (!CollectionsUtilities.isEmpty(form.getWebUsers()))
			{
				form.setWebUsers(null);
				UIUtilities.addWarning(getBundleString("warn.usersRemoved"));
			}
			// Domain id selectedDomain is resolved to its DomainVO before the configure bean is
			// built.
			form.setDomain(DomainAPI.getDomain(selectedDomain));
			ConfigureSecureForm confForm = new ConfigureSecureForm(form, false);
			confForm.changesMade();
			confForm.setDeleteDrafts(true);
			UIUtilities.getRequest().setAttribute("configureSecureForm", confForm);
			return "configureSecureForm";
		}
		catch (DAOException e)
		{
			// A DAOException anywhere in the try block is logged and shown as the edit error, and
			// the method returns null.
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(getBundleString("error.editForm"));
		}
		return null;
	}

	public void formClicked(ActionEvent event)
	{
		// The clicked row object becomes the target of the single-form actions that follow.
		selectedForm = (SecureFormUI) TableUtilities.getSelectedRowObject(event);
	}

	@Override
	protected DomainVO getSelectedObjectDomain()
	{
		// Returns null while no row has been chosen.
		if (selectedForm != null)
			return selectedForm.getDomain();
		return null;
	}

	@Override
	public String performAddAction()
	{
		// prepareSelectedDomain must run first, because createForm reads selectedDomain.
		prepareSelectedDomain();
		SecureFormVO form = SecureFormAPI.createForm(SFType.CUSTOM, selectedDomain,AdminClientUIUtilities.getAdminUserSession());
		if (form == null)
		{
			UIUtilities.addError(getBundleString("error.createForm"));
		}
		// The second argument is true here and in copy, but false for edit and domain switch.
		ConfigureSecureForm configureForm = new ConfigureSecureForm(form, true);
		UIUtilities.getRequest().setAttribute("configureSecureForm", configureForm);
		return "configureSecureForm";
	}

	/**
	 * Copies selectedForm into a configure page. The user needs view permission and at least one
	 * domain to add into, since either of the two copy checks is then true.
	 */
	@Override
	public String performCopyAction()
	{
		try
		{
			SecureFormVO form = SecureFormAPI.getDetails(selectedForm.getId(), AdminClientUIUtilities
					.getCurrentLanguage());
			// Runs after getDetails but before the domain comparison below, which needs the
			// prepared selectedDomain.
			prepareSelectedDomain();
			if (!this.isCopySecureFormSingleDomainAllowed(selectedForm)
					&& !this.isCopySecureFormMultiDomainAllowed(selectedForm))
			{
				UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized",
						AdminClientUIUtilities.getCurrentLanguage()));
				return null;
			}
			// The prepared copy, not the original details, is what gets configured.
			form = SecureFormAPI.prepareForCopy(form, AdminClientUIUtilities.getAdminUserSession());
			// A selectedDomain of 0, or one equal to the source domain, keeps the copy where it
			// is. Example: a source in domain 3 with selectedDomain 0 or 3 stays in 3 with its web
			// groups and users; selectedDomain 5 moves it to 5 without them.
			if ((selectedDomain != 0) && (selectedDomain != form.getDomain().getId()))
			{	
				// Web groups and web users are dropped when copying into another domain.
				form.setWebGroups(null);
				form.setWebUsers(null);
				form.setDomain(DomainAPI.getDomain(selectedDomain));
			}
			ConfigureSecureForm configureForm = new ConfigureSecureForm(form, true);
			// The copy is flagged as changed up front, just as in switchDomains.
			configureForm.changesMade();
			UIUtilities.getRequest().setAttribute("configureSecureForm", configureForm);
			return "configureSecureForm";
		}
		catch (DAOException e)
		{
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(getBundleString("error.copyForm"));
		}
		return null;
	}

	public SecureFormUI getSelectedForm()
	{
		return selectedForm;
	}

	public void setSelectedForm(SecureFormUI selectedForm)
	{
		this.selectedForm = selectedForm;
	}

	public SecureFormUI[] getSelectedForms()
	{
		return selectedForms;
	}

	public void setSelectedForms(SecureFormUI[] selectedForms)
	{
		this.selectedForms = selectedForms;
	}

	/**
	 * Opens the configure page for an existing form; the false flag contrasts with the true used
	 * for add and copy.
	 */
	public String editForm()
	{
		try
		{
			SecureFormVO form = SecureFormAPI.getDetails(selectedForm.getId(), AdminClientUIUtilities
					.getCurrentLanguage());
			ConfigureSecureForm configureForm = new ConfigureSecureForm(form, false);
			UIUtilities.getRequest().setAttribute("configureSecureForm", configureForm);
			return "configureSecureForm";
		}
		catch (DAOException e)
		{
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(getBundleString("error.editForm"));
		}
		return null;
	}

	/**
	 * Sets selectedForm to ACTIVE. A BasicValidationException shows its own message to the user; a
	 * DAOException shows a generic activation error. Both are logged.
	 */
	public void activateForm()
	{
		try
		{
			SecureFormAPI.updateFormStatus(AdminClientUIUtilities.getAdminUserSession(), SFStatus.ACTIVE, selectedForm
					.getSecureForm());
			UIUtilities.addInfo(MessageFormat.format(getBundleString("info.formActivated"), selectedForm.getName()));
		}
		catch (DAOException e)
		{
			UIUtilities.addError(getBundleString("error.activate"));
			LOGGER.error(e.getMessage(), e);
		}
		catch (BasicValidationException e)
		{
			UIUtilities.addError(e.getMessage());
			LOGGER.error(e.getMessage(), e);
		}
	}

	/**
	 * Only INACTIVE forms in the selection are sent. Example: with 5 selected and 2 already
	 * active, 3 are sent, and the info message is formatted with the updated count and 5.
	 */
	public void activateForms()
	{
		if (!validateFormSelected())
			return;
		List<SecureFormVO> forms = new ArrayList<SecureFormVO>();
		for (SecureFormUI form : selectedForms)
		{
			if (form.getStatus() == SFStatus.INACTIVE)
				forms.add(form.getSecureForm());
		}
		try
		{
			int statusUpdated = SecureFormAPI.updateFormStatus(AdminClientUIUtilities.getAdminUserSession(),
					SFStatus.ACTIVE, forms);
			UIUtilities.addInfo(MessageFormat.format(getBundleString("info.formsActivated"), statusUpdated,
					selectedForms.length));
			formsModel = null;
		}
		catch (DAOException e)
		{
			UIUtilities.addError(getBundleString("error.activate"));
			LOGGER.error(e.getMessage(), e);
		}
		catch (BasicValidationException e)
		{
			UIUtilities.addError(e.getMessage());
			LOGGER.error(e.getMessage(), e);
		}
		// formsModel is cleared after the try as well, so the list is rebuilt even when the update
		// threw.
		formsModel = null;
	}

	/**
	 * Only null is rejected. An empty array passes and leads to an empty update list.
	 */
	private boolean validateFormSelected()
	{
		if (selectedForms == null)
		{
			UIUtilities.addWarning(getBundleString("warn.noForms"));
			return false;
		}
		return true;
	}

	/**
	 * The permission check also requires ACTIVE status, so an inactive form is refused with the
	 * unauthorized message.
	 */
	public void deactivateForm()
	{
		if(!isDeactivateSecureFormAllowed(selectedForm))
		{
			UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.
					getCurrentLanguage()));
			return;
		}
		try
		{
			SecureFormAPI.updateFormStatus(AdminClientUIUtilities.getAdminUserSession(), SFStatus.INACTIVE, selectedForm
					.getSecureForm());
			UIUtilities.addInfo(MessageFormat.format(getBundleString("info.formDeactivated"), selectedForm.getName()));
		}
		catch (DAOException e)
		{
			UIUtilities.addError(getBundleString("error.deactivate"));
			LOGGER.error(e.getMessage(), e);
		}
		catch (BasicValidationException e)
		{
			UIUtilities.addError(e.getMessage());
			LOGGER.error(e.getMessage(), e);
		}
	}

	/**
	 * Mirrors activateForms, but sends only ACTIVE forms and reports the count with the
	 * inactivated message.
	 */
	public void deactivateForms()
	{
		if (!validateFormSelected())
			return;
		List<SecureFormVO> forms = new ArrayList<SecureFormVO>();
		for (SecureFormUI form : selectedForms)
		{
			if (form.getStatus() == SFStatus.ACTIVE)
				forms.add(form.getSecureForm());
		}
		try
		{
			int statusUpdated = SecureFormAPI.updateFormStatus(AdminClientUIUtilities.getAdminUserSession(),
					SFStatus.INACTIVE, forms);
			UIUtilities.addInfo(MessageFormat.format(getBundleString("info.formsInactivated"), statusUpdated,
					selectedForms.length));
			formsModel = null;
		}
		catch (DAOException e)
		{
			UIUtilities.addError(getBundleString("error.deactivate"));
			LOGGER.error(e.getMessage(), e);
		}
		catch (BasicValidationException e)
		{
			UIUtilities.addError(e.getMessage());
			LOGGER.error(e.getMessage(), e);
		}
	}

	/**
	 * Deletion requires INACTIVE status and delete permission. The inner try turns validation
	 * failures into their own messages, and the outer one handles DAOException.
	 */
	public void deleteForm()
	{
		if(!isDeleteSecureFormAllowed(selectedForm))
		{
			UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.
					getCurrentLanguage()));
			return;
		}
		try
		{
			if (selectedForm.getStatus() == SFStatus.INACTIVE)
			{
				try
				{
					SecureFormAPI.deleteForm(AdminClientUIUtilities.getAdminUserSession(), selectedForm.getSecureForm());
					formsModel = null;
					UIUtilities
							.addInfo(MessageFormat.format(getBundleString("info.formDeleted"), selectedForm.getName()));
				}
				catch (BasicValidationException e)
				{
					UIUtilities.addError(e.getMessage());
				}
			}
			else
				UIUtilities.addError(MessageFormat.format(getBundleString("error.formNotInactive"), selectedForm
						.getName()));
		}
		catch (DAOException e)
		{
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(getBundleString("error.delete"));
		}
	}

	/**
	 * Each selected form that is not INACTIVE gets its own error and is skipped; the rest go to
	 * the API in one call.
	 */
	public void deleteForms()
	{
		if (!validateFormSelected())
			return;
		List<SecureFormVO> forms = new ArrayList<SecureFormVO>();
		for (SecureFormUI form : selectedForms)
		{
			if (form.getStatus() == SFStatus.INACTIVE)
				forms.add(form.getSecureForm());
			else
				UIUtilities.addError(MessageFormat.format(getBundleString("error.formNotInactive"), form.getName()));
		}
		try
		{
			SecureFormDeleteResponse response = SecureFormAPI.deleteForms(AdminClientUIUtilities.getAdminUserSession(),
					forms);
			// The response lists forms the API did not delete, and each gets its own error.
			// Example: 4 selected, 1 active and 1 failed gives two errors, then an info message
			// formatted with deletedCount and 4.
			String message = getBundleString("error.submittedForms");
			for (SecureFormVO form : response.getFailedForms())
				UIUtilities.addError(MessageFormat.format(message, form.getName()));
			UIUtilities.addInfo(MessageFormat.format(getBundleString("info.formsDeleted"), response.getDeletedCount(),
					selectedForms.length));
			formsModel = null;
		}
		catch (DAOException e)
		{
			UIUtilities.addError(getBundleString("error.delete"));
			LOGGER.error(e.getMessage(), e);
		}
		formsModel = null;
	}

	public String[] getStatuses()
	{
		return statuses;
	}

	public void setStatuses(String[] statuses)
	{
		this.statuses = statuses;
	}

	/**
	 * Drops unapplied picker edits; the next getColumnsModel rebuilds from preferences.
	 */
	public void resetColumns()
	{
		columnsModel = null;
	}

	/**
	 * Resets the preferences to their default columns, then refreshes both the picker and the
	 * columns snapshot from them.
	 */
	public void defaultColumns()
	{
		preferences.setColumnsAsDefault();
		columnsModel = null;
		columns = preferences.getColumnsElementAsList();
	}

	/**
	 * Splits every available column into target (in the saved preference list) and source (the
	 * rest), each keeping the order of getColumnsList. It reads preferences, not the columns
	 * field.
	 */
	public DualListModel<SelectItem> getColumnsModel()
	{
		if (columnsModel == null)
		{
			List<SelectItem> source = new ArrayList<SelectItem>();
			List<SelectItem> target = new ArrayList<SelectItem>();
			List<SelectItem> columnsList = getColumnsList();
			List<String> current = preferences.getColumnsElementAsList();
			for (SelectItem item : columnsList)
			{
				if (current.contains(item.getValue()))
					target.add(item);
				else
					source.add(item);
			}
			columnsModel = new DualListModel<SelectItem>(source, target);
		}
		return columnsModel;
	}

	/**
	 * Values are the column keys that are stored in preferences and tested by the is...Rendered
	 * methods. The domain column is offered only in a multi-domain environment.
	 */
	private List<SelectItem> getColumnsList()
	{
		List<SelectItem> list = new ArrayList<SelectItem>();
		list.add(new SelectItem("sf_name", getBundleString("label.name")));
		if (DomainAPI.isMultiDomainEnvironment())
			list.add(new SelectItem("domain_id", getBundleString("label.domain")));
		list.add(new SelectItem("sf_desc", getBundleString("label.description")));
		list.add(new SelectItem("project", getBundleString("label.project")));
		list.add(new SelectItem("run_user", getBundleString("label.runUser")));
		list.add(new SelectItem("job_name", getBundleString("label.jobName")));
		list.add(new SelectItem("status", getBundleString("label.status")));
		list.add(new SelectItem("public_access", getBundleString("label.public")));
		list
				.add(new SelectItem("created_by", getBundleString("label.createdBy")));
		list.add(new SelectItem("created_on", getBundleString("label.createdOn")));
		list.add(new SelectItem("modified_by", getBundleString("label.modifiedBy")));
		list.add(new SelectItem("modified_on", getBundleString("label.modifiedOn")));
		return list;
	}

	/**
	 * At least one column must stay selected; otherwise an error is queued and nothing changes.
	 */
	public void adjustColumns()
	{
		if (columnsModel.getTarget().size() < 1)
			UIUtilities.addError(CommonAdminMessages.getUIString("error.nocolumns", AdminClientUIUtilities
					.getCurrentLanguage()), true);
		else
		{
			// Target item values are turned into strings, written to both the columns snapshot and
			// preferences, and the picker is dropped so that it is rebuilt from the saved list.
			List<String> columnsList = new ArrayList<String>(columnsModel.getTarget().size());
			if (columnsModel.getTarget() != null)
			{
				for (SelectItem item : columnsModel.getTarget())
					columnsList.add(item.getValue().toString());
				columns = columnsList;
				preferences.setColumnsElementFromList(columnsList);
				columnsModel = null;
			}
		}
	}

	public void setColumnsModel(DualListModel<SelectItem> columnsModel)
	{
		this.columnsModel = columnsModel;
	}

	public String getSortColumn()
	{
		return preferences.getSortColumnElement();
	}

	public String getSortOrder()
	{
		// The stored sort code is parsed into a SortOrder and returned as its long code.
		return SortOrder.parse(preferences.getSortOrderElement()).getLongCode();
	}

	public boolean isNameRendered()
	{
		return columns.contains("sf_name");
	}

	public boolean isDomainRendered()
	{
		// The domain column stays hidden outside a multi-domain environment, even if domain_id is
		// still in the saved columns.
		return DomainAPI.isMultiDomainEnvironment() && columns.contains("domain_id");
	}

	public boolean isDescriptionRendered()
	{
		return columns.contains("sf_desc");
	}

	public boolean isStatusRendered()
	{
		return columns.contains("status");
	}

	public boolean isPublicAccessRendered()
	{
		return columns.contains("public_access");
	}

	public boolean isCreatedByRendered()
	{
		return columns.contains("created_by");
	}

	public boolean isCreatedOnRendered()
	{
		return columns.contains("created_on");
	}

	public boolean isModifiedByRendered()
	{
		return columns.contains("modified_by");
	}

	public boolean isModifiedOnRendered()
	{
		return columns.contains("modified_on");
	}

	public boolean isProjectRendered()
	{
		return columns.contains("project");
	}

	public boolean isRunUserRendered()
	{
		return columns.contains("run_user");
	}

	public boolean isJobNameRendered()
	{
		return columns.contains("job_name");
	}

	public String viewSubmitted()
	{
		// Shows submissions for the selected form only; viewAllSubmitted uses the no-argument
		// constructor.
		SubmittedFormsForm forms = new SubmittedFormsForm(selectedForm.getSecureForm());
		UIUtilities.getRequest().setAttribute("submittedFormsForm", forms);
		return "submittedForms";
	}

	public String viewAllSubmitted()
	{
		SubmittedFormsForm forms = new SubmittedFormsForm();
		UIUtilities.getRequest().setAttribute("submittedFormsForm", forms);
		return "submittedForms";
	}

	public String getProject()
	{
		return project;
	}

	public void setProject(String project)
	{
		this.project = project;
	}

	/**
	 * The settings object is stored in the session under its key before the dialog opens.
	 */
	public void prepareProjectBrowser()
	{
		ProjectBrowserSettings settings = new ProjectBrowserSettings(false, -2);
		UIUtilities.getSession().setAttribute(SessionAttributes.PROJECT_BROWSER_SETTINGS.getAttributeKey(), settings);
		DialogUtils.showProjectBrowseDialog(settings);
	}

	public void projectChoosen(SelectEvent ev)
	{
		// Only records the chosen project; the list changes once search() drops the cached model.
		project = (String) ev.getObject();
	}

	public String showChanges()
	{
		SecureFormChangeHistoryForm historyForm = new SecureFormChangeHistoryForm(selectedForm.getSecureForm());
		UIUtilities.getRequest().setAttribute("secureFormChangeHistoryForm", historyForm);
		// The outcome comes from the history bean rather than a fixed string.
		return historyForm.getNavigationRule();
	}

	/**
	 * Encodes the selected form as XML and sends it as UTF-8 bytes named after the form. Any
	 * Throwable is only logged, with no user message, and the page outcome is returned either way.
	 */
	public String export()
	{
		try
		{
			SecureFormVO form = SecureFormAPI.getDetails(selectedForm.getId(), true, false, AdminClientUIUtilities
					.getCurrentLanguage());
			String formXML = SecureFormXMLEncoder.encode(form);
			JSFUtilities.sendBytes(formXML.getBytes("UTF-8"), form.getName() + ".xml");
		}
		catch (Throwable t)
		{
			LOGGER.error(t.getMessage(), t);
		}
		return "secureFormsManager";
	}

	/**
	 * A single selection is exported as plain XML by overwriting selectedForm; larger selections
	 * are packed into one zip.
	 */
	public String exportAll()
	{
		if (selectedForms.length == 1)
		{
			selectedForm = selectedForms[0];
			this.export();
		}
		else
		{
			// Each form becomes one XML entry named after the form, stamped with the current time.
			// Its size comes from available(), which on a fresh ByteArrayInputStream is the full
			// byte length.
			Zip zip = ZipUtilities.createZip();
			ByteArrayInputStream is = null;
			try
			{
				for (SecureFormUI form : selectedForms)
				{
					String formXML = SecureFormXMLEncoder.encode(SecureFormAPI.getDetails(form.getId(), true, false,
							AdminClientUIUtilities.getCurrentLanguage()));
					is = new ByteArrayInputStream(formXML.getBytes("UTF-8"));
					// Add the file to the zip archive.
					ZipUtilities.addFile(zip, is, form.getName() + ".xml", System.currentTimeMillis(), is.available());
				}
				// The download request is placed in the session before sendFile, so sendFile has
				// it available.
				ZipDownloadRequest request = new ZipDownloadRequest(zip, "secure_forms.zip", null);
				UIUtilities.getSession().setAttribute(SessionAttributes.DOWNLOAD_REQUEST.getAttributeKey(), request);
				JSFUtilities.sendFile();
			}
			catch (Throwable t)
			{
				LOGGER.error(t.getMessage(), t);
			}
			finally
			{
				try
				{
					if (is != null)
						is.close();
				}
				catch (Exception e)
				{
				}
			}
		}
		return "secureFormsManager";
	}

	/**
	 * Loads the form details and opens them in the view page under the viewSecureForm attribute.
	 */
	public String viewForm()
	{
		try
		{
			SecureFormVO form = SecureFormAPI.getDetails(selectedForm.getId(), false, false, AdminClientUIUtilities
					.getCurrentLanguage());
			ViewSecureForm configureForm = new ViewSecureForm(form);
			UIUtilities.getRequest().setAttribute("viewSecureForm", configureForm);
			return "viewSecureForm";
		}
		catch (DAOException e)
		{
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(getBundleString("error.viewForm"));
		}
		return null;
	}

	public DataTable getSecureFormsDataTable()
	{
		return secureFormsDataTable;
	}

	public void setSecureFormsDataTable(DataTable secureFormsDataTable)
	{
		this.secureFormsDataTable = secureFormsDataTable;
	}

	/**
	 * The bundle is looked up in the current language on each call. ResourceBundle throws
	 * MissingResourceException for an unknown key.
	 */
	private static String getBundleString(String key)
	{
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.secureform.SecureFormsManager",
				AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}

	@Override
	protected IAMAction getAddAction()
	{
		// Reports SECUREFORMS_CREATE as this page's add action.
		return IAMAction.SECUREFORMS_CREATE;
	}
	
	/**
	 * Section one of the row menu: manage and copy actions. It is true when any of its eight
	 * checks passes.
	 */
	public boolean isSeparatorSectionOneRendered(SecureFormUI secureForm)
	{
		if(secureForm!=null)
		{
			return (isEditSecureFormAllowed(secureForm)  ||
				    isViewSecureFormAllowed(secureForm)  ||
				    isActivateSecureFormAllowed(secureForm)||
				    isDeactivateSecureFormAllowed(secureForm)||
				    isDeleteSecureFormAllowed(secureForm)||
				    isSwitchDomainsAllowed(secureForm) ||
				    isCopySecureFormSingleDomainAllowed(secureForm) ||
				    isCopySecureFormMultiDomainAllowed(secureForm));								  
		}
		return false;
	}
	
	/**
	 * Section two: change history and submitted forms, both of which reduce to view permission.
	 */
	public boolean isSeparatorSectionTwoRendered(SecureFormUI secureForm)
	{
		if(secureForm!=null)
		{
			return (isChangeHistoryAllowed(secureForm) ||
					isViewSubmittedFormAllowed(secureForm));	
		}
		return false;
	}
	/**
	 * Section three: promote and export.
	 */
	public boolean isSeparatorSectionThreeRendered(SecureFormUI secureForm)
	{
		if(secureForm!=null)
		{
			return(isPromoteSecureFormAllowed(secureForm) ||
					isExportSecureFormAllowed(secureForm));
		}
		return false;
	}
	/**
	 * Exactly one domain available for adding; the multi-domain variant needs more than one, so at
	 * most one of the two is true.
	 */
	public boolean isAddSecureFormSingleDomainAllowed()
	{
		return isAddAllowed() && getDomainsForAdd().size()==1;
	}
	
	public boolean isAddSecureFormMultiDomainAllowed()
	{
		return isAddAllowed() && getDomainsForAdd().size()>1;
	}
	
	/**
	 * A global action check that is not tied to any form, unlike the per-form checks below.
	 */
	public boolean isViewSubmittedFormsAllowed()
	{
		return AdminClientUIUtilities.doesUserHaveAction(IAMAction.SECUREFORMS_VIEW);
	}	
	/**
	 * True with any positive number of add domains, so it covers both the single-domain and
	 * multi-domain cases.
	 */
	public boolean isImportSecureFormAllowed()
	{
		return isAddAllowed() && getDomainsForAdd().size() >0;
	}
	
	/**
	 * Shows the row's actions menu when at least one of the twelve per-form checks passes.
	 */
	public boolean isMoreActionsRendered(SecureFormUI secureForm)
	{
		if(secureForm!=null)
		{
			return (isEditSecureFormAllowed(secureForm)  ||
					    isViewSecureFormAllowed(secureForm)  ||
					    isActivateSecureFormAllowed(secureForm)||
					    isDeactivateSecureFormAllowed(secureForm)||
					    isDeleteSecureFormAllowed(secureForm)||
					    isSwitchDomainsAllowed(secureForm) ||
					    isCopySecureFormSingleDomainAllowed(secureForm) ||
					    isCopySecureFormMultiDomainAllowed(secureForm)||
					    isChangeHistoryAllowed(secureForm) ||
					    isViewSubmittedFormAllowed(secureForm) ||
					    isPromoteSecureFormAllowed(secureForm)||
					    isExportSecureFormAllowed(secureForm));
		}
		return false;
	}
	
	public boolean isEditSecureFormAllowed(SecureFormUI secureForm)
	{
		if(secureForm!=null)
		{
			return (AdminClientUIUtilities.doesUserHaveSecureFormsAction(IAMAction.SECUREFORMS_EDIT, secureForm.getSecureForm()));			
		}
		return false;
	}	
	public boolean isViewSecureFormAllowed(SecureFormUI secureForm)
	{
		if(secureForm!=null)
		{
			return (AdminClientUIUtilities.doesUserHaveSecureFormsAction(IAMAction.SECUREFORMS_VIEW, secureForm.getSecureForm()));
		}
		return false;
	}
	/**
	 * Requires INACTIVE status together with delete permission on that form.
	 */
	public boolean isDeleteSecureFormAllowed(SecureFormUI secureForm)
	{
		if(secureForm!=null)
		{
			return (secureForm.getStatus().equals(SFStatus.INACTIVE))&&( AdminClientUIUtilities.doesUserHaveSecureFormsAction(IAMAction.SECUREFORMS_DELETE, secureForm.getSecureForm()));
		}
		return false;
	}
	/**
	 * Activation and deactivation reuse the edit permission and differ only in the status they
	 * require.
	 */
	public boolean isActivateSecureFormAllowed(SecureFormUI secureForm)
	{
		if(secureForm!=null)
		{
			return (secureForm.getStatus().equals(SFStatus.INACTIVE)) && (isEditSecureFormAllowed(secureForm));
		}
		return false;		
	}
	public boolean isDeactivateSecureFormAllowed(SecureFormUI secureForm)
	{
		if(secureForm!=null)
		{
			return (secureForm.getStatus().equals(SFStatus.ACTIVE)) && (isEditSecureFormAllowed(secureForm));
		}
		return false;
	}
	/**
	 * Besides edit permission, there must be at least one other domain returned for the form's
	 * current domain.
	 */
	public boolean isSwitchDomainsAllowed(SecureFormUI secureForm)
	{
		if(secureForm!=null)
		{
			return (isEditSecureFormAllowed(secureForm)) && (getDomainsForSwitch(secureForm.getDomain()).size()>0);
		}
		return false;
	}
	public boolean isCopySecureFormSingleDomainAllowed(SecureFormUI secureForm)
	{
		if(secureForm!=null)
		{
			return (isViewSecureFormAllowed(secureForm)) && (getDomainsForAdd().size() == 1);
		}
		return false;
	}
	public boolean isCopySecureFormMultiDomainAllowed(SecureFormUI secureForm)
	{
		if(secureForm!=null)
		{
			return (isViewSecureFormAllowed(secureForm)) && (getDomainsForAdd().size()>1);
		}
		return false;
	}
	/**
	 * The first separator sits between sections one and two, so both must have entries.
	 */
	public boolean isSeparatorOneRendered(SecureFormUI secureForm)
	{
		if(secureForm!=null)
		{
			return isSeparatorSectionOneRendered(secureForm) && isSeparatorSectionTwoRendered(secureForm);			
		}
		return false;
	}
	public boolean isChangeHistoryAllowed(SecureFormUI secureForm)
	{
		if(secureForm!=null)
		{
			return isViewSecureFormAllowed(secureForm);
		}
		return false;
	}
	
	public boolean isViewSubmittedFormAllowed(SecureFormUI secureForm) 
	{
		if(secureForm!=null)
		{
			return isViewSecureFormAllowed(secureForm);
		}
		return false;
	}
	/**
	 * If separator one is shown, this one needs sections two and three. Otherwise it joins
	 * sections one and three. Example: with only edit and export allowed, section two is empty,
	 * separator one is hidden, and this separator is shown.
	 */
	public boolean isSeparatorTwoRendered(SecureFormUI secureForm)
	{
		if(secureForm!=null)
		{
			if(isSeparatorOneRendered(secureForm))
			{
				return isSeparatorSectionTwoRendered(secureForm) && isSeparatorSectionThreeRendered(secureForm);
			}
			else
			{
				return isSeparatorSectionOneRendered(secureForm) && isSeparatorSectionThreeRendered(secureForm);
			}
		}
		return false;
	}
	public boolean isPromoteSecureFormAllowed(SecureFormUI secureForm)
	{
		if(secureForm!=null)
		{
			return AdminClientUIUtilities.doesUserHaveSecureFormsAction(IAMAction.SECUREFORMS_PROMOTE, secureForm.getSecureForm());
		}
		return false;
	}
	
	public boolean isExportSecureFormAllowed(SecureFormUI secureForm)
	{
		if(secureForm!=null)
		{
			return AdminClientUIUtilities.doesUserHaveSecureFormsAction(IAMAction.SECUREFORMS_EXPORT, secureForm.getSecureForm());
		}
		return false;
	}
	
	/**
	 * A row's checkbox is disabled when none of the five bulk-capable actions is allowed for it. A
	 * null row gives false, so the checkbox is enabled.
	 */
	public boolean isCheckboxDisabled(SecureFormUI secureForm)
	{
		if(secureForm!=null)
		{
			return !(isDeleteSecureFormAllowed(secureForm)||
							isDeactivateSecureFormAllowed(secureForm)||
							isActivateSecureFormAllowed(secureForm)||
							isPromoteSecureFormAllowed(secureForm)||
							isExportSecureFormAllowed(secureForm));						
		}
		return false;	
	}
	
	/**
	 * All-or-nothing over the selection: one failing row disables the bulk action, and a null or
	 * empty selection returns false. Example: 3 selected with one ACTIVE gives false.
	 */
	public boolean isDeleteSecureFormsAllowed()
	{
		if(selectedForms!=null && selectedForms.length>0)
		{
			for(SecureFormUI selectedForm : selectedForms)
			{
				if (!isDeleteSecureFormAllowed(selectedForm))
					return false;
			}
		}
		else
			return false;
		return true;		
	}
	
	public boolean isActivateSecureFormsAllowed()
	{
		if(selectedForms!=null && selectedForms.length>0)
		{
			for(SecureFormUI selectedForm : selectedForms)
			{
				if (!isActivateSecureFormAllowed(selectedForm))
					return false;
			}
		}
		else
			return false;
		return true;		
	}
	
	public boolean isDeactivateSecureFormsAllowed()
	{
		if(selectedForms!=null && selectedForms.length>0)
		{
			for(SecureFormUI selectedForm : selectedForms)
			{
				if (!isDeactivateSecureFormAllowed(selectedForm))
					return false;
			}
		}
		else
			return false;
		return true;		
	}
	
	/**
	 * Checks promote permission once for the whole selection array rather than row by row.
	 */
	public boolean isPromoteSecureFormsAllowed()
	{
		if(selectedForms!=null && selectedForms.length>0)
		{
			SecureFormVO[] forms = new SecureFormVO[selectedForms.length];
			for (int i=0; i<selectedForms.length;i++)
				forms[i]= selectedForms[i].getSecureForm();
			return AdminClientUIUtilities.doesUserHaveSecureFormsAction(IAMAction.SECUREFORMS_PROMOTE, forms);
		}
		else
			return false;
	}
	
	public boolean isExportSecureFormsAllowed()
	{
		if(selectedForms!=null && selectedForms.length>0)
		{
			SecureFormVO[] forms = new SecureFormVO[selectedForms.length];
			for (int i=0; i<selectedForms.length;i++)
				forms[i]= selectedForms[i].getSecureForm();
			return AdminClientUIUtilities.doesUserHaveSecureFormsAction(IAMAction.SECUREFORMS_EXPORT, forms);
		}
		else
			return false;
	}
}
