/*
 * Backs a revisions dialog for one drive item. It loads the item and its active revisions on first
 * read, caches them, and lets the user restore a revision or load the full history.
 * getSelectedItem fetches and caches the item by id, and getRevisions and getNumRevisions build on
 * it; loadAllRevisions replaces the cached list. Failures become UI messages taken from a
 * locale-specific bundle, with restoreVersion choosing the text by exception type. An optional
 * JavaScript callback runs after a successful restore.
 */
package com.evtenia.ga.ui.wc.godrive.includes;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.godrive.GoDriveClientMessages;
import com.evtenia.ga.core.godrive.GoDriveLockCheckType;
import com.evtenia.ga.core.godrive.GoDriveLockException;
import com.evtenia.ga.core.godrive.exceptions.PermissionDeniedException;
import com.evtenia.ga.core.godrive.exceptions.UserDiskQuotaException;
import com.evtenia.ga.core.godrive.exceptions.VolumeDiskQuotaException;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.data.db.godrive.GoDriveRevisionVO;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.godrive.GoDriveItemUI;
import com.evtenia.ga.ui.core.godrive.GoDriveRevisionUI;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RevisionsModalForm {

	private final Logger LOGGER = LoggerFactory.getLogger(RevisionsModalForm.class);

	/**
	 * Base name of the resource bundle used here for error texts and also passed to each
	 * GoDriveRevisionUI for its own labels.
	 */
	private static final String PROPERTY_FILE = "com.evtenia.ga.webclient.godrive.includes.RevisionsModal";

	private boolean readonly = false;
	private GoDriveItemUI selectedItem = null;
	/**
	 * Id used by getSelectedItem to fetch the item; selectedItem stays null until that fetch
	 * succeeds.
	 */
	private int itemId = 0;
	private List<GoDriveRevisionUI> revisions = null;
	/**
	 * Stays true until a fetch shows revision number 1 among the active revisions, or until
	 * loadAllRevisions has run; read through isMoreRevisions.
	 */
	private boolean moreRevisions = false;
	private WebUserSession session = null;
	/**
	 * Script run in the page after a successful restore; null or empty, as with the first
	 * constructor, means none.
	 */
	private String jsCallback = null;

	public RevisionsModalForm(int selectedItemId, WebUserSession session, boolean readonly) {
		this.itemId = selectedItemId;
		this.readonly = readonly;
		this.session = session;
		this.moreRevisions = true;
	}

	public RevisionsModalForm(int selectedItemId, WebUserSession session, boolean readonly, String jsCallback) {
		this.itemId = selectedItemId;
		this.readonly = readonly;
		this.session = session;
		this.moreRevisions = true;
		this.jsCallback = jsCallback;
	}

	public int getNumRevisions() {
		if (getRevisions() != null) {
			// Reads the field that getRevisions has just filled; if loading failed the field is
			// still null and the count is 0.
			return revisions.size();
		}
		return 0;
	}

	public List<GoDriveRevisionUI> getRevisions() {
		// Null means not loaded yet or the last load failed, so a failed load is tried again on
		// the next call.
		if (revisions == null) {
			try {
				// Reads the item through getSelectedItem, which loads it if it has not been fetched
				// yet.
				List<GoDriveRevisionVO> files = GoDriveAPI.getActiveFileRevisions(getSelectedItem().getItemId());
				List<GoDriveRevisionUI> revs = new ArrayList<>(files.size());
				moreRevisions = true;
				int currentRevNumber = getSelectedItem().getCurrentRevNumber();
				for (GoDriveRevisionVO fileVO : files) {
					// Revision numbers start at 1, so finding number 1 among the active revisions
					// means no older ones remain. Example: active revisions 5, 4, 3 leave
					// moreRevisions true; 3, 2, 1 set it false.
					if (fileVO.getRevNum() == 1) {
						moreRevisions = false;
					}
					// The VO itself is marked before it is wrapped, so the UI row can tell which
					// revision is current.
					if (fileVO.getRevNum() == currentRevNumber) {
						fileVO.setCurrentRevision(true);
					}
					revs.add(new GoDriveRevisionUI(fileVO, session.getUser().getId(), WebClientUIUtilities.getBrowserLocale(), PROPERTY_FILE));
				}
				// Assigned only after the whole loop, so a failure part way through leaves the
				// cache null rather than partly filled.
				revisions = revs;
			} catch (Exception e) {
				UIUtilities.addError(getBundleString("error.unknown"));
				LOGGER.error("Error retrieving file revisions", e);
			}
		}
		return revisions;
	}
	
	public void restoreVersion(int revNumber) {
		try {
			// The session locale is set to the browser's before the restore, so any texts the
			// restore produces match the page language.
			session.setLocale(WebClientUIUtilities.getBrowserLocale());
			GoDriveAPI.restoreRevision(session, this.selectedItem.getVo(), revNumber, session.getUser().getId());
			// Reached only when restoreRevision returned without throwing, so the callback never
			// runs after a failed restore.
			if(!StringUtilities.isEmpty(jsCallback)) {
				UIUtilities.executeScript(jsCallback);
			}
		} catch (UserDiskQuotaException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(GoDriveClientMessages.getLocalizedString(WebClientUIUtilities.getBrowserLocale(), "error.user.disk.quota.exceeded"), true);
		} catch (VolumeDiskQuotaException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(GoDriveClientMessages.getLocalizedString(WebClientUIUtilities.getBrowserLocale(), "error.volume.disk.quota.exceeded"), true);
		} catch (GoDriveLockException e) {
			// The bundle text is a MessageFormat pattern whose first argument is the user holding
			// the lock.
			UIUtilities.addError(MessageFormat.format(RevisionsModalForm.getBundleString("error.locked.user"), e.getLockedBy()), true);
		} catch (PermissionDeniedException e) {
			UIUtilities.addError(RevisionsModalForm.getBundleString("error.permission.denied"), true);
		} catch (Exception e) {
			UIUtilities.addError(RevisionsModalForm.getBundleString("error.unknown"), true);
			LOGGER.error("Error restoring revision", e);
		}
	}

	public void loadAllRevisions() {
		// The flag and an empty list are set first, so for a non-file item, or when the query
		// fails, the dialog shows no revisions and no load-more option.
		this.moreRevisions = false;
		this.revisions = new ArrayList<>();
		if (selectedItem.isFile()) {
			int currentRevNumber = selectedItem.getCurrentRevNumber();
			try {
				// Unlike getRevisions, this asks for all revisions rather than only the active
				// ones, and replaces the cached list.
				List<GoDriveRevisionVO> files = GoDriveAPI.getAllFileRevisions(selectedItem.getItemId());
				List<GoDriveRevisionUI> revs = new ArrayList<>(files.size());
				for (GoDriveRevisionVO fileVO : files) {
					if (fileVO.getRevNum() == currentRevNumber) {
						fileVO.setCurrentRevision(true);
					}
					revs.add(new GoDriveRevisionUI(fileVO, session.getUser().getId(), WebClientUIUtilities.getBrowserLocale(), PROPERTY_FILE));
				}
				revisions = revs;
			} catch (DAOException e) {
				UIUtilities.addError(getBundleString("error.unknown"));
				LOGGER.error(e.getMessage(), e);
			}
		}
	}

	public boolean isMoreRevisions() {
		return moreRevisions;
	}

	public boolean isReadonly() {
		// Either condition is enough: the form was opened read-only, or the user lacks write
		// access to the item.
		if (readonly) {
			return true;
		}
		if (!selectedItem.isWriteAccessAllowed()) {
			return true;
		}
		return false;
	}

	public GoDriveItemUI getSelectedItem() {
		
		if (selectedItem == null) {
			try {
				// Loaded with no lock check; a failure is shown to the user and leaves
				// selectedItem null, so the next call tries again.
				GoDriveItemVO vo = GoDriveAPI.getItemByUser(WebClientUIUtilities.getWebUserSession(), itemId, session.getUserId(), false, false, GoDriveLockCheckType.NONE);
				this.selectedItem = new GoDriveItemUI(WebClientUIUtilities.getBrowserLocale(), vo, session.getUser());
			} catch (Exception e) {
				UIUtilities.addError(e);
				LOGGER.error("Error retrieving item within revisions modal", e);
			}
		}
		return selectedItem;
	}
	
	public static String getBundleString(String key) {
		// The bundle is looked up for the current browser locale on each call; an absent key makes
		// ResourceBundle throw MissingResourceException.
		return ResourceBundle.getBundle(PROPERTY_FILE, WebClientUIUtilities.getBrowserLocale()).getString(key);
	}

}
