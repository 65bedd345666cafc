/*
 * Supplies icon CSS class strings for the UI, one getter per action or state. Each getter appends
 * an icon name, and sometimes extra space-separated classes, to one shared prefix. No getter takes
 * input or changes state, so every call returns the same string, and under JavaBean naming each
 * getter reads as a property of an instance. Many getters return an identical string, yet each has
 * its own literal, so editing one leaves the others unchanged. Extra words such as addIcon or
 * cancelIcon give the element another class that CSS can select on.
 */
package com.evtenia.ga.ui.core.forms;

public class IconForm {

	/**
	 * Prefix prepended by every getter. It ends in a hyphen because each icon name is appended
	 * directly, so "fas fa-" + "pencil-alt" gives "fas fa-pencil-alt", which is two classes. The
	 * field is private and only read in this class, so all getters and instances share one value.
	 */
	private static String iconPrefix = "fas fa-";
	
	/**
	 * Returns the prefix plus a single icon name with no extra class, giving the two-class string
	 * "fas fa-pencil-alt".
	 */
	public String getEdit() {
		return iconPrefix + "pencil-alt";
	}
	
	/**
	 * A second word follows the icon name, so "fas fa-plus addIcon" carries three classes: fas,
	 * fa-plus and addIcon.
	 */
	public String getAdd() {
		return iconPrefix + "plus addIcon";
	}
	
	/**
	 * Same string as the add getter, but kept as a separate literal, so changing one does not
	 * change the other.
	 */
	public String getCreate() {
		return iconPrefix + "plus addIcon";
	}
	
	public String getApprove() {
		return iconPrefix + "check-circle";
	}
	
	public String getActive() {
		return iconPrefix + "circle activeIcon";
	}
	
	public String getBackup() {
		return iconPrefix + "history";
	}
	
	public String getReference() {
		return iconPrefix + "binoculars";
	}
	
	/**
	 * The browseIcon suffix is what sets this apart from a plain ellipsis icon.
	 */
	public String getBrowse() {
		return iconPrefix + "ellipsis-h browseIcon";
	}
	
	public String getDisplayButton() {
		return iconPrefix + "list";
	}
	
	public String getCalendar() {
		return iconPrefix + "calendar-alt";
	}
	
	public String getCancelled() {
		return iconPrefix + "minus-circle cancelledIcon";
	}
	
	/**
	 * The cancelIcon class is appended after the icon name; the form-button variant below adds one
	 * more class to this same string.
	 */
	public String getCancel() {
		return iconPrefix + "times cancelIcon";
	}
	
	/**
	 * Inserts formButtonIcon between the icon name and cancelIcon; the order of classes in a class
	 * attribute has no effect, so only the set of classes matters.
	 */
	public String getFormButtonCancel() {
		return iconPrefix + "times formButtonIcon cancelIcon";
	}
	
	public String getCatalog() {
		return iconPrefix + "book-open";
	}
	
	public String getCertificate() {
		return iconPrefix + "award";
	}
	
	public String getCheckmark() {
		return iconPrefix + "check";
	}
	
	/**
	 * Same icon name as the approve getter, with successIcon added, so the two differ only in that
	 * extra class.
	 */
	public String getSuccess() {
		return iconPrefix + "check-circle successIcon";
	}
	
	public String getCollapsed() {
		return iconPrefix + "angle-double-right";
	}
	
	public String getColumns() {
		return iconPrefix + "columns";
	}
	
	public String getComments() {
		return iconPrefix + "comment-dots";
	}
	
	public String getCompile() {
		return iconPrefix + "th";
	}
	
	public String getConfigure() {
		return iconPrefix + "tools";
	}
	
	public String getCopy() {
		return iconPrefix + "copy";
	}
	
	public String getVerify() {
		return iconPrefix + "check-square";
	}
	
	public String getDeviceApproved() {
		return iconPrefix + "thumbs-up";
	}
	
	public String getUnresolve() {
		return iconPrefix + "ban";
	}
	
	/**
	 * Returns the same ban icon as the unresolve getter.
	 */
	public String getDeviceDeactivated() {
		return iconPrefix + "ban";
	}
	
