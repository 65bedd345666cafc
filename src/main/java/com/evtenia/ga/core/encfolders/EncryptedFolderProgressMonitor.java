/*
 * Holds the shared state of one encrypt or decrypt run: running and started flags, any error, the
 * byte total and the ordered list of phase listeners. The activate flag chooses encryption or
 * decryption wording in the finished message, which includes the error's message when one was set.
 */
package com.evtenia.ga.core.encfolders;

import com.evtenia.ga.ui.admin.encfolders.EncryptedFolderUIMessages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Class for providing feedback regarding the progress of encrypting/decrypting
 * a folder.
 */
public class EncryptedFolderProgressMonitor {

	private Throwable error = null;
	private boolean running = false;
	private boolean started = false;
	private List<EncryptedFolderProgressListener> listeners = null;
	private long totalBytes = 0;
	private boolean activate = false;
	private Locale locale = null;

	public EncryptedFolderProgressMonitor(boolean activate, Locale locale) {
		this.activate = activate;
		this.listeners = new ArrayList<EncryptedFolderProgressListener>();
		this.locale = locale;
	}
	
	public List<EncryptedFolderProgressListener> getListeners() {
		return this.listeners;
	}
	
	/**
	 * Only encrypt and decrypt listeners receive the byte total, and only the value held at this
	 * moment, so setTotalBytes must be called before adding them; later changes never reach
	 * listeners already added.
	 */
	public void addListener(EncryptedFolderProgressListener listener) {
		switch (listener.getType()) {
		case ENCRYPT:
		case DECRYPT:
			listener.setTotalBytes(this.totalBytes);
			break;
		default:
		}
		listeners.add(listener);
	}
	
	public Throwable getError() {
		return error;
	}
	
	public void setError(Throwable error) {
		this.error = error;
	}
	
	/**
	 * The run counts as failed as soon as any error is set, and stays so until setError(null).
	 */
	public boolean isError() {
		return this.error != null;
	}
	
	public boolean isRunning() {
		return running;
	}
	
	public void setRunning(boolean running) {
		this.running = running;
	}
	
	public boolean isStarted() {
		return started;
	}

	public void setStarted(boolean started) {
		this.started = started;
	}
	
	public void setTotalBytes(long totalBytes) {
		this.totalBytes = totalBytes;
	}
	
	public long getTotalBytes() {
		return totalBytes;
	}
	
	public String getFinishedMessage() {
		String finishedMsg = null;
		if (error != null) {
			String msgTemplate = activate ? EncryptedFolderUIMessages.getUIString("modal.text.encryptionFailed",locale)
					: EncryptedFolderUIMessages.getUIString("modal.text.decryptionFailed",locale);
			finishedMsg = MessageFormat.format(msgTemplate, error.getMessage());
		} else {
			finishedMsg = activate ? EncryptedFolderUIMessages.getUIString("modal.text.finishedEncryption",locale)
					: EncryptedFolderUIMessages.getUIString("modal.text.finishedDecryption",locale);
		}
		return finishedMsg;
	}

}
