/*
 * Backs the dialogs that change an EDI document definition held by the request's
 * EditEdiDefMapConfiguration: renaming the document and editing, adding, inserting or deleting its
 * loops, segments, composites and elements. Select handlers read codes from request parameters,
 * find the target container through DataMapperAPI, store it with a dialog or delete mode, and fill
 * the per-kind fields. Execute methods then switch on that mode, validate through DataMapperAPI,
 * apply the change, and report results or errors to the client as callback parameters. Dropdowns
 * of existing parts are built lazily and patched in place after each add or delete.
 */
package com.evtenia.ga.ui.core.datamap;

import com.ibm.icu.text.MessageFormat;
import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.addon.AddonAPI;
import com.evtenia.ga.core.datamapper.DataMapperAPI;
import com.evtenia.ga.core.datamapper.DataMapperLocation;
import com.evtenia.ga.core.datamapper.DeleteCompositeResponse;
import com.evtenia.ga.core.datamapper.DeleteElementResponse;
import com.evtenia.ga.core.datamapper.InsertOrAddCompositeResponse;
import com.evtenia.ga.core.datamapper.InsertOrAddElementResponse;
import com.evtenia.ga.projects.map.MapperType;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import edi.container.def.Container;
import edi.container.def.ContainerType;
import edi.container.def.edi.EDICompositeDefData;
import edi.container.def.edi.EDIDocumentDefData;
import edi.container.def.edi.EDIElementDefData;
import edi.container.def.edi.EDIElementDetails;
import edi.container.def.edi.EDILoopDefData;
import edi.container.def.edi.EDISegmentDefData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.event.AbortProcessingException;
import javax.faces.event.AjaxBehaviorEvent;
import javax.faces.model.SelectItem;

/**
 * Holds the state of one dialog at a time. The field groups for each part kind are shared by edit,
 * add and insert, so a select handler has to run before the matching execute method reads those
 * fields.
 */
public class EditEdiDefMapperForm {

	/**
	 * Dropdown value that means "define a new part" rather than copy an existing one. Every
	 * available-part list starts with an item carrying it, and the add and insert handlers
	 * preselect it.
	 */
	private String CUSTOM_VALUE = "_custom";
	/**
	 * Word appended to loop display text, giving code + " - " + label + " Loop".
	 * loadAvailableLoops writes the same word as a literal.
	 */
	private String LOOP_LABEL_APPEND = "Loop";

	/**
	 * Names of the request parameters the select handlers read. Composite lookups reuse the
	 * segment code parameter together with the composite index.
	 */
	private String PARAM_LOOP_CODE = "loopCode";
	private String PARAM_SEGMENT_CODE = "segmentCode";
	private String PARAM_COMPOSITE_INDEX = "compositeIndex";
	private String PARAM_ELEMENT_CODE = "elementCode";

	/**
	 * Names of the callback parameters sent back to the client after a save, a delete or a failed
	 * validation. The errors parameter carries a String array.
	 */
	private String CB_ERRORS = "errors";
	private String CB_LOCATION = "location";
	private String CB_SELECTED_LOOP = "selectedLoop";
	private String CB_SELECTED_SEGMENT = "selectedSegment";
	private String CB_SELECTED_COMPOSITE = "selectedComposite";
	private String CB_SELECTED_ELEMENT = "selectedElement";
	private String CB_LABEL = "label";
	private String CB_CODE = "code";
	private String CB_REF_NUM = "refNum";
	private String CB_INSERT_INDEX = "insertIndex";
	private String CB_PARENT_TYPE = "parentType";
	private String CB_PARENT_ID = "parentId";
	private String CB_DELETE_AT_INDEX = "deleteAtIndex";

	/**
	 * Stays null when the request's mapper form holds another kind of configuration. Every handler
	 * below dereferences it.
	 */
	private EditEdiDefMapConfiguration config = null;

	/**
	 * mode drives the loop, segment, composite and element dialogs. deleteMode is set separately
	 * by the delete handlers, so selecting a part for deletion leaves the dialog mode as it was.
	 */
	private EditEdiDefMapperForm.DialogMode mode = null;
	private EditEdiDefMapperForm.DeleteMode deleteMode = null;
	private String documentLabel = null;
	/**
	 * In edit and delete mode, the part being acted on. In add and insert mode, once an existing
	 * part is picked from a dropdown, the part whose definition serves as the template.
	 */
	private Container selectedEdiPart = null;

	private String segmentLabel = null;
	private String segmentId = null;
	private String segmentRequirement = null;
	/**
	 * When segmentUnlimitedUse is true, the stored maximum use was ">1" and segmentMaxUse is reset
	 * to 1; otherwise segmentMaxUse holds the numeric limit.
	 */
	private int segmentMaxUse = 1;
	private boolean segmentUnlimitedUse = false;

	/**
	 * Details looked up by the element's reference number. saveElementEdit receives them along
	 * with the edited values.
	 */
	private EDIElementDetails selectedElementDetails = null;
	private ElementOptionModel options = null;
	/**
	 * Rows ticked in the option table. The field is cleared after a delete and before a blank row
	 * is added.
	 */
	private ElementOption[] selectedOptions = null;
	private List<SelectItem> typeOptions = null;
	private String elementLabel = null;
	private String elementRefNum = null;
	/**
	 * "N0" stands for every two-character numeric type, with the digit kept apart in
	 * elementDecimalPlaces; see parseElementDetails.
	 */
	private String elementType = null;
	private int elementDecimalPlaces = 0;
	private String elementRequirement = null;
	private int elementMinLength = 1;
	private int elementMaxLength = 1;
	private int elementRepCount = 1;

	private String loopLabel = null;
	private String loopId = null;
	private String loopRequirement = null;
	private int loopMaxUse = 1;
	private boolean loopUnlimitedUse = false;

	private String compositeLabel = null;
	private String compositeRefNum = null;
	private String compositeRequirement = null;
	private int compositeRepCount = 1;

	/**
	 * Built in init as version, space, label, " - ", standard version. validateDocument builds its
	 * name in the same format, so comparing the two detects a rename.
	 */
	private String originalDocName = null;

	/**
	 * Where an added part goes relative to the sibling held in selectedEdiPartParent. Only the add
	 * saves pass it to DataMapperAPI and report it back.
	 */
	private DataMapperLocation location = DataMapperLocation.BEFORE;
	/**
	 * Value chosen in the add or insert dropdown. It is either CUSTOM_VALUE or the key of an
	 * existing part: a loop code, a segment id, or a composite or element reference number.
	 */
	private String selectedEdiPartToAdd = null;

	/**
	 * Dropdown caches, built on first get. After that, the save and delete methods keep them
	 * current instead of rebuilding them.
	 */
	private List<SelectItem> availableLoops = null;
	private List<SelectItem> availableSegments = null;
	private List<SelectItem> availableComposites = null;
	private List<SelectItem> availableElements = null;
	/**
	 * The sibling handlers set this to the neighbour of the new part; the insert handlers set it
	 * to the part that will contain it. getWarningMessage relies on that difference.
	 */
	private Container selectedEdiPartParent = null;

	/**
	 * State is prepared at construction from the current request, so the form must be created
	 * while a request carrying the dataMapperForm attribute is active.
	 */
	public EditEdiDefMapperForm() {
		super();
		init();
	}

	private void init() {
		DataMapperForm mapperForm = (DataMapperForm) UIUtilities.getRequest().getAttribute("dataMapperForm");

		// The configuration is adopted only when it is the edit-definition kind. Otherwise config
		// stays null, and no type options or original name are prepared.
		if (mapperForm.getConfiguration() instanceof EditEdiDefMapConfiguration) {
			this.config = (EditEdiDefMapConfiguration) mapperForm.getConfiguration();
		}
		if (this.config != null) {
			loadTypeOptions();
			// Example: version "V1", label "Orders" and standard version "S2" give the original
			// name "V1 Orders - S2".
			EDIDocumentDefData docData = (EDIDocumentDefData) (Object) this.config.getEdiDoc().getData();
			originalDocName = docData.getVersion() + " " + this.config.getEdiDoc().getLabel() + " - "
					+ docData.getStandardVersion();
		}
	}

	/**
	 * X12 mappers get six type codes, with numeric as "N0" and decimal as "R". Every other mapper
	 * type gets three: "AN", "N" and "A". Labels come from the configuration's locale.
	 */
	private List<SelectItem> loadTypeOptions() {
		this.typeOptions = new ArrayList<>(6);
		if (config.getType() == MapperType.EDIT_X12) {
			this.typeOptions.add(new SelectItem("AN",
					DataMapConfiguration.getBundleString("editEdiDef.type.alphanumeric", config.getLocale())));
			this.typeOptions.add(new SelectItem("ID",
					DataMapConfiguration.getBundleString("editEdiDef.type.id", config.getLocale())));
			this.typeOptions.add(new SelectItem("N0",
					DataMapConfiguration.getBundleString("editEdiDef.type.numeric", config.getLocale())));
			this.typeOptions.add(new SelectItem("R",
					DataMapConfiguration.getBundleString("editEdiDef.type.decimal", config.getLocale())));
			this.typeOptions.add(new SelectItem("DT",
					DataMapConfiguration.getBundleString("editEdiDef.type.date", config.getLocale())));
			this.typeOptions.add(new SelectItem("TM",
					DataMapConfiguration.getBundleString("editEdiDef.type.time", config.getLocale())));
		} else {
			this.typeOptions.add(new SelectItem("AN",
					DataMapConfiguration.getBundleString("editEdiDef.type.alphanumeric", config.getLocale())));
			this.typeOptions.add(new SelectItem("N",
					DataMapConfiguration.getBundleString("editEdiDef.type.numeric", config.getLocale())));
			this.typeOptions.add(new SelectItem("A",
					DataMapConfiguration.getBundleString("editEdiDef.type.alphabetic", config.getLocale())));
		}
		return this.typeOptions;
	}

