/*
 * Supplies the web client's pages with display values for each request. These are feature flags
 * from the web client, secure mail and HTTPS settings singletons, branding text and logos, the
 * language switcher menu, and a generated login page stylesheet. Brand and language data come from
 * the listener info that GHTTPSListenerInfoCache finds for the current request's address, so
 * results depend on which listener served the request. Every language change runs the same steps
 * in order: set the language cookie, overwrite the current request's locales, then navigate,
 * redirect or run page scripts. The session is only read, for package redirect tokens and a device
 * ID.
 */
package com.evtenia.ga.ui.wc.common;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.j2ee.forms.RegistrationFilter;
import com.evtenia.dpa.j2ee.forms.securemail.SecureMailSettings;
import com.evtenia.ga.core.services.ghttps.GHTTPSLanguagePack;
import com.evtenia.ga.core.services.ghttps.GHTTPSListenerInfo;
import com.evtenia.ga.core.services.ghttps.GHTTPSListenerInfoCache;
import com.evtenia.ga.core.services.ghttps.GHTTPSSettings;
import com.evtenia.ga.data.db.wcbrand.ImageType;
import com.evtenia.ga.data.db.wcbrand.LoginAlignment;
import com.evtenia.ga.data.db.wcbrand.WebClientBrandVO;
import com.evtenia.ga.ui.core.HTTPCookies;
import com.evtenia.ga.ui.core.LanguageMenuType;
import com.evtenia.ga.ui.core.Languages;
import com.evtenia.ga.ui.core.LocaleRequestWrapper;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.primefaces.model.menu.DefaultMenuItem;
import org.primefaces.model.menu.DefaultMenuModel;
import org.primefaces.model.menu.MenuModel;

public class WebClientSettingsForm implements Serializable
{
	private static final long serialVersionUID = 8817276526932853132L;
	
	/**
	 * Holds the model built by the latest getLanguageMenu call; each call replaces it with a new
	 * one.
	 */
	private MenuModel languageMenu = null;
	
	public WebClientSettingsForm()
	{
	}
	
	public boolean isEnhancedClientEnabled()
	{
		return ( WebClientSettings.getInstance().isEnhancedClientEnabled() );
	}

	public boolean isSecureMailEnabled()
	{
		return ( SecureMailSettings.getInstance().isEnabled() );
	}
	
	/**
	 * True when the session holds a package redirect token or a package recipient redirect token.
	 * With no session both stay null and the result is false.
	 */
	public boolean isRedirectPackage()
	{
		String packageRedirectToken = null;
		String packageRecipientRedirectToken = null;
		
		HttpSession session = UIUtilities.getSession(false);
		if (session != null)
		{
			packageRedirectToken = (String) session.getAttribute(SessionAttributes.PACKAGE_REDIRECT_TOKEN.getAttributeKey());
			packageRecipientRedirectToken = (String) session.getAttribute(SessionAttributes.PACKAGE_RECIPIENT_REDIRECT_TOKEN.getAttributeKey());
		}
		
		return (packageRedirectToken != null || packageRecipientRedirectToken != null);
	}
	
	public int getMaxAppletConnections()
	{
		return ( WebClientSettings.getInstance().getMaxAppletConnections() );
	}
	
	public boolean isForgotPasswordEnabled()
	{
		return ( WebClientSettings.getInstance().isForgotPasswordEnabled() );
	}
	
	public boolean isDisplayHelpLink()
	{
		return ( WebClientSettings.getInstance().isDisplayHelpLink() );
	}
	
	public boolean isPoweredByRendered()
	{
		return ( WebClientSettings.getInstance().isDisplayPoweredBy() );
	}
	
	/**
	 * The registration link needs the settings flag and must not be on a package redirect; either
	 * condition alone hides it.
	 */
	public boolean isDisplayRegistrationLink()
	{
		return isSelfRegistrationLinkEnabled() && !isRedirectPackage();
	}
	
