/*
 * Backs a dashboard table of per-user disk usage, limited to the row count in settings and to the
 * dashboard's domains. loadGadgetView and refresh call loadUsers, which fetches usage records,
 * wraps each one for display and copies the user name and first and last names from a profile
 * cache. validateSettings allows only 1 to 100 rows. Clicking a row sends the browser to the
 * web-user list filtered by that user's name, and isWebUserLinkRendered shows that link only to
 * users with the web-user view permission.
 */
package com.evtenia.ga.ui.admin.dashboard;

import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.webusers.WebUserProfile;
import com.evtenia.ga.core.webusers.WebUserProfileCache;
import com.evtenia.ga.data.db.dashboard.GadgetType;
import com.evtenia.ga.data.db.dashboard.TopGoDriveUsersSettingsVO;
import com.evtenia.ga.data.db.godrive.GoDriveDiskUsageVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.godrive.GoDriveDiskUsageUI;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TopGoDriveUsersGadget extends GadgetUI {

	private static Logger LOGGER = LoggerFactory.getLogger(TopGoDriveUsersGadget.class);
	private static final String PREVIEW_IMAGE_NAME = "godrivetopusers.png";
	
	private TopGoDriveUsersSettingsVO settings = new TopGoDriveUsersSettingsVO();
	private List<GoDriveDiskUsageUI> users = null;
	/**
	 * Set by rowClicked to the row the user clicked.
	 */
	private GoDriveDiskUsageUI selectedUser = null;

	public TopGoDriveUsersGadget()
	{
	}
	
	public TopGoDriveUsersGadget(Boolean manageDashboard, DashboardUI dashboard)
	{
		super(manageDashboard.booleanValue(), dashboard);
	}
	
	@Override
	public String getGadgetCode()
	{
		return GadgetType.GODRIVE_TOP_USERS.getCode();
	}

	@Override
	public void setSettingsMap(Map<String, String> settings)
	{
		this.settings.loadSettings(settings);
	}

	@Override
	public void loadGadgetView()
	{
		this.loadUsers();
	}

	@Override
	public boolean isAuthorized()
	{
		return (AdminClientUIUtilities.doesUserHaveAction(IAMAction.WEBUSERDEVICES_VIEW));
	}

	@Override
	public String getTitle()
	{
		return getBundleString("gadget.title");
	}

	@Override
	public String getPreviewImage()
	{
		return TopGoDriveUsersGadget.PREVIEW_IMAGE_NAME;
	}

	@Override
	public boolean isEditEnabled()
	{
		return true;
	}

	@Override
	public boolean isRefreshEnabled()
	{
		return true;
	}

	@Override
	public boolean isGoToLinkEnabled()
	{
		return true;
	}

	@Override
	public String getGoToLinkUrl()
	{
		return "/security/webusers/ListWebUsers.xhtml";
	}

	@Override
	public Map<String, String> getSettingsMap()
	{
		return this.settings.getSettingMap();
	}
	
	@Override
	public void refresh()
	{
		this.loadUsers();
	}

	@Override
	public boolean validateSettings()
	{
		boolean valid = true;
		
		// Rows outside 1 to 100 are rejected: 0 or 101 add an error, while 1 and 100 pass.
		if ((this.settings.getRows() < 1) || (this.settings.getRows() > 100))
		{
			valid = false;
			UIUtilities.addError(getBundleString("error.rowsRange"), true);
		}

		return valid;
	}

	public TopGoDriveUsersSettingsVO getSettings()
	{
		return this.settings;
	}
	
	public void setSettings(TopGoDriveUsersSettingsVO settings)
	{
		this.settings = settings;
	}
	
	public List<GoDriveDiskUsageUI> getUsers()
	{
		return this.users;
	}

	public void setUsers(List<GoDriveDiskUsageUI> users)
	{
		this.users = users;
	}
	
	private void loadUsers()
	{
		try
		{
			List<GoDriveDiskUsageUI> list = new ArrayList<GoDriveDiskUsageUI>();
			List<GoDriveDiskUsageVO> usageList = GoDriveAPI.getDiskUsageByUser(this.settings.getRows(),this.dashboard.getDomains());
			// The list is replaced before the loop, so if an exception occurs partway through,
			// users keeps the entries added before it.
			this.users = new ArrayList<>();
			WebUserProfile profile;
			GoDriveDiskUsageUI user = null;
			for(GoDriveDiskUsageVO vo : usageList)
			{
				// The English locale is passed regardless of the current user's language.
				user = new GoDriveDiskUsageUI(Locale.ENGLISH, vo);
				// Names are not part of the usage record, so each row is completed from the cached
				// profile for its user id.
				profile = WebUserProfileCache.getInstance().getProfile(user.getUserId());
				user.setUserName(profile.getUserName());
				user.setFirstName(profile.getFirstName());
				user.setLastName(profile.getLastName());
				this.users.add(user);
			}
		}
		catch (Exception e)
		{
			// Any failure is reported to the user and logged; the table shows whatever users
			// holds.
			AdminClientActions.handleUnexpectedError();
			LOGGER.error(e.getMessage(), e);
		}
	}
	
	public void rowClicked(ActionEvent event)
	{
		this.selectedUser = (GoDriveDiskUsageUI) TableUtilities.getSelectedRowObject(event);
		
		String navigateUrl = null;

		StringBuffer buffer = new StringBuffer("/goanywhere/security/webusers/ListWebUsers.xhtml");
		// The user name is form-encoded, so "j doe" becomes "?u=j+doe".
		buffer.append("?u=" + encodeParameter(this.selectedUser.getUserName()));
		
		navigateUrl = buffer.toString();

		// The redirect runs in the browser through a single-quoted script string.
		UIUtilities.executeScript("window.location.href='" + navigateUrl + "'");
	}
	
	public boolean isWebUserLinkRendered()
	{
		return (AdminClientUIUtilities.doesUserHaveAction(IAMAction.WEBUSERS_VIEW));
	}

	private static String encodeParameter(String value)
	{
		try
		{
			return URLEncoder.encode(value, StandardCharsets.UTF_8.name());
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}

	protected static String getBundleString(String key)
	{
		// Bundle named after this class, read in the current user's language; a missing key throws
		// MissingResourceException.
		return ResourceBundle.getBundle(TopGoDriveUsersGadget.class.getName(),AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}
}
