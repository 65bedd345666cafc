/*
 * Public static entry point for task persistence, passing each call and its arguments unchanged to
 * the matching TaskDAOImpl method. Every method takes a caller-owned Connection and propagates
 * DAOException from the implementation.
 */
package com.evtenia.ga.data.db.project;

import com.evtenia.dpa.dao.DAOException;

import java.sql.Connection;
import java.util.List;

public class TaskDAO {

    public static List<TaskVO> getTasks(Connection conn) throws DAOException {
        return TaskDAOImpl.getTasks(conn);
    }

    public static void insert(Connection conn, TaskVO vo) throws DAOException {
        TaskDAOImpl.insert(conn, vo);
    }

    public static void delete(Connection conn, TaskVO vo) throws DAOException {
        TaskDAOImpl.delete(conn, vo);
    }

    public static void update(Connection conn, TaskVO vo) throws DAOException {
        TaskDAOImpl.update(conn, vo);
    }

    public static List<TaskVO> getCustomTasks(Connection conn) throws DAOException {
        return TaskDAOImpl.getCustomTasks(conn);
    }

    public static int getCustomTaskCount(Connection conn) throws DAOException {
        return TaskDAOImpl.getCustomTaskCount(conn);
    }

    public static List<TaskVO> getTasks(Connection conn, TaskType type) throws DAOException {
        return TaskDAOImpl.getTasks(conn, type);
    }
}
