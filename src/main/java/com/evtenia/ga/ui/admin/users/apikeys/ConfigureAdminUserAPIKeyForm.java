package com.evtenia.ga.ui.admin.users.apikeys;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.key.KeyAPI;
import com.evtenia.ga.core.settings.AdminSecuritySettings;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.data.db.user.apikey.AdminUserAPIKeyVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;
import com.evtenia.ga.ui.core.util.UIFormatter;
import com.evtenia.ga.ws.rest.AuthorizationException;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Abstract backing bean that provides data manipulation and
 * presentation to Admin User API Keys details.
 * </p>
 */
public abstract class ConfigureAdminUserAPIKeyForm
        implements Serializable, SaveHandler {

    /**
     * Lookups that fail log here.
     */
    private static Logger LOGGER = LoggerFactory.getLogger(ConfigureAdminUserAPIKeyForm.class);
    private static final long serialVersionUID = -5706340119305014777L;
    protected boolean changesMade = false;
    protected String navigateTo = null;
    protected AdminUserAPIKeyVO vo = null;

    /**
     * @return <code>True</code> if the Admin User to which this API Key
     *         belongs to can be modified.
     */
    public abstract boolean isAdminUserEditable();

    /**
     * Redirects to view the list of admin user API keys.
     *
     * @return The navigation from faces-config redirect to the list of admin user API keys view.
     */
    public String finish() {
        return "listAdminUserAPIKeys";
    }

    public String save() {
        boolean success = this.saveKey();
        if (success) {
            // After a successful save, a pending navigation target takes precedence over the key
            // list.
            if (!StringUtilities.isEmpty(navigateTo)) {
                return SaveHandlerUtilities.getReturnPath(this.navigateTo);
            }
            return this.finish();
        }
        // Returning null keeps JSF on the current view so error messages stay visible.
        return null;
    }

    public boolean saveKey() {
        try {
            if (!this.validate()) {
                return false;
            }

            // An id of zero or less marks a key not yet stored; it is created instead of updated.
            if (this.vo.getId() <= 0) {
                // Creating an API Key for this admin user
                String apiKeyValue = KeyAPI.createAPIKey(this.vo, AdminClientUIUtilities.getAdminUserSession());
                // Display the warning message that the key value has been generated, with the proper parameter substitution
                UIUtilities.addWarn(MessageFormat.format(getBundleString("warn.keyValue"), apiKeyValue));
            } else {
                KeyAPI.updateAPIKey(this.vo, AdminClientUIUtilities.getAdminUserSession());
            }
            // Display the success message that the key was properly saved
            String saveMessage = MessageFormat.format(getBundleString(this.getSaveMessageProperty()), this.vo.getName());

            changesMade = false;
            UIUtilities.addInfo(saveMessage);
            return true;
        } catch (DataIntegrityException e) {
            // A data integrity failure is reported as a duplicate key name.
            UIUtilities.addError(this.getBundleString("error.nameExists"));
        } catch (DAOException e) {
            AdminClientActions.handleUnexpectedError();
            LOGGER.error(e.getMessage(), e);
        } catch (AuthorizationException e) {
            UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
            LOGGER.error(e.getMessage(), e);
        }

        return false;
    }

    /**
     * @return The key of the info message that defines that the API Key has been saved succesfully. Depending
     * 	on whether the key has been created or just edited, different success messages are used.
     */
    protected abstract String getSaveMessageProperty();

    /**
     * Collects every field error before reporting, so the user sees all problems at once; it also
     * sets the user id as a side effect.
     */
    private boolean validate() {
        // Check if any of the required fields are empty

        List<Message> errors = new ArrayList<>();

        if (StringUtilities.isEmpty(this.vo.getName())) {
            String msg = this.getBundleString("error.nameRequired");
            errors.add(new Message(msg));
        }

        if (StringUtilities.isEmpty(this.vo.getUserName())) {
            String msg = this.getBundleString("error.usernameRequired");
            errors.add(new Message(msg));
        } else {
            // If the admin user name has been specified, then make sure that it exists in the system.
            try {
                // Resolving the name here sets the user id that gets saved, overwriting any value
                // set earlier.
                UserVO user = UserAPI.findUser(AdminClientUIUtilities.getAdminUserSession(), this.vo.getUserName(), false);
                this.vo.setUserId(user.getId());
            } catch (NoDataFoundException e) {
                String msg = MessageFormat.format(this.getBundleString("error.userNotFound"), this.vo.getUserName());
                errors.add(new Message(msg));
            } catch (DAOException e) {
                AdminClientActions.handleUnexpectedError();
                LOGGER.error(e.getMessage(), e);
                // A lookup failure stops validation at once with no field messages, since the
                // error is handled separately.
                return false;
            }

        }

        // Expiry bounds are checked only when creating; for example with a maximum age of 90 days,
        // values from 1 to 90 pass. The never-expire flag does not skip this check.
        if (this.vo.getId() <= 0
                && (this.vo.getExpiresAfterDays() > AdminSecuritySettings.getInstance().getMaximumApiKeyAge()
                        || this.vo.getExpiresAfterDays() < 1)) {
            String msg = MessageFormat.format(this.getBundleString("error.expiresAfter"), AdminSecuritySettings.getInstance().getMaximumApiKeyAge());
            errors.add(new Message(msg));
        }

        if (!errors.isEmpty()) {
            // If any of the required values have not been specified, then display an appropriate error message
            // to the user.
            UIUtilities.addMessages(errors, true);
        }

        return errors.isEmpty();
    }

    /**
     * @return the vo
     */
    public AdminUserAPIKeyVO getVo() {
        return vo;
    }

    /**
     * @param vo the vo to set
     */
    public void setVo(AdminUserAPIKeyVO vo) {
        this.vo = vo;
    }

    @Override
    public boolean isChangesMade() {
        return changesMade;
    }

    @Override
    public void changesMade() {
        changesMade = true;
    }

    @Override
    public void setNavigateTo(String navigateTo) {
        this.navigateTo = navigateTo;
    }

    @Override
    public String getNavigateTo() {
        return this.navigateTo;
    }

    /**
     * <p>
     * Searches for an Admin User by User Name. This method is typically invoked
     * as type ahead by the AutoComplete component that requires this to retrieve
     * all the Admin Users that fit a certain pattern.
     * </p>
     *
     * @param query The pattern typed in the auto complete component.
     * @return A List with all the admin User Names that have a match of the pattern.
     */
    public List<String> completeAdminUser(String query) {
        try {
            // Errors give null rather than an empty list, so the component shows no suggestions.
            return UserAPI.searchUserNames(query);
        } catch (Exception e) {
            AdminClientActions.handleUnexpectedError();
            LOGGER.error("Error looking up admin users", e);
            return null;
        }
    }

    /**
     * @return the date when the key is expected to no longer be valid.
     */
    public String getExpiresOn() {
        if (this.vo.isNeverExpire()) {
            return this.getBundleString("text.never");
        }
        return UIFormatter.formatTimestamp(AdminClientUIUtilities.getCurrentLanguage(), this.vo.getExpiresOn());
    }

    /**
     * The bundle is looked up on every call, in the current UI language; a missing key throws.
     */
    private static String getBundleString(String key) {
        ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.users.apikeys.ConfigureAdminUserAPIKey",
                AdminClientUIUtilities.getCurrentLanguage());
        return bundle.getString(key);
    }
}
