/*
 * Authenticates incoming PeSIT partner connections against stored partner rows and their linked
 * web user accounts, and maps partner rows to simple id and name pairs. authenticate drives the
 * flow. It looks up the partner by requester id, loads the web user, and checks the server id
 * against the configured ids. It then applies the password, certificate, both or either check
 * chosen by the user's PeSIT auth type, enforces account limits and stores a partner context on
 * the session. The private checks signal rejection with PeSITLoginException. authenticate turns
 * those, and database errors, into a PeSITException that carries an error code and phase, after
 * firing login-failed audit events.
 */
package com.evtenia.ga.core.pesit;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.PasswordHash;
import com.evtenia.commons.crypto.PasswordHashFactory;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserMessages;
import com.evtenia.dpa.security.AccountDisabledException;
import com.evtenia.dpa.security.AccountExpiredException;
import com.evtenia.dpa.security.AccountJustDisabledException;
import com.evtenia.dpa.security.FailedLoginException;
import com.evtenia.dpa.security.GenericLoginException;
import com.evtenia.dpa.security.InvalidLoginTypeException;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.dpa.security.NoAuthorizationException;
import com.evtenia.dpa.security.WebUserLoginUtilities;
import com.evtenia.dpa.security.WebUserMaxSessionsException;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.auditlog.pesit.PesitEventUtilities;
import com.evtenia.ga.core.pesit.impl.PesitListenerImpl;
import com.evtenia.ga.core.pesit.impl.PesitPartnerContextImpl;
import com.evtenia.ga.core.pesit.impl.PesitUserSession;
import com.evtenia.ga.core.services.pesit.PesitServiceSettings;
import com.evtenia.ga.core.webusers.WebUserProfileCache;
import com.evtenia.ga.core.webusers.WebUserWorker;
import com.evtenia.ga.data.db.BasicVO;
import com.evtenia.ga.data.db.pesit.PesitIdentificationVO;
import com.evtenia.ga.data.db.pesit.PesitPartnerDAO;
import com.evtenia.ga.data.db.pesit.PesitPartnerVO;
import com.evtenia.security.crypto.x509.X509Utilities;
import com.evtenia.security.ssl.UserSANDNValidationType;
import com.evtenia.security.ssl.trust.CertificateTrustContext;
import com.evtenia.security.ssl.trust.CertificateTrustPolicy;
import com.evtenia.security.ssl.trust.CertificateTrustSubject;
import com.evtenia.security.ssl.util.CertificateTrustUtilities;
import com.otonet_lab.interfaces.PeSITAuthentication;
import com.otonet_lab.interfaces.errors.PeSITErrorCode;
import com.otonet_lab.interfaces.errors.PeSITException;
import com.otonet_lab.interfaces.errors.PeSITPhase;

import java.net.InetSocketAddress;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no state; every method is static, and the methods that read the database open and close
 * their own connection.
 */
public class PesitPartnerController {

	private static final Logger LOGGER = LoggerFactory.getLogger(PesitPartnerController.class);

	/**
	 * The private constructor keeps callers on the static methods.
	 */
	private PesitPartnerController() {

	}

	/**
	 * Each partner's display name comes from the cached profile of its linked web user, not from
	 * the partner row. The connection is closed in finally even when the DAO or the cache throws.
	 * An empty DAO result gives an empty list.
	 */
	protected static List<BasicVO> getBasicPartners(int partnerType)
			throws DAOException {
		Connection conn = null;
		List<BasicVO> items = new ArrayList<>();
		try {
			conn = RDBMSDataSource.getConnection();
			List<PesitPartnerVO> partnerVOs = PesitPartnerDAO
					.getBasicPartners(conn, partnerType);
			BasicVO vo;
			for (PesitPartnerVO item : partnerVOs) {
				vo = new BasicVO();
				vo.setId(item.getPartnerId());
				vo.setName(WebUserProfileCache.getInstance()
						.getProfile(item.getWebUserId()).getUserName());
				items.add(vo);
			}
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}

		return items;
	}

