/*
 * Holds on/off grants for project actions and project category actions (the folder flags), and
 * converts them to and from lists of IAM action strings. Each constructor that takes a list passes
 * the user or group to Permission, then sets one flag for each action it recognises. The getters
 * and setters read or change single flags after that. getActionList turns the flags back into
 * action strings in a fixed order, so a list built after a setter call reflects the change.
 */
package com.evtenia.ga.data.db.role;

import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.ga.data.db.user.GroupVO;
import com.evtenia.ga.data.db.user.UserVO;

import java.util.ArrayList;
import java.util.List;

/**
 * Thirteen flags: eight for project actions and five for project category actions. Each maps to
 * exactly one IAMAction constant, both when parsing in the constructors and when emitting in
 * getActionList.
 */
public class ProjectPermission extends Permission {

    /**
     * Every flag defaults to false, so an instance made with the no-argument constructor grants
     * nothing until a setter is called.
     */
    private boolean  createProjectPermission = false;
	private boolean  editProjectPermission = false;
	private boolean  moveProjectPermission = false;
	private boolean  deleteProjectPermission  = false;
	private boolean  executeProjectPermission = false;
	private boolean  exportProjectPermission = false;
	private boolean  promoteProjectPermission = false;
	private boolean  viewProjectPermission = false;
	private boolean  createFolderPermission = false;
	private boolean  editFolderPermission = false;
	private boolean  deleteFolderPermission = false;
	private boolean  exportFolderPermission = false;
	private boolean  manageFolderPermissionsPermission = false;

	/**
	 * Leaves all flags false and implicitly calls Permission's no-argument constructor, so no user
	 * or group is passed up.
	 */
	public ProjectPermission() {
		
	}

	/**
	 * An action whose parsed constant has no case here, such as a resource action, drops out of
	 * the switch and is ignored. A repeated action just sets the same flag again, and an empty
	 * list leaves every flag false.
	 */
	public ProjectPermission(List<String> actions, UserVO user) { 
		super(user);
        for (String action : actions) {
            // If IAMAction.parse returns null, this enum switch throws NullPointerException,
            // because Java cannot switch on a null enum reference.
            switch (IAMAction.parse(action)) {
                case PROJECTS_CREATE:
                    createProjectPermission = true;
                    // continue moves to the next action. Since nothing follows the switch in the
                    // loop body, it acts like break here.
                    continue;
                case PROJECTS_EDIT:
                    editProjectPermission = true;
                    continue;
                case PROJECTS_MOVE:
                    moveProjectPermission = true;
                    continue;
                case PROJECTS_DELETE:
                    deleteProjectPermission = true;
                    continue;
                case PROJECTS_EXECUTE:
                    executeProjectPermission = true;
                    continue;
                case PROJECTS_EXPORT:
                    exportProjectPermission = true;
                    continue;
                case PROJECTS_PROMOTE:
                    promoteProjectPermission = true;
                    continue;
                case PROJECTS_VIEW:
                    viewProjectPermission = true;
                    continue;
                case PROJECTCATEGORIES_CREATE:
                    createFolderPermission = true;
                    continue;
                case PROJECTCATEGORIES_EDIT:
                    editFolderPermission = true;
                    continue;
                case PROJECTCATEGORIES_DELETE:
                    deleteFolderPermission = true;
                    continue;
                case PROJECTCATEGORIES_EXPORT:
                    exportFolderPermission = true;
                    continue;
                case PROJECTCATEGORIES_PERMISSIONS:
                    // The last case needs no continue because the loop body ends right after the
                    // switch.
                    manageFolderPermissionsPermission = true;
            }
        }
	}

	/**
	 * Uses the same action-to-flag mapping as the user constructor; only the owner handed to
	 * Permission differs. A change to any mapping has to be made in both constructors and in
	 * getActionList to keep parsing and emitting in step.
	 */
	public ProjectPermission(List<String> actions, GroupVO group) { 
		super(group);
        for (String action : actions) {
            switch (IAMAction.parse(action)) {
                case PROJECTS_CREATE:
                    createProjectPermission = true;
                    continue;
                case PROJECTS_EDIT:
                    editProjectPermission = true;
                    continue;
                case PROJECTS_MOVE:
                    moveProjectPermission = true;
                    continue;
                case PROJECTS_DELETE:
                    deleteProjectPermission = true;
                    continue;
                case PROJECTS_EXECUTE:
                    executeProjectPermission = true;
                    continue;
                case PROJECTS_EXPORT:
                    exportProjectPermission = true;
                    continue;
                case PROJECTS_PROMOTE:
                    promoteProjectPermission = true;
                    continue;
                case PROJECTS_VIEW:
                    viewProjectPermission = true;
                    continue;
                case PROJECTCATEGORIES_CREATE:
                    createFolderPermission = true;
                    continue;
                case PROJECTCATEGORIES_EDIT:
                    editFolderPermission = true;
                    continue;
                case PROJECTCATEGORIES_DELETE:
                    deleteFolderPermission = true;
                    continue;
                case PROJECTCATEGORIES_EXPORT:
                    exportFolderPermission = true;
                    continue;
                case PROJECTCATEGORIES_PERMISSIONS:
                    manageFolderPermissionsPermission = true;
            }
        }
	}
 
	public boolean isCreateProjectPermission() {
		return createProjectPermission;
	}

