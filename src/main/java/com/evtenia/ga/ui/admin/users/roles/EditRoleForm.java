/*
 * Backs the role edit page. setRoleVO loads a role into its fields, into two pick lists (users and
 * groups), and into a tree of policy statements with subject children, parsed from the role's JSON
 * policy. The page edits that tree through the selection, add and delete methods, which keep
 * selectedNode and selectedStatement in step. saveIt checks permission and, for roles that are not
 * system roles, validates the tree and serializes it back into JSON. updateRole then sends the
 * role to the update action and chooses the next page. setRoleVO must run before any tree or save
 * method, because those methods rely on the tree and pick lists it builds.
 */
package com.evtenia.ga.ui.admin.users.roles;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.config.IAMObject;
import com.evtenia.dpa.iam.unmarshal.ArrayAdapterFactory;
import com.evtenia.dpa.iam.unmarshal.IAMPolicy;
import com.evtenia.dpa.iam.unmarshal.IAMPolicy.Statement;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.data.db.role.AdminRoleType;
import com.evtenia.ga.data.db.user.GroupVO;
import com.evtenia.ga.data.db.user.RoleVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.user.role.AdminClientRoleActions;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;

import java.io.Reader;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import javax.faces.context.FacesContext;

import org.primefaces.event.NodeSelectEvent;
import org.primefaces.model.DefaultTreeNode;
import org.primefaces.model.DualListModel;
import org.primefaces.model.TreeNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditRoleForm extends RoleForm implements SaveHandler {

	private final Logger LOGGER = LoggerFactory.getLogger(EditRoleForm.class);
	//List Of Users for the Role
	private DualListModel<UserVO> roleUsers = null;
	
	//List of groups for the Role
	private DualListModel<GroupVO> roleGroups = null;
	
	//Determines where to navigate after successfully saving
	private String navigateTo = null;
	
	//TreeTable Elements
	private StatementNode selectedStatement = null;
	/**
	 * Tree node currently highlighted; it is either a statement node, a subject node, or the root
	 * once the last statement is deleted.
	 */
	private TreeNode selectedNode = null;
	/**
	 * Set only by changesMade(); nothing in this class clears it.
	 */
	private boolean changesMade = false;
	/**
	 * Policy JSON sent on update; it is loaded from the role and replaced by saveIt before a
	 * custom role is saved.
	 */
	private String json = null;
	/**
	 * True when the loaded role's type is SYSTEM; saveIt then saves without rebuilding the policy.
	 */
	private boolean sysRole = false;
	/**
	 * Root of the statement tree; its children are statement nodes, and their children are subject
	 * nodes.
	 */
	private TreeNode statements;
	
	/**
	 * @return the roleGroups
	 */
	public DualListModel<GroupVO> getRoleGroups() {
		return roleGroups;
	}

	/**
	 * @param roleGroups the roleGroups to set
	 */
	public void setRoleGroups(DualListModel<GroupVO> roleGroups) {
		this.roleGroups = roleGroups;
	}

	/**
	 * @return the roleUsers
	 */
	public DualListModel<UserVO> getRoleUsers() {
		return roleUsers;
	}

	/**
	 * @param roleUsers the roleUsers to set
	 */
	public void setRoleUsers(DualListModel<UserVO> roleUsers) {
		this.roleUsers = roleUsers;
	}

	/**
	 * The role type must be non-null, because equals is called on it; ListRolesForm.addRole sets
	 * CUSTOM before calling this for that reason.
	 */
	public void setRoleVO(RoleVO _vo){
		id = _vo.getId();
		name = _vo.getName();
		description = _vo.getDescription();
		json = _vo.getPolicy();
		sysRole = _vo.getRoleType().equals(AdminRoleType.SYSTEM);
		
		//Setup List of Users for Role
		List<UserVO> users = _vo.getUsers();
		if(users==null){
			users = new ArrayList<>();
		}
		
		List<UserVO> allUsers = getAllUsers();
		// Users 101 and 102 are dropped from the available users, so they are never offered in
		// the picker; the role's assigned users are kept as loaded.
		if(allUsers!=null){
			removeAdminUsers(allUsers);
		}
		// Removes the role's current users from the available side by id, so no user shows on both
		// sides. Example: available ids {5, 7, 9} and role users {7} give source {5, 9} and target
		// {7}.
		for(UserVO sourceUser:users){
			Iterator<UserVO> itr = allUsers.iterator();
			while(itr.hasNext()){
				UserVO vo = itr.next();
				if(vo.getId()==sourceUser.getId()){
					itr.remove();
				}
			}
		}
		roleUsers = new DualListModel<UserVO>(allUsers, users);
		
		//Setup list of Groups for role
		List<GroupVO> groups = _vo.getGroups();
		if(groups==null){
			groups = new ArrayList<>();
		}
		List<GroupVO> allGroups = getAllGroups();
		// Same id-based removal as for users, so a group already on the role is not also offered
		// as available.
		for(GroupVO sourceGroup:groups){
			Iterator<GroupVO> itr = allGroups.iterator();
			while(itr.hasNext()){
				GroupVO vo = itr.next();
				if(vo.getId()==sourceGroup.getId()){
					itr.remove();
				}
			}
		}
		roleGroups = new DualListModel<GroupVO>(allGroups, groups);
		
		IAMPolicy policy = null;
		// With no policy JSON, initializeModel gets null and builds one default statement instead.
		if (json != null) {
			// Gson is built with ArrayAdapterFactory registered so the policy's array fields parse
			// through that factory.
			Gson gson = new GsonBuilder().registerTypeAdapterFactory(new ArrayAdapterFactory()).create();
			Reader reader = new StringReader(json);
			policy = gson.fromJson(reader, IAMPolicy.class);
		}
		this.initializeModel(policy);
	}
	
	public String updateRole(){
		RoleVO vo = new RoleVO();
		vo.setId(id);
		vo.setName(name);
		vo.setDescription(description);
		vo.setPolicy(json);
		// The role type is always sent as CUSTOM, whatever type was loaded.
		vo.setRoleType(AdminRoleType.CUSTOM);
		vo.setUsers(roleUsers.getTarget());
		vo.setGroups(roleGroups.getTarget());
		
		
		// On success, an explicit navigateTo path wins over the default; otherwise flash messages
		// are kept so they survive the redirect to the role list. A null return keeps the user on
		// the current page with the errors shown.
		if(AdminClientRoleActions.updateRole(vo).isSuccessful()){
			if(!StringUtilities.isEmpty(navigateTo)){
				return SaveHandlerUtilities.getReturnPath(navigateTo);
			}
			FacesContext.getCurrentInstance().getExternalContext().getFlash().setKeepMessages(true);
			return "listRoles";
		}else{
			return null;
		}
	}
	
	private List<UserVO> getAllUsers(){
		List<UserVO> list = null;
		try{
			// A NoDataFoundException yields an empty list, while a DAOException is logged and
			// shown, and null is returned.
			list = UserAPI.getUsers(AdminClientUIUtilities.getAdminUserSession(), false);
		}catch(NoDataFoundException ndf){
			list = new ArrayList<UserVO>();
		}catch(DAOException dex){
			LOGGER.error(dex.getMessage(), dex);
			UIUtilities.addError(dex);
		}
		return list;
	}
	
	private List<GroupVO> getAllGroups(){
		List<GroupVO> list = null;
		try{
			// Same error handling as getAllUsers: an empty list when no data is found, and null
			// after a DAOException.
			list = UserAPI.getGroups(AdminClientUIUtilities.getAdminUserSession());
		}catch(NoDataFoundException ndf){
			list = new ArrayList<GroupVO>();
		}catch(DAOException dex){
			LOGGER.error(dex.getMessage(), dex);
			UIUtilities.addError(dex);
		}
		return list;
	}
	
	public String getPageHeading(){
		// Id 0 marks a role that has not been saved yet, which is the add or copy case.
		if(id==0)
			return getBundleString("heading.add");
		else
			return getBundleString("heading.edit");
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	//Method to remove Admin Users from the list of available users
	private void removeAdminUsers(List<UserVO> _users){
		// Removes entries in place from the caller's list, which setRoleVO then uses as the
		// available side of the user pick list.
		Iterator<UserVO> itr = _users.iterator();
		while(itr.hasNext()){
			UserVO vo = itr.next();
			if(vo.getId()==101 || vo.getId()==102){
				itr.remove();
			}
		}
	}
	
	public TreeNode getStatements() {
		return statements;
	}

	public void setStatements(TreeNode statements) {
		this.statements = statements;
	}

	public boolean isChangesMade() {
		return changesMade;
	}

	/**
	 * Sets the flag from the page; it is never reset here.
	 */
	public void changesMade() {
		this.changesMade = true;
	}

	public void setNavigateTo(String navigateTo) {
		this.navigateTo = navigateTo;
	}

	//Selects the clicked tree node
	public void onNodeSelect(NodeSelectEvent event) {
		setSelectedNode(event.getTreeNode());
	}

	public String getNavigateTo() {
		// Returns null, whatever setNavigateTo stored; updateRole reads the field directly.
		return null;
	}

	//Version of the save Method with custom redirection
	public String saveRedirect() {
		
		// updateRole returns null only on failure, so a non-null result means the role was saved.
		boolean saved = updateRole()!=null;
        if(saved){
        	SaveHandlerUtilities.addMessagesToSession();
        }else{
        	UIUtilities.update("EditRoleForm");
        }
        // The page always stays on editRole; the client reads continueNav to decide whether to
        // move on after a successful save.
        UIUtilities.addCallbackParam("continueNav", saved);
		return "editRole";
	}

	// Method to initialize the view
	private void initializeModel(IAMPolicy policy) {
		// The root is rebuilt on every call, so any earlier tree is discarded.
		statements = new DefaultTreeNode("statements", null);

		// Determine if the statements need generated
		if (policy == null) {
			// Add the default Statement
			DefaultTreeNode statementNode = new DefaultTreeNode();
			StatementNode stNode = new StatementNode(new Statement(), statementNode);
			stNode.setName("Allowed Permissions Statement");
			statementNode.setData(stNode);
			statementNode.setParent(statements);
			statementNode.setExpanded(true);
			statements.getChildren().add(statementNode);
			
			// Add the default Subject
			SubjectNode sNode = new SubjectNode(stNode);
			// The two-argument constructor attaches the subject node to statementNode, so it needs
			// no explicit add to the children list.
			TreeNode subjectNode = new DefaultTreeNode(sNode, statementNode);
			subjectNode.setSelected(true);
			this.selectedStatement = stNode;
			this.selectedStatement.setSelectedSubject(sNode);
			this.selectedNode = subjectNode;
		} else {
			// Each policy statement becomes one statement node under the root, and the first one
			// is selected. The loop itself creates only statement-level nodes. With an empty
			// statement list, no node is selected.
			boolean first = true;
			for (Statement statement : policy.getStatements()){
				DefaultTreeNode statementNode = new DefaultTreeNode();
				StatementNode stNode = new StatementNode(statement, statementNode);
				statementNode.setParent(statements);
				statements.getChildren().add(statementNode);
				statementNode.setData(stNode);
				statementNode.setExpanded(true);
				
				if(first){
					statementNode.setSelected(true);
					this.selectedNode = statementNode;
					this.selectedStatement = stNode;
					first = false;
				}
			}
		}
	}

	public StatementNode getSelectedStatement() {
		return selectedStatement;
	}
	
	/**
	 * Clears the old highlight first, so only one node is marked selected. A node whose data is
	 * not a StatementNode is treated as a subject: its parent must hold a StatementNode, and its
	 * own data must be a SubjectNode.
	 */
	public void setSelectedNode(TreeNode node) {
		if (selectedNode != null) {
			selectedNode.setSelected(false);
		}
		
		node.setSelected(true);
		if(node.getData() instanceof StatementNode){
			this.selectedStatement = (StatementNode)node.getData();
		}else{
			this.selectedStatement = (StatementNode)node.getParent().getData();
			this.selectedStatement.setSelectedSubject((SubjectNode)node.getData());
			node.getParent().setExpanded(true);
		}
		this.selectedNode = node;
	}

	//Method to add a statement
	public void addStatement() {
		// The new statement starts empty and is selected at once, so the definition panel shows
		// it.
		DefaultTreeNode statementNode = new DefaultTreeNode();
		StatementNode stNode = new StatementNode(new Statement(), statementNode);
		statementNode.setParent(statements);
		statements.getChildren().add(statementNode);
		statementNode.setData(stNode);
		
		setSelectedNode(statementNode);
	}

	//Render Functions
	public boolean isDefinitionRendered() {
		// Both render checks assume selectedNode is non-null. When the root is selected, neither
		// is true, because the root's data is the string "statements".
		return selectedNode.getData() instanceof StatementNode;
	}

	public boolean isSubjectRendered() {
		return selectedNode.getData() instanceof SubjectNode;
	}

	//Method to add a Subject to the Selected Statement
	public void addSubject() {
		// Needs a selected statement; the new subject is attached to it through the two-argument
		// constructor and becomes the selection.
		SubjectNode sNode = new SubjectNode(selectedStatement);
		TreeNode subjectNode = new DefaultTreeNode(sNode, selectedStatement.getNode());
		subjectNode.setSelected(true);
		selectedNode.setSelected(false);
		selectedStatement.getNode().setExpanded(true);
		selectedNode = subjectNode;
		selectedStatement.setSelectedSubject(sNode);
	}

	//Method to delete Nodes from the TreeNode
	public void deleteNode() {
		//When a Subject is deleted
		if(selectedNode.getData() instanceof SubjectNode){
			// Deleting a subject moves the selection up to its statement.
			TreeNode parent = selectedNode.getParent();
			parent.getChildren().remove(selectedNode);
			setSelectedNode(parent);
		//When a Statement is deleted
		}else if(selectedNode.getData() instanceof StatementNode){
			//When other statements are present
			if(selectedNode.getParent().getChildCount() > 1){
				TreeNode parent = selectedNode.getParent();
				parent.getChildren().remove(selectedNode);
				setSelectedNode(parent.getChildren().get(0));
			//When there are no other statements
			}else{
				selectedNode.getParent().getChildren().remove(selectedNode);
				// With no statements left, the root becomes the selection and selectedStatement is
				// null, so addSubject cannot be used until a statement is added.
				selectedNode = statements;
				selectedNode.setSelected(true);
				selectedStatement = null;
			}
		}
	}

	//Method to save the Role
	public String saveIt() {
		//Verify the user can perform the action
		if(id==0 && !AdminClientUIUtilities.doesUserHaveAction(IAMAction.USERROLES_CREATE) ||
		   id!=0 && !AdminClientUIUtilities.doesUserHaveAction(IAMAction.USERROLES_EDIT)){
			// Adding (id 0) needs USERROLES_CREATE and editing needs USERROLES_EDIT; the && checks
			// bind before the ||.
			UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
			return null;
		}else if(sysRole){
			// System roles skip the policy rebuild and are saved with their current JSON.
			return updateRole();
		}

		//Load the statement definitions. 
		IAMPolicy policy = new IAMPolicy();
		List<Statement> statements = new ArrayList<Statement>();
		// Validation stops at the first problem, with one error message and a null return. The
		// checks run in this order: no statements, then per statement its domains and subject
		// count, then per subject its actions and whether it is a duplicate.
		if(this.statements.getChildCount()==0){
			UIUtilities.addError(getBundleString("error.missingStatement"), true);
			return null;
		}
		for (TreeNode statementNode : this.statements.getChildren()) {
			StatementNode n = (StatementNode) statementNode.getData();
			List<String> domains = null;
			// When domains are not overridden, the statement applies to the single domain "*";
			// otherwise it uses the ids of the chosen domains as strings, and at least one must be
			// chosen.
			if (!(boolean) n.getOverrideDomains().getValue()) {
				domains = new ArrayList<String>();
				domains.add("*");
			} else {
				if(CollectionsUtilities.isEmpty(n.getDomains().getTarget())){
					UIUtilities.addError(MessageFormat.format(getBundleString("error.missingDomain"), n.getName()), true);
					return null;
				}
				domains = n.getDomains().getTarget().stream().map(vo -> String.valueOf(vo.getId()))
						.collect(Collectors.toList());
			}
			
			//Make sure that each statement has at least one subject
			if(statementNode.getChildCount()==0){
				UIUtilities.addError(MessageFormat.format(getBundleString("error.missingSubject"), n.getName()), true);
				return null;
			}
			
			// The actions set drops duplicates coming from different subjects of the same
			// statement, and resourceSet rejects a second subject that uses the same object.
			Set<String> actions = new HashSet<String>();
			List<String> resources = new ArrayList<String>();
			Set<IAMObject> resourceSet = new HashSet<>();
			StringBuilder resourceStr = null;
			for (TreeNode subjectNode : statementNode.getChildren()) {
				SubjectNode s = (SubjectNode) subjectNode.getData();
				IAMObject object = s.getSelectedObject();
				
				//Verify at least one action is added
				if(CollectionsUtilities.isEmpty(s.getActions().getTarget())){
					UIUtilities.addError(MessageFormat.format(getBundleString("error.missingAction"), s.getName(), n.getName()), true);
					return null;
				}
				
				// ALL_ACTIONS is written as the wildcard "<object>:*" rather than as its own name;
				// for PROJECTCATEGORIES, the wildcard "<PROJECTS>:*" is also added. Every other
				// selected action is added by its toString.
				if(s.getActions().getTarget().contains(IAMAction.ALL_ACTIONS)){
					actions.add(s.getSelectedObject() + ":" + "*");
					if(object.equals(IAMObject.PROJECTCATEGORIES)){
						actions.add(
								IAMObject.PROJECTS + ":" + "*");
					}
				}
				actions.addAll(s.getActions().getTarget().stream().filter(action -> 
				!action.equals(IAMAction.ALL_ACTIONS)).map(action -> action.toString()).collect(Collectors.toList()));
				//Verify that the selected Resource has only 1 definition
				if(!resourceSet.add(object)){
					UIUtilities.addError(MessageFormat.format(getBundleString("error.duplicateSubject"), n.getName(), object.getFriendlyName()), true);
					return null;
				}
				
				//Generate resource path(s)
				resourceStr = new StringBuilder("gon").append(":").append("mft").append(":").append(":");
				int gonsPathLength = resourceStr.length();
				if(object.equals(IAMObject.RESOURCES)){
					resourceStr.append(object.toString()).append(":").append("*");
					resources.add(resourceStr.toString());
				}else{
					resourceStr.append(object.toString()).append(":")
							.append(":").append("*");
					resources.add(resourceStr.toString());
				}
				
				//If the Object is Categories we need to add an entry for Projects in Categories
				if(object.equals(IAMObject.PROJECTCATEGORIES)){
					// Cutting back to the prefix gives a second path, "gon:mft::<PROJECTS>:*:*",
					// next to the category path.
					resourceStr.setLength(gonsPathLength);
					resourceStr.append(IAMObject.PROJECTS.toString()).append(":").append("*").append(":").append("*");
					resources.add(resourceStr.toString());
				}
			}
			Statement st = new Statement();
			st.setEffect(n.getEffect());
			// The statement name becomes the Sid, and the actions set is copied into a list whose
			// order is not defined.
			st.setSid(n.getName());
			st.setActions(new ArrayList<String>(actions));
			st.setObjects(resources);
			st.setDomains(domains);
			statements.add(st);
		}
		policy.setStatements(statements);
		// Pretty-printed JSON replaces the policy that updateRole will send.
		json = new GsonBuilder().setPrettyPrinting().create().toJson(policy);
		return updateRole();
	}

	public boolean isSysRole() {
		return sysRole;
	}

	public void setSysRole(boolean sysRole) {
		this.sysRole = sysRole;
	}
	
	private static String getBundleString(String key) {
		// Keys are read from the EditRole bundle in the admin user's current language.
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.users.roles.EditRole", AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}
}
