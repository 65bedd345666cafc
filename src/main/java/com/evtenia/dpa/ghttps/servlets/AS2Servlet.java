/*
 * Accepts AS2 messages posted over HTTP(S), identifies the sending web user, passes the body to
 * the AS2 processing worker and answers with a Message Disposition Notification (MDN). doPost
 * drives the flow. authenticateAndAuthorize picks basic, certificate or bypass login from what the
 * request carries, and authorizeUser then stores the user in the HTTP session.
 * buildIncomingMessage wraps the request body, and the worker and writer process the message and
 * store its files. sendMdn or sendFailedMdn build the MDN through createMdn and return it either
 * in the HTTP response or asynchronously. Each authentication failure fires a login-failed event
 * before its exception propagates, and the session is invalidated at the end of each request.
 */
package com.evtenia.dpa.ghttps.servlets;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.drummond.DrummondInputStream;
import com.evtenia.dpa.drummond.HttpDrummondDataSource;
import com.evtenia.dpa.ghttps.as.ASFile;
import com.evtenia.dpa.ghttps.as.ASProcessMessageContextBuilder;
import com.evtenia.dpa.ghttps.as.ASUtilities;
import com.evtenia.dpa.ghttps.as2.AS2Constants;
import com.evtenia.dpa.ghttps.as2.AS2MdnWorker;
import com.evtenia.dpa.ghttps.as2.AS2Message;
import com.evtenia.dpa.ghttps.as2.AS2MessageWorkerContext;
import com.evtenia.dpa.ghttps.as2.AS2MessageWorkerWriter;
import com.evtenia.dpa.ghttps.as2.AS2Service;
import com.evtenia.dpa.ghttps.as2.HttpDataSource;
import com.evtenia.dpa.security.AccountDisabledException;
import com.evtenia.dpa.security.AccountExpiredException;
import com.evtenia.dpa.security.AccountJustDisabledException;
import com.evtenia.dpa.security.DefaultWebUserPrincipal;
import com.evtenia.dpa.security.FailedLoginException;
import com.evtenia.dpa.security.GenericLoginException;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.dpa.security.LoginMethods;
import com.evtenia.dpa.security.UnexpectedLoginException;
import com.evtenia.dpa.security.WebClientLoginContext;
import com.evtenia.dpa.security.WebUserLoginUtilities;
import com.evtenia.dpa.services.AS2EventUtilities;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.events.BeforeAS2MDNSendEvent;
import com.evtenia.dpa.services.listeners.BeforeTriggerResponse;
import com.evtenia.dpa.services.listeners.TriggerExecutor;
import com.evtenia.dpa.util.FileList;
import com.evtenia.dpa.util.WebUserSessionUtilities;
import com.evtenia.ga.core.as.ASException;
import com.evtenia.ga.core.as.ASMessage;
import com.evtenia.ga.core.as.ASMessageMdn;
import com.evtenia.ga.core.as.DispositionErrorType;
import com.evtenia.ga.core.as.DispositionModifier;
import com.evtenia.ga.core.as.DispositionType;
import com.evtenia.dpa.ghttps.as.MdnType;
import com.evtenia.ga.core.as.NoAS2RecipientFoundException;
import com.evtenia.ga.core.filesystem.ProjectFileSystemUtilities;
import com.evtenia.ga.core.services.ghttps.GHTTPSListenerInfo;
import com.evtenia.ga.core.services.ghttps.GHTTPSListenerInfoCache;
import com.evtenia.ga.core.services.ghttps.GHTTPSSettings;
import com.evtenia.ga.data.db.as2.AS2RecipientVO;
import com.evtenia.ga.drummond.DrummondEventMonitor;
import com.evtenia.ga.projects.tasks.as.SignatureAlgorithmFormat;
import com.evtenia.ga.projects.tasks.as.process.ASMessageWorker;
import com.evtenia.ga.projects.tasks.as2.AS2Utilities;
import com.evtenia.projects.context.ProjectContext;
import com.evtenia.security.crypto.x509.CertificateInfo;
import com.evtenia.security.ssl.UserSANDNValidationType;
import com.evtenia.security.ssl.trust.CertificateTrustContext;
import com.evtenia.security.ssl.trust.CertificateTrustPolicy;
import com.evtenia.security.ssl.trust.CertificateTrustSubject;
import com.evtenia.security.ssl.util.CertificateTrustUtilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Header;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Receives AS2 messages over HTTP(S) and returns MDNs.
 */
public class AS2Servlet extends HttpServlet
{
	private static final long serialVersionUID = -5976954797840787602L;

	/** Logger */
    private static Logger LOGGER = LoggerFactory
        .getLogger(AS2Servlet.class);

