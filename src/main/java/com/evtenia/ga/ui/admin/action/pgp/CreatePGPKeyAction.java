/*
 * Generates a new PGP master key with a subkey and adds the pair to the public and secret ring
 * files named in the request. execute first runs isValid, which checks the passphrases, the
 * expiration date and one key-size/digest combination; it may also move the expiration date to the
 * end of its day. execute then turns algorithm names into key tags and converts the expiration
 * into seconds from now. It checks that the saved preferred symmetric and hash algorithms are
 * supported in the current FIPS mode, then hands everything to the key generator. Any error is
 * shown and logged and leaves setSuccessful uncalled.
 */
package com.evtenia.ga.ui.admin.action.pgp;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.crypto.AlgorithmNotSupportedException;
import com.evtenia.commons.file.BasicBaseFile;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.crypto.pgp.KeyPair;
import com.evtenia.dpa.crypto.pgp.KeyRing;
import com.evtenia.dpa.crypto.pgp.OpenPGPKeyPairGenerator;
import com.evtenia.dpa.crypto.pgp.PGPAsymmetricAlgorithms;
import com.evtenia.dpa.crypto.pgp.PGPHashAlgorithms;
import com.evtenia.dpa.crypto.pgp.PGPSymmetricAlgorithms;
import com.evtenia.dpa.crypto.pgp.PGPUtilities;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;
import com.evtenia.ga.ui.admin.pgp.CreateKeyRequest;
import com.evtenia.ga.ui.admin.pgp.PGPPreferences;
import com.evtenia.ga.ui.core.UIUtilities;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreatePGPKeyAction extends AbstractAdminClientPGPAction {

	private static Logger LOGGER = LoggerFactory
			.getLogger( CreatePGPKeyAction.class );

	private CreateKeyRequest request = null;

	public CreatePGPKeyAction( CreateKeyRequest request ) {
		this.request = request;
	}

	@Override
	protected AdminClientResponse execute() {
		if ( !isValid() ) {
			return this.response;
		}
		// Algorithm names from the request become the numeric key tags the generator takes.
		int masterKeyAlgTag = PGPAsymmetricAlgorithms.parseByCode(
				request.getMasterKeyAlgorithmName() ).getKeyTag();
		int subKeyAlgTag = PGPAsymmetricAlgorithms.parseByCode(
				request.getSubKeyAlgorithmName() ).getKeyTag();
		// Zero seconds is passed when no expiration date is given.
		long expirationSeconds = 0L;
		if ( this.request.getExpirationDate() != null ) {
			// isValid has already moved the date to 23:59:59. For example, if now is 12:00:00.500
			// and the expiry is 23:59:59.000 the same day, diff is 43198500 ms; integer division
			// then gives 43198 seconds and drops the leftover milliseconds.
			long diff = this.request.getExpirationDate().getTime()
					- System.currentTimeMillis();
			expirationSeconds = diff / 1000L;
		}
		OpenPGPKeyPairGenerator gen = OpenPGPKeyPairGenerator.getInstance();
		// Algorithm preferences come from the saved current preferences, not from the request;
		// they are validated and then passed to the generator.
		PGPPreferences prefs = PGPPreferences.getCurrentPreferences();
		try {
			// validate that the preferred algorithms are available on this system
			validateSymmetricAlgorithms( prefs.getEncryptionAlgorithmCodes() );
			// Either check throws AlgorithmNotSupportedException naming every unsupported
			// algorithm, so it lands in the catch below before any key is generated.
			validateHashAlgorithms( prefs.getHashAlgorithmCodes() );
			KeyPair kp = gen.generateKeyringPair( masterKeyAlgTag,
					subKeyAlgTag, request.getMasterKeySize(), request
							.getSubKeySize(),
					request.getDigestAlgorithm(),
					request.getName(), request.getEmail(), request
							.getPassphrase().toCharArray(), expirationSeconds,
					prefs.getEncryptionAlgorithmCodes(), prefs
							.getHashAlgorithmCodes(), prefs
							.getCompressionAlgorithmCodes() );
			// The ring files are opened only after generation succeeds; addKeyPair stores the new
			// pair in them.
			KeyRing keyring = new KeyRing( new BasicBaseFile( request
					.getPubring() ), new BasicBaseFile( request.getSecring() ) );
			keyring.addKeyPair( kp );
			String masterKeyID = PGPUtilities.toHexKeyID( kp.getMasterKey()
					.getKeyID() );
			String msg = getBundleString( "createKey.info.created" );
			UIUtilities.addInfo( MessageFormat.format( msg, masterKeyID ) );
			this.response.setSuccessful( true );
		} catch ( Throwable e ) {
			UIUtilities.addError( e );
			LOGGER.error( e.getMessage(), e );
		}
		return response;
	}

	/**
	 * Every check runs even after one fails, so the user sees all problems at once. The expiration
	 * check also rewrites the date in the request, which execute relies on.
	 */
	private boolean isValid() {
		boolean valid = true;
		// passphrases must match
		if ( !request.getPassphrase().equals( request.getPassphrase2() ) ) {
			UIUtilities
					.addError( getBundleString( "createKey.error.passphraseMisMatch" ) );
			valid = false;
		}
		// expiration date, if specified must follow current date
		if ( !validateExpirationDate() ) {
			valid = false;
		}
		// a 512 bit RSA master key is rejected with the SHA-384 and SHA-512 digests
		if ( request.getMasterKeySize() == 512 ) {
			// The rule applies only when the master key name parses to RSA_GENERAL and the digest
			// tag is SHA384 or SHA512; other sizes, algorithms or digests pass.
			if ( PGPAsymmetricAlgorithms.parseByName(
					request.getMasterKeyAlgorithmName() ).equals(
					PGPAsymmetricAlgorithms.RSA_GENERAL ) ) {
				if ( request.getDigestAlgorithm() == HashAlgorithmTags.SHA384
						|| request.getDigestAlgorithm() == HashAlgorithmTags.SHA512 ) {
					UIUtilities
							.addError( getBundleString( "createKey.error.keySizeTooSmall" ) );
					valid = false;
				}
			}
		}
		return valid;
	}

	/**
	 * Checks each code against what is supported in the current FIPS mode and collects the display
	 * names of all failures. One exception then names them all, e.g. two bad codes give one
	 * message with both names comma-separated.
	 */
	private void validateSymmetricAlgorithms( int[] codes )
			throws AlgorithmNotSupportedException {
		List<String> notSupported = new ArrayList<String>();
		for ( int code : codes ) {
			boolean isSupported = PGPSymmetricAlgorithms.isAlgorithmSupported(
					SystemInfo.isFipsMode(), code );
			if ( !isSupported ) {
				String algName = PGPSymmetricAlgorithms.getAlgorithmName(
						SystemInfo.isFipsMode(), code, true );
				notSupported.add( algName );
			}
		}
		if ( notSupported.size() > 0 ) {
			String algNames = CollectionsUtilities.listToCSV( notSupported );
			String msg = getBundleString( "createKey.error.invalidSymmetricAlgorithmPrefs" );
			msg = MessageFormat.format( msg, algNames );
			throw new AlgorithmNotSupportedException( msg );
		}
	}

	/**
	 * Same pattern as validateSymmetricAlgorithms, using the hash algorithm tables and their own
	 * message key.
	 */
	private void validateHashAlgorithms( int[] codes )
			throws AlgorithmNotSupportedException {
		List<String> notSupported = new ArrayList<String>();
		for ( int code : codes ) {
			boolean isSupported = PGPHashAlgorithms.isAlgorithmSupported(
					SystemInfo.isFipsMode(), code );
			if ( !isSupported ) {
				String algName = PGPHashAlgorithms.getAlgorithmName(
						SystemInfo.isFipsMode(), code, true );
				notSupported.add( algName );
			}
		}
		if ( notSupported.size() > 0 ) {
			String algNames = CollectionsUtilities.listToCSV( notSupported );
			String msg = getBundleString( "createKey.error.invalidHashAlgorithmPrefs" );
			msg = MessageFormat.format( msg, algNames );
			throw new AlgorithmNotSupportedException( msg );
		}
	}

	/**
	 * A given date is moved to 23:59:59 of its day in the default time zone and written back to
	 * the request, so any time on today's date passes until that moment. A date at or before now,
	 * e.g. yesterday, fails, and the error shows the current time in the system timestamp format.
	 * A null date passes.
	 */
	private boolean validateExpirationDate() {
		if ( this.request.getExpirationDate() != null ) {
			Calendar cal = Calendar.getInstance();
			cal.setTime( this.request.getExpirationDate() );
			cal.set( Calendar.HOUR_OF_DAY, 23 );
			cal.set( Calendar.MINUTE, 59 );
			cal.set( Calendar.SECOND, 59 );
			this.request.setExpirationDate( cal.getTime() );
			Calendar now = Calendar.getInstance();
			if ( now.getTimeInMillis() >= this.request.getExpirationDate()
					.getTime() ) {
				String err = DPASettings.getCurrentSettings()
						.getTimestampFormat().format(
						 now.getTime() );
				UIUtilities
						.addError( MessageFormat
								.format(
								getBundleString( "createKey.error.invalidExpirationDate" ),
								err ) );
				return false;
			}
		}
		return true;
	}

}
