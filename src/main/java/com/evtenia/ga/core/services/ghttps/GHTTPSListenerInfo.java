package com.evtenia.ga.core.services.ghttps;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.security.LoginMethods;
import com.evtenia.ga.core.loginmethod.LoginMethodAPI;
import com.evtenia.ga.core.services.ListenerInfo;
import com.evtenia.ga.core.wcbrand.BrandMapStore;
import com.evtenia.ga.data.db.wcbrand.WebClientBrandVO;

import java.util.HashMap;
import java.util.Map;

/**
 * Listener settings for the web client: brand, forced IdP login and the login method used for
 * single sign-on.
 */
public class GHTTPSListenerInfo extends ListenerInfo {

	private String brandName = null;
	private boolean forceIDPLogin = false;
	private int loginMethod = 0;

	/**
	 * Resolved on each call from the current settings, so brand changes apply without reloading
	 * the listener.
	 */
	public WebClientBrandVO getBrand() {
		BrandMapStore brands = GHTTPSSettings.getCurrentSettings().getBrands();
		WebClientBrandVO ret = brands.getBrand(brandName);
		
		if (ret == null) {
			// no brand with this name, fall back to the default brand
			ret = brands.getDefaultBrand();
		}

		return ret;
	}

	/**
	 * The boolean value indicates which languages are enabled on the
	 * WebClientBrandVO that is related to this GHTTPSListenerInfo
	 * 
	 * @return language codes mapped to their enabled state
	 */
	public Map<String, Boolean> getLanguages() {
		// Keyed by each pack's language code, with the enabled flag of the resolved brand's pack.
		Map<String, Boolean> ret = new HashMap<String, Boolean>();
		for (GHTTPSLanguagePack p : getBrand().getLanguages().getLanguagePacks()) {
			ret.put(p.getLanguageCode(), p.isEnabled());
		}
		return ret;
	}

	/**
	 * @param brandName
	 *            the brandName to set
	 */
	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public boolean isForceIDPLogin() {
		return forceIDPLogin;
	}

	public void setForceIDPLogin(boolean forceIDPLogin) {
		this.forceIDPLogin = forceIDPLogin;
	}
	
	/**
	 * An unknown name keeps the previous login method and rethrows with the name in the message.
	 */
	public void setLoginMethodName(String lmName) throws DAOException{
		try {
			this.loginMethod = LoginMethodAPI.getLoginMethodId(lmName);
		} catch (NoDataFoundException e) {
			throw new NoDataFoundException("SAML Provider '"+lmName+"' not found", e);
		}
	}
	
	/**
	 * Id 0 is used until a login method name has been set.
	 */
	public GHTTPSSingleSignOnSettings getSSOSettings() {
		return (GHTTPSSingleSignOnSettings)LoginMethods.getCache().getSSOSettings(loginMethod);
	}
}