    /**
     * Handles an AS2 HTTP request: authenticates the sender, processes the
     * message and sends the MDN.
     *
     * @param request the request
     * @param response the response object
     *
     * @throws ServletException if a servlet error occurs
     * @throws IOException if an IO error occurs
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException
    {
        // The outer try exists so that the finally below invalidates any session, including the
        // one authorizeUser creates, even when login fails or a ServletException escapes.
        try
        {
            // Taken before authentication, so the login events measure time from the arrival of
            // the request.
            long receiveStartTime = System.currentTimeMillis();

            // log headers for drummond
            DrummondEventMonitor.getInstance().receiveMessageHeaders(request);

            // check if as2 service is allowed
            if (!GHTTPSSettings.getCurrentSettings().isAs2Enabled())
            {
                // The check runs before any login, so a disabled service never looks up users or
                // reads the body.
                throw new ServletException(getBundleString("error.disabled"));
            }

            WebUserVO user = null;
            try
            {
                // A user comes back only after both authentication and the account checks in
                // authorizeUser pass; every failure arrives here as a LoginException.
                user = authenticateAndAuthorize(request, receiveStartTime);
            }
            catch (LoginException e)
            {
            	DrummondEventMonitor.getInstance().setMessageReceivedError(e.getMessage());
                // A login failure answers 401 with a Basic challenge instead of an MDN, and
                // returns before the body is read. No worker exists yet, so there is nothing to
                // clean up.
                response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                response.setHeader("WWW-Authenticate", "Basic realm=\"AS2\"");
                return;
            }

            // This second timestamp, taken after login, is the start time that the receive and MDN
            // events use.
            long processStartTime = System.currentTimeMillis();

            // The context carries the authenticated user to the context builder and to the writer,
            // which checks permissions and stores the files.
            AS2MessageWorkerContext workerContext = new AS2MessageWorkerContext();
            workerContext.setUser(user);

            // Declared outside the try so the catch blocks can build an MDN from the message and
            // the finally can clean up the worker.
            ASMessageWorker worker = null;
            AS2Message message = null;
            try
            {
                // create AS2Message object
                message = buildIncomingMessage(request, response);

                // build the context
                ASProcessMessageContextBuilder builder = new ASProcessMessageContextBuilder(workerContext, message);
                // build() must run before getAsProcessMessageWorkerContext is read below, because
                // the worker is constructed from what build produces.
                builder.build();

                // process the AS2 message
                worker = new ASMessageWorker(builder.getAsProcessMessageWorkerContext());
                worker.setMessage(message);

                AS2MessageWorkerWriter writer = new AS2MessageWorkerWriter(workerContext);

                // check that we have permissions to unpack the message
                writer.validatePermissions();

                // This try/finally makes the Drummond test bookkeeping run whether processing and
                // storing succeed or throw. Any exception still propagates to the outer catches.
                try
                {
                    // Processing happens before storing. storeFiles takes the message from the
                    // worker, not the local reference.
                    worker.processMessage();

                    // send file to destination
                    writer.storeFiles(worker.getMessage(), WebUserSessionUtilities.getWebUserSession(request, user));
                }
                finally
                {
                    // Only in a Drummond test case: the receive transport is closed, and the
                    // received status is reported together with whether an MDN was requested.
                    if (ProjectContext.getInstance().getDrummondEventMonitor().isTestCase())
                    {
                        // Only the test-case branch of buildIncomingMessage stores a data source
                        // on the message, and only that type has a transport to close.
                        if (message.getDataSource() != null
                            && message.getDataSource() instanceof HttpDrummondDataSource)
                        {
                            ((HttpDrummondDataSource) (message.getDataSource())).closeTransport();
                        }
                        // An MDN counts as requested when the message carries any MDN type.
                        ProjectContext.getInstance().getDrummondEventMonitor().setMdnRequested( (message.getMdnType() != null));
                        ProjectContext.getInstance().getDrummondEventMonitor().reportReceivedStatus();
                    }
                }

                // send mdn
                try
                {
                    // A null exception tells sendMdn to build a "processed" MDN for a successful
                    // receive.
                    sendMdn(request, response, message, processStartTime, user, null);
                }
                catch (Exception e)
                {
                    // Once the response is committed, the status can no longer change, so the
                    // error is only logged. Before that point it is rethrown to the container
                    // wrapped in ServletException.
                    if (response.isCommitted())
                    {
                        LOGGER.error(e.getMessage(), e);
                    }
                    else
                    {
                        throw new ServletException(e);
                    }
                }
            }
            catch (ASException e)
            {
                // Send mdn with error message
                try
                {
                    // An ASException from processing still gets an MDN, built from the exception's
                    // notes and error type, so the sender learns of the failure.
                    sendMdn(request, response, message, processStartTime, user, e);
                    return;
                }
                catch (Exception ex)
                {
                    // The same rule as the success path applies: a committed response can only be
                    // logged; otherwise the error goes to the container.
                    if (response.isCommitted())
                    {
                        LOGGER.error(ex.getMessage(), ex);
                        return;
                    }
                    else
                    {
                        throw new ServletException(ex);
                    }
                }
            }
            catch (NoAS2RecipientFoundException e)
            {
                // No MDN is sent here since there is no recipient info for MDN sending (signing, encryption, etc.)

                message.setMdnType(null);
                // These flags, together with the MDN type cleared above, record that no MDN was
                // requested, sent or signed, so the failure event fired below reports the message
                // that way.
                message.setMdnSent(false);
                message.setMdnSigned(false);

                // log failed
                AS2EventUtilities.fireAs2MessageReceiveFailedEvent(AS2Service.getInstance(), request, message,
                    processStartTime, e.getMessage());

                LOGGER.error(e.getMessage(), e);
                // The sender gets a bare 400 with no MDN body.
                response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            }
            catch (Exception e)
            {
            	// Any other failure is recorded for the Drummond monitor and reaches the container
            	// as a ServletException.
            	DrummondEventMonitor.getInstance().setMessageReceivedError(e.getMessage());
                throw new ServletException(e);
            }
            finally
            {
                // worker stays null when the failure happened before it was created, for example
                // while building the message or its context.
                if (worker != null)
                {
                    worker.cleanUp();
                }
            }
        }
        finally
        {
            // Invalidate the session so subsequent requests will cause
            // a new session to be created.
            HttpSession session = request.getSession(false);
            // getSession(false) does not create a session. One exists here only if authorizeUser
            // ran, which calls getSession(), or if the container made one earlier.
            if (session != null)
            {
                session.invalidate();
            }
        }
    }

    /**
     * Handles authentication/authorization
     *
     * @param request
     *            The servlet request object
     * @return WebUserVO
     * @throws LoginException
     *             If authentication or authorization fails.
     */
    private WebUserVO authenticateAndAuthorize(HttpServletRequest request, long receiveStartTime) throws LoginException
    {
        WebUserVO user = null;

        String authHeader = request.getHeader("Authorization");
        // This is the chain the servlet container exposes when the TLS client presented a
        // certificate; it is null when no client certificate was sent.
        X509Certificate[] chain = (X509Certificate[]) request.getAttribute("javax.servlet.request.X509Certificate");

        // message for the successful login event
        String loginSuccessfulMsg = null;

        // The order of precedence is the Authorization header, then a client certificate, then
        // bypass by AS2-From. A request carrying both a header and a certificate goes to
        // basicAuthentication, which looks at the certificate only when the user's auth type is
        // BOTH.
        if (!StringUtilities.isEmpty(authHeader))
        {
            // Authorization header field present. BasicAuthentication may be specified, or "both" may be set to yes (requiring cert)
            user = basicAuthentication(request, receiveStartTime, authHeader, chain);

            // basicAuthentication has already rejected CERTIFICATE users, so only the wording of
            // the success message depends on whether the type is BOTH.
            if (AuthType.BOTH.getCode().equals(user.getGas2AuthType()))
            {
                loginSuccessfulMsg = MessageFormat.format(getBundleString("info.auth.dual"), user.getName());
            }
            else
            {
                loginSuccessfulMsg = MessageFormat.format(getBundleString("info.auth.basic"), user.getName());
            }
        }
        else if (chain != null)
        {
            // Only client certificate is present
            user = certificateAuthentication(request, receiveStartTime, chain);
            loginSuccessfulMsg = MessageFormat.format(getBundleString("info.auth.cert"), user.getName());
        }
        else
        {
            // both are null, bypass for AS2.  If authentication is required, we handle this after retrieving user
            user = bypassAuthentication(request, receiveStartTime);
            loginSuccessfulMsg = MessageFormat.format(getBundleString("info.auth.bypass"), user.getName());
        }

        // Authorization runs after whichever authentication path succeeded. Its failures get their
        // login-failed event here, whereas the authentication helpers report their own failures.
        try
        {
            // do authorization
            authorizeUser(request, user);

            AS2EventUtilities.fireAs2LoginSuccessfulEvent(AS2Service.getInstance(), request,
                receiveStartTime, loginSuccessfulMsg);
        }
        catch (LoginException e)
        {
            AS2EventUtilities.fireAs2LoginFailedEvent(AS2Service.getInstance(), request,
                receiveStartTime, user.getName(), e.getMessage(), e);

            throw e;
        }

        return user;
    }

