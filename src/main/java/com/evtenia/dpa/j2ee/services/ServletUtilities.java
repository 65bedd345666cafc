/*
 * Reads and checks request parameters from plain and multipart servlet requests, logs admin users
 * in by password or by client certificate, checks role and domain access, and writes results as an
 * XML properties document. When a check fails, the helper first writes a status and message to the
 * response through sendResponse. It then either throws ServletValidationException or returns null
 * or false, so the response already holds the failure when the caller sees it. The integer and
 * boolean readers delegate to the string readers, so a missing required value reports the
 * required-parameter error, not a parse error. Failed logins are recorded as admin events through
 * logLoginError instead of being thrown.
 */
package com.evtenia.dpa.j2ee.services;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.security.DefaultUserPrincipal;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.security.AccountDisabledException;
import com.evtenia.dpa.security.AdminClientLoginContext;
import com.evtenia.dpa.security.FailedLoginException;
import com.evtenia.dpa.security.GenericLoginException;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.dpa.security.LoginMethods;
import com.evtenia.dpa.security.LoginUtilities;
import com.evtenia.dpa.security.SecurityMessages;
import com.evtenia.dpa.services.AdminEventUtilities;
import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.data.db.adminlog.SubmittedFromType;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.user.RoleVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.security.crypto.x509.CertificateInfo;
import com.evtenia.security.ssl.trust.CertificateTrustContext;
import com.evtenia.security.ssl.trust.CertificateTrustPolicy;
import com.evtenia.security.ssl.trust.CertificateTrustSubject;
import com.evtenia.security.ssl.util.CertificateTrustUtilities;

