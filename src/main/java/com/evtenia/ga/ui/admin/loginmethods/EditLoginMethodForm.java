/*
 * Saves edits to an existing login method through the inherited loginMethod, originalLoginMethod
 * and loginMethodSettingForm. updateLoginMethod copies the settings form into the method,
 * validates it and calls LoginMethodAPI.save; saveRedirect wraps it for flows that use navigateTo
 * and changesMade.
 */
package com.evtenia.ga.ui.admin.loginmethods;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.BasicValidationException;
import com.evtenia.ga.core.loginmethod.LoginMethodAPI;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;

import java.text.MessageFormat;

import javax.faces.context.FacesContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditLoginMethodForm extends LoginMethodForm implements
        SaveHandler {
    private static final long serialVersionUID = 8647420552647695443L;
    private static Logger LOGGER = LoggerFactory.getLogger(EditLoginMethodForm.class);
    private String navigateTo = null;
    private boolean changesMade = false;

    public String updateLoginMethod() {
        try {
            // Settings are copied in before validation, so the method already holds the new values
            // even if validation then throws.
            loginMethod.setLoginMethodSetting(loginMethodSettingForm
                    .getLoginMethodSetting());
            loginMethodSettingForm.validateSettings();
            LoginMethodAPI.save(AdminClientUIUtilities.getAdminUserSession(),
                    loginMethod, originalLoginMethod);
            UIUtilities.addInfo(MessageFormat.format(getBundleString("info.update"),
                    loginMethod.getName()));
        } catch (BasicValidationException e) {
            UIUtilities.addError(e.getMessage());
            return null;
        } catch (Throwable e) {
            LOGGER.error("Erroring updating login method", e);
            UIUtilities.addError(e);
            return null;
        }

        // A non-empty navigateTo overrides the list outcome; otherwise the flash keeps messages so
        // the update notice survives the navigation.
        if (!StringUtilities.isEmpty(navigateTo)) {
            return SaveHandlerUtilities.getReturnPath(navigateTo);
        }
        FacesContext.getCurrentInstance().getExternalContext().getFlash().setKeepMessages(true);
        return "listLoginMethods";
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
     * A null result means the update failed, and the form is re-rendered with its errors. On
     * success the messages move to the session and continueNav goes to the client.
     */
    public String saveRedirect() {
        boolean saved = (updateLoginMethod() != null);
        if (saved) {
            SaveHandlerUtilities.addMessagesToSession();
            UIUtilities.addCallbackParam("continueNav", saved);
            return "editLoginMethod";
        } else {
            UIUtilities.update("EditLoginMethodForm");
        }
        return null;
    }

}