	public String getDeviceDenied() {
		return iconPrefix + "thumbs-down";
	}
	
	public String getDelete() {
		return iconPrefix + "times deleteIcon";
	}
	
	
	/**
	 * Like the delete icon, but with gfacesDeleteIcon in place of deleteIcon.
	 */
	public String getGfacesDelete() {
		return iconPrefix + "times gfacesDeleteIcon";
	}
	
	public String getDocument() {
		return iconPrefix + "file";
	}
	
	public String getNotes() {
		return iconPrefix + "file";
	}
	
	public String getDone() {
		return iconPrefix + "undo-alt";
	}
	
	public String getDownload() {
		return iconPrefix + "download";
	}
	
	public String getDebug() {
		return iconPrefix + "bug";
	}
	
	public String getExport() {
		return iconPrefix + "upload";
	}
	
	public String getEmail() {
		return iconPrefix + "envelope";
	}
	
	public String getEmailRead() {
		return iconPrefix + "envelope-open";
	}
	
	public String getEncrypted() {
		return iconPrefix + "lock";
	}
	
	public String getError() {
		return iconPrefix + "times-circle failedIcon";
	}
	
	public String getExpand() {
		return iconPrefix + "expand-arrows-alt";
	}
	
	public String getNavigate() {
		return iconPrefix + "arrow-alt-circle-right";
	}
	
	/**
	 * Identical string to the navigate getter.
	 */
	public String getGo() {
		return iconPrefix + "arrow-alt-circle-right";
	}
	
	public String getHomeFolder() {
		return iconPrefix + "home";
	}
	
	public String getImportIcon() {
		return iconPrefix + "download";
	}
	
	public String getInbound() {
		return iconPrefix + "sign-in-alt";
	}
	
	public String getInfo() {
		return iconPrefix + "info-circle";
	}
	
	public String getInvitations() {
		return iconPrefix + "envelope";
	}
	
	public String getActiveJobs() {
		return iconPrefix + "running";
	}
	
	public String getQueuedJobs() {
		return iconPrefix + "layer-group";
	}
	
	public String getKey() {
		return iconPrefix + "key";
	}
	
	/**
	 * Five getters here return "fas fa-key": key, encrypt, manage PGP key, manage SSH key and open
	 * key.
	 */
	public String getEncrypt() {
		return iconPrefix + "key";
	}
	
	public String getLocked() {
		return iconPrefix + "lock";
	}
	
	public String getLog() {
		return iconPrefix + "scroll";
	}
	
	public String getHistory() {
		return iconPrefix + "clock";
	}
	
	public String getManageCertificates() {
		return iconPrefix + "award";
	}
	
	public String getManagePGPKey() {
		return iconPrefix + "key";
	}
		
	public String getManageSSHKey() {
		return iconPrefix + "key";
	}
		
	public String getAdvanced() {
		return iconPrefix + "cog";
	}
	
	public String getMove() {
		return iconPrefix + "copy";
	}
	
	public String getMoveDown() {
		return iconPrefix + "arrow-circle-down";
	}
	
	public String getMoveUp() {
		return iconPrefix + "arrow-circle-up";
	}
	
	public String getReorderReset() {
		return iconPrefix + "undo";
	}
	
	public String getReorder() {
		return iconPrefix + "sort";
	}
	
	public String getReorderDown() {
		return iconPrefix + "angle-down";
	}
	
	public String getReorderUp() {
		return iconPrefix + "angle-up";
	}
	
	public String getReorderFirst() {
		return iconPrefix + "angle-double-up";
	}
	
	public String getReorderLast() {
		return iconPrefix + "angle-double-down";
	}
	
	public String getNewFolder() {
		return iconPrefix + "folder-plus";
	}
	
	public String getNext() {
		return iconPrefix + "arrow-right";
	}
	
	public String getOpenKey() {
		return iconPrefix + "key";
	}
	
	public String getOutbound() {
		return iconPrefix + "sign-out-alt";
	}
	
	/**
	 * Four getters share the lock icon: encrypted, locked, permissions and reset password.
	 */
	public String getPermissions() {
		return iconPrefix + "lock";
	}
	
	public String getPrevious() {
		return iconPrefix + "arrow-left";
	}
	