	/**
	 * Opens the document dialog with the stored label. executeSaveAction validates the label and
	 * writes it back.
	 */
	public void selectDocumentHandler() {
		this.documentLabel = this.config.getEdiDoc().getLabel();
		this.mode = DialogMode.EDIT;
	}

	public void selectLoopForEditHandler() {
		// String.valueOf turns a missing parameter into the text "null", which is then looked up
		// like any other code.
		String code = String.valueOf(UIUtilities.getRequest().getParameter(PARAM_LOOP_CODE));

		this.mode = DialogMode.EDIT;
		this.selectedEdiPart = DataMapperAPI.findLoop(this.config.getEdiDoc(), code);
		parseLoopContainerForEdit(this.selectedEdiPart);
	}

	public void selectSegmentForEditHandler() {
		String code = String.valueOf(UIUtilities.getRequest().getParameter(PARAM_SEGMENT_CODE));

		this.mode = DialogMode.EDIT;
		this.selectedEdiPart = DataMapperAPI.findSegmentByCode(this.config.getEdiDoc(), code);
		parseSegmentContainerForEdit(this.selectedEdiPart);
	}

	public void selectCompositeForEditHandler() {
		String code = String.valueOf(UIUtilities.getRequest().getParameter(PARAM_SEGMENT_CODE));
		// Integer.parseInt throws NumberFormatException when the index parameter is absent or not
		// a number.
		int compositeIndex = Integer.parseInt(UIUtilities.getRequest().getParameter(PARAM_COMPOSITE_INDEX));

		this.mode = DialogMode.EDIT;
		// Composites have no code of their own here. They are located by their segment's code and
		// their position within that segment.
		this.selectedEdiPart = DataMapperAPI.findCompositeByIndex(this.config.getEdiDoc(), code, compositeIndex);
		parseCompositeContainerForEdit(this.selectedEdiPart);
	}

	/**
	 * Order matters here. parseElementContainerForEdit sets elementRefNum, and the details lookup
	 * after it reads that value.
	 */
	public void selectElementForEditHandler() {
		String segmentCode = String.valueOf(UIUtilities.getRequest().getParameter(PARAM_SEGMENT_CODE));
		String elementCode = String.valueOf(UIUtilities.getRequest().getParameter(PARAM_ELEMENT_CODE));

		this.mode = DialogMode.EDIT;
		this.selectedEdiPart = DataMapperAPI.findElementByCode(this.config.getEdiDoc(), segmentCode, elementCode);
		parseElementContainerForEdit(this.selectedEdiPart);

		this.selectedElementDetails = DataMapperAPI.findElementDetails(this.config.getEdiDoc(), this.elementRefNum);
		parseElementDetails(this.selectedElementDetails);
	}

	/**
	 * Delete handlers only record the target and deleteMode. Nothing changes in the document until
	 * executeDeleteAction runs.
	 */
	public void selectLoopForDeleteHandler() {
		String code = String.valueOf(UIUtilities.getRequest().getParameter(PARAM_LOOP_CODE));

		this.deleteMode = DeleteMode.LOOP;
		this.selectedEdiPart = DataMapperAPI.findLoop(this.config.getEdiDoc(), code);
	}

	public void selectSegmentForDeleteHandler() {
		String code = String.valueOf(UIUtilities.getRequest().getParameter(PARAM_SEGMENT_CODE));

		this.deleteMode = DeleteMode.SEGMENT;
		this.selectedEdiPart = DataMapperAPI.findSegmentByCode(this.config.getEdiDoc(), code);
	}

	public void selectCompositeForDeleteHandler() {
		String code = String.valueOf(UIUtilities.getRequest().getParameter(PARAM_SEGMENT_CODE));
		int compositeIndex = Integer.parseInt(UIUtilities.getRequest().getParameter(PARAM_COMPOSITE_INDEX));

		this.deleteMode = DeleteMode.COMPOSITE;
		this.selectedEdiPart = DataMapperAPI.findCompositeByIndex(this.config.getEdiDoc(), code, compositeIndex);
	}

	public void selectElementForDeleteHandler() {
		String segmentCode = String.valueOf(UIUtilities.getRequest().getParameter(PARAM_SEGMENT_CODE));
		String elementCode = String.valueOf(UIUtilities.getRequest().getParameter(PARAM_ELEMENT_CODE));

		this.deleteMode = DeleteMode.ELEMENT;
		this.selectedEdiPart = DataMapperAPI.findElementByCode(this.config.getEdiDoc(), segmentCode, elementCode);
	}

	/**
	 * The loop found here becomes the sibling of the new loop, even though it is stored in
	 * selectedEdiPartParent. Mode ADD and CUSTOM_VALUE open the dialog on a new custom part.
	 */
	public void selectLoopAsSiblingForAddHandler() {
		String code = String.valueOf(UIUtilities.getRequest().getParameter(PARAM_LOOP_CODE));

		this.selectedEdiPartParent = DataMapperAPI.findLoop(this.config.getEdiDoc(), code);
		this.mode = DialogMode.ADD;
		this.selectedEdiPartToAdd = CUSTOM_VALUE;
	}

	public void selectSegmentAsSiblingForAddHandler() {
		String code = String.valueOf(UIUtilities.getRequest().getParameter(PARAM_SEGMENT_CODE));

		this.selectedEdiPartParent = DataMapperAPI.findSegmentByCode(this.config.getEdiDoc(), code);
		this.mode = DialogMode.ADD;
		this.selectedEdiPartToAdd = CUSTOM_VALUE;
	}

	public void selectCompositeAsSiblingForAddHandler() {
		String code = String.valueOf(UIUtilities.getRequest().getParameter(PARAM_SEGMENT_CODE));
		int compositeIndex = Integer.parseInt(UIUtilities.getRequest().getParameter(PARAM_COMPOSITE_INDEX));

		this.selectedEdiPartParent = DataMapperAPI.findCompositeByIndex(this.config.getEdiDoc(), code, compositeIndex);
		this.mode = DialogMode.ADD;
		this.selectedEdiPartToAdd = CUSTOM_VALUE;
	}

	public void selectElementAsSiblingForAddHandler() {
		String segmentCode = String.valueOf(UIUtilities.getRequest().getParameter(PARAM_SEGMENT_CODE));
		String elementCode = String.valueOf(UIUtilities.getRequest().getParameter(PARAM_ELEMENT_CODE));

		this.selectedEdiPartParent = DataMapperAPI.findElementByCode(this.config.getEdiDoc(), segmentCode, elementCode);
		this.mode = DialogMode.ADD;
		this.selectedEdiPartToAdd = CUSTOM_VALUE;
	}

	/**
	 * Here the found loop becomes the container of the new part. No location applies.
	 */
	public void selectLoopAsParentForInsertHandler() {
		String code = String.valueOf(UIUtilities.getRequest().getParameter(PARAM_LOOP_CODE));

		this.selectedEdiPartParent = DataMapperAPI.findLoop(this.config.getEdiDoc(), code);
		this.mode = DialogMode.INSERT;
		this.selectedEdiPartToAdd = CUSTOM_VALUE;
	}

	public void selectSegmentAsParentForInsertHandler() {
		String code = String.valueOf(UIUtilities.getRequest().getParameter(PARAM_SEGMENT_CODE));

		this.selectedEdiPartParent = DataMapperAPI.findSegmentByCode(this.config.getEdiDoc(), code);
		this.mode = DialogMode.INSERT;
		this.selectedEdiPartToAdd = CUSTOM_VALUE;
	}

	public void selectCompositeAsParentForInsertHandler() {
		String code = String.valueOf(UIUtilities.getRequest().getParameter(PARAM_SEGMENT_CODE));
		int compositeIndex = Integer.parseInt(UIUtilities.getRequest().getParameter(PARAM_COMPOSITE_INDEX));

		this.selectedEdiPartParent = DataMapperAPI.findCompositeByIndex(this.config.getEdiDoc(), code, compositeIndex);
		this.mode = DialogMode.INSERT;
		this.selectedEdiPartToAdd = CUSTOM_VALUE;
	}

	/**
	 * Example: a repeat of ">1" gives loopMaxUse 1 and loopUnlimitedUse true; a repeat of "5"
	 * gives 5 and false. Any other non-numeric text makes Integer.valueOf throw
	 * NumberFormatException.
	 */
	private void parseLoopContainerForEdit(Container container) {
		EDILoopDefData data = (EDILoopDefData) container.getData();

		this.loopLabel = container.getLabel();
		this.loopId = data.getLoopId();
		this.loopRequirement = data.getRequirement();

		if (data.getLoopRepeat().equals(">1")) {
			this.loopMaxUse = 1;
			this.loopUnlimitedUse = true;
		} else {
			this.loopMaxUse = Integer.valueOf(data.getLoopRepeat());
			this.loopUnlimitedUse = false;
		}
	}

