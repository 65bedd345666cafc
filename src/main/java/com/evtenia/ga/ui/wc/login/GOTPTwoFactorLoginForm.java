/*
 * Runs the two-factor step in which a one-time code is sent by email or SMS, and the user then
 * types it in. The constructor hides the login form and shows the GOTP views. The page reads the
 * allowed and verified flags to decide which inputs to show. When the user asks for a code,
 * sendVerificationCodeAction generates it, stores it in the session, delivers it and then reveals
 * the login form. If the user had no email or phone on record, the value typed in is copied onto
 * the web user, sent to, and then saved through WebUserAPI. The final login is handed to the login
 * method cache.
 */
package com.evtenia.ga.ui.wc.login;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.BasicValidationException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.email.mailers.GoAnywhereOneTimePaswordEmailWebUser;
import com.evtenia.dpa.email.mailers.MailerUtilities;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.security.GOTPLoginMethod;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.dpa.security.LoginMethods;
import com.evtenia.dpa.security.OneTimePasswordNotificationOptions;
import com.evtenia.dpa.security.WebClientLoginContext;
import com.evtenia.ga.core.loginmethod.LoginSettings;
import com.evtenia.ga.core.sms.SMSUtils;
import com.evtenia.ga.core.sms.countrycode.CountryCodeAPI;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.data.db.sms.countrycode.CountryCodeVO;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.faces.event.AjaxBehaviorEvent;
import javax.faces.model.SelectItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GOTPTwoFactorLoginForm extends TwoFactorLoginForm
{
	private static final Logger LOGGER = LoggerFactory.getLogger(GOTPTwoFactorLoginForm.class);

	private final String 	  GOTP_VIEW = "/webclient/TwoFactorGOTPView.xhtml";
	private final String 	  GOTP_ADDITIONAL_SUB_CONTENT = "/webclient/TwoFactorGOTPSubContent.xhtml";
	/**
	 * Falls back lazily to the configured default option. sendVerificationCode checks it as well
	 * as selectedGotpOption when both channels are allowed.
	 */
	private String 			  selectedDeliveryMethod = null;
	private String 			  emailAddress = null;
	private List<SelectItem>  countries = null;
	/**
	 * loadCountryCodes may preset this to the entry whose name matches the configured SMS default
	 * country.
	 */
	protected CountryCodeVO   selectedCountry = null;
	protected String 		  selectedMobilePhone = null;
	/**
	 * Null means not yet computed. Once computed, the value stays cached until updateEmail or
	 * updateMobilePhone sets it to true after saving.
	 */
	private Boolean  		  emailVerified = null;
	private Boolean 		  smsVerified = null;
	private List<SelectItem>  availableGotpOptions;
	private String            selectedGotpOption = null;

	public GOTPTwoFactorLoginForm(WebUserVO webUser, Supplier<String> usernameSupplier, Supplier<String> passwordSupplier, Supplier<String> mfaSupplier, Map<String, Object> uiParameters)
	{
		super(webUser, usernameSupplier, passwordSupplier, mfaSupplier, uiParameters);
		// The code-entry form stays hidden until sendVerificationCodeAction succeeds.
		displayLoginForm = false;
		additionalContentDisplayed = true;
		additionalContentView = GOTP_VIEW;
		additionalSubContentDisplayed = true;
		additionalSubContentView = GOTP_ADDITIONAL_SUB_CONTENT;
	}

	public boolean isEmailAllowed()
	{
		return LoginSettings.getInstance().isGotpAllowedEmail();
	}

	public boolean isSMSAllowed()
	{
		return 	DPASettings.getCurrentSettings().isSmsEnabled() && LoginSettings.getInstance().isGotpAllowedSMS();
	}

	public boolean isBothEmailAndSMSAllowed()
	{
		return isSMSAllowed() && isEmailAllowed();
	}

	public boolean isEmailVerified()
	{
		// The flag is cached from the user's state at first use. Because of this,
		// sendEmailVerification can set a new address on webUser and updateEmail still sees false
		// and saves it.
		if(emailVerified == null)
		{
			emailVerified = StringUtilities.isNotEmpty(webUser.getEmail());
		}

		return emailVerified;
	}

	public boolean isSmsVerified()
	{
		if(smsVerified == null)
		{
			smsVerified = StringUtilities.isNotEmpty(webUser.getMobilePhone());
		}

		return smsVerified;
	}

	public boolean isOnlyEmailVerified()
	{
		return isEmailAllowed() && isEmailVerified() && !isSMSAllowed();
	}

	public boolean isOnlySMSVerified()
	{
		return isSMSAllowed() && isSmsVerified() && !isEmailAllowed();
	}

	public boolean isBothEmailAndSMSVerified()
	{
		return isSMSAllowed() && isSmsVerified() && isEmailAllowed() && isEmailVerified();
	}

	/**
	 * True when the user has no email and SMS is off. Whether email itself is allowed is not
	 * checked here.
	 */
	public boolean isOnlyEmailNotVerified()
	{
		return !isEmailVerified() && !isSMSAllowed();
	}

	public boolean isOnlySMSNotVerified()
	{
		return !isSmsVerified() && !isEmailAllowed();
	}

	public String getSelectedDeliveryMethod()
	{
		if(selectedDeliveryMethod == null)
		{
			// If no default is configured, null is cached and the lookup is repeated on the next
			// call.
			String value = LoginSettings.getInstance().getDefaultTwoFactorGOTPOption();
			selectedDeliveryMethod = value;
		}

		return selectedDeliveryMethod;
	}

	public void setSelectedDeliveryMethod(String selectedDeliveryMethod)
	{
		this.selectedDeliveryMethod = selectedDeliveryMethod;
	}

	public String getEmailAddress()
	{
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress)
	{
		this.emailAddress = emailAddress;
	}

	public CountryCodeVO getSelectedCountry()
	{
		return selectedCountry;
	}

	public void setSelectedCountry(CountryCodeVO selectedCountry)
	{
		this.selectedCountry = selectedCountry;
	}

	public String getSelectedMobilePhone()
	{
		return selectedMobilePhone;
	}

	public void setSelectedMobilePhone(String selectedMobilePhone)
	{
		this.selectedMobilePhone = selectedMobilePhone;
	}

	
	public List<SelectItem> getAvailableGotpOptions()
	{
		if(availableGotpOptions == null)
		{
			availableGotpOptions = new ArrayList<>(2);
			availableGotpOptions.add(new SelectItem(OneTimePasswordNotificationOptions.EMAIL.getCode(), OneTimePasswordNotificationOptions.EMAIL.getLabel(WebClientUIUtilities.getBrowserLocale())));
			availableGotpOptions.add(new SelectItem(OneTimePasswordNotificationOptions.SMS.getCode(),   OneTimePasswordNotificationOptions.SMS.getLabel(WebClientUIUtilities.getBrowserLocale())));
		}

		return availableGotpOptions;
	}
	
	
	public String getSelectedGotpOption()
	{
		// Stays null when the default is empty, parses to neither channel, or names a disabled
		// channel. For example, a default of SMS with SMS disabled gives null. A null result is
		// recomputed on every call until the setter assigns a value.
		if(selectedGotpOption == null)
		{
			String defaultTwoFactorGOTPOption = LoginSettings.getInstance().getDefaultTwoFactorGOTPOption();

			if(StringUtilities.isNotEmpty(defaultTwoFactorGOTPOption))
			{
				OneTimePasswordNotificationOptions deliveryOption = OneTimePasswordNotificationOptions.parse(defaultTwoFactorGOTPOption);

				if(OneTimePasswordNotificationOptions.EMAIL == deliveryOption)
				{
					if(isEmailAllowed())
					{
						selectedGotpOption = OneTimePasswordNotificationOptions.EMAIL.getCode();
					}
				}
				else if(OneTimePasswordNotificationOptions.SMS == deliveryOption)
				{
					if(isSMSAllowed())
					{
						selectedGotpOption = OneTimePasswordNotificationOptions.SMS.getCode();
					}
				}
			}
		}

		return selectedGotpOption;
	}

	public void setSelectedGotpOption(String selectedGotpOption)
	{
		this.selectedGotpOption = selectedGotpOption;
	}

	
	public boolean isEmailSelected()
	{
		// Reads the field directly rather than the getter, so the configured default only counts
		// once the getter or setter has filled the field.
		if(StringUtilities.isNotEmpty(this.selectedGotpOption))
		{
			OneTimePasswordNotificationOptions deliveryOption = OneTimePasswordNotificationOptions.parse(this.selectedGotpOption);

			return (OneTimePasswordNotificationOptions.EMAIL == deliveryOption);
		}
		else
		{
			return false;
		}
	}
	
	public boolean isSMSSelected()
	{
		if(StringUtilities.isNotEmpty(this.selectedGotpOption))
		{
			OneTimePasswordNotificationOptions deliveryOption = OneTimePasswordNotificationOptions.parse(this.selectedGotpOption);

			return (OneTimePasswordNotificationOptions.SMS == deliveryOption);
		}
		else
		{
			return false;
		}
	}
	
	

	public void countrySelected(AjaxBehaviorEvent event)
	{
		// Clears any number typed for the previous country when the country changes.
		selectedMobilePhone = null;
	}

	public boolean isMobilePhoneCountrySelected()
	{
		boolean result = false;

		// A country counts as chosen only if it has a non-empty mask.
		if(selectedCountry != null && StringUtilities.isNotEmpty(selectedCountry.getMask()))
		{
			result = true;
		}

		return result;
	}

	public String getMaskedPhoneVerified()
	{
		return MessageFormat.format(getBundleString("label.gotp.verified.sms"), getAbreviatedSMSNumber());
	}

	public String getMaskedPhoneVerifiedChoice()
	{
		return MessageFormat.format(getBundleString("label.gotp.choice.sms"), getAbreviatedSMSNumber());
	}

	private String getAbreviatedSMSNumber()
	{
		String mobilePhone = webUser.getMobilePhone();
		String result = "";

		// Keeps the last four characters, for example "5551234567" gives "4567". A number of three
		// characters or fewer gives an empty string.
		if (mobilePhone != null && mobilePhone.length() > 3)
		{
			result = mobilePhone.substring(mobilePhone.length() - 4);
		}

		return result;
	}

	public String getMaskedEmailVerified()
	{
		return MessageFormat.format(getBundleString("label.gotp.verified.email"), MailerUtilities.getMaskedEmailUtil(webUser.getEmail()));
	}

	public String getMaskedEmailVerifiedChoice()
	{
		return MessageFormat.format(getBundleString("label.gotp.choice.email"), MailerUtilities.getMaskedEmailUtil(webUser.getEmail()));
	}

	/**
	 * The code is put in the session before it is sent. If sending throws, the form stays hidden.
	 * A BasicValidationException message is shown as is, while any other failure is logged and a
	 * generic error is shown.
	 */
	public void sendVerificationCodeAction()
	{
		try
		{
			String verificationCode = createVerificationCode();
			sendVerificationCode(verificationCode);

			displayLoginForm = true;
		}
		catch (BasicValidationException e)
		{
			UIUtilities.addError(e.getMessage());
		}
		catch (Exception e)
		{
			LOGGER.error("Failed to send verification code", e);
			UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.login.internalError"));
		}
	}
	
	private void sendVerificationCode(String verificationCode) throws Exception
	{
		// Email wins when either field names email. If neither field names email or SMS, neither
		// branch runs and nothing is sent.
		if(isBothEmailAndSMSAllowed())
		{
			if(isEmailSelected() || OneTimePasswordNotificationOptions.EMAIL.getCode().equals(selectedDeliveryMethod))
			{
				sendEmailVerification(verificationCode);
			}
			else if(isSMSSelected() || OneTimePasswordNotificationOptions.SMS.getCode().equals(selectedDeliveryMethod))
			{
				sendSMSVerification(verificationCode);
			}
		}
		else
		{
			// With only one channel allowed, the code goes to that channel. With neither allowed,
			// nothing is sent.
			if(isEmailAllowed())
			{
				sendEmailVerification(verificationCode);
			}
			
			if(isSMSAllowed())
			{
				sendSMSVerification(verificationCode);
			}
		}
	}
	

	private void sendEmailVerification(String verificationCode) throws Exception
	{
		// A user without an email on record must type one. It is copied onto webUser so the mailer
		// built in sendEmail uses it.
		if(!isEmailVerified())
		{
			if(StringUtilities.isEmpty(emailAddress))
			{
				throw new BasicValidationException(getBundleString("error.email.required"));
			}

			webUser.setEmail(emailAddress);
		}

		sendEmail(verificationCode);
		// The save runs only after send returns, so an address that threw during sending is never
		// stored.
		updateEmail();
	}

	private void sendEmail(String verificationCode) throws Exception
	{
		GoAnywhereOneTimePaswordEmailWebUser email = new GoAnywhereOneTimePaswordEmailWebUser(webUser, verificationCode);
		email.send();
	}

	private void sendSMSVerification(String verificationCode) throws Exception
	{
		if(!isSmsVerified())
		{
			// An unverified user needs a country with a name and a phone number, or the send stops
			// with a validation message.
			if(selectedCountry == null || StringUtilities.isEmpty(selectedCountry.getCountryName()) || StringUtilities.isEmpty(selectedMobilePhone))
			{
				throw new BasicValidationException(getBundleString("error.mobileNumber.required"));
			}

			webUser.setSmsCountryName(selectedCountry.getCountryName());
			webUser.setMobilePhone(selectedMobilePhone);
		}

		sendSMSMessage(verificationCode);
		updateMobilePhone();
	}

	private void sendSMSMessage(String verificationCode) throws Exception
	{
		String gotpTextMessageFormat = LoginSettings.getInstance().getGotpTextMessageFormat();
		// The code replaces the placeholder in the configured template. For example, "Code:
		// ${code}" with code 123456 becomes "Code: 123456".
		String smsBody = gotpTextMessageFormat.replace("${code}", verificationCode);
		SMSUtils.sendSMSMessage(getUsableSMSPhoneNumber(), smsBody);
	}

	private String getUsableSMSPhoneNumber() throws Exception
	{
		// Uses the stored country name and phone when the user had a phone at first check.
		// Otherwise it uses the form selections, which sendSMSVerification has just copied onto
		// webUser.
		if(isSmsVerified())
		{
			CountryCodeVO countryCode = CountryCodeAPI.getCountryCode(webUser.getSmsCountryName());
			return SMSUtils.getUsableSMSPhone(webUser.getMobilePhone(), countryCode.getCountryCode());
		}
		else
		{
			return SMSUtils.getUsableSMSPhone(getSelectedMobilePhone(), getSelectedCountry().getCountryCode());
		}
	}

	private String createVerificationCode()
	{
		String verificationCode = GOTPLoginMethod.generateVerificationCode();
		// Each send overwrites the code held in the session under the GOTP verification key.
		UIUtilities.getSession().setAttribute(SessionAttributes.GOTP_VERIFICATION_CODE.getAttributeKey(), verificationCode);
		return verificationCode;
	}

	public List<SelectItem> getCountries()
	{
		if(countries == null)
		{
			// The list is built once and cached, even if loading failed and returned an empty
			// list. Loading can also preset selectedCountry as a side effect.
			List<CountryCodeVO> ccvos = loadCountryCodes();
			countries = new ArrayList<>(ccvos.size());
			SelectItem item;

			for(CountryCodeVO vo : ccvos)
			{
				item = new SelectItem(vo, vo.getFormattedCountryCode());
				countries.add(item);
			}
		}

		return countries;
	}

	private List<CountryCodeVO> loadCountryCodes()
	{
		List<CountryCodeVO> ccvos = new ArrayList<>();

		try
		{
			ccvos = CountryCodeAPI.getCountryCodes();
			// A placeholder goes at index 0 so the dropdown starts blank. The default-country loop
			// then scans it together with the real entries.
			ccvos.add(0, CountryCodeVO.getEmptyCountryCodeVO());
			
			String smsDefaultCountry = DPASettings.getCurrentSettings().getSmsDefaultCountry();
			
			if(StringUtilities.isNotEmpty(smsDefaultCountry))
			{
				for(CountryCodeVO ccvo : ccvos) 
				{
					if(ccvo.getCountryName().equals(smsDefaultCountry))
					{
						selectedCountry = ccvo;
						break;
					}
				}
			}
		}
		catch(DAOException e)
		{
			// The error is shown on the page and logged. Whatever list ccvos holds at that point
			// is returned.
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
		}

		return ccvos;
	}

	private void updateEmail()
	{
		try
		{
			// The flag is still false from before the send, so the new address is saved once and
			// then marked verified. A save failure is only logged, after the code has already gone
			// out.
			if(!isEmailVerified())
			{
				WebUserAPI.updateEmail(webUser.getId(), webUser.getEmail());
				emailVerified = true;
			}
		}
		catch(DAOException e)
		{
			LOGGER.error(e.getMessage(), e);
		}
	}

	private void updateMobilePhone()
	{
		try
		{
			// Saves the country name and phone copied onto webUser, then marks SMS as verified so
			// later sends skip the save. A DAOException is only logged.
			if(!isSmsVerified())
			{
				WebUserAPI.updateMobilePhone(webUser.getId(), webUser.getSmsCountryName(), webUser.getMobilePhone());
				smsVerified = true;
			}
		}
		catch(DAOException e)
		{
			LOGGER.error(e.getMessage(), e);
		}
	}


	@Override
	public String getPrompt()
	{
		return getBundleString("label.gotp.enter.verification");
	}

	@Override
	public void login(WebClientLoginContext loginContext) throws LoginException
	{
		// Login is passed to the cached login methods, and no check of the typed code happens in
		// this class.
		LoginMethods.getCache().loginWebUserTwoFactor(loginContext);
	}

}
