package com.evtenia.ga.ui.wc.links;

import com.evtenia.commons.file.FileSizeFormatter;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.jsf.TableRow;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.godrive.event.GoDriveEventIssuer;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.data.db.links.LinkVO;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.links.LinkUI;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;
import com.evtenia.ga.ui.wc.godrive.GoDriveDownloadRequest;

import java.io.IOException;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.context.FacesContext;

/**
 * DownloadGoDriveLinkFileForm is the JSF backing bean for the GoDrive link file download page.
 */
public class DownloadGoDriveLinkFileForm implements Serializable {

	private static final long serialVersionUID = 2509411456436179065L;
	
	private LinkVO link = null;
	private GoDriveItemVO item = null;
	private List<TableRow> row = null;
	private UserSession linkUserSession = null;
	
	/**
	 * DownloadGoDriveLinkFileForm constructor.
	 * @param linkUserSession The session.
	 * @param link The link.
	 * @param item The item.
	 */
	public DownloadGoDriveLinkFileForm(UserSession linkUserSession, LinkVO link, GoDriveItemVO item) {
		this.linkUserSession = linkUserSession;
		this.link = link;
		this.item = item;
	}
	
	/* ==================================================
	 * Methods for the xhtml page
	 * ================================================== */
	
	/**
	 * Downloads the item.
	 */
	public void download() {
		// A page built without an item does nothing.
		if (item == null) return;
		long updateTime = System.currentTimeMillis();
		// A read-locked item is reported as not found rather than locked, matching the password
		// page, so a link does not reveal that the item exists.
		if (item.isLocked() && item.isLockRead()) {
			UIUtilities.addError(getBundleString("error.itemNotFound"));
			return;
		}
		GoDriveDownloadRequest request = new GoDriveDownloadRequest(linkUserSession, item,
			LinkUI.getSiteURL(link), link.getCreatedById(), System.currentTimeMillis());
		// The request is passed through the session map because the dispatched download handler
		// reads it from there.
		FacesContext.getCurrentInstance().getExternalContext().getSessionMap().put(
			SessionAttributes.GODRIVE_DOWNLOAD_REQUEST.getAttributeKey(), request);
		// Marks the response complete so JSF does not render this page after the dispatch writes
		// the file.
		FacesContext.getCurrentInstance().responseComplete();
		try {
			FacesContext.getCurrentInstance().getExternalContext().dispatch(
				"/link/godrivedownload");
		} catch(IOException e) {
			// The event's start time is taken before the lock check, so it spans the whole
			// attempt.
			new GoDriveEventIssuer(linkUserSession).fireFileDownloadFailedEvent(
				updateTime, System.currentTimeMillis(), item, e);
			UIUtilities.addError(MessageFormat.format(
				getBundleString("error.failedToDownload"), item.getName()));
		}
	}
	
	/**
	 * Returns a single item list.
	 * @return A single item list.
	 */
	public List<TableRow> getRow() {
		// Built once and cached, keeping the same row instance across repeated getter calls during
		// rendering.
		if (row == null) {
			List<GoDriveItemVO> items = new ArrayList<GoDriveItemVO>(1);
			items.add(item);
			row = TableUtilities.wrap(items);
		}
		return row;
	}
	
	/**
	 * Returns the item file size formatted for display.
	 * @return The file size formatted for display.
	 */
	public String getFormattedFileSize() {
		return FileSizeFormatter.format(WebClientUIUtilities.getBrowserLocale(),
			item.getCurrentFileSize(), false, true);
	}
	
	/**
	 * Gets the message in the current locale.
	 * @param key The message key.
	 * @return The localized message.
	 */
	public static String getBundleString(String key) {
		return ResourceBundle.getBundle("com.evtenia.ga.webclient.links.DownloadGoDriveLinkFile",
			WebClientUIUtilities.getBrowserLocale()).getString(key);
	}
}
