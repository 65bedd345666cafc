package com.evtenia.dpa.commandcenter.action;

import com.evtenia.commandcenter.CommandDefinition;

/**
 * An interface implemented by Command Center Action classes that carry a
 * command definition.
 */
public interface ExternalActionInterface extends BaseActionInterface {
    /**
     * Gets the command definition for this command action. The command
     * definition is used to describe the command for documenting purposes.
     *
     * @return the command definition for this command action or null.
     */
    public CommandDefinition getCommandDefinition();
}