	/**
	 * A separator is only needed when both the forgot password link and the registration link
	 * appear side by side.
	 */
	public boolean isDisplayRegistrationLinkSeperator()
	{
		return isForgotPasswordEnabled() && isDisplayRegistrationLink();
	}
	
	public boolean isDisplayAnyLinks()
	{
		// Return false if a device ID is stored in the session; no links are offered then.
		HttpSession session = UIUtilities.getSession(false);
        if (session != null)
        {
        	String deviceId = (String) session.getAttribute(SessionAttributes.DEVICE_ID.getAttributeKey());

	        if (!StringUtilities.isEmpty(deviceId))
	        {
	            return false;
	        }
        }

		// With no device ID, links are offered if at least one of the two link kinds is displayed.
		return isForgotPasswordEnabled() || isDisplayRegistrationLink();
	}
	
	public String getHelpLink()
	{
		return ( WebClientSettings.getInstance().getHelpLink() );
	}
	
	/**
	 * Uses the brand language pack for the browser locale, or English when there is none, and
	 * appends the request's "pageTitle" attribute when set. For example, client title "Portal"
	 * with pageTitle "Files" gives "Portal - Files", while an empty or absent attribute gives just
	 * "Portal".
	 */
	public String getClientTitle()
	{
		String localeCode = WebClientUIUtilities.getBrowserLocaleCode();
		GHTTPSLanguagePack brandLanguageSettings = getLanguagePack(localeCode);
		String pageTitle = (String) UIUtilities.getRequest().getAttribute("pageTitle");
		
		if (StringUtilities.isEmpty(pageTitle))
		{
			return (brandLanguageSettings.getClientTitle());
		}
		else
		{
			return (brandLanguageSettings.getClientTitle() + " - " + pageTitle);
		}
	}
	
	public Locale getBrowserLocale()
	{
		return (WebClientUIUtilities.getBrowserLocale());
	}
	
	/**
	 * Keeps only the language part of the browser locale, so a French Canadian locale yields "fr";
	 * getCurrentLanguage parses this code.
	 */
	public String getBrowserLocaleString()
	{
		Locale browserLocale = getBrowserLocale();
		
		return (browserLocale.getLanguage());
	}
	
	/**
	 * Builds a new PrimeFaces menu with one item for every Languages value on each call. The type
	 * string decides which bean method the items invoke.
	 */
	public MenuModel getLanguageMenu(String languageMenuType)
	{
		MenuModel model = new DefaultMenuModel();
		languageMenu = model;
		LanguageMenuType type = null;
		
		try
		{
			// An unrecognised type string is caught and treated as AUTH, so a menu is still built.
			type = LanguageMenuType.parse(languageMenuType);
		}
		catch (IllegalArgumentException e)
		{
			type = LanguageMenuType.AUTH;
		}
		
		for (Languages language : Languages.values())
		{
			// Creates the menu item and sets the command on it.
			DefaultMenuItem item = new DefaultMenuItem(language.getLabel());
			
			switch (type)
			{
				case AUTH:
					// AUTH items target webClientMenuForm, a different bean, and also update
					// "filesMenu". The other types call this bean's matching setter, so code "fr"
					// under LOGIN becomes "#{webClientSettingsForm.setLoginLanguage('fr')}".
					item.setCommand("#{webClientMenuForm.setLanguage('" + language.getCode() + "')}");
					item.setUpdate("filesMenu");
					break;
				case NONAUTH:
					item.setCommand("#{webClientSettingsForm.setNonAuthLanguage('" + language.getCode() + "')}");
					break;
				case LOGIN:
					item.setCommand("#{webClientSettingsForm.setLoginLanguage('" + language.getCode() + "')}");
					break;
				case ERROR:
					item.setCommand("#{webClientSettingsForm.setErrorLanguage('" + language.getCode() + "')}");
					break;
				default:
					break;
			}

			// Non-Ajax, so the action runs as a full request and its navigation outcome or
			// redirect reloads the whole page.
			item.setAjax(false);
			item.setGlobal(false);
			// Every language gets an item, but only those the listener marks enabled are rendered.
			item.setRendered(isEnabled(language.getCode()));

			model.getElements().add(item);
		}
		
		// Ids are generated after all items are added, so each item gets its own id.
		model.generateUniqueIds();
		
		return(model);
	}
	