import java.io.File;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.FileUploadException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServletUtilities
{
    private static final Logger LOGGER = LoggerFactory.getLogger(ServletUtilities.class);
    
    /**
     * Looks the parameter up on the request. If it is absent, this is an error when isRequired is
     * set, and otherwise returns defaultValue. If it is present but blank and allowEmpty is false,
     * this is also an error. For example, "  " fails with allowEmpty false and comes back as "  "
     * with allowEmpty true.
     */
    public static String getStringParameter(HttpServletRequest req, HttpServletResponse res, String parameterName, boolean isRequired, boolean allowEmpty, String defaultValue) throws ServletValidationException, IOException
    {
        String parameterValue = req.getParameter(parameterName);
        
        if (parameterValue == null)
        {
            if (isRequired)
            {
                String errMsg = ServletMessages.getParameterRequiredError(parameterName);
                // The error result is written before throwing so the client gets the message even
                // though the caller only sees the exception.
                sendResponse(res, "1", errMsg);
                throw new ServletValidationException(errMsg);
            }
            else
            {
                return defaultValue;
            }
        }
        
        // Trimming is used only for this check; the value returned below keeps its surrounding
        // whitespace.
        if (allowEmpty == false && parameterValue.trim().length() < 1)
        {
            String errMsg = ServletMessages.getParameterValueRequiredError(parameterName);
            sendResponse(res, "1", errMsg);
            throw new ServletValidationException(errMsg);
        }
        
        return parameterValue;
    }
 
    /**
     * Multipart counterpart of the request version, with the same absent and blank rules. It scans
     * the parsed items and the first form field with a matching name wins.
     */
    public static String getStringParameter(List<FileItem> fileItems, HttpServletResponse res, String parameterName, boolean isRequired, boolean allowEmpty, String defaultValue) throws ServletValidationException, IOException
    {
        String parameterValue = null;
        
        for (FileItem fi : fileItems)
        {
            // The isFormField test skips uploaded file parts, so a file input that shares the name
            // never supplies a value here.
            if (fi.isFormField() && fi.getFieldName().equals(parameterName))
            {
                // Get the value of the parameter
                parameterValue = fi.getString(DPASettings.getCurrentSettings().getCharacterEncoding()); 
                break; // done
            } 
        }
        
        if (parameterValue == null)
        {
            if (isRequired)
            {
                String errMsg = ServletMessages.getParameterRequiredError(parameterName);
                sendResponse(res, "1", errMsg);
                throw new ServletValidationException(errMsg);
            }
            else
            {
                return defaultValue;
            }
        }
        
        if (allowEmpty == false && parameterValue.trim().length() < 1)
        {
            String errMsg = ServletMessages.getParameterValueRequiredError(parameterName);
            sendResponse(res, "1", errMsg);
            throw new ServletValidationException(errMsg);
        }
        
        return parameterValue;
    }
    
    /**
     * Finds the first uploaded (non-form) part with the given name and copies its contents to a
     * new temporary file, which the caller receives and must manage. A part whose client file name
     * is blank is rejected as a missing value. No matching part, or one with a null file name,
     * counts as absent.
     */
    public static File getFileParameter(List<FileItem> fileItems, HttpServletResponse res, String parameterName, boolean isRequired) throws ServletValidationException, IOException
    {
        FileItem file = null;
        for (FileItem fi : fileItems)
        {
            if (fi.isFormField() == false && fi.getFieldName().equals(parameterName))
            {
                // Check the value of the parameter
                file = fi;
                break;
            } 
        }        
        
        // getName() is the file name sent by the client; a null name means no file was attached to
        // this part.
        if (file != null && file.getName() != null)
        {
            // Make sure their is a value for the file
            if (file.getName().trim().length() < 1)
            {
                String errMsg = ServletMessages.getParameterValueRequiredError(parameterName);
                sendResponse(res, "1", errMsg);
                throw new ServletValidationException(errMsg);
            }
            
            // Write the file to disk
            File localFile = File.createTempFile("goanywhere", ".xml");      
            try
            {
                file.write(localFile);                    
                return localFile;
            }
            catch (Exception ex)
            {
                // Unlike the other failures, a write error is rethrown without an error result
                // being written to the response.
                throw new ServletValidationException(ex.getMessage());
            }              
         }
        else
        {
            // Reached when no matching file part exists or its file name is null.
            if (isRequired)
            {
                String errMsg = ServletMessages.getParameterRequiredError(parameterName);
                sendResponse(res, "1", errMsg);
                throw new ServletValidationException(errMsg);
            }
            else
            {
                return null;
            }            
        }                 
    }
    
    /**
     * Passes allowEmpty false, so a blank value fails as value-required before any parsing. Input
     * like "12a" or "3000000000", which is beyond the int range, makes Integer.parseInt throw
     * NumberFormatException. That exception is reported as an invalid value.
     */
    public static int getIntegerParameter(HttpServletRequest req, HttpServletResponse res, String parameterName, boolean isRequired, int defaultValue) throws ServletValidationException, IOException
    {
        String parameterValue = getStringParameter(req, res, parameterName, isRequired, false, null);
      
        if (parameterValue == null)
        {
            return defaultValue;
        }
        else
        {
            try
            {
                return Integer.parseInt(parameterValue);
            }
            catch (RuntimeException e)
            {
                String errMsg = ServletMessages.getInvalidParameterValueError(parameterName, parameterValue);
                sendResponse(res, "1", errMsg);
                throw new ServletValidationException(errMsg);
            }
        }        
    }
    
    /**
     * Multipart counterpart of the request version, with the same blank and parse-error handling.
     */
    public static int getIntegerParameter(List<FileItem> fileItems, HttpServletResponse res, String parameterName, boolean isRequired, int defaultValue) throws ServletValidationException, IOException
    {
        String parameterValue = getStringParameter(fileItems, res, parameterName, isRequired, false, null);
      
        if (parameterValue == null)
        {
            return defaultValue;
        }
        else
        {
            try
            {
                return Integer.parseInt(parameterValue);
            }
            catch (RuntimeException e)
            {
                String errMsg = ServletMessages.getInvalidParameterValueError(parameterName, parameterValue);
                sendResponse(res, "1", errMsg);
                throw new ServletValidationException(errMsg);
            }
        }        
    }    
    
    /**
     * A blank value is rejected by the string reader. Any RuntimeException from
     * StringUtilities.parseBoolean is turned into an invalid-value error result plus
     * ServletValidationException.
     */
    public static boolean getBooleanParameter(HttpServletRequest req, HttpServletResponse res, String parameterName, boolean isRequired, boolean defaultValue) throws ServletValidationException, IOException
    {
        String parameterValue = getStringParameter(req, res, parameterName, isRequired, false, null);
        
        if (parameterValue == null)
        {
            return defaultValue;
        }       
        
        try
        {
            return StringUtilities.parseBoolean(parameterValue);
        }
        catch (RuntimeException e)
        {
            String errMsg = ServletMessages.getInvalidParameterValueError(parameterName, parameterValue);
            sendResponse(res, "1", errMsg);
            throw new ServletValidationException(errMsg);
        }        
    }
    
    /**
     * Differs from the request version: it asks the string reader to allow empty values. A value
     * that StringUtilities.isEmpty treats as empty then yields defaultValue instead of an error.
     */
    public static boolean getBooleanParameter(List<FileItem> fileItems, HttpServletResponse res, String parameterName, boolean isRequired, boolean defaultValue) throws ServletValidationException, IOException
    {
        String parameterValue = getStringParameter(fileItems, res, parameterName, isRequired, true, null);
        
        if (StringUtilities.isEmpty(parameterValue))
            return defaultValue;       
        
        try
        {
            return StringUtilities.parseBoolean(parameterValue);
        }
        catch (RuntimeException e)
        {
            String errMsg = ServletMessages.getInvalidParameterValueError(parameterName, parameterValue);
            sendResponse(res, "1", errMsg);
            throw new ServletValidationException(errMsg);
        }        
    }    

   
    
    /**
     * The UserSession is built from the request's addresses before authenticating, so both the
     * success and the failure events carry them. On success the steps are: authenticate through
     * the login cache, load the user, require at least one domain, stamp the last login time,
     * attach the user id to the session, mark the session source, then fire the success event.
     * Each caught login failure writes a "-1" result with its own message and returns null.
     */
    public static UserVO login(HttpServletRequest req, HttpServletResponse res, String username, String password) throws IOException
    {
        UserSession session = new UserSession(req.getSession().getId(), 
                                              AdminService.getInstance().getTrackingId(req.getSession().getId()), 
                                              0, 
                                              username, 
                                              req.getLocalAddr(),
                                              req.getLocalPort(),
                                              req.getRemoteAddr(),
                                              req.getRemotePort(), 
                                              SystemInfo.getAdminInterfaceLocale());
        try
        {
            // Make sure the user's credentials are correct
            AdminClientLoginContext loginContext = new AdminClientLoginContext(username, password, true);
            LoginMethods.getCache().loginUser(loginContext);            

            UserVO user = LoginUtilities.getUserDetails(username);
            user.setPassword(password); // keep the password on the returned user
        
            // A user whose credentials pass but who has no domains is still refused.
            if (user.getDomains().size() == 0)
                throw new GenericLoginException(SecurityMessages.getSystemString("error.noDomains"));
            
            // Update the last login date of the user
            LoginUtilities.saveLastLoginDate(user.getId(), new Timestamp(System.currentTimeMillis()));                
            
            // Add an administration log event.
            String msg = MessageFormat.format(SecurityMessages.getSystemString("log.successfulLogin"), username);
            // The user id must be on the session before the success event is fired so the event
            // records who logged in.
            session.setUserId(user.getId());
            AdminService.getInstance().setSessionSubmittedFrom(session.getId(), SubmittedFromType.GACMD);            
            AdminEventUtilities.fireAdminLoginSuccessfulEvent(AdminService.getInstance(), session, msg);     
            return user;
        }
        catch (FailedLoginException e)
        {                                       
            // Records a failed-login admin event before the error result is written.
            logLoginError(username, e, session, req);
            sendResponse(res, "-1", SecurityMessages.getSystemString("error.loginFailed"));
        }
        catch (AccountDisabledException e)
        {
            logLoginError(username, e, session, req);
            sendResponse(res, "-1", SecurityMessages.getSystemString("error.accountDisabled"));
        }
        catch (LoginException e)
        {
            logLoginError(username, e, session, req);
            sendResponse(res, "-1", SecurityMessages.getSystemString("error.other"));
        }     
        
        // Reached only after one of the catch blocks. Null means the response already holds the
        // failure.
        return null;
    }
    
    /**
     * Matches role names exactly and case-sensitively with String.equals; requiredRole must be
     * non-null. If the user has no roles or none match, it logs a warning with the user name and
     * request URI, writes a "1" not-authorized result and returns false.
     */
    public static boolean validateRole(HttpServletRequest req, HttpServletResponse res, UserVO user, String requiredRole) throws IOException
    {                   
        Collection<RoleVO> userRoleSet = user.getRoles();
        for (RoleVO r : userRoleSet)
        {            
            String rn = r.getName();
            if (requiredRole.equals(rn))
            {
                return true;
            }
        }
        
        // If we got here, then the user does not have the appropriate role permissions
        String msg = MessageFormat.format(SecurityMessages.getSystemString("log.notAuthorized"), user.getName(), req.getRequestURI());
        LOGGER.warn(msg);
        sendResponse(res, "1", SecurityMessages.getSystemString("error.notAuthorized"));     

        return false; // user does not have appropriate permissions
    }   
    
    /**
     * Same exact-name role check as above, but it writes nothing and logs nothing on failure.
     */
    public static boolean validateRole(UserVO user, String requiredRole)
    {                   
        Collection<RoleVO> userRoleSet = user.getRoles();
        for (RoleVO r : userRoleSet)
        {            
            String rn = r.getName();
            if (requiredRole.equals(rn))
            {
                return true;
            }
        }
        
        return false; // user does not have appropriate permissions
    }      
    
    /**
     * Resolves the domain a request acts on and returns null after writing a "-1" result on every
     * failure. With no domain name, the user must belong to exactly one consolidated domain. A
     * named domain must exist and the user must be allowed into it. A DAOException's message is
     * sent as the result.
     */
    public static DomainVO validateDomain(HttpServletResponse res, UserVO user, String domainName) throws IOException
    {
        try
        {
            if (StringUtilities.isEmpty(domainName))
            {
                // If no domain is provided, then the user should only have one domain configured.
                List<DomainVO> userDomains = DomainAPI.getConsolidatedDomainsForUser(user.getId());
                // Both zero and several domains take this branch; for example a user in domains A
                // and B who names neither gets the multiple-domains message.
                if (userDomains.size() != 1)
                {
                    sendResponse(res, "-1", MessageFormat.format(SecurityMessages.getSystemString("error.multipleDomains"), user.getName()));     
                    return null;
                }
                return userDomains.get(0);
            }
            else
            {
                // Validate the domain name
                DomainVO domain = DomainAPI.getDomain(domainName);
                if (domain == null)
                {
                    sendResponse(res, "-1", MessageFormat.format(SecurityMessages.getSystemString("error.domainNotFound"), domainName));    
                    return null;
                }
                else
                {
                    if (DomainAPI.isAccessToDomainAllowed(user.getId(), domain.getId()))
                    {
                        return domain;
                    }
                    else
                    {
                        sendResponse(res, "-1", MessageFormat.format(SecurityMessages.getSystemString("error.userNotMemberDomain"), user.getName(), domainName));    
                        return null;
                    }
                }
            }
        } 
        catch (DAOException e)
        {
            sendResponse(res, "-1", e.getMessage());
            return null;
        }
    }
    
    /**
     * Writes text/xml built by Properties.storeToXML with the comment "Result". Entries from
     * optionalParameters are added after status and message, so keys "status" or "message" in the
     * map replace them. The map and every key and value must be non-null, or Properties throws
     * NullPointerException.
     */
    public static void sendResponse(HttpServletResponse res, String status, String message, Map<String, String> optionalParameters) throws IOException
    {
        res.setContentType("text/xml");
        ServletOutputStream out = res.getOutputStream();

        Properties outProps = new Properties();        
        outProps.setProperty("status", status);
        outProps.setProperty("message", message);
        outProps.putAll(optionalParameters);
        outProps.storeToXML(out, "Result");
    }
    
    /**
     * Same XML result with only status and message; message must be non-null.
     */
    public static void sendResponse(HttpServletResponse res, String status, String message) throws IOException
    {
        res.setContentType("text/xml");
        ServletOutputStream out = res.getOutputStream();

        Properties outProps = new Properties();        
        outProps.setProperty("status", status);
        outProps.setProperty("message", message);
        outProps.storeToXML(out, "Result");
    } 
    
    /**
     * Always sends status "1". If the throwable has no message, its toString() is used instead, so
     * a bare NullPointerException is reported as "java.lang.NullPointerException".
     */
    public static void sendResponse(HttpServletResponse res, Throwable t) throws IOException
    {
        res.setContentType("text/xml");
        ServletOutputStream out = res.getOutputStream();

        Properties outProps = new Properties();
        
        outProps.setProperty("status", "1");
        
        String msg = t.getMessage();
        if (StringUtilities.isEmpty(msg))
            msg = t.toString();
        
        outProps.setProperty("message",  msg);
        
        outProps.storeToXML(out, "Result");
    }     
    
    /**
     * Uses the commons-fileupload content-type check; on failure it writes a "1" result and
     * returns false so the caller can stop before parsing.
     */
    public static boolean validateMultipartRequest(HttpServletRequest req, HttpServletResponse res) throws IOException
    {
        boolean isMultipart = FileUploadBase.isMultipartContent(req);
        if (!isMultipart)
        {
            String errMsg = ServletMessages.getString("error.multipartRequest");
            sendResponse(res, "1", errMsg);
            return false;
        }        
        
        return true;
    }
    
    /**
     * Parses every part with default DiskFileUpload settings. On a parse failure it prints the
     * stack trace, writes the exception through the Throwable overload of sendResponse and returns
     * null. A null list therefore means the response already holds the error.
     */
    public static List<FileItem> parseMultipartRequest(HttpServletRequest req, HttpServletResponse res) throws IOException
    {
        // Create a new DiskFileUpload handler
        DiskFileUpload diskFileUpload = new DiskFileUpload();
           
        List<FileItem> fileItems = null;
        try
        {
            fileItems = diskFileUpload.parseRequest(req);
            return fileItems;
        }
        catch (FileUploadException e)
        {
            e.printStackTrace();
            sendResponse(res, e);
            return null;
        }         
    }    
    
    /**
     * Builds the failed-login message from the trimmed username and the cause's message, and tags
     * the session with its source type. It then refreshes the session's addresses and username
     * from the request before firing the failed-login admin event.
     */
    private static void logLoginError(String username, Throwable t, UserSession session, HttpServletRequest req, SubmittedFromType type)
    {
        String msg = MessageFormat.format(SecurityMessages.getSystemString("log.failedLogin"), StringUtilities.safeTrim(username), t.getMessage());     
        AdminService.getInstance().setSessionSubmittedFrom(session.getId(), type);
        
        session.setLocalAddress(req.getLocalAddr());
        session.setLocalPort(req.getLocalPort());
        session.setRemoteAddress(req.getRemoteAddr());
        session.setRemotePort(req.getRemotePort());
        session.setUserName(username);
        
        AdminEventUtilities.fireAdminLoginFailedEvent(AdminService.getInstance(), session, msg);        
    }
    
    /**
     * Password logins use this overload, which records the GACMD source type.
     */
    private static void logLoginError(String username, Throwable t, UserSession session, HttpServletRequest req)
    {
        logLoginError(username, t, session, req, SubmittedFromType.GACMD);        
    }   
    
    /**
     * Builds a UserVO holding only the principal's id and name. The request's principal must be a
     * non-null DefaultUserPrincipal, or this throws ClassCastException or NullPointerException.
     */
    public static UserVO getCurrentUserVO(HttpServletRequest req)
    {
        DefaultUserPrincipal user = (DefaultUserPrincipal)req.getUserPrincipal();
        
        UserVO userVO = new UserVO();
        userVO.setId(user.getId());
        userVO.setName(user.getName());
        
        return userVO;
    }    
    
    /**
     * Rewrites every Set-Cookie header and appends an Expires date in 1970 to any that contains
     * "SESSIONID=", so the client discards that cookie. For example, "JSESSIONID=abc; Path=/"
     * becomes "JSESSIONID=abc; Path=/; Expires=Thu, 01 Jan 1970 00:00:10 GMT". Empty headers are
     * dropped, and if every header is empty nothing is changed.
     */
    public static void scrubSessionIDFromCookie(HttpServletResponse res)
    {
        // Expire any session ID cookie that shows up in the response header
        boolean firstTime = true;
        Collection<String> headers = res.getHeaders("Set-Cookie");
        for (String header : headers)
        {
            if (StringUtilities.isNotEmpty(header))
            {
                if (header.contains("SESSIONID="))
                {
                    header += "; Expires=Thu, 01 Jan 1970 00:00:10 GMT";
                }
              
                // setHeader for the first header clears all existing Set-Cookie values, so the
                // rest must be re-added with addHeader to keep them in their original order.
                if (firstTime)
                {
                    res.setHeader("Set-Cookie", header);
                    firstTime = false;
                }
                else
                {
                    res.addHeader("Set-Cookie", header);
                }
            }
        }        
    }
    
    /**
     * Tries to log in with the TLS client certificate. The leaf certificate's SHA-1 fingerprint
     * selects the registered user, then the chain is checked under that user's trust policy. It
     * returns a login context on success and null otherwise. With no certificate it returns null
     * and logs nothing.
     */
    public static AdminClientLoginContext loginWithDigitalCertificate(HttpServletRequest req, SubmittedFromType submittedFrom)
    {
        AdminClientLoginContext loginContext = null;
        String fingerprint = null;
        String username = req.getParameter("username");
        
        try
        {
            // See if we can login with an x509 certificate whose fingerprint is registered for a user
            X509Certificate[] certificates = (X509Certificate[])req.getAttribute("javax.servlet.request.X509Certificate");
            // The servlet container sets this attribute only when the client presented a
            // certificate; otherwise it is null.
            if (certificates != null)
            {
                // Per the servlet specification the first element is the client's own certificate,
                // so its fingerprint is the one looked up.
                CertificateInfo certInfo = new CertificateInfo(certificates[0]); 
                fingerprint = certInfo.getSha1Fingerprint();
 
                // Get a user using the found fingerprint
                UserVO user = UserAPI.findUserByFingerprint(fingerprint);                                       
                
                // A username sent in the request takes precedence; this name is used only when
                // reporting a failure.
                if (username == null)
                {
                    username = user.getName();
                }
                
                // A disabled account is rejected before any trust checking and ends up in the
                // Throwable handler as a failed login.
                if (!user.isEnabled())
                    throw new AccountDisabledException("Account is disabled");
                
                // validate the client certificate
                EnumSet<CertificateTrustContext> contexts = EnumSet.of(CertificateTrustContext.CLIENT);

                try
                { 
                    CertificateTrustPolicy policy = new CertificateTrustPolicy();
                    policy.setContexts(contexts);
                    // Per-user flags decide whether the certificate's DN must match the username
                    // and whether SAN or DN email addresses must match the user's email.
                    policy.setCheckingUsernameAgainstDn(user.isValidateDnUserName());
                    policy.setCheckingEmailsAgainstSanDn(user.isValidateSanDnEmailAddress());

                    CertificateTrustSubject subject = new CertificateTrustSubject();
                    subject.setUsername(user.getName());
                    subject.setEmail(user.getEmail());
                    
                    CertificateTrustUtilities.checkClientCertifciateChainAfterHandshake(certificates, policy, subject);
                }
                catch (CertificateException e)
                {
                    // Wrapping the trust failure sends it through the Throwable handler below,
                    // where it is logged and recorded as a failed login.
                    throw new GenericLoginException(e.getMessage(), e);
                }                

                // build the login context
                loginContext = new AdminClientLoginContext(fingerprint, user);
            }    
        }
        catch (NoDataFoundException e)
        {
            String msg = MessageFormat.format(SecurityMessages.getSystemString("log.fingerprint.notFound"), fingerprint);
            LOGGER.warn(msg); // <--- Certificate is not registered for any user, so don't log this as a failed login attempt
        }
        catch (Throwable t)
        {
            LOGGER.error(SecurityMessages.getSystemString("log.certificate.unexpected.error"), t);
            logLoginError(username, t, new UserSession(req.getSession().getId(), 
                                                       AdminService.getInstance().getTrackingId(req.getSession().getId()), 
                                                       0, 
                                                       username, 
                                                       req.getLocalAddr(),
                                                       req.getLocalPort(),
                                                       req.getRemoteAddr(),
                                                       req.getRemotePort(), 
                                                       SystemInfo.getAdminInterfaceLocale()),req, submittedFrom);
               
        }        

        // Null on every path except a fully validated certificate login.
        return loginContext;
    }    
}
