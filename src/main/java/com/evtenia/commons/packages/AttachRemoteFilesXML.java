package com.evtenia.commons.packages;

import java.util.ArrayList;
import java.util.List;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;

/**
 * A client's request to attach files on the server to a package: the package id and the list of
 * files.
 */
public class AttachRemoteFilesXML extends AbstractXMLBean {

	private String packageId = null;
	/**
	 * Stays null unless the list element is created, so callers must check for null before reading
	 * the files.
	 */
	private RemoteFileList attachRemoteFilesList = null;

	/**
	 * The files of the request.
	 */
	public static class RemoteFileList extends AbstractXMLBean {

		private final List<AttachRemoteFileNode> remoteFiles = new ArrayList<AttachRemoteFileNode>();

		@Override
		public String getTagName() {
			return "attachRemoteFilesList";
		}

		public List<AttachRemoteFileNode> getRemoteFiles() {
			return remoteFiles;
		}

		/**
		 * Each call appends a new empty node, so the files keep the order in which they were
		 * created.
		 */
		public AttachRemoteFileNode createRemoteFileElement() {
			AttachRemoteFileNode node = new AttachRemoteFileNode();
			remoteFiles.add(node);
			return node;
		}
	}

	@Override
	public String getTagName() {
		return "attachRemoteFiles";
	}

	public String getPackageId() {
		return packageId;
	}

	public void setPackageIdElement(String packageId) {
		this.packageId = packageId;
	}

	/**
	 * Returns the list of files, or null if the request has none.
	 */
	public RemoteFileList getAttachRemoteFilesList() {
		return attachRemoteFilesList;
	}

	public RemoteFileList createAttachRemoteFilesListElement() {
		// A second call replaces the list and drops the files added to the earlier one.
		attachRemoteFilesList = new RemoteFileList();
		return attachRemoteFilesList;
	}
}
