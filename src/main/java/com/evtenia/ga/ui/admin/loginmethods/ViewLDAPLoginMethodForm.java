package com.evtenia.ga.ui.admin.loginmethods;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.WebGroupDAO;
import com.evtenia.dpa.dao.WebGroupVO;
import com.evtenia.dpa.dao.WebUserTemplateVO;
import com.evtenia.dpa.j2ee.forms.loginmethods.LDAPServerSettings;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.data.db.loginmethod.LoginMethodUserType;
import com.evtenia.ga.data.db.user.GroupVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles view requests for LDAP login method pages.
 */
public class ViewLDAPLoginMethodForm extends ViewLoginMethodForm implements
        Serializable {
    private static final long serialVersionUID = 8776739859849689060L;
    private static final Logger LOGGER = LoggerFactory
            .getLogger(ViewLDAPLoginMethodForm.class);

    /**
     * Built lazily by loadSettings on first access; stays null until a getter needs it.
     */
    private LDAPServerSettings settings = null;
    private String templateName = null;
    private List<WebGroupVO> webGroups = null;
    private List<GroupVO> adminGroups = null;

    /**
     * Retrieves a reference to the LDAP settings.
     * 
     * @return A reference to the LDAP settings.
     */
    public LDAPServerSettings getSettings() {
        if (settings == null) {
            loadSettings();
        }

        return settings;
    }

    /**
     * Retrieves the name of the template to use for auto-create users.
     * 
     * @return The name of the template to use for auto-create users.
     */
    public String getTemplateName() {
        // Settings must be loaded first because the template id comes from them.
        if (settings == null) {
            loadSettings();
        }

        // The name is cached once found; a failed lookup leaves it null, so the next call queries
        // again.
        if (templateName == null) {
            // Only ADMIN and WEB user types resolve a name; any other type returns null.
            if (loginMethod.getUserType() == LoginMethodUserType.ADMIN) {
                templateName = getAdminUserTemplateName(settings
                        .getTemplateId());
            }
            if (loginMethod.getUserType() == LoginMethodUserType.WEB) {
                templateName = getWebUserTemplateName(settings
                        .getTemplateId());
            }
        }

        return templateName;
    }

    /**
     * Returns null and queues a UI error when the template cannot be read, so callers must accept
     * a null name.
     */
    private String getAdminUserTemplateName(int templateId) {
        try {
            return UserAPI.getTemplate(
                    AdminClientUIUtilities.getAdminUserSession(),
                    templateId).getName();
        } catch (DAOException e) {
            LOGGER.error(e.getMessage(), e);
            UIUtilities.addError(e);
            return null;
        }
    }

    private String getWebUserTemplateName(int templateId) {
        try {
            WebUserTemplateVO vo = new WebUserTemplateVO();
            // Reads the id from the loaded settings rather than the parameter; both carry the same
            // value when called from getTemplateName.
            vo.setTemplateId(settings.getTemplateId());
            return WebUserAPI.getTemplateDetails(vo).getName();
        } catch (DAOException e) {
            LOGGER.error(e.getMessage(), e);
            UIUtilities.addError(e);
            return null;
        }
    }

    /**
     * Retrieves the web groups assigned to this login method.
     * 
     * @return The web groups assigned to this login method.
     */
    public List<WebGroupVO> getWebGroups() {
        if (webGroups == null) {
            WebGroupDAO webGroupDAO = DAOFactory
                    .getInstance(DAOFactory.FactoryType.RDBMS)
                    .getWebGroupDAO();
            try {
                webGroups = webGroupDAO
                        .getGroupsByLoginMethod(loginMethod.getMethodId());
            } catch (NoDataFoundException e) {
                webGroups = new ArrayList<WebGroupVO>(0);
            } catch (DAOException e) {
                LOGGER.error(e.getMessage(), e);
                UIUtilities.addError(e);
                // On a data error nothing is cached, so the lookup is retried on the next call.
                return null;
            }
        }

        return webGroups;
    }

    /**
     * Retrieves the admin groups assigned to this login method.
     * 
     * @return The admin groups assigned to this login method.
     */
    public List<GroupVO> getAdminGroups() {
        if (adminGroups == null) {
            try {
                adminGroups = UserAPI.getGroupsByLoginMethod(loginMethod
                        .getMethodId());
            } catch (NoDataFoundException e) {
                adminGroups = new ArrayList<GroupVO>(0);
            } catch (DAOException e) {
                LOGGER.error(e.getMessage(), e);
                UIUtilities.addError(e);
                // Returns null without caching; a later call will query again.
                return null;
            }
        }

        return adminGroups;
    }

    /**
     * Determines whether this LDAP login method is for admin users.
     * 
     * @return boolean True if this LDAP login method is for admin users.
     *         False otherwise.
     */
    public boolean isAdminUserType() {
        return loginMethod.getUserType() == LoginMethodUserType.ADMIN;
    }

    /**
     * Determines whether this LDAP login method is for web users.
     * 
     * @return boolean True if this LDAP login method is for web users.
     *         False otherwise.
     */
    public boolean isWebUserType() {
        return loginMethod.getUserType() == LoginMethodUserType.WEB;
    }

    private void loadSettings() {
        if (settings == null) {
            // With no login method, default settings are used so getters still return an object.
            if (loginMethod != null) {
                settings = new LDAPServerSettings(
                        loginMethod.getLoginMethodSetting());
            } else {
                settings = new LDAPServerSettings();
            }
        }
    }
}