	/**
	 * Maps the browser language code to a Languages entry and returns that entry's label for
	 * display.
	 */
	public String getCurrentLanguage()
	{
		String currentLanguage = getBrowserLocaleString();
		Languages language = Languages.parse(currentLanguage, false);
		
		return (language.getLabel());
	}

	/**
	 * Called after the cookie stores the choice for later requests and the current request's
	 * locale is overwritten. Returns the dashboard as the navigation outcome.
	 */
	public String setLanguage(String code)
	{
		setLanguageCookie(code);
		setRequestLocales(code);
		
		return ("/webclient/Dashboard.xhtml");
	}
	
	/**
	 * Used by LOGIN menu items. The optional reinitializeLogin and updatePage scripts are queued,
	 * each behind a typeof check so that pages without them raise no error. The browser is then
	 * redirected to the same URI.
	 */
	public void setLoginLanguage(String code)
	{
		setLanguageCookie(code);
		setRequestLocales(code);
		
		UIUtilities.executeScript("if (typeof reinitializeLogin === 'function') {reinitializeLogin();}");
		UIUtilities.executeScript("if (typeof updatePage === 'function') {updatePage();}");
		
		// Redirect to the current request URI
		FacesContext context = FacesContext.getCurrentInstance();
		ExternalContext externalContext = context.getExternalContext();
		
		try
		{
			HttpServletRequest request = (HttpServletRequest) externalContext.getRequest();
			// getRequestURI excludes the query string, so the redirect drops any request
			// parameters.
			String requestURI = request.getRequestURI();
			
			// No redirect on the forgot password pages.
			if (!requestURI.contains("ForgotPassword2") && !requestURI.contains("ForgotPassword3"))
			{
				externalContext.redirect(requestURI);
			}
		}
		catch (IOException e)
		{
		}
	}
	
	/**
	 * Used by NONAUTH items. There is no navigation; the page refreshes itself through the
	 * optional remoteRefresh and reinitializeLogin scripts.
	 */
	public void setNonAuthLanguage(String code)
	{
		setLanguageCookie(code);
		setRequestLocales(code);
		
		UIUtilities.executeScript("if (typeof remoteRefresh === 'function') {remoteRefresh();}");
		UIUtilities.executeScript("if (typeof reinitializeLogin === 'function') {reinitializeLogin();}");
	}
	
	/**
	 * Leaves an error page for Login when no user is logged in, otherwise for Dashboard.
	 */
	public String setErrorLanguage(String code)
	{
		setLanguageCookie(code);
		setRequestLocales(code);
		
		if (WebClientUIUtilities.getCurrentUser() == null)
		{
			return ("/webclient/Login.xhtml");
		}
		else
		{
			return ("/webclient/Dashboard.xhtml");
		}
	}
	
	/**
	 * The cookie name is chosen by the request's secure flag, and the Secure attribute matches it.
	 * Max age -1 keeps the cookie only for the browser session, HttpOnly hides it from page
	 * scripts, and path "/" sends it with every path on the host.
	 */
	private void setLanguageCookie(String languageCode)
	{
		HttpServletRequest request = UIUtilities.getRequest();
		
		Cookie cookie = new Cookie(HTTPCookies.WC_LANGUAGE.getCookieName(request.isSecure()), languageCode);
		cookie.setHttpOnly(true);
		cookie.setMaxAge(-1);
		cookie.setPath("/");
		cookie.setSecure(request.isSecure());
		UIUtilities.getResponse().addCookie(cookie);
	}
	
