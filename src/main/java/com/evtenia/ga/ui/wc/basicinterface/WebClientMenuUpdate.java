/*
 * Carries one change for the folder menu from the search form to WebClientMenuForm.updateFolder.
 * Each constructor fixes the action code and fills only the fields that action reads. A receiver
 * therefore has to check getAction() before it trusts getFolder, getRenameFolder or getFolders.
 */
package com.evtenia.ga.ui.wc.basicinterface;

import com.evtenia.gofast.common.StringUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WebClientMenuUpdate implements Serializable {

	public enum Action { A,U,D,S };
	
	private static final long serialVersionUID = 5140212065040544949L;
	private Action action = null;
	private String folder = null;
	private String renameFolder = null;
	private List<String> folders;
	private boolean shareStatus = false;
	
	/**
	 * The search form's rename passes the new name as folder and the old path as renameFolder.
	 */
	public WebClientMenuUpdate(String folder,String renameFolder) {
		this.folder = folder;
		this.renameFolder = renameFolder;
		this.action = Action.U;
	}
	
	public WebClientMenuUpdate(String folder) {
		this.folder = folder;
		this.action = Action.A;
	}
	
	/**
	 * Keeps the caller's list itself, so a later addFolder also appends to that caller's list.
	 */
	public WebClientMenuUpdate(List<String> folders) {
		this.folders = folders;
		this.action = Action.D;
	}
	
	public WebClientMenuUpdate(String folder, boolean shareStatus) {
		this.action = WebClientMenuUpdate.Action.S;
		this.folder = folder;
		this.shareStatus = shareStatus;
	}
	
	public Action getAction() {
		return action;
	}

	public String getFolder() {
		return folder;
	}

	public String getRenameFolder() {
		return renameFolder;
	}

	public List<String> getFolders() {
		return folders;
	}

	/**
	 * Empty names are ignored, and the list is created on first use, so an update built without a
	 * list can still collect folders.
	 */
	public void addFolder(String sFolder) {
		if (StringUtilities.isEmpty(sFolder))
			return;
		
		if (this.folders == null)
			this.folders = new ArrayList<String>();
		
		this.folders.add(sFolder);
	}

	public boolean isShareStatus() {
		return shareStatus;
	}

	public void setShareStatus(boolean shareStatus) {
		this.shareStatus = shareStatus;
	}
}