	/**
	 * Each setter overwrites one flag with no check against the others, so for example view can be
	 * false while edit is true.
	 */
	public void setCreateProjectPermission(boolean createProjectPermission) {
		this.createProjectPermission = createProjectPermission;
	}

	public boolean isEditProjectPermission() {
		return editProjectPermission;
	}

	public void setEditProjectPermission(boolean editProjectPermission) {
		this.editProjectPermission = editProjectPermission;
	}

	public boolean isMoveProjectPermission() {
		return moveProjectPermission;
	}

	public void setMoveProjectPermission(boolean moveProjectPermission) {
		this.moveProjectPermission = moveProjectPermission;
	}

	public boolean isDeleteProjectPermission() {
		return deleteProjectPermission;
	}

	public void setDeleteProjectPermission(boolean deleteProjectPermission) {
		this.deleteProjectPermission = deleteProjectPermission;
	}

	public boolean isExecuteProjectPermission() {
		return executeProjectPermission;
	}

	public void setExecuteProjectPermission(boolean executeProjectPermission) {
		this.executeProjectPermission = executeProjectPermission;
	}

	public boolean isExportProjectPermission() {
		return exportProjectPermission;
	}

	public void setExportProjectPermission(boolean exportProjectPermission) {
		this.exportProjectPermission = exportProjectPermission;
	}

	public boolean isPromoteProjectPermission() {
		return promoteProjectPermission;
	}

	public void setPromoteProjectPermission(boolean promoteProjectPermission) {
		this.promoteProjectPermission = promoteProjectPermission;
	}

	public boolean isViewProjectPermission() {
		return viewProjectPermission;
	}

	public void setViewProjectPermission(boolean viewProjectPermission) {
		this.viewProjectPermission = viewProjectPermission;
	}

	public boolean isCreateFolderPermission() {
		return createFolderPermission;
	}

	public void setCreateFolderPermission(boolean createFolderPermission) {
		this.createFolderPermission = createFolderPermission;
	}

	public boolean isEditFolderPermission() {
		return editFolderPermission;
	}

	public void setEditFolderPermission(boolean editFolderPermission) {
		this.editFolderPermission = editFolderPermission;
	}

	public boolean isDeleteFolderPermission() {
		return deleteFolderPermission;
	}

	public void setDeleteFolderPermission(boolean deleteFolderPermission) {
		this.deleteFolderPermission = deleteFolderPermission;
	}

	public boolean isExportFolderPermission() {
		return exportFolderPermission;
	}

	public void setExportFolderPermission(boolean exportFolderPermission) {
		this.exportFolderPermission = exportFolderPermission;
	}

	public boolean isManageFolderPermissionsPermission() {
		return manageFolderPermissionsPermission;
	}

	/**
	 * A setter call takes effect in the next getActionList result, since that list is rebuilt from
	 * the flags on every call.
	 */
	public void setManageFolderPermissionsPermission(
			boolean manageFolderPermissionsPermission) {
		this.manageFolderPermissionsPermission = manageFolderPermissionsPermission;
	}

    @Override
	public List<String> getActionList() {
		// Builds a new list on each call, with one entry per true flag in field declaration order.
		// With only editProjectPermission and viewProjectPermission true, the result is
		// PROJECTS_EDIT then PROJECTS_VIEW as strings. With all flags false it is empty.
		List<String> ret = new ArrayList<String>();
		// Each flag is checked once and on its own, so no action string can appear twice in the
		// result.
		if(this.createProjectPermission) {
			ret.add(IAMAction.PROJECTS_CREATE.toString());			
		}
		if(this.editProjectPermission) {
			ret.add(IAMAction.PROJECTS_EDIT.toString());			
		}
		if(this.moveProjectPermission) {
			ret.add(IAMAction.PROJECTS_MOVE.toString());			
		}
		if(this.deleteProjectPermission) {
			ret.add(IAMAction.PROJECTS_DELETE.toString());			
		}
		if(this.executeProjectPermission) {
			ret.add(IAMAction.PROJECTS_EXECUTE.toString());			
		}
		if(this.exportProjectPermission) {
			ret.add(IAMAction.PROJECTS_EXPORT.toString());			
		}
		if(this.promoteProjectPermission) {
			ret.add(IAMAction.PROJECTS_PROMOTE.toString());			
		}
		if(this.viewProjectPermission) {
			ret.add(IAMAction.PROJECTS_VIEW.toString());			
		}
		// The five category actions always come after all eight project actions.
		if(this.createFolderPermission) {
			ret.add(IAMAction.PROJECTCATEGORIES_CREATE.toString());			
		}
		if(this.editFolderPermission) {
			ret.add(IAMAction.PROJECTCATEGORIES_EDIT.toString());			
		}
		if(this.deleteFolderPermission) {
			ret.add(IAMAction.PROJECTCATEGORIES_DELETE.toString());			
		}
		if(this.exportFolderPermission) {
			ret.add(IAMAction.PROJECTCATEGORIES_EXPORT.toString());			
		}
		if(this.manageFolderPermissionsPermission) {
			ret.add(IAMAction.PROJECTCATEGORIES_PERMISSIONS.toString());			
		}
		
		// The result is never null. The caller gets its own ArrayList and can change it without
		// affecting the flags.
		return ret;
	}
	
}