    /**
     * Performs BASIC authentication and validates the client certificate if dual authentication is set for the
     * user.
     *
     * @param request
     * @param receiveStartTime
     * @param authHeader
     * @param chain
     * @return WebUserVO
     *
     * @throws LoginException if authentication fails
     */
    private WebUserVO basicAuthentication(HttpServletRequest request, long receiveStartTime, String authHeader,
        X509Certificate[] chain) throws LoginException
    {
        WebUserVO user = null;
        String username = null;
        String password = null;
        // Any failure while parsing the header, including runtime exceptions from splitting or
        // decoding, becomes a FailedLoginException in the catch below.
        try
        {
            // A valid header splits on single spaces into exactly two tokens, the scheme and one
            // encoded token. Extra spaces produce more tokens and are rejected.
            String[] tokens = authHeader.split(" ");
            if (tokens.length != 2)
            {
                throw new RuntimeException(getBundleString("error.invalidAuthType"));
            }

            // The scheme comparison ignores case, so "basic" and "BASIC" are both accepted.
            if (!tokens[0].equalsIgnoreCase("basic"))
            {
                throw new RuntimeException(getBundleString("error.invalidAuthType"));
            }

            // The decoded bytes are read as UTF-8 text of the form user:password.
            String tmp = new String(Base64.decodeBase64(tokens[1]), "UTF-8");
            // Only the first colon splits the text, so a password may itself contain colons:
            // "bob:a:b" gives user "bob" and password "a:b".
            int pos = tmp.indexOf(":");
            if (pos == -1)
            {
                throw new RuntimeException(getBundleString("error.invalidAuthHeader"));
            }

            username = tmp.substring(0, pos);
            password = tmp.substring(pos + 1);
        }
        catch (Exception e)
        {
            LOGGER.error(e.getMessage(), e);

            // Failed to authorize the request.
            FailedLoginException ex = new FailedLoginException(e.getMessage());

            // log event
            AS2EventUtilities.fireAs2LoginFailedEvent(AS2Service.getInstance(), request, receiveStartTime, username,
                e.getMessage(), ex);
            // username is assigned only after every check in the block has passed, so this event
            // always receives null as the name.
            throw ex;
        }

        // log in so we can gets user's details, such as HomeDirectory and other information
        try
        {
            // The address is built from the client's remote address and port and handed to the
            // login context.
            InetSocketAddress localAddress = new InetSocketAddress(request.getRemoteAddr(), request.getRemotePort());
            // The listener lookup uses the request, so the login context knows which listener
            // received the message.
            GHTTPSListenerInfo listenerInfo = GHTTPSListenerInfoCache.getInstance().findInfoByAddress(request);

            // log in the user
            WebClientLoginContext loginContext = new WebClientLoginContext(username, password, localAddress,
                listenerInfo);
            // This call performs the credential check. Its return value is not used; the user's
            // details are loaded separately below by name.
            LoginMethods.getCache().loginWebUser(loginContext);
        }
        catch (LoginException e)
        {
            AS2EventUtilities.fireAs2LoginFailedEvent(AS2Service.getInstance(), request, receiveStartTime, username,
                e.getMessage(), e);

            // A login that has just disabled the account also raises an account-disabled event
            // after the failure event.
            if (e instanceof AccountJustDisabledException)
            {
                AS2EventUtilities.fireAs2AccountDisabledEvent(AS2Service.getInstance(), request, receiveStartTime,
                    username);            	
            }
            
            throw e;
        }

        try
        {
            // Details are loaded only after a successful login. An UnexpectedLoginException from
            // this load is logged, reported as a login failure and rethrown.
            user = WebUserLoginUtilities.getWebUserDetails(username);

            // add principal
            DefaultWebUserPrincipal principal = new DefaultWebUserPrincipal();
            principal.setId(user.getId());
            principal.setName(user.getName());
            // The principal keeps the password from the header. The certificate and bypass paths
            // set only id and name.
            principal.setPassword(password);
            user.setDefaultWebUserPrincipal(principal);
        }
        catch (UnexpectedLoginException ex)
        {
            LOGGER.error(ex.getMessage(), ex);

            // log event
            AS2EventUtilities.fireAs2LoginFailedEvent(AS2Service.getInstance(), request, receiveStartTime, username,
                ex.getMessage(), ex);

            // this shouldn't happen since we just logged in
            throw ex;
        }

        // The user's auth type decides the rest. CERTIFICATE users may not log in by password,
        // BOTH users must also present a matching certificate, and any other type is accepted on
        // the password alone.
        if (AuthType.CERTIFICATE.getCode().equals(user.getGas2AuthType()))
        {
            // if Basic Authentication is attempted but server is set for cert auth, auth should fail
            String reason = getBundleString("error.passAuthNotAllowed");
            GenericLoginException ex = new GenericLoginException(reason);

            // log info
            AS2EventUtilities.fireAs2LoginFailedEvent(AS2Service.getInstance(), request, receiveStartTime, username,
                reason, ex);
            throw ex;
        }
        else if (AuthType.BOTH.getCode().equals(user.getGas2AuthType()))
        {
            // Dual authentication needs at least one certificate, because chain[0] is read below.
            if (chain == null || chain.length == 0)
            {
                String errorMsg = getBundleString("error.dualAuthRequired");
                GenericLoginException ex = new GenericLoginException(errorMsg);

                // log info
                AS2EventUtilities.fireAs2LoginFailedEvent(AS2Service.getInstance(), request, receiveStartTime, username,
                    errorMsg, ex);
                throw ex;
            }

            // Server setting requires dual authentication (password and cert)
            String fingerprint = null;
            try
            {
                // Only the first certificate in the chain, the client's own, is fingerprinted and
                // compared with the stored fingerprint.
                CertificateInfo certInfo = new CertificateInfo(chain[0]);
                fingerprint = certInfo.getSha1Fingerprint();
            }
            catch (Exception ex)
            {
                LOGGER.error(ex.getMessage(), ex);

                FailedLoginException le = new FailedLoginException(ex.getMessage(), ex);

                // log info
                AS2EventUtilities.fireAs2LoginFailedEvent(AS2Service.getInstance(), request, receiveStartTime, "",
                    getBundleString("error.certificateInfo"), le);
                throw le;
            }

            // Now test against server setting
            if (!user.getAs2Fingerprint().equalsIgnoreCase(fingerprint))
            {
                String reason = MessageFormat.format(getBundleString("error.fingerprintMismatch"),
                    user.getAs2Fingerprint(), fingerprint);
                GenericLoginException ex = new GenericLoginException(reason);

                // log info
                AS2EventUtilities.fireAs2LoginFailedEvent(AS2Service.getInstance(), request, receiveStartTime, username,
                    reason, ex);
                throw ex;
            }

            try
            {
                // checkValidity throws when the current time lies outside the certificate's
                // validity period, whether the certificate has expired or is not yet valid.
                chain[0].checkValidity();
            }
            catch (Exception e)
            {
                LOGGER.error(e.getMessage(), e);

                String errorMessage = MessageFormat.format(getBundleString("error.certValidity"), e.getMessage());
                GenericLoginException loginException = new GenericLoginException(errorMessage);

                // raise failure event
                AS2EventUtilities.fireAs2LoginFailedEvent(AS2Service.getInstance(), request, receiveStartTime,
                    user.getName(), errorMessage, loginException);
                throw loginException;
            }

            // Trust is checked in the client context. The user's settings decide whether the
            // username is matched against the DN and whether email addresses are matched against
            // the SAN or DN.
            EnumSet<CertificateTrustContext> trustContexts = EnumSet.of(CertificateTrustContext.CLIENT);

            try
            {
                CertificateTrustPolicy policy = new CertificateTrustPolicy();
                policy.setContexts(trustContexts);
                policy.setCheckingUsernameAgainstDn(user
                    .isValidateDnUserName(UserSANDNValidationType.AS2_USERNAME));
                policy.setCheckingEmailsAgainstSanDn(user
                    .isValidateSanDnEmailAddress(UserSANDNValidationType.AS2_EMAIL));

                CertificateTrustSubject subject = new CertificateTrustSubject();
                subject.setUsername(user.getName());
                subject.setEmail(user.getEmail());

                // Chain trust and the optional name and email matches are checked together. Any
                // CertificateException becomes a login failure carrying its message.
                CertificateTrustUtilities.checkClientCertifciateChainAfterHandshake(chain, policy, subject);
            }
            catch (CertificateException e)
            {
                GenericLoginException loginException = new GenericLoginException(e.getMessage());

                // raise failure event
                AS2EventUtilities.fireAs2LoginFailedEvent(AS2Service.getInstance(), request, receiveStartTime,
                    user.getName(), loginException.getMessage(), loginException);
                throw loginException;
            }
        }
        // else related value is AuthType.PASSWORD
        return user;
    }

