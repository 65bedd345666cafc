/*
 * Enumerates the configurable property names of form components. Each constant is paired with the
 * string key that property objects are created under and that other properties refer to, as when
 * the radio button layout registers GRID_COLUMNS by its key. getLabel derives a localized label
 * from that key.
 */
package com.evtenia.ga.core.secureform.component;

import com.evtenia.ga.core.secureform.SecureFormsMessages;

import java.util.Locale;

public enum SFPropertyKey {
	VARIABLE_NAME("variableName"),
	LABEL("label"),
	REQUIRED("required"),
	DEFAULT_VALUE("defaultValue"),
	WIDTH("width"),
	VALUE("value"),
	OPTIONS("options"),
	TOOLTIP("tooltip"),
	SHOW_TOOLTIP("showToolTip"),
	MAX_FILE_COUNT("maxFileCount"),
	MAX_FILE_SIZE("maxFileSize"),
	MAX_FILE_SIZE_UNIT("maxFileSizeUnit"),
	PLACEHOLDER("placeholder"),
	ALLOWED_FILE_TYPES("allowedFileTypes"),
	AUTOCOMPLETE("autocomplete"),
	WIDTH_IN_PX("widthPx"),
	EDITABLE("editable"),
	BOLD("bold"),
	ITALIC("italic"),
	UNDERLINE("underline"),
	FONT_SIZE("fontSize"),
	MIN_VALUE("minValue"),
	MAX_VALUE("maxValue"),
	INCREMENT_BY("incrementBy"),
	PREFIX("prefix"),
	SUFFIX("suffix"),
	ROWS("rows"),
	MAX_LENGTH("maxLength"),
	LAYOUT("layout"),
	GRID_COLUMNS("gridCols"),
	BULLETS("bullets"),
	OPTIONS_SOURCE("optionsSource"),
	RESOURCE("resource"),
	SQL_AREA("sqlArea"),
	SQL_PARMS("sqlParms"),
	LIST_TYPE("listType"),
	POSITION("position"),
	SUBMIT_BUTTON("submitButton"),
	CANCEL_BUTTON("cancelButton"),
	SAVE_BUTTON("saveButton"),
	CHARS_REMAINING("charsRemaining"),
	UPLOAD_LABEL("uploadLabel"),
	REPEATABLE("repeatable"),
	MIN_ALLOWED("minAllowed"),
	MAX_ALLOWED("maxAllowed"),
	ADD_LINK_TEXT("addLinkText"),
	REPEAT_OPTIONS("repeatOptions"),
	MASK_INPUT("maskInput"),
	ENCRYPT_DATA("encryptData");
	
	/**
	 * The string form of the constant; changing it also changes the message key that getLabel
	 * builds.
	 */
	private String key = null;
	
	private SFPropertyKey(String key) {
		this.key = key;
	}
	
	public String getKey() {
		return key;
	}
	
	/**
	 * Looks up the message "property." plus the key, so FONT_SIZE resolves "property.fontSize" in
	 * the given locale.
	 */
	public String getLabel(Locale locale) {
		return SecureFormsMessages.getUIString("property."+key, locale);
	}
}
