package com.evtenia.ga.core.as4.in;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.ga.core.as4.AS4Exception;
import com.evtenia.ga.projects.tasks.as4.WhenAttachmentExists;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.soap.SOAPMessage;

import org.apache.commons.fileupload.FileItemIterator;

/**
 * What the workers processing a received message need from where it arrived: the SOAP message,
 * the remaining MIME parts (the attachments), the folder payloads are saved in, how saved files
 * are written, and what to do when a file exists. It records the files it saved.
 */
public abstract class AS4MessageProvider {

	private final SOAPMessage soapMessage;
	private final AS4InMessage message;
	private final BaseFile rootFolder;
	private final FileItemIterator iterator;
	private final WhenAttachmentExists whenFileExists;
	/**
	 * Filled by the user message worker as each attachment is written; the body XML file is kept
	 * apart in bodyXML and never counted here.
	 */
	private final List<BaseFile> receivedFiles = new ArrayList<BaseFile>();
	private BaseFile bodyXML = null;

	/**
	 * @param rootFolder the folder received payloads are saved in; null when none are saved
	 * @param iterator the MIME parts following the SOAP part; null when there are none
	 */
	public AS4MessageProvider(SOAPMessage soapMessage, AS4InMessage message, BaseFile rootFolder, FileItemIterator iterator,
			WhenAttachmentExists whenFileExists) {
		this.soapMessage = soapMessage;
		this.message = message;
		this.rootFolder = rootFolder;
		this.iterator = iterator;
		// A missing rule becomes RENAME, so getWhenFileExists never returns null and the user
		// message worker's switch always has a value to act on.
		this.whenFileExists = whenFileExists == null ? WhenAttachmentExists.RENAME : whenFileExists;
	}

	/**
	 * A stream writing the file, opened as the receiving user.
	 */
	public abstract OutputStream getOutputStream(BaseFile targetFile) throws FileSystemException, IOException;

	/**
	 * Called when a payload cannot be saved; throws the error to answer with.
	 */
	public abstract void handleSaveFileError(Exception e) throws AS4Exception;

	/**
	 * A progress message of the processing.
	 */
	public abstract void logMessage(String message);

	public SOAPMessage getSOAPMessage() {
		return soapMessage;
	}

	public AS4InMessage getInMessage() {
		return message;
	}

	public BaseFile getRootFolder() {
		return rootFolder;
	}

	public FileItemIterator getIterator() {
		return iterator;
	}

	public WhenAttachmentExists getWhenFileExists() {
		return whenFileExists;
	}

	/**
	 * The attachments saved, in message order.
	 */
	public List<BaseFile> getReceivedFiles() {
		// The live list, not a copy, so entries added later show through a list fetched earlier.
		return receivedFiles;
	}

	/**
	 * The file the SOAP body XML was saved in; null when the message had none.
	 */
	public BaseFile getBodyXML() {
		return bodyXML;
	}

	/**
	 * Package-private, so only the workers of this package record saved files.
	 */
	void addReceivedFile(BaseFile file) {
		receivedFiles.add(file);
	}

	void setBodyXML(BaseFile bodyXML) {
		this.bodyXML = bodyXML;
	}
}
