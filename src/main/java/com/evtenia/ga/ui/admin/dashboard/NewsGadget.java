/*
 * Shows the product news feed on the dashboard one page at a time. loadFeed reads the whole feed
 * into fullFeed, and returnPage copies into feed the slice that starts at offset, at most the
 * configured page size long. pageNext and pagePrevious move offset by one page, clamp it and
 * rebuild the slice. A failed read closes the panel, after which later loads do nothing.
 * validateSettings passes only when the page size lies between 1 and 10.
 */
package com.evtenia.ga.ui.admin.dashboard;

import com.evtenia.dpa.feed.FeedItem;
import com.evtenia.dpa.feed.FeedReader;
import com.evtenia.ga.data.db.dashboard.GadgetType;
import com.evtenia.ga.data.db.dashboard.NewsSettingsVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * This class represents the product news feed panel of the dashboard.
 * 
 */
public class NewsGadget extends GadgetUI {

	private static final String PREVIEW_IMAGE_NAME = "news.png";

	private NewsSettingsVO settings = new NewsSettingsVO();

	/**
	 * Items of the page now shown, rebuilt by returnPage on every load or page move.
	 */
	private List<FeedItem> feed = null;

	/**
	 * Every feed item read so far; while this list is empty the feed counts as unread, so loadFeed
	 * tries to read it again.
	 */
	private List<FeedItem> fullFeed = null;

	/**
	 * While false, loadFeed neither reads the feed nor rebuilds the page.
	 */
	private boolean feedPanelOpen = false;

	/**
	 * Index in fullFeed of the first item on the current page.
	 */
	private int offset = 0;

	/**
	 * Constructor
	 */
	public NewsGadget() {
		super();
		this.loadDefaults();
	}

	/**
	 * Constructor
	 */
	public NewsGadget(Boolean manageDashboard, DashboardUI ui) {
		super(manageDashboard.booleanValue(), ui);		
		this.loadDefaults();
	}
	
	/**
	 * Both constructors need this, because loadFeed and isEnableNextButton call methods on the
	 * lists, and the panel must start open for the first load to read anything.
	 */
	private void loadDefaults() {
		this.feed = new ArrayList<FeedItem>(5);
		this.fullFeed = new ArrayList<FeedItem>(5);
		this.feedPanelOpen = true;
	}	

	@Override
	public String getGadgetCode() {
		return GadgetType.NEWS.getCode();
	}

	@Override
	public void setSettingsMap(Map<String, String> settings) {
		this.settings.loadSettings(settings);
	}

	@Override
	public Map<String, String> getSettingsMap() {
		return this.settings.getSettingMap();
	}
	
	@Override
	public void loadGadgetView() {
		this.loadFeed();
	}
	
	@Override
	public void refresh() {
		this.loadFeed();
	}
	
	@Override
	public boolean validateSettings() {
		boolean isValid = true;

		if (this.settings.getPageSize() < 1 || this.settings.getPageSize() > 10) {
			isValid = false;
			UIUtilities.addError(getBundleString("error.rowsRange"), true);
		}

		return isValid;
	}	

	@Override
	public boolean isAuthorized() {
		return true;
	}

	@Override
	public String getTitle() {
		return getBundleString("gadget.title");
	}

	@Override
	public String getPreviewImage() {
		return NewsGadget.PREVIEW_IMAGE_NAME;
	}

	@Override
	public boolean isEditEnabled() {
		return true;
	}

	@Override
	public boolean isRefreshEnabled() {
		return false;
	}

	@Override
	public boolean isGoToLinkEnabled() {
		return false;
	}

	@Override
	public String getGoToLinkUrl() {
		return null;
	}	

	public boolean isFeedPanelOpen() {
		return feedPanelOpen;
	}

	public void setFeedPanelOpen(boolean feedPanelOpen) {
		this.feedPanelOpen = feedPanelOpen;
	}

	public List<FeedItem> getFeed() {
		return feed;
	}

	public void setFeed(List<FeedItem> feed) {
		this.feed = feed;
	}

	public boolean isEnablePreviousButton() {
		return this.offset > 0;
	}

	public boolean isEnableNextButton() {
		// Next stays enabled while items remain past the current page: with 12 items and a page
		// size of 5, offset 5 gives 10 < 12 (enabled) and offset 10 gives 15 < 12 (disabled).
		return this.offset + this.settings.getPageSize() < this.fullFeed.size();
	}

	private void loadFeed() {
		if (this.feedPanelOpen) {
			// The feed is read only while the cached list is empty, so a refresh reuses the first
			// successful read and just returns to the first page.
			if (this.fullFeed.isEmpty()) {
				try {
					this.fullFeed = FeedReader.readProductFeed();
				}
				catch (Exception ex) {
					// On failure fullFeed stays empty, so the returnPage call below yields an
					// empty page, and the closed panel stops later loads.
					this.setFeedPanelOpen(false);
				}
			}
			this.returnPage(true);
		}
	}

	private void pageMove() {
		// Clamps offset into 0..size, and an offset equal to the size yields an empty page; for
		// example, pagePrevious at offset 0 with page size 5 gives -5, which is reset to 0.
		if (this.offset < 0) {
			this.offset = 0;
		}
		if (this.offset > this.fullFeed.size()) {
			this.offset = this.fullFeed.size();
		}

		this.returnPage(false);
	}

	public void pageNext() {
		this.offset = this.offset + this.settings.getPageSize();
		this.pageMove();
	}

	public void pagePrevious() {
		this.offset = this.offset - this.settings.getPageSize();
		this.pageMove();
	}

	private void returnPage(boolean fromStart) {
		if (fromStart) {
			this.offset = 0;
		}
		this.feed = new ArrayList<FeedItem>(5);

		// count numbers the item being added, so the loop stops after the pageSize-th item or at
		// the end of the feed; 12 items at offset 10 with size 5 give items 10 and 11. A page size
		// below 1 never equals count, so the whole rest of the feed would be copied.
		int count = 1, index = this.offset;

		if (this.offset > -1) {
			while (index < this.fullFeed.size()) {
				this.feed.add(this.fullFeed.get(index));
				index++;
				if (count == this.settings.getPageSize()) {
					break;
				}
				count++;
			}
		}
	}

	public NewsSettingsVO getSettings() {
		return settings;
	}

	public void setSettings(NewsSettingsVO settings) {
		this.settings = settings;
	}

	/**
	 * This method simplifies retrieving the localized text from the resource
	 * properties file.
	 * 
	 * @param key Key of the desired text
	 * @return Requested text
	 */
	protected static String getBundleString(String key) {
		ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.dashboard.NewsGadget", AdminClientUIUtilities.getCurrentLanguage());
		return bundle.getString(key);
	}

}
