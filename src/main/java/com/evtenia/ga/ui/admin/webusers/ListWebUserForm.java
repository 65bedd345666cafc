/*
 * Backs the admin page that lists web users in a lazily loaded, filterable PrimeFaces table. The
 * constructor reads the admin's saved column, sort and page-size preferences, plus an optional "u"
 * request parameter that later seeds the user-name filter. On first render, loadFilters builds a
 * FilterForm. getUsers turns that form's selected filters into a WebUserDataModel, and rebuilds it
 * whenever search, clear, load or refreshUsers has set it to null. Row and bulk actions read
 * selectedUser or selectedUsers, check the admin's rights again, load full details through the DAO
 * and put a follow-up form into a request attribute. They then clear the selection and return a
 * navigation outcome; exports are streamed as XML instead.
 */
package com.evtenia.ga.ui.admin.webusers;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.filters.FilterClearForm;
import com.evtenia.commons.filters.FilterForm;
import com.evtenia.commons.filters.FilterSearchForm;
import com.evtenia.commons.license.ProductFeature;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.commandcenter.codec.WebUserVOCodec;
import com.evtenia.dpa.commandcenter.codec.WebUserVOListCodec;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.WebGroupVO;
import com.evtenia.dpa.dao.WebUserDAO;
import com.evtenia.dpa.dao.WebUserTemplateDAO;
import com.evtenia.dpa.dao.WebUserTemplateVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.defs.WebUserDataDefinition;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.email.mailers.WebUserApprovedEmail;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.Site;
import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserCreationUtilities;
import com.evtenia.dpa.jsf.JSFUtilities;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.prefs.ListWebUsersPreferences;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.filter.user.FilterPageType;
import com.evtenia.ga.core.filters.CheckboxFilter;
import com.evtenia.ga.core.filters.TextFilter;
import com.evtenia.ga.core.license.ProductLicenseAPI;
import com.evtenia.ga.core.webgroups.WebGroupAPI;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.core.webusers.WebUserSearchRequest;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.filter.user.UserFilterVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.admin.domains.AbstractDomainSelector;
import com.evtenia.ga.ui.admin.myaccount.filters.ManageFiltersForm;
import com.evtenia.ga.ui.admin.myaccount.filters.UserFilterUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.util.SortOrder;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.event.AjaxBehaviorEvent;
import javax.faces.model.SelectItem;

import org.primefaces.component.datatable.DataTable;
import org.primefaces.model.DualListModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The domains and selectedDomain fields used below are inherited from AbstractDomainSelector,
 * which also drives switchDomains, performAddAction and getSelectedObjectDomain.
 */
public class ListWebUserForm  extends AbstractDomainSelector implements Serializable, FilterSearchForm, FilterClearForm, BaseNavigationForm {

	private static final long serialVersionUID = 2712517141356684653L;
	/**
	 * Static, so it is shared by all instances and is not part of the serialized bean state.
	 */
	private static Logger LOGGER = LoggerFactory.getLogger(ListWebUserForm.class);

	/**
	 * Each code ("1" to "5") is the option value used in the status select list and in the
	 * account-status checkbox filter; the label is a short upper-case token for matching by text.
	 */
	public enum SearchStatus {
		ANY ("1", "ANY"),
		ENABLED ("2", "ENABLED"),
		DISABLED ("3", "DISABLED"),
		PENDING_APPROVAL ("4","PENDING"),
		EXPIRED ("5", "EXPIRED");

		private String code = null;
		private String label = null;

		private SearchStatus(String code, String label) {
			this.code = code;
			this.label = label;
		}

		public String getCode() {
			return code;
		}

		public String getLabel() {
			return label;
		}

		/**
		 * Matching ignores case; a null or unknown code falls through the loop and throws
		 * IllegalArgumentException. For example, parse("4") returns PENDING_APPROVAL.
		 */
		public static SearchStatus parse(String code) {
			for (SearchStatus status : SearchStatus.values()) {
				if (status.getCode().equalsIgnoreCase(code))
					return status;
			}
			throw new IllegalArgumentException("Invalid search status code: " + code);
		}

		/**
		 * Matches the label, not the constant name. parseLabel("pending") returns
		 * PENDING_APPROVAL, while parseLabel("PENDING_APPROVAL") throws because that label is
		 * "PENDING".
		 */
		public static SearchStatus parseLabel(String label) {
			for (SearchStatus status : SearchStatus.values()) {
				if (status.getLabel().equalsIgnoreCase(label))
					return status;
			}
			throw new IllegalArgumentException("Invalid search status label: " + label);
		}
	}

	/**
	 * Set from the "u" request parameter or the second constructor; loadFilters copies it into the
	 * user-name text filter.
	 */
	private String userNameDefaultFilter = null;
	private WebUserTemplateVO selectedTemplate = null;
	/**
	 * Cached template list; null means not loaded yet or the last load failed, so the next
	 * getWebUserTemplates call queries again.
	 */
	private List<WebUserTemplateVO> webUserTemplates = null;
	private List<SelectItem> availableStatuses = null;
	private List<SelectItem> availableWebGroups = null;
	/**
	 * Per-admin preferences object; the column picker methods read their starting state from it
	 * and write their results back through it.
	 */
	private ListWebUsersPreferences preferences = null;
	/**
	 * Column names currently shown; every is...Rendered method tests membership in this list.
	 */
	private List<String> columns = null;
	/**
	 * Picker state for choosing columns; null means getColumnsModel rebuilds it from the
	 * preferences on next access.
	 */
	private DualListModel<SelectItem> columnsModel = null;
	private WebUserDataDefinition webUserDef = null;
	/**
	 * Table data model; setting it to null is how search, refresh and clear force getUsers to
	 * build a fresh one from the current filters.
	 */
	private WebUserDataModel users = null;
	private WebUserVO selectedUser = null;
	private WebUserVO[] selectedUsers = null;
	private DataTable webUserDataTable = null;
	/**
	 * Licence flags cached on first query; null means the licence API has not been asked yet.
	 */
	private Boolean godriveLicensed = null;
	private Boolean secureMailLicensed = null;
	private List<SelectItem> availableGoDriveStatuses = null;
	/**
	 * Whether the filter form has been built for this bean; clear sets it back to false so filters
	 * are rebuilt on the next render.
	 */
	private boolean initialized = false;
	private FilterForm filterForm = null;
	/**
	 * Saved filter last loaded or created by saveAs; save only writes when this is set.
	 */
	private UserFilterVO filterVO = null;

	/**
	 * Needs an active FacesContext because it reads request parameters. A missing or empty "u"
	 * leaves the default filter null, so the user-name filter starts blank.
	 */
	public ListWebUserForm() {
		webUserDef = WebUserDataDefinition.getInstance();
		preferences = AdminClientUIUtilities.getUserPreferences().getListWebUsersPreferences();
		columns = preferences.getColumnsElementAsList();

		Map<String, String> parameters = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();

		String userName = parameters.get("u");

		if (!StringUtilities.isEmpty(userName)) {
			userNameDefaultFilter = userName;
		}
	}

	/**
	 * Runs the default constructor first, then replaces whatever "u" supplied with the argument,
	 * even when the argument is null.
	 */
	public ListWebUserForm(String userNameDefaultFilter) {
		this();
		this.userNameDefaultFilter = userNameDefaultFilter;
	}