    /**
     * Authenticates user by cert only
     *
     * @param request
     * @param receiveStartTime
     * @param chain
     * @return WebUserVO
     * @throws LoginException if authentication fails
     */
    private WebUserVO certificateAuthentication(HttpServletRequest request, long receiveStartTime,
        X509Certificate[] chain) throws LoginException
    {
        WebUserVO user = null;

        String fingerprint = null;
        String as2Id = null;
        String cleanedAs2Id = null;

        // The de-enveloped AS2-From value is passed with the certificate fingerprint to the user
        // lookup below.
        as2Id = request.getHeader("as2-from");
        cleanedAs2Id = AS2Utilities.deenvelopHeader(as2Id);

        try
        {
            // The caller reaches this method only with a non-null chain. The fingerprint of the
            // first certificate identifies the user.
            CertificateInfo certInfo = new CertificateInfo(chain[0]);
            fingerprint = certInfo.getSha1Fingerprint();
        }
        catch (Exception e)
        {
            LOGGER.error(e.getMessage(), e);

            FailedLoginException le = new FailedLoginException(e.getMessage(), e);

            // log info
            AS2EventUtilities.fireAs2LoginFailedEvent(AS2Service.getInstance(), request, receiveStartTime, "",
                getBundleString("error.certificateInfo"), le);
            throw le;
        }

        try
        {
            // Exactly one user must match the fingerprint and AS2 id. No match raises
            // NoDataFoundException and several matches raise DataIntegrityException; both are
            // handled below.
            user = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getWebUserDAO().findWebUserByAS2Fingerprint(
                fingerprint, cleanedAs2Id);

            // add principal
            DefaultWebUserPrincipal principal = new DefaultWebUserPrincipal();
            principal.setId(user.getId());
            principal.setName(user.getName());
            user.setDefaultWebUserPrincipal(principal);

            // This path does not call the login cache that basic authentication uses, so the
            // user's virtual file system is loaded directly.
            WebUserLoginUtilities.loadWebUserVirtualFileSystem(user);

        }
        catch (NoDataFoundException ex)
        {
            // The message includes both the fingerprint and the AS2 id, so the failure event shows
            // which pair found no user.
            String errorMsg = MessageFormat.format(getBundleString("error.noUserForAS2Fingerprint"), fingerprint,
                cleanedAs2Id);

            FailedLoginException le = new FailedLoginException(errorMsg);

            // log info
            AS2EventUtilities.fireAs2LoginFailedEvent(AS2Service.getInstance(), request, receiveStartTime, "", errorMsg,
                le);
            throw le;
        }
        catch (DataIntegrityException ex)
        {
            String errorMsg = MessageFormat.format(getBundleString("error.tooManyUsersForAS2Fingerprint"), fingerprint,
                cleanedAs2Id);

            FailedLoginException le = new FailedLoginException(errorMsg);

            // log info
            AS2EventUtilities.fireAs2LoginFailedEvent(AS2Service.getInstance(), request, receiveStartTime, "", errorMsg,
                le);
            throw le;
        }
        catch (DAOException ex)
        {
            LOGGER.error(ex.getMessage(), ex);

            // A database error becomes UnexpectedLoginException, unlike the no-match and
            // many-match cases, which become FailedLoginException.
            UnexpectedLoginException le = new UnexpectedLoginException(ex.getMessage(), ex);

            // log info
            AS2EventUtilities.fireAs2LoginFailedEvent(AS2Service.getInstance(), request, receiveStartTime, "",
                ex.getMessage(), le);
            throw le;
        }

        // Validity is checked only after the lookup, so the failure event can carry the user's
        // name.
        try
        {
            // Check expiry on client cert
            chain[0].checkValidity();
        }
        catch (Exception e)
        {
            LOGGER.error(e.getMessage(), e);

            String errorMessage = MessageFormat.format(getBundleString("error.certValidity"), e.getMessage());
            GenericLoginException loginException = new GenericLoginException(errorMessage);

            // raise failure event
            AS2EventUtilities.fireAs2LoginFailedEvent(AS2Service.getInstance(), request, receiveStartTime,
                user.getName(), errorMessage, loginException);

            throw loginException;
        }

        // This mirrors the basic path. PASSWORD users may not log in by certificate, and BOTH
        // users must also send the Authorization header, so a certificate-only login succeeds only
        // for other auth types.
        if (AuthType.PASSWORD.getCode().equals(user.getGas2AuthType()))
        {
            // if Cert Authentication is attempted but server is set for Password auth, auth should fail
            String reason = getBundleString("error.certAuthNotAllowed");
            GenericLoginException ex = new GenericLoginException(reason);

            // log info
            AS2EventUtilities.fireAs2LoginFailedEvent(AS2Service.getInstance(), request, receiveStartTime,
                user.getName(), reason, ex);
            throw ex;
        }
        else if (AuthType.BOTH.getCode().equals(user.getGas2AuthType()))
        {
            String reason = getBundleString("error.dualAuthRequired");
            GenericLoginException ex = new GenericLoginException(reason);

            // log info
            AS2EventUtilities.fireAs2LoginFailedEvent(AS2Service.getInstance(), request, receiveStartTime,
                user.getName(), reason, ex);
            throw ex;
        }

        // The client's remote address and port feed the IP restriction check below.
        String localAddress = request.getRemoteAddr();
        int localPort = request.getRemotePort();

        InetSocketAddress inetAddress = new InetSocketAddress(localAddress, localPort);

        // The IP, active session, account limit and domain checks run one by one, and the first
        // failure stops the login with a failure event.
        try
        {
            // check IP -- for client, so only need to check web user IP
            WebUserLoginUtilities.checkIP(user, inetAddress);

            // check active sessions limit
            WebUserLoginUtilities.checkSessions(user);

            // check account type limits
            WebUserLoginUtilities.checkLimits(user);

            // check domain restriction
            GHTTPSListenerInfo lInfo = GHTTPSListenerInfoCache.getInstance().findInfoByAddress(request);
            WebUserLoginUtilities.checkDomainRestriction(user, lInfo);
        }
        catch (LoginException e)
        {
            // raise failure event
            AS2EventUtilities.fireAs2LoginFailedEvent(AS2Service.getInstance(), request, receiveStartTime,
                user.getName(), e.getMessage(), e);
            throw e;
        }

        // now let's check validation that user specified
        EnumSet<CertificateTrustContext> trustContexts = EnumSet.of(CertificateTrustContext.CLIENT);

        // The trust check is the same as in the dual path, but here the CertificateException is
        // kept as the cause of the login exception.
        try
        {
            CertificateTrustPolicy policy = new CertificateTrustPolicy();
            policy.setContexts(trustContexts);
            policy.setCheckingUsernameAgainstDn(user.isValidateDnUserName(UserSANDNValidationType.AS2_USERNAME));
            policy.setCheckingEmailsAgainstSanDn(user
                .isValidateSanDnEmailAddress(UserSANDNValidationType.AS2_EMAIL));

            CertificateTrustSubject subject = new CertificateTrustSubject();
            subject.setUsername(user.getName());
            subject.setEmail(user.getEmail());

            CertificateTrustUtilities.checkClientCertifciateChainAfterHandshake(chain, policy, subject);
        }
        catch (CertificateException e)
        {
            GenericLoginException loginException = new GenericLoginException(e.getMessage(), e);

            // raise failure event
            AS2EventUtilities.fireAs2LoginFailedEvent(AS2Service.getInstance(), request, receiveStartTime,
                user.getName(), loginException.getMessage(), loginException);
            throw loginException;
        }

        return user;
    }

