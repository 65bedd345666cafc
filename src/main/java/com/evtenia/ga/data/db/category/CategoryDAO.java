/*
 * Static entry point for category persistence that forwards each call unchanged to
 * CategoryDAOImpl, whose members are protected, and exposes them publicly. The caller supplies the
 * Connection and keeps ownership of it, so several calls can share one transaction.
 */
package com.evtenia.ga.data.db.category;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

public class CategoryDAO {
	public static List<CategoryVO> getCategories(Connection con,
			CategoryVO vo) throws DAOException{
		return CategoryDAOImpl.getCategories(con, vo);
	}
	public static List<CategoryVO> getChildren(Connection con,
			CategoryVO vo) throws DAOException{
		return CategoryDAOImpl.getChildren(con, vo);
	}	
	/**
	 * Returns null when no category has this id.
	 */
	public static CategoryVO getDetails(Connection con, int cat_id) throws DAOException{
		return CategoryDAOImpl.getDetails(con, cat_id);
	}	
	/**
	 * Matches the name case-insensitively under the given parent, and a parent of 0 is bound as
	 * SQL NULL; returns null when nothing matches.
	 */
	public static CategoryVO getDetails(Connection con, String cat_name, int parent) throws DAOException{
		return CategoryDAOImpl.getDetails(con, cat_name, parent);
	}	
	/**
	 * Creates a child under vo's parent and returns the new id taken from the dpa_category
	 * sequence.
	 */
	public static int insert(Connection con,
			CategoryVO vo) throws DAOException {
		return CategoryDAOImpl.insert(con, vo, false);
	}
	/**
	 * Like insert, but the new row becomes its own parent, which is how getRootCategory recognises
	 * a root.
	 */
	public static int insertRootCategory(Connection con,
			CategoryVO vo) throws DAOException {
		return CategoryDAOImpl.insert(con, vo, true);
	}
	public static int delete(Connection con, CategoryVO vo) throws DAOException{
		return CategoryDAOImpl.delete(con, vo);
	}
	/**
	 * Deletes every category owned by the given agent and agent group pair.
	 */
	public static void delete(Connection con, int agent,int group) throws DAOException{
		CategoryDAOImpl.delete(con, agent, group);
	}	
	public static void update(Connection con, CategoryVO vo) throws DAOException{
		CategoryDAOImpl.update(con, vo);
	}	
	public static List<CategoryVariableVO> getVariables(Connection con, int cat_id) throws DAOException{
		return CategoryDAOImpl.getVariables(con, cat_id);
	}	
	public static List<CategoryVariableVO> getAllVariables(Connection con) throws DAOException{
		return CategoryDAOImpl.getAllVariables(con);
	}	
	public static Map<Integer,Integer> getCategoryIdMap(Connection con) throws DAOException{
		return CategoryDAOImpl.getCategoryIdMap(con);
	}	
	public static void insertVariable(Connection con,int cat_id, CategoryVariableVO vo) throws DAOException{
		CategoryDAOImpl.insertVariable(con, cat_id, vo);
	}	
	public static void deleteVariables(Connection con, CategoryVO vo) throws DAOException{
		CategoryDAOImpl.deleteVariables(con, vo);
	}
	/**
	 * When agent is true the root is looked up by agent id, otherwise by agent group id.
	 */
	public static CategoryVO getRootCategory(Connection con, boolean agent, int id) throws DAOException{
		return CategoryDAOImpl.getRootCategory(con, agent, id);
	}
	public static void switchDomain(Connection con, int agent, int group,int domain) throws DAOException{
		CategoryDAOImpl.switchDomain(con, agent, group, domain);
	}
	public static Map<Integer, CategoryVO> getAllPermissions(Connection con,
			List<DomainVO> list, int agent,int group) throws DAOException {
		return CategoryDAOImpl.getAllPermissions(con, list, agent, group);
	}
}