	/**
	 * The first render clears saved table state and builds the filters. Later renders only drop
	 * cached row state, so the filter selections made by the admin survive postbacks.
	 */
	public void preRender() {
		if (!initialized) {
			initialized = true;
			UIUtilities.clearTableState(webUserDataTable);
			loadFilters();
		} else {
			UIUtilities.clearCachedTableStateRows();
		}
	}

	/**
	 * Builds a new FilterForm on every call, replacing any earlier one and its selections. Filters
	 * appear in the order they are added here, and the form is tagged with the list-web-users page
	 * id so saved filters are kept per page.
	 */
	private void loadFilters() {
		Locale currentLanguage = AdminClientUIUtilities.getCurrentLanguage();

		filterForm = new FilterForm(this, ":listWebUserSearchForm", currentLanguage);
		filterForm.setPageId(FilterPageType.LIST_WEB_USERS.getCode());

		// Only the user-name filter gets a starting value, taken from the "u" parameter; with no
		// parameter it is null.
		TextFilter.create(filterForm, getBundleString("label.userName"), "user_name_lc", true, "username").setValue(userNameDefaultFilter);
		TextFilter.create(filterForm, getBundleString("label.firstName"), "user_fname", false, "firstName");
		TextFilter.create(filterForm, getBundleString("label.lastName"), "user_lname", false, "lastName");
		TextFilter.create(filterForm, getBundleString("label.email"), "user_email", false, "email");
		TextFilter.create(filterForm, getBundleString("label.organization"), "user_org", false, "organization");
		TextFilter.create(filterForm, getBundleString("label.description"), "user_desc", false, "description");

			// Each licence-status filter queries its own activation column and offers exactly two
			// options, active and inactive, keyed by LicenseStatus codes.
			CheckboxFilter goDriveFilter = CheckboxFilter.create(filterForm, getBundleString("label.goDriveStatus"), new LicenseStatusQuery("gd_lic_activation"), "goDrive");
			goDriveFilter.addOption(getBundleString("option.licenseStatus.active"), LicenseStatus.ACTIVE.getCode());
			goDriveFilter.addOption(getBundleString("option.licenseStatus.inactive"), LicenseStatus.INACTIVE.getCode());

			CheckboxFilter secureMailFilter = CheckboxFilter.create(filterForm, getBundleString("label.secureMailStatus"), new LicenseStatusQuery("sm_lic_activation"), "secureMailLicenseStatus");
			secureMailFilter.addOption(getBundleString("option.licenseStatus.active"), LicenseStatus.ACTIVE.getCode());
			secureMailFilter.addOption(getBundleString("option.licenseStatus.inactive"), LicenseStatus.INACTIVE.getCode());

		// Offers four SearchStatus codes; ANY is left out here and appears only in
		// getAvailableStatuses.
		CheckboxFilter accountStatusFilter = CheckboxFilter.create(filterForm, getBundleString("label.accountStatus"), new WebUserStatusQuery(), "status");
		accountStatusFilter.addOption(getBundleString("option.accountStatus.enabled"), SearchStatus.ENABLED.getCode());
		accountStatusFilter.addOption(getBundleString("option.accountStatus.expired"), SearchStatus.EXPIRED.getCode());
		accountStatusFilter.addOption(getBundleString("option.accountStatus.disabled"), SearchStatus.DISABLED.getCode());
		accountStatusFilter.addOption(getBundleString("option.accountStatus.pendingApproval"), SearchStatus.PENDING_APPROVAL.getCode());

		List<WebGroupVO> list = null;

		// A DAO failure is logged and replaced by an empty list, so the page still renders, just
		// without a group filter and without an error shown to the admin.
		try {
			list = WebGroupAPI.getWebGroups(domains, false);
		} catch (DAOException e) {
			list = new ArrayList<>();
			LOGGER.error(e.getMessage(), e);
		}

		// The group filter is added only when at least one group exists; each option's value is
		// the group id and its label the group name.
		if (! list.isEmpty()) {
			CheckboxFilter webUserGroupFilter = CheckboxFilter.create(filterForm, getBundleString("label.webUserGroup"), new WebUserGroupQuery(), "userGroup");

			for (WebGroupVO vo : list) {
				webUserGroupFilter.addOption(vo.getName(), vo.getId());
			}
		}

		// Runs last, so saved filter names are attached to the finished form for the page id set
		// above.
		UserFilterUtilities.setSavedFilterNames(filterForm);
	}

	public FilterForm getFilterForm() {
		return filterForm;
	}

	/**
	 * Built once per bean with five options, starting with ANY. Labels are resolved in the
	 * language current at first call and are not refreshed if the language changes.
	 */
	public List<SelectItem> getAvailableStatuses() {
		if (availableStatuses == null) {
			availableStatuses = new ArrayList<>();
			availableStatuses.add(new SelectItem(SearchStatus.ANY.getCode(), getBundleString("option.accountStatus.any")));
			availableStatuses.add(new SelectItem(SearchStatus.ENABLED.getCode(), getBundleString("option.accountStatus.enabled")));
			availableStatuses.add(new SelectItem(SearchStatus.EXPIRED.getCode(), getBundleString("option.accountStatus.expired")));
			availableStatuses.add(new SelectItem(SearchStatus.DISABLED.getCode(), getBundleString("option.accountStatus.disabled")));
			availableStatuses.add(new SelectItem(SearchStatus.PENDING_APPROVAL.getCode(), getBundleString("option.accountStatus.pendingApproval")));
		}

		return availableStatuses;
	}

	/**
	 * Loads the templates once for the domains the admin may add users to. On a DAO error the
	 * message is shown and the field stays null, so a later call tries again.
	 */
	public List<WebUserTemplateVO> getWebUserTemplates() {
		if (webUserTemplates == null) {
			WebUserTemplateDAO webUserTemplateDAO = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getWebUserTemplateDAO();

			try {
				webUserTemplates = webUserTemplateDAO.getWebUserTemplates(getDomainsForAdd());
			} catch (DAOException e) {
				UIUtilities.addError(e);
				LOGGER.error(e.getMessage(), e);
			}
		}

		// Runs on every call and removes entries in place from the cached list, dropping templates
		// in domains where the admin lacks WEBUSERS_CREATE. For example, three loaded templates
		// with one in such a domain leave two.
		if (webUserTemplates != null)
			webUserTemplates.removeIf(vo -> !AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.WEBUSERS_CREATE, vo.getDomain()));

