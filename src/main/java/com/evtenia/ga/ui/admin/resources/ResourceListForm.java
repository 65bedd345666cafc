/*
 * Backs the admin page that lists resources of one selected type. It builds a lazily created
 * ResourceDataModel, tracks a single-row selection and a multi-row selection, and turns menu
 * actions into navigation outcomes by putting a prepared form (configure, view, promote, import
 * and others) into the request. Most actions first check IAM actions through
 * AdminClientUIUtilities and report failures as UIUtilities messages instead of throwing. Per-row
 * menu visibility comes from the is...Allowed methods, whose results are memoised in
 * cachedPermissions under a permission name plus resource id. That cache is replaced whenever
 * getDataModel rebuilds the model, so nulling dataModel reloads rows and drops cached permissions
 * together. Domain lists, add gating and the selected domain come from AbstractDomainSelector,
 * which calls back through the overridden hooks.
 */
package com.evtenia.ga.ui.admin.resources;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.j2ee.ZipDownloadRequest;
import com.evtenia.dpa.j2ee.forms.resources.ImportResourceForm;
import com.evtenia.dpa.jsf.JSFUtilities;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.ga.core.addon.AddonCache;
import com.evtenia.ga.core.addon.CachedAddon;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.resource.ResourceAPI;
import com.evtenia.ga.core.zip.ZipUtilities;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.resource.ResourceTypeVO;
import com.evtenia.ga.data.db.resource.ResourceVO;
import com.evtenia.ga.projects.addons.AddonType;
import com.evtenia.ga.projects.resources.CloudConnectorResource;
import com.evtenia.ga.projects.resources.Resource;
import com.evtenia.ga.projects.resources.ResourceTester;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.auditlogs.JobFileAuditLogForm;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.admin.domains.AbstractDomainSelector;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.ReturnFormInterface;
import com.evtenia.ga.ui.core.util.SortOrder;
import com.evtenia.projects.context.DomainContext;

import ipworkszip.Zip;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;

import org.primefaces.component.datatable.DataTable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class ResourceListForm.
 */
public class ResourceListForm extends AbstractDomainSelector implements Serializable, ReturnFormInterface {
    private static final long serialVersionUID = 3725291533068170774L;
    private static Logger LOGGER = LoggerFactory.getLogger(ResourceListForm.class);

    // Permissions constants to help with the cachedPermissions map keys
    private static final String SEPARATOR1_PERM = "SEPARATOR1";
    private static final String EDIT_PERM = "EDIT";
    private static final String COPY_SINGLE_DOMAIN_PERM = "COPY_SINGLE_DOMAIN";
    private static final String COPY_MULTI_DOMAIN_PERM = "COPY_MULTI_DOMAIN";
    private static final String DELETE_PERM = "DELETE";
    private static final String VIEW_PERM = "VIEW";
    private static final String TEST_PERM = "TEST";
    private static final String MORE_INFO_PERM = "MORE_INFO";
    private static final String WHERE_USED_PERM = "WHERE_USED";
    private static final String FILE_ACTIVITY_PERM = "FILE_ACTIVITY";
    private static final String CHANGE_HISTORY_PERM = "CHANGE_HISTORY";
    private static final String EXPORT_PERM = "EXPORT";
    private static final String PROMOTE_PERM = "PROMOTE";
    private static final String MANAGE_PERMISSIONS_PERM = "MANAGE_PERMISSIONS";
    private static final String MORE_ACTIONS_PERM = "MORE_ACTIONS";
    /**
     * Unlike the other keys, this one caches a "disabled" flag, so a stored true hides the
     * checkbox rather than allowing an action.
     */
    private static final String CHECKBOX_DISABLED_PERM = "CHECKBOX_DISABLED";

    /** The selected resource type. */
    private String selectedResourceType = null;

    /** The data model. */
    private ResourceDataModel dataModel = null;

    /** The resources data table. */
    private DataTable resourcesDataTable = null;

    /** The selected resource. */
    private ResourceVO selectedResource = null;

    /** The selected resources. */
    private ResourceVO[] selectedResources = null;

    /** The name filter. */
    private String resourceName = null;

    /** The sort column. */
    private String sortColumn = null;

    /** The sort order. */
    private String sortOrder = null;

    /**
     * Distinguishes the first initialize call, which clears the whole table state, from later
     * calls, which only clear cached table rows.
     */
    private boolean initialized = false;

    /**
     * Cloud connector chosen in the add dialog. addResource reads its UUID when the new resource
     * is a CloudConnectorResource, so it must be set before adding a resource of that kind.
     */
    private CachedAddon selectedConnector = null;
    /**
     * Enabled cloud connector add-ons, loaded and sorted once on first access and then reused for
     * the life of this form.
     */
    private List<CachedAddon> availableConnectors = null;

    /**
     * Created lazily by getResourceTester. testResource nulls it first, so each test run starts
     * with a fresh tester.
     */
    private ResourceTester resourceTester = null;

    /**
     * Memo of permission results keyed "PERMISSION:id", for example "EDIT:42". It stays null until
     * resetPermissionCache runs, which getDataModel does when it builds a model, so the permission
     * checks depend on the data model having been built first.
     */
    private Map<String, Boolean> cachedPermissions = null;

    /**
     * The Constructor.
     */
    public ResourceListForm() {
        /*
         * The ResourceTypeListForm object is being used as storage for the
         * currently selected resource type so that object is first
         * retrieved from the Request and the resource type is obtained from it.
         */
        ResourceTypeListForm form = (ResourceTypeListForm) UIUtilities.getRequest()
                .getAttribute("resourceTypeListForm");
        // No list form in the request (for example on a direct request) gives a fresh
        // ResourceTypeListForm, so the selected type comes from that form's default.
        if (form == null) {
            form = new ResourceTypeListForm();
        }
        this.selectedResourceType = form.getSelectedResourceType();
        // The list starts sorted by name, ascending, until the page changes these values through
        // the setters.
        this.sortColumn = ResourceDataModel.SortColumn.NAME.label;
        this.sortOrder = SortOrder.ASCENDING.getLongCode();
    }

    public void initialize() {
        // Messages stored in the session by an earlier request are shown on every call, both on
        // the first call and on later ones.
        UIUtilities.addMessagesFromSession();
        if (!this.initialized) {
            this.initialized = true;
            // On the first render the bound table's whole state (paging, sorting, filters) is
            // cleared. Later renders only drop cached row data, so the user's table position is
            // kept.
            UIUtilities.clearTableState(this.resourcesDataTable);
        } else {
            UIUtilities.clearCachedTableStateRows();
        }
    }

    /**
     * Gets the selected resource type.
     *
     * @return the selected resource type
     */
    public String getSelectedResourceType() {
        return this.selectedResourceType;
    }

    /**
     * Sets the selected resource type.
     *
     * @param resourceType
     *            the new selected resource type
     */
    public void setSelectedResourceType(final String resourceType) {
        this.selectedResourceType = resourceType;
    }