    /**
     * Returns user if authenticated
     *
     * @param request
     * @param receiveStartTime
     * @return WebUserVO
     * @throws LoginException if authentication failed
     */
    private WebUserVO bypassAuthentication(HttpServletRequest request, long receiveStartTime) throws LoginException
    {
        WebUserVO user = null;
        String as2Id = null;
        String recipientAs2Id = null;
        String cleanedAs2Id = null;
        String cleanedRecipientAs2Id = null;

        // Both ids are de-enveloped. AS2-From finds the candidate users, and AS2-To names the
        // recipient whose setting applies when a user has none.
        as2Id = request.getHeader("as2-from");
        cleanedAs2Id = AS2Utilities.deenvelopHeader(as2Id);

        recipientAs2Id = request.getHeader("as2-to");
        cleanedRecipientAs2Id = AS2Utilities.deenvelopHeader(recipientAs2Id);

        // this call may return multiple matches
        try
        {
            // One AS2 id may match several users; the branches below choose at most one.
            List<WebUserVO> list = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getWebUserDAO()
                .findWebUsersByAS2ID(cleanedAs2Id);
            // Zero matches fail at once, with an empty username in the event because no user is
            // known.
            if (list.size() == 0)
            {
                // no user matched.  Fail.
                String errorMsg = MessageFormat.format(getBundleString("error.authIDNotFound"), cleanedAs2Id);
                LoginException le = new GenericLoginException(errorMsg);

                // log info
                AS2EventUtilities.fireAs2LoginFailedEvent(AS2Service.getInstance(), request, receiveStartTime, "",
                    le.getMessage(), le);
                throw le;
            }
            else if (list.size() == 1)
            {
                // we have one match.  If auth is required at the user level, then fail.
                user = list.get(0);
                // A single match is used only when it does not require authentication. Otherwise
                // the sender would have had to send credentials or a certificate.
                if (isAs2AuthenticationRequired(user, cleanedRecipientAs2Id))
                {
                    // fail. Auth required
                    String errorMsg = getBundleString("error.authRequired");
                    LoginException le = new GenericLoginException(errorMsg);

                    // log info
                    AS2EventUtilities.fireAs2LoginFailedEvent(AS2Service.getInstance(), request, receiveStartTime,
                        user.getName(), le.getMessage(), le);
                    throw le;
                }
            }
            else
            {
                // more than one user found.  If only one match has
                // auth type = none, then we'll use this.
                int authCount = 0;
                // Counts the candidates that allow access without authentication and keeps the
                // last one found. For example, three matches where only the second allows bypass
                // give authCount 1 and select the second.
                Iterator<WebUserVO> iter = list.iterator();
                while (iter.hasNext())
                {
                    WebUserVO temp = iter.next();
                    if (!isAs2AuthenticationRequired(temp, cleanedRecipientAs2Id))
                    {
                        // this user is ok to user
                        authCount++;
                        user = temp;
                    }
                }

                // No candidate allows bypass, so login fails.
                if (authCount == 0)
                {
                    // fail.  Bypass not set for authentication.
                    String errorMsg = MessageFormat.format(getBundleString("error.bypassAuthNotFound"), cleanedAs2Id);
                    LoginException le = new GenericLoginException(errorMsg);

                    // log info
                    AS2EventUtilities.fireAs2LoginFailedEvent(AS2Service.getInstance(), request, receiveStartTime, "",
                        le.getMessage(), le);
                    throw le;
                }

                // Two or more candidates allowing bypass are ambiguous, so the login fails instead
                // of picking one.
                if (authCount > 1)
                {
                    // fail.  Multiple users found for as2ID.
                    String errorMsg = MessageFormat.format(getBundleString("error.bypassAuthAmbig"), cleanedAs2Id);
                    LoginException le = new GenericLoginException(errorMsg);

                    // log info
                    AS2EventUtilities.fireAs2LoginFailedEvent(AS2Service.getInstance(), request, receiveStartTime, "",
                        le.getMessage(), le);
                    throw le;
                }
            }
        }
        catch (DAOException ex)
        {
            LOGGER.error(ex.getMessage(), ex);

            UnexpectedLoginException le = new UnexpectedLoginException(ex.getMessage(), ex);

            // log info
            AS2EventUtilities.fireAs2LoginFailedEvent(AS2Service.getInstance(), request, receiveStartTime, "",
                le.getMessage(), le);
            throw le;
        }

        // add principal
        DefaultWebUserPrincipal principal = new DefaultWebUserPrincipal();
        // user is set here, because every branch that would leave it null has thrown.
        principal.setId(user.getId());
        principal.setName(user.getName());
        user.setDefaultWebUserPrincipal(principal);

        String localAddress = request.getRemoteAddr();
        int localPort = request.getRemotePort();

        InetSocketAddress inetAddress = new InetSocketAddress(localAddress, localPort);

        // The same restriction checks as in certificate login run here, in the same order,
        // stopping at the first failure.
        try
        {
            // check IP -- for client, so only need to check web user IP
            WebUserLoginUtilities.checkIP(user, inetAddress);

            // check active sessions limit
            WebUserLoginUtilities.checkSessions(user);

            // check account type limits
            WebUserLoginUtilities.checkLimits(user);

            // check domain restriction
            GHTTPSListenerInfo lInfo = GHTTPSListenerInfoCache.getInstance().findInfoByAddress(request);
            WebUserLoginUtilities.checkDomainRestriction(user, lInfo);
        }
        catch (LoginException e)
        {
            // raise failure event
            AS2EventUtilities.fireAs2LoginFailedEvent(AS2Service.getInstance(), request, receiveStartTime,
                user.getName(), e.getMessage(), e);
            throw e;
        }

        // The file system is loaded only after all restriction checks have passed.
        WebUserLoginUtilities.loadWebUserVirtualFileSystem(user);
        return user;
    }

    /**
     * Returns true if authentication is required
     *
     * @param user
     * @param recipientId
     * @return boolean true if authentication is required
     */
    public boolean isAs2AuthenticationRequired(WebUserVO user, String recipientId)
    {
        // The result defaults to required. Only an explicit "0" at user level, or a recipient that
        // does not require authentication, turns it off.
        boolean isRequired = true;

        // first see if auth is set at the user level
        if (!StringUtilities.isEmpty(user.getAs2RequireAuthentication()))
        {
            // Any other non-empty user value, such as "1", means authentication is required, and
            // the recipient is not consulted.
            if (user.getAs2RequireAuthentication().equalsIgnoreCase("0"))
            {
                // auth not required at user level
                isRequired = false;
            }
            // else auth is required by the user setting

        }
        else
        {
            // try to use recipient
            try
            {
                AS2RecipientVO recipient = GHTTPSSettings.getCurrentSettings().getAs2Recipient(
                    AS2Utilities.deenvelopHeader(recipientId));

                // With no user setting, the recipient named by AS2-To decides. An unknown
                // recipient leaves authentication required through the catch below.
                isRequired = recipient.isRequireAuthentication();
            }
            catch (NoAS2RecipientFoundException e)
            {
                // recipient not found on this server; authentication required
                isRequired = true;
            }
        }

        return isRequired;
    }


