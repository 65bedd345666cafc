/*
 * Backs an admin page that creates or edits an LDAP server login method for admin or web users. A
 * constructor builds the working LoginMethodVO and an LDAPServerSettings holder, and a password
 * model for the trusted password. The holder is filled from general defaults, from a server type's
 * defaults, or from an existing method's stored settings. Page fields bind to the settings, the
 * template choice and the password model. save() checks permissions and validate(), folds template
 * and password back into the settings, serializes them into the method and hands both the current
 * and original method to LoginMethodAPI.save.
 */
package com.evtenia.ga.ui.admin.loginmethods;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.BasicValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.WebUserTemplateDAO;
import com.evtenia.dpa.dao.WebUserTemplateVO;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.forms.loginmethods.LDAPServerSettings;
import com.evtenia.dpa.j2ee.forms.loginmethods.LDAPServerType;
import com.evtenia.dpa.services.triggers.SelectItemComparator;
import com.evtenia.ga.core.loginmethod.LoginMethodAPI;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.data.db.loginmethod.LoginMethodType;
import com.evtenia.ga.data.db.loginmethod.LoginMethodUserType;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;
import com.evtenia.ga.data.db.user.template.TemplateInfoVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;
import com.evtenia.gfaces.component.password.ManagePasswordModel;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigureLDAPLoginMethodForm implements Serializable,
        SaveHandler {
    private static final long serialVersionUID = -3960204333905090716L;
    private static Logger LOGGER = LoggerFactory.getLogger(ConfigureLDAPLoginMethodForm.class);
    /**
     * The method being built or edited; a methodId of 0 marks add mode throughout the form.
     */
    private LoginMethodVO loginMethod = null;
    /**
     * Set only by the edit constructor and passed with loginMethod to LoginMethodAPI.save; stays
     * null when the form is built for a new method.
     */
    protected LoginMethodVO originalLoginMethod = null;
    private LDAPServerSettings settings = null;
    private ManagePasswordModel ldapPasswordModel = null;
    /**
     * Select options filled lazily; null until the first getTemplates call.
     */
    private List<SelectItem> templates = null;
    /**
     * Selected template id, copied into the settings only at save time.
     */
    private int templateId = 0;
    /**
     * When non-empty, save returns the path from SaveHandlerUtilities instead of the list outcome.
     */
    private String navigateTo = null;
    private boolean changesMade = false;

    public ConfigureLDAPLoginMethodForm() {
        loginMethod = new LoginMethodVO();
        settings = new LDAPServerSettings();
        settings.loadDefaults();
        ldapPasswordModel = new ManagePasswordModel(settings.getTrustedPassword());
    }

    public ConfigureLDAPLoginMethodForm(LoginMethodVO loginMethod) {
        this.loginMethod = loginMethod;
        // The clone is the original state that save passes alongside the edited method.
        this.originalLoginMethod = (LoginMethodVO) loginMethod.clone();
        settings = new LDAPServerSettings(loginMethod.getLoginMethodSetting());
        ldapPasswordModel = new ManagePasswordModel(settings.getTrustedPassword());
        // Pre-selects the stored template in the dropdown.
        this.templateId = settings.getTemplateId();
    }

    /**
     * Starts from the general defaults and then overlays the defaults for the chosen server type;
     * a type not listed in the switch keeps only the general defaults.
     */
    public ConfigureLDAPLoginMethodForm(LDAPServerType type, LoginMethodUserType userType) {
        loginMethod = new LoginMethodVO();
        loginMethod.setUserType(userType);

        settings = new LDAPServerSettings();
        settings.loadDefaults();
        // The password model takes the trusted password as it stands after loadDefaults, before
        // the type-specific defaults below are applied.
        ldapPasswordModel = new ManagePasswordModel(settings.getTrustedPassword());

        switch (type) {
            case ACTIVE_DIRECTORY:
                settings.loadActiveDirectoryDefaults();
                break;
            case GENERIC_LDAP:
                settings.loadGenericLDAPDefaults();
                break;
            case ACTIVE_DIRECTORY_LDS:
                settings.loadActiveDirectoryLDSDefaults();
                break;
            case APACHE_DS:
                settings.loadApacheDSDefaults();
                break;
            case IBM_TIVOLI:
                settings.loadIBMTivoliDefaults();
                break;
            case OracleDS:
                settings.loadOracleDSDefaults();
                break;
            default:
        }
    }

    /**
     * @return the loginMethod
     */
    public LoginMethodVO getLoginMethod() {
        return loginMethod;
    }

    /**
     * @param loginMethod the loginMethod to set
     */
    public void setLoginMethod(LoginMethodVO loginMethod) {
        this.loginMethod = loginMethod;
    }

    /**
     * A methodId of 0 means the method has not been stored yet; isEditMode is the exact
     * complement, so exactly one of the two is true.
     */
    public boolean isAddMode() {
        return loginMethod.getMethodId() == 0;
    }

    public boolean isEditMode() {
        return loginMethod.getMethodId() != 0;
    }

    public String getTitle() {
        if (isAddMode()) {
            return getBundleString("page.heading.add");
        } else {
            return getBundleString("page.heading.edit");
        }
    }

    public String getUserTabTitle() {
        // Only ADMIN gets the admin tab label; every other user type, including null, gets the
        // web-users label.
        if (loginMethod.getUserType() == LoginMethodUserType.ADMIN) {
            return getBundleString("tab.adminusers");
        } else {
            return getBundleString("tab.webusers");
        }
    }

    /**
     * @return the settings
     */
    public LDAPServerSettings getSettings() {
        return settings;
    }

    /**
     * @param settings the settings to set
     */
    public void setSettings(LDAPServerSettings settings) {
        this.settings = settings;
    }

    /**
     * @return the templates
     */
    public synchronized List<SelectItem> getTemplates() {
        // Lazy load under the instance lock; if the user type is neither ADMIN nor WEB,
        // loadTemplates leaves the field null, so this returns null and tries again on each call.
        if (templates == null) {
            loadTemplates();
        }
        return templates;
    }

    @SuppressWarnings("unchecked")
    private synchronized void loadTemplates() {
        // Admin templates come from UserAPI with the current admin session, and web templates from
        // the RDBMS DAO. Each branch builds options valued by integer id and labelled by name,
        // then sorts them with SelectItemComparator.
        if (loginMethod.getUserType() == LoginMethodUserType.ADMIN) {
            try {
                List templates = UserAPI.getTemplates(AdminClientUIUtilities
                        .getAdminUserSession());
                this.templates = new ArrayList<SelectItem>(templates.size());
                for (Iterator<TemplateInfoVO> i = templates.iterator(); i.hasNext(); ) {
                    TemplateInfoVO vo = i.next();
                    int id = vo.getId();
                    SelectItem item = new SelectItem(id, vo.getName());
                    this.templates.add(item);
                }
                SelectItemComparator comparator = new SelectItemComparator();
                Collections.sort(this.templates, comparator);
            } catch (DAOException e) {
                UIUtilities.addError(e);
                LOGGER.error(e.getMessage(), e);
            }
        }
        if (loginMethod.getUserType() == LoginMethodUserType.WEB) {
            WebUserTemplateDAO webUserTemplateDAO = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getWebUserTemplateDAO();
            try {
                List webUserTemplates = webUserTemplateDAO.getWebUserTemplates(null);
                this.templates = new ArrayList<SelectItem>(webUserTemplates.size());
                for (Iterator<WebUserTemplateVO> i = webUserTemplates.iterator(); i.hasNext(); ) {
                    WebUserTemplateVO vo = i.next();
                    int id = vo.getTemplateId();
                    SelectItem item = new SelectItem(id, vo.getName());
                    this.templates.add(item);
                }
                SelectItemComparator comparator = new SelectItemComparator();
                Collections.sort(this.templates, comparator);
            } catch (DAOException e) {
                UIUtilities.addError(e);
                LOGGER.error(e.getMessage(), e);
            }
        }
    }

    /**
     * @return the templateId
     */
    public int getTemplateId() {
        return templateId;
    }

    /**
     * @param templateId the templateId to set
     */
    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    /**
     * @return the ldapPasswordModel
     */
    public ManagePasswordModel getLdapPasswordModel() {
        return ldapPasswordModel;
    }

    /**
     * @param ldapPasswordModel the ldapPasswordModel to set
     */
    public void setLdapPasswordModel(ManagePasswordModel ldapPasswordModel) {
        this.ldapPasswordModel = ldapPasswordModel;
    }

    /**
     * Linear search of the loaded options by integer value, which relies on loadTemplates storing
     * boxed ints. Returns an empty string when options were never loaded or nothing matches; for
     * example, templateId 0 with no template of id 0 yields "".
     */
    private String getTemplateName(int id) {
        if (templates != null) {
            for (Iterator<SelectItem> i = templates.iterator(); i.hasNext(); ) {
                SelectItem item = i.next();
                if (((Integer) item.getValue()).intValue() == id) {
                    return item.getLabel();
                }
            }
        }
        return "";
    }

    public String save() {
        // && binds tighter than ||, so this reads as add mode without the create right, or edit
        // mode without the edit right; either case stops the save with an unauthorized message.
        if (isAddMode() && !AdminClientUIUtilities.doesUserHaveAction(IAMAction.LOGINMETHODS_CREATE)
                || isEditMode() && !AdminClientUIUtilities.doesUserHaveAction(IAMAction.LOGINMETHODS_EDIT)) {
            UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized",
                    AdminClientUIUtilities.getCurrentLanguage()));
            return null;
        }
        // validate reports every problem before returning, so all missing attributes appear at
        // once.
        if (!validate()) {
            return null;
        }

        String currentUser = AdminClientUIUtilities.getCurrentUser();
        loginMethod.setModifiedBy(currentUser);
        // Template choice and password live outside the settings while the page is edited. They
        // are folded in here before the settings are serialized into the method, so reordering
        // these steps would store stale values.
        settings.setTemplateId(templateId);
        settings.setTemplateName(getTemplateName(templateId));
        settings.setTrustedPassword(ldapPasswordModel.getPassword());
        loginMethod.setLoginMethodSetting(settings.getLoginMethodSetting());
        // Type and editable flag are forced on every save, whatever the VO carried.
        loginMethod.setType(LoginMethodType.LDAP_SERVER);
        loginMethod.setEditable(true);

        try {
            LoginMethodAPI.save(AdminClientUIUtilities.getAdminUserSession(),
                    loginMethod, originalLoginMethod);
            // The message is picked after the API call, from the mode loginMethod reports at that
            // point.
            if (isEditMode()) {
                UIUtilities.addInfo(MessageFormat.format(getBundleString("info.update"),
                        loginMethod.getName()));
            } else if (isAddMode()) {
                UIUtilities.addInfo(MessageFormat.format(getBundleString("info.add"),
                        loginMethod.getName()));
            }
        } catch (BasicValidationException e) {
            UIUtilities.addError(e.getMessage());
            return null;
        } catch (Throwable e) {
            LOGGER.error("Error saving LDAP Managed Login Method", e);
            AdminClientActions.handleUnexpectedError();
            return null;
        }

        if (!StringUtilities.isEmpty(navigateTo)) {
            return SaveHandlerUtilities.getReturnPath(navigateTo);
        }

        // Under the servlet API, setting an attribute to null removes it, so no
        // listLoginMethodForm remains in this request when the list outcome is rendered.
        UIUtilities.getRequest().setAttribute("listLoginMethodForm", null); //$NON-NLS-1$
        // Keeps the queued info message alive across the navigation to the list page.
        FacesContext.getCurrentInstance().getExternalContext().getFlash().setKeepMessages(true);
        return "listLoginMethods";
    }

    /**
     * When user membership is on, its attribute is required; otherwise the group membership
     * attribute is required. Nested groups also require the group membership attribute and both
     * object classes. Example: user membership off, nested on, group attribute empty and both
     * classes set gives two errors, one from each block.
     */
    private boolean validate() {
        boolean valid = true;

        if (settings.isUseUserMembership()) {
            if (StringUtilities.isEmpty(settings.getUserMembershipAttr())) {
                UIUtilities.addError(getBundleString("error.user.membership.required"),
                        true);
                valid = false;
            }
        } else if (StringUtilities.isEmpty(settings.getGroupMembershipAttr())) {
            UIUtilities.addError(getBundleString("error.group.membership.required"),
                    true);
            valid = false;
        }

        if (settings.isIncludeNestedGroups()) {
            if (StringUtilities.isEmpty(settings.getGroupMembershipAttr())) {
                UIUtilities.addError(getBundleString("error.group.membership.nested.required"),
                        true);
                valid = false;
            }
            if (StringUtilities.isEmpty(settings.getGroupObjectClass())) {
                UIUtilities.addError(getBundleString("error.group.object.class.required"),
                        true);
                valid = false;
            }
            if (StringUtilities.isEmpty(settings.getUserObjectClass())) {
                UIUtilities.addError(getBundleString("error.user.object.class.required"),
                        true);
                valid = false;
            }
        }

        return valid;
    }

    /**
     * Looks the key up in the LDAPServerLoginMethod bundle for the admin's current language;
     * ResourceBundle throws MissingResourceException for an unknown key.
     */
    public static String getBundleString(String key) {
        return ResourceBundle.getBundle(
                "com.evtenia.ga.ui.admin.loginmethods.LDAPServerLoginMethod",
                AdminClientUIUtilities.getCurrentLanguage()).getString(key);
    }

    public boolean isChangesMade() {
        return changesMade;
    }

    public void changesMade() {
        this.changesMade = true;
    }

    public void setNavigateTo(String navigateTo) {
        this.navigateTo = navigateTo;
    }

    public String getNavigateTo() {
        return navigateTo;
    }

    /**
     * save() returns null on every failure path and a non-null outcome on success. On success the
     * queued messages move to the session and continueNav goes to the client before this page's
     * outcome is returned. On failure the form is re-rendered so its errors show.
     */
    public String saveRedirect() {
        boolean saved = (save() != null);
        if (saved) {
            SaveHandlerUtilities.addMessagesToSession();
            UIUtilities.addCallbackParam("continueNav", saved);
            return "configureLDAPServerLoginMethod";
        } else {
            UIUtilities.update("configureLDAPLoginMethodForm");
        }
        return null;
    }

}
