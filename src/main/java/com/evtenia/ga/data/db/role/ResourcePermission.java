/*
 * Records which of eight resource actions a user or group may take, built from IAM action strings
 * and turned back into them. The constructors that take a list pass the owner to Permission, clear
 * all flags, then set one flag for each recognised RESOURCES_ action. getActionList emits the
 * strings for the true flags in a fixed order. equals and hashCode look only at these eight flags,
 * so two instances with the same grants match whatever owner they were built for.
 */
package com.evtenia.ga.data.db.role;

import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.ga.data.db.user.GroupVO;
import com.evtenia.ga.data.db.user.UserVO;

import java.util.ArrayList;
import java.util.List;

public class ResourcePermission extends Permission {
    private boolean editPermission;
    private boolean deletePermission;
    private boolean exportPermission;
    private boolean promotePermission;
    private boolean testPermission;
    private boolean viewPermission;
    private boolean usePermission;
    private boolean permissionsPermission;

    /**
     * Clears every flag, giving the same values Java's defaults would, and implicitly calls
     * Permission's no-argument constructor.
     */
    public ResourcePermission() {
        this.editPermission = false;
        this.deletePermission = false;
        this.exportPermission = false;
        this.promotePermission = false;
        this.testPermission = false;
        this.viewPermission = false;
        this.usePermission = false;
        this.permissionsPermission = false;
    }

    /**
     * Actions outside the RESOURCES_ group reach no case and are ignored. A duplicate sets the
     * same flag again, and an empty list leaves all eight flags false. A null from IAMAction.parse
     * would make the switch throw NullPointerException.
     */
    public ResourcePermission(List<String> actions, GroupVO group) {
        super(group);
        this.editPermission = false;
        this.deletePermission = false;
        this.exportPermission = false;
        this.promotePermission = false;
        this.testPermission = false;
        this.viewPermission = false;
        this.usePermission = false;
        this.permissionsPermission = false;
        for (String action : actions) {
            switch (IAMAction.parse(action)) {
                case RESOURCES_EDIT:
                    editPermission = true;
                    // Skips to the next action. The final case has no continue because the loop
                    // body ends right after the switch.
                    continue;
                case RESOURCES_DELETE:
                    deletePermission = true;
                    continue;
                case RESOURCES_EXPORT:
                    exportPermission = true;
                    continue;
                case RESOURCES_PROMOTE:
                    promotePermission = true;
                    continue;
                case RESOURCES_TEST:
                    testPermission = true;
                    continue;
                case RESOURCES_VIEW:
                    viewPermission = true;
                    continue;
                case RESOURCES_USE:
                    usePermission = true;
                    continue;
                case RESOURCES_PERMISSIONS:
                    permissionsPermission = true;
            }
        }
    }

    /**
     * Mirrors the group constructor but with a user owner. Both case lists and getActionList must
     * stay in step, since each flag maps to exactly one RESOURCES_ constant.
     */
    public ResourcePermission(List<String> actions, UserVO user) {
        super(user);
        this.editPermission = false;
        this.deletePermission = false;
        this.exportPermission = false;
        this.promotePermission = false;
        this.testPermission = false;
        this.viewPermission = false;
        this.usePermission = false;
        this.permissionsPermission = false;
        for (String action : actions) {
            switch (IAMAction.parse(action)) {
                case RESOURCES_EDIT:
                    editPermission = true;
                    continue;
                case RESOURCES_DELETE:
                    deletePermission = true;
                    continue;
                case RESOURCES_EXPORT:
                    exportPermission = true;
                    continue;
                case RESOURCES_PROMOTE:
                    promotePermission = true;
                    continue;
                case RESOURCES_TEST:
                    testPermission = true;
                    continue;
                case RESOURCES_VIEW:
                    viewPermission = true;
                    continue;
                case RESOURCES_USE:
                    usePermission = true;
                    continue;
                case RESOURCES_PERMISSIONS:
                    permissionsPermission = true;
            }
        }
    }

    public boolean isEditPermission() {
        return editPermission;
    }

    /**
     * Each setter changes one flag and no flag implies another. After a change, getActionList,
     * equals and hashCode all reflect the new value, so an instance already stored in a hash-based
     * collection can no longer be found under its old hash.
     */
    public void setEditPermission(boolean editPermission) {
        this.editPermission = editPermission;
    }

