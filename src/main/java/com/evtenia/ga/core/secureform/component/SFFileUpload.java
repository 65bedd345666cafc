/*
 * Form component for file attachments. Its upload limits (size with unit, file count, allowed
 * types) and a link-style upload label are kept as settings properties, and uploaded files are
 * held as PayloadFileVO objects in a list rather than as string values. Validation checks only
 * that a required field has at least one attached file.
 */
package com.evtenia.ga.core.secureform.component;

import com.evtenia.dpa.Message;
import com.evtenia.ga.core.filesystem.FileSizeUnit;
import com.evtenia.ga.core.secureform.SFComponentType;
import com.evtenia.ga.core.secureform.SecureFormsMessages;
import com.evtenia.ga.core.secureform.property.SFDropdownProperty;
import com.evtenia.ga.core.secureform.property.SFIntegerProperty;
import com.evtenia.ga.core.secureform.property.SFLinkProperty;
import com.evtenia.ga.core.secureform.property.SFLongProperty;
import com.evtenia.ga.core.secureform.property.SFPropertyFactory;
import com.evtenia.ga.core.secureform.property.SFTextProperty;
import com.evtenia.ga.data.db.secureform.PayloadFileVO;
import com.evtenia.ga.ui.admin.secureform.ValueOption;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SFFileUpload extends SFInputComponent {

	private SFLongProperty maxFileSize = null;

	private SFDropdownProperty maxFileSizeUnit = null;

	private SFIntegerProperty maxFileCount = null;

	private SFTextProperty allowedFileTypes = null;

	private List<PayloadFileVO> attachedFiles = null;

	private SFLinkProperty uploadLabel = null;

	public SFFileUpload(SFAbstractComponent parent, Locale locale) {

		super(parent, locale);

		// The size defaults to 100 in the unit chosen below, which defaults to M; getMaxFileSize
		// combines the two into bytes.
		maxFileSize = SFPropertyFactory.createLongProperty(SFPropertyKey.MAX_FILE_SIZE, 100l, true, 0l, Integer.MAX_VALUE,
				this.settings);

		List<ValueOption> unitOptions = new ArrayList<ValueOption>();
		unitOptions.add(SFPropertyFactory.createValueOption("option.size.kb", "K", locale));
		unitOptions.add(SFPropertyFactory.createValueOption("option.size.mb", "M", locale));
		unitOptions.add(SFPropertyFactory.createValueOption("option.size.gb", "G", locale));
		maxFileSizeUnit = SFPropertyFactory.createDropdownProperty(SFPropertyKey.MAX_FILE_SIZE_UNIT, unitOptions, false,
				"M", settings);

		// Between 1 and 1000 files, 10 by default.
		maxFileCount = SFPropertyFactory.createNumberProperty(SFPropertyKey.MAX_FILE_COUNT, 10, true, 1, 1000, this.settings);

		// Allowed types are free text of up to 1000 characters, empty by default, and are only
		// passed out through getAllowedFileTypes here.
		allowedFileTypes = SFPropertyFactory.createTextProperty(SFPropertyKey.ALLOWED_FILE_TYPES, "", false, 1000,
				this.settings);

		uploadLabel = SFPropertyFactory.createLinkProperty(SFPropertyKey.UPLOAD_LABEL, "",
				SecureFormsMessages.getUIString("text.uploadPlaceholder", locale), false, 1000, settings);

		attachedFiles = new ArrayList<PayloadFileVO>();
	}

	/**
	 * Files are not carried as strings, so this reports no values and setValuesAsString ignores
	 * its input.
	 */
	@Override
	public String[] getValuesAsString() {
		return new String[0];
	}

	@Override
	public void setValuesAsString(String[] values) {
	}

	@Override
	public void resetDefaults() {
	}

	@Override
	public SFComponentType getType() {
		return SFComponentType.FILE_UPLOAD;
	}

	public String getUploadLabel() {
		return uploadLabel.getValue();
	}

	/**
	 * FileSizeUnit.parse reads the unit code (K, M or G) and getBytes scales the stored count, so
	 * 100 with unit M yields 100 megabytes expressed in bytes.
	 */
	public long getMaxFileSize() {
		return FileSizeUnit.parse(maxFileSizeUnit.getValue()).getBytes(maxFileSize.getValue());
	}

	public int getMaxFileCount() {
		return maxFileCount.getValue();
	}

	public String getAllowedFileTypes() {
		return allowedFileTypes.getValue();
	}

	public List<PayloadFileVO> getAttachedFiles() {
		return attachedFiles;
	}

	/**
	 * The list is stored as given; after a null is set, addAttachedFile drops new files without
	 * notice.
	 */
	public void setAttachedFiles(List<PayloadFileVO> attachedFiles) {
		this.attachedFiles = attachedFiles;
	}

	public void addAttachedFile(PayloadFileVO vo) {
		if (this.attachedFiles != null)
			this.attachedFiles.add(vo);
	}

	@Override
	public ValidatePayloadResponse validatePayload() {

		ValidatePayloadResponse response = new ValidatePayloadResponse();

		// A required upload with an empty list fails, with the localized error formatted around
		// the label's value; an optional upload is always valid here.
		if (this.isRequired() && attachedFiles.size() < 1) {
			String bundleString = getBundleString("error.fileRequired", this.locale);
			response.addMessage(new Message(MessageFormat.format(bundleString, label.getValue())));
			response.setValid(false);
		}

		return response;

	}

	@Override
	public ValidatePayloadResponse validatePayloadComponentSpecific() {
		return new ValidatePayloadResponse(true, new ArrayList(0));
	}

	/**
	 * Settings and properties are shared with this instance by reference, but attached files are
	 * not carried over: the clone keeps the empty list its constructor created.
	 */
	@Override
	public SFAbstractComponent clone(SFAbstractComponent parent, Locale locale) {
		SFFileUpload clone = new SFFileUpload(parent, locale);
		clone.id = this.id;
		clone.settings = this.settings;
		clone.required = this.required;
		clone.newComp = this.newComp;
		clone.hidden = this.hidden;
		clone.label = this.label;
		clone.addLinkText = this.addLinkText;
		clone.minAllowed = this.minAllowed;
		clone.maxAllowed = this.maxAllowed;
		clone.repeatable = this.repeatable;
		clone.clone = true;
		clone.variableName = this.variableName;
		clone.maxFileSize = this.maxFileSize;
		clone.maxFileCount = this.maxFileCount;
		clone.allowedFileTypes = this.allowedFileTypes;
		clone.maxFileSizeUnit = this.maxFileSizeUnit;
		clone.uploadLabel = this.uploadLabel;
		return clone;
	}

}