	/**
	 * Same mapping as the type-based overload, but for an explicit list of partner ids; which rows
	 * come back, and in what order, is decided by the DAO.
	 */
	protected static List<BasicVO> getBasicPartners(List<Integer> partnerIds)
			throws DAOException {
		Connection conn = null;
		List<BasicVO> items = new ArrayList<>();
		try {
			conn = RDBMSDataSource.getConnection();
			List<PesitPartnerVO> partnerVOs = PesitPartnerDAO
					.getBasicPartners(conn, partnerIds);
			BasicVO vo;
			for (PesitPartnerVO item : partnerVOs) {
				vo = new BasicVO();
				vo.setId(item.getPartnerId());
				vo.setName(WebUserProfileCache.getInstance()
						.getProfile(item.getWebUserId()).getUserName());
				items.add(vo);
			}
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}

		return items;
	}

	protected static void authenticate(PesitUserSession session,
			PeSITAuthentication authentication) throws PeSITException {

		PesitPartnerVO partnerVO = null;
		WebUserVO webUserVO = null;
		Connection conn = null;
		try {
			conn = RDBMSDataSource.getConnection();
			if (session.getListener() instanceof PesitListenerImpl) {
				PesitListenerImpl listener = (PesitListenerImpl) session.getListener();
				// Cleared before any check, so a rejection thrown from the steps below never
				// leaves this call having marked the session authenticated.
				session.setAuthenticated(false);

				// A missing requester id becomes an empty string, so the session, the lookup and
				// the failure events below never receive null.
				if (authentication.getRequesterId() == null) {
					authentication.setRequesterId("");
				}
				String requesterId = authentication.getRequesterId();
				session.setRequesterId(requesterId);

				// When no partner matches, this throws before any web user is loaded, so webUserVO
				// stays null and handleFailedLoginAttempt records no failed attempt.
				partnerVO = findPartnerVO(conn, requesterId);

				webUserVO = WebUserWorker.getDetails(conn,
						partnerVO.getWebUserId(), true, false, false, true,
						false, false);
				// Stored on the session before the credential checks run, so the session names the
				// attempted user even when a check then fails.
				session.setWebUserVO(webUserVO);

				// The server id is checked before any credential, so an unknown server id fails
				// with UNKNOWN_PARTY whatever the auth type.
				authenticateIds(partnerVO, authentication, session);

				// Auth type P checks only the requester password, C only the certificate, B both,
				// and E either one. For B and E the helper sets the authenticated flag itself. Any
				// other value is treated as an internal error with code OTHER.
				switch (webUserVO.getPesitAuthType()) {
					case "P":
						authenticatePasswords(partnerVO, authentication, session);
						session.setAuthenticated(true);
						break;
					case "C":
						session.setCertificateFingerprint(authenticateCertificate(webUserVO, authentication, session));
						session.setAuthenticated(true);
						break;
					case "B":
						authenticateBoth(session, partnerVO, webUserVO, authentication);
						break;
					case "E":
						authenticateEither(session, partnerVO, webUserVO, authentication);
						break;
					default:

						// This should never reach this point
						throw new PeSITLoginException(PeSITErrorCode.OTHER,
								new GenericLoginException(WebUserMessages.getEnglishString(
										"error.log.pesit.internalError")));

				}

				// Account limits run only after the credentials pass. For example, a disabled
				// account given a wrong password reports the password failure and counts a failed
				// attempt.
				checkAuthenticatedWebUserLimitations(authentication, listener, webUserVO);
				// The partner context is built last, so it is set only when every check above has
				// passed.
				session.setPartnerContext(buildPartnerContext(authentication, listener, partnerVO, webUserVO));
			}
		} catch (DAOException e) {
			String errorMsg = e.getMessage();
			PeSITErrorCode pesitErrorCode = PeSITErrorCode.LOCAL_SATURATION;
			PeSITPhase pesitPhase = PeSITPhase.F_CONNECT;
			PesitEventUtilities.fireLoginFailedEvent(session, System.currentTimeMillis(),
					errorMsg, new GenericLoginException(e), pesitErrorCode,
					pesitPhase, authentication.getPreconnectId(), authentication.getRequesterId());
			throw buildPeSITException(errorMsg, pesitErrorCode, pesitPhase, e);
		} catch (PeSITLoginException e) {
			// The helper returns the exception rather than throwing it, so this throw statement
			// keeps the compiler's flow analysis complete.
			throw handleFailedLoginAttempt(e, session, webUserVO, authentication.getPreconnectId(),
					authentication.getRequesterId());
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
	}

	/**
	 * A failed attempt is recorded against the account only when the web user was loaded and the
	 * cause is a FailedLoginException. If recording it disables the account, the cause is replaced
	 * by an AccountJustDisabledException, and an extra account-disabled event follows. A
	 * DAOException while recording is only logged, so the caller still gets the original failure.
	 */
	private static PeSITException handleFailedLoginAttempt(PeSITLoginException e,
			PesitUserSession session, WebUserVO webUserVO, String preconnectId, String requesterId) {
		LoginException loginException = e.getLoginException();
		String errorMsg = e.getMessage();
		PeSITErrorCode pesitErrorCode = e.getPeSITErrorCode();
		PeSITPhase pesitPhase = e.getPeSITPhase();

		if (webUserVO != null && loginException instanceof FailedLoginException) {
			try {
				WebUserLoginUtilities.handleFailedLoginAttempt(webUserVO);
			} catch (DAOException e1) {
				LOGGER.error(e1.getMessage(), e1);
			} catch (AccountJustDisabledException e1) {
				loginException = new AccountJustDisabledException(errorMsg, loginException);
			}
		}

		PesitEventUtilities.fireLoginFailedEvent(session, System.currentTimeMillis(),
				errorMsg, loginException, pesitErrorCode,
				pesitPhase, preconnectId, requesterId);

		if (loginException instanceof AccountJustDisabledException) {
			PesitEventUtilities.fireAccountDisabledEvent(session,System.currentTimeMillis());
		}
		return buildPeSITException(errorMsg, pesitErrorCode,
				pesitPhase, e);
	}

	/**
	 * The third DAO argument is passed as null. A NoDataFoundException from the lookup becomes
	 * UNAUTHORIZED_CALLER with a FailedLoginException.
	 */
	private static PesitPartnerVO findPartnerVO(Connection conn,
			String requesterId) throws DAOException, PeSITLoginException {
		PesitPartnerVO partnerVO;
		try {
			partnerVO = PesitPartnerDAO.find(conn, requesterId, null);
		} catch (NoDataFoundException e) {
			throw new PeSITLoginException(PeSITErrorCode.UNAUTHORIZED_CALLER,
					new FailedLoginException(WebUserMessages.getEnglishString(
							"error.log.pesit.requesterIdNotFound")));
		}
		return partnerVO;
	}

	/**
	 * The sent server id must match one of the configured server ids, ignoring case; for example
	 * "SRV01" matches a configured "srv01". The value stored on the session and used later keeps
	 * the case that was sent.
	 */
	private static void authenticateIds(PesitPartnerVO partnerVO,
			PeSITAuthentication authentication, PesitUserSession session) throws PeSITLoginException {

		if (authentication.getServerId() == null) {
			authentication.setServerId("");
		}
		session.setServerId(authentication.getServerId());

		List<PesitIdentificationVO> identifications = PesitServiceSettings.getCurrentSettings().getServerIds();
		List<String> ids = new ArrayList<>(identifications.size());
		identifications.forEach((identification) -> ids.add(identification.getServerId().toLowerCase()));

		if (!ids.contains(authentication.getServerId().toLowerCase())) {
			throw new PeSITLoginException(PeSITErrorCode.UNKNOWN_PARTY,
					new FailedLoginException(WebUserMessages.getEnglishString(
							"error.log.pesitInvalidServerId")));
		}
	}

	/**
	 * The password is checked first, then the certificate. Either failure propagates at once, so
	 * the session is marked authenticated only when both pass, and the fingerprint is stored only
	 * after the password succeeds.
	 */
	private static void authenticateBoth(PesitUserSession session,
			PesitPartnerVO partnerVO, WebUserVO webUserVO,
			PeSITAuthentication authentication) throws PeSITLoginException {
		authenticatePasswords(partnerVO, authentication, session);
		session.setCertificateFingerprint(authenticateCertificate(webUserVO, authentication, session));
		session.setAuthenticated(true);
	}

	/**
	 * The password is tried first, and the certificate only if the password fails. When both fail,
	 * one cause is reported. The password's cause wins unless it is an InvalidLoginTypeException.
	 * Otherwise the certificate's cause wins unless it is one too. If both are, a combined
	 * eitherRequired exception is used. The result is always raised as UNAUTHORIZED_CALLER, even
	 * when the certificate path produced OTHER.
	 */
	private static void authenticateEither(PesitUserSession session,
			PesitPartnerVO partnerVO, WebUserVO webUserVO,
			PeSITAuthentication authentication) throws PeSITLoginException {

		try {
			authenticatePasswords(partnerVO, authentication, session);
			session.setAuthenticated(true);
		} catch (PeSITLoginException e) {
			LoginException passLoginException = e.getLoginException();
			try {
				session.setCertificateFingerprint(authenticateCertificate(webUserVO, authentication, session));
				session.setAuthenticated(true);
			} catch (PeSITLoginException e2) {
				LoginException certLoginException = e2.getLoginException();

				LoginException loginException = null;
				boolean usePass;
				boolean useCert;

				// Use the more meaningful exception between password auth and certificate auth
				usePass = !(passLoginException instanceof InvalidLoginTypeException);
				useCert = !(certLoginException instanceof InvalidLoginTypeException);

				if (!usePass) {
					if (!useCert) {
						loginException = new InvalidLoginTypeException(
								WebUserMessages.getEnglishString("error.log.pesit.eitherRequired"),
								certLoginException);
					} else {
						loginException = certLoginException;
					}
				} else {
					loginException = passLoginException;
				}
				throw new PeSITLoginException(PeSITErrorCode.UNAUTHORIZED_CALLER,
						loginException);
			}
		}
	}

	/**
	 * Both passwords are turned from null into empty strings so the emptiness tests and equals
	 * calls never see null. Only the requester password is then verified.
	 */
	private static void authenticatePasswords(PesitPartnerVO partnerVO,
			PeSITAuthentication authentication, PesitUserSession session) throws PeSITLoginException {

		if (authentication.getPreconnectPassword() == null) {
			authentication.setPreconnectPassword("");
		}

		if (authentication.getRequesterPassword() == null) {
			authentication.setRequesterPassword("");
		}

		authenticateRequesterPassword(partnerVO, authentication, session);
	}

	@SuppressWarnings("unused")
	private static void authenticatePreconnectPassword(
			PesitPartnerVO partnerVO, PeSITAuthentication authentication,
			PesitUserSession session) throws PeSITLoginException {

		if (emptyPreconnectPasswordAuthentication(partnerVO, authentication, session)) {
			return;
		}

		if (partnerVO.isPreconnectPasswordHashed()) {
			PasswordHash hash = PasswordHashFactory.getPasswordHash(
					partnerVO.getPreconnectPasswordHashAlgorithm(),
					SystemInfo.getProviderName());
			String testHash = null;
			if (hash.requiresSalt()) {
				testHash = hash.hash(authentication.getPreconnectPassword(),
						partnerVO.getPreconnectPassword());
			} else {
				testHash = hash.hash(authentication.getPreconnectPassword());
			}
			if (!partnerVO.getPreconnectPassword().equals(testHash)) {
				throw new PeSITLoginException(PeSITErrorCode.UNAUTHORIZED_CALLER,
						new  FailedLoginException(WebUserMessages.getEnglishString(
								"error.log.pesitInvalidPreconnectPassword")));
			}
		} else if (!partnerVO.getPreconnectPassword().equals(authentication.getPreconnectPassword())) {
			throw new PeSITLoginException(PeSITErrorCode.UNAUTHORIZED_CALLER,
					new  FailedLoginException(WebUserMessages.getEnglishString(
							"error.log.pesitInvalidPreconnectPassword")));
		}
	}

	/**
	 * Verification starts only when the emptiness check finds both values non-empty. For a hashed
	 * password, the stored value itself is passed as the second argument when the algorithm needs
	 * salt. The computed hash must equal the stored string exactly. Plain passwords are compared
	 * case-sensitively.
	 */
	private static void authenticateRequesterPassword(PesitPartnerVO partnerVO,
			PeSITAuthentication authentication, PesitUserSession session)
					throws PeSITLoginException {

		if (emptyRequesterPasswordAuthentication(partnerVO, authentication, session)) {
			return;
		}

		if (partnerVO.isRequesterPasswordHashed()) {
			PasswordHash hash = PasswordHashFactory.getPasswordHash(
					partnerVO.getRequesterPasswordHashAlgorithm(),
					SystemInfo.getProviderName());
			String testHash = null;
			if (hash.requiresSalt()) {
				testHash = hash.hash(authentication.getRequesterPassword(),
						partnerVO.getRequesterPassword());
			} else {
				testHash = hash.hash(authentication.getRequesterPassword());
			}
			if (!partnerVO.getRequesterPassword().equals(testHash)) {
				throw new PeSITLoginException(PeSITErrorCode.UNAUTHORIZED_CALLER,
						new  FailedLoginException(WebUserMessages.getEnglishString(
								"error.log.pesitInvalidRequesterPassword")));
			}
		} else if (!partnerVO.getRequesterPassword().equals(authentication.getRequesterPassword())) {
			throw new PeSITLoginException(PeSITErrorCode.UNAUTHORIZED_CALLER,
					new  FailedLoginException(WebUserMessages.getEnglishString(
							"error.log.pesitInvalidRequesterPassword")));
		}
	}

	private static boolean emptyPreconnectPasswordAuthentication(PesitPartnerVO partnerVO, PeSITAuthentication authentication,
			@SuppressWarnings("unused") PesitUserSession session) throws PeSITLoginException {

		if (StringUtilities.isEmpty(partnerVO.getPreconnectPassword())
				&& StringUtilities.isEmpty(authentication.getPreconnectPassword())) {
			return true;
		}

		if (!StringUtilities.isEmpty(partnerVO.getPreconnectPassword())
				&& StringUtilities.isEmpty(authentication.getPreconnectPassword())) {
			throw new PeSITLoginException(PeSITErrorCode.UNAUTHORIZED_CALLER,
					new InvalidLoginTypeException(
							WebUserMessages.getEnglishString("error.log.pesit.noPreconnectPasswordProvided")));
		}

		if (StringUtilities.isEmpty(partnerVO.getPreconnectPassword())
				&& !StringUtilities.isEmpty(authentication.getPreconnectPassword())) {
			throw new PeSITLoginException(PeSITErrorCode.UNAUTHORIZED_CALLER,
					new InvalidLoginTypeException(
							WebUserMessages.getEnglishString("error.log.pesit.unnecessaryPreconnectPassword")));
		}

		return false;
	}

	/**
	 * Rules: if both sides are empty it returns true and the password check passes. A stored
	 * password with none sent, or one sent with none stored, throws an InvalidLoginTypeException.
	 * If both are set it returns false and the caller compares them. The InvalidLoginTypeException
	 * type is what lets authenticateEither prefer the certificate result.
	 */
	private static boolean emptyRequesterPasswordAuthentication(PesitPartnerVO partnerVO, PeSITAuthentication authentication,
			@SuppressWarnings("unused") PesitUserSession session) throws PeSITLoginException {

		if (StringUtilities.isEmpty(partnerVO.getRequesterPassword())
				&& StringUtilities.isEmpty(authentication.getRequesterPassword())) {
			return true;
		}

		if (!StringUtilities.isEmpty(partnerVO.getRequesterPassword())
				&& StringUtilities.isEmpty(authentication.getRequesterPassword())) {
			throw new PeSITLoginException(PeSITErrorCode.UNAUTHORIZED_CALLER,
					new InvalidLoginTypeException(
							WebUserMessages.getEnglishString("error.log.pesit.noRequesterPasswordProvided")));
		}

		if (StringUtilities.isEmpty(partnerVO.getRequesterPassword())
				&& !StringUtilities.isEmpty(authentication.getRequesterPassword())) {
			throw new PeSITLoginException(PeSITErrorCode.UNAUTHORIZED_CALLER,
					new InvalidLoginTypeException(
							WebUserMessages.getEnglishString("error.log.pesit.unnecessaryRequesterPassword")));
		}

		return false;
	}

	/**
	 * Only the first certificate of the presented chain is used. Its SHA1 fingerprint must equal
	 * the stored fingerprint as a string. It then goes through a client-context trust check, with
	 * optional username and email checks against its DN or SAN. The fingerprint is returned for
	 * the session.
	 */
	private static String authenticateCertificate(WebUserVO webUserVO,
			PeSITAuthentication authentication, PesitUserSession session)
					throws PeSITLoginException {

		try {
			if (authentication.getCertificateChain() == null) {
				// A missing chain counts as not using this method, not as a wrong credential, so
				// it carries an InvalidLoginTypeException.
				throw new PeSITLoginException(PeSITErrorCode.UNAUTHORIZED_CALLER,
						new InvalidLoginTypeException(
								WebUserMessages.getEnglishString("error.log.pesit.noCertificateProvided")));
			}

			Certificate certificate = authentication.getCertificateChain()[0];
			String certFingerprint = X509Utilities.getFingerprint(certificate, "SHA1");
			String storedFingerprint = webUserVO.getPesitFingerprint();
			if (!storedFingerprint.equals(certFingerprint)) {
				throw new PeSITLoginException(PeSITErrorCode.UNAUTHORIZED_CALLER,
						new FailedLoginException(WebUserMessages.getEnglishString(
								"error.log.pesit.invalidCertificate")));
			}

			//== Establish a Certificate Trust Policy for this request
			EnumSet<CertificateTrustContext> contexts = EnumSet.of(CertificateTrustContext.CLIENT);

			// The trust check receives only this leaf certificate, not the rest of the chain the
			// partner presented.
			X509Certificate[] serverChain = new X509Certificate[1];
			serverChain[0] = (X509Certificate) certificate;

			// These flags come from the user's settings and decide whether the trust check
			// compares the user's name and email, set on the subject below, against the
			// certificate.
			boolean checkUserAgainstDN = webUserVO.isValidateDnUserName(
					UserSANDNValidationType.PESIT_USERNAME);
			boolean checkEmailAgainstDN = webUserVO.isValidateSanDnEmailAddress(
					UserSANDNValidationType.PESIT_EMAIL);

			CertificateTrustPolicy trustPolicy = new CertificateTrustPolicy();
			trustPolicy.setContexts(contexts);
			trustPolicy.setCheckingUsernameAgainstDn(checkUserAgainstDN);
			trustPolicy.setCheckingEmailsAgainstSanDn(checkEmailAgainstDN);

			CertificateTrustSubject trustSubject = new CertificateTrustSubject();
			trustSubject.setUsername(webUserVO.getName());
			trustSubject.setEmail(webUserVO.getEmail());

			CertificateTrustUtilities.checkClientCertifciateChainAfterHandshake(
					serverChain, trustPolicy, trustSubject);

			return certFingerprint;
		} catch (NoSuchAlgorithmException e) {
			throw new PeSITLoginException(PeSITErrorCode.OTHER,
					new GenericLoginException(WebUserMessages.getEnglishString(
							"error.log.pesit.internalCertError")));
		} catch (CertificateException e) {
			throw new PeSITLoginException(PeSITErrorCode.UNAUTHORIZED_CALLER,
					new FailedLoginException(WebUserMessages.getEnglishString(
							"error.log.pesit.invalidCertificate")));
		}
	}


	/**
	 * Checks run in this order: service permission, enabled, expired, limits, IP address, domain,
	 * then session count. Any LoginException from the first group becomes UNAUTHORIZED_CALLER.
	 * Exceeding the maximum sessions is reported separately as REMOTE_SATURATION.
	 */
	private static void checkAuthenticatedWebUserLimitations(PeSITAuthentication authentication, PesitListenerImpl listener,
			WebUserVO webUserVO) throws PeSITLoginException {

		try {
			//Service permission
			if (!webUserVO.isPesitServiceAllowed()) {
	 			throw new NoAuthorizationException(
						WebUserMessages.getEnglishString("error.log.pesit.permissionDenied"));
			}

			// A disabled account is reported as disabled even if it has also expired, because the
			// expiry test is only reached for enabled accounts.
			if (!webUserVO.isEnabledForLogin()) {
				throw new AccountDisabledException(WebUserMessages.getEnglishString(
						"error.log.pesit.accountDisabled"));
			}
			else if (webUserVO.isAccountExpired()) {
				throw new AccountExpiredException(WebUserMessages.getEnglishString(
						"error.log.pesit.accountExpired"));
			}

			WebUserLoginUtilities.checkLimits(webUserVO);

			//IP Address Restrictions
			WebUserLoginUtilities.checkIP(webUserVO, getRemoteAddress(authentication));

			//Domain restrictions
			WebUserLoginUtilities.checkDomainRestriction(webUserVO, listener);
		} catch (LoginException e) {
			throw new PeSITLoginException(PeSITErrorCode.UNAUTHORIZED_CALLER, e);
		}

		try {
			WebUserLoginUtilities.checkSessions(webUserVO);
		} catch (WebUserMaxSessionsException e) {
			throw new PeSITLoginException(PeSITErrorCode.REMOTE_SATURATION,
					e);
		}
	}

	/**
	 * Reads the peer address from the authentication's channel; it feeds the IP restriction check
	 * and the partner context.
	 */
	private static InetSocketAddress getRemoteAddress(PeSITAuthentication authentication) {
		return (InetSocketAddress) authentication.getChannel().remoteAddress();
	}

	/**
	 * Copies ids, stored password values and sync settings from the partner row, the name and web
	 * user from the account, and the TLS state from the connection. Restart support is always set
	 * to false. The server id is the one the partner sent, not the configured spelling.
	 */
	protected static PesitPartnerContextImpl buildPartnerContext(PeSITAuthentication authentication, PesitListenerImpl listener,
			PesitPartnerVO partnerVO, WebUserVO webUserVO) {

		PesitPartnerContextImpl partnerContext = new PesitPartnerContextImpl();
		partnerContext.setPartnerName(webUserVO.getName());
		partnerContext.setTlsEnable(authentication.isTlsEnabled());
		partnerContext.setTlsVersion(authentication.getNegotiatedTlsVersion());
		partnerContext.setProductName("GoAnywhere MFT");
		partnerContext.setRestartSupport(false);
		partnerContext.setSynchroWindow(partnerVO.getSyncWindow());
		partnerContext.setSyncrhoInterval(partnerVO.getSyncIntervalSize());
		partnerContext.setWebUserVO(webUserVO);
		partnerContext.setPartnerId(partnerVO.getPartnerId());
		partnerContext.setPreconnectId(partnerVO.getPreconnectId());
		partnerContext.setPreconnectPassword(partnerVO.getPreconnectPassword());
		partnerContext.setRequesterId(partnerVO.getRequesterId());
		partnerContext.setRequesterPassword(partnerVO.getRequesterPassword());
		partnerContext.setServerId(authentication.getServerId());
		InetSocketAddress remoteAddress = getRemoteAddress(authentication);
		// InetSocketAddress.getHostName may perform a reverse DNS lookup when the address was
		// created from a bare IP.
		partnerContext.setHostName(remoteAddress.getHostName());
		partnerContext.setPortNumber(remoteAddress.getPort());
		return partnerContext;
	}

	/**
	 * Builds the PeSITException carrying the message, cause, error code and phase.
	 */
	private static PeSITException buildPeSITException(String errorMsg, PeSITErrorCode pesitErrorCode,
			PeSITPhase pesitPhase, Throwable cause) {

		PeSITException pesitEx = new PeSITException(errorMsg, cause);
		pesitEx.setErrorCode(pesitErrorCode);
		pesitEx.setPhase(pesitPhase);

		return pesitEx;
	}
}
