package com.evtenia.ga.core.category;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.iam.security.AuthorizationWorker;
import com.evtenia.ga.core.project.ProjectCache;
import com.evtenia.ga.data.db.category.CategoryDAO;
import com.evtenia.ga.data.db.category.CategoryVO;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This is a helper class for the Category classes.
 */
public class CategoryWorker
{
	
	/**
	 * Returns the absolute path for a Category passed as parameter. 
	 * 
	 * @param conn
	 * @param aCategoryVO
	 * @return
	 * @throws DAOException
	 */
	public static String getAbsolutePath(Connection conn, CategoryVO aCategoryVO) throws DAOException {
		// The list runs from the top-most ancestor down to the category itself.
		List list = getPath(conn, aCategoryVO);
		
		StringBuilder absolutePath = new StringBuilder(128);
		
		// the first level is the virtual Category root. So we don't add a <code>/</code> for it.
		int count = 0;
		
		for (Iterator i = list.iterator(); i.hasNext(); ) {
			CategoryVO currentCategoryVO = (CategoryVO)i.next();
			
			// No separator is added before the first two names, so the root name and the first
			// child name are joined directly. With [root "", "A", "B"] the result is "A/B",
			// assuming the root name is empty.
			if (count++ > 1) {
				absolutePath.append("/");
			}
			
			absolutePath.append(currentCategoryVO.getName());
		}
		
		return(absolutePath.toString()); 
	}
	
	/**
	 * Returns a list of Categories representing a path to a Category is the Category tree 
	 * passed as parameter.
	 * 
	 * @param aCategoryVO
	 * @return
	 * @throws DAOException
	 */
	private static List<CategoryVO> getPath(Connection aConnection, CategoryVO node) throws DAOException
	{
		List<CategoryVO> list = new ArrayList<CategoryVO>();
		CategoryVO categoryVO = null;
		
		// Walks up one parent at a time and inserts each level at the front of the list, so the
		// list ends up ordered from the root down.
		do {
			// the current level
			categoryVO = getCategory(aConnection, node.getId());
			
			// A missing category stops the walk, so the path is cut short at that point.
			if (categoryVO == null) {
				// it must not reach to this level (root). 
				break;
			}
			
			list.add(0, categoryVO);
			
			node = new CategoryVO();
			node.setId(categoryVO.getParent());
			
		// if the parent id is the same as the current one, includes it and stops the recursion.
		} while (categoryVO.getParent() != categoryVO.getId());
		
		return(list);
	}
	
	/**
	 * Returns the accessible children of a Category passed as parameter. When the parameter 
	 * <code>isRecursive</code> is <b>true</b>, it includes all children, regardless 
	 * of the level they are. 
	 * 
	 * @param aCategoryVO
	 * @param isRecursive
	 * @return
	 * @throws DAOException
	 */
	public static List<CategoryVO> getChildren(Connection aConnection, int anUserID, CategoryVO aCategoryVO, 
			boolean isRecursive) throws DAOException
	{
		List<CategoryVO> childList = new ArrayList<CategoryVO>(10);
		
		List<CategoryVO> returnedList = CategoryDAO.getCategories(aConnection,aCategoryVO);
		CategoryVO categoryVO = null;
		
		for (Iterator<CategoryVO> i = returnedList.iterator(); i.hasNext(); ) {
			categoryVO = i.next();
			
			// Only accessible children are returned, but recursion below walks every child, so
			// descendants of a hidden child can still appear.
			if (isAccessible(aConnection, categoryVO, anUserID)) {
				childList.add(categoryVO);
			}
		}
		
		if (isRecursive) {
			for (Iterator<CategoryVO> i = returnedList.iterator(); i.hasNext(); ) {
				categoryVO = i.next();
			
				// Each level makes one DAO call per child, so the cost grows with the size of the
				// subtree.
				childList.addAll(
					getChildren(aConnection, anUserID, categoryVO, isRecursive));
			}
		}
		
		return(childList);
	}
	
