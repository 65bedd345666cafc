/*
 * Checks that a non-null job name passes ProjectUtilities.isIdentifier; if it fails, throws
 * ExecutionException with the message SchedulerMessages builds from tag. A null name is accepted
 * unchecked.
 */
package com.evtenia.ga.core.scheduler;

import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.scheduler.SchedulerMessages;
import com.evtenia.ga.projects.ProjectUtilities;

public class SchedulerUtilities {

    public static void validateIdentifier(String tag, String jobName)
            throws ExecutionException {
        
        if (jobName != null && ProjectUtilities.isIdentifier(jobName) == false) {
            String errorMessage = null;
            errorMessage = SchedulerMessages.getInvalidIdentifierErrorString(tag).toString();
            if (errorMessage != null) {
                throw new ExecutionException(errorMessage);
            }
        }        
    }

}
