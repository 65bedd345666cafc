package com.evtenia.ga.ui.wc.login;

import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.dpa.security.LoginMethods;
import com.evtenia.dpa.security.TOTPLoginMethod;
import com.evtenia.dpa.security.UnexpectedLoginException;
import com.evtenia.dpa.security.WebClientLoginContext;
import com.evtenia.ga.core.loginmethod.LoginSettings;
import com.evtenia.ga.core.webusers.WebUserAPI;

import java.util.Map;
import java.util.function.Supplier;

import javax.faces.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to represent TOTP two-factor calls.
 */

//-----------------------------------------------------------------------------------------------------------------------

public class TOTPTwoFactorLoginForm extends TwoFactorLoginForm
{
	//-------------------------------------------------------------------------------------------------------------------

	/**
	 * A Reference to the class logger
	 */

	private final static Logger LOGGER = LoggerFactory.getLogger(TOTPTwoFactorLoginForm.class);

	//-------------------------------------------------------------------------------------------------------------------

	/**
	 * The path of the view for QR code display
	 */

	private final String QR_VIEW = "/webclient/TwoFactorQRView.xhtml";

	//-------------------------------------------------------------------------------------------------------------------

	/**
	 * Flag indicating whether the QR code was changed. The value is applied upon successful login.
	 */

	private boolean totpSecretChanged = false;

	//-------------------------------------------------------------------------------------------------------------------

	/**
	 * Indicates whether a manual secret entry is required.
	 */

	private boolean manualEntry = false;

	//-------------------------------------------------------------------------------------------------------------------

	/**
	 * If a QR code is required, then we need to have the secret on the server side only and treat it as a constant while
	 * the dialog is displayed.
	 */

	private String totpSecret = null;

	//-------------------------------------------------------------------------------------------------------------------

	/**
	 * Constructor.
	 *
	 * @param user The web user
	 * @param config The supplier that returns the methods configurator text
	 * @param desc The supplier that returns the method description text
	 * @param msg The supplier that returns the message displayed during verification
	 * @param parmMap A map optionally containing parameters
	 */

	public TOTPTwoFactorLoginForm(WebUserVO user, Supplier<String> config, Supplier<String> desc, Supplier<String> msg, Map<String, Object> parmMap)
	{
		super(user, config, desc, msg, parmMap);

		// A user with no stored TOTP secret gets a fresh secret and the QR view to enroll before a
		// code can be checked.
		additionalContentDisplayed = !user.hasTOTPSecret();

		if (additionalContentDisplayed)
		{
			additionalContentView = QR_VIEW;
			totpSecret = TOTPLoginMethod.generateSecret();
		}
	}

	//-------------------------------------------------------------------------------------------------------------------

	/**
	 * Applies a newly generated secret to the web user, if any, before verifying the code.
	 */

	@Override
	public void login(WebClientLoginContext context) throws LoginException
	{
		//  If the secret was changed, configure the web user prior to calling the resource
		if (totpSecretChanged)
		{
			try
			{
				// The new secret is applied to the context's user before verification so the code
				// is checked against the secret shown in the QR code, not a missing one.
				context.getWebUser().setUnencryptedTOTPSecret(totpSecret);
			}
			catch(CryptoException e)
			{
				// Crypto failures are wrapped so callers only deal with LoginException.
				throw new UnexpectedLoginException(e);
			}
		}

		LoginMethods.getCache().loginWebUserTwoFactor(context);
	}

	//-------------------------------------------------------------------------------------------------------------------

	@Override
	public void loginWasSuccess()
	{
		//  If the secret was changed, Do the work after being successfully logged in
		if (totpSecretChanged)
		{
			try
			{
				// The secret is saved only after a successful login, so a user who never enters a
				// valid code stays unenrolled; a save failure is only logged.
				WebUserAPI.updateWebUserTwoFactorTOTPSecret(webUser);
			}
			catch(DAOException e)
			{
				LOGGER.error("Error saving web user's totp secret",e);
			}
		}

	}

	//-------------------------------------------------------------------------------------------------------------------

	@Override
	public String getPrompt()
	{
		return getBundleString("label.totp");
	}

	//-------------------------------------------------------------------------------------------------------------------

	/**
	 * Get the QR code for the method's configurator
	 *
	 * @return The QR code img data.
	 */

	public String getQrURL()
	{
		// A new method object is built on each call from the same server-side secret, so repeated
		// renders show the same QR code.
		TOTPLoginMethod method = new TOTPLoginMethod();

		// Initialize the method

		method.init(LoginSettings.getInstance().getTwoFactorTOTPDisplayNameForWebClient(),this.totpSecret);

		// Generate the QR code using the user's name

		String qr = method.generateQRCode(webUser.getName());

		// Rendering the QR code marks the secret as changed, which login and loginWasSuccess use
		// to apply and save it.
		totpSecretChanged = true;

		return qr;
	}

	//-------------------------------------------------------------------------------------------------------------------

	/**
	 * Get the unencrypted secret value for the totp code.
	 *
	 * @return The unencrypted totp secret value
	 */

	public String getSecret()
	{
		return totpSecret;
	}

	//-------------------------------------------------------------------------------------------------------------------

	/**
	 * @return True if the user is in manual entry mode, False otherwise.
	 */

	public boolean isManualEntry()
	{
		return manualEntry;
	}

	//-------------------------------------------------------------------------------------------------------------------

	/**
	 * Sets the manual entry mode flag.
	 *
	 * @param manualEntry If set to true, the user is in manual entry mode.
	 */

	public void setManualEntry(boolean manualEntry)
	{
		this.manualEntry = manualEntry;
	}

	//-------------------------------------------------------------------------------------------------------------------

	/**
	 * Sets manual entry mode.
	 */

	public void manualEntryMode(ActionEvent e)
	{
		this.manualEntry = true;
	}
}