    /**
     * Sends MDN.  If not processed successfully send MDN with error
     * @param request
     * @param response
     * @param message
     * @param receiveStartTime
     * @param user
     * @param asEx the processing error, or null if the message was processed successfully
     * @throws Exception
     */
    private void sendMdn(HttpServletRequest request, HttpServletResponse response, AS2Message message,
        long receiveStartTime, WebUserVO user, ASException asEx) throws Exception
    {
        AS2MdnWorker mdnWorker = new AS2MdnWorker();
        ASMessageMdn mdn = null;
        AS2RecipientVO recipient = null;

        try
        {
            // The MDN settings come from the recipient addressed by the message's To id.
            recipient = GHTTPSSettings.getCurrentSettings()
                .getAs2Recipient(AS2Utilities.deenvelopHeader(message.getToId()));
        }
        catch (NoAS2RecipientFoundException e)
        {
            // fall back to a default recipient
            recipient = GHTTPSSettings.getCurrentSettings().createDefaultAS2Recipient();
            // The fallback recipient never keeps receipts, so no MDN bytes are stored on the
            // message for an unconfigured recipient.
            recipient.setKeepReceipts(false);
        }

        try
        {
            // A null exception means processing succeeded; a non-null one goes straight to
            // sendFailedMdn.
            if (asEx == null)
            {
                // The severity stays INFO when no MDN is produced; otherwise it takes the MDN's
                // own severity.
                Message.Severity severity = Message.Severity.INFO;

                // Triggers run only when an MDN will be sent, under the same conditions that the
                // sending branches below test.
                if (shouldRunTriggers(message, user, recipient))
                {
                    // fire new event
                    WebUserSession webUserSession = WebUserSessionUtilities.getWebUserSession(request, user);

                    // transfer over files
                    message.setFileList(buildProjectFileList(user.getDomain().getId(), message.getPhysicalFiles(), user
                        .getDefaultWebUserPrincipal()));

                    // run triggers and put into mdn notes
                    BeforeAS2MDNSendEvent beforeSendMdnEvent = new BeforeAS2MDNSendEvent(AS2Service.getInstance(),
                        webUserSession, user.getDomain().getId(), message);
                    // Before-event triggers may deny the message. A denial turns the MDN into an
                    // error MDN carrying the trigger's reason.
                    BeforeTriggerResponse beforeTriggerResponse = TriggerExecutor.getInstance().processBeforeEvent(
                        beforeSendMdnEvent);

                    if (beforeTriggerResponse.isDenied())
                    {
                        String tempError = MessageFormat.format(getBundleString("error.as2MessageDenied"),
                            String.valueOf(beforeTriggerResponse.getJobId()), beforeTriggerResponse.getReason());

                        // The denial reason becomes the MDN notes, while the formatted text with
                        // the job id goes to the failure event.
                        sendFailedMdn(request, response, message, user, recipient, receiveStartTime,
                            beforeTriggerResponse.getReason(), DispositionErrorType.PROCESSING_ERROR, tempError);
                        // The finally below still reports the MDN send status on this early
                        // return.
                        return;
                    }
                }

                try
                {
                    // The signature format comes from the user and recipient settings and is used
                    // for either kind of MDN.
                    SignatureAlgorithmFormat defFormat = ASUtilities.getSignatureAlgFormat(user, recipient);
                    // A synchronous MDN takes priority: when the message asks for one, the async
                    // URL is ignored.
                    if (message.getMdnType() != null && message.getMdnType().equals(MdnType.SYNCRONOUS))
                    {
                        mdn = createMdn(mdnWorker, message, user, defFormat, null, null);

                        // stream back mdn
                        sendSyncMDN(response, mdn);
                        message.setMdnSent(true);
                    }
                    else if (message.getAsyncMdnUrl() != null)
                    {
                        // check if approved
                        boolean isMdnApproved = false;
                        // For async approval, a non-empty user setting wins and approves only when
                        // it is "1"; otherwise the recipient's auto-approval flag decides. For
                        // example, a user value of "0" with an auto-approving recipient sends no
                        // MDN.
                        if (!StringUtilities.isEmpty(user.getAs2MdnApprovalAutomatic()))
                        {
                            isMdnApproved = user.getAs2MdnApprovalAutomatic().equals("1");
                        }
                        else if (recipient.isAutoAsyncMdnApproval())
                        {
                            isMdnApproved = true;
                        }

                        // An unapproved async MDN leaves mdn null, so the message is logged as
                        // received with INFO severity and no MDN is sent.
                        if (isMdnApproved)
                        {
                            mdn = sendAsyncMDN(response, mdnWorker, message, user, defFormat, null, null);
                        }
                    }

                    if (mdn != null)
                    {
                        severity = mdn.getLogSeverity();

                        // MDN bytes are copied into the message only when the recipient keeps
                        // receipts.
                        if (recipient.isKeepReceipts())
                        {
                            // store mdn in message for storage to mdn folder
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            mdn.getData().writeTo(bos);

                            message.setMdnBytes(bos.toByteArray());
                        }
                    }

                    // log info
                    AS2EventUtilities.fireAs2MessageReceiveSuccessfulEvent(AS2Service.getInstance(), request, message,
                        severity, receiveStartTime, null);
                }
                catch (Exception e)
                {
                	// These errors arise after processing succeeded. They are logged and reported
                	// as a receive failure, and are not rethrown to doPost.
                	DrummondEventMonitor.getInstance().setMDNSendError(e.getMessage());
                	
                    // problem creating or sending mdn. log problem
                    LOGGER.error(getBundleString("error.mdnSendFailed"));
                    LOGGER.error(e.getMessage(), e);

                    // When the MDN was created before the failure, for example when sending it
                    // failed, its bytes are still kept if the recipient keeps receipts.
                    if (mdn != null && mdn.getData() != null && recipient.isKeepReceipts())
                    {
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        mdn.getData().writeTo(bos);

                        message.setMdnBytes(bos.toByteArray());
                    }

                    AS2EventUtilities.fireAs2MessageReceiveFailedEvent(AS2Service.getInstance(), request, message,
                        receiveStartTime, e.getMessage());
                }
            }
            else
            {
                // For a processing failure, the exception's notes and error type go into the MDN
                // and its message goes to the failure event.
                sendFailedMdn(request, response, message, user, recipient, receiveStartTime, asEx.getMdnNotes(),
                    asEx.getErrorType(), asEx.getMessage());
            }
        }
        finally
        {
            // This runs on every exit, including the early return after a trigger denial.
            DrummondEventMonitor.getInstance().reportMDNSendStatus();
        }
    }