	public String getReset() {
		return iconPrefix + "arrow-left";
	}
	
	public String getPromote() {
		return iconPrefix + "external-link-alt";
	}
	
	public String getQuestion() {
		return iconPrefix + "question-circle";
	}
	
	public String getHoldQueue() {
		return iconPrefix + "pause-circle";
	}
	
	public String getReleaseQueue() {
		// Next, release queue, gateway mapping link and forward all return "fas fa-arrow-right".
		return iconPrefix + "arrow-right";
	}
	
	public String getGatewayMappingLink() {
		return iconPrefix + "arrow-right";
	}
	
	public String getRefresh() {
		return iconPrefix + "redo-alt";
	}
	
	public String getRename() {
		return iconPrefix + "edit";
	}
	
	public String getGenerate() {
		return iconPrefix + "exchange-alt";
	}
	
	public String getReplace() {
		return iconPrefix + "exchange-alt";
	}
	
	public String getResetPassword() {
		return iconPrefix + "lock";
	}
	
	public String getRestart() {
		return iconPrefix + "sync-alt";
	}
	
	public String getRestore() {
		return iconPrefix + "history";
	}
	
	public String getChanges() {
		return iconPrefix + "edit";
	}
	
	/**
	 * Check icon plus saveIcon; the form-button submit getter uses the same check icon with
	 * formButtonIcon instead.
	 */
	public String getSave() {
		return iconPrefix + "check saveIcon";
	}
	
	public String getFormButtonSubmit() {
		return iconPrefix + "check formButtonIcon";
	}
	
	public String getResolve() {
		return iconPrefix + "check-circle";
	}
	
	public String getSettings() {
		return iconPrefix + "cog";
	}
	
	public String getShare() {
		return iconPrefix + "share-alt-square shareIcon";
	}
	
	public String getShowXML() {
		return iconPrefix + "search";
	}
	
	public String getSkip() {
		return iconPrefix + "step-forward skipIcon";
	}
	
	/**
	 * Same string as the success getter, "fas fa-check-circle successIcon".
	 */
	public String getSoftwareLoaded() {
		return iconPrefix + "check-circle successIcon";
	}
	
	public String getSoftwareDownload() {
		return iconPrefix + "arrow-alt-circle-down";
	}
	
	public String getStackTrace() {
		return iconPrefix + "stream";
	}
	
	/**
	 * Execute, run-interactive and resume all use caret-square-right with runIcon, while the start
	 * getter returns the bare icon with no extra class.
	 */
	public String getExecute() {
		return iconPrefix + "caret-square-right runIcon";
	}
	
	public String getRunInteractive() {
		return iconPrefix + "caret-square-right runIcon";
	}
	
	public String getResume() {
		return iconPrefix + "caret-square-right runIcon runIcon";
	}
	
	public String getStart() {
		return iconPrefix + "caret-square-right";
	}
	
	public String getStatistics() {
		return iconPrefix + "chart-bar";
	}
	
	public String getStopSign() {
		return iconPrefix + "hand-paper stopIcon";
	}
	
	public String getSwitchDatabase() {
		return iconPrefix + "database";
	}
	
	public String getUpgrade() {
		return iconPrefix + "arrow-alt-circle-up";
	}
	
	public String getUserFolder() {
		return iconPrefix + "folder";
	}
	
	/**
	 * View, search, show-XML and view-filesystem all return "fas fa-search".
	 */
	public String getView() {
		return iconPrefix + "search";
	}
	
	public String getSearch() {
		return iconPrefix + "search";
	}
	
	public String getViewFilesystem() {
		return iconPrefix + "search";
	}
	
	public String getWarning() {
		// Appends warningIcon as a third class.
		return iconPrefix + "exclamation-triangle warningIcon";
	}
	
	public String getWebGroup() {
		return iconPrefix + "users";
	}
	
	public String getWebUser() {
		return iconPrefix + "user";
	}
	
	public String getClosedFolder() {
		return iconPrefix + "folder";
	}
	
	public String getStop() {
		return iconPrefix + "stop-circle";
	}
	
	public String getNavigateUp() {
		return iconPrefix + "level-up-alt";
	}
	
