/*
 * Turns the replies a cluster call collected for a worker into a single WorkerResponse, for
 * workers that expect exactly one responder. Any other reply count, or a reply of the wrong type,
 * becomes a WorkerResponse holding an exception whose text names the worker.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.dpa.jgroups.ClusterManagerMessages;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Iterator;

import org.jgroups.util.Rsp;
import org.jgroups.util.RspList;

public class SystemWorkerUtilities {
    public static WorkerResponse processSingleResponse(RspList<Object> responses, String workerName) {
        Collection values = responses.values();
        int responseSize = values.size();
        Iterator valueIterator = values.iterator();
        // Zero replies map to noResponse and two or more map to tooManyResponses, each as a fresh
        // response carrying a formatted exception.
        if (responseSize < 1) {
            WorkerResponse response = new WorkerResponse();
            String errorMessage = MessageFormat.format(ClusterManagerMessages.getSystemString("error.worker.noResponse"), workerName);
            response.setException(new Exception(errorMessage));
            return response;
        } else if (responseSize > 1) {
            WorkerResponse response = new WorkerResponse();
            String errorMessage = MessageFormat.format(ClusterManagerMessages.getSystemString("error.worker.tooManyResponses"), workerName);
            response.setException(new Exception(errorMessage));
            return response;
        } else if (responseSize == 1) {
            while (valueIterator.hasNext()) {
                Rsp tempResponse = (Rsp) valueIterator.next();
                // With one reply, its value is returned as is when it is a WorkerResponse. A null
                // value or any other type fails instanceof and yields unknownResponseType.
                if (tempResponse.getValue() instanceof WorkerResponse) {
                    return (WorkerResponse) tempResponse.getValue();
                } else {
                    WorkerResponse response = new WorkerResponse();
                    String errorMessage = MessageFormat.format(ClusterManagerMessages.getSystemString("error.worker.unknownResponseType"), workerName);
                    response.setException(new Exception(errorMessage));
                    return response;
                }
            }
        }
        // Only reached if the single-reply branch finds nothing to iterate; it reports noResponse.
        WorkerResponse response = new WorkerResponse();
        String errorMessage = MessageFormat.format(ClusterManagerMessages.getSystemString("error.worker.noResponse"), workerName);
        response.setException(new Exception(errorMessage));
        return response;
    }
}
