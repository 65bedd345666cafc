/*
 * Runs the first step of self-registration. It checks the email address and, unless a token was
 * supplied, a captcha, then applies the registration rule matched for the address. It then finds
 * or creates a registration token, makes sure the token has a verification code, and emails a
 * verification link built from the rule's template domain. With a token, the token's address must
 * match the one entered. Without one, recent invitations within the grace period are reused, and
 * invite-only rules require at least one. Each failure adds a localized error and returns null to
 * stay on the page; success hands a step-2 form to the next view through a request attribute.
 */
package com.evtenia.ga.ui.wc.registration;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.RegistrationRuleVO;
import com.evtenia.dpa.dao.RegistrationTokenDAO;
import com.evtenia.dpa.dao.RegistrationTokenVO;
import com.evtenia.dpa.dao.WebUserTemplateVO;
import com.evtenia.dpa.email.mailers.VerifyEmailAddressEmail;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.j2ee.Site;
import com.evtenia.dpa.j2ee.forms.RegistrationRule;
import com.evtenia.dpa.j2ee.forms.webusers.SelfRegistrationSettings;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserSecuritySettings;
import com.evtenia.dpa.security.WebUserValidationUtils;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;
import com.evtenia.ga.ui.wc.common.WebClientSettings;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.List;
import java.util.ResourceBundle;
import java.util.UUID;

