/*
 * A web user form for a modal view. It can send the admin to the web user list, filtered on the
 * current user's name, and shows the manage option only when a user is loaded and the admin has
 * web user access.
 */
package com.evtenia.dpa.j2ee.forms.webusers;

import com.evtenia.dpa.iam.config.IAMObject;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.webusers.ListWebUserForm;
import com.evtenia.ga.ui.admin.webusers.WebUserForm;
import com.evtenia.ga.ui.core.UIUtilities;

public class ViewWebUserModalForm extends WebUserForm {
    private static final long serialVersionUID = -3354083680002467482L;
    private String userNotFoundError = null;

    public String getUserNotFoundError() {
        return userNotFoundError;
    }

    public void setUserNotFoundError(String userNotFoundError) {
        this.userNotFoundError = userNotFoundError;
    }

    public String searchWebUser() {
        // The list form is built from the name of the user being viewed and put in the request
        // under "listWebUserForm", so the "listWebUsers" page can pick it up.
        ListWebUserForm listWebUserForm = new ListWebUserForm(user.getName());
        UIUtilities.getRequest().setAttribute("listWebUserForm", listWebUserForm);
        return "listWebUsers";
    }

    public boolean isManageUserAllowed() {
        // False when no user is loaded, without checking access.
        return getUser() != null ? AdminClientUIUtilities.doesUserHaveAccess(IAMObject.WEBUSERS) : false;
    }

}
