/*
 * Backs the page that creates or edits one PeSIT file template, and also acts as that page's
 * SaveHandler. One constructor starts a new template for a domain with default settings. The other
 * wraps an existing template and treats an id of zero as add mode. Enum fields reach the page as
 * string codes, and the partner and path-variable models are built the first time they are read.
 * Saving copies the chosen partners from the picklist into the template, checks record and path
 * lengths, stores the template through PesitAPI and reports the result as UI messages.
 */
package com.evtenia.ga.ui.admin.pesit;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.PopupVariable;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.pesit.FileTemplateMessages;
import com.evtenia.ga.core.pesit.PesitAPI;
import com.evtenia.ga.data.db.BasicVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.pesit.DataEncodingType;
import com.evtenia.ga.data.db.pesit.FileStructureType;
import com.evtenia.ga.data.db.pesit.FileTemplateVO;
import com.evtenia.ga.data.db.pesit.PesitCompressionType;
import com.evtenia.ga.data.db.pesit.PesitTransferType;
import com.evtenia.ga.data.db.pesit.RecordFormatType;
import com.evtenia.ga.data.db.pesit.StorageUnitType;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.datamodel.list.PopupVariableDataModel;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;

import org.primefaces.model.DualListModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigureFileTemplateForm implements SaveHandler {
	private static Logger LOGGER = LoggerFactory
			.getLogger(ConfigureFileTemplateForm.class);

	/**
	 * True for an unsaved template; getPageHeading uses it to choose between the add and edit
	 * headings.
	 */
	private boolean addMode = false;
	private FileTemplateVO fileTemplate = null;
	private DomainVO domain = null;

	/**
	 * Picklist of partners: the source side holds partners not assigned to the template, and the
	 * target side holds assigned ones. It stays null until getPartnerModel first runs, and
	 * saveTemplate reads its target list.
	 */
	protected DualListModel<BasicVO> partnerModel = null;

	private boolean changesMade = false;
	/**
	 * When this is non-empty after a successful save, save returns the return path built from it
	 * instead of the template list page.
	 */
	private String navigateTo = null;

	/**
	 * Cached path variables for the current transfer type. setTransferTypeCode resets it to null
	 * so the next read reloads it for the new type.
	 */
	private PopupVariableDataModel popupVariableDataModel = null;
	private PopupVariable selectedVariable = null;

	/**
	 * Starts a new template in the given domain with these defaults: SEND, a maximum data block
	 * length of 32700, binary encoding, no compression, kilobyte storage units, variable records
	 * and stream structure. The domain id is copied first because partner lookup reads it from the
	 * template.
	 */
	public ConfigureFileTemplateForm(DomainVO domain) {
		this.fileTemplate = new FileTemplateVO();
		this.fileTemplate.setDomainId(domain.getId());

		this.domain = domain;
		this.addMode = true;
		this.fileTemplate.setTransferType(PesitTransferType.SEND);
		this.fileTemplate.setMaximumDataBlockLength(32700);
		this.fileTemplate.setDataEncodingType(DataEncodingType.BINARY);
		this.fileTemplate.setCompressionType(PesitCompressionType.NONE);
		this.fileTemplate.setStorageUnitType(StorageUnitType.KILOBYTES);
		this.fileTemplate.setRecordFormatType(RecordFormatType.VARIABLE);
		this.fileTemplate.setFileStructureType(FileStructureType.STREAM);
	}

	public ConfigureFileTemplateForm(FileTemplateVO fileTemplate) {
		this.fileTemplate = fileTemplate;

		this.domain = DomainAPI.getDomain(fileTemplate.getDomainId());
		this.addMode = fileTemplate.getId() == 0;
	}

	public String getPageHeading() {

		if (addMode) {
			return getBundleString("page.heading.add");
		} else {
			return getBundleString("page.heading.edit");
		}
	}

	public DomainVO getDomain() {
		return domain;
	}

	/**
	 * Builds the model once. Later reads return the same instance with the user's moves kept,
	 * until setPartnerModel replaces it.
	 */
	public DualListModel<BasicVO> getPartnerModel() {
		if (partnerModel == null) {
			partnerModel = loadPartnersModel();
		}
		return partnerModel;
	}

	public void setPartnerModel(DualListModel<BasicVO> partnerModel) {
		this.partnerModel = partnerModel;
	}

	/**
	 * On a DAOException the error is only logged and the model stays null, so the getter returns
	 * null and tries the load again on its next call.
	 */
	private void loadPopupVariableModel() {
		try {
			popupVariableDataModel = new PopupVariableDataModel(
					PesitAPI.getFileTemplatePathVariables(
							fileTemplate.getTransferType(),
							AdminClientUIUtilities.getCurrentLanguage()));
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
		}
	}

	/**
	 * Moves every partner whose id is in the template's partner list from the available list to
	 * the selected list. For example, assigned ids [7, 3] with available ids 1, 3, 5, 7 give
	 * source [1, 5] and target [7, 3]. The target follows the order of the assigned ids, and an
	 * assigned id with no matching available partner is dropped.
	 */
	private DualListModel<BasicVO> loadPartnersModel() {
		List<Integer> selectedPartnerIds = fileTemplate.getPartners();
		List<BasicVO> availablePartners = getAvailablePartners();
		List<BasicVO> selectedPartners = new ArrayList<>();

		for (Integer id : selectedPartnerIds) {
			Iterator<BasicVO> available = availablePartners.iterator();
			while (available.hasNext()) {
				BasicVO p = available.next();
				if (p.getId() == id) {
					available.remove();
					selectedPartners.add(p);
				}
			}
		}

		return new DualListModel<BasicVO>(availablePartners, selectedPartners);
	}

	/**
	 * Starts from an empty list, so a failed lookup leaves an empty picklist and an error message
	 * rather than null.
	 */
	private List<BasicVO> getAvailablePartners() {
		List<BasicVO> partners = new ArrayList<>();
		try {
			partners = PesitAPI.getBasicPartners(fileTemplate.getDomainId());
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
		}

		return partners;
	}

	public boolean isAddMode() {
		return addMode;
	}

	public FileTemplateVO getFileTemplate() {
		return fileTemplate;
	}

	public String getTransferTypeCode() {
		return fileTemplate.getTransferType().getCode();
	}

	/**
	 * Clears the cached variable model because the path variables offered depend on the transfer
	 * type.
	 */
	public void setTransferTypeCode(String value) {
		this.fileTemplate.setTransferType(PesitTransferType.parse(value));
		this.popupVariableDataModel = null;
	}

	public String getDataEncodingTypeCode() {
		return fileTemplate.getDataEncodingType().getCode();
	}

	public void setDataEncodingTypeCode(String value) {
		this.fileTemplate.setDataEncodingType(DataEncodingType.parse(value));
	}

	public String getCompressionTypeCode() {
		return fileTemplate.getCompressionType().getCode();
	}

	public void setCompressionTypeCode(String value) {
		this.fileTemplate.setCompressionType(PesitCompressionType.parse(value));
	}

	public String getStorageUnitTypeCode() {
		return fileTemplate.getStorageUnitType().getCode();
	}

	public void setStorageUnitTypeCode(String value) {
		this.fileTemplate.setStorageUnitType(StorageUnitType.parse(value));
	}

	public String getRecordFormatTypeCode() {
		return fileTemplate.getRecordFormatType().getCode();
	}

	public void setRecordFormatTypeCode(String value) {
		this.fileTemplate.setRecordFormatType(RecordFormatType.parse(value));
	}

	public String getFileStructureTypeCode() {
		return fileTemplate.getFileStructureType().getCode();
	}

	public void setFileStructureTypeCode(String value) {
		this.fileTemplate.setFileStructureType(FileStructureType.parse(value));
	}

	/**
	 * Returns null after a failed save, which keeps the user on the page with the queued errors.
	 * Keeping flash messages lets the "saved" message survive the redirect to the list.
	 */
	public String save() {
		if (saveTemplate()) {
			if (!StringUtilities.isEmpty(navigateTo)) {
				return SaveHandlerUtilities.getReturnPath(navigateTo);
			} else {
				FacesContext.getCurrentInstance().getExternalContext().getFlash().setKeepMessages(true);
				return "listPesitFileTemplates";
			}
		} else {
			return null;
		}
	}

	public PopupVariableDataModel getPopupVariableDataModel() {
		if (popupVariableDataModel == null) {
			loadPopupVariableModel();
		}

		return popupVariableDataModel;
	}

	public void setPopupVariableDataModel(
			PopupVariableDataModel popupVariableDataModel) {
		this.popupVariableDataModel = popupVariableDataModel;
	}

	public PopupVariable getSelectedVariable() {
		return selectedVariable;
	}

	public void setSelectedVariable(PopupVariable selectedVariable) {
		this.selectedVariable = selectedVariable;
	}

	@Override
	public boolean isChangesMade() {
		return this.changesMade;
	}

	@Override
	public void changesMade() {
		this.changesMade = true;
	}

	@Override
	public void setNavigateTo(String value) {
		this.navigateTo = value;
	}

	@Override
	public String getNavigateTo() {
		return null;
	}

	/**
	 * Saves before leaving the page. On success the messages are moved to the session. On failure
	 * the form is re-rendered to show the errors. The continueNav callback parameter tells the
	 * client whether to go on, and the returned outcome is the same in both cases.
	 */
	@Override
	public String saveRedirect() {
		boolean continueNav = saveTemplate();

		if (continueNav) {
			SaveHandlerUtilities.addMessagesToSession();
		} else {
			UIUtilities.update("configurePesitFileTemplateForm");
		}
		UIUtilities.addCallbackParam("continueNav", continueNav);
		return "configurePesitFileTemplate";
	}

	/**
	 * Returns false after validation errors, which are already queued. The partner ids rebuilt
	 * from the picklist target replace the template's previous partner list. A
	 * DataIntegrityException gets a fixed bundle message, and any other exception shows its own
	 * message and is logged.
	 */
	public boolean saveTemplate() {
		try {
			if (!isTemplateValid()) {
				return false;
			}

			List<Integer> partnerIds = new ArrayList<>(partnerModel.getTarget()
					.size());
			for (BasicVO p : partnerModel.getTarget()) {
				partnerIds.add(p.getId());
			}
			fileTemplate.setPartners(partnerIds);

			PesitAPI.save(AdminClientUIUtilities.getAdminUserSession(),
					fileTemplate);
			UIUtilities.addInfo(MessageFormat.format(
					getBundleString("info.saved"), fileTemplate.getName()));
			return true;
		} catch (DataIntegrityException de) {
			UIUtilities.addError(getBundleString("error.dataIntegrity"));
			return false;
		} catch (Exception e) {
			UIUtilities.addError(e.getMessage());
			LOGGER.error(e.getMessage(), e);
			return false;
		}
	}

	/**
	 * Runs every check and queues one message for each failure instead of stopping at the first.
	 * For example, a record length of 40000 against a block length of 32700 adds the overlap error
	 * with both numbers, and a path longer than 256 characters adds the path error as well.
	 */
	private boolean isTemplateValid() {
		boolean valid = true;

		if (fileTemplate.getRecordLength() > fileTemplate
				.getMaximumDataBlockLength()) {
			valid = false;
			UIUtilities.addError(MessageFormat.format(
					getBundleString("error.overlap"),
					fileTemplate.getRecordLength(),
					fileTemplate.getMaximumDataBlockLength()));
		}
		if (fileTemplate.getPath().length() > 256) {
			valid = false;
			UIUtilities.addError(getBundleString("error.pathLength"));
		}
		return valid;
	}

	/**
	 * Builds the structure options. RECEIVE transfers leave out both record structures, and binary
	 * encoding leaves out both text structures. If a text structure is current, it is switched to
	 * STREAM. Reading this list can therefore change the template, and which fix wins against the
	 * encoding list depends on which list the page reads first.
	 */
	public List<SelectItem> getAvailableFileStructureTypes() {
		List<SelectItem> types = new ArrayList<>(5);
		for (FileStructureType t : FileStructureType.values()) {
			if (fileTemplate.getTransferType() == PesitTransferType.RECEIVE
					&& (t == FileStructureType.VARIABLE_RECORD || t == FileStructureType.FIXED_RECORD)) {
				continue;
			} else if ((t == FileStructureType.FIXED_TEXT || t == FileStructureType.VARIABLE_TEXT)
					&& getDataEncodingTypeCode().equals(
							DataEncodingType.BINARY.getCode())) {
				// fixed and variable text structures cannot be selected for
				// data encoding of binary, if they are then setting the value
				// to stream
				if (getFileStructureTypeCode().equals(
						FileStructureType.FIXED_TEXT.getCode())
						|| getFileStructureTypeCode().equals(
								FileStructureType.VARIABLE_TEXT.getCode())) {
					setFileStructureTypeCode(FileStructureType.STREAM.getCode());
				}

				continue;
			}

			types.add(new SelectItem(t.getCode(),
					getBundleString("structure." + t.getName())));
		}

		return types;
	}

	/**
	 * Does the reverse of the structure list: while a text structure is current, BINARY is left
	 * out, and a current binary encoding is switched to ASCII. Each label key is "dataEncoding."
	 * followed by the lower-cased toString of the parsed type.
	 */
	public List<SelectItem> getAvailableDataEncodingTypes() {
		List<SelectItem> encodingTypes = new ArrayList<SelectItem>(3);
		for (DataEncodingType t : DataEncodingType.values()) {
			if (t == DataEncodingType.BINARY
					&& (getFileStructureTypeCode().equals(
							FileStructureType.FIXED_TEXT.getCode()) || getFileStructureTypeCode()
							.equals(FileStructureType.VARIABLE_TEXT.getCode()))) {
				// if the data encoding is binary and we previously had a text
				// structure set, then setting the encoding to ascii
				if (getDataEncodingTypeCode().equals(
						DataEncodingType.BINARY.getCode())) {
					setDataEncodingTypeCode(DataEncodingType.ASCII.getCode());
				}

				continue;
			}

			encodingTypes.add(new SelectItem(t.getCode(),
					getBundleString("dataEncoding."
							+ DataEncodingType.parse(t.getCode()).toString()
									.toLowerCase())));
		}

		return encodingTypes;
	}

	/**
	 * Looks up a UI string from FileTemplateMessages in the current admin language.
	 */
	private static String getBundleString(String key) {
		return FileTemplateMessages.getUIString(key,
				AdminClientUIUtilities.getCurrentLanguage());
	}
}
