/*
 * Reports a change in one resource permission. It renders the old and new permission flags as
 * comma-separated lists of localized labels and hands both strings to a single checkField call.
 * The permission's own name, not a bundle key, is the field label. The constructor takes the new
 * permission before the old, and labels come from a resource bundle in the system log locale.
 */
package com.evtenia.ga.core.comparator;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.data.db.role.ResourcePermission;

import java.util.List;
import java.util.ResourceBundle;

public class ResourcePermissionComparator extends GenericComparator
{

    private ResourcePermission newPermission = null;
    private ResourcePermission oldPermission = null;

    /**
     * Both permissions must be non-null, since compare dereferences each of them.
     */
    public ResourcePermissionComparator(ResourcePermission newPermission, ResourcePermission oldPermission)
    {
        super();
        this.newPermission = newPermission;
        this.oldPermission = oldPermission;
    }

    @Override
    public List<DifferenceResult> compare()
    {

        String oldPermissionString = getPermissionString(oldPermission);
        String newPermissionString = getPermissionString(newPermission);

        // The new permission's name is passed as the label where other comparators pass a bundle
        // key, so it appears as-is rather than localized.
        checkField(newPermission.getName(), newPermissionString, oldPermissionString, false);

        return compareResults;
    }

    /**
     * Flags are listed in a fixed order: edit, delete, export, promote, test, view, use,
     * permission. With only edit and view set, the result is the edit label, a comma and space,
     * then the view label. With no flag set it is the empty string.
     */
    private String getPermissionString(ResourcePermission permission)
    {
        String permissionVal = "";

        if(permission.isEditPermission())
        {
            permissionVal = getBundleString("label.edit");
        }
        if(permission.isDeletePermission())
        {
            // The emptiness check keeps a separator from leading the list, whichever flag happens
            // to come first.
            if(!StringUtilities.isEmpty(permissionVal))
            {
                permissionVal += ", ";
            }
            permissionVal += getBundleString("label.delete");
        }
        if(permission.isExportPermission())
        {
            if(!StringUtilities.isEmpty(permissionVal))
            {
                permissionVal += ", ";
            }
            permissionVal += getBundleString("label.export");
        }
        if(permission.isPromotePermission())
        {
            if(!StringUtilities.isEmpty(permissionVal))
            {
                permissionVal += ", ";
            }
            permissionVal += getBundleString("label.promote");
        }
        if(permission.isTestPermission())
        {
            if(!StringUtilities.isEmpty(permissionVal))
            {
                permissionVal += ", ";
            }
            permissionVal += getBundleString("label.test");
        }
        if(permission.isViewPermission())
        {
            if(!StringUtilities.isEmpty(permissionVal))
            {
                permissionVal += ", ";
            }
            permissionVal += getBundleString("label.view");
        }
        if(permission.isUsePermission())
        {
            if(!StringUtilities.isEmpty(permissionVal))
            {
                permissionVal += ", ";
            }
            permissionVal += getBundleString("label.use");
        }
        if(permission.isPermissionsPermission())
        {
            if(!StringUtilities.isEmpty(permissionVal))
            {
                permissionVal += ", ";
            }
            permissionVal += getBundleString("label.permission");
        }

        return permissionVal;
    }

    @Override
    public String getBundleString(String key)
    {
        // The bundle is loaded on every call in the system log locale from the current settings.
        ResourceBundle rb = ResourceBundle.getBundle(
                "com.evtenia.ga.core.comparator.ResourcePermissionComparator",
                DPASettings.getCurrentSettings().getSystemLogLocale());

        return rb.getString(key);
    }

}