	/**
	 * The current request must be a LocaleRequestWrapper, or the cast throws ClassCastException.
	 * Both the locale and the locale list are replaced by a single Locale built from the code
	 * alone, with no country.
	 */
	private void setRequestLocales(String code)
	{
		LocaleRequestWrapper request = (LocaleRequestWrapper) UIUtilities.getRequest();
		Locale locale = new Locale(code);
		List<Locale> list = new ArrayList<Locale>();
		list.add(locale);
		request.setLocale(locale);
		request.setLocales(list);
	}
	
	/**
	 * Enabled only when the listener's language map holds the code with the value true; a missing
	 * code or false gives false.
	 */
	public boolean isEnabled(String code)
	{
		boolean enabled = false;
		
		GHTTPSListenerInfo info = GHTTPSListenerInfoCache.getInstance().findInfoByAddress(UIUtilities.getRequest());
		Map<String,Boolean> map = info.getLanguages();
		
		if (map.get(code) != null)
		{
			if (map.get(code))
			{
				enabled = true;
			}
		}

		return(enabled);
	}
	
	/**
	 * Counts the languages mapped to true and stops once a second one is found, so zero or one
	 * enabled language gives false. For example, {en:true, fr:false, de:true} returns true on
	 * reaching de, and map iteration order decides when that happens.
	 */
	public boolean isMultiLanguages()
	{
		boolean multi = false;
		
		GHTTPSListenerInfo info = GHTTPSListenerInfoCache.getInstance().findInfoByAddress(UIUtilities.getRequest());
		Map<String,Boolean> map = info.getLanguages();
		Set<Entry<String,Boolean>> set = map.entrySet();
		int counter = 0;
		
		for (Entry<String,Boolean> entry : set)
		{
			if (entry.getValue())
			{
				counter++;
			}
			
			if (counter > 1)
			{
				multi = true;
				break;
			}
		}

		return(multi);
	}
	
	/**
	 * Checks every request attribute by the text of its value, not its name, and returns true at
	 * the first value starting with "/form/".
	 */
	public boolean isPublicForm()
	{
		HttpServletRequest request = UIUtilities.getRequest();
		boolean publicForm = false;
		
		Enumeration<String> attributes = request.getAttributeNames();
		
		while (attributes.hasMoreElements())
		{
			String attr = attributes.nextElement();
			Object obj = request.getAttribute(attr);
			String value = obj.toString();
			if (value.startsWith("/form/"))
			{
				publicForm = true;
				break;
			}
		}

		return(publicForm);
	}
	
	/**
	 * Same brand title as getClientTitle(), but for the given request's supported locale and
	 * without a page title suffix.
	 */
	public String getClientTitle(HttpServletRequest request)
	{
		return (getLanguagePack(WebClientUIUtilities.getSupportedLocaleCode(request)).getClientTitle());
	}
	
	public String getDisclaimerDescription()
	{
		return (getLanguagePack(WebClientUIUtilities.getBrowserLocaleCode()).getGeneratedDisclaimer());
	}
	
	public String getDisclaimerHeading()
	{
		return (getLanguagePack(WebClientUIUtilities.getBrowserLocaleCode()).getDisclaimerHeading());
	}
	
	public boolean isDisclaimerRendered()
	{
		return (getLanguagePack(WebClientUIUtilities.getBrowserLocaleCode()).isDisplayDisclaimer());
	}
	
	/**
	 * When the brand has no pack for the locale code, the brand's English pack is returned
	 * instead.
	 */
	private GHTTPSLanguagePack getLanguagePack(String locale)
	{
		WebClientBrandVO brand = getBrand();
		GHTTPSLanguagePack languagePack = brand.getLanguages().getLanguagePack(locale);
		
		if (languagePack != null)
		{
			return (languagePack);
		}
		else
		{
			return (brand.getLanguages().getEnglish());
		}
	}
	
