/*
 * Stops this node's runtime components for a database switch. It logs who asked and from where,
 * then logs a shutdown warning. It then stops schedules, gateways, services, the SLA engine, the
 * job queue, the global log, the scheduler, the project runtime and monitors in a fixed sequence.
 * Nothing is reported back beyond an empty WorkerResponse, and an exception from any step leaves
 * the later components running.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.dpa.j2ee.forms.dbconfig.DatabaseConfigMessages;
import com.evtenia.dpa.scheduler.Scheduler;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.system.messages.SwitchDatabaseShutdownMessage;
import com.evtenia.dpa.system.messages.SystemMessage;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.gateway.GatewayAPI;
import com.evtenia.ga.core.index.GlobalLogAPI;
import com.evtenia.ga.core.monitors.runtime.MonitorRuntime;
import com.evtenia.ga.core.services.ServicesAPI;
import com.evtenia.ga.core.sla.runtime.ServiceLevelAgreementEngine;
import com.evtenia.ga.projects.runtime.queue.JobQueueRuntime;

import java.text.MessageFormat;

import org.jgroups.util.RspList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SwitchDatabaseShutdownWorker extends AbstractSystemWorker {
    private static Logger LOGGER = LoggerFactory.getLogger(SwitchDatabaseShutdownWorker.class);

    private SwitchDatabaseShutdownWorker() {
        super("Switch Database Shutdown");
    }

    private static class SwitchDatabaseShutdownWorkerHolder {
        public static final SwitchDatabaseShutdownWorker INSTANCE = new SwitchDatabaseShutdownWorker();
    }

    public static final SwitchDatabaseShutdownWorker getInstance() {
        return SwitchDatabaseShutdownWorkerHolder.INSTANCE;
    }

    @Override
    public WorkerResponse execute(SystemMessage message) {
        SwitchDatabaseShutdownMessage shutdownMessage = (SwitchDatabaseShutdownMessage) message;
        WorkerResponse response = new WorkerResponse();
        String msg = "log.info.start";
        if (SystemInfo.isClusterEnabled())
            msg += ".clustered";
        // Log-only message: the current user is {0} and the sending node is {1}; the .clustered
        // key is used when clustering is enabled.
        String text = MessageFormat.format(DatabaseConfigMessages.getSystemString(msg), shutdownMessage.getCurrentUser(), shutdownMessage.getSender());
        LOGGER.info(text);
        String warnText = DatabaseConfigMessages.getSystemString("log.warn.shutdown");
        LOGGER.warn(warnText);
        GlobalLogAPI.shutdownSchedule();
        GatewayAPI.stopGateways();
        // A new SystemSession acts as the caller for stopping services.
        ServicesAPI.stopServices(new SystemSession());
        ServiceLevelAgreementEngine.getInstance().shutdown();
        JobQueueRuntime.getInstance().shutdown();
        // Monitor shutdown is split into two calls: startShutdown comes before the global log and
        // scheduler stop, and the final shutdown call comes last. SubmitMonitorsWorker checks
        // MonitorRuntime.isShuttingDown before it submits anything.
        MonitorRuntime.getInstance().startShutdown();
        GlobalLogAPI.shutdown();
        Scheduler.getInstance().shutdown();
        com.evtenia.ga.projects.runtime.Runtime.getInstance().shutdown();
        MonitorRuntime.getInstance().shutdown();

        return response;
    }


    @Override
    public WorkerResponse processResponse(RspList<Object> responses) {
        return SystemWorkerUtilities.processSingleResponse(responses, getWorkerName());
    }

}
