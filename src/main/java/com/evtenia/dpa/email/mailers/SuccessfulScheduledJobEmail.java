/*
 * Builds the notice for a successful ScheduledJob by passing a SuccessfulJobEmailVariable built
 * from the job to AbstractJobEmail. It picks SuccessfulScheduledJob.xml from userdata when that
 * file exists, else from proddata.
 */
package com.evtenia.dpa.email.mailers;

import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.projects.runtime.ScheduledJob;

import java.io.File;

public class SuccessfulScheduledJobEmail extends AbstractJobEmail
{
    private static final File USERDATA_TEMPLATE;
    private static final File PRODDATA_TEMPLATE;

    public SuccessfulScheduledJobEmail(ScheduledJob job)
    {
        super(new SuccessfulJobEmailVariable(job));
    }

    @Override
    protected File getTemplateFile()
    {
        return USERDATA_TEMPLATE.exists() ? USERDATA_TEMPLATE : PRODDATA_TEMPLATE;
    }

    /**
     * Both paths are resolved once, when the class initializes; only the exists() test in
     * getTemplateFile runs again on each call.
     */
    static
    {
        USERDATA_TEMPLATE = GAFileUtilities.resolveFile("userdata/emailtemplates/SuccessfulScheduledJob.xml");
        PRODDATA_TEMPLATE = GAFileUtilities.resolveFile("proddata/emailtemplates/SuccessfulScheduledJob.xml");
    }
}
