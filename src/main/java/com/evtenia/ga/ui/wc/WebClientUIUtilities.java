/*
 * Static helpers for the web-client HTTP session and request. createSession replaces any current
 * session with a new one, carries over the tracking id, and stores the user, working directory and
 * preferences under fixed attribute names. The getters read those names back, and
 * getWebUserSession combines them with request addresses. Locale lookups go through
 * WebClientLocaleUtilities. Form beans come from the session for the header form and from request
 * attributes for the others.
 */
package com.evtenia.ga.ui.wc;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFileSystem;
import com.evtenia.ga.core.preferences.PreferencesAPI;
import com.evtenia.ga.core.preferences.WebUserPreferences;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.basicinterface.WebClientBasicInterfaceForm;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMenuForm;
import com.evtenia.ga.ui.wc.common.WebClientHeaderForm;
import com.evtenia.ga.ui.wc.godrive.GoDriveForm;
import com.evtenia.ga.ui.wc.godrive.GoDriveMenuForm;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class WebClientUIUtilities {
	
	
	public static HttpSession createSession(WebUserVO vo) {
		HttpSession oldSession = UIUtilities.getSession(false);
		String trackingId = null;
		
		if(oldSession != null) {
			// The tracking id is read while the old session id is still at hand; it is then
			// registered under the new session id.
			trackingId = GHTTPSService.getInstance().getTrackingId(oldSession.getId());
			oldSession.invalidate();
		}
		
		HttpSession newSession = UIUtilities.getSession(true);
		// The tracking id is carried over only when StringUtilities.isNotEmpty reports one.
		if(StringUtilities.isNotEmpty(trackingId))
			GHTTPSService.getInstance().updateSession(newSession.getId(), trackingId);
		
		// getCurrentUser and getWebUserSession read "webUserVO", and getPreferences reads
		// "preferences"; renaming a key here means renaming it there too.
		newSession.setAttribute("webUserVO", vo);
		// A new session starts in the root directory "/".
		newSession.setAttribute("cwd", "/");
		newSession.setAttribute("preferences", PreferencesAPI.getWebUserPreferences(vo.getId()));		
		
		return newSession;
	}
	
	public static WebUserSession getWebUserSession() {
		WebUserSession wus = null;
		
		HttpServletRequest request = UIUtilities.getRequest();
		HttpSession session = UIUtilities.getSession();
		
		if (session != null) {
			WebUserVO wuVO = (WebUserVO)session.getAttribute("webUserVO");
			// Without a user in the session the snapshot gets an empty name, id 0 and a null
			// WebUserVO.
			String userName = "";
			int userId = 0;
			if(wuVO != null) {
				userName = wuVO.getName();
				userId = wuVO.getId();
			}
			
			String id = session.getId();			
			wus = WebUserSession.webUserSessionBuilder()
					.setId(id)
					.setTrackingId(GHTTPSService.getInstance().getTrackingId(id))
					.setUserId(userId)
					.setUserName(userName)
					.setWebUserVO(wuVO)
					.setLocalAddress(request.getLocalAddr())
					.setLocalPort(request.getLocalPort())
					.setRemoteAddress(request.getRemoteAddr())
					.setRemotePort(request.getRemotePort())
					.setThroughGateway((Boolean)session.getAttribute(SessionAttributes.WC_THROUGH_GATEWAY.getAttributeKey()))
					.build();
		}
		// Null when there is no session.
		return wus;		
	}
	
	public static WebUserVO getCurrentUser() {
		WebUserVO result = null;
		
		HttpSession session = UIUtilities.getSession();
		if (session != null) {
			result = (WebUserVO)session.getAttribute("webUserVO");
		}
		
		return result;
	}
	
	public static ServiceFileSystem getCurrentUserFileSystem() {
		
		WebUserVO currentUser = WebClientUIUtilities.getCurrentUser();
		if (currentUser != null) {
			try {
				// A FileSystemException is swallowed, so null means either no current user or a
				// file system that could not be obtained.
				return currentUser.getFileSystem();
			} catch (FileSystemException e) {			
			}
		}
		return null;
	}
	
	public static void closeSession() {
		// Invalidates the existing session, if any; with no session it does nothing.
		HttpSession session = UIUtilities.getSession(false);
		if (session != null) {
			session.invalidate();
		}
	}
	
    public static WebUserPreferences getPreferences() {
    	
    	WebUserPreferences result = null;
    	HttpSession session = UIUtilities.getSession();
    	if (session != null) {
    		// The preferences object stored by createSession, or null if the attribute is absent.
    		result = (WebUserPreferences)session.getAttribute("preferences");
    	}
    	return result;
    }
	
	
	public static Locale getSupportedLocale(HttpServletRequest request) {
		return WebClientLocaleUtilities.getSupportedLocale(request);	
	}
	
	public static String getSupportedLocaleCode(HttpServletRequest request) {
		return WebClientLocaleUtilities.getSupportedLocaleCode(request);			
	}
	
	public static Locale getBrowserLocale() {
		// The browser locale is the supported locale of the current request, so it is English
		// unless an enabled pack matches.
		return getSupportedLocale(UIUtilities.getRequest());
	}
	

	public static String getBrowserLocaleCode() {
		return getSupportedLocaleCode(UIUtilities.getRequest());
	}

	
	public static WebClientHeaderForm getWebClientHeaderForm() {
		// The only form read from the session; the ones below are read from request attributes.
		return (WebClientHeaderForm) UIUtilities.getSession().getAttribute("webClientHeaderForm");
	}
	
	
	public static GoDriveMenuForm getGoDriveMenuForm() {
		// Null if the attribute was not set on this request.
		return (GoDriveMenuForm) UIUtilities.getRequest().getAttribute("goDriveMenuForm");
	}
	
	
	public static GoDriveForm getGoDriveForm() {
		return (GoDriveForm) UIUtilities.getRequest().getAttribute("goDriveForm");
	}
	
	
	public static WebClientMenuForm getWebClientMenuForm() {
		return (WebClientMenuForm) UIUtilities.getRequest().getAttribute("webClientMenuForm");
	}
	
	
	public static WebClientBasicInterfaceForm getWebClientForm() {
		return (WebClientBasicInterfaceForm) UIUtilities.getRequest().getAttribute("webClientBasicInterfaceForm");
	} 
}