	/**
	 * Returns true if a Category passed as parameter is an accessible Category.
	 * 
	 * @param aCategoryVO
	 * @return
	 */
	public static boolean isAccessible(Connection aConnection, CategoryVO aCategoryVO, int anUserID) throws DAOException
	{
		// The connection is not used; access is checked only by the user id.
		return(AuthorizationWorker.isCategoryAccessAllowed(aCategoryVO, new AuthorizationContext(anUserID)));
	}
	
	 /**
     * Return the details of a category. 
     * 
     * @param	aCategoryId the ID of the category that needs to be returned.
     * 
     * @throws	DAOException 
     */
	public static CategoryVO getCategory(Connection aConnection, int aCategoryId) throws DAOException
	{
			// First, try to get it from the cache.
		ProjectCache cache = ProjectCache.getInstance();	
		CategoryVO categoryVO = cache.getCategory(aCategoryId);
		
		if (categoryVO == null) {
			// Then, if it's not in the cache, load it from the database.
			categoryVO = CategoryDAO.getDetails(aConnection, aCategoryId);
			
			// Save it in the cache for the next time.
			cache.putCategory(categoryVO);
		}
		
		return(categoryVO);
	}
	
	/**
	 * Returns the details of a Category identified with a <code>aCategoryName</code>,
	 * whose parent with the id <code>aParentId</code>. If this Category is known to be
	 * invalid or doesn't exist in the database, it returns <code>null</code>.
	 * 
	 * @param aCategoryName the name of the Category to be returned.
	 * @param aParentId the ID of the parent of the Category to be returned.
	 * @return the Category VO of the Category passed as parameter.
	 * @throws DAOException if there was a problem with the database access.
	 */
	public static CategoryVO getCategory(Connection aConnection, String aCategoryName, int aParentId) throws DAOException
	{
			// First, check to see if it is a valid Category.
		ProjectCache cache = ProjectCache.getInstance();
		// A name and parent pair already recorded as invalid returns null at once, without a
		// database query.
		if (!cache.isValidCategory(aCategoryName, aParentId)) {
			return(null);
		}
		
			// Second, try to get it from the cache.
		CategoryVO categoryVO = cache.getCategory(aCategoryName, aParentId);
		
		if (categoryVO == null) {

			// Third, if it's not in any cache, load it from the database.
			categoryVO = CategoryDAO.getDetails(aConnection, aCategoryName, aParentId);
			
			if (categoryVO != null) {
				// Save it in the cache for the next time.
				cache.putCategory(categoryVO);
			
			} else {
				// If the Category doesn't exist, put it in a bad cache.
				cache.addInvalidCategory(aCategoryName, aParentId);
			}
		}
		
		return(categoryVO);
	}
	
	/**
     * Returns a category from a given path and a root category. This looks up only one
     * category at a time until the final category is found, then returns that category.
     * If any category in the path is not found, this throws an exception.
     * 
     * @param path the path of names separated by <code>/</code>. The first element is skipped; each
     * following element <b>must</b> be a child of the category named before it.
     * @param rootId the id of the category used as the parent of the first looked up element.
     * @return the category named by the last element of the path.
     * @throws DAOException 
     */
	public static CategoryVO getCategoryFromPath(Connection aConnection, String path, int rootId) throws DAOException {
		// Throws a NullPointerException if rootId does not resolve to a category.
		CategoryVO categoryVO = getCategory(aConnection, rootId);
		int parentId = categoryVO.getId();
			
		String[] elements = path.split("/");
		
		// Index 0 is skipped, so "/A/B" and "X/A/B" resolve the same. With a path that has only
		// one element, the root category itself is returned.
		for (int i = 1; i < elements.length; i++) {
			categoryVO = getCategory(aConnection, elements[i], parentId);
			
			if (categoryVO == null) {
				throw(new NoDataFoundException("Category " + path + " not found: " + elements[i]));
			}
			
			parentId = categoryVO.getId();
		}
		
		return(categoryVO);
	}
}
