/*
 * Creates or updates a job queue from the admin client. execute first runs isValid, which rejects
 * a missing, blank or over-long executing system name when the queue is limited to one system; the
 * queue is saved only after that check passes. After the save it warns if the named system is not
 * among the active cluster systems from getAvailableExecutingSystems. It then reports whether the
 * queue was added or updated, and starts processing waiting jobs when a held queue becomes active.
 */
package com.evtenia.ga.ui.admin.action.job.queue;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.j2ee.forms.admin.ActiveSystemComparator;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.ga.core.exception.MessageException;
import com.evtenia.ga.core.jobqueue.JobQueueAPI;
import com.evtenia.ga.core.system.SystemAPI;
import com.evtenia.ga.data.db.jobqueue.JobQueueVO;
import com.evtenia.ga.data.db.system.ActiveSystemVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.message.MessageExceptionResolver;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SaveJobQueueAction extends AbstractAdminClientJobQueueAction {
    private static final Logger LOGGER = LoggerFactory.getLogger(SaveJobQueueAction.class);
    /**
     * When true, the queue must name an executing system, so isValid requires the name to be
     * present, not blank and at most 20 characters.
     */
    private boolean limitExecutingSystem = false;
    /**
     * Whether the queue was held before this edit. Combined with a new status of A, it triggers
     * processing of the jobs waiting in the queue.
     */
    private boolean previouslyHeld = false;

    public SaveJobQueueAction(JobQueueVO jobQueue, boolean limitExecutingSystem,
                              boolean previouslyHeld) {
        super(jobQueue);
        this.limitExecutingSystem = limitExecutingSystem;
        this.previouslyHeld = previouslyHeld;
    }

    protected AdminClientResponse execute() {
        // The validation errors are already on the UI, so the response goes back without any
        // database call.
        if (!this.isValid())
            return response;

        try {
            // Read before saveQueue so the message reflects the queue as passed in: an id of 0
            // gives the added message, and any other id gives the updated one.
            boolean newJobQueue = jobQueue.getId() == 0 ? true : false;

            JobQueueAPI.saveQueue(userSession, jobQueue);

            // if the executing system is no longer active, add a warning
            // message.
            if (ClusterManager.getInstance().isConnected() &&
                    !StringUtilities.isEmpty(jobQueue.getExecutingSystemName()) &&
                    !this.getAvailableExecutingSystems().contains(
                            jobQueue.getExecutingSystemName())) {
                UIUtilities.addWarn(MessageFormat.format(
                        getBundleString("savequeue.warn.executeonSystemNotDefined"),
                        jobQueue.getExecutingSystemName()));
            }

            String message = null;
            if (newJobQueue) {
                message = MessageFormat.format(getBundleString("savequeue.info.jobqueueAdded"),
                        jobQueue.getName());
            } else {
                message = MessageFormat.format(getBundleString("savequeue.info.jobqueueUpdated"),
                        jobQueue.getName());
            }

            // All complete
            UIUtilities.addInfo(message);
            response.setSuccessful(true);

            // The status comparison ignores case, so "a" also counts. Dispatch happens after the
            // response is already marked successful.
            if (this.previouslyHeld && jobQueue.getStatus().equalsIgnoreCase("A")) {
                // Queue was previously held AND the new status is Active,
                // so process the jobs waiting in the queue.
                SystemWorkerDispatcher.processJobQueue();
            }
        } catch (MessageException me) {
            MessageExceptionResolver.processForUI(me, AdminClientUIUtilities.getCurrentLanguage());
        } catch (DAOException daoe) {
            LOGGER.error(daoe.getMessage(), daoe);
            UIUtilities.addError(daoe);
        }
        return response;
    }

    private boolean isValid() {
        boolean isValid = true;

        if (limitExecutingSystem) {
            if (StringUtilities.isEmpty(jobQueue.getExecutingSystemName())) {
                UIUtilities.addError(getBundleString("savequeue.error.executingSystemRequired"));
                isValid = false;
            } else if (jobQueue.getExecutingSystemName().trim().length() == 0) {
                // Catches names made only of whitespace, which the empty check lets through; they
                // get the same required message.
                UIUtilities.addError(getBundleString("savequeue.error.executingSystemRequired"));
                isValid = false;
            } else if (jobQueue.getExecutingSystemName().
                    trim().length() > 20) {
                // The limit applies to the trimmed name, so "  node-01  " counts as 7 characters
                // and passes, while 21 non-blank characters fail.
                UIUtilities.addError(getBundleString("savequeue.error.executingSystemLengthMax"));
                isValid = false;
            }
        }

        return isValid;
    }

    /**
     * Returns the active system names, sorted by ActiveSystemComparator after the cluster master
     * is flagged. With no data or a DAO failure it returns Collections.emptyList, which cannot be
     * added to; the DAO failure also adds a UI error.
     */
    public List<String> getAvailableExecutingSystems() {
        List<String> systemNames = new ArrayList<String>(5);

        List<ActiveSystemVO> systems = new ArrayList<ActiveSystemVO>();
        try {
            systems = SystemAPI.getActiveSystems(userSession, true);
        } catch (NoDataFoundException nde) {
            systemNames = Collections.emptyList();
        } catch (DAOException daoe) {
            UIUtilities.addError(daoe);
        }

        // This check also covers both failure paths, since systems then stays empty and the else
        // branch returns the empty list.
        if (systems.size() > 0) {
            // set the master system
            if (ClusterManager.getInstance().getChannel() != null) {
                // The creator of the current cluster view is taken as the master and matched to
                // system names ignoring case.
                String masterSystemName =
                        ClusterManager.getInstance().getChannel().getView().getCreator().
                                toString();
                for (ActiveSystemVO system : systems) {
                    if (system.getName().equalsIgnoreCase(masterSystemName)) {
                        system.setMaster(true);
                    }
                }
            }
            // The sort comes after the master marking, so the comparator already sees the flag.
            Collections.sort(systems, new ActiveSystemComparator());

            for (ActiveSystemVO system : systems) {
                systemNames.add(system.getName());
            }
        } else {
            systemNames = Collections.emptyList();
        }
        return systemNames;
    }
}