	/**
	 * Copies only the label and loop id from the chosen loop. The requirement becomes empty text
	 * and the maximum use becomes 0, rather than taking the source's values.
	 */
	private void parseLoopContainerForAdd(Container container) {
		EDILoopDefData data = (EDILoopDefData) container.getData();

		this.loopLabel = container.getLabel();
		this.loopId = data.getLoopId();

		this.loopRequirement = "";
		this.loopMaxUse = 0;
		this.loopUnlimitedUse = false;
	}

	private void parseSegmentContainerForEdit(Container container) {
		EDISegmentDefData data = (EDISegmentDefData) container.getData();

		this.segmentLabel = container.getLabel();

		// Only the text after the last dot is kept. "A.B" becomes "B", and an id with no dot is
		// kept whole.
		String[] segmentIds = data.getSegmentId().split("\\.");
		this.segmentId = segmentIds[segmentIds.length - 1];

		this.segmentRequirement = data.getRequirement();

		if (data.getMaximumUse().equals(">1")) {
			this.segmentMaxUse = 1;
			this.segmentUnlimitedUse = true;
		} else {
			this.segmentMaxUse = Integer.valueOf(data.getMaximumUse());
			this.segmentUnlimitedUse = false;
		}
	}

	/**
	 * Copies label and id, but starts the new segment as optional "O" with one use, not with the
	 * source's requirement and repeat.
	 */
	private void parseSegmentContainerForAdd(Container container) {
		EDISegmentDefData data = (EDISegmentDefData) container.getData();

		this.segmentLabel = container.getLabel();
		String[] segmentIds = data.getSegmentId().split("\\.");
		this.segmentId = segmentIds[segmentIds.length - 1];

		this.segmentRequirement = "O";
		this.segmentMaxUse = 1;
		this.segmentUnlimitedUse = false;
	}

	private void parseCompositeContainerForEdit(Container container) {
		EDICompositeDefData data = (EDICompositeDefData) container.getData();

		this.compositeLabel = container.getLabel();
		this.compositeRefNum = data.getCompositeDataElementNumber();
		this.compositeRequirement = data.getRequirement();

		// An empty repetition count leaves compositeRepCount at whatever value the previous dialog
		// left in it.
		if (!StringUtilities.isEmpty(data.getRepetitionCount()))
			this.compositeRepCount = Integer.valueOf(data.getRepetitionCount());
	}

	private void parseCompositeContainerForAdd(Container container) {
		EDICompositeDefData data = (EDICompositeDefData) container.getData();

		this.compositeLabel = container.getLabel();
		this.compositeRefNum = data.getCompositeDataElementNumber();
		this.compositeRequirement = "O";
		this.compositeRepCount = 1;
	}

	private void parseElementContainerForEdit(Container container) {
		EDIElementDefData data = (EDIElementDefData) container.getData();

		this.elementLabel = container.getLabel();
		this.elementRefNum = data.getDataElementNumber();
		this.elementRequirement = data.getRequirement();
		// As with composites, an empty repetition count leaves elementRepCount at its previous
		// value.
		if (!StringUtilities.isEmpty(data.getRepetitionCount()))
			this.elementRepCount = Integer.valueOf(data.getRepetitionCount());
	}

	/**
	 * A two-character type starting with N is split into "N0" plus decimals: "N2" gives
	 * elementType "N0" and elementDecimalPlaces 2. Any other type, including a bare "N", is kept
	 * as is and leaves elementDecimalPlaces unchanged.
	 */
	private void parseElementDetails(EDIElementDetails details) {
		String type = details.getDataElementType();
		if (type.startsWith("N") && type.length() == 2) {
			this.elementType = "N0";
			this.elementDecimalPlaces = Integer.valueOf(details.getDataElementType().substring(1));
		} else {
			this.elementType = details.getDataElementType();
		}

		// Lengths arrive as text. Integer.valueOf throws NumberFormatException if they are not
		// numeric.
		this.elementMinLength = Integer.valueOf(details.getMinimumLength());
		this.elementMaxLength = Integer.valueOf(details.getMaximumLength());

		// Only "ID" elements load a code list. Each entry of the details' options map becomes one
		// ElementOption, in the map's iteration order. Every other type gets an empty model, so
		// options is set on both paths.
		if (details.getDataElementType().equals("ID")) {
			List<ElementOption> tmpOptions = new ArrayList<ElementOption>(details.getOptions().size());
			details.getOptions().forEach((code, label) -> {
				tmpOptions.add(new ElementOption(code, label));
			});
			this.options = new ElementOptionModel(tmpOptions);
		} else {
			this.options = new ElementOptionModel(new ArrayList<ElementOption>());
		}
	}

	/**
	 * Copies only identity and resets requirement and repetitions. Type, lengths and options are
	 * filled afterwards by parseElementDetails.
	 */
	private void parseElementContainerForAdd(Container container) {
		EDIElementDefData data = (EDIElementDefData) container.getData();

		this.elementLabel = container.getLabel();
		this.elementRefNum = data.getDataElementNumber();

		this.elementRequirement = "O";
		this.elementRepCount = 1;
	}

	/**
	 * Clears the loop fields for a custom loop: no label or id, requirement "O", one use.
	 */
	public void defaultLoopDialog() {
		this.loopLabel = null;
		this.loopId = null;
		this.loopRequirement = "O";
		this.loopMaxUse = 1;
		this.loopUnlimitedUse = false;
	}

	public void defaultSegmentDialog() {
		this.segmentLabel = null;
		this.segmentId = null;
		this.segmentRequirement = "O";
		this.segmentMaxUse = 1;
		this.segmentUnlimitedUse = false;
	}

	public void defaultCompositeDialog() {
		this.compositeLabel = null;
		this.compositeRefNum = null;
		this.compositeRequirement = "O";
		this.compositeRepCount = 1;
	}

	/**
	 * Besides the shared fields, resets the type to "AN", both lengths to 1 and the option table
	 * to empty.
	 */
	public void defaultElementDialog() {
		this.elementLabel = null;
		this.elementRefNum = null;
		this.elementRequirement = "O";
		this.elementRepCount = 1;
		this.elementType = "AN";
		this.elementDecimalPlaces = 0;
		this.elementMaxLength = 1;
		this.elementMinLength = 1;
		this.options = new ElementOptionModel(new ArrayList<ElementOption>());
	}

	/**
	 * The deleted container's data is still read after the API call, to find the reference number
	 * to drop from the composite dropdown. That removal happens only when the response reports
	 * isLast. Parent id and deleted index go back as callback parameters either way.
	 */
	private void deleteComposite() {
		DeleteCompositeResponse response = DataMapperAPI.deleteComposite(this.config.getEdiDoc(), this.selectedEdiPart);
		if (response.isLast()) {
			String refNum = ((EDICompositeDefData) this.selectedEdiPart.getData()).getCompositeDataElementNumber();
			cleanupSelectItems(getAvailableComposites(), refNum);
		}
		UIUtilities.addCallbackParam(CB_PARENT_ID, response.getParentId());
		UIUtilities.addCallbackParam(CB_DELETE_AT_INDEX, response.getDeletedAtIndex());
	}

	/**
	 * Same flow as deleteComposite, except that the parent's type is also reported, since an
	 * element's parent can be more than one kind of container.
	 */
	private void deleteElement() {
		DeleteElementResponse response = DataMapperAPI.deleteElement(this.config.getEdiDoc(), this.selectedEdiPart);
		if (response.isLast()) {
			String refNum = ((EDIElementDefData) this.selectedEdiPart.getData()).getDataElementNumber();
			cleanupSelectItems(getAvailableElements(), refNum);
		}
		UIUtilities.addCallbackParam(CB_PARENT_TYPE, response.getParentType().getValue());
		UIUtilities.addCallbackParam(CB_PARENT_ID, response.getParentId());
		UIUtilities.addCallbackParam(CB_DELETE_AT_INDEX, response.getDeletedAtIndex());
	}