		return webUserTemplates;
	}

	/**
	 * Drops the cache so the next getWebUserTemplates call queries the DAO again.
	 */
	public void refreshWebUserTemplates(ActionEvent event) {
		webUserTemplates = null;
	}

	public List<String> getColumns() {
		return columns;
	}

	public void setColumns(List<String> columns) {
		this.columns = columns;
	}

	/**
	 * Discards unsaved picker edits; the next getColumnsModel rebuilds from the preferences.
	 */
	public void resetColumns() {
		columnsModel = null;
	}

	/**
	 * Expects getColumnsModel to have built the model first. An empty target list is rejected with
	 * an error, and the current columns stay as they were.
	 */
	public void adjustColumns() {
		if (columnsModel.getTarget().size() < 1) {
			UIUtilities.addError(CommonAdminMessages.getUIString("error.nocolumns", AdminClientUIUtilities.getCurrentLanguage()), true);
			return;
		}

		// Copies each chosen item's value as a string in picker order. For example, a target of
		// [user_name, user_email] yields columns ["user_name", "user_email"].
		@SuppressWarnings("rawtypes")
		List list = new ArrayList(columnsModel.getTarget().size());
		SelectItem item = null;

		if (columnsModel.getTarget() != null) {
			for (@SuppressWarnings("unchecked")
			Iterator<SelectItem> i = columnsModel.getTarget().iterator(); i.hasNext();) {
				item = i.next();
				list.add(item.getValue().toString());
			}

			// The new list updates both the live columns and the preferences, and the model is
			// dropped so the picker reopens from the stored preferences.
			columns = list;
			preferences.setColumnsElementFromList(list);
			columnsModel = null;		
		}
	}

	/**
	 * Resets the preferences first, then reads the default list back, so columns and the picker
	 * both reflect the defaults.
	 */
	public void defaultColumns() {
		preferences.setColumnsAsDefault();
		columnsModel = null;
		columns = preferences.getColumnsElementAsList();
	}

	/**
	 * Splits the full column list into selected and available using the preference list. Both
	 * sides keep getColumnsList order, not the stored order. A stored name with no matching item,
	 * such as domain_id in a single-domain setup, is ignored.
	 */
	public DualListModel<SelectItem> getColumnsModel() {
		if (columnsModel == null) {
			List<SelectItem> availableList = new ArrayList<>();
			List<SelectItem> selectedList = new ArrayList<>();

			List<SelectItem> source = getColumnsList();	
			List<String> columnElements = preferences.getColumnsElementAsList();

			for (SelectItem current : source) {
				if (columnElements.contains(current.getValue()))
					selectedList.add(current);
				else
					availableList.add(current);
			}

			columnsModel = new DualListModel<>(availableList, selectedList);
		}

		return columnsModel;
	}

	public void setColumnsModel(DualListModel<SelectItem> columnsModel) {
		this.columnsModel = columnsModel;
	}

	/**
	 * Each item's value is the column name that the is...Rendered checks and the preferences use;
	 * the label is localized. The domain column is offered only in a multi-domain environment. The
	 * created and modified labels come from the common admin bundle rather than the web-user
	 * bundle.
	 */
	private List<SelectItem> getColumnsList() {
		List<SelectItem> list = new ArrayList<>();

		list.add(new SelectItem("user_name", getBundleString("label.userName")));
		list.add(new SelectItem("user_fname", getBundleString("label.firstName")));
		list.add(new SelectItem("user_lname", getBundleString("label.lastName")));
		list.add(new SelectItem("user_desc", getBundleString("label.description")));
		if (DomainAPI.isMultiDomainEnvironment())
			list.add(new SelectItem("domain_id", getBundleString("label.domain")));

		list.add(new SelectItem("user_org", getBundleString("label.organization")));
		list.add(new SelectItem("user_email", getBundleString("label.email")));
		list.add(new SelectItem("user_phone", getBundleString("label.phone")));
		list.add(new SelectItem("pwd_exp_sent_on", getBundleString("label.passwordExpirationNotification")));
		list.add(new SelectItem("change_password_permission", getBundleString("label.changePasswordAllowed")));
		list.add(new SelectItem("force_pwd_change", getBundleString("label.forcePasswordChange")));
		list.add(new SelectItem("pwd_changed_on", getBundleString("label.passwordChangedOn")));
		list.add(new SelectItem("max_sessions", getBundleString("label.maxSessions")));
		list.add(new SelectItem("expires_on", getBundleString("label.expiresOn")));
		list.add(new SelectItem("login_attempts", getBundleString("label.loginAttempts")));
		list.add(new SelectItem("last_login_date", getBundleString("label.lastLoginDate")));
		list.add(new SelectItem("created_by", CommonAdminMessages.getUIString("label.createdBy", AdminClientUIUtilities.getCurrentLanguage())));
		list.add(new SelectItem("created_on", CommonAdminMessages.getUIString("label.createdOn", AdminClientUIUtilities.getCurrentLanguage())));
		list.add(new SelectItem("modified_by", CommonAdminMessages.getUIString("label.modifiedBy", AdminClientUIUtilities.getCurrentLanguage())));
		list.add(new SelectItem("modified_on", CommonAdminMessages.getUIString("label.modifiedOn", AdminClientUIUtilities.getCurrentLanguage())));
		list.add(new SelectItem("approved_by", getBundleString("label.approvedBy")));
		list.add(new SelectItem("approved_on", getBundleString("label.approvedOn")));
		list.add(new SelectItem("ip_filter_enabled", getBundleString("label.ipFilterEnabled")));
		list.add(new SelectItem("ip_filter_type", getBundleString("label.filterType")));
		list.add(new SelectItem("account_status", getBundleString("label.accountStatus")));
		list.add(new SelectItem("invite_user_permission", getBundleString("label.inviteUserPermission")));
		list.add(new SelectItem("invited_by", getBundleString("label.invitedBy")));
		list.add(new SelectItem("invited_on", getBundleString("label.invitedOn")));
		list.add(new SelectItem("limit_time", getBundleString("label.limitTime")));
		list.add(new SelectItem("limit_time_start", getBundleString("label.limitTimeStart")));
		list.add(new SelectItem("limit_time_end", getBundleString("label.limitTimeEnd")));
		list.add(new SelectItem("limit_days", getBundleString("label.limitDays")));
		list.add(new SelectItem("limit_days_of_week", getBundleString("label.limitedDays")));
		list.add(new SelectItem("view_activity_permission", getBundleString("label.viewActivityPermission")));

		return list;
	}

	/**
	 * Sort column and order come straight from the preferences; the order's stored code is
	 * converted to its long form by SortOrder.parse.
	 */
	public String getSortColumn() {
		return preferences.getSortColumnElement();
	}

	public String getSortOrder() {
		return SortOrder.parse(preferences.getSortOrderElement()).getLongCode();
	}

	/**
	 * Comma-separated list of allowed page sizes, in the form the table's paginator expects.
	 */
	public String getPageSizes() {
		return preferences.getAllowedPageSizesCommaSeparated();
	}

	public int getCurrentPageSize() {
		return preferences.getPageSizeElement();
	}

	/**
	 * Each ...Rendered method works the same way: a column shows only when its
	 * WebUserDataDefinition name is in the columns list chosen through the picker or preferences.
	 */
	public boolean isUserNameRendered() {
		return columns.contains(webUserDef.COLUMN_USER_NAME.getColumnName());
	}

	public boolean isFirstNameRendered() {
		return columns.contains(webUserDef.COLUMN_FIRST_NAME.getColumnName());
	}

	public boolean isLastNameRendered() {
		return columns.contains(webUserDef.COLUMN_LAST_NAME.getColumnName());
	}

	public boolean isDescriptionRendered() {
		return columns.contains(webUserDef.COLUMN_DESCRIPTION.getColumnName());
	}

	public boolean isOrganizationRendered() {
		return columns.contains(webUserDef.COLUMN_ORGANIZATION.getColumnName());
	}

	public boolean isEmailRendered() {
		return columns.contains(webUserDef.COLUMN_EMAIL.getColumnName());
	}

	public boolean isPhoneRendered() {
		return columns.contains(webUserDef.COLUMN_PHONE.getColumnName());
	}

	/**
	 * Uses the literal name, which matches the value given to this column in getColumnsList.
	 */
	public boolean isPasswordExpirationNotificationRendered() {
		return columns.contains("pwd_exp_sent_on");
	}

	public boolean isAllowChangePasswordRendered() {
		return columns.contains(webUserDef.COLUMN_ALLOW_CHANGE_PASSWORD.getColumnName());
	}

	public boolean isForcePasswordChangeRendered() {
		return columns.contains(webUserDef.COLUMN_FORCE_PASSWORD_CHANGE.getColumnName());
	}

	public boolean isPasswordChangedOnRendered() {
		return columns.contains(webUserDef.COLUMN_PASSWORD_CHANGED_ON.getColumnName());
	}

	public boolean isMaxSessionsRendered() {
		return columns.contains(webUserDef.COLUMN_MAX_SESSIONS.getColumnName());
	}

	public boolean isExpiresOnRendered() {
		return columns.contains(webUserDef.COLUMN_EXPIRES_ON.getColumnName());
	}

	public boolean isLoginAttemptsRendered() {
		return columns.contains(webUserDef.COLUMN_LOGIN_ATTEMPTS.getColumnName());
	}

	public boolean isLastLoginDateRendered() {
		return columns.contains(webUserDef.COLUMN_LAST_LOGIN_DATE.getColumnName());
	}

	public boolean isCreatedByRendered() {
		return columns.contains(webUserDef.COLUMN_CREATED_BY.getColumnName());
	}

	public boolean isCreatedOnRendered() {
		return columns.contains(webUserDef.COLUMN_CREATED_ON.getColumnName());
	}

	public boolean isLastModifiedByRendered() {
		return columns.contains(webUserDef.COLUMN_LAST_MODIFIED_BY.getColumnName());
	}

	public boolean isLastModifiedOnRendered() {
		return columns.contains(webUserDef.COLUMN_LAST_MODIFIED_ON.getColumnName());
	}

	public boolean isApprovedByRendered() {
		return columns.contains(webUserDef.COLUMN_APPROVED_BY.getColumnName());
	}

	public boolean isApprovedOnRendered() {
		return columns.contains(webUserDef.COLUMN_APPROVED_ON.getColumnName());
	}

	public boolean isInviteUserPermissionRendered() {
		return columns.contains(webUserDef.COLUMN_INVITE_USER_PERMISSION.getColumnName());
	}

	public boolean isInvitedByRendered() {
		return columns.contains(webUserDef.COLUMN_INVITED_BY.getColumnName());
	}

	public boolean isInvitedOnRendered() {
		return columns.contains(webUserDef.COLUMN_INVITED_ON.getColumnName());
	}

	public boolean isIpFilterEnabledRendered() {
		return columns.contains(webUserDef.COLUMN_IP_FILTER_ENABLED.getColumnName());
	}

	public boolean isFilterTypeRendered() {
		return columns.contains(webUserDef.COLUMN_IP_FILTER_TYPE.getColumnName());
	}

	public boolean isAccountStatusRendered() {
		return columns.contains(webUserDef.CUSTOM_COLUMN_ACCOUNT_STATUS.getColumnName());
	}

	public boolean isLimitTimeRendered() {
		return columns.contains(webUserDef.COLUMN_LIMIT_TIME.getColumnName());
	}

	public boolean isLimitTimeStartRendered() {
		return columns.contains(webUserDef.COLUMN_LIMIT_TIME_START.getColumnName());
	}

	public boolean isLimitTimeEndRendered() {
		return columns.contains(webUserDef.COLUMN_LIMIT_TIME_END.getColumnName());
	}

	public boolean isLimitDaysRendered() {
		return columns.contains(webUserDef.COLUMN_LIMIT_DAYS.getColumnName());
	}

	public boolean isLimitDaysOfWeekRendered() {
		return columns.contains(webUserDef.COLUMN_LIMIT_DAYS_OF_WEEK.getColumnName());
	}

	public boolean isViewActivityPermissionRendered() {
		return columns.contains(webUserDef.COLUMN_VIEW_ACTIVITY_PERMISSION.getColumnName());
	}

	/**
	 * Also requires a multi-domain environment, so a stored domain_id preference has no effect on
	 * a single-domain install.
	 */
	public boolean isDomainRendered() {
		return DomainAPI.isMultiDomainEnvironment() && columns.contains(webUserDef.COLUMN_DOMAIN.getColumnName());
	}

	/**
	 * Ajax entry point; unlike search(), it also clears the selection and returns to the first
	 * page.
	 */
	public void search(AjaxBehaviorEvent event) {
		refreshUsers();
	}

	/**
	 * Returning to row 0 keeps a new, possibly shorter result from opening on a page past its end;
	 * the model is rebuilt on the next getUsers.
	 */
	public void refreshUsers() {
		users = null;
		resetSelections();

		if (webUserDataTable != null)
			webUserDataTable.setFirst(0);
	}

	public void setSelectedTemplate(WebUserTemplateVO selectedTemplate) {
		this.selectedTemplate = selectedTemplate;
	}

	public WebUserTemplateVO getSelectedTemplate() {
		return selectedTemplate;
	}

	/**
	 * Three options (ANY, ACTIVE, INACTIVE), built once per bean from LicenseStatus codes.
	 */
	public List<SelectItem> getAvailableGoDriveStatuses() {
		if (availableGoDriveStatuses == null) {
			availableGoDriveStatuses = new ArrayList<>(3);
			availableGoDriveStatuses.add(new SelectItem(LicenseStatus.ANY.getCode(), getBundleString("option.godriveStatus.any")));
			availableGoDriveStatuses.add(new SelectItem(LicenseStatus.ACTIVE.getCode(), getBundleString("option.godriveStatus.active")));
			availableGoDriveStatuses.add(new SelectItem(LicenseStatus.INACTIVE.getCode(), getBundleString("option.godriveStatus.inactive")));
		}

		return availableGoDriveStatuses;
	}

	/**
	 * The first item, value -1 with an empty label, stands for no group. On a DAO error the
	 * failure is logged and only that item is kept, and this partial list stays cached.
	 */
	public List<SelectItem> getAvailableWebGroups() {
		if (availableWebGroups == null) {													
			availableWebGroups = new ArrayList<>();
			availableWebGroups.add(new SelectItem(Integer.valueOf(-1), ""));

			try {
				for (WebGroupVO vo : RDBMSDAOFactory.getInstance().getWebGroupDAO().getGroups(domains,false)) {
					availableWebGroups.add(new SelectItem(vo.getId(), vo.getName()));
				}
			} catch (DAOException e) {
				LOGGER.error(e.getMessage(), e);				
			}

		}
		return availableWebGroups;		
	}

	/**
	 * Returns 0 when templates could not be loaded. Both calls go through getWebUserTemplates, so
	 * the count is taken after the per-domain create filter has run.
	 */
	public int getWebUserTemplateCount() {
		int i = 0;

		if (getWebUserTemplates() != null) {
			i = getWebUserTemplates().size();
		}

		return i;
	}

	// -- Operations ----------------------------------------------

	public String addWebUser() {
		// Picks the template by count: none shows error.noTemplates and stays on the page; exactly
		// one uses that template whatever selectedTemplate holds; more than one uses
		// selectedTemplate. The prepared AddWebUserForm is passed to the next view as a request
		// attribute.
		AddWebUserForm form = new AddWebUserForm();
		int templateCount = getWebUserTemplateCount();
		int templateId = 0;

		if (templateCount == 0) {
			UIUtilities.addError(getBundleString("error.noTemplates"));
			return null;
		} else if (templateCount == 1) {
			templateId = (getWebUserTemplates().get(0)).getTemplateId();
		} else if (templateCount > 1) {
			templateId = selectedTemplate.getTemplateId();
		}
		form.applyTemplate(templateId);

		UIUtilities.getRequest().setAttribute("addWebUserForm", form);
		resetSelections();
		return "addWebUser";
	}

	/**
	 * With zero templates this still returns true when add is allowed, so the button shows and
	 * addWebUser then reports the missing templates.
	 */
	public boolean isAddWebUserSingleTemplateAllowed() {
		return getWebUserTemplateCount() <= 1 && isAddAllowed() && getDomainsForAdd().size() > 0;
	}

	/**
	 * Shown only with at least two templates, where the admin must choose one into
	 * selectedTemplate before adding.
	 */
	public boolean isAddWebUserMultipleTemplatesAllowed() {
		return getWebUserTemplateCount() > 1 && isAddAllowed() && getDomainsForAdd().size() > 0;
	}

	/**
	 * Page-level rights that do not depend on any particular user.
	 */
	public boolean isViewPendingInvitesAllowed() {
		return AdminClientUIUtilities.doesUserHaveAction(IAMAction.WEBUSERS_MANAGEINVITATIONS);
	}

	public boolean isViewFolderAccessAllowed() {
		return AdminClientUIUtilities.doesUserHaveAction(IAMAction.WEBUSERS_VIEW);
	}

	/**
	 * Most per-row checks below return false for a null user before asking AdminClientUIUtilities
	 * about the user.
	 */
	public boolean isViewWebUserAllowed(WebUserVO vo) {
		if (vo != null) {
			return AdminClientUIUtilities.doesUserHaveWebUserAction(IAMAction.WEBUSERS_VIEW, vo);
		} else {
			return false;
		}
	}

	/**
	 * Only unapproved users qualify, and the right is checked against the user's domain rather
	 * than against the user.
	 */
	public boolean isApproveWebUserAllowed(WebUserVO vo) {
		if (vo != null) {
			return !vo.isApproved() && AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.WEBUSERS_APPROVE, vo.getDomain());
		} else {
			return false;
		}
	}

	public boolean isEditWebUserAllowed(WebUserVO vo) {
		return AdminClientUIUtilities.doesUserHaveWebUserAction(IAMAction.WEBUSERS_EDIT, vo);
	}

	/**
	 * Only users whose login method is internal can have a password reset here.
	 */
	public boolean isResetPasswordAllowed(WebUserVO vo) {
		if (vo != null) {
			return vo.isInternalLoginMethod() && AdminClientUIUtilities.doesUserHaveWebUserAction(IAMAction.WEBUSERS_RESETPASSWORD, vo);
		} else {
			return false;
		}
	}

	/**
	 * Delete, SSH keys, promote and export all exclude the anonymous user.
	 */
	public boolean isDeleteWebUserAllowed(WebUserVO vo) {
		if (vo != null) {
			return !vo.isAnonymous() && AdminClientUIUtilities.doesUserHaveWebUserAction(IAMAction.WEBUSERS_DELETE, vo);
		} else {
			return false;
		}
	}

	public boolean isWebUserSSHKeysAllowed(WebUserVO vo) {
		if (vo != null) {
			return !vo.isAnonymous() && AdminClientUIUtilities.doesUserHaveWebUserAction(IAMAction.WEBUSERS_SSHKEYS, vo);
		} else {
			return false;
		}
	}

	public boolean isPromoteWebUserAllowed(WebUserVO vo) {
		if (vo != null) {
			return !vo.isAnonymous() && AdminClientUIUtilities.doesUserHaveWebUserAction(IAMAction.WEBUSERS_PROMOTE, vo);
		} else {
			return false;
		}
	}

	public boolean isExportWebUserAllowed(WebUserVO vo) {
		if (vo != null) {
			return !vo.isAnonymous() && AdminClientUIUtilities.doesUserHaveWebUserAction(IAMAction.WEBUSERS_EXPORT, vo);
		} else {
			return false;
		}
	}

	/**
	 * A row's checkbox is disabled for the anonymous user, or when none of the three bulk actions
	 * (promote, delete, export) is allowed for that user. A null user leaves it enabled.
	 */
	public boolean isCheckboxDisabled(WebUserVO vo) {
		if (vo != null) {
			return (vo.isAnonymous() || (!isPromoteWebUserAllowed(vo) && !isDeleteWebUserAllowed(vo) && !isExportWebUserAllowed(vo)));     
		} else {
			return false;
		}
	}

	/**
	 * The bulk buttons need a non-empty selection; the whole array is passed so the right is
	 * checked for the set of selected users.
	 */
	public boolean isDeleteUsersRendered() {
		if (selectedUsers == null || selectedUsers.length <= 0)
			return false;

		return AdminClientUIUtilities.doesUserHaveWebUserAction(IAMAction.WEBUSERS_DELETE, selectedUsers);
	}

	public boolean isPromoteUsersRendered() {
		if (selectedUsers == null || selectedUsers.length <= 0)
			return false;

		return AdminClientUIUtilities.doesUserHaveWebUserAction(IAMAction.WEBUSERS_PROMOTE, selectedUsers);
	}

	public boolean isExportUsersRendered() {
		if (selectedUsers == null || selectedUsers.length <= 0)
			return false;

		return AdminClientUIUtilities.doesUserHaveWebUserAction(IAMAction.WEBUSERS_EXPORT, selectedUsers);
	}

	/**
	 * XML import only needs an available domain, while CSV import also needs at least one usable
	 * template.
	 */
	public boolean isImportWebUserAllowed() {
		return isImportXMLAllowed() || isImportCSVAllowed();
	}

	public boolean isImportXMLAllowed() {
		return isAddAllowed() && getAvailableDomains().size() > 0;
	}

	public boolean isImportCSVAllowed() {
		return isAddAllowed() && getWebUserTemplateCount() > 0; 
	}

	/**
	 * Offered only when the feature is licensed and the user has an activation date to remove.
	 */
	public boolean isRemoveGoDriveAllowed(WebUserVO vo) {
		if (vo != null && isGoDriveLicensed() && vo.getGodriveActivationDate() != null)
			return AdminClientUIUtilities.doesUserHaveWebUserAction(IAMAction.WEBUSERS_REMOVEGODRIVE, vo);
		else
			return false;
	}

	public boolean isRemoveSecureMailAllowed(WebUserVO vo) {
		if (vo != null && isSecureMailLicensed() && vo.getSecureMailActivationDate() != null)
			return AdminClientUIUtilities.doesUserHaveWebUserAction(IAMAction.WEBUSERS_REMOVE_SECUREMAIL_LICENSE, vo);
		else
			return false;
	}

	public boolean isRemoveTOTPAllowed(WebUserVO vo) {
		if (vo != null)
			return vo.hasTOTPSecret() && AdminClientUIUtilities.doesUserHaveWebUserAction(IAMAction.WEBUSERS_REMOVETOTP, vo);
		else
			return false;
	}

	/**
	 * Requires edit rights and at least one other domain the user could move to.
	 */
	public boolean isSwitchDomainsAllowed(WebUserVO vo) {
		if (vo != null)
			return isEditWebUserAllowed(vo) && getDomainsForSwitch(vo.getDomain()).size() > 0;
		else
			return false;
	}

	/**
	 * The anonymous user gets a reduced menu of view, edit and reset password.
	 */
	public boolean isMoreActionsRenderedForAnonymous(WebUserVO vo) {
		return vo != null ? vo.isAnonymous() && (isViewWebUserAllowed(vo) || isEditWebUserAllowed(vo) || isResetPasswordAllowed(vo)) : false;
	}

	/**
	 * Evaluated left to right and stops at the first allowed action.
	 */
	public boolean isMoreActionsRendered(WebUserVO vo) {
		if (vo != null)
			return isViewWebUserAllowed(vo) || isEditWebUserAllowed(vo) || isApproveWebUserAllowed(vo) || isResetPasswordAllowed(vo) || isDeleteWebUserAllowed(vo) || isWebUserSSHKeysAllowed(vo) || isSwitchDomainsAllowed(vo) ||
					isPromoteWebUserAllowed(vo) || isExportWebUserAllowed(vo) || isRemoveTOTPAllowed(vo) || isRemoveGoDriveAllowed(vo) || isRemoveSecureMailAllowed(vo);
		else
			return false;
	}

	/**
	 * Requires export rights in every selected domain; with no selected domains the loop is
	 * skipped and the result is true.
	 */
	public boolean isExportAllAllowed() {
		for (DomainVO vo : AdminClientUIUtilities.getSelectedDomains()) {
			if (!AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.WEBUSERS_EXPORT, vo))
				return false;
		}

		return true;
	}

	/**
	 * Both import actions only clear the selection and navigate; the import itself runs on the
	 * target page.
	 */
	public String importFromXML() {
		resetSelections();
		return "importWebUsersXml";
	}

	public String importFromCSV() {
		resetSelections();
		return "importWebUsers";
	}

	public String approveWebUser() {
		// The right is checked again here because selectedUser arrives with the request, not only
		// through the rendered menu.
		if (!isApproveWebUserAllowed(selectedUser)) {
			UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
			return null;
		}

		try {
			WebUserAPI.approveWebUser(AdminClientUIUtilities.getAdminUserSession(), selectedUser, AdminClientUIUtilities.getCurrentUser());

			// Email errors are caught separately, so a failed notification leaves the approval in
			// place and shows the cause next to it.
			try {
				Site site = new Site(selectedUser.getDomain().getSiteUrl());
				new WebUserApprovedEmail(selectedUser, site).send();
				UIUtilities.addMessage(new Message(Message.Severity.INFO, getBundleString("info.accountApprovedInfo")));
			} catch (Throwable t) {
				UIUtilities.addError(MessageFormat.format(getBundleString("error.emailNotification"), t.getMessage()));
				LOGGER.error(t.getMessage(), t);
			}

			// Reloads the list so the approved row changes state, and clears the selection. If
			// approval itself fails, no email is sent and the selection is kept.
			refreshUsers();
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
		}

		return null;
	}

	public String editWebUser() {
		WebUserDAO webUserDAO = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getWebUserDAO();
		new WebUserVO();

		try {
			// Loads the full user record before building the edit form. On a DAO error the null
			// outcome keeps the admin on the list with the error shown.
			WebUserVO vo = webUserDAO.getDetails(selectedUser, true, true, false, false, -1, true);
			EditWebUserForm form = new EditWebUserForm(vo);
			UIUtilities.getRequest().setAttribute("editWebUserForm", form);
			resetSelections();
			return "editWebUser";
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
		}

		return null;
	}

	public String viewWebUser() {
		WebUserDAO webUserDAO = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getWebUserDAO();
		new WebUserVO();

		try {
			// Details are loaded for the user's own domain id; the view form travels to the next
			// page in the request.
			WebUserVO vo = webUserDAO.getDetails(selectedUser, true, true, true, false, selectedUser.getDomain().getId());
			ViewWebUserForm form = new ViewWebUserForm(vo);
			UIUtilities.getRequest().setAttribute("viewWebUserForm", form);
			resetSelections();
			return "viewWebUser";
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
		}

		return null;
	}

	public String viewWebUserFileSystem() {
		WebUserDAO webUserDAO = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getWebUserDAO();
		new WebUserVO();

		// The FileSystemException may come from loading the details or from setUser; either way
		// the admin stays on the list with the error.
		try {
			WebUserVO vo = webUserDAO.getDetails(selectedUser, true, true, true, true, selectedUser.getDomain().getId());
			ViewWebUserFileSystemForm form = new ViewWebUserFileSystemForm();
			form.setUser(vo);
			UIUtilities.getRequest().setAttribute("viewWebUserFileSystemForm", form);
			resetSelections();
			return "viewWebUserFileSystem";
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
		} catch (FileSystemException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
		}

		return null;
	}

	public String viewWebUserGoDriveFileSystem() {
		WebUserDAO webUserDAO = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getWebUserDAO();
		new WebUserVO();

		try {
			WebUserVO vo = webUserDAO.getDetails(selectedUser, true, true, true, true, selectedUser.getDomain().getId());
			ViewWebUserGoDriveFileSystemForm form = new ViewWebUserGoDriveFileSystemForm();
			form.setUser(vo);
			UIUtilities.getRequest().setAttribute("viewWebUserGoDriveFileSystemForm", form);			
			resetSelections();
			return "viewWebUserGoDriveFileSystem";
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
		}

		return null;
	}

	public String showChanges() {
		// The outcome comes from the history form's own navigation rule rather than a fixed
		// string.
		WebUserChangeHistoryForm form = new WebUserChangeHistoryForm(selectedUser);
		UIUtilities.getRequest().setAttribute("webUserChangeHistoryForm", form);
		resetSelections();
		return form.getNavigationRule();
	}

	public String resetPassword() {
		WebUserDAO webUserDAO = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getWebUserDAO();
		new WebUserVO();

		try {
			// Loads a lighter set of details than the view actions, then passes the record to the
			// reset form.
			WebUserVO vo = webUserDAO.getDetails(selectedUser, true, false, false, false, selectedUser.getDomain().getId());
			ResetWebUserPasswordForm form = new ResetWebUserPasswordForm();
			form.setWebUserVO(vo);
			UIUtilities.getRequest().setAttribute("resetWebUserPasswordForm", form);
			resetSelections();
			return "resetWebUserPassword";
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
		}

		return null;
	}

	public void removeUserTOTPSecret() {
		// Rechecks the right, since the action can be posted without the menu having offered it.
		if (!isRemoveTOTPAllowed(selectedUser)) {
			UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
			return;
		} 

		try {
			WebUserAPI.removeWebUserTwoFactorTOTPSecret(AdminClientUIUtilities.getAdminUserSession(), selectedUser);
			// The info message names the user; the list is not reloaded here.
			UIUtilities.addInfo(MessageFormat.format(getBundleString("info.totpSecretRemoved"), selectedUser.getName()));
		} catch (DAOException e) {
			UIUtilities.addError(e);
		}
	}

	public String deleteUser() {
		// Deletion is left to the wizard; this only hands over the user and the admin session.
		WebUserDeletionWizard wizard = new WebUserDeletionWizard(selectedUser, AdminClientUIUtilities.getAdminUserSession());
		UIUtilities.getRequest().setAttribute("webUserDeletionWizard", wizard);
		resetSelections();
		return "webUserDeletionWizard";
	}

	public String deleteUsers() {
		// Arrays.asList wraps the selected array in a list for the wizard before the field is
		// cleared.
		WebUserDeletionWizard wizard = new WebUserDeletionWizard(Arrays.asList(selectedUsers), AdminClientUIUtilities.getAdminUserSession());
		UIUtilities.getRequest().setAttribute("webUserDeletionWizard", wizard);
		resetSelections();
		return "webUserDeletionWizard";
	}
	
	public String exportUser() {
		try {
			// Replaces selectedUser with the fully loaded record and fills in its login method
			// name so the export carries it.
			selectedUser = RDBMSDAOFactory.getInstance().getWebUserDAO().getDetails(selectedUser, true, true, false, false, -1);
			String externalService = WebUserCreationUtilities.getLoginMethodName(selectedUser);
			selectedUser.setLoginMethodName(externalService);
			List<WebUserVO> users = new ArrayList<>();
			users.add(selectedUser);
			return export(users);
		} catch (DAOException e) {
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
		}

		return null;
	}

	public String exportResults() {
		try {
			List<WebUserVO> users = null;
			WebUserDAO webUserDAO = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getWebUserDAO();

			// Starts from the request that produced the table, so the export uses the same
			// filters. It then excludes anonymous users, starts at offset 0 and sets the page size
			// to Integer.MAX_VALUE so one search returns every match.
			WebUserSearchRequest request = this.users.getRequest();
			request.setAnonymousIncluded(false);
			request.setOffset(0);
			request.setItemsPerPage(Integer.MAX_VALUE);

			users = WebUserAPI.search(request).getUsers();
			// Drops users the admin may not export; if none remain, the outcome is null and no
			// file or message is produced.
			users.removeIf(vo -> !AdminClientUIUtilities.doesUserHaveWebUserAction(IAMAction.WEBUSERS_EXPORT, vo));

			if (users == null || users.size() <= 0)
				return null;

			// Details are loaded for the remaining users in one call, then each gets its login
			// method name.
			users = webUserDAO.getDetails(users, true, true, false, false);

			for (WebUserVO vo : users) {
				String externalService = WebUserCreationUtilities.getLoginMethodName(vo);
				vo.setLoginMethodName(externalService);
			}

			return export(users);
		} catch (DAOException e) {
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
		}

		return null;
	}

	/**
	 * No selection or any anonymous user in it stops the whole export with an error. A DAO failure
	 * on any user also aborts, so nothing is exported.
	 */
	public String exportUsers() {
		if (selectedUsers == null || selectedUsers.length < 1) {
			UIUtilities.addError(getBundleString("error.noUsersSelected"));
		} else {
			if (isAnonymousSelected()) {
				UIUtilities.addError(getBundleString("error.anonymousUserSelected"));
			} else {
				WebUserVO vo = null;
				int count = 0;
				List<WebUserVO> users = new ArrayList<>();
				for (WebUserVO user : selectedUsers) {
					try {
						vo = RDBMSDAOFactory.getInstance().getWebUserDAO().getDetails(user, true, true, false, false, -1);
						String externalService = WebUserCreationUtilities.getLoginMethodName(vo);
						vo.setLoginMethodName(externalService);
					} catch (DAOException e) {
						UIUtilities.addError(e);
						LOGGER.error(e.getMessage(), e);
						return null;
					}
					users.add(vo);
					count++;
				}
				if (count > 0) {
					return export(users);
				}
			}
		}
		return null;
	}

	/**
	 * Each user becomes a codec in one list codec, which is sent as the file export-web-users.xml.
	 * Any Throwable is logged only, and the null outcome leaves JSF on the current view.
	 */
	public String export(List<WebUserVO> users) {
		try {
			WebUserVOListCodec listCodec = new WebUserVOListCodec();
			for (WebUserVO vo: users) {
				WebUserVOCodec codec = new WebUserVOCodec(vo);
				listCodec.add(codec);	
			}
			JSFUtilities.sendXMLBean(listCodec, "export-web-users.xml");
		} catch (Throwable t) {
			LOGGER.error(t.getMessage(), t);
		}
		return null;	
	}

	public String promoteUser() {
		// Wraps the single selected user so it takes the same path as a bulk promotion.
		List<WebUserVO> list = new ArrayList<>();

		list.add(selectedUser);
		return promote(list);
	}

	public String promoteUsers() {
		// Follows the same rules as exportUsers: the selection must be non-empty and contain no
		// anonymous user.
		if (selectedUsers == null || selectedUsers.length < 1) {
			UIUtilities.addError(getBundleString("error.noUsersSelected"));
			return null;
		}

		if (isAnonymousSelected()) {
			UIUtilities.addError(getBundleString("error.anonymousUserSelected"));
		} else {
			List<WebUserVO> users = new ArrayList<>();
			int count = 0;

			for (WebUserVO user : selectedUsers) {
				users.add(user);
				count++;
			}

			if (count > 0)
				return promote(users);
		}

		return null;
	}

	/**
	 * Null selection counts as none; a single anonymous user in the array is enough for true.
	 */
	private boolean isAnonymousSelected() {
		if (selectedUsers == null)
			return false;

		for (WebUserVO vo : selectedUsers) {
			if(vo.isAnonymous())
				return true;
		}
		return false;
	}

	public String promote(List<WebUserVO> users) {
		// The form gets the users and goes to the next view as a request attribute; the selection
		// is cleared first.
		PromoteWebUserForm form = new PromoteWebUserForm(users);
		UIUtilities.getRequest().setAttribute("promoteWebUserForm", form);
		resetSelections();
		return "promoteWebUser";
	}

	public String redirectToSSHKeys() {
		// The SSH key form needs only the user's id, name and domain, not a full details load.
		WebUserSSHKeysForm form = new WebUserSSHKeysForm(selectedUser.getId(), selectedUser.getName(), selectedUser.getDomain());
		UIUtilities.getRequest().setAttribute("webUserSSHKeysForm", form);		
		resetSelections();
		return "webUserSSHKeys";
	}

	public void rowClicked(ActionEvent event) {
		// The row object comes from the table event and becomes the target of the row actions
		// above.
		selectedUser = (WebUserVO) TableUtilities.getSelectedRowObject(event);
	}

	public WebUserDataModel getUsers() {
		if (!initialized) {
			// a post of a view whose form is gone (the browser's Back) comes before any render: the
			// form takes the search the page showed (u) and loads its page, so a row's action finds its user
			initialized = true;
			loadFilters();
			// The table must already be bound here because it is asked to load its lazy data at
			// once, before any render.
			users = new WebUserDataModel(filterForm.getSelectedFilters());
			webUserDataTable.loadLazyData();
		}

		// The normal path after search, clear, load or refreshUsers: a new model from the current
		// filter selections, with table state cleared so paging and sorting start over.
		if (users == null) {
			users = new WebUserDataModel(filterForm.getSelectedFilters());
			UIUtilities.clearTableState(webUserDataTable);
		}

		return users;
	}

	public void setUsers(WebUserDataModel users) {
		this.users = users;
	}

	public WebUserVO getSelectedUser() {
		return selectedUser;
	}

	public void setSelectedUser(WebUserVO selectedUser) {
		this.selectedUser = selectedUser;
	}

	public WebUserVO[] getSelectedUsers() {
		return selectedUsers;
	}

	public void setSelectedUsers(WebUserVO[] selectedUsers) {
		this.selectedUsers = selectedUsers;
	}

	public DataTable getWebUserDataTable() {
		return webUserDataTable;
	}

	public void setWebUserDataTable(DataTable webUserDataTable) {
		this.webUserDataTable = webUserDataTable;
	}

	public void deactivateGoDriveUser() {
		if (!isRemoveGoDriveAllowed(selectedUser)) {
			UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
			return;
		}

		WebUserDAO userDAO = RDBMSDAOFactory.getInstance().getWebUserDAO();

		try {
			// Clears the activation date directly through the DAO, whereas the secure-mail removal
			// below goes through WebUserAPI with the admin session. Neither method reloads the
			// list.
			userDAO.updateGoDriveLicenseActivation(selectedUser.getId(), null);
			UIUtilities.addInfo(MessageFormat.format(getBundleString("info.godriveUserDeactivated"), selectedUser.getName()));
		} catch(DAOException e) {
			UIUtilities.addError(e);
		}
	}

	public void deactivateSecureMailUser() {
		if (!isRemoveSecureMailAllowed(selectedUser)) {
			UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
			return;
		}

		try {
			WebUserAPI.removeSecureMailLicense(AdminClientUIUtilities.getAdminUserSession(), selectedUser);
			UIUtilities.addInfo(MessageFormat.format(getBundleString("info.secureMailUserDeactivated"), selectedUser.getName()));
		} catch (DAOException e) {
			UIUtilities.addError(e);
		}
	}

	/**
	 * Each licence is asked once per bean; later calls return the cached flag.
	 */
	public boolean isGoDriveLicensed() {
		if (godriveLicensed == null)
			godriveLicensed = Boolean.valueOf(ProductLicenseAPI.isFeatureLicensed(ProductFeature.GODRIVE));

		return godriveLicensed.booleanValue();
	}

	public boolean isSecureMailLicensed() {
		if (secureMailLicensed == null)
			secureMailLicensed = Boolean.valueOf(ProductLicenseAPI.isFeatureLicensed(ProductFeature.SECURE_MAIL));

		return secureMailLicensed.booleanValue();
	}

	/**
	 * Called before each navigation so that returning to the list does not act on a stale row.
	 */
	private void resetSelections() {
		selectedUser = null;
		selectedUsers = null;
	}

	// Domain switching

	@Override
	public String switchDomains() {
		// Needs switch rights for the user and create rights in the target selectedDomain;
		// otherwise the admin gets the unauthorized error.
		if (isSwitchDomainsAllowed(selectedUser) && (AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.WEBUSERS_CREATE, selectedDomain))) {
			WebUserDAO webUserDAO = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getWebUserDAO();
			new WebUserVO();

			try {
				WebUserVO vo = webUserDAO.getDetails(selectedUser, true, true, false, false, -1, true);

				/* Keep only the groups mapped to an LDAP group */
				List<WebGroupVO> vLocalGroups = new ArrayList<>();
				for (WebGroupVO v : vo.getGroups()) {
					if(!StringUtilities.isEmpty(v.getLdapGroupDN()))
						vLocalGroups.add(v);
				}
				vo.setGroups(vLocalGroups);
				DomainVO newDomain = DomainAPI.getDomain(selectedDomain);
				// Two conditions block the move: the target domain rejects file-based keys the
				// user has, or the user still has pull PModes. Either returns null with an error
				// before anything is changed.
				if (!newDomain.isFileBasedKeysAllowed() && vo.isFileBasedKeysConfigured()) {
					UIUtilities.addError(MessageFormat.format(getBundleString("error.fileBasedKeysNotAllowed"), newDomain.getName()));
					return null;
				}
				if (WebUserAPI.getPullPModes(vo.getId()).size() > 0) {
					UIUtilities.addError(getBundleString("error.removePmodes"));
					return null;
				}
				// Forms, address books and Pesit partner templates are cleared from the loaded
				// record, each with a warning. The groups-removed warning is always added because
				// non-LDAP groups were dropped above.
				if (vo.getForms().size() > 0) {
					UIUtilities.addWarn(getBundleString("warn.formsRemoved"));
					vo.getForms().clear();
				}
				UIUtilities.addWarn(getBundleString("warn.groupsRemoved"));
				// Warns only when the two domains' web-docs directories differ and the user has no
				// home directory path of its own.
				if (!vo.getDomain().getWebDocsDirectory().getPath().equals(newDomain.getWebDocsDirectory().getPath())) {
					if (vo.getHomeDirectory().getPath() == null) {
						UIUtilities.addWarn(getBundleString("warn.webDocsDirectory"));
					}
				}
				if (vo.getAddressBooks().size() > 0) {
					UIUtilities.addWarn(getBundleString("warn.booksRemoved"));
					vo.getAddressBooks().clear();
				}
				if (vo.isPesitEnabled() && vo.getPesitPartner().getTemplates().size() > 0) {
					vo.getPesitPartner().getTemplates().clear();
					UIUtilities.addWarn(getBundleString("warn.pesitFileTemplatesRemoved"));
				}
				// This method writes nothing itself. The moved user goes to the edit form, which
				// is marked as changed.
				vo.setDomain(newDomain);
				EditWebUserForm form = new EditWebUserForm(vo);
				form.changesMade();
				UIUtilities.getRequest().setAttribute("editWebUserForm", form);
				resetSelections();
				return "editWebUser";
			} catch (DAOException e) {
				LOGGER.error(e.getMessage(), e);
				UIUtilities.addError(e);
				return null;
			}
		} else {
			UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
			return null;
		}
	}

	@Override
	protected DomainVO getSelectedObjectDomain() {
		// Tells the domain selector which domain the selected user is in; null when no row is
		// selected.
		if (selectedUser != null)
			return selectedUser.getDomain();

		return null;
	}

	/* Methods for extending classes to implement, used by operations */
	@Override
	protected String performAddAction() {
		// Lets the inherited add operation reuse the template-based add flow.
		return addWebUser();
	}

	@Override
	protected String performCopyAction() {
		// No copy action for web users; the null outcome keeps the current view.
		return null;
	}

	/* Localized Strings */

	private static String getBundleString(String key) {
		// Looks up the bundle for the current language on each call. A missing key makes
		// ResourceBundle.getString throw MissingResourceException.
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.security.WebUserMessages", AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}

	/**
	 * Filter-form callback that drops the model and clears table state; unlike search(event), it
	 * leaves the selection as it is.
	 */
	public void search() {
		users = null;
		UIUtilities.clearTableState(webUserDataTable);
	}

	public void clear() {
		// Also resets initialized, so the next preRender rebuilds every filter, including the
		// default user-name value.
		search();
		initialized = false;
	}

	@Override
	protected IAMAction getAddAction() {
		return IAMAction.WEBUSERS_CREATE;
	}

	public void save() {
		// Writes only when a saved filter is chosen and filterVO came from load or saveAs;
		// otherwise it does nothing.
		if (filterForm.getSelectedSavedFilter() != null && filterVO != null) {
			UserFilterUtilities.save(filterForm, filterVO);
		}
	}

	@Override
	public String getNavigationRule() {
		return "listWebUsers";
	}

	public void saveAs() {
		// Keeps the returned record so a later save updates this saved filter.
		filterVO = UserFilterUtilities.saveAs(filterForm);
	}

	public void load(String filterName) {
		// Marks the form unmodified and clears table state before loading the named filter into
		// the form.
		filterForm.setFilterModified(false);
		UIUtilities.clearTableState(webUserDataTable);
		filterVO = UserFilterUtilities.load(filterForm, filterName);
	}

	public String manageFilters() {
		// Passes this form to the manage page so that page can call back into it.
		UIUtilities.getRequest().setAttribute("manageFiltersForm", new  ManageFiltersForm(this));
		return "manageFilters";
	}
}
