package com.evtenia.ga.core.category;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.category.CategoryVO;
import com.evtenia.ga.data.db.category.CategoryVariableVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.role.ProjectPermission;
import com.evtenia.ga.data.db.user.GroupVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.ui.admin.agent.AgentConsoleSession;

import java.util.List;
import java.util.Map;

/**
 * Static facade over CategoryController; every method delegates without adding checks, so
 * permission checks must be done by callers.
 */
public class CategoryAPI
{
     /**
     * Return the list of children of a category passed as parameter. 
     * 
     * @param	inPArentCategory	the parent category.
     * 
     * @throws	DAOException 
     */
	public static List<CategoryVO> getChildren(CategoryVO inPArentCategory) throws DAOException 
	{
		// Returns whatever the controller returns for the given parent; no filtering by user
		// access happens here.
		return(CategoryController.getChildren(inPArentCategory));
	}
    
	/**
     * Return the details of a category passed as parameter. 
     * 
     * @param	name	the name of the category to be returned.
     * @param	parent	the id of the parent of the category.
     * 
     * @return	the details of a category passed as parameter.
     * 
     * @throws	DAOException 
     */
	public static CategoryVO getDetails(String name,int parent) throws DAOException 
	{
		// Looks a category up by its name together with its parent id, so the same name may exist
		// under different parents.
		return(CategoryController.getDetails(name, parent));
	}
	
	/**
     * Return the details of a category passed as parameter. 
     * 
     * @param	id	the id of the category to be returned.
     * 
     * @return	the details of a category passed as parameter.
     * 
     * @throws	DAOException 
     */
	public static CategoryVO getDetails(int id) throws DAOException 
	{
		return(CategoryController.getDetails(id));
	}
	
	/**
     * Insert in database a new category.
     * 
     * NOTE: Callers should check if the user doing this operation has Category Add permission.
     * 
     * @param	newCategory	the vo containing the data for the new category.
     * 
     * @return	the id of the newly inserted category.
     * 
     * @throws	DAOException 
     */
	public static int insert(UserSession inSession, CategoryVO newCategory) throws DAOException 
	{
		// The insert is passed on without any permission check, as the note above says.
		return(CategoryController.insert(inSession, newCategory));
	}
    
	/**
     * Insert in database a new category.
     * 
     * NOTE: Callers should check if the user doing this operation has Category Add permission.
     *
     * @param	inSession the session of the caller.
     * @param	inParentCategoryPath the category path.
     * @param	inAuditUser the user recorded for auditing.
     * @param	inDomain which domain to add category to.
     * @param	inAuthorization the authorization context of the caller.
     * @param	inAgent the agent console session.
     * 
     * @return	the id of the newly inserted category.
     * 
     * @throws	DAOException 
     */
	public static int insert(UserSession inSession, String inParentCategoryPath, UserVO inAuditUser, DomainVO inDomain, AuthorizationContext inAuthorization, AgentConsoleSession inAgent) throws DAOException 
	{
		// Creates the category for the given parent path in the given domain; the audit user,
		// authorization context and agent session are passed through unchanged.
		return(CategoryController.insert(inSession, inParentCategoryPath, inAuditUser, inDomain, inAuthorization, inAgent));
	}
	
	/**
	 * 
	 * @return the number of elements deleted
	 */
    public static int delete(UserSession inSession, CategoryVO category) throws DAOException 
    {
    	// The returned count comes from the controller and may be more than one.
    	return(CategoryController.delete(inSession, category));
    }
	
	/**
     * Update the category with the values in the vo passed as parameter.
     * 
     * @throws	DAOException 
     */
	public static void update(UserSession inSession, CategoryVO newCategory) throws DAOException 
	{
    	CategoryController.update(inSession, newCategory);
	}

	/**
	 * The path is built by the controller from the category's ancestors.
	 */
	public static String getAbsolutePath(UserSession inSession, CategoryVO theCategory) throws DAOException
	{
		return(CategoryController.getAbsolutePath(inSession, theCategory));
	}
	
	/**
	 * Same as the overload above, but the category is given by its id.
	 */
	public static String getAbsolutePath(UserSession inSession, int inCategoryID) throws DAOException
	{
		return(CategoryController.getAbsolutePath(inSession, inCategoryID));
	}
	
	public static List<CategoryVariableVO> getVariables(UserSession aSession, int id) throws DAOException {
		return(CategoryController.getVariables(aSession, id));
	}
	
	public static List<CategoryVariableVO> getAllVariables(UserSession inSession) throws DAOException
	{
		return(CategoryController.getAllVariables(inSession));
	}
	
	/**
	 * Returns the controller's map of category ids as it stands.
	 */
	public static Map<Integer,Integer> getCategoryIdMap() throws DAOException
	{
    	return(CategoryController.getCategoryIdMap());
	}
	
	/**
	 * The domains, category id and group id are passed to the controller unchanged.
	 */
	public static Map<Integer,CategoryVO> getAllPermissions(UserSession inSession, List<DomainVO> domains,int categoryID, int groupID) throws DAOException
	{
		return(CategoryController.getAllPermissions(inSession, domains, categoryID, groupID));
	}
	
	public static List<ProjectPermission> getUserPermissions(CategoryVO categoryVO) throws DAOException
	{
		return(CategoryController.getUserPermissions(categoryVO));
	}
	
	public static List<ProjectPermission> getGroupPermissions(CategoryVO projectVO) throws DAOException
	{
		return(CategoryController.getGroupPermissions(projectVO));
	}
	
	public static List<UserVO> getAvailableUsers(CategoryVO projectVO) throws DAOException
	{
		return(CategoryController.getAvailableUsers(projectVO));
	}
	
	public static List<GroupVO> getAvailableGroups(CategoryVO projectVO) throws DAOException
	{
		return(CategoryController.getAvailableGroups(projectVO));
	}
	
	/**
	 * The applyRecursively and updatePartial flags are passed through unchanged; their meaning is
	 * set by the controller.
	 */
	public static void savePermissions(UserSession aSession,CategoryVO aCategoryVO,
			List<ProjectPermission> userPermissions, List<ProjectPermission> groupPermissions,
			boolean applyRecursively, boolean updatePartial) throws DAOException {
		CategoryController.savePermissions(aSession, aCategoryVO, userPermissions,groupPermissions,applyRecursively,updatePartial);
	}
	
	public static void clearPermissions(UserSession aSession,CategoryVO aCategoryVO,
				List<ProjectPermission> userPermissions, List<ProjectPermission> groupPermissions) throws DAOException {
			CategoryController.clearPermissions(aSession, aCategoryVO, userPermissions, groupPermissions);
		}
	
	/**
	 * The root category depends on the agent or agent group and on whether this is an agent login.
	 */
	public static CategoryVO getRootCategory(int anAgentID, int anAgentGroupID,boolean isAgentLogin,DomainVO theDomainVO) throws DAOException
	{
		return(CategoryController.getRootCategory(anAgentID, anAgentGroupID, isAgentLogin, theDomainVO));
	}
	
	/**
	 * Reads the ids, the login type and the domain from the console session; the session must not
	 * be null.
	 */
	public static CategoryVO getRootCategory(AgentConsoleSession as) throws DAOException
	{
		return(CategoryController.getRootCategory(as.getAgentId(), 
				as.getAgentGroupId(), as.isAgent(), as.getDomain()));
	}
}
