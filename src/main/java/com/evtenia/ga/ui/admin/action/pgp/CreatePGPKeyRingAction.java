/*
 * Creates a new, empty public and secret key ring file pair. isValid resolves both paths and
 * refuses when either file already exists or both resolve to the same file, reporting every
 * problem found. execute then creates the public file first and the secret file second.
 */
package com.evtenia.ga.ui.admin.action.pgp;

import com.evtenia.ga.ui.admin.action.AdminClientResponse;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreatePGPKeyRingAction extends AbstractAdminClientPGPAction {

	private static Logger LOGGER = LoggerFactory
			.getLogger( CreatePGPKeyRingAction.class );

	private String pubring = null;
	private String secring = null;

	public CreatePGPKeyRingAction( String pubring, String secring ) {
		this.pubring = pubring;
		this.secring = secring;
	}

	@Override
	protected AdminClientResponse execute() {
		if ( !isValid() ) {
			return this.response;
		}
		// Paths are resolved again with keyRingFile exactly as isValid resolved them, so the files
		// checked are the files created.
		File pubFile = keyRingFile( this.pubring );
		File secFile = keyRingFile( this.secring );
		try {
			pubFile.createNewFile();
		} catch ( IOException e ) {
			UIUtilities.addError( e );
			LOGGER.error( e.getMessage(), e );
			return response;
		}
		// If creating the secret ring throws, the public ring created just before stays on disk
		// and setSuccessful is not called.
		try {
			secFile.createNewFile();
		} catch ( IOException e ) {
			UIUtilities.addError( e );
			LOGGER.error( e.getMessage(), e );
			return response;
		}
		String msg = getBundleString( "createKeyRing.info.created" );
		UIUtilities.addInfo( msg );
		this.response.setSuccessful( true );
		return this.response;
	}

	private boolean isValid() {
		boolean valid = true;
		File pubFile = keyRingFile( this.pubring );
		File secFile = keyRingFile( this.secring );
		if ( pubFile.exists() ) {
			String msg = MessageFormat.format( getBundleString( "createKeyRing.error.pkrAlreadyExists" ), pubFile );
			UIUtilities.addError( msg );
			valid = false;
		}
		if ( secFile.exists() ) {
			String msg = MessageFormat.format( getBundleString( "createKeyRing.error.skrAlreadyExists" ), secFile );
			UIUtilities.addError( msg );
			valid = false;
		}
		// Compared as resolved File objects, after the existence checks, so all three errors can
		// be reported together.
		if ( pubFile.equals( secFile ) ) {
			String msg = getBundleString( "createKeyRing.error.pkrAndSkrSame" );
			UIUtilities.addError( msg );
			valid = false;
		}
		return valid;
	}

}
