/*
 * Records admin-log entries for permission changes on a project category and replaces the default
 * log message with a localized one. The groupPermission flag fixed at construction decides whether
 * that message speaks of group or user permissions. The text pieces come from a resource bundle in
 * the system log locale. Category id, name and domain come from the CategoryVO, and no snapshot is
 * attached.
 */
package com.evtenia.ga.core.adminlog;

import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.category.CategoryVO;

import ipworkszip.IPWorksZipException;

import java.io.UnsupportedEncodingException;
import java.util.ResourceBundle;

public class AdminLogCategoryPermissionsWorker extends AbstractAdminLogWorker {

    private CategoryVO categoryVO = null;

    /**
     * True selects the group-permission wording in getOverrideMessage, false the user-permission
     * wording.
     */
    private boolean groupPermission = false;

    public AdminLogCategoryPermissionsWorker(AdminActionType actionType, CategoryVO categoryVO, boolean groupPermission, UserSession session) {
        this.actionType = actionType;

        this.adminUser = session.getUserName();
        this.adminUserId = session.getUserId();

        this.categoryVO = categoryVO;

        this.groupPermission = groupPermission;

        this.adminSession = AdminService.getInstance().getActiveSession(session.getId());
    }

    @Override
    public ComponentType getComponentType() {
        return ComponentType.PROJECTCATEGORY_PERMISSIONS;
    }

    @Override
    public int getComponentId() {
        return this.categoryVO.getId();
    }

    @Override
    public String getComponentName() {
        return this.categoryVO.getName();
    }

    @Override
    protected byte[] marshallObject() throws DAOException, EncodingException, IPWorksZipException, UnsupportedEncodingException {

        return null;
    }

    @Override
    protected int getDomainId() {
        return this.categoryVO.getDomain().getId();
    }

    @Override
    public String getOverrideMessage() {
        String permType = null;
        if (groupPermission) {
            permType = getBundleString("component.permissionType.group");
        } else {
            permType = getBundleString("component.permissionType.user");
        }


        // Joins the localized pieces with fixed English glue. For group permissions on a category
        // named Finance, the result is the modified text, a space, the group type text, then on,
        // the component type text, and Finance in single quotes.
        return getBundleString("action.modified") + " " + permType + " on " + getBundleString("component.type")+ " '" + getComponentName() +  "'";
    }

    private static String getBundleString(String key) {
        // The bundle is resolved on every call in the system log locale, not the admin's own
        // locale. A missing bundle or key throws MissingResourceException out of
        // getOverrideMessage.
        ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.logs.AdminLogCategoryPermissions", DPASettings.getCurrentSettings().getSystemLogLocale());

        return bundle.getString(key);
    }
}