    /**
     * Gets the page title.
     *
     * @return the page title
     */
    public String getPageTitle() {
        // Without a selected type the generic title is used. Otherwise the type code picks a label
        // such as "label.resourceType.cc", and a missing label also falls back to the generic
        // title instead of failing the page.
        if (this.selectedResourceType == null) {
            return getBundle().getString("defaultPageTitle");
        }
        String typeDescription = null;
        try {
            typeDescription = getResourceTypesBundle().getString("label.resourceType." + this.selectedResourceType);
        } catch (final MissingResourceException exception) {
            return getBundle().getString("defaultPageTitle");
        }
        // The type label is substituted into the bundle's "pageTitle" pattern with MessageFormat.
        return MessageFormat.format(getBundle().getString("pageTitle"), typeDescription);
    }

    /**
     * Gets the page heading.
     *
     * @return the page heading
     */
    public String getPageHeading() {
        // Same fallback rules as getPageTitle, but with the heading keys. A null type or a missing
        // type label yields "defaultPageHeading".
        if (this.selectedResourceType == null) {
            return getBundle().getString("defaultPageHeading");
        }
        String typeDescription = null;
        try {
            typeDescription = getResourceTypesBundle().getString("label.resourceType." + this.selectedResourceType);
        } catch (final MissingResourceException exception) {
            return getBundle().getString("defaultPageHeading");
        }
        return MessageFormat.format(getBundle().getString("pageHeading"), typeDescription);
    }

    /**
     * Gets the adds the resource link text.
     *
     * @return the adds the resource link text
     */
    public String getAddResourceLinkText() {
        if (this.selectedResourceType == null) {
            return getBundle().getString("defaultAddResourceLink");
        }
        String typeDescription = null;
        try {
            // Uses the "label.resource." key family rather than "label.resourceType.", so the link
            // names a single resource of the type, not the type itself.
            typeDescription = getResourceTypesBundle().getString("label.resource." + this.selectedResourceType);
        } catch (final MissingResourceException exception) {
            return getBundle().getString("defaultAddResourceLink");
        }
        return MessageFormat.format(getBundle().getString("linkAddResource"), typeDescription);
    }

    public String getPageSizes() {
        // Page-size choices and the current size come from the user's stored list preferences, not
        // from this form.
        return AdminClientUIUtilities.getUserPreferences().getListResourcesPreferences()
                .getAllowedPageSizesCommaSeparated();
    }

    public int getCurrentPageSize() {
        return AdminClientUIUtilities.getUserPreferences().getListResourcesPreferences().getPageSizeElement();
    }

    /**
     * Filters the data.
     */
    public void filter() {
        // Dropping the model makes the next getDataModel call rebuild it with the current name
        // filter. That rebuild also resets selections, cached permissions and table state.
        this.dataModel = null;
    }

    /**
     * Refresh resources.
     */
    public void refreshResources() {
        this.dataModel = null;
        // Unlike filter, this also clears the name filter, so the rebuilt model shows all
        // resources of the type.
        this.resourceName = null;
    }

