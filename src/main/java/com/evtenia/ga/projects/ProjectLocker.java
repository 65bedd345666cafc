/*
 * Keeps an in-memory table of project edit locks, at most one per project id, each tagged with the
 * holding HTTP session id and user name. When the cluster is not connected or this node is master,
 * the public calls act on the local map through the master methods; other nodes forward the
 * request through SystemWorkerDispatcher and read the returned WorkerResponse. On the master, a
 * session ends up holding at most one lock, because taking a new lock first releases any it
 * already had.
 */
package com.evtenia.ga.projects;

import com.evtenia.commons.security.DefaultUserPrincipal;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.security.SecurityConstants;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.workers.WorkerResponse;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpSession;

public class ProjectLocker
{

	/**
	 * Keyed by project id; the map is synchronized, and the public methods also synchronize on the
	 * locker itself.
	 */
	private Map<Integer, ProjectLock> lockedProjects = null;
	
	private ProjectLocker()
	{
		lockedProjects = Collections.synchronizedMap(new HashMap<Integer, ProjectLock>());
	}
	
	/**
	 * Holder idiom: INSTANCE is created on the first getInstance call, and class initialization
	 * makes that creation happen once across threads.
	 */
	private static class ProjectLockerHolder
	{
		public static final ProjectLocker INSTANCE = new ProjectLocker();
	}
	
    public static final ProjectLocker getInstance()
    {
        return ProjectLockerHolder.INSTANCE;
    }
	
    public synchronized void lockProject(Integer projectId, HttpSession session) throws ProjectAlreadyLockedException
    {
		// "Unknown" is stored as the lock owner when the session has no user principal.
		String userName = "Unknown";
		final DefaultUserPrincipal user = (DefaultUserPrincipal) session.getAttribute(SecurityConstants.SESSION_KEY_USER_PRINCIPAL);
		if (user!=null)
		{
			userName = user.getName();
		}
		
    	// On a non-master node only a ProjectAlreadyLockedException carried in the response is
    	// rethrown; any other exception in the response does not reach the caller.
    	if ( (! ClusterManager.getInstance().isConnected()) || ClusterManager.getInstance().isMaster())
    	{
			masterLockProject(projectId, session.getId(), userName);
    	}
    	else
		{
			WorkerResponse r = SystemWorkerDispatcher.lockProject(projectId, session.getId(), userName);
			if (r.getException() instanceof ProjectAlreadyLockedException)
			{
				throw (ProjectAlreadyLockedException) r.getException();
			}
		}
    }
    
	public synchronized void masterLockProject(Integer projectId, String sessionId, String userName)throws ProjectAlreadyLockedException
    {
    	// Locking again from the same session is allowed; a lock held by another session throws
    	// with that lock's user name.
    	if (lockedProjects.containsKey(projectId))
    	{
    		ProjectLock l = lockedProjects.get(projectId);
    		if(!sessionId.equals(l.getSessionId()))
    		{
    			throw new ProjectAlreadyLockedException(projectId, l.getUser());
    		}
    	}
    	// Every lock held by this session is dropped before the new one is stored; example: a
    	// session holding projects 3 and 7 that locks 9 is left holding only 9.
    	releaseLocksHeldBy(sessionId);
    	ProjectLock l = new ProjectLock();
    	l.setProjectId(projectId);
    	l.setSessionId(sessionId);
    	l.setUser(userName);
    	lockedProjects.put(projectId, l);
    }
    
	/**
	 * True only when this very session holds the lock; on a non-master node an exception or a
	 * non-lock value in the response yields false.
	 */
	public synchronized boolean isLocked(int projectId, String sessionId)
	{
		if ( (! ClusterManager.getInstance().isConnected()) || ClusterManager.getInstance().isMaster())
		{
			 ProjectLock l = lockedProjects.get(projectId);
		     return (l!=null &&  sessionId.equals(l.getSessionId())) ; 
		}
		else
		{
			WorkerResponse r = SystemWorkerDispatcher.getProjectLock(projectId);
			if (r.getException()==null && r.getValue() instanceof ProjectLock)
			{
				ProjectLock l = (ProjectLock)r.getValue();
				return sessionId.equals(l.getSessionId()); 
			}
			else
			{
				return false;
			}
		}
	}
	
	public synchronized boolean isLocked(int projectId)
	{
		if ( (! ClusterManager.getInstance().isConnected()) || ClusterManager.getInstance().isMaster())
		{
			 return (lockedProjects.get(projectId)!=null); 
		}
		else
		{
			WorkerResponse r = SystemWorkerDispatcher.getProjectLock(projectId);
			if (r.getException()==null && r.getValue() instanceof ProjectLock)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
	}
	
	/**
	 * Returns null when there is no lock or the remote lookup returns no lock.
	 */
	public synchronized String getLockOwner(int projectId)
	{
		if ( (! ClusterManager.getInstance().isConnected()) || ClusterManager.getInstance().isMaster())
		{
			 ProjectLock l = lockedProjects.get(projectId);
		     if (l!=null)
		     {
		    	 return l.getUser(); 
		     }
		}
		else
		{
			WorkerResponse r = SystemWorkerDispatcher.getProjectLock(projectId);
			if (r.getException()==null && r.getValue() instanceof ProjectLock)
			{
				ProjectLock l = (ProjectLock)r.getValue();
				return l.getUser(); 
			}
		}
		return null;
	}
	
	public synchronized ProjectLock masterGetLock(int projectId)
	{
		return lockedProjects.get(projectId);
	}
	
	public synchronized void unlockProject(Integer projectId) 
	{
		if ( (! ClusterManager.getInstance().isConnected()) || ClusterManager.getInstance().isMaster())
		{
			masterUnlockProject(projectId);
		}
		else
		{
			SystemWorkerDispatcher.unlockProject(projectId, null);
		}
	}
	
	public synchronized void masterUnlockProject(Integer projectId) 
	{
		lockedProjects.remove(projectId);
	}
	
	public synchronized void unlockProject(Integer projectId, String sessionId) 
	{
		if ( (! ClusterManager.getInstance().isConnected()) || ClusterManager.getInstance().isMaster())
		{
			masterUnlockProject(projectId, sessionId);
		}
		else
		{
			SystemWorkerDispatcher.unlockProject(projectId, sessionId);
		}
	}

	/**
	 * Removes the lock only when the given session owns it; otherwise nothing changes.
	 */
	public synchronized void masterUnlockProject(Integer projectId, String sessionId) 
	{
		ProjectLock l = lockedProjects.get(projectId);
		if(l!=null && sessionId.equals(l.getSessionId()))
		{
			masterUnlockProject(projectId);		
		}
		
	}
	
	private void releaseLocksHeldBy(String sessionId)
	{
		// Iterating a synchronized map's key set needs the map's own monitor; iter.remove()
		// deletes the entry from the map itself.
		synchronized(lockedProjects)
		{
			Iterator<Integer> iter = lockedProjects.keySet().iterator();
			while(iter.hasNext())
			{
				Integer projectId=iter.next();
				ProjectLock l = lockedProjects.get(projectId);
				if (sessionId.equals(l.getSessionId()))
				{
					iter.remove();
				}
			}
		}
	}

	

}