	/**
	 * Scans linearly for the first item whose value equals the key and removes only that one. A
	 * missing key leaves the list unchanged. Example: items [_custom, 10, 20] with key "20" lose
	 * the entry at index 2.
	 */
	private void cleanupSelectItems(List<SelectItem> items, String refNumToRemove) {
		int indexToRemove = -1;
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getValue().equals(refNumToRemove)) {
				indexToRemove = i;
				break;
			}
		}
		if (indexToRemove != -1) {
			items.remove(indexToRemove);
		}
	}

	/**
	 * The label is written only when validateDocument finds no errors. Otherwise the errors
	 * callback parameter carries the messages.
	 */
	public void executeSaveAction() {
		if (validateDocument()) {
			saveDocument();
		}
	}

	public void executeLoopAction() {
		// A select handler must set mode first, because switching on a null enum throws
		// NullPointerException. Edit saves go straight through DataMapperAPI. Add and insert go
		// through the save methods, which also update the dropdown and the callback parameters.
		switch (this.mode) {
		case EDIT:
			if (validateLoopEdit()) {
				DataMapperAPI.saveLoopEdit(this.config.getEdiDoc(), this.selectedEdiPart, this.loopLabel,
						this.loopRequirement, this.loopUnlimitedUse, this.loopMaxUse);
			}
			break;
		case ADD:
			if (validateLoopAdd()) {
				saveAddLoop();
			}
			break;
		case INSERT:
			if (validateLoopInsert()) {
				saveInsertLoop();
			}
			break;
		default:
			break;
		}
	}

	public void executeSegmentAction() {
		switch (this.mode) {
		case EDIT:
			if (validateSegmentEdit()) {
				DataMapperAPI.saveSegmentEdit(this.config.getEdiDoc(), this.selectedEdiPart, this.segmentLabel,
						this.segmentRequirement, this.segmentUnlimitedUse, this.segmentMaxUse);
			}
			break;
		case ADD:
			if (validateSegmentAdd()) {
				saveAddSegment();
			}
			break;
		case INSERT:
			if (validateSegmentInsert()) {
				saveInsertSegment();
			}
			break;
		default:
			break;
		}
	}

	public void executeCompositeAction() {
		switch (this.mode) {
		case EDIT:
			// Add and insert share one composite validation, which receives neither neighbour nor
			// parent.
			if (validateCompositEdit()) {
				DataMapperAPI.saveCompositeEdit(this.config.getEdiDoc(), this.selectedEdiPart, this.compositeRefNum,
						this.compositeRepCount, this.compositeRequirement, this.compositeLabel);
			}
			break;
		case ADD:
			if (validateCompositAddOrInsert()) {
				saveAddComposite();
			}
			break;
		case INSERT:
			if (validateCompositAddOrInsert()) {
				saveInsertComposite();
			}
			break;
		default:
			break;
		}
	}

	public void executeElementAction() {
		switch (this.mode) {
		case EDIT:
			if (validateElementEdit()) {
				// Edit passes the looked-up details together with every form field, including the
				// option model.
				DataMapperAPI.saveElementEdit(this.config.getEdiDoc(), this.selectedEdiPart,
						this.selectedElementDetails, this.elementRefNum, this.elementType, this.elementLabel,
						this.elementRepCount, this.elementRequirement, this.elementDecimalPlaces, this.elementMaxLength,
						this.elementMinLength, this.options);
			}
			break;
		case ADD:
			if (validateElementAddOrInsert()) {
				saveAddElement();
			}
			break;
		case INSERT:
			if (validateElementAddOrInsert()) {
				saveInsertElement();
			}
			break;
		default:
			break;
		}
	}

	public void executeDeleteAction() {
		// Loops and segments leave their dropdowns only when the API reports success. They are
		// keyed by loop code and segment id, the same keys the lists were built with.
		switch (this.deleteMode) {
		case LOOP:
			if (DataMapperAPI.deleteLoop(this.config.getEdiDoc(), this.selectedEdiPart)) {
				cleanupSelectItems(getAvailableLoops(), selectedEdiPart.getCode());
			}
			break;
		case SEGMENT:
			if (DataMapperAPI.deleteSegment(this.config.getEdiDoc(), this.selectedEdiPart)) {
				String id = ((EDISegmentDefData) this.selectedEdiPart.getData()).getSegmentId();
				cleanupSelectItems(getAvailableSegments(), id);
			}
			break;
		case COMPOSITE:
			deleteComposite();
			break;
		case ELEMENT:
			deleteElement();
			break;
		}
	}

	/**
	 * Changes only the label on the in-memory document. The name-clash check already ran in
	 * validateDocument.
	 */
	public void saveDocument() {
		this.config.getEdiDoc().setLabel(this.documentLabel);
	}

	public void saveAddLoop() {
		// Passes the neighbour from selectedEdiPartParent, the template from selectedEdiPart, the
		// custom flag and the location, along with every loop field.
		Container addedLoop = DataMapperAPI.saveLoopAdd(this.config.getEdiDoc(), this.selectedEdiPartParent,
				this.selectedEdiPart, this.location, isSelectedEdiPartToAddIsCustom(), this.loopId, this.loopLabel,
				this.loopRequirement, this.loopUnlimitedUse, this.loopMaxUse);
		// Every added loop is appended to the loop dropdown, whether it is custom or copied, using
		// the code and label of the returned container.
		this.availableLoops.add(new SelectItem(addedLoop.getCode(),
				addedLoop.getCode() + " - " + addedLoop.getLabel() + " " + LOOP_LABEL_APPEND));
		// The client receives where the loop went, what was chosen in the dropdown, and the new
		// code and label.
		UIUtilities.addCallbackParam(CB_LOCATION, this.location);
		UIUtilities.addCallbackParam(CB_SELECTED_LOOP, this.selectedEdiPartToAdd);
		UIUtilities.addCallbackParam(CB_CODE, addedLoop.getCode());
		UIUtilities.addCallbackParam(CB_LABEL, addedLoop.getLabel());
	}

	public void saveAddSegment() {
		Container addedSegment = DataMapperAPI.saveSegmentAdd(this.config.getEdiDoc(), this.selectedEdiPartParent,
				this.selectedEdiPart, this.location, isSelectedEdiPartToAddIsCustom(), this.segmentId, this.segmentLabel,
				this.segmentRequirement, this.segmentUnlimitedUse, this.segmentMaxUse);
		// Unlike loops, segments are added to the dropdown only when custom. The id is read back
		// from the returned container's data.
		if (isSelectedEdiPartToAddIsCustom()) {
			String id = ((EDISegmentDefData) addedSegment.getData()).getSegmentId();
			this.availableSegments.add(new SelectItem(id, id + " - " + addedSegment.getLabel()));
		}
		UIUtilities.addCallbackParam(CB_LOCATION, this.location);
		UIUtilities.addCallbackParam(CB_SELECTED_SEGMENT, this.selectedEdiPartToAdd);
		UIUtilities.addCallbackParam(CB_CODE, addedSegment.getCode());
		UIUtilities.addCallbackParam(CB_LABEL, addedSegment.getLabel());
	}

	public void saveAddComposite() {
		InsertOrAddCompositeResponse response = DataMapperAPI.saveCompositeAdd(this.config.getEdiDoc(),
				this.selectedEdiPartParent, this.selectedEdiPart, this.location, isSelectedEdiPartToAddIsCustom(),
				this.compositeLabel, this.compositeRefNum, this.compositeRequirement, this.compositeRepCount);
		if (isSelectedEdiPartToAddIsCustom()) {
			// The dropdown entry and the callback values use the form's reference number and
			// label, not values read back from the response.
			this.availableComposites
					.add(new SelectItem(this.compositeRefNum, this.compositeRefNum + " - " + this.compositeLabel));
		}
		UIUtilities.addCallbackParam(CB_INSERT_INDEX, response.getInsertedAtIndex());
		UIUtilities.addCallbackParam(CB_SELECTED_COMPOSITE, this.selectedEdiPartToAdd);
		UIUtilities.addCallbackParam(CB_PARENT_ID, response.getParentId());
		UIUtilities.addCallbackParam(CB_REF_NUM, this.compositeRefNum);
		UIUtilities.addCallbackParam(CB_LABEL, this.compositeLabel);
	}

	public void saveAddElement() {
		// Unlike the composite add, no template container is passed. The element is described by
		// the form fields and the option model.
		InsertOrAddElementResponse response = DataMapperAPI.saveElementAdd(this.config.getEdiDoc(),
				this.selectedEdiPartParent, this.location, isSelectedEdiPartToAddIsCustom(), this.elementLabel,
				this.elementRefNum, this.elementDecimalPlaces, this.elementRequirement, this.elementRepCount,
				this.elementType, this.elementMinLength, this.elementMaxLength, this.options);
		if (isSelectedEdiPartToAddIsCustom()) {
			this.availableElements.add(new SelectItem(this.elementRefNum, this.elementRefNum + " - " + this.elementLabel));
		}
		UIUtilities.addCallbackParam(CB_INSERT_INDEX, response.getInsertedAtIndex());
		UIUtilities.addCallbackParam(CB_SELECTED_ELEMENT, this.selectedEdiPartToAdd);
		UIUtilities.addCallbackParam(CB_PARENT_TYPE, response.getParentType().getValue());
		UIUtilities.addCallbackParam(CB_PARENT_ID, response.getParentId());
		UIUtilities.addCallbackParam(CB_REF_NUM, this.elementRefNum);
		UIUtilities.addCallbackParam(CB_LABEL, this.elementLabel);
	}

	/**
	 * The loop goes inside selectedEdiPartParent, so no location is passed or reported.
	 */
	public void saveInsertLoop() {
		Container insertedLoop = DataMapperAPI.saveLoopInsert(this.config.getEdiDoc(), this.selectedEdiPartParent,
				this.selectedEdiPart, isSelectedEdiPartToAddIsCustom(), this.loopId, this.loopLabel,
				this.loopRequirement, this.loopUnlimitedUse, this.loopMaxUse);
		this.availableLoops.add(new SelectItem(insertedLoop.getCode(),
				insertedLoop.getCode() + " - " + insertedLoop.getLabel() + " " + LOOP_LABEL_APPEND));
		UIUtilities.addCallbackParam(CB_SELECTED_LOOP, this.selectedEdiPartToAdd);
		UIUtilities.addCallbackParam(CB_CODE, insertedLoop.getCode());
		UIUtilities.addCallbackParam(CB_LABEL, insertedLoop.getLabel());
	}

	public void saveInsertSegment() {
		Container insertedSegment = DataMapperAPI.saveSegmentInsert(this.config.getEdiDoc(),
				this.selectedEdiPartParent, this.selectedEdiPart, isSelectedEdiPartToAddIsCustom(), this.segmentId,
				this.segmentLabel, this.segmentRequirement, this.segmentUnlimitedUse, this.segmentMaxUse);
		if (isSelectedEdiPartToAddIsCustom()) {
			String id = ((EDISegmentDefData) insertedSegment.getData()).getSegmentId();
			this.availableSegments.add(new SelectItem(id, id + " - " + insertedSegment.getLabel()));
		}
		UIUtilities.addCallbackParam(CB_SELECTED_SEGMENT, this.selectedEdiPartToAdd);
		UIUtilities.addCallbackParam(CB_CODE, insertedSegment.getCode());
		UIUtilities.addCallbackParam(CB_LABEL, insertedSegment.getLabel());
	}

	public void saveInsertComposite() {
		// The response supplies the index the composite landed at within its parent, which is sent
		// back to the client with the parent id.
		InsertOrAddCompositeResponse response = DataMapperAPI.saveCompositeInsert(this.config.getEdiDoc(),
				this.selectedEdiPartParent, this.selectedEdiPart, isSelectedEdiPartToAddIsCustom(), this.compositeLabel,
				this.compositeRefNum, this.compositeRequirement, this.compositeRepCount);
		if (isSelectedEdiPartToAddIsCustom()) {
			this.availableComposites
					.add(new SelectItem(this.compositeRefNum, this.compositeRefNum + " - " + this.compositeLabel));
		}
		UIUtilities.addCallbackParam(CB_INSERT_INDEX, response.getInsertedAtIndex());
		UIUtilities.addCallbackParam(CB_SELECTED_COMPOSITE, this.selectedEdiPartToAdd);
		UIUtilities.addCallbackParam(CB_PARENT_ID, response.getParentId());
		UIUtilities.addCallbackParam(CB_REF_NUM, this.compositeRefNum);
		UIUtilities.addCallbackParam(CB_LABEL, this.compositeLabel);
	}

	public void saveInsertElement() {
		InsertOrAddElementResponse response = DataMapperAPI.saveElementInsert(this.config.getEdiDoc(),
				this.selectedEdiPartParent, isSelectedEdiPartToAddIsCustom(), this.elementLabel, this.elementRefNum,
				this.elementDecimalPlaces, this.elementRequirement, this.elementRepCount, this.elementType,
				this.elementMinLength, this.elementMaxLength, this.options);
		if (isSelectedEdiPartToAddIsCustom()) {
			this.availableElements.add(new SelectItem(this.elementRefNum, this.elementRefNum + " - " + this.elementLabel));
		}
		UIUtilities.addCallbackParam(CB_INSERT_INDEX, response.getInsertedAtIndex());
		UIUtilities.addCallbackParam(CB_SELECTED_ELEMENT, this.selectedEdiPartToAdd);
		UIUtilities.addCallbackParam(CB_PARENT_TYPE, response.getParentType().getValue());
		UIUtilities.addCallbackParam(CB_PARENT_ID, response.getParentId());
		UIUtilities.addCallbackParam(CB_REF_NUM, this.elementRefNum);
		UIUtilities.addCallbackParam(CB_LABEL, this.elementLabel);
	}

	/**
	 * Collects every error before reporting, so the client sees them all together. Returns true
	 * only when the list stays empty.
	 */
	private boolean validateDocument() {
		List<String> errs = new ArrayList<>();
		EDIDocumentDefData docData = (EDIDocumentDefData) (Object) this.config.getEdiDoc().getData();

		String docName = docData.getVersion() + " " + this.documentLabel + " - " + docData.getStandardVersion();
		// docName always holds the version, the separators and the word "null" for a null label,
		// so the label itself is checked for being null or blank.
		if (StringUtilities.isEmpty(this.documentLabel)) {
			errs.add(DataMapConfiguration.getBundleString("editEdiDef.label.req", this.config.getLocale()));
		}

		// The limit applies to the full name, so longer version texts leave less room for the
		// label. Example: with "V1" and "S2", the fixed parts take 8 characters, leaving 120 for
		// the label.
		if (docName.length() > 128) {
			errs.add(DataMapConfiguration.getBundleString("editEdiDef.label.size.doc", this.config.getLocale()));
		}

		try {
			// The existence check runs only when the full name differs from the original ignoring
			// case and the label differs from the stored label ignoring case. A case-only edit or
			// an unchanged name never calls AddonAPI.
			if (!this.originalDocName.equalsIgnoreCase(docName)) {
				if (!this.config.getEdiDoc().getLabel().equalsIgnoreCase(this.documentLabel)) {
					if (AddonAPI.doesAddonExist(docName)) {
						errs.add(DataMapConfiguration.getBundleString("editEdiDef.label.exists", this.config.getLocale()));
					}
				}
			}
		} catch (DAOException de) {
			// A failed lookup is reported as one more validation message, carrying the exception's
			// text, instead of being thrown.
			errs.add(de.getMessage());
		}

		if (!errs.isEmpty()) {
			UIUtilities.addCallbackParam(CB_ERRORS, errs.toArray(new String[0]));
			return false;
		}
		return true;
	}

	/**
	 * Each validate method delegates to DataMapperAPI and treats a null list like an empty one.
	 * Any messages go to the client under errors and stop the save.
	 */
	private boolean validateLoopEdit() {
		List<String> errs = DataMapperAPI.validateLoopEdit(this.config.getLocale(), this.loopLabel, this.loopMaxUse);
		if (errs != null && !errs.isEmpty()) {
			UIUtilities.addCallbackParam(CB_ERRORS, errs.toArray(new String[0]));
			return false;
		}
		return true;
	}

	private boolean validateLoopAdd() {
		// Add and insert checks also get the document, the stored neighbour or parent, the custom
		// flag and the loop id. Edit checks see only the label and the maximum use.
		List<String> errs = DataMapperAPI.validateLoopAdd(this.config.getLocale(), this.config.getEdiDoc(),
				this.selectedEdiPartParent, isSelectedEdiPartToAddIsCustom(), this.loopId, this.loopLabel,
				this.loopMaxUse);
		if (errs != null && !errs.isEmpty()) {
			UIUtilities.addCallbackParam(CB_ERRORS, errs.toArray(new String[0]));
			return false;
		}
		return true;
	}

	private boolean validateLoopInsert() {
		List<String> errs = DataMapperAPI.validateLoopInsert(this.config.getLocale(), this.config.getEdiDoc(),
				this.selectedEdiPartParent, isSelectedEdiPartToAddIsCustom(), this.loopId, this.loopLabel,
				this.loopMaxUse);
		if (errs != null && !errs.isEmpty()) {
			UIUtilities.addCallbackParam(CB_ERRORS, errs.toArray(new String[0]));
			return false;
		}
		return true;
	}

	private boolean validateSegmentEdit() {
		List<String> errs = DataMapperAPI.validateSegmentEdit(this.config.getLocale(), this.segmentLabel,
				this.segmentMaxUse);
		if (errs != null && !errs.isEmpty()) {
			UIUtilities.addCallbackParam(CB_ERRORS, errs.toArray(new String[0]));
			return false;
		}
		return true;
	}

	private boolean validateSegmentAdd() {
		List<String> errs = DataMapperAPI.validateSegmentAdd(this.config.getLocale(), this.config.getEdiDoc(),
				this.selectedEdiPartParent, isSelectedEdiPartToAddIsCustom(), this.segmentId, this.segmentLabel,
				this.segmentMaxUse);
		if (errs != null && !errs.isEmpty()) {
			UIUtilities.addCallbackParam(CB_ERRORS, errs.toArray(new String[0]));
			return false;
		}
		return true;
	}

	private boolean validateSegmentInsert() {
		List<String> errs = DataMapperAPI.validateSegmentInsert(this.config.getLocale(), this.config.getEdiDoc(),
				this.selectedEdiPartParent, isSelectedEdiPartToAddIsCustom(), this.segmentId, this.segmentLabel,
				this.segmentMaxUse);
		if (errs != null && !errs.isEmpty()) {
			UIUtilities.addCallbackParam(CB_ERRORS, errs.toArray(new String[0]));
			return false;
		}
		return true;
	}

	private boolean validateCompositEdit() {
		List<String> errs = DataMapperAPI.validateCompositeEdit(this.config.getLocale(), this.compositeLabel,
				this.compositeRepCount);
		if (errs != null && !errs.isEmpty()) {
			UIUtilities.addCallbackParam(CB_ERRORS, errs.toArray(new String[0]));
			return false;
		}
		return true;
	}

	private boolean validateCompositAddOrInsert() {
		List<String> errs = DataMapperAPI.validateCompositeAddOrInsert(this.config.getLocale(), this.config.getEdiDoc(),
				isSelectedEdiPartToAddIsCustom(), this.compositeRefNum, this.compositeLabel, this.compositeRepCount);
		if (errs != null && !errs.isEmpty()) {
			UIUtilities.addCallbackParam(CB_ERRORS, errs.toArray(new String[0]));
			return false;
		}
		return true;
	}

	private boolean validateElementEdit() {
		List<String> errs = DataMapperAPI.validateElementEdit(this.config.getLocale(), this.elementLabel,
				this.elementDecimalPlaces, this.elementMaxLength, this.elementMinLength, this.elementRepCount,
				this.options);
		if (errs != null && !errs.isEmpty()) {
			UIUtilities.addCallbackParam(CB_ERRORS, errs.toArray(new String[0]));
			return false;
		}
		return true;
	}

	private boolean validateElementAddOrInsert() {
		// Unlike the edit check, this one also gets the document, the reference number and the
		// custom flag.
		List<String> errs = DataMapperAPI.validateElementAddOrInsert(this.config.getLocale(), this.config.getEdiDoc(),
				this.elementRefNum, isSelectedEdiPartToAddIsCustom(), this.elementLabel, this.elementDecimalPlaces,
				this.elementMaxLength, this.elementMinLength, this.elementRepCount, this.options);
		if (errs != null && !errs.isEmpty()) {
			UIUtilities.addCallbackParam(CB_ERRORS, errs.toArray(new String[0]));
			return false;
		}
		return true;
	}

	/**
	 * Returns null when no dialog mode is set. The if chain gives the same results as the switches
	 * in the other header getters.
	 */
	public String getSegmentDialogHeader() {
		if (this.mode != null) {
			if (this.mode == DialogMode.EDIT) {
				return DataMapConfiguration.getBundleString("editEdiDef.heading.editSegment", this.config.getLocale());
			} else if (this.mode == DialogMode.ADD) {
				return DataMapConfiguration.getBundleString("editEdiDef.heading.addSegment", this.config.getLocale());
			} else if (this.mode == DialogMode.INSERT) {
				return DataMapConfiguration.getBundleString("editEdiDef.heading.insertSegment", this.config.getLocale());
			}
		}
		return null;
	}

	public String getElementDialogHeader() {
		if (this.mode != null) {
			switch (this.mode) {
				case EDIT:
					return DataMapConfiguration.getBundleString("editEdiDef.heading.editElement", this.config.getLocale());
				case ADD:
					return DataMapConfiguration.getBundleString("editEdiDef.heading.addElement", this.config.getLocale());
				case INSERT:
					return DataMapConfiguration.getBundleString("editEdiDef.heading.insertElement",
							this.config.getLocale());
			}
		}
		return null;
	}

	public String getLoopDialogHeader() {
		if (this.mode != null) {
			switch (this.mode) {
				case EDIT:
					return DataMapConfiguration.getBundleString("editEdiDef.heading.editLoop", this.config.getLocale());
				case ADD:
					return DataMapConfiguration.getBundleString("editEdiDef.heading.addLoop", this.config.getLocale());
				case INSERT:
					return DataMapConfiguration.getBundleString("editEdiDef.heading.insertLoop", this.config.getLocale());
			}
		}
		return null;
	}

	public String getCompositeDialogHeader() {
		if (this.mode != null) {
			switch (this.mode) {
				case EDIT:
					return DataMapConfiguration.getBundleString("editEdiDef.heading.editComposite",
							this.config.getLocale());
				case ADD:
					return DataMapConfiguration.getBundleString("editEdiDef.heading.addComposite",
							this.config.getLocale());
				case INSERT:
					return DataMapConfiguration.getBundleString("editEdiDef.heading.insertComposite",
							this.config.getLocale());
			}
		}
		return null;
	}

	/**
	 * Returns empty text rather than null when no delete is pending.
	 */
	public String getDeleteDialogHeader() {
		if (this.deleteMode != null) {
			switch (this.deleteMode) {
				case LOOP:
					return DataMapConfiguration.getBundleString("editEdiDef.heading.deleteLoop", this.config.getLocale());
				case SEGMENT:
					return DataMapConfiguration.getBundleString("editEdiDef.heading.deleteSegment", this.config.getLocale());
				case COMPOSITE:
					return DataMapConfiguration.getBundleString("editEdiDef.heading.deleteComposite",
							this.config.getLocale());
				case ELEMENT:
					return DataMapConfiguration.getBundleString("editEdiDef.heading.deleteElement", this.config.getLocale());
			}
		}
		return "";
	}

	/**
	 * Fills the localized message's placeholder with the display text of the part to be deleted,
	 * as built by getSelectedEdiPartLabel.
	 */
	public String getDeleteMessage() {
		if (this.deleteMode != null) {
			String msg = "";
			switch (this.deleteMode) {
				case LOOP:
					msg = MessageFormat.format(
							DataMapConfiguration.getBundleString("editEdiDef.loop.delete", this.config.getLocale()),
							getSelectedEdiPartLabel());
					return msg;
				case SEGMENT:
					msg = MessageFormat.format(
							DataMapConfiguration.getBundleString("editEdiDef.segment.delete", this.config.getLocale()),
							getSelectedEdiPartLabel());
					return msg;
				case COMPOSITE:
					msg = MessageFormat.format(
							DataMapConfiguration.getBundleString("editEdiDef.composite.delete", this.config.getLocale()),
							getSelectedEdiPartLabel());
					return msg;
				case ELEMENT:
					msg = MessageFormat.format(
							DataMapConfiguration.getBundleString("editEdiDef.element.delete", this.config.getLocale()),
							getSelectedEdiPartLabel());
					return msg;
			}
		}
		return "";
	}

	/**
	 * Button text follows the dialog mode: apply for edit, add, insert, or null when no dialog is
	 * open.
	 */
	public String getActionText() {
		if (this.mode != null) {
			switch (this.mode) {
				case EDIT:
					return DataMapConfiguration.getBundleString("editEdiDef.apply", this.config.getLocale());
				case ADD:
					return DataMapConfiguration.getBundleString("editEdiDef.add", this.config.getLocale());
				case INSERT:
					return DataMapConfiguration.getBundleString("editEdiDef.insert", this.config.getLocale());
			}
		}
		return null;
	}

	/**
	 * Runs when the add dropdown changes. Picking an existing loop makes it the template in
	 * selectedEdiPart and prefills the fields; picking the custom entry clears them.
	 * selectedEdiPartToAdd must be non-null here, and the handlers that open the dialog set it to
	 * CUSTOM_VALUE.
	 */
	public void onSelectedLoopToAddChange(AjaxBehaviorEvent be) throws AbortProcessingException {
		if (!this.selectedEdiPartToAdd.equals(CUSTOM_VALUE)) {
			this.selectedEdiPart = DataMapperAPI.findLoop(this.config.getEdiDoc(), this.selectedEdiPartToAdd);
			parseLoopContainerForAdd(this.selectedEdiPart);
		} else {
			this.selectedEdiPartToAdd = CUSTOM_VALUE;
			defaultLoopDialog();
		}
	}

	/**
	 * Segment dropdown values are segment ids, so the first segment carrying that id serves as the
	 * template.
	 */
	public void onSelectedSegmentToAddChange(AjaxBehaviorEvent be) throws AbortProcessingException {
		if (!this.selectedEdiPartToAdd.equals(CUSTOM_VALUE)) {
			this.selectedEdiPart = DataMapperAPI.findFirstSegmentById(this.config.getEdiDoc(),
					this.selectedEdiPartToAdd);
			parseSegmentContainerForAdd(this.selectedEdiPart);
		} else {
			this.selectedEdiPartToAdd = CUSTOM_VALUE;
			defaultSegmentDialog();
		}
	}

	public void onSelectedCompositeToAddChange(AjaxBehaviorEvent be) throws AbortProcessingException {
		if (!this.selectedEdiPartToAdd.equals(CUSTOM_VALUE)) {
			// Composite dropdown values are reference numbers, so the first composite carrying
			// that number serves as the template.
			this.selectedEdiPart = DataMapperAPI.findFirstCompositeByRefNum(this.config.getEdiDoc(),
					this.selectedEdiPartToAdd);
			parseCompositeContainerForAdd(this.selectedEdiPart);
		} else {
			this.selectedEdiPartToAdd = CUSTOM_VALUE;
			defaultCompositeDialog();
		}
	}

	public void onSelectedElementToAddChange(AjaxBehaviorEvent be) throws AbortProcessingException {
		if (!this.selectedEdiPartToAdd.equals(CUSTOM_VALUE)) {
			this.selectedEdiPart = DataMapperAPI.findFirstElementByRefNum(this.config.getEdiDoc(),
					this.selectedEdiPartToAdd);
			// The template's data element number is used to look up the details before both parse
			// steps. parseElementContainerForAdd then sets elementRefNum to that same number.
			this.selectedElementDetails = DataMapperAPI.findElementDetails(this.config.getEdiDoc(),
					((EDIElementDefData) this.selectedEdiPart.getData()).getDataElementNumber());
			parseElementContainerForAdd(this.selectedEdiPart);
			parseElementDetails(this.selectedElementDetails);
		} else {
			this.selectedEdiPartToAdd = CUSTOM_VALUE;
			defaultElementDialog();
		}
	}

	public boolean isAddOrInsertMode() {
		return isAddMode() || isInsertMode();
	}

	public boolean isInsertMode() {
		return this.mode == DialogMode.INSERT;
	}

	public boolean isAddMode() {
		return this.mode == DialogMode.ADD;
	}

	public boolean isEditMode() {
		return this.mode == DialogMode.EDIT;
	}

	/**
	 * A missing dropdown choice counts as not custom.
	 */
	public boolean isSelectedEdiPartToAddIsCustom() {
		if (this.selectedEdiPartToAdd != null) {
			return this.selectedEdiPartToAdd.equals(CUSTOM_VALUE);
		}
		return false;
	}

	public boolean isAddOptionLinkRendered() {
		// The add-option link shows only for "ID" elements, either in edit mode or when adding or
		// inserting a custom element. elementType must already be set by parseElementDetails or
		// defaultElementDialog.
		return (isEditMode() && this.elementType.equals("ID"))
				|| (isAddOrInsertMode() && this.elementType.equals("ID") && isSelectedEdiPartToAddIsCustom());
	}

	public boolean isDeleteOptionLinkRendered() {
		// The delete-option link also needs at least one ticked row.
		return isAddOptionLinkRendered() && (this.selectedOptions != null) && (this.selectedOptions.length > 0);
	}

	public boolean isElementOptionEditDisabled() {
		// A copied "ID" element in add or insert mode keeps its code list read-only. This is
		// exactly the case where the add link is hidden.
		return isAddOrInsertMode() && this.elementType.equals("ID") && !isSelectedEdiPartToAddIsCustom();
	}

	/**
	 * Loops get the " Loop" suffix, elements show only their label, and every other type shows
	 * code and label. Example: a loop with code "L1" and label "Parties" shows "L1 - Parties
	 * Loop".
	 */
	public String getSelectedEdiPartLabel() {
		if (this.selectedEdiPart != null) {
			switch (this.selectedEdiPart.getType()) {
				case X12_LOOP_DEF:
				case EDIFACT_LOOP_DEF:
					return this.selectedEdiPart.getCode() + " - " + this.selectedEdiPart.getLabel() + " "
							+ LOOP_LABEL_APPEND;
				case X12_ELEMENT_DEF:
				case EDIFACT_ELEMENT_DEF:
					return this.selectedEdiPart.getLabel();
				default:
					return this.selectedEdiPart.getCode() + " - " + this.selectedEdiPart.getLabel();
			}
		}
		return "";
	}

	/**
	 * Same format as the selected part, except that elements are not special-cased, so they show
	 * code and label.
	 */
	public String getSelectedEdiPartParentLabel() {
		if (this.selectedEdiPartParent != null) {
			if (this.selectedEdiPartParent.getType() == ContainerType.X12_LOOP_DEF
					|| this.selectedEdiPartParent.getType() == ContainerType.EDIFACT_LOOP_DEF) {
				return this.selectedEdiPartParent.getCode() + " - " + this.selectedEdiPartParent.getLabel() + " "
						+ LOOP_LABEL_APPEND;
			}
			return this.selectedEdiPartParent.getCode() + " - " + this.selectedEdiPartParent.getLabel();
		}
		return "";
	}

	public List<SelectItem> getAvailableLoops() {
		if (this.availableLoops == null) {
			loadAvailableLoops();
		}
		return this.availableLoops;
	}

	/**
	 * The custom entry always comes first, followed by one entry per distinct loop code in
	 * depth-first document order.
	 */
	private void loadAvailableLoops() {
		LinkedHashMap<String, String> tmp = new LinkedHashMap<>();
		retrieveLoops(this.config.getEdiDoc(), tmp);
		this.availableLoops = new ArrayList<>();
		this.availableLoops.add(new SelectItem(CUSTOM_VALUE, getBundleString("editEdiDef.option.custom")));
		tmp.forEach((code, label) -> {
			this.availableLoops.add(new SelectItem(code, code + " - " + label + " Loop"));
		});
	}

	/**
	 * Walks loops and areas depth-first, recording each loop before its nested loops. Segments and
	 * other children are not entered. A repeated code keeps its first position but takes the later
	 * label, because LinkedHashMap keeps insertion order on re-insertion.
	 */
	private void retrieveLoops(Container container, LinkedHashMap<String, String> items) {
		container.getChildren().forEach(c -> {
			switch (c.getType()) {
				case X12_LOOP_DEF:
				case EDIFACT_LOOP_DEF:
					items.put(c.getCode(), c.getLabel());
					retrieveLoops(c, items);
					break;
				case AREA:
					retrieveLoops(c, items);
					break;
			}
		});
	}

	public List<SelectItem> getAvailableSegments() {
		if (this.availableSegments == null) {
			loadAvailableSegments();
		}
		return this.availableSegments;
	}

	private void loadAvailableSegments() {
		LinkedHashMap<String, String> tmp = new LinkedHashMap<>();
		retrieveSegments(this.config.getEdiDoc(), tmp);
		this.availableSegments = new ArrayList<>();
		this.availableSegments.add(new SelectItem(CUSTOM_VALUE, getBundleString("editEdiDef.option.custom")));
		tmp.forEach((code, label) -> {
			this.availableSegments.add(new SelectItem(code, code + " - " + label));
		});
	}

	/**
	 * Any child that is not a loop or an area is read as a segment definition, so only loops,
	 * areas and segments are expected at these levels. Segments themselves are not entered. Keys
	 * are segment ids, the same keys findFirstSegmentById and the delete cleanup use.
	 */
	private void retrieveSegments(Container container, LinkedHashMap<String, String> items) {
		container.getChildren().forEach(c -> {
			switch (c.getType()) {
				case X12_LOOP_DEF:
				case EDIFACT_LOOP_DEF:
				case AREA:
					retrieveSegments(c, items);
					break;
				default:
					items.put(((EDISegmentDefData) c.getData()).getSegmentId(), c.getLabel());
					break;
			}
		});
	}

	public List<SelectItem> getAvailableComposites() {
		if (this.availableComposites == null) {
			loadAvailableComposites();
		}
		return this.availableComposites;
	}

	private void loadAvailableComposites() {
		LinkedHashMap<String, String> tmp = new LinkedHashMap<>();
		retrieveComposites(this.config.getEdiDoc(), tmp);
		this.availableComposites = new ArrayList<>();
		this.availableComposites.add(new SelectItem(CUSTOM_VALUE, getBundleString("editEdiDef.option.custom")));
		tmp.forEach((code, label) -> {
			this.availableComposites.add(new SelectItem(code, code + " - " + label));
		});
	}

	/**
	 * Descends through loops, areas and segments and skips elements. Anything else is read as a
	 * composite keyed by its reference number; composites themselves are not entered.
	 */
	private void retrieveComposites(Container container, LinkedHashMap<String, String> items) {
		container.getChildren().forEach(c -> {
			switch (c.getType()) {
				case X12_LOOP_DEF:
				case EDIFACT_LOOP_DEF:
				case X12_SEGMENT_DEF:
				case EDIFACT_SEGMENT_DEF:
				case AREA:
					retrieveComposites(c, items);
					break;
				case X12_ELEMENT_DEF:
				case EDIFACT_ELEMENT_DEF:
					break;
				default:
					items.put(((EDICompositeDefData) c.getData()).getCompositeDataElementNumber(), c.getLabel());
					break;
			}
		});
	}

	public List<SelectItem> getAvailableElements() {
		if (this.availableElements == null) {
			loadAvailableElements();
		}
		return this.availableElements;
	}

	private void loadAvailableElements() {
		LinkedHashMap<String, String> tmp = new LinkedHashMap<>();
		retrieveElements(this.config.getEdiDoc(), tmp);
		this.availableElements = new ArrayList<>();
		this.availableElements.add(new SelectItem(CUSTOM_VALUE, getBundleString("editEdiDef.option.custom")));
		tmp.forEach((code, label) -> {
			this.availableElements.add(new SelectItem(code, code + " - " + label));
		});
	}

	/**
	 * Also descends into composites, so elements nested in composites are listed too. Each
	 * remaining child is read as an element keyed by its data element number.
	 */
	private void retrieveElements(Container container, LinkedHashMap<String, String> items) {
		container.getChildren().forEach(c -> {
			switch (c.getType()) {
				case X12_LOOP_DEF:
				case EDIFACT_LOOP_DEF:
				case X12_SEGMENT_DEF:
				case EDIFACT_SEGMENT_DEF:
				case X12_COMPOSITE_DEF:
				case EDIFACT_COMPOSITE_DEF:
				case AREA:
					retrieveElements(c, items);
					break;
				default:
					items.put(((EDIElementDefData) c.getData()).getDataElementNumber(), c.getLabel());
					break;
			}
		});
	}

	/**
	 * Exposes the enum's numeric code to the page: 1 add, 2 edit, 3 insert, and -1 when no dialog
	 * is open.
	 */
	public int getMode() {
		if (this.mode != null) {
			return this.mode.getCode();
		}
		return -1;
	}

	public void setMode(EditEdiDefMapperForm.DialogMode mode) {
		this.mode = mode;
	}

	/**
	 * Codes are 1 loop, 2 segment, 3 composite and 4 element, and -1 when no delete is pending.
	 */
	public int getDeleteMode() {
		if (this.deleteMode != null) {
			return this.deleteMode.getCode();
		}
		return -1;
	}

	public void setDeleteMode(EditEdiDefMapperForm.DeleteMode deleteMode) {
		this.deleteMode = deleteMode;
	}

	public String getDocumentLabel() {
		return this.documentLabel;
	}

	public void setDocumentLabel(String documentLabel) {
		this.documentLabel = documentLabel;
	}

	public String getSegmentLabel() {
		return this.segmentLabel;
	}

	public void setSegmentLabel(String segmentLabel) {
		this.segmentLabel = segmentLabel;
	}

	public String getSegmentId() {
		return this.segmentId;
	}

	public void setSegmentId(String segmentId) {
		this.segmentId = segmentId;
	}

	public String getSegmentRequirement() {
		return this.segmentRequirement;
	}

	public void setSegmentRequirement(String segmentRequirement) {
		this.segmentRequirement = segmentRequirement;
	}

	public int getSegmentMaxUse() {
		return this.segmentMaxUse;
	}

	public void setSegmentMaxUse(int segmentMaxUse) {
		this.segmentMaxUse = segmentMaxUse;
	}

	public boolean isSegmentUnlimitedUse() {
		return this.segmentUnlimitedUse;
	}

	public void setSegmentUnlimitedUse(boolean segmentUnlimitedUse) {
		this.segmentUnlimitedUse = segmentUnlimitedUse;
	}

	public String getElementLabel() {
		return this.elementLabel;
	}

	public void setElementLabel(String elementLabel) {
		this.elementLabel = elementLabel;
	}

	public String getElementRefNum() {
		return this.elementRefNum;
	}

	public void setElementRefNum(String elementRefNum) {
		this.elementRefNum = elementRefNum;
	}

	public String getElementType() {
		return this.elementType;
	}

	public void setElementType(String elementType) {
		this.elementType = elementType;
	}

	public int getElementDecimalPlaces() {
		return this.elementDecimalPlaces;
	}

	public void setElementDecimalPlaces(int elementDecimalPlaces) {
		this.elementDecimalPlaces = elementDecimalPlaces;
	}

	public String getElementRequirement() {
		return this.elementRequirement;
	}

	public void setElementRequirement(String elementRequirement) {
		this.elementRequirement = elementRequirement;
	}

	public int getElementMinLength() {
		return this.elementMinLength;
	}

	public void setElementMinLength(int elementMinLength) {
		this.elementMinLength = elementMinLength;
	}

	public int getElementMaxLength() {
		return this.elementMaxLength;
	}

	public void setElementMaxLength(int elementMaxLength) {
		this.elementMaxLength = elementMaxLength;
	}

	public int getElementRepCount() {
		return this.elementRepCount;
	}

	public void setElementRepCount(int elementRepCount) {
		this.elementRepCount = elementRepCount;
	}

	public ElementOptionModel getOptions() {
		return this.options;
	}

	public void setOptions(ElementOptionModel options) {
		this.options = options;
	}

	public void addOption() {
		this.selectedOptions = null;
		// The ticked rows are cleared first, so no earlier selection refers to the list after a
		// blank option is added.
		this.options.addBlankOption();
	}

	public void deleteOptions() {
		// Does nothing unless both the model and a selection exist. The selection is cleared after
		// the delete.
		if ((this.options != null) && (this.selectedOptions != null)) {
			this.options.deleteOptions(this.selectedOptions);
			this.selectedOptions = null;
		}
	}

	public ElementOption[] getSelectedOptions() {
		return this.selectedOptions;
	}

	public void setSelectedOptions(ElementOption[] selectedOptions) {
		this.selectedOptions = selectedOptions;
	}

	/**
	 * Filled once in init from the mapper type. Stays null when the configuration was not adopted.
	 */
	public List<SelectItem> getTypeOptions() {
		return this.typeOptions;
	}

	public void setTypeOptions(List<SelectItem> typeOptions) {
		this.typeOptions = typeOptions;
	}

	public String getLoopLabel() {
		return this.loopLabel;
	}

	public void setLoopLabel(String loopLabel) {
		this.loopLabel = loopLabel;
	}

	public String getLoopId() {
		return this.loopId;
	}

	public void setLoopId(String loopId) {
		this.loopId = loopId;
	}

	public String getLoopRequirement() {
		return this.loopRequirement;
	}

	public void setLoopRequirement(String loopRequirement) {
		this.loopRequirement = loopRequirement;
	}

	public int getLoopMaxUse() {
		return this.loopMaxUse;
	}

	public void setLoopMaxUse(int loopMaxUse) {
		this.loopMaxUse = loopMaxUse;
	}

	public boolean isLoopUnlimitedUse() {
		return this.loopUnlimitedUse;
	}

	public void setLoopUnlimitedUse(boolean loopUnlimitedUse) {
		this.loopUnlimitedUse = loopUnlimitedUse;
	}

	public String getCompositeLabel() {
		return this.compositeLabel;
	}

	public void setCompositeLabel(String compositeLabel) {
		this.compositeLabel = compositeLabel;
	}

	public String getCompositeRefNum() {
		return this.compositeRefNum;
	}

	public void setCompositeRefNum(String compositeRefNum) {
		this.compositeRefNum = compositeRefNum;
	}

	public String getCompositeRequirement() {
		return this.compositeRequirement;
	}

	public void setCompositeRequirement(String compositeRequirement) {
		this.compositeRequirement = compositeRequirement;
	}

	public int getCompositeRepCount() {
		return this.compositeRepCount;
	}

	public void setCompositeRepCount(int compositeRepCount) {
		this.compositeRepCount = compositeRepCount;
	}

	/**
	 * Passed to and from the page as text. DataMapperLocation.parse converts it back, and the
	 * default is BEFORE.
	 */
	public String getLocation() {
		return this.location.getValue();
	}

	public void setLocation(String location) {
		this.location = DataMapperLocation.parse(location);
	}

	public String getSelectedEdiPartToAdd() {
		return this.selectedEdiPartToAdd;
	}

	public void setSelectedEdiPartToAdd(String selectedEdiPartToAdd) {
		this.selectedEdiPartToAdd = selectedEdiPartToAdd;
	}

	/**
	 * Edit mode shows the element warning. In add mode the stored part is the new part's sibling,
	 * so its parent decides the warning; in insert mode the stored part is itself the parent.
	 */
	public String getWarningMessage() {
		if (this.mode != null) {
			switch (this.mode) {
				case EDIT:
					return getBundleString("editEdiDef.warning.editElement");
				case ADD:
					return getWarningMessage(this.selectedEdiPartParent.getParent());
				case INSERT:
					return getWarningMessage(this.selectedEdiPartParent);
			}
		}
		return "";
	}

	/**
	 * Only composite and element deletions produce a warning, chosen by the container that holds
	 * the deleted part.
	 */
	public String getDeleteWarningMessage() {
		if (this.deleteMode != null) {
			switch (this.deleteMode) {
				case COMPOSITE:
				case ELEMENT:
					return getWarningMessage(this.selectedEdiPart.getParent());
			}
		}
		return "";
	}

	/**
	 * A segment or composite container yields its own warning. Any other container, such as a loop
	 * or an area, gives empty text.
	 */
	private String getWarningMessage(Container container) {
		switch (container.getType()) {
			case X12_SEGMENT_DEF:
			case EDIFACT_SEGMENT_DEF:
				return getBundleString("editEdiDef.warning.parentSegment");
			case X12_COMPOSITE_DEF:
			case EDIFACT_COMPOSITE_DEF:
				return getBundleString("editEdiDef.warning.parentComposite");
			default:
				return "";
		}
	}

	/**
	 * True for composites and elements, the same kinds for which getDeleteWarningMessage produces
	 * text.
	 */
	public boolean isDeleteWarningMessageRendered() {
		if (this.selectedEdiPart != null) {
			switch (this.selectedEdiPart.getType()) {
				case X12_ELEMENT_DEF:
				case EDIFACT_ELEMENT_DEF:
				case X12_COMPOSITE_DEF:
				case EDIFACT_COMPOSITE_DEF:
					return true;
				default:
					return false;
			}
		}
		return false;
	}

	/**
	 * Uses the language from AdminClientUIUtilities, whereas the DataMapConfiguration lookups use
	 * the configuration's locale. ResourceBundle.getString throws MissingResourceException for an
	 * unknown key.
	 */
	public String getBundleString(String key) {
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.map.DataMapper", AdminClientUIUtilities.getCurrentLanguage())
				.getString(key);
	}

	/**
	 * Dialog kinds, with the numeric codes the page reads through getMode.
	 */
	private static enum DialogMode {
		ADD(1), EDIT(2), INSERT(3);

		private int code = 0;

		private DialogMode(int code) {
			this.code = code;
		}

		public int getCode() {
			return this.code;
		}
	}

	/**
	 * Kinds of part a delete can target, with the codes exposed through getDeleteMode.
	 */
	private static enum DeleteMode {
		LOOP(1), SEGMENT(2), COMPOSITE(3), ELEMENT(4);

		private int code = 0;

		private DeleteMode(int code) {
			this.code = code;
		}

		public int getCode() {
			return this.code;
		}
	}
}