import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegisterStep1Form implements Serializable {

    private static final long serialVersionUID = -8505727461473801227L;

    private static final Logger LOGGER = LoggerFactory
            .getLogger(RegisterStep1Form.class);

    public static final String MESSAGE_FILE = "com.evtenia.ga.webclient.RegisterStep1";

    /**
     * The stored captcha text lives under the CAPTCHA_PREFIX key followed by this name, not under
     * this name alone.
     */
    private static final String CAPTCHA_SESSION_KEY_NAME = SessionAttributes.REGISTRATION_CAPTCHA.getAttributeKey();

    /**
     * The text the user typed; it is cleared after every check so a value cannot be resubmitted.
     */
    private String captcha = null;

    private String emailAddress = null;

    /**
     * When set, the token is looked up by value and the captcha is not required.
     */
    private String token = null;

    public RegisterStep1Form() {
        super();
    }

    public String getCaptchaSessionKeyName() {
        return CAPTCHA_SESSION_KEY_NAME;
    }

    public String getCaptcha() {
        return captcha;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    /**
     * A captcha is required only when no token was supplied.
     */
    public boolean isShowCaptcha() {
        return token == null;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Returns null to stay on the page, or the "registerStep2" outcome once the email has been
     * sent.
     */
    public String submit() {
        if (!isValid())
            return null;

        RegistrationRule rule = WebClientSettings.getInstance()
                .getRegistrationFilter().getRule(emailAddress);
        // A DENY rule stops registration before any database work.
        if (rule.getStatus().equals(
                RegistrationRuleVO.RegistrationRuleStatus.DENY)) {
            UIUtilities.addError(getLocalizedString("error.ruleBlockedEmail"));
            return null;
        }

        RegistrationTokenDAO dao = DAOFactory.getInstance(
                DAOFactory.FactoryType.RDBMS).getRegistrationTokenDAO();

        RegistrationTokenVO registrationToken = null;
        if (token != null) {
            try {
                registrationToken = dao.getDetails(token);
                if (!emailAddress.trim().equalsIgnoreCase(
                        registrationToken.getEmailAddress())) {
                    String message = MessageFormat
                            .format(getEnglishString("auditRemarks.reverifyFailed"),
                                    registrationToken.getEmailAddress(),
                                    emailAddress);

                    GHTTPSEventUtilities.fireGhttpsRegistrationFailedEvent(
                            GHTTPSService.getInstance(),
                            UIUtilities.getRequest(),
                            System.currentTimeMillis(), null, message);

                    UIUtilities
                            .addError(getLocalizedString("error.genericFail"));
                    return null;
                }
            } catch (DAOException e) {
                UIUtilities.addError(getLocalizedString("error.genericFail"));
                String message = MessageFormat.format(
                        getEnglishString("log.failure"), e.getMessage());
                LOGGER.error(message, e);
                GHTTPSEventUtilities.fireGhttpsRegistrationFailedEvent(
                        GHTTPSService.getInstance(), UIUtilities.getRequest(),
                        System.currentTimeMillis(), null, e.getMessage());
                return null;
            }
        } else {
            List<RegistrationTokenVO> registrationTokens = null;
            try {
                // The grace period is in hours and is turned into milliseconds, for example 24
                // gives 24 * 3,600,000 = 86,400,000 ms before now; the 1000L makes the product a
                // long so large periods do not overflow int.
                int gracePeriod = SelfRegistrationSettings.getInstance()
                        .getRegistrationEmailVerificationGracePeriod();

                // grace period is in hours
                Timestamp dateFrom = new Timestamp(Calendar.getInstance()
                        .getTime().getTime()
                        - gracePeriod * 1000L * 60L * 60L);

                registrationTokens = dao.findInvitations(emailAddress, dateFrom);
                
            } catch (NoDataFoundException e) {
                // no pending invitations for this address
            } catch (DAOException e) {
                UIUtilities.addError(getLocalizedString("error.genericFail"));
                String message = MessageFormat.format(
                        getEnglishString("log.failure"), e.getMessage());
                LOGGER.error(message, e);
                return null;
            }

            // When no invitation is found, NoDataFoundException leaves the list null, which is
            // treated the same as an empty list here.
            if (rule.getStatus().equals(
                    RegistrationRuleVO.RegistrationRuleStatus.INVITE_ONLY)
                    && (registrationTokens == null || registrationTokens
                            .size() == 0)) {
                UIUtilities
                        .addError(getLocalizedString("error.inviteOnlyEmail"));
                return null;
            }

            // The first invitation found is reused; otherwise a new token with a random UUID is
            // inserted for this address.
            if (registrationTokens != null && registrationTokens.size() > 0)
                registrationToken = registrationTokens.get(0);
            else {
                registrationToken = new RegistrationTokenVO();
                registrationToken.setToken(UUID.randomUUID().toString());
                registrationToken.setEmailAddress(emailAddress);
                try {
                    dao.insert(registrationToken);
                } catch (DAOException e) {
                    UIUtilities.addError(getLocalizedString("error.genericFail"));
                    String message = MessageFormat.format(
                            getEnglishString("log.failure"), e.getMessage());
                    LOGGER.error(message, e);
                    return null;
                }
            }
        }

        // A code is created only when the token has none, so a repeated submit for the same token
        // sends the code already issued.
        if (registrationToken.getVerificationCode() == null) {
            registrationToken
                    .setVerificationCode(UUID.randomUUID().toString());
            try {
                dao.updateVerificationCode(registrationToken);
            } catch (DAOException e) {
                UIUtilities.addError(getLocalizedString("error.genericFail"));
                String message = MessageFormat.format(
                        getEnglishString("log.failure"), e.getMessage());
                LOGGER.error(message, e);
                return null;
            }
        }

        // The rule's template decides the domain whose site URL goes into the verification link.
        WebUserTemplateVO templateVO = new WebUserTemplateVO();
        templateVO.setTemplateId(rule.getTemplateId());
        try {
            templateVO = WebUserAPI.getTemplateDetails(templateVO);
        } catch (DAOException e) {
            UIUtilities.addError(getLocalizedString("error.genericFail"));
            String message = MessageFormat.format(
                    getEnglishString("log.failure"), e.getMessage());
            LOGGER.error(message, e);
            return null;
        }

        // sendEmail has already added the error when it returns false.
        if (!sendEmail(registrationToken, templateVO.getDomain()))
            return null;

        // Setting the address on the step-2 form also builds its summary message.
        RegisterStep2Form registerStep2 = new RegisterStep2Form();
        registerStep2.setEmailAddress(emailAddress);
        UIUtilities.getRequest().setAttribute("registerStep2Form",
                registerStep2);

        return "registerStep2";
    }

    /**
     * The captcha is checked only after the profile passes, so a failed uniqueness check does not
     * use up the stored captcha.
     */
    private boolean isValid() {
        boolean result = validateProfile();
        if (result)
            result = validateCaptcha();
        return result;
    }

    private boolean validateCaptcha() {
        if (isShowCaptcha()) {
            HttpSession session = UIUtilities.getSession();
            if (session == null) {
                UIUtilities.addError(getLocalizedString("error.expiredSession"));
                return false;
            }

            String str = (String) session
                    .getAttribute(SessionAttributes.CAPTCHA_PREFIX
                            .getAttributeKey() + CAPTCHA_SESSION_KEY_NAME);
            // The stored answer is removed before comparing, so each captcha can be tried only
            // once; a missing stored value always fails.
            session.removeAttribute(SessionAttributes.CAPTCHA_PREFIX
                    .getAttributeKey() + CAPTCHA_SESSION_KEY_NAME);
            // The comparison ignores case.
            if (str == null || !str.equalsIgnoreCase(captcha)) {
                setCaptcha(null);
                UIUtilities
                        .addError(getLocalizedString("error.invalidCaptcha"));
                return false;
            }
            // Cleared on success too, so the field never carries a value into the next request.
            setCaptcha(null);
        }
        return true;
    }

    private boolean validateProfile() {
        // Uniqueness is enforced only when the security settings require unique email addresses.
        if (WebUserSecuritySettings.getCurrentSettings().isEmailUnique()) {
            if (!WebUserValidationUtils.isEmailUnique(emailAddress)) {
                UIUtilities
                        .addError(getLocalizedString("error.emailAlreadyInUse"));
                return false;
            }
        }
        return true;
    }

    /**
     * Returns false without a current request; otherwise it builds the link from the domain's site
     * URL, "vtoken", the verification code and "/register". Any exception is reported to the user,
     * logged, and turned into false.
     */
    public boolean sendEmail(RegistrationTokenVO registrationToken,
            DomainVO domain) {
        if (UIUtilities.getRequest() == null)
            return false;

        try {
            Site site = new Site(domain.getSiteUrl(), "vtoken",
                    registrationToken.getVerificationCode(), "/register", null);
            VerifyEmailAddressEmail email = new VerifyEmailAddressEmail(
                    emailAddress, registrationToken.getVerificationCode(),
                    site.getUrl());

            email.send();
            return true;
        } catch (Exception e) {
            UIUtilities.addError(getLocalizedString("error.genericFail"));
            String message = MessageFormat.format(
                    getEnglishString("log.failure"), e.getMessage());
            LOGGER.error(message, e);
            return false;
        }
    }

    /**
     * Uses the admin interface locale, for log and audit text.
     */
    private static String getEnglishString(String key) {
        return ResourceBundle.getBundle(
                RegisterStep1Form.MESSAGE_FILE,
                SystemInfo.getAdminInterfaceLocale()).getString(key);
    }

    /**
     * Uses the browser locale, for messages shown to the user.
     */
    private static String getLocalizedString(String key) {
        return ResourceBundle.getBundle(RegisterStep1Form.MESSAGE_FILE,
                WebClientUIUtilities.getBrowserLocale()).getString(key);
    }

}
