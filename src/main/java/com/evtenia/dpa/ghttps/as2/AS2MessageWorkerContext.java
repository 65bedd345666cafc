/*
 * Supplies the AS2-specific answers that the shared AS message worker asks of its context: header
 * names, sender and recipient checks, key and certificate settings, and localized error texts.
 * Decryption and signature settings come from the web user given to setUser. Recipient-side
 * decryption values come from the AS2 recipient that validateRecipient looks up. setUser must
 * therefore run before any user-based getter, and validateRecipient or setRecipient before any
 * recipient getter, or those calls dereference a null field. Error texts are read from the
 * AS2Messages bundle in the system log locale.
 */
package com.evtenia.dpa.ghttps.as2;

import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.ghttps.as.ASMessageWorkerContext;
import com.evtenia.dpa.ghttps.as.ASUtilities;
import com.evtenia.ga.core.as.ASException;
import com.evtenia.ga.core.as.DispositionErrorType;
import com.evtenia.ga.core.as.DispositionModifier;
import com.evtenia.ga.core.as.DispositionType;
import com.evtenia.ga.core.as.NoAS2RecipientFoundException;
import com.evtenia.ga.core.services.ghttps.GHTTPSSettings;
import com.evtenia.ga.data.db.as2.AS2RecipientVO;
import com.evtenia.ga.projects.tasks.as2.AS2Utilities;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class AS2MessageWorkerContext extends ASMessageWorkerContext
{
	/**
	 * Filled by validateRecipient from the AS2-To header value or by setRecipient, and read by the
	 * recipient getters and by the encryption and signature requirement checks.
	 */
	private AS2RecipientVO recipient = null;
	private WebUserVO user = null;
	
	public WebUserVO getUser() {
		return(user);
	}
	
	public void setUser(WebUserVO u) {
		user = u;
	}
	
	public AS2RecipientVO getRecipient() {
		return(recipient);
	}
	
	public void setRecipient(AS2RecipientVO r) {
		recipient = r;
	}
	
	public String getCreateDirPermissionDeniedError() {
		return(getBundleString("error.createDirPermissionDenied"));
	}

	/**
	 * Resolves the AS2-To header against the configured recipients and stores the match. When
	 * nothing matches, the exception depends on how many recipients are configured. With more than
	 * one, a NoAS2RecipientFoundException carrying the localized text is thrown. With one or none,
	 * an ASException with a processed/error/unknown-trading-partner disposition is thrown instead.
	 */
	@Override
	public void validateRecipient(String header)
		throws NoAS2RecipientFoundException,ASException {
		try {
			recipient = GHTTPSSettings.getCurrentSettings().getAs2Recipient(AS2Utilities.deenvelopHeader(header));
		}
		catch (NoAS2RecipientFoundException e) {
			String msg = getBundleString("error.wrongAs2Id");
			if (GHTTPSSettings.getCurrentSettings().getAs2Recipients().size() > 1) {
				throw new NoAS2RecipientFoundException(msg);
			}
			else {
				throw new ASException(DispositionType.PROCESSED,DispositionModifier.ERROR,
					DispositionErrorType.UNKNOWN_TRADING_PARTNER_ERROR,msg);
			}
		}
	}

	/**
	 * Rejects the message unless the de-enveloped AS2-From value exactly equals the user's AS2 id,
	 * using case-sensitive String.equals. A null AS2 id on the user never matches, so it also
	 * fails the check.
	 */
	@Override
	public void validateFromId(String header)
		throws ASException {
		  if (!AS2Utilities.deenvelopHeader(header).equals(user.getAs2Id()))
		  {
			  throw new ASException(
					  DispositionType.PROCESSED,
					  DispositionModifier.ERROR,
					  DispositionErrorType.UNKNOWN_TRADING_PARTNER_ERROR,
					  getBundleString("error.wrongSenderId"));
		  }
	}

	/**
	 * Both location checks call equals on the KeyLocation constant, so a null key location on the
	 * user makes each return false rather than throw.
	 */
	@Override
	public boolean isDecryptionKeyLocationVault() {
		return(KeyLocation.KEY_VAULT.equals(user.getAs2DecryptionKeyLocation()));
	}

	@Override
	public boolean isDecryptionKeyLocationFile() {
		return(KeyLocation.FILE.equals(user.getAs2DecryptionKeyLocation()));
	}

	@Override
	public String getDecryptionKeyVaultName() {
		return(user.getAs2DecryptionKeyVaultName());
	}

	@Override
	public String getDefaultKeyVault() {
		return(user.getDomain().getDefaultKeyVault());
	}

	@Override
	public int getDomainId() {
		return(user.getDomain().getId());
	}

	@Override
	public String getDecryptionKeyVaultError() {
		return(getBundleString("error.noWebUserDecryptionKeyVault",user.getName()));
	}

	@Override
	public String getDecryptionKeyName() {
		return(user.getAs2DecryptionKeyName());
	}

	@Override
	public String getDecryptionKeyError() {
		return(getBundleString("error.noWebUserDecryptionKey",user.getName()));
	}

	/**
	 * Uses the same bundle key and user name as getDecryptionKeyError, so the two methods return
	 * identical text.
	 */
	@Override
	public String getNoDecryptionKeyError() {
		return(getBundleString("error.noWebUserDecryptionKey",user.getName()));
	}

	@Override
	public String getGenericNoDecryptionKeyError() {
		return(getBundleString("error.noDecryptionKey"));
	}

	/**
	 * The password is decrypted by the user object, and any CryptoException from it passes
	 * straight to the caller.
	 */
	@Override
	public String getDecryptedDecryptionKeyPassword()
		throws CryptoException {
		return(user.getDecryptedAs2DecryptionKeyPassword());
	}

	@Override
	public String getNoDecryptionKeyPasswordError() {
		return(getBundleString("error.noWebUserDecryptionKeyPassword",user.getName()));
	}

	@Override
	public String getGenericNoDecryptionKeyPasswordError() {
		return(getBundleString("error.noDecryptionKeyPassword"));
	}

	@Override
	public String getDecryptionCertificateAlias() {
		return(user.getAs2DecryptionCertificateAlias());
	}

	@Override
	public KeyLocation getRecipientDecryptionKeyLocation() {
		return(recipient.getDecryptionKeyLocation());
	}

	@Override
	public String getRecipientDecryptionAlias() {
		return(recipient.getDecryptionAlias());
	}

	@Override
	public String getRecipientDecryptionKeyName() {
		return(recipient.getDecryptionKeyName());
	}

	@Override
	public String getRecipientUnencryptedDecryptionKeyPassword()
		throws CryptoException {
		return(recipient.getUnencryptedDecryptionKeyPassword());
	}

	/**
	 * The rule combining the user's and the recipient's settings lives in ASUtilities, and both
	 * fields are passed to it as they currently stand.
	 */
	@Override
	public boolean isRequiredEncryption() {
		return(ASUtilities.isRequiredEncryption(user,recipient));
	}
	
    @Override
	public KeyLocation getSignatureKeyLocation() {
    	return(user.getAs2SignatureKeyLocation());
    }
	
    @Override
	public String getSignatureAlias() {
    	return(user.getAs2SignatureAlias());
    }
    
    @Override
	public String getSignatureKeyVaultName() {
    	return(user.getAs2SignatureKeyVaultName());
    }
    
    @Override
	public String getSignatureKeyName() {
    	return(user.getAs2SignatureKeyName());
    }
    
	@Override
	public boolean isRequiredSignature() {
		return(ASUtilities.isRequiredSignature(user, recipient));
	}
	
	@Override
	public String getASToHeader() {
		return("AS2-To");
	}
	
	@Override
	public String getASFromHeader() {
		return("AS2-From");
	}

	/**
	 * Looks the bundle up on every call with the current system log locale, so a locale change in
	 * settings affects the next message. A key missing from the bundle makes
	 * ResourceBundle.getString throw MissingResourceException.
	 */
	private static String getBundleString(String key) {
     	return(ResourceBundle.getBundle(
        		"com.evtenia.dpa.ghttps.AS2Messages",
        		DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key));

    }
    
    /**
     * Substitutes param for {0} in the bundle text via MessageFormat. For example, "No key for
     * {0}" with user "user1" gives "No key for user1". MessageFormat also treats single quotes in
     * the text as escape characters.
     */
    private static String getBundleString(String key,String param) {
     	return(MessageFormat.format(getBundleString(key),param));
    }

}
