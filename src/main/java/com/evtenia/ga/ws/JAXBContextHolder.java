/*
 * Builds one JAXBContext bound to the add-on marketplace request and response types and the job
 * status type, and hands that shared instance out. The context is created in a static initializer,
 * so the JVM builds it exactly once, when the class is first initialized. All callers then share
 * it through getContext.
 */
package com.evtenia.ga.ws;

import com.evtenia.dpa.commandcenter.action.job.status.JobStatus;
import com.evtenia.ga.core.addon.request.AddonCheckForUpdatesRequest;
import com.evtenia.ga.core.addon.request.GetAddonRequest;
import com.evtenia.ga.core.addon.request.GetAddonRequestV2;
import com.evtenia.ga.core.addon.request.GetInfoRequest;
import com.evtenia.ga.core.addon.request.GetReleaseNotesRequest;
import com.evtenia.ga.core.addon.request.GetVersionsRequest;
import com.evtenia.ga.core.addon.request.SearchRequestV2;
import com.evtenia.ga.core.addon.request.TrialRequest;
import com.evtenia.ga.core.addon.request.UninstallRequest;
import com.evtenia.ga.core.addon.response.GetVersionsResponse;
import com.evtenia.ga.core.addon.response.MarketplaceV2;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Thread safe initialization of the JAXBContext
 * 
 */
public final class JAXBContextHolder
{
    private static final Logger LOGGER = LoggerFactory.getLogger(JAXBContextHolder.class);
    
    /**
     * The JVM's class-initialization lock makes this run once, before any thread can call
     * getContext.
     */
    private static final JAXBContext context = initContext();
    
    private static JAXBContext initContext()
    {
        try
        {
            // JAXB also binds classes statically reachable from these roots, so a new root request
            // or response type has to be added to this list to be marshalled.
            return JAXBContext.newInstance(
                                           MarketplaceV2.class,
                                           SearchRequestV2.class,
                                           GetAddonRequest.class,
                                           GetAddonRequestV2.class,
                                           GetVersionsRequest.class,
                                           GetVersionsResponse.class,
                                           GetInfoRequest.class,
                                           GetReleaseNotesRequest.class,
                                           UninstallRequest.class,
                                           TrialRequest.class,
                                           AddonCheckForUpdatesRequest.class,
                                           JobStatus.class
                                           );
        }
        catch (JAXBException e)
        {
            // On failure the error is logged and the field stays null, so getContext returns null
            // for the life of the class and callers must check for it.
            LOGGER.error("JAXBContext failed to initilize", e);
            return null;
        }
    }
    
    public static JAXBContext getContext()
    {
        return context;
    }
    
    

}
