/*
 * Backs the admin page that adds or edits a partner. It holds the PartnerVO, its EDI metadata, a
 * list of custom key/value metadata rows, and a dual-list model of available versus assigned
 * domains. Either constructor fills these, and both then call initDomains. The page edits them
 * through the accessors, with EDI qualifier codes wrapped in ValueOption objects. save and
 * saveRedirect both go through savePartner, which sends the EDI and custom metadata and the
 * assigned domains to PartnerAPI. As a SaveHandler the form records that changes were made and
 * keeps a navigation target that save uses to pick its outcome.
 */
package com.evtenia.ga.ui.admin.partner;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.ValueOption;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.partner.CustomPartnerMetadata;
import com.evtenia.ga.core.partner.EDIPartnerMetadata;
import com.evtenia.ga.core.partner.PartnerAPI;
import com.evtenia.ga.core.partner.PartnerMetadata;
import com.evtenia.ga.core.partner.PartnerMetadataFieldType;
import com.evtenia.ga.core.partner.PartnerMetadataValue;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.partner.PartnerVO;
import com.evtenia.ga.projects.tasks.edi.x12.X12AuthInfoQualifier;
import com.evtenia.ga.projects.tasks.edi.x12.X12InterchangeIdQualifier;
import com.evtenia.ga.projects.tasks.edi.x12.X12SecurityInfoQualifier;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.comparator.DomainNameComparator;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.primefaces.model.DualListModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigurePartnerForm implements SaveHandler {
	private static Logger LOGGER = LoggerFactory.getLogger(ConfigurePartnerForm.class);
	private boolean addMode = false;
	private PartnerVO partner = null;
	/**
	 * Only set, to true, by changesMade().
	 */
	private boolean changesMade = false;
	/**
	 * The row last clicked in the metadata table; deleteMetadata removes this row.
	 */
	private PartnerMetadataValue selectedMetadata = null;
	private List<PartnerMetadataValue> customMetadata = null;
	/**
	 * When non-empty, save returns this target's return path instead of the partner list outcome.
	 */
	private String navigateTo = null;
	private List<SelectItem> availableDataTypes = null;
	private EDIPartnerMetadata ediMetadata = null;
	/**
	 * Source holds the unassigned domains and target the assigned ones; savePartner copies the
	 * target back onto the partner.
	 */
	private DualListModel<DomainVO> partnerDomains = null;
	/**
	 * These option lists are built on first use by their getters and then reused for the life of
	 * the form.
	 */
	List<ValueOption> partnerInfoQuals = null;
	List<ValueOption> authInfoQuals = null;
	List<ValueOption> securityInfoQuals = null;

	/**
	 * For a new partner, both interchange id qualifiers default to mutually defined and duplicate
	 * control number validation is on.
	 */
	public ConfigurePartnerForm() {
		this.partner = new PartnerVO();
		this.addMode = true;
		this.ediMetadata = new EDIPartnerMetadata();
		this.ediMetadata.setInternalPartnerQualifier(X12InterchangeIdQualifier.MUTUALLY_DEFINED.getCode());
		this.ediMetadata.setTradingPartnerQualifier(X12InterchangeIdQualifier.MUTUALLY_DEFINED.getCode());
		this.ediMetadata.setValidateDuplicateControlNumbers(true);
		this.customMetadata = new ArrayList<PartnerMetadataValue>();
		initDomains();
	}

	/**
	 * An id of 0 marks an unsaved partner. The expanded metadata is split by type, and types other
	 * than CUSTOM and EDI are ignored.
	 */
	public ConfigurePartnerForm(PartnerVO partner) throws DAOException {
		this.partner = partner;
		this.addMode = partner.getId() == 0;
		List<PartnerMetadata> metadata = PartnerAPI.expandMetadata(partner);
		for (PartnerMetadata basicMeta : metadata) {
			switch (basicMeta.getType()) {
			case CUSTOM:
				customMetadata = new ArrayList<PartnerMetadataValue>(basicMeta.getMetadataValues());
				break;
			case EDI:
				ediMetadata = (EDIPartnerMetadata) basicMeta;
				break;
			}
		}
		initDomains();
	}

	/**
	 * Domains are sorted by name. In restricted mode every domain is assigned and the source is
	 * emptied, whatever the partner held before. Otherwise any domain whose id matches an assigned
	 * one is removed from the source. For example, with all domains {1,2,3} and the partner on
	 * {2}, the source is {1,3} and the target is {2}.
	 */
	private void initDomains() {
		List<DomainVO> target = partner.getDomains();
		if (target == null) {
			target = new ArrayList<>(0);
		}
		List<DomainVO> src = DomainAPI.getDomains();
		src.sort(new DomainNameComparator());
		if (SystemInfo.isRestrictedMode()) {
			target = new ArrayList<>(src);
			src.clear();
		} else {
			for (DomainVO domain : target) {
				for (Iterator<DomainVO> it = src.iterator(); it.hasNext();) {
					DomainVO test = it.next();
					if (test.getId() == domain.getId()) {
						it.remove();
					}
				}
			}
		}
		partnerDomains = new DualListModel<>(src, target);
	}

	public boolean isAddMode() {
		return addMode;
	}

	public String getPageHeading() {
		String result = null;
		if (this.addMode) {
			result = getBundleString("label.add");
		} else {
			result = getBundleString("page.heading.edit");
		}
		return result;
	}

	/**
	 * Returns null to stay on the page when saving fails. When no target is set, the flash keeps
	 * the messages so the saved notice survives the move to the partner list.
	 */
	public String save() {
		String result = null;
		if (savePartner()) {
			if (StringUtilities.isEmpty(navigateTo) == false) {
				result = SaveHandlerUtilities.getReturnPath(navigateTo);
			} else {
				FacesContext.getCurrentInstance().getExternalContext().getFlash().setKeepMessages(true);
				result = "listPartners";
			}
		}
		return result;
	}

	/**
	 * Returns true only when PartnerAPI.save succeeds. Each kind of failure is turned into page
	 * messages: a generic integrity error, the DAO message plus a log entry, or each validation
	 * message.
	 */
	public boolean savePartner() {
		boolean result = false;
		List<PartnerMetadata> metadata = new ArrayList<PartnerMetadata>(2);
		// Rows with a blank key are removed from the live list, so they also disappear from the
		// table after a save attempt.
		customMetadata.removeIf((PartnerMetadataValue value) ->{ return StringUtilities.isEmpty(value.getKey());});
		metadata.add(ediMetadata);
		metadata.add(new CustomPartnerMetadata(customMetadata));
		partner.setDomains(partnerDomains.getTarget());
		try {
			PartnerAPI.save(AdminClientUIUtilities.getAdminUserSession(), partner, metadata);
			UIUtilities.addInfo(MessageFormat.format(getBundleString("info.saved"), partner.getName()));
			result = true;
		} catch (DataIntegrityException e) {
			UIUtilities.addError(getBundleString("error.dataIntegrity"));
		} catch (DAOException e) {
			UIUtilities.addError(e.getMessage());
			LOGGER.error(e.getMessage(), e);
		} catch (ValidationException e) {
			UIUtilities.addMessages(e.getMessages());
		}
		return result;
	}

	@Override
	public boolean isChangesMade() {
		return changesMade;
	}

	@Override
	public void changesMade() {
		this.changesMade = true;
	}

	@Override
	public void setNavigateTo(String navigateTo) {
		this.navigateTo = navigateTo;
	}

	@Override
	public String getNavigateTo() {
		return null;
	}

	/**
	 * On success the messages are moved to the session so they outlast the navigation; on failure
	 * the form is re-rendered to show its errors. The continueNav callback parameter tells the
	 * client whether to go on, and the outcome is configurePartner either way.
	 */
	@Override
	public String saveRedirect() {
		String result = null;
		boolean success = savePartner();
		if (success) {
			SaveHandlerUtilities.addMessagesToSession();
		} else {
			UIUtilities.update("configurePartnerForm");
		}
		UIUtilities.addCallbackParam("continueNav", success);
		result = "configurePartner";
		return result;
	}

	public PartnerVO getPartner() {
		return partner;
	}

	public void addMetadata() {
		// A new row starts with an empty key, so savePartner discards it unless the key is filled
		// in first.
		customMetadata.add(new PartnerMetadataValue("", PartnerMetadataFieldType.STRING));
	}

	public void metadataRowClicked(ActionEvent event) {
		selectedMetadata = (PartnerMetadataValue) TableUtilities.getSelectedRowObject(event);
	}

	public void deleteMetadata() {
		customMetadata.remove(selectedMetadata);
	}

	public List<PartnerMetadataValue> getMetadata() {
		return customMetadata;
	}

	/**
	 * Built once per form, with labels in the language that is current on the first call.
	 */
	public List<SelectItem> getAvailableDataTypes() {
		if (availableDataTypes == null) {
			availableDataTypes = new ArrayList<>(PartnerMetadataFieldType.values().length);
			for (PartnerMetadataFieldType type : PartnerMetadataFieldType.values()) {
				availableDataTypes
						.add(new SelectItem(type, type.getLabel(AdminClientUIUtilities.getCurrentLanguage())));
			}
		}
		return availableDataTypes;
	}

	private static String getBundleString(String key) {
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.partner.PartnerMessages",
				AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}

	public DualListModel<DomainVO> getPartnerDomains() {
		return partnerDomains;
	}

	public void setPartnerDomains(DualListModel<DomainVO> partnerDomains) {
		this.partnerDomains = partnerDomains;
	}

	public boolean isDomainsDisabled() {
		return SystemInfo.isRestrictedMode();
	}

	public EDIPartnerMetadata getEdiMetadata() {
		return ediMetadata;
	}

	/**
	 * The qualifier setters keep only the code. The matching getters build a new ValueOption on
	 * each call, holding just that code and no label.
	 */
	public void setAuthInfoQual(ValueOption value) {
		ediMetadata.setAuthInfoQualifier(value.getValue());
	}

	public ValueOption getAuthInfoQual() {
		ValueOption v = new ValueOption();
		v.setValue(ediMetadata.getAuthInfoQualifier());
		return v;
	}

	public void setSecurityInfoQual(ValueOption value) {
		ediMetadata.setSecurityInfoQualifier(value.getValue());
	}
	
	public ValueOption getSecurityInfoQual() {
		ValueOption v= new ValueOption();
		v.setValue(ediMetadata.getSecurityInfoQualifier());
		return v;
	}
	
	public void setInternalPartnerQual(ValueOption value) {
		ediMetadata.setInternalPartnerQualifier(value.getValue());
	}

	public ValueOption getInternalPartnerQual() {
		ValueOption v = new ValueOption();
		v.setValue(ediMetadata.getInternalPartnerQualifier());
		return v;
	}

	public ValueOption getTradingPartnerQual() {
		ValueOption v = new ValueOption();
		v.setValue(ediMetadata.getTradingPartnerQualifier());
		return v;
	}

	public void setTradingPartnerQual(ValueOption value) {
		ediMetadata.setTradingPartnerQualifier(value.getValue());
	}

	/**
	 * Each label comes from the bundle key "description.authInfo." plus the code, so every code
	 * needs its own entry in the bundle.
	 */
	public List<ValueOption> getAuthInfoQualifiers() {
		if (authInfoQuals == null) {
			authInfoQuals = new ArrayList<>(9);
			for (X12AuthInfoQualifier qual : X12AuthInfoQualifier.values()) {
				ValueOption v = new ValueOption();
				v.setValue(qual.getCode());
				v.setLabel(getBundleString("description.authInfo." + qual.getCode()));
				authInfoQuals.add(v);
			}
		}
		return authInfoQuals;
	}
	
	public List<ValueOption> getSecurityInfoQualifiers() {
		if (securityInfoQuals == null) {
			securityInfoQuals = new ArrayList<>(9);
			for (X12SecurityInfoQualifier qual : X12SecurityInfoQualifier.values()) {
				ValueOption v = new ValueOption();
				v.setValue(qual.getCode());
				v.setLabel(getBundleString("description.securityInfo." + qual.getCode()));
				securityInfoQuals.add(v);
			}
		}
		return securityInfoQuals;
	}
	public List<ValueOption> getPartnerQualifiers() {
		if (partnerInfoQuals == null) {
			partnerInfoQuals = new ArrayList<>(9);
			for (X12InterchangeIdQualifier qual : X12InterchangeIdQualifier.values()) {
				ValueOption v = new ValueOption();
				v.setValue(qual.getCode());
				v.setLabel(getBundleString("description.partnerQualifier." + qual.getCode()));
				partnerInfoQuals.add(v);
			}
		}
		return partnerInfoQuals;
	}
	
	/**
	 * A control number that is null or not numeric reads as 1. Leading zeros are lost on the round
	 * trip: "000123" reads as 123, and setting it writes back "123".
	 */
	public int getControlNumber() {
		int result = 1;
		try {
			result = Integer.parseInt(ediMetadata.getControlNumber());
		} catch(NumberFormatException e) {}
		return result;
	}
	
	public void setControlNumber(int controlNumber) {
		ediMetadata.setControlNumber(String.valueOf(controlNumber));
	}
	
	public String getMetadataKeyLabel(int counter) {
		return getMetaLabel("label.metadataKey", counter);
	}

	public String getMetadataValueLabel(int counter) {
		return getMetaLabel("label.metadataValue", counter);
	}

	/**
	 * The counter is zero-based and the label shows counter + 1, so row 0 reads as 1.
	 * MessageFormat formats the number by locale, so an English label shows 1000 as "1,000".
	 */
	private String getMetaLabel(String label, int counter) {
		return MessageFormat.format(getBundleString(label), (counter + 1));
	}
}