    /**
     * Closes the HTTP response first so the sender's request completes without an MDN body, then
     * builds the MDN and hands it to the worker for asynchronous delivery, and finally marks the
     * message as having had its MDN sent. Because the response is closed before createMdn runs, a
     * failure to create the MDN can no longer change the HTTP status, and callers see the
     * exception on a committed response.
     */
    private ASMessageMdn sendAsyncMDN(HttpServletResponse response, AS2MdnWorker mdnWorker, ASMessage message,
        WebUserVO user, SignatureAlgorithmFormat defFormat, String mdnNotes, DispositionErrorType errorType)
        throws Exception
    {
        // close the response so the sender gets its reply now
        response.getOutputStream().close();

        // first create mdn.  If create fails, throw exception.
        ASMessageMdn mdn = createMdn(mdnWorker, message, user, defFormat, mdnNotes, errorType);

        // send the mdn asynchronously
        mdnWorker.processAsyncMdn(mdn);
        message.setMdnSent(true);

        return mdn;
    }

    /**
     * Converts data files into ProjectFile objects then puts them in a file
     * list.
     *
     * @param domainId
     * @param fileList
     * @param principal
     * @return FileList
     * @throws FileSystemException
     */
    private FileList<BaseFile> buildProjectFileList(int domainId, ArrayList<ASFile> fileList,
        DefaultWebUserPrincipal principal) throws FileSystemException
    {
        // The list is sized to the input count. Each ASFile path is resolved, in input order, to a
        // local or network file within the user's domain, and a FileSystemException from any path
        // aborts the whole list.
        FileList projectFileList = new FileList(fileList.size());
        Iterator<ASFile> iter = fileList.iterator();

        while (iter.hasNext())
        {
            ASFile asFile = iter.next();
            BaseFile file = ProjectFileSystemUtilities.resolveLocalOrNetworkFile(domainId, asFile.getPath(), principal,
                false);

            projectFileList.add(file);
        }

        return projectFileList;
    }

    /**
     * Sends an error MDN using the same synchronous-or-async choice as sendMdn, but without the
     * async approval check. Each outcome fires a receive-failed event: with failMessage when the
     * MDN step completed, or with the send error when it did not. Only an IOException or
     * MessagingException thrown while copying MDN bytes inside the catch can leave this method.
     */
    private void sendFailedMdn(HttpServletRequest request, HttpServletResponse response, AS2Message message,
        WebUserVO user, AS2RecipientVO recipient, long receiveStartTime, String mdnNotes,
        DispositionErrorType errorType, String failMessage) throws IOException, MessagingException
    {
        AS2MdnWorker mdnWorker = new AS2MdnWorker();
        ASMessageMdn mdn = null;

        try
        {
            SignatureAlgorithmFormat defFormat = ASUtilities.getSignatureAlgFormat(user, recipient);
            // A synchronous request is answered in the HTTP response and marked as sent.
            if (message.getMdnType() != null && message.getMdnType().equals(MdnType.SYNCRONOUS))
            {
                mdn = createMdn(mdnWorker, message, user, defFormat, mdnNotes, errorType);

                // stream mdn
                sendSyncMDN(response, mdn);
                message.setMdnSent(true);
            }
            else if (message.getAsyncMdnUrl() != null)
            {
                // Unlike the success path, no approval is checked before an async error MDN is
                // sent.
                mdn = sendAsyncMDN(response, mdnWorker, message, user, defFormat, mdnNotes, errorType);
            }

            // The bytes of a failure MDN are stored only when the recipient keeps receipts.
            if (mdn != null && recipient.isKeepReceipts())
            {
                // store mdn in message for failure
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                mdn.getData().writeTo(bos);

                message.setMdnBytes(bos.toByteArray());
                DrummondEventMonitor.getInstance().reportMDNSendStatus();
            }

            // log info
            AS2EventUtilities.fireAs2MessageReceiveFailedEvent(AS2Service.getInstance(), request, message,
                receiveStartTime, failMessage);
        }
        catch (Exception e)
        {
            LOGGER.error(getBundleString("error.mdnSendFailed"));
            LOGGER.error(e.getMessage(), e);

            // An MDN created before the failure keeps its bytes under the same keep-receipts rule.
            if (mdn != null && mdn.getData() != null && recipient.isKeepReceipts())
            {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                mdn.getData().writeTo(bos);

                message.setMdnBytes(bos.toByteArray());
            }

            // fire event
            AS2EventUtilities.fireAs2MessageReceiveFailedEvent(AS2Service.getInstance(), request, message,
                receiveStartTime, e.getMessage());
        }
    }

    /**
     * Returns true exactly when sendMdn will produce an MDN. That is the case for a synchronous
     * request, or for an async URL whose MDN is approved by the user setting "1" or, when that
     * setting is empty, by the recipient's auto-approval. The same rules are written out in
     * sendMdn, so a change to one must be matched in the other.
     */
    private boolean shouldRunTriggers(ASMessage message, WebUserVO user, AS2RecipientVO recipient)
    {
        boolean rc = false;

        if (message.getMdnType() != null && message.getMdnType().equals(MdnType.SYNCRONOUS))
        {
            rc = true;
        }
        else if (message.getAsyncMdnUrl() != null)
        {
            // check if approved
            boolean isMdnApproved = false;
            if (!StringUtilities.isEmpty(user.getAs2MdnApprovalAutomatic()))
            {
                isMdnApproved = user.getAs2MdnApprovalAutomatic().equals("1");
            }
            else if (recipient.isAutoAsyncMdnApproval())
            {
                isMdnApproved = true;
            }

            if (isMdnApproved)
            {
                rc = true;
            }
        }

        return rc;
    }

    /**
     * Fills a new MDN from the message, with the sender and receiver ids swapped, then lets the
     * worker build its MIME data. The message's signed flag is set from the content type that
     * results.
     */
    private ASMessageMdn createMdn(AS2MdnWorker mdnWorker, ASMessage message, WebUserVO user,
        SignatureAlgorithmFormat defFormat, String mdnNotes, DispositionErrorType errorType) throws Exception
    {
        ASMessageMdn mdn = new ASMessageMdn();

        mdn.setLogSeverity(Message.Severity.INFO);

        mdn.setSubject("Message Disposition Notification");

        // The success form is used only when the notes are empty and the error type is null. Any
        // non-empty notes or any error type selects the error form.
        if (StringUtilities.isEmpty(mdnNotes) && errorType == null)
        {
            mdn.setMdnNotes("The AS2 message has been received successfully.");
            mdn.setStatus(DispositionType.PROCESSED.toString());
        }
        else
        {
            if (mdnNotes == null)
            {
                // Null notes in the error form get a generic text, so the failure prefix is
                // followed by readable words.
                mdnNotes = "Unexpected Processing Error";
            }
            mdn
                .setMdnNotes(AS2Constants.MDN_NOTES_FAILED
                    + mdnNotes);
            // The status text joins the processed disposition, the ERROR modifier and the string
            // form of the error type.
            mdn.setStatus(DispositionType.PROCESSED.toString() + "/" + DispositionModifier.ERROR.toString() + ": "
                + errorType);
        }

        mdn.setAsyncMdnUrl(message.getAsyncMdnUrl());
        // The MDN goes back to the sender: its To is the message's From and its From is the
        // message's To.
        mdn.setToId(message.getFromId());
        mdn.setFromId(message.getToId());
        mdn.setOrigMessageId(message.getOrigMessageId());
        // The MIC and its algorithm, taken from the received message, are carried back in the MDN.
        mdn.setMic(message.getMic());
        mdn.setMicAlgorithm(message.getMicAlgorithm());
        mdn.setActionMode("automatic-action/MDN-sent-automatically");

        // A signature is requested whenever the message carried any MDN protocol importance value,
        // whatever that value is.
        if (message.getMdnProtocolImportance() != null)
        {
            mdn.setSignatureRequested(true);
        }
        else
        {
            mdn.setSignatureRequested(false);
        }

        mdn.setSignatureAlgorithmFormat(defFormat);

        mdnWorker.createMdn(mdn, user);
        // multipart/signed content means the worker produced a signed MDN.
        message.setMdnSigned(mdn.getData().isMimeType("multipart/signed"));

        return mdn;
    }

