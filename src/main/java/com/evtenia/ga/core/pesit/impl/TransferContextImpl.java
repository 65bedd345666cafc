/*
 * Extends the PeSIT transfer context with a local file handle and internal copies of a file label
 * and user message, and renders all transfer settings as multi-line text. The toString method
 * reads the inherited getters and turns each enum into its name through a private helper that
 * returns null for a null value.
 */
package com.evtenia.ga.core.pesit.impl;

import com.evtenia.commons.file.BaseFile;
import com.otonet_lab.interfaces.contexts.TransferContext;
import com.otonet_lab.interfaces.enums.DataEncoding;

/**
 * This class represents the context for the transfer of a file.
 * 
 */
public class TransferContextImpl extends TransferContext {
	/**
	 * Local file object for the transfer; null until setFile is called.
	 */
	private BaseFile file = null;
	/**
	 * Kept apart from the inherited file label and user message, which toString prints; these
	 * internal values are not printed.
	 */
	private String internalFileLabel = null;
	private String internalUserMessage = null;

	public BaseFile getFile() {
		return file;
	}

	public void setFile(BaseFile file) {
		this.file = file;
	}

	public String getInternalFileLabel() {
		return internalFileLabel;
	}

	public void setInternalFileLabel(String internalFileLabel) {
		this.internalFileLabel = internalFileLabel;
	}

	public String getInternalUserMessage() {
		return internalUserMessage;
	}

	public void setInternalUserMessage(String internalUserMessage) {
		this.internalUserMessage = internalUserMessage;
	}

	/**
	 * One line per setting after a leading newline; null values print as "null", since
	 * StringBuilder.append writes that for a null reference.
	 */
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append("\n");
		result.append("Transfer ID: ").append(this.getTransferId()).append("\n");
		result.append("Application Name: ").append(this.getApplicationName()).append("\n");
		result.append("Server ID: ").append(this.getServerId()).append("\n");
		result.append("Requester ID: ").append(this.getRequesterId()).append("\n");
		result.append("Origin: ").append(this.getOrigin()).append("\n");
		result.append("Destination: ").append(this.getDestination()).append("\n");
		result.append("Priority: ").append(this.getPriorityToString()).append("\n");
		result.append("File Size: ").append(this.getSize()).append("\n");
		result.append("File Label: ").append(this.getFileLabel()).append("\n");
		result.append("User Message: ").append(this.getUserMessage()).append("\n");
		result.append("Max Message Length: ").append(this.getMaximumMessageLength()).append("\n");
		result.append("Data Encoding: ").append(this.getDataEncodingToString(this.getDataEncoding())).append("\n");
		result.append("Compression Type: ").append(this.getCompressionToString()).append("\n");
		result.append("Storage Unit: ").append(this.getStorageUnitToString()).append("\n");
		result.append("Record Format: ").append(this.getRecordFormatToString()).append("\n");
		result.append("Record Length: ").append(this.getRecordLength()).append("\n");
		result.append("Padding Character: ").append(this.getPaddingCharacter()).append("\n");
		// Only whether the send and receive files are set is shown, as true or false, not their
		// contents.
		result.append("Send File Available: ").append(this.getSendFile() != null).append("\n");
		result.append("Receive File Available: ").append(this.getReceiveFile() != null).append("\n");
		result.append("Local File Name: ").append(this.getLocalFileName()).append("\n");
		result.append("Local File Path: ").append(this.getLocalFilePath()).append("\n");
		// The same helper formats both the transfer's data encoding and the local data encoding.
		result.append("Local Data Encoding: ").append(this.getDataEncodingToString(this.getLocalDataEncoding()))
				.append("\n");

		return result.toString();
	}

	/**
	 * Maps HIGH, MEDIUM and LOW to their names; null, or any other constant, gives null.
	 */
	private String getPriorityToString() {
		if (this.getPriority() != null) {
			switch (this.getPriority()) {
			case HIGH:
				return "HIGH";
			case MEDIUM:
				return "MEDIUM";
			case LOW:
				return "LOW";
			default:
				return null;
			}
		}

		return null;
	}

	/**
	 * Takes the encoding as a parameter so one method serves both encoding fields; ASCII, BINARY
	 * and EBCDIC map to their names, anything else to null.
	 */
	private String getDataEncodingToString(DataEncoding encoding) {
		if (encoding != null) {
			switch (encoding) {
			case ASCII:
				return "ASCII";
			case BINARY:
				return "BINARY";
			case EBCDIC:
				return "EBCDIC";
			default:
				return null;
			}
		}

		return null;
	}

	/**
	 * Maps the four compression kinds to their names and a null type to null.
	 */
	private String getCompressionToString() {
		if (this.getCompressionType() != null) {
			switch (this.getCompressionType()) {
			case BOTH:
				return "BOTH";
			case HORIZONTAL:
				return "HORIZONTAL";
			case NONE:
				return "NONE";
			case VERTICAL:
				return "VERTICAL";
			default:
				return null;
			}
		}

		return null;
	}

	/**
	 * ARTICLES and KILOBYTES map to their names; any other or null storage unit gives null.
	 */
	private String getStorageUnitToString() {
		if (this.getStorageUnit() != null) {
			switch (this.getStorageUnit()) {
			case ARTICLES:
				return "ARTICLES";
			case KILOBYTES:
				return "KILOBYTES";
			default:
				return null;
			}
		}

		return null;
	}

	/**
	 * FIXED and VARIABLE map to their names; any other or null record format gives null.
	 */
	private String getRecordFormatToString() {
		if (this.getRecordFormat() != null) {
			switch (this.getRecordFormat()) {
			case FIXED:
				return "FIXED";
			case VARIABLE:
				return "VARIABLE";
			default:
				return null;
			}
		}

		return null;
	}
}
