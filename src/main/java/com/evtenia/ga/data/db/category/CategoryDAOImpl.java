/*
 * JDBC data access for dpa_category rows and their name/value variables in dpa_category_var. Every
 * method takes the caller's Connection, runs one statement, and closes only that statement in
 * finally, leaving the connection and any transaction to the caller. Category rows are read
 * positionally into CategoryVO through mapCategory, so the select column order and the mapper must
 * stay in step. Categories form a tree through parent_cat, with a root pointing at itself, and
 * both the child query and getRootCategory rely on that. Failures surface as DAOException, and in
 * some methods integrity violations surface as DataIntegrityException.
 */
package com.evtenia.ga.data.db.category;

import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CategoryDAOImpl {
    /**
     * The trailing space lets clauses be appended directly, as in TABLE_NAME + "where ...".
     */
    private static final String TABLE_NAME = "dpa_category ";
    /**
     * This column order is what mapCategory reads positionally, so adding or moving a column means
     * changing both.
     */
    private static final String SELECT_CLAUSE = "select cat_id, cat_name, cat_desc, parent_cat, created_by, created_on, modified_by, modified_on, domain_id, agent_id, agent_group_id from ";
    /**
     * Excludes the category itself, because a root row has parent_cat equal to its own cat_id and
     * would otherwise list itself among its own children.
     */
    private static final String WHERE_CLAUSE_BY_PARENT_ID = "where cat_id <> ? and  parent_cat = ? ";
    /**
     * Returns the direct children of catobj in database order, or an empty list if there are none.
     * An SQL integrity violation becomes DataIntegrityException and any other SQL error becomes
     * DAOException.
     */
    protected static List<CategoryVO> getCategories(Connection con, CategoryVO catobj) throws DAOException {                	        
        PreparedStatement stmt = null;
        List<CategoryVO> list = new ArrayList<CategoryVO>(20);        
        try {
            String sql = SELECT_CLAUSE + TABLE_NAME + WHERE_CLAUSE_BY_PARENT_ID;
            stmt = con.prepareStatement(sql);                        
            // Both placeholders take the same id: one excludes the row itself, and the other
            // selects its children.
            stmt.setInt(1, catobj.getId());
            stmt.setInt(2, catobj.getId());                        
            ResultSet rs = stmt.executeQuery();            
            while (rs.next()) {
                list.add(mapCategory(rs));
            }
        } catch (SQLException e) {
            if(RDBMSDataSource.isDataIntegrityException(e)) {
            	throw new DataIntegrityException(e);
            }
            throw new DAOException(e);
        } finally {
        	RDBMSDataSource.closeStatement(stmt);
        }
        return list;    	                        
    }   
    /**
     * Returns the same rows as getCategories, sorted by lowercased name; any failure is wrapped in
     * DAOException.
     */
    protected static List<CategoryVO> getChildren(Connection con, CategoryVO catobj) throws DAOException {                	        
        PreparedStatement stmt = null;
        try {                  	
            String sql = SELECT_CLAUSE + TABLE_NAME + WHERE_CLAUSE_BY_PARENT_ID + "order by cat_name_lc";
            stmt = con.prepareStatement(sql);                        
            stmt.setInt(1, catobj.getId());
            stmt.setInt(2, catobj.getId());
            ResultSet rs = stmt.executeQuery();            
            List<CategoryVO> result = new ArrayList<CategoryVO>(25);
            while (rs.next()) {
                result.add(mapCategory(rs));
            }
            return result;
        } catch (Throwable t) {
            throw new DAOException(t.getMessage(),t);
        } finally {
        	RDBMSDataSource.closeStatement(stmt);
        }        
    }	
    /**
     * The name is lowered before it is compared with cat_name_lc, so "Sales" and "SALES" find the
     * same row. Only the first matching row is mapped, and no match returns null.
     */
    protected static CategoryVO getDetails(Connection con, String cat_name,int parent) throws DAOException {                	        
        PreparedStatement stmt = null;
        try {                  	
            String sql = SELECT_CLAUSE + TABLE_NAME + "where cat_name_lc=lower(?) and parent_cat=?";            
            stmt = con.prepareStatement(sql);                        
            stmt.setString(1, cat_name);            
            // A parent of 0 is sent as SQL NULL rather than as the number 0.
            if(parent == 0) {
            	stmt.setNull(2, java.sql.Types.INTEGER);
            }else {
            	stmt.setInt(2, parent);
            }             
            ResultSet rs = stmt.executeQuery();
            if(!rs.next()) return null;            
            return mapCategory(rs);            
        } catch (Throwable t) {
            throw new DAOException(t.getMessage(),t);
        } finally {
        	RDBMSDataSource.closeStatement(stmt);
        }        
    }    
    /**
     * Looks up one category by primary key and returns null when it does not exist.
     */
    protected static CategoryVO getDetails(Connection con, int cat_id) throws DAOException {                	        
        PreparedStatement stmt = null;
        try {                  	
            String sql = SELECT_CLAUSE + TABLE_NAME + "where cat_id=?";
            stmt = con.prepareStatement(sql);                        
            stmt.setInt(1, cat_id);
            ResultSet rs = stmt.executeQuery();
            if(!rs.next()) return null;            
            return mapCategory(rs);            
        } catch (Throwable t) {
            throw new DAOException(t.getMessage(),t);
        } finally {
        	RDBMSDataSource.closeStatement(stmt);
        }        
    }    	
    /**
     * Inserts one category and returns its id. The id is drawn from the dpa_category sequence
     * before the insert, so it is available both for a root's self-reference and for the caller.
     */
    protected static int insert(Connection con, CategoryVO vo,boolean root) throws DAOException {    	
    	String catName= vo.getName();    	
    	PreparedStatement stmt= null;
    	try {
    		stmt= con.prepareStatement("insert into dpa_category"
    				+ "(cat_id, cat_name, cat_name_lc, cat_desc, " +
    					"parent_cat, created_by, created_on, " +
                        "modified_by, modified_on, domain_id, agent_id, agent_group_id) " +
    					"values(?, ?, lower(?), ?, ?, lower(?), current_timestamp, lower(?), current_timestamp, ?, ?, ?)");
    		int c= 0;
    		int catId= RDBMSDataSource.getNextIntForSequence("dpa_category");
    		stmt.setInt(++c, catId);
    		stmt.setString(++c, catName);
    		// The name is bound twice: once as given, and once through lower() into cat_name_lc,
    		// the column that name lookups and sorting use.
    		stmt.setString(++c, catName);
    		stmt.setString(++c, vo.getDescription());
    		// A root stores its own id as its parent; a child stores vo's parent.
    		if(root) {
    			stmt.setInt(++c, catId);
    		}else {
    			stmt.setInt(++c, vo.getParent());
    		}    		
    		// The creator also becomes the first modifier, both lowercased, and both timestamps
    		// come from the database clock.
    		stmt.setString(++c, vo.getCreatedBy());
    		stmt.setString(++c, vo.getCreatedBy());
    		stmt.setInt(++c, vo.getDomainId());
    		stmt.setInt(++c, vo.getAgentId());
    		stmt.setInt(++c, vo.getAgentGroupId());    		
    		stmt.executeUpdate();
    		return catId;
            
        } catch (SQLException e) {
            if(RDBMSDataSource.isDataIntegrityException(e)) {
            	throw new DataIntegrityException(e);
            }
            throw new DAOException(e);
        } finally {
        	RDBMSDataSource.closeStatement(stmt);
        }        
    }    
    /**
     * Returns the number of deleted rows, which is 0 when the id does not exist.
     */
    protected static int delete(Connection con, CategoryVO vo) throws DAOException {    	
    	PreparedStatement stmt= null;
    	try {    		    	
    		stmt= con.prepareStatement("delete from " + TABLE_NAME + "where cat_id=?");
    		int c= 0;
    		stmt.setInt(++c, vo.getId());
    		return stmt.executeUpdate(); 
    	}catch (SQLException e) {
            if(RDBMSDataSource.isDataIntegrityException(e)) {
            	throw new DataIntegrityException(e);
            }
            throw new DAOException(e);
        } finally {
        	RDBMSDataSource.closeStatement(stmt);
        }  
    }	
    /**
     * Removes every category belonging to this agent and agent group pair, wherever it sits in the
     * tree.
     */
    protected static void delete(Connection con, int agent,int group) throws DAOException {    	
    	PreparedStatement stmt= null;
    	try {    		    	
    		stmt= con.prepareStatement("delete from " + TABLE_NAME + "where agent_id=? and agent_group_id=?");
    		int c= 0;
    		stmt.setInt(++c, agent);
    		stmt.setInt(++c, group);
    		stmt.executeUpdate();
    	}catch (SQLException e) {
            if(RDBMSDataSource.isDataIntegrityException(e)) {
            	throw new DataIntegrityException(e);
            }
            throw new DAOException(e);
        } finally {
        	RDBMSDataSource.closeStatement(stmt);
        }  
    }	
    /**
     * Rewrites the name, lowercased name, description, parent and modifier of the row with vo's
     * id, while domain, owner and creation fields stay unchanged. modified_on is set by the
     * database.
     */
    protected static void update(Connection con, CategoryVO vo) throws DAOException {    		    	
    	PreparedStatement stmt= null;
    	try {    
    		String sql= "update " + TABLE_NAME + "set cat_name=?, cat_name_lc=lower(?), " +
    				"cat_desc =?, parent_cat=?, modified_by=lower(?), modified_on=current_timestamp where cat_id=?";
    		stmt= con.prepareStatement(sql);
    		int c= 0;
    		stmt.setString(++c, vo.getName());
    		stmt.setString(++c, vo.getName());
    		stmt.setString(++c, vo.getDescription());
    		stmt.setInt(++c, vo.getParent());
    		stmt.setString(++c, vo.getModifiedBy());
    		stmt.setInt(++c, vo.getId());			
    		stmt.executeUpdate();
    	} catch (SQLException e) {
            if(RDBMSDataSource.isDataIntegrityException(e)) {
            	throw new DataIntegrityException(e);
            }
            throw new DAOException(e);
        } finally {
        	RDBMSDataSource.closeStatement(stmt);
        }    		    	
    }    
    /**
     * Adds one name/value row for the given category; any failure is wrapped in DAOException.
     */
    protected static void insertVariable(Connection con,int cat_id, CategoryVariableVO vo) throws DAOException {    	
    	PreparedStatement stmt= null;
    	try {
    		stmt= con.prepareStatement("insert into dpa_category_var(cat_id, var_name, var_desc, var_value) values(?, ?, ?, ?)");    		
    		stmt.setInt(1, cat_id);
    		stmt.setString(2, vo.getName());
    		stmt.setString(3, vo.getDescription());
    		stmt.setString(4, vo.getValue());
    		stmt.executeUpdate();
    		
        } catch (Throwable ex) {        	
        	throw new DAOException(ex);
        } finally {
        	RDBMSDataSource.closeStatement(stmt);
        }        
    }
    /**
     * Removes all variables of vo's category in a single statement.
     */
    protected static void deleteVariables(Connection con, CategoryVO vo) throws DAOException {    	
    	PreparedStatement stmt= null;
    	try {    		
    		stmt= con.prepareStatement("delete from dpa_category_var where cat_id=?");
    		stmt.setInt(1, vo.getId());    		
    		stmt.executeUpdate();
    		
        } catch (Throwable ex) {        	
        	throw new DAOException(ex);
        } finally {
        	RDBMSDataSource.closeStatement(stmt);
        }        
    }    
    /**
     * Returns the category's variables sorted by name, or an empty list when it has none.
     */
    protected static List<CategoryVariableVO> getVariables(Connection con, int cat_id) throws DAOException {    	
        PreparedStatement stmt= null;
        try {    		    	
        	stmt= con.prepareStatement("select cat_id, var_name, var_desc, var_value from " +
        			"dpa_category_var where cat_id=? order by var_name asc");
        	
        	int c= 0;
        	stmt.setInt(++c, cat_id);
        	ResultSet rs= stmt.executeQuery();
        	List<CategoryVariableVO> result= new ArrayList<CategoryVariableVO>(25);        	
        	while(rs.next()) {
        		CategoryVariableVO vo= new CategoryVariableVO();
        		c= 0;
        		vo.setCategoryId(rs.getInt(++c));
        		vo.setName(rs.getString(++c));
        		vo.setDescription(rs.getString(++c));
        		vo.setValue(rs.getString(++c));
        		result.add(vo);
        	}        	
        	return result;
            
        } catch (Throwable ex) {        	
        	throw new DAOException(ex);
        } finally {
        	RDBMSDataSource.closeStatement(stmt);
        }        
    }    
    protected static List<CategoryVariableVO> getAllVariables(Connection con) throws DAOException {    	
        PreparedStatement stmt= null;
        try {    		    	
        	// Sorting by category and then by name keeps each category's variables together, in
        	// name order.
        	stmt= con.prepareStatement("select cat_id, var_name, var_desc, var_value from " +
        			"dpa_category_var order by cat_id, var_name");
        	
        	int c= 0;
        	
        	ResultSet rs= stmt.executeQuery();
        	List<CategoryVariableVO> result= new ArrayList<CategoryVariableVO>(25);        	
        	while(rs.next()) {
        		CategoryVariableVO vo= new CategoryVariableVO();
        		c= 0;
        		vo.setCategoryId(rs.getInt(++c));
        		vo.setName(rs.getString(++c));
        		vo.setDescription(rs.getString(++c));
        		vo.setValue(rs.getString(++c));
        		result.add(vo);
        	}        	
        	return result;
            
        } catch (Throwable ex) {        	
        	throw new DAOException(ex);
        } finally {
        	RDBMSDataSource.closeStatement(stmt);
        }        
    }    
    /**
     * Maps each category id in the table to its parent id. A root maps to itself, and a NULL
     * parent reads as 0 because getInt returns 0 for SQL NULL.
     */
    protected static Map<Integer,Integer> getCategoryIdMap(Connection con) throws DAOException {    	
        PreparedStatement stmt= null;
        try {    		    	
        	stmt= con.prepareStatement("select cat_id, parent_cat from dpa_category");        	        	
        	ResultSet rs= stmt.executeQuery();        	
        	Map<Integer,Integer> result= new HashMap<Integer,Integer>();        	
        	while(rs.next()) {        		
        		int c= 0;
        		Integer catId= rs.getInt(++c);
        		result.put(catId, rs.getInt(++c));        		
        	}        	
        	return result;
            
        } catch (Throwable ex) {        	
        	throw new DAOException(ex);
        } finally {
        	RDBMSDataSource.closeStatement(stmt);
        }        
    }    		
	/**
	 * Reads the current row in SELECT_CLAUSE column order. domain_id is turned into a domain
	 * object through DomainWorker rather than stored as a number.
	 */
	private static CategoryVO mapCategory(ResultSet rs) throws SQLException {
        CategoryVO categoryVO = new CategoryVO();
        int c= 0;
        categoryVO.setId(rs.getInt(++c));
        categoryVO.setName(rs.getString(++c));
        categoryVO.setDescription(rs.getString(++c));
        categoryVO.setParent(rs.getInt(++c));        
        categoryVO.setCreatedBy(rs.getString(++c));
        categoryVO.setCreatedOn(rs.getTimestamp(++c));
        categoryVO.setModifiedBy(rs.getString(++c));
        categoryVO.setModifiedOn(rs.getTimestamp(++c));
        categoryVO.setDomain(DomainWorker.getDomain(rs.getInt(++c)));
        categoryVO.setAgentId(rs.getInt(++c));
        categoryVO.setAgentGroupId(rs.getInt(++c));
        return categoryVO;
	}	
	/**
	 * Finds the root category, where cat_id equals parent_cat, owned by an agent or an agent
	 * group. Only a fixed column name is appended to the SQL and the id itself is bound; returns
	 * the first match or null.
	 */
	protected static CategoryVO getRootCategory(Connection con,boolean agent,int id) throws DAOException {
		PreparedStatement stmt= null;
		try {
			String sql= SELECT_CLAUSE + TABLE_NAME + 
					" where cat_id = parent_cat and ";
			if(agent) {
				sql+= "agent_id";
			}else {
				sql+= "agent_group_id";
			}
			stmt= con.prepareStatement(sql + "=?");
			stmt.setInt(1, id);
			ResultSet rs= stmt.executeQuery();
			if(!rs.next())return null;
			return mapCategory(rs);			
		}catch(SQLException e) {
			throw new DAOException(e.getMessage(),e);
		}finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}	
    /**
     * Moves every category of the agent and agent group pair to another domain in a single update.
     */
    protected static void switchDomain(Connection con, int agent, int group,int domain) throws DAOException {    	
    	PreparedStatement stmt= null;
    	try {    		    	
    		stmt= con.prepareStatement("update " + TABLE_NAME + " set domain_id=? where agent_id=? and agent_group_id=?");
    		int c= 0;
    		stmt.setInt(++c, domain);
    		stmt.setInt(++c, agent);
    		stmt.setInt(++c, group);
    		stmt.executeUpdate();
    	}catch (SQLException e) {            
            throw new DAOException(e);
        } finally {
        	RDBMSDataSource.closeStatement(stmt);
        }  
    }	
    /**
     * Returns the pair's categories, restricted to the target domains by the clause that
     * RDBMSUtilities builds, keyed by id in lowercased-name order.
     */
    protected static Map<Integer, CategoryVO> getAllPermissions(Connection con, List<DomainVO> targetDomains, int agentId, int agentGroupID) throws DAOException {        
        Statement stmt = null;
        try {        	        	        	
        	// The ids are ints written straight into the SQL text. Only nine columns are selected,
        	// so the agent and group ids on the returned objects are not filled in.
        	String sql= "select cat_id, cat_name, cat_desc, parent_cat, created_by, created_on, modified_by, modified_on, domain_id from dpa_category where agent_id=" + agentId + " and agent_group_id= " + agentGroupID;
        	sql+= RDBMSUtilities.getDomainWhereClause(targetDomains, true, false);
        	sql+= "order by cat_name_lc asc";
            stmt = con.createStatement();
            ResultSet rs = stmt.executeQuery(sql);            
            // LinkedHashMap keeps the ORDER BY sequence when callers iterate the result.
            Map<Integer, CategoryVO> result= new LinkedHashMap<Integer, CategoryVO>();            
            while (rs.next()) {
                int c= 0;
                CategoryVO vo= new CategoryVO();
                vo.setId(rs.getInt(++c));
                vo.setName(rs.getString(++c));
                vo.setDescription(rs.getString(++c));
                vo.setParent(rs.getInt(++c));        
                vo.setCreatedBy(rs.getString(++c));
                vo.setCreatedOn(rs.getTimestamp(++c));
                vo.setModifiedBy(rs.getString(++c));
                vo.setModifiedOn(rs.getTimestamp(++c));
                vo.setDomain(DomainWorker.getDomain(rs.getInt(++c)));
                result.put(vo.getId(), vo);
            }            
            return result;
        } catch (Exception ex) {
            throw new DAOException(ex);            
        } finally {
        	RDBMSDataSource.closeStatement(stmt);
        }
    }	
}
