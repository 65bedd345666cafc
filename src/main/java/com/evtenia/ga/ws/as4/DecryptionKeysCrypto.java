/*
 * Supplies WSS4J with private keys for decrypting incoming messages, backed by the given
 * certificates and a map of pull-mode keys keyed by each certificate's SHA1 fingerprint. A key
 * stored with its password is loaded directly; otherwise the password held in the wrapper is used,
 * and a missing password fails. Every failure reaches WSS4J as a WSSecurityException with
 * FAILED_CHECK, wrapping the cause.
 */
package com.evtenia.ga.ws.as4;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.ga.core.as4.AS4ErrorCode;
import com.evtenia.ga.core.as4.AS4Exception;
import com.evtenia.ga.core.as4.PullPmodeKeyWrapper;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyUtilities;
import com.evtenia.ga.data.db.kms.cert.CertificateKeyVO;
import com.evtenia.security.crypto.x509.X509Utilities;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.security.auth.callback.CallbackHandler;

import org.apache.wss4j.common.crypto.CertificateStore;
import org.apache.wss4j.common.ext.WSSecurityException;

public class DecryptionKeysCrypto extends CertificateStore   {
	
	private Map<String, PullPmodeKeyWrapper> keys = null;
	
	public DecryptionKeysCrypto(Map<String, PullPmodeKeyWrapper> keys, X509Certificate certs[]){
		super(certs);
		this.keys = keys;		
	}

	@Override
	public PrivateKey getPrivateKey(X509Certificate certificate,
			CallbackHandler callbackHandler) throws WSSecurityException {
		try{
			// The map keys must be SHA1 fingerprints in the same format X509Utilities produces, or
			// the lookup misses.
			String fpKey = X509Utilities.getFingerprint(certificate, "SHA1");
			PullPmodeKeyWrapper wrapper = keys.get(fpKey);
			CertificateKeyVO key = wrapper.getCertificateKey();
			String dbPwd = wrapper.getPassword();
			// A stored password takes precedence, so the wrapper's password is consulted only when
			// the key was saved without one.
			if(key.isPasswordStored())
				return CertificateKeyUtilities.getPrivateKey(key);
			else if(StringUtilities.isEmpty(dbPwd))
				throw new AS4Exception(AS4ErrorCode.OTHER, "Password required for key '" + key.getName() + "'");
			else
				return CertificateKeyUtilities.getPrivateKey(key, dbPwd);
		}catch(AS4Exception | UnrecoverableKeyException | KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException | CryptoException e){
			throw new WSSecurityException(WSSecurityException.ErrorCode.FAILED_CHECK, e);
		}      
	}	

}
