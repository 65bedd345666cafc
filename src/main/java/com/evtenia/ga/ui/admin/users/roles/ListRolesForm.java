/*
 * Backs the role list page. getRoles loads roles lazily into a RoleDataModel and reloads them
 * after a delete clears the model. The row actions work on selectedRole, which roleClicked or the
 * setter must set first. View, edit, copy and add build the next page's form, store it as a
 * request attribute and return the navigation outcome. The is...Allowed methods decide which
 * actions each row offers.
 */
package com.evtenia.ga.ui.admin.users.roles;

import com.ibm.icu.text.MessageFormat;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.ga.core.user.RoleAPI;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.data.db.role.AdminRoleType;
import com.evtenia.ga.data.db.user.RoleVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ListRolesForm implements Serializable {
	private static final long serialVersionUID = 5970133225631045168L;
	
	private static Logger LOGGER = LoggerFactory.getLogger(ListRolesForm.class);

	private RoleDataModel roles = null;
	
	private RoleVO selectedRole = null;
	
	/**
	 * A NoDataFoundException or a DAOException leaves an empty model and adds an error, so the
	 * table never sees a null model.
	 */
	private synchronized void loadRoles() {
		List<RoleVO> roleVOs = new ArrayList<RoleVO>();
		try {
			roleVOs = UserAPI.getRoles(AdminClientUIUtilities.getAdminUserSession());
		}catch(NoDataFoundException nex) {
			UIUtilities.addError(getBundleString("error.noRecordsFound"));
		}catch(DAOException dex) {
			LOGGER.error(dex.getMessage(), dex);
			UIUtilities.addError(dex);
		}
		roles = new RoleDataModel(roleVOs);
	}

	public String viewRole() {
		try {
			// Details are reloaded by id rather than taken from the table row.
			RoleVO vo = getDetails(selectedRole.getId());
			ViewRoleForm vuf = new ViewRoleForm();
			vuf.setRoleVO(vo);
			UIUtilities.getRequest().setAttribute("viewRoleForm", vuf);
			return "viewRole";
		}catch(DAOException dex) {
			LOGGER.error(dex.getMessage(), dex);
			UIUtilities.addError(dex);
			return null;
		}
	}
	
	public String editRole() {
		try {
			RoleVO vo = getDetails(selectedRole.getId());
			EditRoleForm erf = new EditRoleForm();
			// The form goes into the request under the name the edit page uses, then navigation
			// goes to editRole.
			erf.setRoleVO(vo);
			UIUtilities.getRequest().setAttribute("editRoleForm", erf);
			return "editRole";
		}catch(DAOException dex) {
			LOGGER.error(dex.getMessage(), dex);
			UIUtilities.addError(dex);
			return null;
		}
	}
	
	public String addRole(){
		RoleVO vo = new RoleVO();
		EditRoleForm erf = new EditRoleForm();
		// CUSTOM is set before setRoleVO, which calls equals on the role type.
		vo.setRoleType(AdminRoleType.CUSTOM);
		erf.setRoleVO(vo);
		UIUtilities.getRequest().setAttribute("editRoleForm", erf);
		return "editRole";
	}
	
	// Provide a clone of the role for modification
	public String copyRole() {
		try {
			RoleVO vo = getDetails(selectedRole.getId());
			// Id 0 makes EditRoleForm treat the copy as a new role: it shows the add heading, and
			// saving needs USERROLES_CREATE. The type is reset to CUSTOM so a copied system role
			// becomes editable.
			vo.setId(0);
			vo.setRoleType(AdminRoleType.CUSTOM);
			EditRoleForm erf = new EditRoleForm();
			erf.setRoleVO(vo);
			erf.setSysRole(false);
			UIUtilities.getRequest().setAttribute("editRoleForm", erf);
			return "editRole";
		} catch (DAOException dex) {
			LOGGER.error(dex.getMessage(), dex);
			UIUtilities.addError(dex);
			return null;
		}
	}
		
	public String deleteRole() {
		// The same check that hides the delete action runs again here, so system roles and roles
		// without the delete permission are refused.
		if(!isDeleteUserRoleAllowed(selectedRole)){
			UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
			return null;
		}
		
		try {
			RoleAPI.deleteRole(AdminClientUIUtilities.getAdminUserSession(), selectedRole);
			UIUtilities.addInfo(MessageFormat.format(getBundleString("info.deleted"), selectedRole.getName()));
		}catch(DAOException dex) {
			UIUtilities.addError(dex.getMessage());
			LOGGER.error(dex.getMessage(), dex);
			return null;
		}
		// Clearing the model makes the next getRoles call reload, and keeping flash messages lets
		// the info message survive the redirect.
		roles = null;
		FacesContext.getCurrentInstance().getExternalContext().getFlash().setKeepMessages(true);
		return "listRoles";
	}
	
	public String changeHistory() {
		RoleChangeHistoryForm rchf = new RoleChangeHistoryForm(selectedRole);
		UIUtilities.getRequest().setAttribute("roleChangeHistoryForm", rchf);
		// The outcome comes from the history form, so the page name is defined in one place.
		return rchf.getNavigationRule();
	}
	
	private RoleVO getDetails(int _roleId) throws DAOException {
		return UserAPI.getRoleDetails(AdminClientUIUtilities.getAdminUserSession(),_roleId, true);
	}

	public RoleDataModel getRoles() {
		if(roles==null){
			loadRoles();
		}
		return roles;
	}

	public RoleVO getSelectedRole() {
		return selectedRole;
	}

	public void setSelectedRole(RoleVO selectedRole) {
		this.selectedRole = selectedRole;
	}
	
	public void roleClicked(ActionEvent event){
		selectedRole = (RoleVO)TableUtilities.getSelectedRowObject(event);
	}
	
	private static String getBundleString(String _key){
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.users.roles.ListRoles",AdminClientUIUtilities.getCurrentLanguage()).getString(_key);
	}
	
	public boolean isMoreActionsRendered(RoleVO _vo){
		if(_vo!=null){
			// The menu shows if at least one of the five row actions is allowed for the role.
			return isEditUserRoleAllowed(_vo) ||
				   isCopyUserRoleAllowed(_vo) ||
				   isDeleteUserRoleAllowed(_vo) || 
				   isViewUserRoleAllowed(_vo) || 
				   isChangeHistoryAllowed(_vo);
		}else{
			return false;
		}
	}

	public boolean isAddUserRoleAllowed(){
		return AdminClientUIUtilities.doesUserHaveAction(IAMAction.USERROLES_CREATE);
	}
	
	public boolean isEditUserRoleAllowed(RoleVO _vo){
		if(_vo!=null){
			return AdminClientUIUtilities.doesUserHaveUserRoleAction(IAMAction.USERROLES_EDIT, _vo);
		}else{
			return false;
		}
	}
	
	public boolean isCopyUserRoleAllowed(RoleVO _vo){
		if(_vo!=null){
			// Copying needs view rights on the source role and the general create right.
			return isViewUserRoleAllowed(_vo)&&
				   isAddUserRoleAllowed();
		}else{
			return false;
		}
	}
		
	public boolean isDeleteUserRoleAllowed(RoleVO _vo){
		if(_vo!=null){
			// System roles can never be deleted, whatever the user's permissions.
			return !_vo.getRoleType().equals(AdminRoleType.SYSTEM) && AdminClientUIUtilities.doesUserHaveUserRoleAction(IAMAction.USERROLES_DELETE, _vo);
		}else{
			return false;
		}
	}
	
	public boolean isViewUserRoleAllowed(RoleVO _vo){
		if(_vo!=null){
			return AdminClientUIUtilities.doesUserHaveUserRoleAction(IAMAction.USERROLES_VIEW, _vo);
		}else{
			return false;
		}
	}
	
	public boolean isChangeHistoryAllowed(RoleVO _vo) {
		if(_vo!=null){
			return isViewUserRoleAllowed(_vo);
		}else{
			return false;
		}
	}

}
