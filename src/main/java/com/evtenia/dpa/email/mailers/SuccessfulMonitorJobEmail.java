/*
 * Builds the notice for a successful MonitorJob by wrapping the job in a
 * SuccessfulJobEmailVariable for the AbstractJobEmail constructor. The template is
 * SuccessfulMonitorJob.xml, with the userdata copy preferred over proddata.
 */
package com.evtenia.dpa.email.mailers;

import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.projects.runtime.MonitorJob;

import java.io.File;

public class SuccessfulMonitorJobEmail extends AbstractJobEmail
{
    private static final File USERDATA_TEMPLATE;
    private static final File PRODDATA_TEMPLATE;

    public SuccessfulMonitorJobEmail(MonitorJob job)
    {
        super(new SuccessfulJobEmailVariable(job));
    }

    @Override
    protected File getTemplateFile()
    {
        // exists() is checked on every call, so a userdata template added later is picked up
        // without reloading the class.
        return USERDATA_TEMPLATE.exists() ? USERDATA_TEMPLATE : PRODDATA_TEMPLATE;
    }

    static
    {
        USERDATA_TEMPLATE = GAFileUtilities.resolveFile("userdata/emailtemplates/SuccessfulMonitorJob.xml");
        PRODDATA_TEMPLATE = GAFileUtilities.resolveFile("proddata/emailtemplates/SuccessfulMonitorJob.xml");
    }
}