	/**
	 * A custom logo is resolved through the settings' file link; otherwise the path of a bundled
	 * default image is returned.
	 */
	public String getHeadingLogoPath()
	{
		WebClientBrandVO brand = getBrand();
		
		if (brand.getHeaderLogoType().isCustom())
		{
			return (WebClientSettings.getInstance().getCustomLinkFromFile(brand.getCustomHeaderLogo()));
		}
		else
		{
			return ("/images/default_nav_logo.png");
		}
	}
	
	public String getLoginLogoPath()
	{
		WebClientBrandVO brand = getBrand();
		
		if (brand.getLoginLogoType().isCustom())
		{
			return (WebClientSettings.getInstance().getCustomLinkFromFile(brand.getCustomLoginLogo()));
		}
		else
		{
			return ("/images/default_logo.png");
		}
	}
	
	public String getCustomLinkFromFileOrURL(String value)
	{
		return (WebClientSettings.getInstance().getCustomLinkFromFileOrURL(value));
	}
	
	public String getCustomLinkFromFile(String value)
	{
		return (WebClientSettings.getInstance().getCustomLinkFromFile(value));
	}
	
	public boolean isSelfRegistration()
	{
		return WebClientSettings.getInstance().isSelfRegistration();
	}
	
	public int getRegistrationEmailVerificationGracePeriod()
	{
		return WebClientSettings.getInstance().getRegistrationEmailVerificationGracePeriod();
	}
	
	public RegistrationFilter getRegistrationFilter()
	{
		return WebClientSettings.getInstance().getRegistrationFilter();
	}
	
	public boolean isSelfRegistrationEnabled()
	{
		return WebClientSettings.getInstance().isSelfRegistrationEnabled();
	}
	
	public boolean isSelfRegistrationLinkEnabled()
	{
		return WebClientSettings.getInstance().isSelfRegistrationLinkEnabled();
	}
	
	/**
	 * Text form of the credential saving flag, either "on" or "off".
	 */
	public String getAllowSavingBrowserCredentialsText()
	{
		if (WebClientSettings.getInstance().isAllowSavingBrowserCredentials())
		{
			return ("on");
		}
		else
		{
			return ("off");
		}
	}
	
	public boolean isAllowSavingBrowserCredentials()
	{
		return (WebClientSettings.getInstance().isAllowSavingBrowserCredentials());
	}
	
	/**
	 * A fixed identifier that does not depend on settings or on the request.
	 */
	public String getProductCSSVersion()
	{
		return ("CLRSHP");
	}
	
	public boolean isSessionIdAllowedInURL()
	{
		return (GHTTPSSettings.getCurrentSettings().isAllowSessionIdInURL());
	}
	
	/**
	 * The brand configured for the listener that matched this request's address; every branding
	 * getter here calls it again.
	 */
	private WebClientBrandVO getBrand()
	{
		GHTTPSListenerInfo info = GHTTPSListenerInfoCache.getInstance().findInfoByAddress(UIUtilities.getRequest());
		
		return (info.getBrand());
	}

