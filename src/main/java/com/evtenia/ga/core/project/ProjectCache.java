/*
 * Holds one process-wide, in-memory cache of project and category records, each reachable by
 * numeric id or by a case-insensitive name plus parent-id key. It also holds a negative cache of
 * name/parent pairs marked as not existing. Each kind has its own lock: a category or project id
 * map object guards both its id map and its name map, and each invalid-name cache is its own lock,
 * so category and project calls never block each other.
 */
package com.evtenia.ga.core.project;

import com.evtenia.commons.ExpiringCache;
import com.evtenia.commons.RefreshingExpiringCache;
import com.evtenia.ga.data.db.category.CategoryVO;
import com.evtenia.ga.data.db.project.ProjectVO;

import java.util.HashMap;
import java.util.Map;

public class ProjectCache 
{
	private Map<Integer, ProjectVO> projectMap = null;
	private Map<Integer, CategoryVO> categoryMap = null;

	/**
	 * Maps getKey(category name, parent id) to a category id; read and written only while holding
	 * the categoryMap lock.
	 */
	private Map<String, Integer> categoryNameIdMap = null;
	/**
	 * Maps getKey(project name, category id) to a project id; read and written only while holding
	 * the projectMap lock.
	 */
	private Map<String, Integer> projectCategoryMap = null;
	
	//an entry exists here if this project/category was marked as not existing.
	private ExpiringCache<String, String> invalidCategories = null;
	private ExpiringCache<String, String> invalidProjects = null;
	

	private ProjectCache()
	{
		this.initalize();
	}

	/**
	 * Holder idiom: INSTANCE is built once, on the first call to getInstance, and JVM class
	 * initialization makes that construction thread-safe.
	 */
	private static class ProjectCacheHolder
	{
		public static final ProjectCache INSTANCE = new ProjectCache();
	}

	public static ProjectCache getInstance()
	{
		return ProjectCacheHolder.INSTANCE;
	}

	private void initalize()
	{
		projectMap = new HashMap<Integer, ProjectVO>();
		categoryMap = new HashMap<Integer, CategoryVO>();
		projectCategoryMap = new HashMap<String, Integer>();
		categoryNameIdMap = new HashMap<String, Integer>();

		// 24 hours in milliseconds, 24*60*60*1000 = 86,400,000, used as the expiry time for both
		// invalid-name caches.
		final long HOURS24 = 24 * 60 * 60 * 1000L;

		invalidCategories = new RefreshingExpiringCache<String, String>(50, HOURS24);
		invalidProjects = new RefreshingExpiringCache<String, String>(50, HOURS24);
	}

	public CategoryVO getCategory(int id)
	{
		synchronized ( categoryMap )
		{
			return categoryMap.get(id);
		}
	}

	/**
	 * Gets category by category name and parent id.
	 */
	public CategoryVO getCategory(String categoryName, int parent)
	{
		synchronized ( categoryMap )
		{
			// The key ignores case, so "Reports" and "reports" under parent 7 both become
			// "reports:7" and find the same id.
			String key = this.getKey(categoryName, parent);

			Integer id = this.categoryNameIdMap.get(key);

			if ( id != null )
				return this.categoryMap.get(id);

			return null;
		}
	}


	public void putCategory(CategoryVO category)
	{
		synchronized ( categoryMap )
		{
			this.categoryMap.put(category.getId(), category);

			String key = this.getKey(category.getName(), category.getParent());
			this.categoryNameIdMap.put(key,category.getId());
		}
	}


	/**
	 * Removes category from cache.
	 */
	public void removeCategory(int categoryId)
	{
		synchronized ( categoryMap )
		{
			// The name key is rebuilt from the removed cached object, so removing an id that is
			// not cached leaves the name map unchanged.
			CategoryVO category = this.categoryMap.remove(categoryId);
			
			if ( category != null )
			{
				String key = this.getKey(category.getName(), category.getParent());
				this.categoryNameIdMap.remove(key);
			}
		}
	}
	
	public void removeInvalidCategory(String categoryName, int parentCategoryId)
	{
		synchronized ( this.invalidCategories )
		{
			String key = this.getKey(categoryName, parentCategoryId);
			this.invalidCategories.remove(key);
		}
	}
	
	public void addInvalidCategory(String categoryName, int parentCategoryId)
	{
		synchronized ( this.invalidCategories )
		{
			String key = this.getKey(categoryName, parentCategoryId);
			this.invalidCategories.put(key, categoryName);
		}
	}
	
	public boolean isValidCategory(String categoryName, int parentCategoryId)
	{
		synchronized ( this.invalidCategories )
		{
			String key = this.getKey(categoryName, parentCategoryId);
			
			// Only a marker set by addInvalidCategory makes a pair invalid; pairs never marked,
			// removed or expired all count as valid.
			if ( this.invalidCategories.containsKey(key) )
				return false;
			
			return true;
		}
	}
	
	public ProjectVO getProject(int id)
	{
		synchronized ( this.projectMap )
		{
			return this.projectMap.get(id);
		}
	}

	/**
	 * Gets project by project name and category id.
	 */
	public ProjectVO getProject(String projectName, int categoryId)
	{
		synchronized ( this.projectMap )
		{
			String key = this.getKey(projectName, categoryId);
			Integer id = this.projectCategoryMap.get(key);

			if ( id != null )
				return this.projectMap.get(id);

			return null;
		}
	}


	public void putProject(ProjectVO p)
	{
		synchronized ( this.projectMap )
		{
			this.projectMap.put(p.getId(), p);
			String key = this.getKey(p.getName(), p.getCategoryId());
			this.projectCategoryMap.put(key, p.getId());
		}
	}

	public void removeProject(int projectId)
	{
		synchronized ( this.projectMap )
		{
			ProjectVO project = this.projectMap.remove(projectId);

			if ( project != null )
			{
				String key = this.getKey(project.getName(),project.getCategoryId());
				this.projectCategoryMap.remove(key);
			}
		}
	}
	
	public void removeInvalidProject(String projectName, int categoryId)
	{
		synchronized ( this.invalidProjects )
		{
			String key = this.getKey(projectName, categoryId);
			this.invalidProjects.remove(key);
		}
	}
	
	public void addInvalidProject(String projectName, int categoryId)
	{
		synchronized ( this.invalidProjects )
		{
			String key = this.getKey(projectName, categoryId);
			this.invalidProjects.put(key, projectName);
		}
	}
	
	public boolean isValidProject(String projectName, int categoryId)
	{
		synchronized ( this.invalidProjects )
		{
			String key = this.getKey(projectName, categoryId);
			
			if ( this.invalidProjects.containsKey(key) )
				return false;
			
			return true;
		}
	}
	
	/**
	 * Lowercases the name and joins the parent id with a colon. A null name throws
	 * NullPointerException here, so every name-based get, put, remove and validity check needs a
	 * non-null name.
	 */
	private String getKey(String name, int parent)
	{
		return name.toLowerCase() + ":" + parent;
	}
}
