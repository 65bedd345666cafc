package com.evtenia.dpa.commandcenter.action;

import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.xmlbeans.XMLBean;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.services.UserSession;

import java.util.Map;

/**
 * Base interface for all actions supported by the Command Center
 *
 */
public interface BaseActionInterface extends XMLBean {

    /**
     * Validate the action
     *
     * @param principal
     *            indicates the user who would execute the command
     * @param session
     *            current session
     *
     * @throws CommandValidationException
     *             if something is wrong with the command
     * @throws CommandAuthorizationException
     *             if the user cannot execute the command
     */
    public void validate(DefaultPrincipal principal, UserSession session)
            throws CommandValidationException, CommandAuthorizationException;

    /**
     * Execute the action
     *
     *
     * @param principal
     *            user on behalf to execute the action
     * @param session
     *            current session
     * @throws Throwable
     *             if something went wrong with the action
     */
    public String execute(DefaultPrincipal principal, UserSession session) throws Throwable;

    /**
     * Get additional metadata from the response
     *
     * @return a map with information to be added to the final command response
     */
    public Map<String, String> getResponseProperties();
}
