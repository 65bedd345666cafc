/*
 * Backs the read-only login method pages with lists of the admin users, web users, web user
 * templates and admin user templates tied to the inherited loginMethod, which must be set before
 * any getter runs. Each getter queries once and keeps its list in a field for the life of the form
 * instance. In three of the getters a query that finds nothing keeps an empty list instead. A
 * DAOException is printed, reported to the page through UIUtilities.addError and gives null
 * without filling the field, so the next call queries again. Admin getters compare the method
 * against the admin default login method id and web getters against the web one, passing the
 * result to the query as a flag.
 */
package com.evtenia.ga.ui.admin.loginmethods;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.WebUserDAO;
import com.evtenia.dpa.dao.WebUserTemplateDAO;
import com.evtenia.dpa.dao.WebUserTemplateVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.core.loginmethod.LoginSettings;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.data.db.user.template.TemplateInfoVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles view requests for login method pages.
 */
public class ViewLoginMethodForm extends LoginMethodForm {
    private static final long serialVersionUID = -5356297782664821791L;

    /**
     * Each list stays null until a read succeeds, so null means either not loaded yet or the last
     * load failed.
     */
    private List<UserVO> users = null;
    private List<WebUserVO> webUsers = null;
    private List<WebUserTemplateVO> webUserTemplates = null;
    private List<TemplateInfoVO> adminUserTemplates = null;

    public List<UserVO> getUsers() {
        if (users == null) {
            try {
                boolean isDefault = false;
                // isDefault is true when this method's id equals the admin-user default login
                // method id from LoginSettings, and the flag goes to the query along with the id.
                if (LoginSettings.getInstance()
                        .getAdminUserDefaultLoginMethodId() == loginMethod
                        .getMethodId()) {
                    isDefault = true;
                }

                users = UserAPI.getUsersByLoginMethod(
                        AdminClientUIUtilities.getAdminUserSession(),
                        loginMethod.getMethodId(), isDefault);
            } catch (NoDataFoundException e) {
                // Keeping an empty list gives the page a non-null list and stops the query from
                // running again.
                users = new ArrayList<UserVO>(0);
            } catch (DAOException e) {
                e.printStackTrace();
                UIUtilities.addError(e);
                // The field is left null here, so a later call retries the query.
                return null;
            }
        }

        return users;
    }

    public List<WebUserVO> getWebUsers() {
        if (webUsers == null) {
            WebUserDAO webUserDAO = DAOFactory.getInstance(
                    DAOFactory.FactoryType.RDBMS).getWebUserDAO();
            try {
                boolean isDefault = false;
                // Web users are checked against the web-user default id, not the admin one used by
                // getUsers.
                if (LoginSettings.getInstance()
                        .getWebUserDefaultLoginMethodId() == loginMethod
                        .getMethodId()) {
                    isDefault = true;
                }

                webUsers = webUserDAO.getWebUsersByLoginMethod(
                        loginMethod.getMethodId(), isDefault);
            } catch (DAOException e) {
                e.printStackTrace();
                UIUtilities.addError(e);
                return null;
            }
        }

        return webUsers;
    }

    public List<WebUserTemplateVO> getWebUserTemplates() {
        if (webUserTemplates == null) {
            WebUserTemplateDAO webUserTemplateDAO = DAOFactory.getInstance(
                    DAOFactory.FactoryType.RDBMS).getWebUserTemplateDAO();
            try {
                boolean isDefault = false;
                if (LoginSettings.getInstance()
                        .getWebUserDefaultLoginMethodId() == loginMethod
                        .getMethodId()) {
                    isDefault = true;
                }

                webUserTemplates = webUserTemplateDAO
                        .getWebUserTemplatesByLoginMethod(
                                loginMethod.getMethodId(), isDefault);
            } catch (NoDataFoundException e) {
                // As in getUsers, no matching templates is kept as an empty list rather than null.
                webUserTemplates = new ArrayList<WebUserTemplateVO>(0);
            } catch (DAOException e) {
                e.printStackTrace();
                UIUtilities.addError(e);
                return null;
            }
        }

        return webUserTemplates;
    }

    public List<TemplateInfoVO> getAdminUserTemplates() {
        if (adminUserTemplates == null) {
            try {
                boolean isDefault = false;
                // Admin templates are checked against the admin default id, the same as getUsers.
                if (LoginSettings.getInstance()
                        .getAdminUserDefaultLoginMethodId() == loginMethod
                        .getMethodId()) {
                    isDefault = true;
                }

                adminUserTemplates = UserAPI.getTemplatesByLoginMethod(
                        AdminClientUIUtilities.getAdminUserSession(),
                        loginMethod.getMethodId(), isDefault);
            } catch (NoDataFoundException e) {
                adminUserTemplates = new ArrayList<TemplateInfoVO>(0);
            } catch (DAOException e) {
                e.printStackTrace();
                UIUtilities.addError(e);
                return null;
            }
        }

        return adminUserTemplates;
    }

    /**
     * The method type's label, localized to the current admin client language.
     */
    public String getTypeLabel() {
        return loginMethod.getType().getLabel(
                AdminClientUIUtilities.getCurrentLanguage());
    }
}