    public boolean isDeletePermission() {
        return deletePermission;
    }

    public void setDeletePermission(boolean deletePermission) {
        this.deletePermission = deletePermission;
    }

    public boolean isExportPermission() {
        return exportPermission;
    }

    public void setExportPermission(boolean exportPermission) {
        this.exportPermission = exportPermission;
    }

    public boolean isPromotePermission() {
        return promotePermission;
    }

    public void setPromotePermission(boolean promotePermission) {
        this.promotePermission = promotePermission;
    }

    public boolean isTestPermission() {
        return testPermission;
    }

    public void setTestPermission(boolean testPermission) {
        this.testPermission = testPermission;
    }

    public boolean isViewPermission() {
        return viewPermission;
    }

    public void setViewPermission(boolean viewPermission) {
        this.viewPermission = viewPermission;
    }

    public boolean isUsePermission() {
        return usePermission;
    }

    public void setUsePermission(boolean usePermission) {
        this.usePermission = usePermission;
    }

    public boolean isPermissionsPermission() {
        return permissionsPermission;
    }

    public void setPermissionsPermission(boolean permissionsPermission) {
        this.permissionsPermission = permissionsPermission;
    }

    @Override
    public List<String> getActionList() {
        // Returns a fresh list each call, ordered edit, delete, export, promote, test, view, use,
        // permissions. With only viewPermission and usePermission true it holds RESOURCES_VIEW
        // then RESOURCES_USE; with no flag true it is empty.
        List<String> ret = new ArrayList<>();
        if(this.editPermission) {
            ret.add(IAMAction.RESOURCES_EDIT.toString());
        }
        if(this.deletePermission) {
            ret.add(IAMAction.RESOURCES_DELETE.toString());
        }
        if(this.exportPermission) {
            ret.add(IAMAction.RESOURCES_EXPORT.toString());
        }
        if(this.promotePermission) {
            ret.add(IAMAction.RESOURCES_PROMOTE.toString());
        }
        if(this.testPermission) {
            ret.add(IAMAction.RESOURCES_TEST.toString());
        }
        if(this.viewPermission) {
            ret.add(IAMAction.RESOURCES_VIEW.toString());
        }
        if(this.usePermission) {
            ret.add(IAMAction.RESOURCES_USE.toString());
        }
        if(this.permissionsPermission) {
            ret.add(IAMAction.RESOURCES_PERMISSIONS.toString());
        }
        return ret;
    }

    @Override
    public int hashCode() {
        // Folds the flags in alphabetical order as 31 * result plus 1231 for true or 1237 for
        // false, the same values Boolean.hashCode uses. With deletePermission true the first step
        // gives 31 * 1 + 1231 = 1262; with it false it gives 1268. Int overflow on later steps
        // simply wraps. Because the same eight flags drive equals, equal objects always share a
        // hash.
        int result = 1;
        result = 31 * result + (this.deletePermission ? 1231 : 1237);
        result = 31 * result + (this.editPermission ? 1231 : 1237);
        result = 31 * result + (this.exportPermission ? 1231 : 1237);
        result = 31 * result + (this.permissionsPermission ? 1231 : 1237);
        result = 31 * result + (this.promotePermission ? 1231 : 1237);
        result = 31 * result + (this.testPermission ? 1231 : 1237);
        result = 31 * result + (this.usePermission ? 1231 : 1237);
        return 31 * result + (this.viewPermission ? 1231 : 1237);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires an exact class match rather than instanceof, so a subclass instance never
        // equals a ResourcePermission and equals stays symmetric.
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        ResourcePermission other = (ResourcePermission) obj;
        // Only the eight flags are compared and nothing inherited from Permission takes part. A
        // user's and a group's permission with the same flags are therefore equal.
        if (this.deletePermission != other.deletePermission) {
            return false;
        }
        if (this.editPermission != other.editPermission) {
            return false;
        }
        if (this.exportPermission != other.exportPermission) {
            return false;
        }
        if (this.permissionsPermission != other.permissionsPermission) {
            return false;
        }
        if (this.promotePermission != other.promotePermission) {
            return false;
        }
        if (this.testPermission != other.testPermission) {
            return false;
        }
        if (this.usePermission != other.usePermission) {
            return false;
        }
        return this.viewPermission == other.viewPermission;
    }
}
