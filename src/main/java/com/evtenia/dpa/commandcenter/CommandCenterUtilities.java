/*
 * Validation helpers for command actions that resolve a domain for a user and check that a named
 * key vault exists. Each lookup miss or data-access error is turned into a
 * CommandValidationException. Both public domain overloads reduce the caller to a name and id and
 * share one private check.
 */
package com.evtenia.dpa.commandcenter;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.kms.KeyVaultAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;

import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;

public class CommandCenterUtilities {

	public static DomainVO validateDomain( DefaultPrincipal p, String domainName, String message )
	throws CommandValidationException {
		return validateDomain( p.getName(), p.getId(), domainName, message );
	}
	
	public static DomainVO validateDomain( UserVO user, String domainName, String message )
	throws CommandValidationException {
		return validateDomain( user.getName(), user.getId(), domainName, message );		
	}
	
	/**
	 * With no domain name, the user must map to exactly one consolidated domain, which is
	 * returned; zero or several domains give the multi-domain error. A named domain must exist, be
	 * enabled and be accessible to the user. Only the access failure uses the caller's message;
	 * the other cases build their own.
	 */
	private static DomainVO validateDomain( String userName, int userId, String domainName, String message )
	throws CommandValidationException {
		try {
			DomainVO domainVO = null;
			if ( StringUtilities.isEmpty( domainName ) ) {
				List<DomainVO> domains = DomainAPI.getConsolidatedDomainsForUser( userId );
				if ( domains.size() != 1 ) {
					message = MessageFormat.format( getBundleString( "error.multiDomain" ), userName );
					throw new CommandValidationException( message );
				}
				domainVO = domains.get( 0 );
			} else {
				domainVO = DomainAPI.getDomain( domainName );
				if ( domainVO == null ) {
					message = MessageFormat.format( getBundleString( "error.domainNotExist" ), domainName );
					throw new CommandValidationException( message );					
				}
				if ( !domainVO.isEnabled() ) {
					message = MessageFormat.format( CommonAdminMessages.getSystemString( "error.domainDisabled" ), domainName );
					throw new CommandValidationException( message );
				}
				
				if ( !DomainAPI.isAccessToDomainAllowed( userId, domainVO.getId() ) )
					throw new CommandValidationException( message );
			}

			return domainVO;
		} catch ( DAOException daoe ) {
			throw new CommandValidationException( daoe );
		}
	}

	/**
	 * An empty vault name passes without a lookup. Otherwise a missing vault gives a not-exist
	 * message that keeps the original cause, and other data errors are wrapped.
	 */
	public static void validateKeyVaultExists(int userId, String keyVaultName)
			throws CommandValidationException {
		if (StringUtilities.isEmpty(keyVaultName) )
			return;

		try {
			KeyVaultAPI.findKeyVault(userId, keyVaultName);
		} catch (NoDataFoundException nde) {
			String message = MessageFormat.format(getBundleString("error.keyVaultNotExist"), keyVaultName);
			throw new CommandValidationException(message, nde);
		} catch (DAOException daoe) {
			throw new CommandValidationException(daoe);
		}
	}

	/**
	 * Reads the command center message bundle in the system log locale on each call.
	 */
	protected static String getBundleString( String name ) {
		ResourceBundle mb = ResourceBundle.getBundle( "com.evtenia.dpa.commandcenter.CommandCenterMessages", DPASettings.getCurrentSettings().getSystemLogLocale() );
		return mb.getString( name );
	}
}