    /**
     * Setup and forward the user to the configure resource form for a new resource.
     *
     * @return the navigation outcome
     */
    public String addResource() {
        // A user without the global create action gets an error, and the null outcome keeps the
        // current page.
        if (!AdminClientUIUtilities.doesUserHaveAction(IAMAction.RESOURCES_CREATE)) {
            UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized",
                    AdminClientUIUtilities.getCurrentLanguage()));
            return null;
        }

        final ResourceTypeVO rTypeVO = new ResourceTypeVO();
        // Only the code is set on this lookup object; getTypeDetails uses it to fetch the full
        // type record, including the bean class to instantiate.
        rTypeVO.setCode(this.selectedResourceType);

        // Runs before selectedDomain is read below, so the domain set on the new resource is the
        // one that method settles on.
        this.prepareSelectedDomain();

        try {
            final ResourceTypeVO resourceType = ResourceAPI.getTypeDetails(AdminClientUIUtilities.getAdminUserSession(),
                    rTypeVO);
            final DomainVO domainVO = DomainAPI.getDomain(this.selectedDomain);

            // The resource object is created by reflection from the type's bean class, so a bad
            // class name or an inaccessible or abstract class lands in the catch blocks below.
            final Resource resourceObject = (Resource) Class.forName(resourceType.getBeanClass()).newInstance();
            // When adding a Cloud Connector Resource, the user selects the
            // Connector type
            // which turns out to be the Connector UUID and it needs to be
            // set in the CloudConnector object
            if (resourceObject instanceof CloudConnectorResource) {
                final CloudConnectorResource connectorResource = (CloudConnectorResource) resourceObject;
                connectorResource.setConnectorUUID(this.selectedConnector.getAddonUUID());
            }
            final ResourceVO newResource = new ResourceVO();
            newResource.setType(this.selectedResourceType);
            newResource.setResourceObject(resourceObject);
            newResource.setDomain(domainVO);

            // The true flag is passed only here, for a brand-new resource; edit, copy and
            // switch-domain pass false.
            final ConfigureResourceForm configureResourceForm = new ConfigureResourceForm(newResource, true);

            UIUtilities.getRequest().setAttribute("configureResourceForm", configureResourceForm);
            // Selections are cleared once the outcome is fixed, so returning to the list does not
            // keep a stale row selected.
            resetSelections();
            return "configureResource";
        } catch (final DAOException e) {
            UIUtilities.addError(e);
            LOGGER.error(e.getMessage(), e);
        } catch (final ClassNotFoundException e) {
            UIUtilities.addError(e);
            LOGGER.error(e.getMessage(), e);
        } catch (final InstantiationException e) {
            UIUtilities.addError(e);
            LOGGER.error(e.getMessage(), e);
        } catch (final IllegalAccessException e) {
            UIUtilities.addError(e);
            LOGGER.error(e.getMessage(), e);
        }
        // Any lookup or reflection failure is reported and logged, and the user stays on the list
        // outcome.
        return "listResources";
    }

    public String copyResource() {
        ResourceVO resource = null;
        // Copying needs view rights on the source resource and manage rights in the source
        // resource's domain; failing either gives an unauthorized error.
        if (!AdminClientUIUtilities.doesUserHaveResourceAction(IAMAction.RESOURCES_VIEW, this.selectedResource)
                || !AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.RESOURCES_MANAGE,
                        this.selectedResource.getDomain())) {
            UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized",
                    AdminClientUIUtilities.getCurrentLanguage()));
            return null;
        }

        ResourceVO selectedResource = this.selectedResource;
        try {
            // The full details are loaded because the list row may not carry the complete resource
            // object that is copied below.
            resource = ResourceAPI.getDetails(AdminClientUIUtilities.getAdminUserSession(), selectedResource);
        } catch (final DAOException e) {
            UIUtilities.addError(e);
            LOGGER.error(e.getMessage(), e);
            return "listResources";
        }

        try {
            final Resource resourceObject = resource.getResourceObject();
            // The prefix adds 8 characters and the result is cut to 50. For example, a
            // 45-character name becomes 53 characters and is cut to its first 50, so the end of
            // the original name is lost.
            String copyName = "Copy of " + resourceObject.getResourceName();
            final int maxNameLength = 50;
            if (copyName.length() > maxNameLength) {
                copyName = copyName.substring(0, (maxNameLength));
            }
            resourceObject.setResourceName(copyName);
            // The id is set to 0 on the loaded copy, so the configure form works with a record
            // whose id is not the source's.
            resource.setId(0);
            resource.setName(copyName);
            resource.setResourceObject(resourceObject);
            // A selectedDomain of 0 keeps the source resource's domain. Any other value moves the
            // copy to that domain and rebinds the resource object to the new domain's context and
            // the current user.
            if (this.selectedDomain != 0) {
                final DomainVO domain = DomainAPI.getDomain(this.selectedDomain);
                resource.setDomain(domain);
                final DomainContext context = DomainAPI.createContext(domain);
                resourceObject.setDomainContext(context);
                resourceObject.setUserPrincipal(AdminClientUIUtilities.getCurrentPrincipal());
                // A copy that uses file-based keys cannot move into a domain that disallows them;
                // the domain name is put into the error and no configure form is created.
                if (!context.isFileBasedKeysAllowed() && resourceObject.isFileBasedKeysConfigured()) {
                    final String filteredErrorMessage = MessageFormat
                            .format(getBundle().getString("error.fileBasedKeysNotAllowed"), domain.getName());
                    UIUtilities.addError(filteredErrorMessage);
                    return "listResources";
                }
            }

            final ConfigureResourceForm configureResourceForm = new ConfigureResourceForm(resource, false);
            // Simulate that a change was made.
            configureResourceForm.changesMade();
            UIUtilities.getRequest().setAttribute("configureResourceForm", configureResourceForm);
            // The model is dropped here, rather than calling resetSelections, so the list is
            // rebuilt (and selections cleared) when the user comes back.
            this.dataModel = null;
            return "configureResource";
        } catch (final DAOException exception) {
            UIUtilities.addError(exception);
            LOGGER.error(exception.getMessage(), exception);
            return "listResources";
        }
    }

    public String viewResourceInfo() {
        // Viewing is allowed through either resource-level view rights or the global view-only
        // action; only when both are missing is the error shown.
        if (!AdminClientUIUtilities.doesUserHaveResourceAction(IAMAction.RESOURCES_VIEW, this.selectedResource)
                && !AdminClientUIUtilities.doesUserHaveAction(IAMAction.RESOURCES_VIEWONLY)) {
            UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized",
                    AdminClientUIUtilities.getCurrentLanguage()));
            return null;
        }

        // The selected row object is passed as is, with no details lookup, unlike viewResource,
        // which loads full details first.
        final ViewResourceInfoForm viewResourceInfoForm = new ViewResourceInfoForm(this.selectedResource);
        UIUtilities.getRequest().setAttribute("viewResourceInfoForm", viewResourceInfoForm);
        resetSelections();
        return "viewResourceInfo";
    }

    public String viewResource() {
        if (!AdminClientUIUtilities.doesUserHaveResourceAction(IAMAction.RESOURCES_VIEW, this.selectedResource)
                && !AdminClientUIUtilities.doesUserHaveAction(IAMAction.RESOURCES_VIEWONLY)) {
            UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized",
                    AdminClientUIUtilities.getCurrentLanguage()));
            return null;
        }

        ResourceVO resource = null;
        final ResourceVO selectedResource = this.selectedResource;
        try {
            // Full details are loaded for the read-only view; a load failure returns to the list
            // with the error shown.
            resource = ResourceAPI.getDetails(AdminClientUIUtilities.getAdminUserSession(), selectedResource);
        } catch (final DAOException e) {
            UIUtilities.addError(e);
            LOGGER.error(e.getMessage(), e);
            return "listResources";
        }

        final ViewResourceForm viewResourceForm = new ViewResourceForm(resource);
        UIUtilities.getRequest().setAttribute("viewResourceForm", viewResourceForm);
        resetSelections();

        return "viewResource";
    }

    public String viewResourceReferences() {
        if (!AdminClientUIUtilities.doesUserHaveResourceAction(IAMAction.RESOURCES_VIEW, this.selectedResource)
                && !AdminClientUIUtilities.doesUserHaveAction(IAMAction.RESOURCES_VIEWONLY)) {
            UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized",
                    AdminClientUIUtilities.getCurrentLanguage()));
            return null;
        }

        ResourceVO resource = null;
        final ResourceVO selectedResource = this.selectedResource;
        try {
            // The references view is built from the fully loaded resource, with the same
            // view-rights rule as viewResource.
            resource = ResourceAPI.getDetails(AdminClientUIUtilities.getAdminUserSession(), selectedResource);
        } catch (final DAOException e) {
            UIUtilities.addError(e);
            LOGGER.error(e.getMessage(), e);
            return "listResources";
        }

        final ResourceReferenceForm resourceReferenceForm = new ResourceReferenceForm(resource);
        UIUtilities.getRequest().setAttribute("resourceReferenceForm", resourceReferenceForm);
        resetSelections();
        return "resourceReference";
    }

    public String viewFileActivity() {
        // Only the global job-view action is checked, not any right on the resource, because the
        // audit log is filtered by the resource's name.
        if (!AdminClientUIUtilities.doesUserHaveAction(IAMAction.JOBS_VIEW)) {
            UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized",
                                                                 AdminClientUIUtilities.getCurrentLanguage()));
            return null;
        }

        // Unlike the other view actions, the selection is not reset here.
        JobFileAuditLogForm jobFileAuditLogForm = new JobFileAuditLogForm(this.selectedResource.getName());

        UIUtilities.getRequest().setAttribute("jobFileAuditLogForm", jobFileAuditLogForm);

        return "jobFileAuditLog";
    }

    public String showChanges() {
        if (!AdminClientUIUtilities.doesUserHaveResourceAction(IAMAction.RESOURCES_VIEW, this.selectedResource)
                && !AdminClientUIUtilities.doesUserHaveAction(IAMAction.RESOURCES_VIEWONLY)) {
            UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized",
                    AdminClientUIUtilities.getCurrentLanguage()));
            return null;
        }

        final ResourceChangeHistoryForm form = new ResourceChangeHistoryForm(this.selectedResource);
        UIUtilities.getRequest().setAttribute("resourceChangeHistoryForm", form);
        resetSelections();
        // The navigation outcome comes from the history form itself rather than from a fixed
        // string.
        return form.getNavigationRule();
    }

    public String exportResource() {
        // Export needs the export action on the resource plus manage rights in its domain, and the
        // error names the resource.
        if (!AdminClientUIUtilities.doesUserHaveResourceAction(IAMAction.RESOURCES_EXPORT, this.selectedResource)
                || !AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.RESOURCES_MANAGE,
                        this.selectedResource.getDomain())) {
            final String errorMessage = MessageFormat.format(getBundle().getString("error.noExportPermission"),
                    this.selectedResource.getName());
            UIUtilities.addError(errorMessage);
            return null;
        }

        try {
            // The resource is encoded to bytes and streamed back as "<name>.xml". Any Throwable,
            // including encoding errors, becomes a page error instead of a failed request.
            byte[] resourceBytes = prepareResourceToExport(this.selectedResource);
            JSFUtilities.sendBytes(resourceBytes, this.selectedResource.getName() + ".xml");
        } catch (Throwable t) {
            UIUtilities.addError(t);
            LOGGER.error(t.getMessage(), t);
        }

        return "listResources";
    }

    public String exportResources() {
        Zip exportedZip = null;
        try {
            // A null or empty selection shows "no resources selected" and stays on the page.
            if (this.selectedResources == null || this.selectedResources.length < 1) {
                String errorMessage = getBundle().getString("error.noResourcesSelected");
                UIUtilities.addError(errorMessage);
                return null;
            }
            // With exactly one selection the single-resource path is used, so the download is a
            // plain XML file rather than a zip with one entry.
            if (this.selectedResources.length == 1) {
                this.selectedResource = this.selectedResources[0];
                return exportResource();
            }
            // Ensure the user has permission to export each resource
            for (ResourceVO selectedResource : this.selectedResources) {
                if (!AdminClientUIUtilities.doesUserHaveResourceAction(IAMAction.RESOURCES_EXPORT, selectedResource)
                        || !AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.RESOURCES_MANAGE,
                                selectedResource.getDomain())) {
                    final String errorMessage = MessageFormat
                            .format(getBundle().getString("error.noExportPermission"), selectedResource.getName());
                    UIUtilities.addError(errorMessage);
                    return null;
                }
            }
            exportedZip = ZipUtilities.createZip();

            for (ResourceVO selectedResource : this.selectedResources) {
                byte[] exportedResource = prepareResourceToExport(selectedResource);
                ByteArrayInputStream is = new ByteArrayInputStream(exportedResource);
                // Each entry is named "<name>.xml" and stamped with the resource's modified time.
                // The stream's available() gives the full entry length because it wraps an
                // in-memory array.
                ZipUtilities.addFile(exportedZip, is, selectedResource.getName() + ".xml",
                        selectedResource.getModifiedOn().getTime(), is.available());
            }
            // Send the zip file
            ZipDownloadRequest zipRequest = new ZipDownloadRequest(exportedZip, "resources.zip", null);
            // The download request is put in the session under the shared download key; sendFile
            // then serves whatever request is stored there.
            UIUtilities.getSession().setAttribute(SessionAttributes.DOWNLOAD_REQUEST.getAttributeKey(), zipRequest);
            JSFUtilities.sendFile();
        } catch (Throwable t) {
            // On any failure the partly built zip is reset before the error is reported.
            ZipUtilities.resetZip(exportedZip);
            UIUtilities.addError(t);
            LOGGER.error(t.getMessage(), t);
            return null;
        }
        return "listResources";
    }

    private byte[] prepareResourceToExport(ResourceVO selectedResource) throws Throwable {
        // Loads the resource object for encoding. When it carries no domain name, the name is
        // copied from the VO's domain, so the exported XML always names a domain when the VO has
        // one.
        Resource resource = ResourceAPI.getResourceObject(AdminClientUIUtilities.getAdminUserSession(),
                selectedResource);
        if (resource.getDomainName() == null) {
            resource.setDomainName(selectedResource.getDomain().getName());
        }
        return ResourceAPI.encode(AdminClientUIUtilities.getAdminUserSession(), resource);
    }

    public String importXml() {
        return importResource("xml");
    }

    public String importZip() {
        return importResource("zip");
    }

    private String importResource(String format) {
        // Import is only supported in ADMIN mode and AddResourcesAllowed && At
        // least one domain loaded
        if (AdminClientUIUtilities.isAgentMode() || !isAddAllowed() || getDomainsForAdd().size() == 0) {
            UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized",
                    AdminClientUIUtilities.getCurrentLanguage()));
            return null;
        }
        // This form is passed as the return target, so the import form can come back to
        // "listResources" through getNavigationReturnOutcome.
        ImportResourceForm importForm = new ImportResourceForm(format, this);
        UIUtilities.getRequest().setAttribute("importResourceForm", importForm);
        this.selectedResources = null;
        return "importResource";
    }

    public String editResource() {
        // Editing needs the edit action on the resource and manage rights in its current domain.
        if (!AdminClientUIUtilities.doesUserHaveResourceAction(IAMAction.RESOURCES_EDIT, this.selectedResource)
                || !AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.RESOURCES_MANAGE,
                        this.selectedResource.getDomain())) {
            UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized",
                    AdminClientUIUtilities.getCurrentLanguage()));
            return null;
        }

        ResourceVO resource = null;
        final ResourceVO selectedResource = this.selectedResource;
        try {
            resource = ResourceAPI.getDetails(AdminClientUIUtilities.getAdminUserSession(), selectedResource);
            final ConfigureResourceForm configureResourceForm = new ConfigureResourceForm(resource, false);
            UIUtilities.getRequest().setAttribute("configureResourceForm", configureResourceForm);
            resetSelections();
            return "configureResource";
        } catch (final DAOException e) {
            UIUtilities.addError(e);
            LOGGER.error(e.getMessage(), e);
            return "listResources";
        }
    }

    public String switchResourceDomain() {
        // Moving needs switch-domain rights on the resource and create rights in the target
        // selectedDomain, so both source and target domains are checked.
        if (!isSwitchDomainAllowed(this.selectedResource)
                || !AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.RESOURCES_CREATE,
                        this.selectedDomain)) {
            UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized",
                    AdminClientUIUtilities.getCurrentLanguage()));
            return null;
        }
        ResourceVO resource = null;
        final ResourceVO selectedResource = this.selectedResource;
        try {
            resource = ResourceAPI.getDetails(AdminClientUIUtilities.getAdminUserSession(), selectedResource);
            // This validation runs before any domain change; a DAOException from this block is
            // reported and the user stays on the list.
            ResourceAPI.validateResourceNotWebocs(resource);
            final Resource resourceObject = resource.getResourceObject();
            DomainVO domain = DomainAPI.getDomain(this.selectedDomain);
            // The domain and the domain context are both replaced, so the resource object is
            // checked against the target domain's rules below.
            resource.setDomain(domain);
            final DomainContext context = DomainAPI.createContext(domain);
            resourceObject.setDomainContext(context);
            if (!context.isFileBasedKeysAllowed() && resourceObject.isFileBasedKeysConfigured()) {
                final String filteredErrorMessage = MessageFormat
                        .format(getBundle().getString("error.fileBasedKeysNotAllowed"), domain.getName());
                UIUtilities.addError(filteredErrorMessage);
                return "listResources";
            }
            resource.setResourceObject(resourceObject);
            final ConfigureResourceForm configureResourceForm = new ConfigureResourceForm(resource, false);
            // Simulate that a change was made.
            configureResourceForm.changesMade();
            UIUtilities.getRequest().setAttribute("configureResourceForm", configureResourceForm);
            resetSelections();
            return "configureResource";
        } catch (final DAOException e) {
            UIUtilities.addError(e);
            LOGGER.error(e.getMessage(), e);
            return "listResources";
        }
    }

    public String deleteResource() {
        // The count returned by delete (0 when denied or failed) is inserted into the info
        // message, so a denied delete shows both its error and a zero-count message.
        final int deleted = this.delete(this.selectedResource);
        final String filteredMessage = MessageFormat.format(getBundle().getString("info.resourceDeleted"), deleted);
        UIUtilities.addInfo(filteredMessage);
        this.dataModel = null;
        return "listResources";
    }

    public String testResource() {
        this.resourceTester = null;
        final ResourceVO selectedResource = this.selectedResource;
        try {
            // The permission is recomputed here (useCache false) instead of reusing the cached
            // menu result.
            if (isTestResourceAllowed(this.selectedResource, false)) {
                final ResourceVO resourceVO = ResourceAPI.getDetails(AdminClientUIUtilities.getAdminUserSession(),
                        selectedResource);
                // The test runs on the fully loaded resource object with the resource's id. The
                // outcome is null either way, so the page stays where it is and shows the tester's
                // result.
                getResourceTester().test(resourceVO.getResourceObject(), resourceVO.getId());
            } else {
                UIUtilities.addError(getBundle().getString("error.noTestPermission"));
            }
        } catch (final DAOException exception) {
            UIUtilities.addError(exception);
            LOGGER.error(exception.getMessage(), exception);
        }

        return null;
    }

    /**
     * Perform the delete action.
     *
     * @return name of the outcome to render following the delete event
     */
    public String deleteResources() {
        if (this.selectedResources == null || this.selectedResources.length < 1) {
            UIUtilities.addError(getBundle().getString("error.noResourcesSelected"));
            return null;
        }
        int deletedResources = 0;
        // Each resource is deleted on its own and the counts are summed. A denied or failing item
        // adds 0 but does not stop the rest; for example, 3 selected with one denied reports 2 of
        // 3.
        for (final ResourceVO curResource : this.selectedResources) {
            deletedResources += delete(curResource);
        }
        final String deletedResourcesInfo = MessageFormat.format(getBundle().getString("info.resourcesDeleted"),
                deletedResources, this.selectedResources.length);
        UIUtilities.addInfo(deletedResourcesInfo);
        this.dataModel = null;
        return "listResources";
    }

    private int delete(ResourceVO resourceVO) {
        int resourcesDeleted = 0;
        try {
            // The full resource object is loaded before the delete
            final Resource resourceObject = ResourceAPI.getResourceObject(AdminClientUIUtilities.getAdminUserSession(),
                    resourceVO);
            resourceVO.setResourceObject(resourceObject);
            if (!AdminClientUIUtilities.doesUserHaveResourceAction(IAMAction.RESOURCES_DELETE, resourceVO)
                    || !AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.RESOURCES_MANAGE,
                            resourceVO.getDomain())) {
                final String errorMessage = MessageFormat
                        .format(getBundle().getString("error.noDeletePermission"), resourceVO.getName());
                UIUtilities.addError(errorMessage);
                return 0;
            }
            // The number from ResourceAPI.delete is passed back as is; on a DAOException the
            // counter stays 0 and the error is shown.
            resourcesDeleted = ResourceAPI.delete(AdminClientUIUtilities.getAdminUserSession(), resourceVO);
        } catch (final DAOException daoException) {
            LOGGER.error(daoException.getMessage(), daoException);
            UIUtilities.addError(daoException);
        }
        return resourcesDeleted;
    }

    public String showPermissions() {
        // Opens the permissions page for the selected row; the menu item is shown only when
        // isManageResourcePermissionsAllowed is true.
        final ResourcePermissionsForm resourcePermissionsForm = new ResourcePermissionsForm(this.selectedResource);
        UIUtilities.getRequest().setAttribute("resourcePermissionsForm", resourcePermissionsForm);
        resetSelections();
        return "resourcePermissions";
    }

    public String promoteResources() {
        if (this.selectedResources == null || this.selectedResources.length < 1) {
            String errorMessage = getBundle().getString("error.noResourcesSelected");
            UIUtilities.addError(errorMessage);
            return null;
        }
        // Ensure the user has permission to promote each resource
        for (ResourceVO selectedResource : this.selectedResources) {
            if (!AdminClientUIUtilities.doesUserHaveResourceAction(IAMAction.RESOURCES_PROMOTE, selectedResource)
                    || !AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.RESOURCES_MANAGE,
                            selectedResource.getDomain())) {
                final String errorMessage = MessageFormat
                        .format(getBundle().getString("error.noPromotePermission"), selectedResource.getName());
                UIUtilities.addError(errorMessage);
                return null;
            }
        }
        // The array is wrapped as a fixed-size list view for the promote form, and resetSelections
        // then only clears this form's reference to it.
        final List<ResourceVO> resourcesToPromote = Arrays.asList(this.selectedResources);
        final PromoteResourcesForm promoteForm = new PromoteResourcesForm(resourcesToPromote);
        UIUtilities.getRequest().setAttribute("promoteResourcesForm", promoteForm);
        resetSelections();
        return "promoteResources";
    }

    public String promoteResource() {
        if (!AdminClientUIUtilities.doesUserHaveResourceAction(IAMAction.RESOURCES_PROMOTE, this.selectedResource)
                || !AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.RESOURCES_MANAGE,
                        this.selectedResource.getDomain())) {
            final String errorMessage = MessageFormat.format(getBundle().getString("error.noPromotePermission"),
                    this.selectedResource.getName());
            UIUtilities.addError(errorMessage);
            return null;
        }
        // A single selection is wrapped in a one-element list, so the same promote form handles
        // both single and multi promotion.
        List<ResourceVO> list = new ArrayList<ResourceVO>(1);
        list.add(this.selectedResource);
        final PromoteResourcesForm promoteForm = new PromoteResourcesForm(list);
        UIUtilities.getRequest().setAttribute("promoteResourcesForm", promoteForm);
        resetSelections();
        return "promoteResources";
    }

    @Override
    protected List<DomainVO> getFilteredDomains() {
        // Works on a copy of the inherited domain list, so removing entries does not change that
        // list.
        List<DomainVO> filteredDomains = new ArrayList<>(domains);
        Iterator<DomainVO> dIter = filteredDomains.iterator();
        while (dIter.hasNext()) {
            DomainVO domVO = dIter.next();
            // Each domain is fetched again by id, so the enabled flag and key settings are current
            // rather than taken from the cached list entry.
            DomainVO domain = DomainAPI.getDomain(domVO.getId());
            if (!domain.isEnabled()) {
                dIter.remove();
            } else if ((this.selectedResourceType != null)
                    && (this.selectedResourceType.equalsIgnoreCase("pgpKeyRing"))
                    && (!domain.isFileBasedKeysAllowed())) {
                dIter.remove();
                continue;
            }
        }
        return filteredDomains;
    }

    public List<CachedAddon> getAvailableConnectors() {
        // Cached after the first lookup
        if (this.availableConnectors == null) {
            this.availableConnectors = AddonCache.getInstance().getEnabledAddons(AddonType.CLOUD_CONNECTOR);
            // Sorted once by CachedAddon's natural ordering before caching.
            Collections.sort(availableConnectors);
        }
        return this.availableConnectors;
    }

    @Override
    protected DomainVO getSelectedObjectDomain() {
        // Lets the base class know the domain of the current selection; with no selection it gets
        // null.
        if (this.selectedResource != null) {
            return this.selectedResource.getDomain();
        }
        return null;
    }

    @Override
    protected String switchDomains() {
        // The base class triggers the domain move through this hook after the user picks a target
        // domain.
        return switchResourceDomain();
    }

    @Override
    protected String performAddAction() {
        return addResource();
    }

    @Override
    protected String performCopyAction() {
        return copyResource();
    }

    /**
     * @param event the event
     */
    public void rowClicked(final ActionEvent event) {
        // A row click stores that row's object as the single selection used by the per-row
        // actions.
        this.selectedResource = (ResourceVO) TableUtilities.getSelectedRowObject(event);
    }

    /**
     * Gets the data model.
     *
     * @return the data model
     */
    public ResourceDataModel getDataModel() {
        if (this.dataModel == null) {
            // A rebuild starts with an empty permission cache, so per-row checks are recomputed
            // against the new rows.
            resetPermissionCache();
            this.dataModel = new ResourceDataModel(this.selectedResourceType, this.resourceName);
            // Selections are cleared and table state reset because the old row objects and paging
            // may not match the new model.
            resetSelections();
            UIUtilities.clearTableState(this.resourcesDataTable);
        }
        return this.dataModel;
    }

    private void resetSelections() {
        this.selectedResource = null;
        this.selectedResources = null;
    }

    /**
     * Sets the data model.
     *
     * @param dataModel
     *            the new data model
     */
    public void setDataModel(final ResourceDataModel dataModel) {
        this.dataModel = dataModel;
    }

    /**
     * Gets the selected resource.
     *
     * @return the selected resource
     */
    public ResourceVO getSelectedResource() {
        return this.selectedResource;
    }

    /**
     * Sets the selected resource.
     *
     * @param selectedResource
     *            the new selected resource
     */
    public void setSelectedResource(final ResourceVO selectedResource) {
        this.selectedResource = selectedResource;
    }

    /**
     * @return the selectedResources
     */
    public ResourceVO[] getSelectedResources() {
        return this.selectedResources;
    }

    /**
     * @param selectedResources the selectedResources to set
     */
    public void setSelectedResources(final ResourceVO[] selectedResources) {
        this.selectedResources = selectedResources;
    }

    /**
     * Gets the resources data table.
     *
     * @return the resources data table
     */
    public DataTable getResourcesDataTable() {
        return this.resourcesDataTable;
    }

    /**
     * Sets the resources data table.
     *
     * @param resourcesDataTable
     *            the new resources data table
     */
    public void setResourcesDataTable(final DataTable resourcesDataTable) {
        this.resourcesDataTable = resourcesDataTable;
    }

    /**
     * Gets the name filter.
     *
     * @return the name filter
     */
    public String getResourceName() {
        return this.resourceName;
    }

    /**
     * Sets the name filter.
     *
     * @param nameFilter
     *            the new name filter
     */
    public void setResourceName(final String nameFilter) {
        this.resourceName = nameFilter;
    }

    /**
     * Gets the sort column.
     *
     * @return the sort column
     */
    public String getSortColumn() {
        return this.sortColumn;
    }

    /**
     * Sets the sort column.
     *
     * @param sortColumn
     *            the new sort column
     */
    public void setSortColumn(final String sortColumn) {
        this.sortColumn = sortColumn;
    }

    /**
     * Gets the sort order.
     *
     * @return the sort order
     */
    public String getSortOrder() {
        return this.sortOrder;
    }

    /**
     * Sets the sort order.
     *
     * @param sortOrder
     *            the new sort order
     */
    public void setSortOrder(final String sortOrder) {
        this.sortOrder = sortOrder;
    }

    /* (non-Javadoc)
     * @see com.evtenia.ga.ui.core.forms.ReturnFormInterface#getNavigationReturnOutcome() */
    @Override
    public String getNavigationReturnOutcome() {
        return "listResources";
    }

    /* (non-Javadoc)
     * @see com.evtenia.ga.ui.core.forms.ReturnFormInterface#refreshForm() */
    @Override
    public void refreshForm() {
    }

    public String getNoRecordsMessage() {
        // There is no fallback: a type without an "info.<type>.noResourcesFound" key makes
        // ResourceBundle throw MissingResourceException.
        return getResourceTypesBundle().getString("info." + this.selectedResourceType + ".noResourcesFound");
    }

    private ResourceBundle getBundle() {
        // The bundle is looked up on each call with the current language, so a language change
        // takes effect without rebuilding the form.
        return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.resources.ListResources",
                AdminClientUIUtilities.getCurrentLanguage());
    }

    private ResourceBundle getResourceTypesBundle() {
        return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.resources.ResourceTypes",
                AdminClientUIUtilities.getCurrentLanguage());
    }

    public CachedAddon getSelectedConnector() {
        return this.selectedConnector;
    }

    public void setSelectedConnector(final CachedAddon selectedConnector) {
        this.selectedConnector = selectedConnector;
    }

    public ResourceTester getResourceTester() {
        if (this.resourceTester == null) {
            // Created on first use with the admin client's agent console. testResource clears the
            // field before each test, so a new tester is built per run.
            this.resourceTester = new ResourceTester(true, AdminClientUIUtilities.getAgentConsole(), true);
        }
        return this.resourceTester;
    }

    public void setResourceTester(final ResourceTester resourceTester) {
        this.resourceTester = resourceTester;
    }

    public boolean isSingleDomainAddResourceAllowed() {
        // The type code "cc" sends adding through the cloud connector path. Other types choose
        // between single-domain and multi-domain add by whether exactly one or more than one
        // domain is available. selectedResourceType must be non-null here.
        return isAddAllowed() && !this.selectedResourceType.equals("cc") && getDomainsForAdd().size() == 1;
    }

    public boolean isMultiDomainAddResourceAllowed() {
        return isAddAllowed() && !this.selectedResourceType.equals("cc") && getDomainsForAdd().size() > 1;
    }

    public boolean isAddCloudConnectorResourceAllowed() {
        // For "cc", any positive number of available domains is enough, because the domain is
        // chosen along with the connector.
        return isAddAllowed() && this.selectedResourceType.equals("cc") && getDomainsForAdd().size() > 0;
    }

    public boolean isImportResourceAllowed() {
        return !AdminClientUIUtilities.isAgentMode() && isAddAllowed() && getDomainsForAdd().size() > 0;
    }

    public boolean isSeparatorOneRendered(ResourceVO resource) {
        if (resource != null) {
            // The first separator is drawn only when the sections on both sides of it have at
            // least one visible item.
            return isSeparatorSectionOneRendered(resource) && isSeparatorSectionTwoRendered(resource);
        }
        return false;
    }

    public boolean isSeparatorTwoRendered(ResourceVO resource) {
        if (resource != null) {
            // When the first separator is drawn, the second separates sections two and three.
            // Otherwise it separates sections one and three, so a hidden middle section still
            // leaves one separator. Example: section one true, two false, three true gives no
            // first separator and a second separator.
            if (isSeparatorOneRendered(resource)) {
                return isSeparatorSectionTwoRendered(resource) && isSeparatorSectionThreeRendered(resource);
            }
            return isSeparatorSectionOneRendered(resource) && isSeparatorSectionThreeRendered(resource);
        }
        return false;
    }

    public boolean isSeparatorSectionOneRendered(ResourceVO resource) {
        if (resource != null) {
            Boolean allowed = checkPermission(SEPARATOR1_PERM, resource);
            if (allowed == null) {
                // True when any first-section item is visible. The || stops at the first true, and
                // the combined result is cached under its own key.
                allowed = (isEditResourceAllowed(resource) || isCopySingleDomainResourceAllowed(resource)
                        || isCopyMultiDomainResourceAllowed(resource) || isDeleteResourceAllowed(resource)
                        || isViewResourceAllowed(resource) || isTestResourceAllowed(resource, true)
                        || isMoreInfoAllowed(resource) || isWhereUsedAllowed(resource)
                        || isViewFileActivityAllowed(resource) || isChangeHistoryAllowed(resource)
                        || isSwitchDomainAllowed(resource));
                putPermission(SEPARATOR1_PERM, resource, allowed);
            }
            return allowed;
        }
        return false;
    }

    public boolean isSeparatorSectionTwoRendered(ResourceVO resource) {
        if (resource != null) {
            // Not cached itself, but both checks it calls are cached.
            return isExportResourceAllowed(resource) || isPromoteResourceAllowed(resource);
        }
        return false;
    }

    public boolean isSeparatorSectionThreeRendered(ResourceVO resource) {
        return isManageResourcePermissionsAllowed(resource);
    }

    public boolean isEditResourceAllowed(ResourceVO resource) {
        if (resource != null) {
            Boolean allowed = checkPermission(EDIT_PERM, resource);
            if (allowed == null) {
                // The pattern used by most checks: a cached result is returned, otherwise the rule
                // is computed from the resource action plus manage rights in the resource's
                // domain, then stored.
                allowed = (AdminClientUIUtilities.doesUserHaveResourceAction(IAMAction.RESOURCES_EDIT, resource)
                        && AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.RESOURCES_MANAGE,
                                resource.getDomain()));
                putPermission(EDIT_PERM, resource, allowed);
            }
            return allowed;
        }

        return false;
    }

    public boolean isCopySingleDomainResourceAllowed(ResourceVO resource) {
        if (resource != null) {
            Boolean allowed = checkPermission(COPY_SINGLE_DOMAIN_PERM, resource);
            if (allowed == null) {
                // Copy is split by domain count: exactly one domain available for adding gives the
                // single-domain item, and more than one gives the multi-domain item, so at most
                // one of the two is shown.
                allowed = (AdminClientUIUtilities.doesUserHaveResourceAction(IAMAction.RESOURCES_VIEW, resource)
                        && getDomainsForAdd().size() == 1 && AdminClientUIUtilities
                                .doesUserHaveActionInDomain(IAMAction.RESOURCES_MANAGE, resource.getDomain()));
                putPermission(COPY_SINGLE_DOMAIN_PERM, resource, allowed);
            }
            return allowed;
        }

        return false;
    }

    public boolean isCopyMultiDomainResourceAllowed(ResourceVO resource) {
        if (resource != null) {
            Boolean allowed = checkPermission(COPY_MULTI_DOMAIN_PERM, resource);
            if (allowed == null) {
                allowed = (AdminClientUIUtilities.doesUserHaveResourceAction(IAMAction.RESOURCES_VIEW, resource)
                        && getDomainsForAdd().size() > 1 && AdminClientUIUtilities
                                .doesUserHaveActionInDomain(IAMAction.RESOURCES_MANAGE, resource.getDomain()));
                putPermission(COPY_MULTI_DOMAIN_PERM, resource, allowed);
            }
            return allowed;
        }
        return false;
    }

    public boolean isDeleteResourceAllowed(ResourceVO resource) {
        if (resource != null) {
            Boolean allowed = checkPermission(DELETE_PERM, resource);
            if (allowed == null) {
                allowed = (AdminClientUIUtilities.doesUserHaveResourceAction(IAMAction.RESOURCES_DELETE, resource)
                        && AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.RESOURCES_MANAGE,
                                resource.getDomain()));
                putPermission(DELETE_PERM, resource, allowed);
            }

            return allowed;
        }
        return false;
    }

    public boolean isViewResourceAllowed(ResourceVO resource) {
        if (resource != null) {
            Boolean allowed = checkPermission(VIEW_PERM, resource);
            if (allowed == null) {
                // Resource-level view rights or the global view-only action is enough; no domain
                // check applies to viewing.
                allowed = (AdminClientUIUtilities.doesUserHaveResourceAction(IAMAction.RESOURCES_VIEW, resource)
                        || AdminClientUIUtilities.doesUserHaveAction(IAMAction.RESOURCES_VIEWONLY));
                putPermission(VIEW_PERM, resource, allowed);
            }

            return allowed;
        }
        return false;
    }

    public boolean isTestResourceAllowed(ResourceVO resource, boolean useCache) {
        if (resource != null) {
            Boolean allowed = checkPermission(TEST_PERM, resource);
            // With useCache false the stored value is ignored and overwritten, which testResource
            // uses for a fresh check at run time.
            if (allowed == null || !useCache) {
                // The types "as3" and "as4" are excluded directly. The reflective type check runs
                // last, so it runs only after the cheaper checks pass.
                allowed = (AdminClientUIUtilities.doesUserHaveResourceAction(IAMAction.RESOURCES_TEST, resource) && AdminClientUIUtilities
                        .doesUserHaveActionInDomain(IAMAction.RESOURCES_MANAGE, resource.getDomain())
                        && !"as3".equalsIgnoreCase(resource.getType()) && !"as4".equalsIgnoreCase(resource.getType())
                        && isTypeTestable(resource.getType()));
                putPermission(TEST_PERM, resource, allowed);
            }

            return allowed;
        }
        return false;
    }

    /**
     * Whether the resources of the type have a test, as the type's class says.
     */
    private static boolean isTypeTestable(String type) {
        // Decides by building an instance of the type's bean class and asking it. A failed lookup
        // or failed reflection is logged and counts as not testable.
        try {
            final ResourceTypeVO typeVO = new ResourceTypeVO();
            typeVO.setCode(type);
            final String beanClass = ResourceAPI.getTypeDetails(AdminClientUIUtilities.getAdminUserSession(), typeVO).getBeanClass();
            return ((Resource) Class.forName(beanClass).getDeclaredConstructor().newInstance()).isTestResourceAllowed();
        } catch (final DAOException | ReflectiveOperationException e) {
            LOGGER.error(e.getMessage(), e);
            return false;
        }
    }

    public boolean isMoreInfoAllowed(ResourceVO resource) {
        if (resource != null) {
            Boolean allowed = checkPermission(MORE_INFO_PERM, resource);
            if (allowed == null) {
                allowed = (AdminClientUIUtilities.doesUserHaveResourceAction(IAMAction.RESOURCES_VIEW, resource)
                        || AdminClientUIUtilities.doesUserHaveAction(IAMAction.RESOURCES_VIEWONLY));
                putPermission(MORE_INFO_PERM, resource, allowed);
            }

            return allowed;
        }
        return false;
    }

    public boolean isWhereUsedAllowed(ResourceVO resource) {
        // In agent mode "where used" is never offered, whatever the user's rights.
        if (!AdminClientUIUtilities.isAgentMode() && resource != null) {
            Boolean allowed = checkPermission(WHERE_USED_PERM, resource);
            if (allowed == null) {
                allowed = (AdminClientUIUtilities.doesUserHaveResourceAction(IAMAction.RESOURCES_VIEW, resource)
                        || AdminClientUIUtilities.doesUserHaveAction(IAMAction.RESOURCES_VIEWONLY));
                putPermission(WHERE_USED_PERM, resource, allowed);
            }

            return allowed;
        }
        return false;
    }

    public boolean isViewFileActivityAllowed(ResourceVO resource) {
        if (!AdminClientUIUtilities.isAgentMode() && resource != null) {
            Boolean allowed = checkPermission(FILE_ACTIVITY_PERM, resource);
            if (allowed == null) {
                // Depends only on the global job-view action, so the result is the same for every
                // row, though it is still cached per resource.
                allowed = AdminClientUIUtilities.doesUserHaveAction(IAMAction.JOBS_VIEW);
                putPermission(FILE_ACTIVITY_PERM, resource, allowed);
            }

            return allowed;
        }
        return false;
    }

    public boolean isChangeHistoryAllowed(ResourceVO resource) {
        if (resource != null) {
            Boolean allowed = checkPermission(CHANGE_HISTORY_PERM, resource);
            if (allowed == null) {
                allowed = (AdminClientUIUtilities.doesUserHaveResourceAction(IAMAction.RESOURCES_VIEW, resource)
                        || AdminClientUIUtilities.doesUserHaveAction(IAMAction.RESOURCES_VIEWONLY));
                putPermission(CHANGE_HISTORY_PERM, resource, allowed);
            }

            return allowed;
        }
        return false;
    }

    public boolean isSwitchDomainAllowed(ResourceVO resource) {
        if (!AdminClientUIUtilities.isAgentMode() && resource != null) {
            // Not cached itself. It needs edit rights and at least one other domain from the base
            // class's getDomainsForSwitch for the resource's current domain.
            return (isEditResourceAllowed(resource) && getDomainsForSwitch(resource.getDomain()).size() > 0);
        }
        return false;
    }

    public boolean isExportResourceAllowed(ResourceVO resource) {
        if (!AdminClientUIUtilities.isAgentMode() && resource != null) {
            Boolean allowed = checkPermission(EXPORT_PERM, resource);
            if (allowed == null) {
                allowed = (AdminClientUIUtilities.doesUserHaveResourceAction(IAMAction.RESOURCES_EXPORT, resource)
                        && AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.RESOURCES_MANAGE,
                                resource.getDomain()));
                putPermission(EXPORT_PERM, resource, allowed);
            }

            return allowed;
        }
        return false;
    }

    public boolean isPromoteResourceAllowed(ResourceVO resource) {
        if (!AdminClientUIUtilities.isAgentMode() && resource != null) {
            Boolean allowed = checkPermission(PROMOTE_PERM, resource);
            if (allowed == null) {
                allowed = (AdminClientUIUtilities.doesUserHaveResourceAction(IAMAction.RESOURCES_PROMOTE, resource)
                        && AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.RESOURCES_MANAGE,
                                resource.getDomain()));
                putPermission(PROMOTE_PERM, resource, allowed);
            }
            return allowed;
        }
        return false;
    }

    public boolean isManageResourcePermissionsAllowed(ResourceVO resource) {
        if (!AdminClientUIUtilities.isAgentMode() && resource != null) {
            Boolean allowed = checkPermission(MANAGE_PERMISSIONS_PERM, resource);
            if (allowed == null) {
                // Granted by resource-level permissions rights together with domain manage rights,
                // or by the domain-wide manage-permissions action alone.
                allowed = ((AdminClientUIUtilities.doesUserHaveResourceAction(IAMAction.RESOURCES_PERMISSIONS, resource)
                        && AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.RESOURCES_MANAGE,
                                resource.getDomain()))
                        || AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.RESOURCES_MANAGE_PERMISSIONS,
                                resource.getDomain()));
                putPermission(MANAGE_PERMISSIONS_PERM, resource, allowed);
            }

            return allowed;
        }
        return false;
    }

    public boolean isMoreActionsRendered(ResourceVO resource) {
        Boolean rendered = checkPermission(MORE_ACTIONS_PERM, resource);
        if (rendered == null) {
            // True when any of the fourteen per-row checks allows an item. Evaluation stops at the
            // first true, and the result is cached under its own key.
            rendered = (isEditResourceAllowed(resource) || isCopyMultiDomainResourceAllowed(resource)
                    || isCopySingleDomainResourceAllowed(resource) || isDeleteResourceAllowed(resource)
                    || isViewResourceAllowed(resource) || isTestResourceAllowed(resource, true)
                    || isMoreInfoAllowed(resource) || isWhereUsedAllowed(resource) || isViewFileActivityAllowed(resource)
                    || isChangeHistoryAllowed(resource) || isSwitchDomainAllowed(resource)
                    || isExportResourceAllowed(resource) || isPromoteResourceAllowed(resource)
                    || isManageResourcePermissionsAllowed(resource));
            putPermission(MORE_ACTIONS_PERM, resource, rendered);
        }
        return rendered;
    }

    public boolean isCheckboxDisabled(ResourceVO resource) {
        if (resource != null) {
            Boolean disabled = checkPermission(CHECKBOX_DISABLED_PERM, resource);
            if (disabled == null) {
                // The checkbox feeds the bulk actions, so it is disabled only when none of
                // promote, export or delete is allowed for the row.
                disabled = (!isPromoteResourceAllowed(resource) && !isExportResourceAllowed(resource)
                        && !isDeleteResourceAllowed(resource));
                putPermission(CHECKBOX_DISABLED_PERM, resource, disabled);
            }
            return disabled;
        }
        return false;
    }

    public boolean isDeleteResourcesAllowed() {
        // A null or empty selection gives false. Otherwise every selected resource must allow
        // deletion, and the first denial gives false.
        if (this.selectedResources != null && this.selectedResources.length > 0) {
            for (ResourceVO selected : this.selectedResources) {
                if (!isDeleteResourceAllowed(selected)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public boolean isPromoteResourcesAllowed() {
        if (this.selectedResources != null && this.selectedResources.length > 0) {
            for (ResourceVO selected : this.selectedResources) {
                if (!isPromoteResourceAllowed(selected)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public boolean isExportResourcesAllowed() {
        if (this.selectedResources != null && this.selectedResources.length > 0) {
            for (ResourceVO selected : this.selectedResources) {
                if (!isExportResourceAllowed(selected)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public void resetPermissionCache() {
        // Replaces the map rather than clearing it. Until this first runs, the map is null.
        this.cachedPermissions = new HashMap<>();
    }

    @Override
    protected IAMAction getAddAction() {
        return IAMAction.RESOURCES_CREATE;
    }

    private Boolean checkPermission(String permission, ResourceVO resource) {
        // Keys combine the permission name and the resource id, for example "DELETE:7". A null
        // result means not yet computed, which is why the callers use Boolean rather than boolean.
        String key = permission + ":" + resource.getId();
        return this.cachedPermissions.get(key);
    }

    private void putPermission(String permission, ResourceVO resource, boolean allowed) {
        String key = permission + ":" + resource.getId();
        // Overwrites any earlier value for the same key, which is how a forced, uncached test
        // check refreshes the stored result.
        this.cachedPermissions.put(key, Boolean.valueOf(allowed));
    }
}
