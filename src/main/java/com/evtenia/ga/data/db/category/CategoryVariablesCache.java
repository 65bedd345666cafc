/*
 * Keeps an in-memory copy of all category variables, grouped by category id, plus a map from each
 * category id to its parent id. It answers lookups that merge a category's variables with those
 * inherited from its ancestors. The single instance is built on the first getInstance call and
 * fills both maps through refresh, which builds a fresh variable map and then swaps the field
 * reference, so lookups already running keep reading the previous map.
 */
package com.evtenia.ga.data.db.category;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.core.category.CategoryAPI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CategoryVariablesCache
{
	private static final Logger LOGGER = LoggerFactory.getLogger(CategoryVariablesCache.class); 
    /**
     * Category id to the variables defined directly on that category; replaced as a whole by
     * refresh.
     */
    private Map<Integer, List<CategoryVariableVO> > variableMap = null;
    /**
     * Category id to parent id; a root category maps to its own id, which is how getVariables
     * knows to stop climbing.
     */
    private Map<Integer, Integer> categoryMap = null;
   
    private CategoryVariablesCache() 
    {
    	variableMap = Collections.synchronizedMap(new TreeMap<Integer, List<CategoryVariableVO> >());
    	categoryMap = Collections.synchronizedMap(new TreeMap<Integer, Integer>());
    	this.refresh();
    }
   
    private static class CategoryVariablesCacheHolder
    { 
            public static final CategoryVariablesCache INSTANCE = new CategoryVariablesCache();
    }

    public static synchronized CategoryVariablesCache getInstance()
    {
            return CategoryVariablesCacheHolder.INSTANCE;
    }
   
    /**
     * With ownOnly true only cat's own variables are returned; otherwise every ancestor up to the
     * root contributes too, and a nearer category's variable wins over an ancestor's of the same
     * name, compared ignoring case.
     */
    public List<CategoryVariableVO> getVariables(int cat, boolean ownOnly)
    {
    	List<Integer> categoryList = new ArrayList<Integer>();
    	int catid = cat;
    	
    	do
    	{
    		categoryList.add(catid);
    		
    		if (!ownOnly)
    		{
        		// For example cat 7 with parent 3 and root 1 (mapped to itself) yields the list 7,
        		// 3, 1 before reversal.
        		int parent = this.categoryMap.get(catid);
        		if (parent == catid)
        		{
        			ownOnly = true;
        		}
        		
    			catid = parent;
    		}
    	}
    	while(!ownOnly);
    	
        //lo elaboro dalla root in modo tale che variabili con lo stesso nome vengono sovrascritte dalle categorie sottostanti
    	Collections.reverse(categoryList);
    	
        // Keyed by lowercased name, so the result is sorted by name ignoring case and holds one
        // entry per name.
        Map<String, CategoryVariableVO> map = new TreeMap<String, CategoryVariableVO>();
    	
        for(Integer catidv : categoryList)
        {
            List<CategoryVariableVO> vars = this.variableMap.get(catidv);
        	
            if (vars != null)
            {
            	Iterator<CategoryVariableVO> i = vars.iterator();
            	CategoryVariableVO vo;
            	
            	while(i.hasNext())
            	{
            		vo = i.next();
            		map.put(vo.getName().toLowerCase(), vo);
            	}
            }
        }
        
       return new ArrayList<CategoryVariableVO>(map.values());
    }
    
    /**
     * Returns what the category inherits: the full merged set of its parent, or an empty list for
     * a root category.
     */
    public List<CategoryVariableVO> getParentVariables(CategoryVO vo)
    {
    	List<CategoryVariableVO> vars = new ArrayList<CategoryVariableVO>();
    	
    	if (vo.isRootCategory() == false)
    	{
    		int parent = this.categoryMap.get(vo.getId());
    		vars = this.getVariables(parent, false);
    	}
    	
    	return vars;
    }
    
    public void refresh()
    {
        try
        {
        	Map<Integer, List<CategoryVariableVO> > variableMapTemp  = Collections.synchronizedMap(new TreeMap<Integer, List<CategoryVariableVO> >());
        	List<CategoryVariableVO> vars = CategoryAPI.getAllVariables(new SystemSession());
        	
        	this.categoryMap = CategoryAPI.getCategoryIdMap();
        	int categoryId = 0;
        	
        	List<CategoryVariableVO> varsForCategory = null;
        	
        	Iterator<CategoryVariableVO> i = vars.iterator();
        	CategoryVariableVO vo;
        	int k;
        	
        	while(i.hasNext())
        	{
        		vo = i.next();
        		k = vo.getCategoryId();
        		
        		// Variables are grouped by runs of equal category id, so the list is expected to
        		// arrive ordered by category.
        		if (k != categoryId)
        		{
        			varsForCategory = new ArrayList<CategoryVariableVO>(5);
        			variableMapTemp.put(k, varsForCategory);
        		}
        		
        		varsForCategory.add(vo);
        		categoryId = k;
        	}
        	
        	this.categoryMap = CategoryAPI.getCategoryIdMap();
        	// Until this assignment readers see the old variables; on a DAOException it is never
        	// reached and the error is only logged.
        	this.variableMap = variableMapTemp;
        }
        catch(DAOException ex)
        {
            LOGGER.error(ex.getMessage(), ex);
        }
    }
}
