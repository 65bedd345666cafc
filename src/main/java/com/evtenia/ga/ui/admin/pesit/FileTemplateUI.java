/*
 * Wraps a FileTemplateVO for display in the template list. Numbers become strings, and enum fields
 * become labels from the bundle named at construction, in the current admin language. Each getter
 * reads the wrapped template again on every call, so changes to it show up at the next render.
 */
package com.evtenia.ga.ui.admin.pesit;

import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.data.db.pesit.FileTemplateVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.wrapper.UIWrapperVO;

public class FileTemplateUI extends UIWrapperVO {
	private static final long serialVersionUID = -1455220079165704429L;

	private FileTemplateVO fileTemplate = null;

	/**
	 * The bundle name sets where every label getter below looks up its text.
	 */
	public FileTemplateUI(FileTemplateVO fileTemplate, String bundleName) {
		super(AdminClientUIUtilities.getCurrentLanguage(), bundleName);

		this.fileTemplate = fileTemplate;
	}

	public String getId() {
		return Integer.toString(fileTemplate.getId());
	}

	public String getName() {
		return fileTemplate.getName();
	}

	public String getDescription() {
		return fileTemplate.getDescription();
	}

	/**
	 * Calls DomainAPI on every read just to get the domain name; nothing is cached.
	 */
	public String getDomain() {
		return DomainAPI.getDomain(fileTemplate.getDomainId()).getName();
	}

	/**
	 * Each enum label getter here follows one pattern: a value with no matching case returns the
	 * empty string rather than null.
	 */
	public String getTransferType() {
		String type = "";
		switch (fileTemplate.getTransferType()) {
		case RECEIVE:
			type = getBundleString("transferType.receive");
			break;
		case SEND:
			type = getBundleString("transferType.send");
			break;
		default:
			break;
		}
		return type;
	}

	public String getTransferTypeCode() {
		return fileTemplate.getTransferType().getCode();
	}

	public String getPath() {
		return fileTemplate.getPath();
	}

	/**
	 * Numbers are shown as plain decimal strings, so 32700 becomes "32700".
	 */
	public String getMaximumBlockLength() {
		return Integer.toString(fileTemplate.getMaximumDataBlockLength());
	}

	public String getRecordLength() {
		return Integer.toString(fileTemplate.getRecordLength());
	}

	public String getDataEncodingType() {
		String encoding = "";
		switch (fileTemplate.getDataEncodingType()) {
		case ASCII:
			encoding = getBundleString("dataEncoding.ascii");
			break;
		case EBCDIC:
			encoding = getBundleString("dataEncoding.ebcdic");
			break;
		case BINARY:
			encoding = getBundleString("dataEncoding.binary");
			break;
		default:
			break;
		}
		return encoding;
	}

	public String getCompressionType() {
		String compression = "";
		switch (fileTemplate.getCompressionType()) {
		case NONE:
			compression = getBundleString("compression.none");
			break;
		case HORIZONTAL:
			compression = getBundleString("compression.horizontal");
			break;
		case VERTICAL:
			compression = getBundleString("compression.vertical");
			break;
		case BOTH:
			compression = getBundleString("compression.both");
			break;
		default:
			break;
		}
		return compression;
	}

	public String getStorageUnitType() {
		String type = "";
		switch (fileTemplate.getStorageUnitType()) {
		case ARTICLE:
			type = getBundleString("storage.article");
			break;
		case KILOBYTES:
			type = getBundleString("storage.kb");
			break;
		default:
			break;
		}
		return type;
	}

	public String getRecordFormatType() {
		String type = "";
		switch (fileTemplate.getRecordFormatType()) {
		case FIXED:
			type = getBundleString("format.fixed");
			break;
		case VARIABLE:
			type = getBundleString("format.variable");
			break;
		default:
			break;
		}
		return type;
	}

	public String getFileStructureType() {
		String type = "";
		switch (fileTemplate.getFileStructureType()) {
		case STREAM:
			type = getBundleString("structure.stream");
			break;
		case VARIABLE_TEXT:
			type = getBundleString("structure.variableText");
			break;
		case FIXED_TEXT:
			type = getBundleString("structure.fixedText");
			break;
		case VARIABLE_RECORD:
			type = getBundleString("structure.variableRecord");
			break;
		case FIXED_RECORD:
			type = getBundleString("structure.fixedRecord");
			break;
		default:
			break;
		}
		return type;
	}

	public String getCreatedBy() {
		return fileTemplate.getCreatedBy();
	}

	/**
	 * Timestamps are formatted by the inherited formatTimestamp, with the language given to the
	 * superclass.
	 */
	public String getCreatedOn() {
		return formatTimestamp(fileTemplate.getCreatedOn());
	}

	public String getModifiedBy() {
		return fileTemplate.getModifiedBy();
	}

	public String getModifiedOn() {
		return formatTimestamp(fileTemplate.getModifiedOn());
	}

	/**
	 * FileTemplatesDataModel reads the id of this template for row keys and row lookup.
	 */
	public FileTemplateVO getFileTemplateVO() {
		return fileTemplate;
	}
	
	public String getFileLabel() {
		return fileTemplate.getFileLabel();
	}
	
	public String getFreeText() {
		return fileTemplate.getFreeText();
	}
}
