/*
 * Holds the web user self-registration settings as a single shared instance that is loaded from
 * the database the first time it is used. load resets the fields to defaults and then overrides
 * them with stored "wusr." settings and the registration rules. Setters change only the in-memory
 * state until save writes the settings and rules back through SettingsAPI. selfRegistrationMap
 * keeps the last loaded or saved values so SettingsAPI can compare old against new. load, save and
 * refresh are synchronized on this instance.
 */
package com.evtenia.dpa.j2ee.forms.webusers;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.RegistrationRuleVO;
import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.settings.SettingsAPI;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelfRegistrationSettings implements Serializable, Cloneable {
    private static final long serialVersionUID = 6807681542447044771L;
    private static final Logger LOGGER = LoggerFactory.getLogger(SelfRegistrationSettings.class);

    private static final String REGISTRATION = "wusr.registration";
    private static final String REGISTRATION_LINK = "wusr.registrationLink";
    private static final String REGISTRATION_EMAIL_VERIFICATION_GRACE_PERIOD = "wusr.registrationEmailVerificationGracePeriod";
    private static final String REGISTRATION_REVERIFY_EMAIL = "wusr.registrationReverifyEmail";

    /**
     * These initializers are overwritten by setDefaults when load runs in the constructor.
     */
    private boolean selfRegistration = false;
    private boolean selfRegistrationLink = true;
    private boolean reverifyEmail = false;
    private List<RegistrationRuleVO> registrationRules = null;
    /**
     * Filled by save with the rules read from the database just before they are updated, and
     * passed to SettingsAPI as the old rules.
     */
    private List<RegistrationRuleVO> originalRegistrationRules = null;
    private int registrationEmailVerificationGracePeriod = 0;


    /*
     * Used to hold values for self registration so we can track
     * whether or not they have changed to determine if they
     * need to be saved to the database.
     */
    private Map<String, String> selfRegistrationMap = null;

    private SelfRegistrationSettings() {
        try {
            // When the DAO fails, the exception is logged and the instance keeps whatever load had
            // set so far, which is at least the defaults from setDefaults.
            this.load();
        } catch (DAOException e) {
            LOGGER.error(e.getMessage(), e);
            e.printStackTrace();
        }
    }

    private static class SelfRegistrationSettingsHolder {
        /**
         * The holder class is initialized on the first getInstance call, so the constructor and
         * its load run once, under the JVM's class initialization lock.
         */
        public static final SelfRegistrationSettings INSTANCE = new SelfRegistrationSettings();
    }

    public static SelfRegistrationSettings getInstance() {
         return SelfRegistrationSettingsHolder.INSTANCE;
    }

    /**
     * @param selfRegistration the selfRegistration to set
     */
    public void setSelfRegistration(boolean selfRegistration) {
        this.selfRegistration = selfRegistration;
    }

    /**
     * @return the selfRegistration
     */
    public boolean isSelfRegistration() {
        return this.selfRegistration;
    }

    /**
     * @param selfRegistrationLink the selfRegistrationLink to set
     */
    public void setSelfRegistrationLink(boolean selfRegistrationLink) {
        this.selfRegistrationLink = selfRegistrationLink;
    }

    /**
     * @return the selfRegistrationLink
     */
    public boolean isSelfRegistrationLink() {
        return this.selfRegistrationLink;
    }

    /**
     * @return the registrationRules
     */
    public List<RegistrationRuleVO> getRegistrationRules() {
        return this.registrationRules;
    }

    /**
     * @param registrationRules the registrationRules to set
     */
    public void setRegistrationRules(List<RegistrationRuleVO> registrationRules) {
        this.registrationRules = registrationRules;
    }

    /**
     * @return the registrationEmailVerificationGracePeriod
     */
    public int getRegistrationEmailVerificationGracePeriod() {
        return this.registrationEmailVerificationGracePeriod;
    }

    /**
     * @param registrationEmailVerificationGracePeriod the registrationEmailVerificationGracePeriod to set
     */
    public void setRegistrationEmailVerificationGracePeriod(
            int registrationEmailVerificationGracePeriod) {
        this.registrationEmailVerificationGracePeriod = registrationEmailVerificationGracePeriod;
    }

    private synchronized void load() throws DAOException {
        setDefaults();
        DAOFactory daoFactory = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS);
        // The query uses the pattern "wusr.%"; all four keys read below start with "wusr.".
        this.selfRegistrationMap = daoFactory.getSettingDAO().getSettingsAsMap("wusr.%");

        // Override the defaults with any stored settings.
        String prop = null;

        prop = this.selfRegistrationMap.get(REGISTRATION);
        if (!StringUtilities.isEmpty(prop)) {
            // Only the text "enabled", in any case, turns registration on; any other non-empty
            // value turns it off.
            selfRegistration = "enabled".equalsIgnoreCase(prop) ? true : false;
        }
        prop = this.selfRegistrationMap.get(REGISTRATION_LINK);
        if (!StringUtilities.isEmpty(prop)) {
            selfRegistrationLink = StringUtilities.parseBoolean(prop);
        }
        prop = this.selfRegistrationMap.get(REGISTRATION_EMAIL_VERIFICATION_GRACE_PERIOD);
        if (!StringUtilities.isEmpty(prop)) {
            // A non-numeric stored value makes Integer.parseInt throw NumberFormatException, which
            // propagates out of load.
            registrationEmailVerificationGracePeriod = Integer.parseInt(prop);
        }
        prop = this.selfRegistrationMap.get(REGISTRATION_REVERIFY_EMAIL);
        if (!StringUtilities.isEmpty(prop)) {
            reverifyEmail = StringUtilities.parseBoolean(prop);
        }
        registrationRules = daoFactory.getRegistrationRuleDAO().getEntries();

    }

    private void setDefaults() {
        selfRegistration = false;
        selfRegistrationLink = true;
        // Used when no grace period is stored: 72.
        registrationEmailVerificationGracePeriod = 72;
        reverifyEmail = false;
        registrationRules = new ArrayList<>(1);
    }

    public synchronized void save(UserSession adminSession) throws DAOException {
        List<SettingVO> settings = new ArrayList<>(5);
        // Registration is stored as "enabled"/"disabled" and the other values as plain strings,
        // matching what load parses.
        settings.add(new SettingVO(REGISTRATION, selfRegistration ? "enabled" : "disabled"));
        settings.add(new SettingVO(REGISTRATION_LINK, String.valueOf(selfRegistrationLink)));
        settings.add(new SettingVO(REGISTRATION_EMAIL_VERIFICATION_GRACE_PERIOD,
                String.valueOf(registrationEmailVerificationGracePeriod)));
        settings.add(new SettingVO(REGISTRATION_REVERIFY_EMAIL, String.valueOf(reverifyEmail)));

        DAOFactory daoFactory = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS);
        // The stored rules must be read before update, or the old and new rule lists passed to
        // SettingsAPI would match.
        originalRegistrationRules = daoFactory.getRegistrationRuleDAO().getEntries();
        daoFactory.getRegistrationRuleDAO().update(registrationRules);

        Map<String, String> newData = SettingsAPI.getSettingsAsMap(settings);
        // Receives both the previous map and the new map, so it can compare them along with the
        // old and new rule lists.
        SettingsAPI.saveSelfRegistrationSettings(AdminClientUIUtilities.getCurrentUserVO(),
                settings, selfRegistrationMap, newData,
                originalRegistrationRules, registrationRules, adminSession);
        // Update the selfRegistrationMap with the new data.
        selfRegistrationMap = newData;
    }

    public synchronized void refresh() throws DAOException {
        this.load();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    @Override
    public SelfRegistrationSettings clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly: selfRegistrationMap and originalRegistrationRules
        // stay shared with this instance, so only registrationRules is rebuilt below.
        SelfRegistrationSettings clone = (SelfRegistrationSettings)super.clone();
        clone.registrationRules = new ArrayList<RegistrationRuleVO>(this.registrationRules.size());
        for(RegistrationRuleVO vo : this.registrationRules) {
            // Each rule is cloned as well, so edits to the copy's rules do not reach the
            // singleton.
            clone.registrationRules.add(vo.clone());
        }
        return clone;
    }

    /**
     * @return the reverifyEmail
     */
    public boolean isReverifyEmail() {
        return reverifyEmail;
    }

    /**
     * @param reverifyEmail the reverifyEmail to set
     */
    public void setReverifyEmail(boolean reverifyEmail) {
        this.reverifyEmail = reverifyEmail;
    }
}
