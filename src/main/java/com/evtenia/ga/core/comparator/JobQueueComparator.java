/*
 * Reports field-level differences between a new and an old job queue record by passing pairs of
 * values under label keys to the inherited checkField, then returns the inherited compareResults
 * list. Raw values are first turned into forms that compare well. The active flag becomes a
 * localized active or held label. The maximum active count becomes a limited or unlimited flag,
 * and the count itself is compared only when both sides set a limit. Labels come from a resource
 * bundle named after this class, in the system log locale.
 */
package com.evtenia.ga.core.comparator;

import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.data.db.jobqueue.JobQueueVO;

import java.util.List;
import java.util.ResourceBundle;

public class JobQueueComparator extends GenericComparator {
    public JobQueueVO newJobQueue = null;
    private JobQueueVO oldJobQueue = null;

    public JobQueueComparator(JobQueueVO newJobQueue, JobQueueVO oldJobQueue) {
        this.newJobQueue = newJobQueue;
        this.oldJobQueue = oldJobQueue;
    }

    @Override
    public List<DifferenceResult> compare() {
        // Compare name
        checkField("label.name", newJobQueue.getName(), oldJobQueue.getName());

        // Compare description
        checkField("label.description", newJobQueue.getDescription(), oldJobQueue.getDescription());

        // Compare default queue
        checkField("label.defaultQueue", newJobQueue.isDefaultQueue(), oldJobQueue.isDefaultQueue());

        // Status is compared as localized text, so a change reads as active or held in the result
        // rather than as true or false.
        String status1 = "";
        String status2 = "";

        if (newJobQueue.isActive()) {
            status1 = getBundleString("label.status.active");
        } else {
            status1 = getBundleString("label.status.held");
        }

        if (oldJobQueue.isActive()) {
            status2 = getBundleString("label.status.active");
        } else {
            status2 = getBundleString("label.status.held");
        }

        // compare status
        checkField("label.status", status1, status2);

        // compare priority
        checkField("label.priority", newJobQueue.getPriority(), oldJobQueue.getPriority());

        // A maximum active count of zero counts as no limit; any other value, including a negative
        // one, counts as limited.
        boolean isActive1 = false;
        boolean isActive2 = false;

        if (newJobQueue.getMaxActiveCount() == 0) {
            isActive1 = false;
        } else {
            isActive1 = true;
        }

        if (oldJobQueue.getMaxActiveCount() == 0) {
            isActive2 = false;
        } else {
            isActive2 = true;
        }

        // compare whether active jobs are limited
        checkField("label.limitActiveJobs", isActive1, isActive2);

        // Example: a new limit of 5 against an old 0 records only the limit-flag change, because
        // this count check needs both sides above zero.
        if (newJobQueue.getMaxActiveCount() > 0 && oldJobQueue.getMaxActiveCount() > 0) {
            // compare maxActiveCount
            checkField("label.maxActiveJobs", newJobQueue.getMaxActiveCount(), oldJobQueue.getMaxActiveCount());
        }

        return compareResults;
    }

    @Override
    public String getBundleString(String aKey) {
        // The bundle is looked up on every call, and a key missing from it makes getString throw
        // MissingResourceException.
        return ResourceBundle.getBundle("com.evtenia.ga.core.comparator.JobQueueComparator", DPASettings.getCurrentSettings().getSystemLogLocale()).getString(aKey);
    }
}