    /**
     * Serializes the MDN body without the listed headers and sends every MDN header as an HTTP
     * response header instead, then streams the body as the response entity.
     */
    private void sendSyncMDN(HttpServletResponse response, ASMessageMdn mdn) throws IOException, MessagingException,
        ASException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The listed headers are left out of the body bytes because the loop below sends them as
        // HTTP headers.
        mdn.getData().writeTo(bos, new String[]{"Message-ID", "Mime-Version", "Content-Type", "AS2-To", "AS2-From",
            "Connection", "EDIINT-Features", "AS2-Version", "Server", "Date", "Subject"});
        bos.flush();
        bos.close();

        boolean mdcTransport = false;
        PrintWriter mdnTransportWriter = null;
        FileOutputStream mdnTransportOS = null;

        // In a Drummond test case the full HTTP response is also written to a transport file: a
        // status line, the headers, a blank line, then the body.
        if (DrummondEventMonitor.getInstance().isTestCase())
        {
            // send transport
            String sendTransportFilePath = DrummondEventMonitor.getInstance().getSendMDNTransportFilePath();
            mdnTransportOS = new FileOutputStream(new File(sendTransportFilePath));
            // The transport file is written as US-ASCII with CRLF line endings, matching HTTP
            // framing.
            mdnTransportWriter = new PrintWriter(new OutputStreamWriter(mdnTransportOS, "US-ASCII"));
            mdcTransport = true;

            // write first line since tomcat usually writes this
            mdnTransportWriter.write("HTTP/1.1 200 OK\r\n");
        }

        Enumeration<?> headers = mdn.getData().getAllHeaders();
        while (headers.hasMoreElements())
        {
            Header header = (Header) headers.nextElement();
            String key = header.getName();
            // getHeader with a null delimiter returns only the first value of the header.
            String val = mdn.getData().getHeader(key, null);

            if (key.equalsIgnoreCase("content-type") && val != null)
            {
                // Content-Type is folded onto one line for HTTP, and the folded value is also
                // written back into the MDN.
                val = ASUtilities.getContentTypeOnOneLine(val);
                mdn.getData().setHeader("Content-Type", val);
            }

            response.setHeader(key, val);

            if (mdcTransport)
            {
                mdnTransportWriter.write(key);
                mdnTransportWriter.write((": "));
                mdnTransportWriter.write(val);
                mdnTransportWriter.write(("\r\n"));
            }

        }

        InputStream is = null;
        if (mdcTransport)
        {
            // The blank line ends the header block. It is flushed before the body stream writes to
            // the same file.
            mdnTransportWriter.write(("\r\n"));
            mdnTransportWriter.flush();

            is = new DrummondInputStream(new ByteArrayInputStream(bos.toByteArray()), mdnTransportOS);
        }
        else
        {
            is = new ByteArrayInputStream(bos.toByteArray());
        }

        // The body is copied to the response. In test mode it is read through a wrapper that is
        // also given the transport file stream.
        FileUtilities.copy(is, response.getOutputStream());
    }


    /**
     * Creates an AS2Message instance to represent the incoming HTTP(S) request to be handled by the gateway.
     *
     * @param request The HTTP request that resulted in the invocation of this gateway application.
     * @param response The response to the original request.
     *
     * @return An instance of AS2Message.
     *
     * @throws Exception If an exception occurs while processing the request.
     */
    private AS2Message buildIncomingMessage(HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        AS2Message message = new AS2Message();
        MimeBodyPart bodyPart = new MimeBodyPart();

        DataSource dataSource = null;
        // In a Drummond test case the request is read through a data source that records the
        // transport to a file. That source is kept on the message so doPost can close it.
        if (DrummondEventMonitor.getInstance().isTestCase())
        {
            // use drummond logger
            String receiveTransportFilePath = DrummondEventMonitor.getInstance().getReceiveTransportFilePath();
            dataSource = new HttpDrummondDataSource(request, receiveTransportFilePath);
            message.setDataSource(dataSource);
        }
        else
        {
            // The normal data source is not stored on the message, so doPost's transport cleanup
            // applies only to the test-case source.
            dataSource = new HttpDataSource(request);
        }

        // Wrapping the source does not read the body; it is read later through the data handler.
        bodyPart.setDataHandler(new DataHandler(dataSource));
        message.setOriginalPart(bodyPart);

        // Get the headers and add each to the ASMessage object
        Enumeration<?> e = request.getHeaderNames();
        // Every request header except Authorization is copied, so the credentials are not kept on
        // the message.
        while (e.hasMoreElements())
        {
            // Names are lowercased and values trimmed, so a header "AS2-From" with value " a " is
            // stored as "as2-from" with value "a".
            String name = (String) e.nextElement();

            // The following are not added to the message's header
            if (name.equalsIgnoreCase("Authorization"))
            {
                continue;
            }

            // Header names are stored in lowercase
            message.addHeader(name.toLowerCase(), request.getHeader(name).trim());
        }

        return message;
    }


    /**
     * Checks the account in a fixed order: enabled for login, not expired, AS2 allowed. The first
     * failing check throws. Only when all three pass is the user stored in the HTTP session with
     * working directory "/", and doPost invalidates that session at the end of the request.
     */
    public static void authorizeUser(HttpServletRequest request, WebUserVO webUserVO) throws LoginException
    {
        // check to see if user is set for enabled login
        if (!webUserVO.isEnabledForLogin())
        {
            String errorMessage = MessageFormat.format(getBundleString("error.accountDisabled"), webUserVO.getName());
            throw new AccountDisabledException(errorMessage);
        }

        // check if account has expired
        if (webUserVO.isAccountExpired())
        {
            String errorMessage = MessageFormat.format(getBundleString("error.accountExpired"),
                webUserVO.getName());
            throw new AccountExpiredException(errorMessage);
        }

        // check to see if AS2 service is allowed for this web user
        if (!webUserVO.isAS2ServiceAllowed())
        {
            throw new GenericLoginException(getBundleString("error.permissionDenied"));
        }

        // getSession() creates a session when none exists, so a successful authorization always
        // leaves one for doPost to invalidate.
        HttpSession session = request.getSession();
        session.setAttribute("webUserVO", webUserVO);
        session.setAttribute("cwd", "/");
    }

    /**
     * Returns the localized string from the package resources bundle.
     *
     * @param key
     *            The property key name.
     * @return The string for the given key.
     */
    private static String getBundleString(String key)
    {
        // Messages are looked up in the system log locale from the settings, not in the client's
        // locale. A key absent from the bundle throws MissingResourceException.
        return ResourceBundle.getBundle("com.evtenia.dpa.ghttps.AS2Messages",
            DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
    }
}
