/*
 * Drives the searchable list of partner EDI documents, either across all partners or locked to one
 * partner given to the constructor. It builds the filters and column choices and hands them to a
 * DocumentDataModel for querying. Row actions become navigation by placing a configure, view or
 * change-history form in the request under the key its page reads. Permissions come from the
 * user's IAM actions, and partner names resolve through a partner map loaded once and then reused.
 * Add-on metadata from AddonAPI supplies each row's document type and versions and the options of
 * the version filters.
 */
package com.evtenia.ga.ui.admin.partner.document;

import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.commons.filters.FilterForm;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.prefs.AbstractSearchPagePreferences;
import com.evtenia.ga.core.addon.AddonAPI;
import com.evtenia.ga.core.addon.EDIDocumentInformation;
import com.evtenia.ga.core.edi.document.DocumentAPI;
import com.evtenia.ga.core.edi.document.EDIDocument;
import com.evtenia.ga.core.filter.user.FilterPageType;
import com.evtenia.ga.core.filters.CheckboxFilter;
import com.evtenia.ga.core.filters.ComparisonType;
import com.evtenia.ga.core.filters.TextFilter;
import com.evtenia.ga.core.partner.PartnerAPI;
import com.evtenia.ga.core.partner.documents.DocumentUsageIndicator;
import com.evtenia.ga.core.partner.documents.ProdTestIndicator;
import com.evtenia.ga.data.db.edi.document.DocumentDAO;
import com.evtenia.ga.data.db.edi.document.DocumentDefDataQuery;
import com.evtenia.ga.data.db.edi.document.DocumentPartnerQuery;
import com.evtenia.ga.data.db.edi.document.DocumentVO;
import com.evtenia.ga.data.db.partner.PartnerVO;
import com.evtenia.ga.projects.addons.AddonType;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.admin.form.AbstractListForm;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.datamodel.FilterDataModel;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.model.SelectItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ListDocumentsForm extends AbstractListForm<DocumentVO>
{
	private static final Logger LOGGER = LoggerFactory.getLogger(ListDocumentsForm.class);
	/**
	 * Set by the partner constructor or setPartner; addDocument builds the new document for this
	 * partner, which is still null in the all-partner list.
	 */
	private PartnerVO partner = null;
	/**
	 * All partners keyed by id, filled on first use by getPartners and kept for the life of this
	 * form.
	 */
	private Map<Integer, PartnerVO> partners = null;
	/**
	 * True only when built with a partner; initializeFilters then locks the partner filter to that
	 * partner.
	 */
	private boolean specificPartner = false;

	public ListDocumentsForm()
    {
		super("documentSearchForm", FilterPageType.LIST_PARTNER_DOCUMENTS, "com.evtenia.ga.ui.admin.partner.DocumentMessages");
	}

	/**
	 * Calls the default constructor first, so the base form gets the same form id, page type and
	 * bundle before the partner is recorded.
	 */
	public ListDocumentsForm(PartnerVO partner)
	{
	    this();
	    specificPartner = true;
	    this.partner = partner;
	}

	@Override
    public String getNavigationRule() {
		return "listDocuments";
	}

	@Override
    protected FilterDataModel<DocumentVO> initializeDataModel(List<BaseFilter> filters) {
		return new DocumentDataModel(filters, preferences);
	}

	public String addDocument()
    {
	    return navigateToConfigurePage(new EDIDocument(partner), true);
	}

	@Override
    protected void doPreRenderView() {
	}

	/**
	 * A row is disabled whenever the user lacks the delete action, whatever the row holds.
	 */
	@Override
    public boolean isRowDisabled(DocumentVO rowData) {
		return !isDeleteAllowed();
	}

	/**
	 * Reloads the selected row's full document before opening the configure page. On either
	 * failure the null outcome keeps the list page with an error: a missing document is reported
	 * by name, and other DAO errors are logged and reported generically.
	 */
	public String edit() {
		String retval = null;
		try {
			EDIDocument document = DocumentAPI.getDocument(selectedValue.getId());
			retval = navigateToConfigurePage(document, false);
		} catch(NoDataFoundException e) {
		    UIUtilities.addError(MessageFormat.format(getBundleString("error.noDocument"), selectedValue.getName()));
		} catch(DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(getBundleString("error.edit"));
		}
		return retval;
	}

	/**
	 * The request key equals the id ConfigureDocumentForm returns from getUIFormID, and
	 * "configureDocument" is returned as the navigation outcome.
	 */
	private String navigateToConfigurePage(EDIDocument document, boolean add)
    {
	    // store the configure form in the request
        ConfigureDocumentForm form = new ConfigureDocumentForm(document, add);
		UIUtilities.getRequest().setAttribute("configureDocumentForm", form);
		return "configureDocument";
	}

	/**
	 * Loads the selected document and stores a ViewDocumentForm under "viewDocumentForm". A DAO
	 * error is logged and shown with the exception message, and the null outcome leaves navigation
	 * on this page.
	 */
	public String view() {
		String retval = null;
		try {
			EDIDocument vo = DocumentAPI.getDocument(selectedValue.getId());
			ViewDocumentForm form = new ViewDocumentForm(vo);
			UIUtilities.getRequest().setAttribute("viewDocumentForm", form);
			retval = "viewDocument";
		} catch(DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(MessageFormat.format(CommonAdminMessages.getUIString("error.unexpected", AdminClientUIUtilities.getCurrentLanguage()), e.getMessage()));
		}
		return retval;
	}

	/**
	 * No database read: the history form takes the row's DocumentVO as it is and supplies its own
	 * navigation rule.
	 */
	public String showChanges() {
		DocumentChangeHistoryForm form = new DocumentChangeHistoryForm(selectedValue);
		UIUtilities.getRequest().setAttribute("documentChangeHistoryForm", form);		
		return form.getNavigationRule();
	}

	/**
	 * Deletes only the single selected row; the success message names that row, and a DAO error is
	 * logged and shown with the exception message.
	 */
	public void delete() {
		try {
			DocumentAPI.deleteDocument(selectedValue, AdminClientUIUtilities.getAdminUserSession());
			UIUtilities.addInfo(MessageFormat.format(getBundleString("info.deleteSuccess"), selectedValue.getName()));
		} catch(DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(MessageFormat.format(CommonAdminMessages.getUIString("error.unexpected", AdminClientUIUtilities.getCurrentLanguage()), e.getMessage()));
		}
	}

    /**
     * Deletes all selected rows in one call; the success message gets the selection size, so
     * selecting three rows reports 3.
     */
    public void deleteDocuments() {
		try {
			DocumentAPI.deleteDocuments(selectedValues, AdminClientUIUtilities.getAdminUserSession());
			UIUtilities.addInfo(MessageFormat.format(getBundleString("info.delete"), selectedValues.size()));
		} catch(DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(MessageFormat.format(CommonAdminMessages.getUIString("error.unexpected", AdminClientUIUtilities.getCurrentLanguage()), e.getMessage()));
		}
	}

	/**
	 * The actions menu shows when the user holds at least one of the edit, view or delete actions.
	 */
	@Override
    public boolean isMoreActionsRendered(DocumentVO row) {
		return isEditAllowed() || isViewAllowed() || isDeleteAllowed();
	}

	public boolean isAddAllowed() {
		return AdminClientUIUtilities.doesUserHaveAction(IAMAction.PARTNER_DOCUMENTS_CREATE);
	}

	public boolean isEditAllowed() {
		return AdminClientUIUtilities.doesUserHaveAction(IAMAction.PARTNER_DOCUMENTS_EDIT);
	}

	public boolean isViewAllowed() {
		return AdminClientUIUtilities.doesUserHaveAction(IAMAction.PARTNER_DOCUMENTS_VIEW);
	}

	public boolean isDeleteAllowed() {
		return AdminClientUIUtilities.doesUserHaveAction(IAMAction.PARTNER_DOCUMENTS_DELETE);
	}

	@Override
    protected void initializeFilters(FilterForm form)
    {
	    // For one partner, the partner filter is prefilled with its name, set to exact match, made
	    // required and given a query bound to its id. Otherwise it is optional and its query
	    // carries no partner id.
	    if (specificPartner) {
	        TextFilter filter = TextFilter.create(form, getBundleString("label.partner"), "partner_id", true, "partnerNameRequired");
	        filter.setValue(partner.getName());
	        filter.setComparisonType(ComparisonType.TextComparisonType.EXACT_MATCH);
	        filter.setCustomQuery(new DocumentPartnerQuery(partner.getId()));
	        filter.setRequired(true);
	    } else {
	        TextFilter.create(form, getBundleString("label.partner"), "partner_id", false, "partnerName")
	            .setCustomQuery(new DocumentPartnerQuery());
	    }

		TextFilter.create(form, getBundleString("label.name"), "document_name_lc", true, "name");

		// The options use the codes of the three ProdTestIndicator values production, test and
		// information.
		CheckboxFilter filter = CheckboxFilter.create(form, getBundleString("label.prodTestIndicator"), "prod_test_indicator", false, "prodTestIndicator");
		filter.addOption(getBundleString("option.prod"), ProdTestIndicator.PRODUCTION.getCode());
		filter.addOption(getBundleString("option.test"), ProdTestIndicator.TEST.getCode());
        filter.addOption(getBundleString("option.info"), ProdTestIndicator.INFORMATION.getCode());

		// Enabled status is matched on the stored values "1" and "0".
		filter = CheckboxFilter.create(form, getBundleString("label.status"), "enabled", false, "status");
		filter.addOption(getBundleString("option.enabled"), "1");
		filter.addOption(getBundleString("option.disabled"), "0");

		filter = CheckboxFilter.create(form, getBundleString("label.usage"), "usage_indicator", false, "usage");
		filter.addOption(getBundleString("usage.inbound"), DocumentUsageIndicator.INBOUND.getCode());
        filter.addOption(getBundleString("usage.outbound"), DocumentUsageIndicator.OUTBOUND.getCode());
        filter.addOption(getBundleString("usage.inbound_outbound"), DocumentUsageIndicator.INBOUND_OUTBOUND.getCode());

        // Both version filters target the addon_uuid column while their options are version
        // strings. The maps built below give, for each version string, the add-on UUIDs that carry
        // it, and each map is passed to its filter's DocumentDefDataQuery.
        CheckboxFilter filter3 = CheckboxFilter.create(form, getBundleString("label.docVersion"), "addon_uuid", false, "docVersion");
        CheckboxFilter filter4 = CheckboxFilter.create(form, getBundleString("label.docStandard"), "addon_uuid", false, "standardVersion");
        Map<String, List<String>> docVersionToDoc = new HashMap<String, List<String>>();
        Map<String, List<String>> docStandardToDoc = new HashMap<String, List<String>>();		
		Collection<EDIDocumentInformation> docInfo = AddonAPI.getDocumentInformation();
		for (EDIDocumentInformation document : docInfo) {
            // Only X12 add-ons contribute options, the same add-on type ConfigureDocumentForm
            // offers for selection.
            if (document.getAddonType() == AddonType.X12)
            {
                addVersion(document.getDocumentVersion(), document.getAddonUUID(), docVersionToDoc, filter3);
                addVersion(document.getStandardVersion(), document.getAddonUUID(), docStandardToDoc, filter4);
            }
		}
		// filter4 gets the standard-version map and filter3 the document-version map.
		filter4.setCustomQuery(new DocumentDefDataQuery(docStandardToDoc));
		filter3.setCustomQuery(new DocumentDefDataQuery(docVersionToDoc));
	}

    /**
     * Groups add-on UUIDs by version string and adds a filter option only the first time a version
     * appears, so repeats collapse. For example, add-ons u1 and u2 both with version v1 give one
     * option v1 and the map entry v1 → [u1, u2].
     */
    private void addVersion(String filterString, String addonUUID, Map<String, List<String>> docVersionToDoc, CheckboxFilter filter)
    {
        List<String> docList = docVersionToDoc.get(filterString);
        if (docList == null) {
            docList = new ArrayList<String>();
            docVersionToDoc.put(filterString, docList);
            filter.addOption(filterString, filterString);
        }
        docList.add(addonUUID);
    }

    /**
     * Returns an empty list when partners could not be loaded, so the page never gets null.
     */
    public Collection<PartnerVO> getAvailablePartners() {
        Collection<PartnerVO> retval;
        Map<Integer, PartnerVO> partnerObjs = getPartners();
        if(partnerObjs == null) {
            retval = new ArrayList<PartnerVO>(0);
        } else {
            retval = partnerObjs.values();
        }
        return retval;
    }

    /**
     * On a DAO failure the error is logged and the map stays null, so the next call tries loading
     * again.
     */
    private Map<Integer, PartnerVO> getPartners() {
        if(partners == null) {
            try {
                List<PartnerVO> partnerObjs = PartnerAPI.getAllPartners();
                partners = new HashMap<Integer, PartnerVO>(partnerObjs.size());
                for(PartnerVO entry : partnerObjs) {
                    partners.put(entry.getId(), entry);
                }
            } catch (DAOException e) {
                LOGGER.error(e.getMessage(), e);
            }
        }
        return partners;
    }

    /**
     * Returns the empty string when the id is unknown or partners could not be loaded.
     */
    public String getPartnerName(int partnerId) {
        String partnerName = "";
        Map<Integer, PartnerVO> partnerObjs = getPartners();
        if (partnerObjs != null) {
            PartnerVO vo = partnerObjs.get(Integer.valueOf(partnerId));
            if (vo != null) {
                partnerName = vo.getName();
            }
        }
        return partnerName;
    }

	public boolean isSpecificPartner() {
	    return specificPartner;
	}

    public PartnerVO getPartner()
    {
        return partner;
    }

    public void setPartner(PartnerVO partner) {
        this.partner = partner;
    }

    @Override
    protected void populateColumns(List<SelectItem> columns)
    {
        columns.add(new SelectItem(DocumentDAO.DOCUMENT_NAME, getBundleString("label.name")));
        columns.add(new SelectItem(DocumentDAO.DESCRIPTION, getBundleString("label.description")));
        columns.add(new SelectItem(DocumentDAO.PARTNER_ID, getBundleString("label.partner")));
        columns.add(new SelectItem(DocumentDAO.ENABLED_STATUS, getBundleString("label.status")));
        columns.add(new SelectItem(DocumentDAO.DOCUMENT_USAGE, getBundleString("label.usage")));
        columns.add(new SelectItem(DocumentDAO.DOCUMENT_TYPE, getBundleString("label.docType")));
        columns.add(new SelectItem(DocumentDAO.DOCUMENT_VERSION, getBundleString("label.docVersion")));
        columns.add(new SelectItem(DocumentDAO.STANDARDS_VERSION, getBundleString("label.docStandard")));
        columns.add(new SelectItem(DocumentDAO.PROD_TEST_INDICATOR, getBundleString("label.prodTestIndicator")));
        // The audit columns take their labels from the common admin messages in the current
        // language, not from the document bundle.
        columns.add(new SelectItem(DocumentDAO.CREATED_BY, CommonAdminMessages.getUIString("label.createdBy", AdminClientUIUtilities.getCurrentLanguage())));
        columns.add(new SelectItem(DocumentDAO.CREATED_ON, CommonAdminMessages.getUIString("label.createdOn", AdminClientUIUtilities.getCurrentLanguage())));
        columns.add(new SelectItem(DocumentDAO.MODIFIED_BY, CommonAdminMessages.getUIString("label.modifiedBy", AdminClientUIUtilities.getCurrentLanguage())));
        columns.add(new SelectItem(DocumentDAO.MODIFIED_ON, CommonAdminMessages.getUIString("label.modifiedOn", AdminClientUIUtilities.getCurrentLanguage())));
    }

    /**
     * Looks up the add-on's EDI information by UUID and returns the empty string when there is
     * none.
     */
    public String getDocumentType(String addonUUID) {
        String retStr = "";
        EDIDocumentInformation ediInfo = AddonAPI.getEDIDocumentInformation(addonUUID);
        if (ediInfo != null) {
            retStr = ediInfo.getType();
        }
        return retStr;
    }

    /**
     * Same lookup as getDocumentType, returning the standard version or the empty string.
     */
    public String getStandardVersion(String addonUUID) {
        String retStr = "";
        EDIDocumentInformation ediInfo = AddonAPI.getEDIDocumentInformation(addonUUID);
        if (ediInfo != null) {
            retStr = ediInfo.getStandardVersion();
        }
        return retStr;
    }
    /**
     * Same lookup again, returning the document version or the empty string.
     */
    public String getDocumentVersion(String addonUUID) {
        String retStr = "";
        EDIDocumentInformation ediInfo = AddonAPI.getEDIDocumentInformation(addonUUID);
        if (ediInfo != null) {
            retStr = ediInfo.getDocumentVersion();
        }
        return retStr;
    }

    /**
     * Search preferences come from the current user's stored list-documents preferences.
     */
    @Override
    protected AbstractSearchPagePreferences getPreferences() {
        return AdminClientUIUtilities.getUserPreferences().getListDocumentsPreferences();
    }
}