	public String getUpFolder() {
		return iconPrefix + "level-up-alt";
	}
	
	public String getTest() {
		return iconPrefix + "clipboard-check";
	}
	
	public String getHttp() {
		return iconPrefix + "desktop";
	}
	
	public String getManageDashboard() {
		return iconPrefix + "tools";
	}
	
	public String getPersonalDashboard() {
		return iconPrefix + "columns";
	}
	
	public String getResetMisfires() {
		return iconPrefix + "fire";
	}
	
	public String getCancelJob() {
		// Shares the minus-circle icon with the cancelled getter but adds cancelJobIcon instead of
		// cancelledIcon.
		return iconPrefix + "minus-circle cancelJobIcon";
	}
	
	public String getHoldJob() {
		return iconPrefix + "pause-circle holdJobIcon";
	}
	
	public String getReleaseJob() {
		return iconPrefix + "play-circle releaseJobIcon";
	}
	
	public String getClearQueue() {
		return iconPrefix + "times-circle";
	}
	
	public String getTune() {
		return iconPrefix + "tachometer-alt";
	}
	
	public String getReportStolen() {
		return iconPrefix + "exclamation";
	}
	
	public String getSupportForum() {
		return iconPrefix + "comments";
	}
	
	public String getOnlineHelpCenter() {
		return iconPrefix + "globe";
	}
	
	public String getUserGuide() {
		return iconPrefix + "book";
	}
	
	public String getExemption() {
		return iconPrefix + "eye-slash";
	}
	
	public String getEmailFailed() {
		return iconPrefix + "times-circle emailFailedIcon";
	}
	
	public String getTrash() {
		return iconPrefix + "trash-alt";
	}
	
	public String getUpload() {
		return iconPrefix + "arrow-up";
	}
	
	public String getMediaViewer() {
		return iconPrefix + "arrows-alt";
	}
	
	public String getDisplay() {
		return iconPrefix + "list";
	}
	
	/**
	 * Email, invitations, send and MDN all return "fas fa-envelope".
	 */
	public String getSend() {
		return iconPrefix + "envelope";
	}
	
	public String getForward() {
		return iconPrefix + "arrow-right";
	}
	
	public String getReply() {
		return iconPrefix + "reply";
	}
	
	public String getBack() {
		return iconPrefix + "reply";
	}
	
	public String getMenu() {
		return iconPrefix + "bars";
	}
	
	public String getExit() {
		return iconPrefix + "times";
	}
	
	public String getRightArrow() {
		return iconPrefix + "chevron-right";
	}
	
	public String getLeftArrow() {
		return iconPrefix + "chevron-left";
	}
	
	public String getSaveDraft() {
		return iconPrefix + "file-signature";
	}
	
	public String getSecureFormsDraft() {
		return iconPrefix + "file-signature";
	}
	
	/**
	 * Same file-signature icon as the save-draft getter, with formButtonIcon added like the other
	 * form-button getters.
	 */
	public String getFormButtonSave() {
		return iconPrefix + "file-signature formButtonIcon";
	}
	
	public String getDropdownArrow() {
		return iconPrefix + "caret-down";
	}
	
	public String getEmailAttachment() {
		return iconPrefix + "paperclip";
	}
	
	public String getTriggerLog() {
		return iconPrefix + "dharmachakra";
	}
	
	public String getContentScanLog() {
		return iconPrefix + "shield-alt";
	}
	
	public String getMdn() {
		return iconPrefix + "envelope";
	}
	
	public String getMdnReply() {
		return iconPrefix + "paper-plane";
	}
	
	public String getRegen() {
		return iconPrefix + "sync-alt";
	}
	
	public String getApplet() {
		return iconPrefix + "desktop";
	}
	
	public String getMore() {
		return iconPrefix + "plus-circle";
	}
	
	public String getPartnerDocument() {
		return iconPrefix + "mail-bulk";
	}
	
	public String getArchive() {
		return iconPrefix + "file-archive";
	}
	
	public String getCamera() {
		// Follows the same pattern as every getter above: the prefix plus an icon name, optionally
		// followed by space-separated classes.
		return iconPrefix + "camera";
	}
}
