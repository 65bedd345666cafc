/*
 * Tracks one phase (preparing, backup, encrypt or decrypt) of a folder operation as a percentage
 * and renders it as a localized status line. Progress arrives either directly through the fire
 * methods or as zip progress events; only the percent of those events is used, and the other zip
 * callbacks do nothing. The percent, started and complete flags together feed getProgressMessage.
 */
package com.evtenia.ga.core.encfolders;

import com.evtenia.ga.ui.admin.encfolders.EncryptedFolderUIMessages;

import ipworkszip.ZipBeginFileEvent;
import ipworkszip.ZipEndFileEvent;
import ipworkszip.ZipErrorEvent;
import ipworkszip.ZipEventListener;
import ipworkszip.ZipOverwriteEvent;
import ipworkszip.ZipPasswordEvent;
import ipworkszip.ZipProgressEvent;

import java.util.Locale;

/**
 * Class for providing feedback regarding the progress of encrypting/decrypting
 * a folder.
 */
public class EncryptedFolderProgressListener implements ZipEventListener {

	public enum ListenerType {
		
		PREPARE("type.preparing"),
		BACKUP("type.backup"),
		ENCRYPT("type.encrypt"),
		DECRYPT("type.decrypt");
		
		/**
		 * Message key looked up in the UI messages to name this phase at the start of the status
		 * line.
		 */
		String label = null;
		
		ListenerType(String label) {
			this.label = label;
		}
		
		public String getLabel() {
			return this.label;
		}
		
	}
	
	private boolean complete = false;
	private boolean started = false;
	private ListenerType type = null;
	private int percent = 0;
	/**
	 * Running sum of byte increments, measured against totalBytes to derive the percent.
	 */
	private long currentBytes = 0;
	private long totalBytes = 0;
	private Locale locale = null;
	
	
	public EncryptedFolderProgressListener(ListenerType type, Locale locale) {
		this.type = type;
		this.complete = false;
		this.started = false;
		this.locale = locale;
	}
	
	public void setTotalBytes(long totalBytes) {
		this.totalBytes = totalBytes;
	}
	
	public ListenerType getType() {
		return this.type;
	}
	
	public boolean isComplete() {
		return this.complete;
	}

	public void fireStart() {
		this.started = true;
	}
	
	public void fireProgressPercent(int percent) {
		this.percent = percent;
	}

	/**
	 * Adds an increment to the running total and truncates the ratio to a whole percent, so 3
	 * bytes of 8 gives 37.
	 */
	public void fireProgressBytes(long progress) {
		currentBytes += progress;
		this.percent = (int) ((100.0 * currentBytes) / totalBytes);
	}

	public void fireComplete() {
		percent = 100;
		complete = true;
	}
	
	/**
	 * Before fireStart the line shows the waiting text instead of a percent; once complete, the
	 * done text is appended.
	 */
	public String getProgressMessage() {
		String prefix = EncryptedFolderUIMessages.getUIString(type.getLabel(), locale) + " ";
		
		String progMsg = "";
		
		if (!started) {
			progMsg = prefix + EncryptedFolderUIMessages.getUIString("text.waiting", locale);
		} else {
			progMsg = prefix + percent + EncryptedFolderUIMessages.getUIString("text.percent", locale) + " ";
		}
		
		if (complete) {
			progMsg += EncryptedFolderUIMessages.getUIString("text.done", locale);
		}
		
		return progMsg;
	}
	
	@Override
	public void beginFile(ZipBeginFileEvent e) {
		
	}

	@Override
	public void endFile(ZipEndFileEvent e) {
		
	}

	@Override
	public void error(ZipErrorEvent e) {
		
	}

	@Override
	public void overwrite(ZipOverwriteEvent e) {
		
	}

	@Override
	public void password(ZipPasswordEvent e) {
		
	}

	@Override
	public void progress(ZipProgressEvent e) {
		fireProgressPercent(e.percentProcessed);
	}

}
