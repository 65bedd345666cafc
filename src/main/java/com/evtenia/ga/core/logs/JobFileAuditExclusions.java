/*
 * Holds the job file audit exclusion filters, built once from a system property when the lazily
 * created singleton is first requested, so later changes to the property have no effect. A null
 * list stands for no exclusions.
 */
package com.evtenia.ga.core.logs;

import com.evtenia.commons.Filter;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.WildcardFilter;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobFileAuditExclusions {
    private static final Logger LOGGER = LoggerFactory.getLogger(JobFileAuditExclusions.class);

    private JobFileAuditExclusions() { }

    private static class JobFileAuditExclusionsHolder {
        public static final JobFileAuditExclusions INSTANCE = new JobFileAuditExclusions();
    }

    public static JobFileAuditExclusions getInstance(){
        return JobFileAuditExclusionsHolder.INSTANCE;
    }

    private static final String SYS_PROPERTY_EXCLUDE_PATHS = "com.evtenia.jobFileAudit.excludePaths";

    private final List<Filter> filters = loadExclusionFilters();

    private List<Filter> loadExclusionFilters(){
        try{
            final String paths = System.getProperty(SYS_PROPERTY_EXCLUDE_PATHS);
            if(StringUtilities.isEmpty(paths)) return null;

            // Patterns are separated by semicolons: "a;b" gives two filters, while ";" alone
            // splits to an empty array and the method returns null.
            final String[] pathArray = paths.split(";");
            if(pathArray.length <= 0) return null;

            final List<Filter> filters = new ArrayList<>(pathArray.length);
            for(String p : pathArray) filters.add(new WildcardFilter(p, false));
            return filters;
        }
        catch(Throwable t){
            // Any failure, including an Error, is logged and answered with null, which
            // JobFileAuditController treats as nothing excluded.
            LOGGER.error("Unable to create the Job File Audit exclusion list, " +
                    "all Job File events will be logged", t);
            return null;
        }
    }

    public List<Filter> getExclusionFilters(){
        return filters;
    }
}
