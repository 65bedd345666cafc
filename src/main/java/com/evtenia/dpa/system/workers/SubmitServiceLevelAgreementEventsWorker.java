/*
 * Passes service level agreement events from a SubmitServiceLevelAgreementEventsMessage to the SLA
 * engine, but only on a node allowed to process them. The response carries no message either way,
 * so callers can't tell from it whether the events were processed or skipped.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.system.messages.SubmitServiceLevelAgreementEventsMessage;
import com.evtenia.dpa.system.messages.SystemMessage;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.sla.runtime.ServiceLevelAgreementEngine;
import com.evtenia.ga.core.sla.runtime.ServiceLevelAgreementEvent;

import org.jgroups.util.RspList;

public class SubmitServiceLevelAgreementEventsWorker extends AbstractSystemWorker {
    private SubmitServiceLevelAgreementEventsWorker() {
        super("Submit Service Level Agreement Events");
    }

    private static class SubmitServiceLevelAgreementEventsWorkerHolder {
        public static final SubmitServiceLevelAgreementEventsWorker INSTANCE = new SubmitServiceLevelAgreementEventsWorker();
    }

    public static final SubmitServiceLevelAgreementEventsWorker getInstance() {
        return SubmitServiceLevelAgreementEventsWorkerHolder.INSTANCE;
    }

    @Override
    public WorkerResponse execute(SystemMessage message) {
        SubmitServiceLevelAgreementEventsMessage slaEventsMessage = (SubmitServiceLevelAgreementEventsMessage) message;
        WorkerResponse response = new WorkerResponse();

        // Events are processed when clustering is off, or when this node is both connected and the
        // cluster master. Any other node drops them silently; for example, a connected non-master
        // or a disconnected former master submits nothing.
        if (!SystemInfo.isClusterEnabled() || (ClusterManager.getInstance().isConnected() && ClusterManager.getInstance().isMaster())) {
            for (ServiceLevelAgreementEvent event : slaEventsMessage.getServiceLevelAgreementEvents())
                ServiceLevelAgreementEngine.getInstance().submitServiceLevelAgreementEvent(event);
        }

        return response;
    }


    @Override
    public WorkerResponse processResponse(RspList<Object> responses) {
        return SystemWorkerUtilities.processSingleResponse(responses, getWorkerName());
    }

}