	/**
	 * Builds the login page stylesheet as one string. Any User-Agent containing "Mobile" counts as
	 * mobile, and a missing header counts as desktop. Later rules with the same selector override
	 * earlier ones, so the order of appends matters.
	 */
	public String getThemeCSS()
	{
		WebClientBrandVO brand = getBrand();
		
		String userAgent = UIUtilities.getRequest().getHeader("User-Agent");
		
		boolean isMobile = false;
		
		if (userAgent != null)
			isMobile = userAgent.contains("Mobile");
		
		// The centered panel layout is used for CENTER alignment and for every mobile browser;
		// otherwise LEFT or RIGHT gives a side panel. On desktop with RIGHT, both flags are false,
		// so the panel floats right with a left border.
		boolean isOuterPanelEnabled = (brand.getLoginPanelAlignment() == LoginAlignment.CENTER) || isMobile;
		boolean isLoginPanelOnLeft = (brand.getLoginPanelAlignment() == LoginAlignment.LEFT);
		
		StringBuilder builder = new StringBuilder();
		
		// Sets the style for the background wrapping div to fill the whole screen.
		if (!isMobile)
		{
			builder.append(".ThemeBackgroundWrapper {");
			
			builder.append("position: fixed;");
			builder.append("width: 100%;");
			builder.append("height: 100%;");
			
			builder.append("}");
		
			// With NONE no background rule is written. Otherwise the default jpg is used unless a
			// custom image is set, which is resolved as a file or a URL.
			if (brand.getBackgroundImageType() != ImageType.NONE)
			{
				String backgroundImageUrl = "/images/default_login_background.jpg";
				
				if (brand.getBackgroundImageType().isCustom())
				{
					backgroundImageUrl = WebClientSettings.getInstance().getCustomLinkFromFileOrURL(brand.getCustomBackgroundImage());
				}
				
				// Positioned inside the wrapper div. Stretches out to fit the window.
				builder.append(".ThemeBackground {");
				
				builder.append("background-image: ");
				builder.append("url(\"");
				builder.append(backgroundImageUrl);
				builder.append("\") !important;");
				
				builder.append("background-repeat: no-repeat;");
				builder.append("background-size: cover;");
				builder.append("height: 100%;");
				builder.append("}");
			}
		}
		
		// The rules from here until the layout branch are written for every layout.
		builder.append(".LoginPanelInner {");
		
		builder.append("position: relative;");
		
		if (!isMobile)
		{
			builder.append("text-align: center;");
			builder.append("padding: 5px;"); 
		}
		
		builder.append("}");
		
		// Login panel padding in mobile
		if (isMobile)
		{
			builder.append(".loginForm .ui-panel {");
			
			builder.append("padding: 2.4em 0em;");
			
			builder.append("}");
		}
		
		// Height of the login form inputs
		builder.append(".loginForm input {");
		
		builder.append("height: 23px;");
		
		builder.append("}");
		
		// Center text and labels
		builder.append(".loginLinks {");
		
		builder.append("text-align: center;");
		builder.append("font-size: 12px");
		
		builder.append("}");
		
		// Hide form labels
		builder.append(".LoginLabelField {");
		
		builder.append("display: none;");
		
		builder.append("}");
		
		// Remove border, background color, and padding
		builder.append(".loginFormPanel {"); 
		
		builder.append("border: none;");
		builder.append("background: transparent;");
		builder.append("padding: 0;");
		
		builder.append("}");
		
		// Terms of Use header
		builder.append("#disclaimerHeading {"); 
		
		builder.append("text-align: center;");
		builder.append("padding: 0;");
		builder.append("text-transform: uppercase;");
		
		builder.append("}");
		
		// Terms of Use panel
		builder.append(".disclaimerContainer {"); 
			
			builder.append("padding: 5px 40px 25px;");
			
		builder.append("}");
		
		// Add some padding to login text in mobile
		if (isMobile)
		{
			builder.append(".LoginText > * {"); 
		
			builder.append("padding-left: 5px;");
			builder.append("padding-right: 5px;");
		
			builder.append("}");
		}
		
		// Remove padding from login panel
		builder.append(".loginForm .ui-panel-content {");
		
		builder.append("padding: 0;");
		
		builder.append("}");
		
		// Border color of login form buttons
		builder.append(".LoginButton.ui-state-default {");
		
		builder.append("border-color: #226197 !important;");
		
		builder.append("}");
		
		// Spacing between each inputted field
		builder.append(".inputDiv {");
		
		builder.append("margin-bottom: 12px;");
		
		builder.append("}");
		
		if (isOuterPanelEnabled)
		{
			builder.append(".LoginPanelOuter {");
			
			builder.append("position: relative;");
			builder.append("margin: 0;");
			builder.append("height: 100%;");
			// The brand color is inserted right after "#", so it must be stored as bare hex
			// digits; "FFFFFF" gives "background-color: #FFFFFF;".
			builder.append("background-color: #");
			builder.append(brand.getLoginPanelColor());
			builder.append(";");
			builder.append("display: inline-block;");
			
			if (!isMobile)
			{
				builder.append("padding: 0 10px;");
				builder.append("min-width: 24em;");
				
				
				// Setup Border
				builder.append("border: 1px solid #dddddd;");
			}
			
			builder.append("}");
			
			// Override padding of outer panel for background mode
			builder.append(".LoginPanelBackground {");
			
			builder.append("padding: 20% 32px 0;");
			
			builder.append("}");
			
			// Scale input fields to the panel width
			builder.append(".LoginPanelInner .ui-inputfield {");
			
			builder.append("width: calc(100% - 15px);");
			builder.append("display: block;");
			
			builder.append("}");
			
			// Full width login buttons
			builder.append(".LoginButton {");
			builder.append("width: 100%;");
			builder.append("}");
		
			// Override the row setup to allow for side by side buttons
			builder.append(".LoginButtonPanel {");
			
			builder.append("display: inline-block;");
			builder.append("max-width: 100%;");
			builder.append("position: relative;");
			builder.append("width: calc(100% - 2px);");
			
			builder.append("}");
			
			// Override half class since the dimensions change depending on the alignment (center vs left/right)
			builder.append(".LoginButton.half {");
			
			builder.append("width: calc(50% - 6px);");
			
			builder.append("}");
			
		
			// Make disclaimer pop out from behind
			builder.append(".disclaimerContainer {");
			
			builder.append("min-width: 10em;");
			
			if (!isMobile)
			{
				builder.append("max-width: 320px;");
			}
			
			builder.append("text-align: left;");
			builder.append("margin-top: 20px;");
			
			builder.append("}");
			
			// Scroll wrapper
			builder.append(".LoginPanelWrapper {");
			
			builder.append("position: relative;");
			builder.append("height: 100%;");
			
			builder.append("}");
			
			// Center inner contents - vertical
			if (!isMobile)
			{
				// A full-height inline-block pseudo element with vertical-align middle centers the
				// inline siblings vertically; this is written only for desktop.
				builder.append(".LoginPanelWrapper:before {"); 
				
				builder.append("content: '';");
				builder.append("display: inline-block;");
				builder.append("height: 100%;");
				builder.append("vertical-align: middle;");
				
				builder.append("}");
			}

			// Center contents - horizontal
			builder.append(".LoginPanelWrapperCentered {");
			
			builder.append("position: absolute;");
			builder.append("top: 50%;");
			builder.append("left: 50%;");
			builder.append("transform: translate(-50%, -50%);");
			
			builder.append("max-width: 100%;");
			builder.append("min-width: 24em;");
			
			builder.append("}");
			
			// Setup bounds for where the div can show up - and setup margin to allow height of pop out disclaimer
			builder.append(".FooterDiv {");
			
			builder.append("margin-top: 20px;");
			builder.append("position: relative;");
			
			builder.append("}");
			
			// Center alignment for captchas
			builder.append(".Captcha {");
			
			builder.append("text-align: center;");
			
			builder.append("}");
		}
		else
		{
		
			// Scale input fields to the panel width
			builder.append(".LoginPanelInner .ui-inputfield {");
			
			builder.append("width: calc(100% - 15px);");
			builder.append("display: block;");
			
			builder.append("}");
			
			// Side panel over the background image
			builder.append(".LoginPanelOuter {");
			
			builder.append("position: relative;");
			builder.append("height: 100%;");
			builder.append("background-color: #");
			builder.append(brand.getLoginPanelColor());
			builder.append(";");
			
			builder.append("min-width: 24em;");
			builder.append("max-width: 100%;");
			
			// LEFT puts the panel on the left with a right border; any other non-center alignment
			// floats it right with a left border.
			if (isLoginPanelOnLeft)
			{
				builder.append("border-right: 1px solid #DDDDDD;");
				builder.append("float: left;");
				builder.append("max-width: 100%;");
			}
			else
			{
				builder.append("border-left: 1px solid #DDDDDD;");
				builder.append("float: right;");
				builder.append("max-width: 100%;");
			}
			
			builder.append("overflow: auto;");
			
			builder.append("}");
			
			// Full width buttons without margins
			builder.append(".LoginButton.ui-state-default {");
			
			builder.append("width: 100%;");
			builder.append("margin-left: 0;");
			builder.append("margin-top: 0;");
			
			builder.append("}");
			
			// Setup half class
			builder.append(".LoginButton.half {");
			
			builder.append("width: calc(50% - 2px);");
			
			builder.append("}");
			
			// Ensure the first and last button in row have margin = 0 on that side
			builder.append(".LoginButton.half:first-of-type {");
			
			builder.append("margin-left: 0;");
			
			builder.append("}");
			
			builder.append(".LoginButton.half:last-of-type {");
			
			builder.append("margin-right: 0;");
			
			builder.append("}");
			
			// Override padding of outer panel for background mode
			builder.append(".LoginPanelBackground { ");
			
			builder.append("padding: 40% 32px 0;");
			builder.append("margin-bottom: 25px;");
			
			builder.append("}");
			
			// Full height wrappers
			builder.append(".LoginPanelWrapper, .LoginPanelWrapperCentered {");
			
			builder.append("height: 100%;");
			
			builder.append("}");
			
			// Make disclaimer pop out from behind
			builder.append(".LoginPanelDisclaimer {");
			
			builder.append("position:absolute;");
			builder.append("width: 100%;");
			builder.append("margin-bottom: 40px;");
			
			builder.append("}");
			
			// Setup alignment of captcha
			builder.append(".Captcha {");
			
			builder.append("text-align: left;");
			
			builder.append("}");
			
			// Remove padding on disclaimer box
			builder.append("#disclaimer {");
			
			builder.append("padding: 0;");
			
			builder.append("}");
			
			// Limit the logo size
			builder.append(".loginLogo {");
			
			builder.append("margin-top: 0;");
			builder.append("margin-bottom: 24px;");
			builder.append("height: auto;");
			builder.append("max-width:100%;");
			
			builder.append("}");
		}
		
		/*BEGIN Changes for GOTP*/
		//Override the size of the inputfields and elements in gotp forms
		if (isMobile)
		{
			builder.append(".LoginPanelInner .gotpInput.option{");
			builder.append("width: 315px;");
			builder.append("}");
			
			builder.append(".LoginPanelInner .gotpInput.email{");
			builder.append("width: 305px;");
			builder.append("}");
			
			// Country code dropdown list in the GOTP
			builder.append(".LoginPanelInner .gotpInput.country {");
			builder.append("width: 315px;");
			builder.append("display: block;");
			builder.append("}");
			
			// Mobile masked input in the GOTP
			builder.append(".LoginPanelInner .gotpInput.mobileMask {");
			builder.append("width: 305px;");
			builder.append("}");
			
			// Display GOTP initial text inline
			builder.append(".gotpText {");
			builder.append("padding-left: 5px;");
			builder.append("display: inline-block;");
			builder.append("}");
		}
		else
		{
			// Widen the button panel
			builder.append("#gotpForm .LoginButtonPanel{");
			builder.append("width: 370px;");
			builder.append("}");
			
			builder.append(".LoginPanelInner .gotpInput.option{");
			builder.append("width: 365px;");
			builder.append("}");
			
			builder.append(".LoginPanelInner .gotpInput.email{");
			builder.append("width: 355px;");
			builder.append("display: block;");
			builder.append("}");
			
			// Country code dropdown list in the GOTP
			builder.append(".LoginPanelInner .gotpInput.country {");
			builder.append("width: 180px;");
			builder.append("margin-right: 5px;");
			builder.append("}");
			
			// Mobile masked input in the GOTP
			builder.append(".LoginPanelInner .gotpInput.mobileMask {");
			builder.append("width: 152px;");
			builder.append("vertical-align: middle;");
			builder.append("display: inline-block;");
			builder.append("}");
		}
		/*End Changes for GOTP*/
		 
		return (builder.toString());
	}
}
