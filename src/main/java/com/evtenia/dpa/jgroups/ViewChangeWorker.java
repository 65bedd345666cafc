package com.evtenia.dpa.jgroups;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.util.SubmitSourceType;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.email.mailers.alerts.AlertClusterChangedEmailType;
import com.evtenia.dpa.scheduler.Scheduler;
import com.evtenia.dpa.scheduler.SchedulerMessages;
import com.evtenia.dpa.scheduler.ServiceLevelAgreementMonitor;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.system.SystemAlertWorker;
import com.evtenia.dpa.system.SystemUtilities;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.ga.agent.server.AgentConnectionManager;
import com.evtenia.ga.core.agent.AgentAPI;
import com.evtenia.ga.core.agent.AgentGroupAPI;
import com.evtenia.ga.core.auditlog.godrive.GoDriveAuditLogRuntime;
import com.evtenia.ga.core.godrive.email.EmailNotificationEngine;
import com.evtenia.ga.core.godrive.email.EmailNotificationMessages;
import com.evtenia.ga.core.index.GlobalLogIndexManager;
import com.evtenia.ga.core.job.JobAPI;
import com.evtenia.ga.core.monitors.MonitorAPI;
import com.evtenia.ga.core.secureform.SecureFormAPI;
import com.evtenia.ga.core.system.SystemAPI;
import com.evtenia.ga.data.db.AuditLogIndexManager;
import com.evtenia.ga.data.db.job.ActiveJobVO;
import com.evtenia.ga.data.db.job.JobVO;
import com.evtenia.ga.data.db.system.ActiveSystemVO;
import com.evtenia.ga.projects.runtime.RuntimeMessages;
import com.evtenia.startup.TomcatStopper;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.jgroups.Address;
import org.jgroups.View;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ViewChangeWorker implements Runnable, Comparable<ViewChangeWorker> {
	private static final Logger									LOGGER							= LoggerFactory.getLogger(ViewChangeWorker.class);
	
	public Long													uniqueId						= 0L;
	
	private Thread												thread							= null;
	private View												oldView							= null;
	private View												newView							= null;
	
	public ViewChangeWorker(View oldView, View newView) {
		this.oldView = oldView;
		this.newView = newView;
	}
	
	public long getUniqueId() {
		return uniqueId;
	}
	
	public void setUniqueId(long uniqueId) {
		this.uniqueId = uniqueId;
	}
	
	@Override
	public void run() {
		thread = Thread.currentThread();
		LOGGER.info("Cluster membership has changed " + getActiveMembersString(newView));
		/*
		 * Check to see if the master is still here
		 */
		if(hasMasterLeft()) {
			String master = oldView.getCreator().toString();
			String utilName = MessageFormat.format(ClusterManagerMessages.getSystemString("info.viewChange.masterLeft"), master);
			LOGGER.info(utilName);
			
			/*
			 * Lock ALL updates until we figure out what we want to do. This
			 * should allow us exclusive control to decide what to do. This will
			 * make all other threads wait here on the lock until such time as
			 * the lock is released
			 */
			ReentrantReadWriteLock.WriteLock writeLock = ClusterManager.getInstance().getViewChangeLock().writeLock();
			try {
				writeLock.lock();
				
				// Runs while holding the write lock, so every thread that takes the view-change
				// lock waits through up to six database checks with five-second sleeps, about 25
				// seconds of waiting in the worst case.
				if(isMasterStillAlive(master)) {
					String errMsg = MessageFormat.format(ClusterManagerMessages.getSystemString("error.viewChange.shutdownRequired"), master);
					LOGGER.error(errMsg);
					
					List<String> systemsToAlert = new ArrayList<String>();
					systemsToAlert.add(ClusterManager.getInstance().getMyAddress().toString());
					systemsToAlert.add(master);
					
					SystemAlertWorker.getInstance().alertClusterChanged(AlertClusterChangedEmailType.COORDINATOR_ALIVE, systemsToAlert, master, newView.getMembers());
					
					/*
					 * Okay, shutdown Tomcat
					 */
					try {
						// Two systems may not both act as coordinator, so this system stops its
						// own server rather than compete with a master still recorded as active.
						TomcatStopper.stop();
					} catch(Exception e) {
						LOGGER.error(e.getMessage(), e);
					}
				} else {
					if(ViewChangeRuntime.getInstance().isStarted()) {
						/*
						 * The runtime is still running, so decide what to do.
						 * First, check to see if we need to become the
						 * coordinator
						 */
						if(newView.getCreator() != null && newView.getCreator().compareTo(ClusterManager.getInstance().getMyAddress()) == 0) {
							LOGGER.info(ClusterManagerMessages.getSystemString("info.viewChange.newCoordinator"));
							ClusterManager.getInstance().setAsMaster();
							// The write lock is released before the takeover steps below, so other
							// threads waiting on the view-change lock are not held up by job
							// cleanup, scheduler start and index startup; the finally block skips
							// a second unlock because the lock is then no longer held by this
							// thread.
							writeLock.unlock();
							
							List<String> systemsToAlert = new ArrayList<String>();
							systemsToAlert.add(oldView.getCreator().toString());
							systemsToAlert.add(newView.getCreator().toString());
							SystemAlertWorker.getInstance().alertClusterChanged(AlertClusterChangedEmailType.COORDINATOR_LEAVES, systemsToAlert, newView.getCreator().toString(), newView.getMembers());
							// The abandoned-work checks must run before the job queue is processed
							// and the scheduler starts, so the jobs and monitors of the departed
							// system are restored first.
							checkForAbandonedForms();
							checkForAbandonedJobs();
							checkForAbandonedAgents();
							restoreServiceLevelAgreements();
							SystemWorkerDispatcher.processJobQueue();
							String msg = SchedulerMessages.getSystemString("info.starting");
							LOGGER.info(msg);
							Scheduler.getInstance().start(false);
							msg = SchedulerMessages.getSystemString("info.started");
							LOGGER.info(msg);
							
							/*
							 * Start up the email notification engine
							 */
							msg = EmailNotificationMessages.getSystemString("info.engine.starting");
							LOGGER.info(msg);
							EmailNotificationEngine.getInstance().startup();
							msg = EmailNotificationMessages.getSystemString("info.engine.started");
							LOGGER.info(msg);
							
							/*
							 * Start the GoDrive audit log runtime and the log
							 * index managers
							 */
							LOGGER.info("Starting GoDrive Audit Log runtime.");

							GoDriveAuditLogRuntime.getInstance().start();
							LOGGER.info("GoDrive Audit Log runtime was started.");
							LOGGER.info("Starting the Global Log index manager.");
							// A failure here is logged and startup carries on, so the audit log
							// index manager is still reinitialized.
							try {
								GlobalLogIndexManager.getInstance().start();
								LOGGER.info("Global Log index manager was started.");
							} catch(Exception ex) {
								LOGGER.error("Failed to start up the global log index manager for the following reason: " + ex.getMessage());
								LOGGER.error(ex.getMessage(), ex);
							}

							LOGGER.info("Initializing the audit log index manager.");
							AuditLogIndexManager.getInstance().reinit();
						} else {
							/*
							 * Another system became the coordinator; log it.
							 */
							String newCoord = newView.getCreator().toString();
							String msg = MessageFormat.format(ClusterManagerMessages.getSystemString("info.viewChange.newParticipant"), newCoord);
							LOGGER.info(msg);
						}
					}
				}
			} catch(InterruptedException ex) {
				LOGGER.error(ex.getMessage(), ex);
			}
			finally {
				/*
				 * Finally, unlock the lock if it is still locked
				 */
				if(writeLock.isHeldByCurrentThread()) {
					writeLock.unlock();
				}
			}
		} else { // the master is still here so see if anyone else moved
			/*
			 * Only the current master will fire alerts for systems leaving or
			 * joining
			 */
			if(ClusterManager.getInstance().isMaster()) {
				List<String> systemsToAlert = new ArrayList<String>();
				String newbie = getSystemNameThatJoined();
				// Only one change is reported per view; if a member joined, any member that left
				// in the same view change is not alerted, although the cleanup calls below still
				// look for it.
				if(newbie != null) {
					systemsToAlert.add(newbie);
					SystemAlertWorker.getInstance().alertClusterChanged(AlertClusterChangedEmailType.PARTICIPANT_JOINS, systemsToAlert, newView.getCreator().toString(), newView.getMembers());
				} else {
					String departee = getSystemNameThatLeft();
					if(departee != null) {
						systemsToAlert.add(departee);
						SystemAlertWorker.getInstance().alertClusterChanged(AlertClusterChangedEmailType.PARTICIPANT_LEAVES, systemsToAlert, newView.getCreator().toString(), newView.getMembers());
					}
				}
				checkForAbandonedForms();
				checkForAbandonedJobs();
				checkForAbandonedAgents();
				restoreServiceLevelAgreements();
			}
		}
		
		/*
		 * Finally, set the current view as the "last good view"
		 */
		ClusterManager.getInstance().setLastGoodView(newView);
	}
	
	/**
	 * Finishes the secure forms of the first member missing from the new view; it does nothing on
	 * the first view or when no member left.
	 */
	private void checkForAbandonedForms() {
		String systemName = getSystemNameThatLeft();
		if(systemName != null) {
			/*
			 * A system has left the farm which means they will never have
			 * submitted their forms! Kick off the SecureForm engine to make
			 * sure all of the forms that were in the pipeline for this system
			 * are taken care of
			 */
			SecureFormAPI.checkForAbandonedForms(systemName);
		}
	}
	
	/**
	 * Errors are logged, not thrown, so a failure here does not stop the SLA restore that comes
	 * after it.
	 */
	private void checkForAbandonedAgents() {
		String systemName = getSystemNameThatLeft();
		if(systemName != null) {
			try {
				AgentConnectionManager.getInstance().removeConnectedAgents(systemName);
			} catch(Exception ex) {
				LOGGER.error("Error occurred clearing agent for system: " + systemName, ex);
			}
		}
	}
	
	/**
	 * Moves every active job of the departed system into completed jobs with status C and the
	 * abandoned remark, then restores that system's repeating jobs and active monitors.
	 */
	private void checkForAbandonedJobs() {
		String systemName = getSystemNameThatLeft();
		if(systemName != null) {
			/*
			 * Uh oh, someone left. Let's see if they left any jobs running
			 */
			String err;
			String msg = MessageFormat.format(RuntimeMessages.getSystemString("info.nodeDroppedCheckAbandonedJobs"), systemName);
			LOGGER.info(msg);
			/*
			 * build a list of active jobs running on the node that dropped
			 */
			List<ActiveJobVO> list = new ArrayList<ActiveJobVO>();
			try {
				// On a data store error the list stays empty, yet the repeating job queue and the
				// monitors are still restored below.
				list = JobAPI.getActiveJobs(new SystemSession(), null, systemName, 0, null, 0, 0);
			} catch(DAOException e) {
				err = RuntimeMessages.getSystemString("error.retrievingActiveJobs");
				LOGGER.error(err, e);
			}
			/*
			 * Now move the active jobs into completed jobs with a remark the job
			 * was abandoned
			 */
			String comments = RuntimeMessages.getSystemString("remarks.abandoned");
			Iterator<ActiveJobVO> iter = list.iterator();
			while(iter.hasNext()) {
				ActiveJobVO aj = iter.next();
				JobVO cj = new JobVO();
				cj.setId(aj.getId());
				cj.setLogLocation(aj.getLogLocation());
				cj.setProjectFolder(aj.getProjectFolder());
				cj.setProjectId(aj.getProjectId());
				cj.setProjectName(aj.getProjectName());
				cj.setQueuePriority(aj.getQueuePriority());
				cj.setRemarks(comments);
				cj.setRunPriority(aj.getRunPriority());
				cj.setRunUser(aj.getRunUser());
				cj.setStartTime(aj.getStartTime());
				cj.setStatus("C"); // completed
				cj.setSubmitTime(aj.getSubmitTime());
				cj.setSystemName(aj.getSystemName());
				cj.setRunMode(aj.getRunMode());
				cj.setJobName(aj.getJobName());
				cj.setJobQueueName(aj.getJobQueueName());
				cj.setSubmitSource(aj.getSubmitSource());
				cj.setSubmitSourceId(aj.getSubmitSourceId());
				cj.setSubmitSourceAltId(aj.getSubmitSourceAltId());
				cj.setSubmitSourceName(aj.getSubmitSourceName());
				cj.setDomain(aj.getDomain());
				cj.setAgentId(aj.getAgentId());
				cj.setAgentGroupId(aj.getAgentGroupId());
				// A failure to look up a name or to insert the completed job does not stop the
				// active job from being deleted, so the job can end up in neither store.
				try {
					if(aj.getAgentId() > 0) {
						String agentName = AgentAPI.getAgentName(aj.getAgentId());
						cj.setAgentName(agentName);
					}
					if(aj.getAgentGroupId() > 0) {
						String agentGroupName = AgentGroupAPI.getGroupName(aj.getAgentGroupId());
						cj.setAgentGroupName(agentGroupName);
					}
					JobAPI.insertCompletedJob(new SystemSession(), cj);
				} catch(DAOException e1) {
					LOGGER.error("Failed to add job to the Completed Jobs data store \n" + cj, e1);
				}
				// now delete the active job
				try {
					JobAPI.deleteActiveJob(new SystemSession(), aj.getId());
				} catch(DAOException e) {
					LOGGER.error("Failed to remove the job from the Active Jobs data store \n" + aj, e);
				}
				// Agent monitor jobs that never ran on an agent are reported as finished to the
				// monitor, so it does not wait on a job that will never end.
				if(aj.getSubmitSource() == SubmitSourceType.AGENTMONITOR) {
					if(aj.getAgentId() <= 0) {
						MonitorAPI.agentMonitorFinished(aj.getSubmitSourceAltId(), aj.getSubmitSourceId());
					}
				}
			}
			/*
			 * Build a list of repeating jobs submitted by the affected system so
			 * that we can go check the schedules we have set up and make sure
			 * everything is kosher
			 */
			msg = MessageFormat.format(RuntimeMessages.getSystemString("info.updateAbandonedJobs"), list.size());
			LOGGER.info(msg);
			SystemUtilities.restoreRepeatableJobQueue(systemName);
			SystemUtilities.restoreActiveMonitors(systemName);
		}
	}
	
	private void restoreServiceLevelAgreements() {
		SystemUtilities.restoreServiceLevelAgreements(ServiceLevelAgreementMonitor.ServiceLevelAgreementMonitorType.STARTUP);
	}
	
	private boolean isMasterStillAlive(String cluster) throws InterruptedException {
		/*
		 * Check to see if that systems heartbeat is active in the data store
		 */
		boolean stillHere = true;
		int count = 0;
		int maxTries = 6;
		int sleepBetweenSeconds = 5;
		// The loop exits at once if the view-change runtime stops, and the method then returns
		// true, which the caller treats as the old master still being alive.
		while(ViewChangeRuntime.getInstance().isStarted() == true) {
			count++;
			String msg = MessageFormat.format(ClusterManagerMessages.getSystemString("info.viewChange.checkMaster"), cluster, count, maxTries);
			LOGGER.info(msg);
			// see if this sytem is marked as active
			ActiveSystemVO asystem = new ActiveSystemVO();
			asystem.setName(cluster);
			try {
				asystem = SystemAPI.getDetails(new SystemSession(), asystem);
				if(asystem.isActive() == false) {
					msg = MessageFormat.format(ClusterManagerMessages.getSystemString("info.viewChange.masterNotActive"), cluster);
					LOGGER.info(msg);
					stillHere = false;
					break;
				}
			} catch(NoDataFoundException e) {
				msg = MessageFormat.format(ClusterManagerMessages.getSystemString("info.viewChange.masterRecordNotFound"), cluster);
				LOGGER.info(msg);
				stillHere = false;
				break;
			} catch(DAOException e) {
				LOGGER.error(e.getMessage(), e);
			}
			/*
			 * Before continuing to process, check to see whether the view went
			 * back to being the same as the old view. This can happen if one of
			 * two things has occurred: 1. the network dropped and the master is
			 * now running as its own fully functional cluster or 2. Someone has
			 * left and come back. In either of these cases, we need to switch
			 * from being a master to a slave.
			 */
			boolean foundIt = false;
			// Membership is read from the cluster manager's current view rather than from newView,
			// so a later view in which the old master has come back ends the wait early.
			List<Address> havingView = ClusterManager.getInstance().getMembers();
			if(havingView != null) {
				Iterator<Address> iter = havingView.iterator();
				while(iter.hasNext()) {
					String uname = iter.next().toString();
					if(uname.equalsIgnoreCase(cluster)) {
						foundIt = true;
						break;
					}
				}
				// The master's name in the current membership means it is reachable again, so it
				// is reported as not alive and no shutdown follows.
				if(foundIt == true) {
					msg = MessageFormat.format(ClusterManagerMessages.getSystemString("info.viewChange.oldMasterIsNewSlave"), cluster);
					LOGGER.info(msg);
					stillHere = false;
					break;
				}
			}
			// With maxTries 6 and 5 seconds between checks, there are at most six checks and five
			// sleeps; after the sixth check the method returns true unless an earlier check proved
			// the master gone.
			if(count < maxTries) {
				msg = MessageFormat.format(ClusterManagerMessages.getSystemString("info.viewChange.checkMasterWait"), sleepBetweenSeconds);
				LOGGER.info(msg);
				Thread.sleep((sleepBetweenSeconds * 1000));
			} else {
				break;
			}
		}
		return stillHere;
	}
	
	/**
	 * Names are compared as strings, ignoring case; on the first view there is no prior master, so
	 * this returns false.
	 */
	private boolean hasMasterLeft() {
		if(oldView == null) return false;
		boolean left = true;
		List<Address> members = newView.getMembers();
		Iterator<Address> iter = members.iterator();
		while(iter.hasNext()) {
			if(iter.next().toString().equalsIgnoreCase(oldView.getCreator().toString())) {
				left = false;
				break;
			}
		}
		return left;
	}
	
	/**
	 * Returns only the first departed member in old-view order, so when several members leave at
	 * once the others are not handled here.
	 */
	private String getSystemNameThatLeft() {
		if(oldView == null) return null;
		/*
		 * Loop through the old view and compare each address to the current
		 * view. When we find one that isn't in the new view, that is the
		 * departee
		 */
		String name = null;
		List<Address> oldMembers = oldView.getMembers();
		Iterator<Address> oldIter = oldMembers.iterator();
		while(oldIter.hasNext()) {
			Address oldAddress = oldIter.next();
			boolean match = false;
			List<Address> newMembers = newView.getMembers();
			Iterator<Address> newIter = newMembers.iterator();
			while(newIter.hasNext() == true) {
				Address newAddress = newIter.next();
				if(oldAddress.compareTo(newAddress) == 0) {
					match = true;
					break;
				}
			}
			if(match == false) {
				name = oldAddress.toString();
				break;
			}
		}
		return name;
	}
	
	/**
	 * Returns only the first new member in new-view order; null on the first view or when nobody
	 * joined.
	 */
	private String getSystemNameThatJoined() {
		if(oldView == null) return null;
		/*
		 * Loop through the new view and compare each address to the old view.
		 * When we find one that isn't in the old view, that is the joinee
		 */
		String name = null;
		List<Address> newMembers = newView.getMembers();
		Iterator<Address> newIter = newMembers.iterator();
		while(newIter.hasNext()) {
			Address newAddress = newIter.next();
			boolean match = false;
			List<Address> oldMembers = oldView.getMembers();
			Iterator<Address> oldIter = oldMembers.iterator();
			while(oldIter.hasNext() == true) {
				Address oldAddress = oldIter.next();
				if(newAddress.compareTo(oldAddress) == 0) {
					match = true;
					break;
				}
			}
			if(match == false) {
				name = newAddress.toString();
				break;
			}
		}
		return name;
	}
	
	/**
	 * Builds text such as (coordinator: 'A' participants: 'B' 'C'), leaving out the creator; with
	 * no other members it reads n/a.
	 */
	private String getActiveMembersString(View view) {
		StringBuilder sb = new StringBuilder();
		sb.append("(" + ClusterManagerMessages.getSystemString("label.coordinator") + ": '" + view.getCreator() + "' " + ClusterManagerMessages.getSystemString("label.participants") + ": ");
		int count = 0;
		List<Address> members = view.getMembers();
		Iterator<Address> iter = members.iterator();
		while(iter.hasNext()) {
			Address address = iter.next();
			if(address.compareTo(view.getCreator()) != 0) {
				if(count > 0) {
					sb.append(" ");
				}
				sb.append("'");
				sb.append(address.toString());
				sb.append("'");
				count++;
			}
		}
		if(count == 0) {
			sb.append("n/a");
		}
		sb.append(")");
		
		return sb.toString();
	}
	
	@Override
	public int compareTo(ViewChangeWorker o) {
		return this.uniqueId.compareTo(o.uniqueId);
	}
}
