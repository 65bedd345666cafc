/*
 * Implements the removeVirtualFile command, which deletes a virtual file entry from a web user's
 * or web group's virtual file tree and saves the owner. It reuses the validation of the
 * VirtualFileAction superclass and then requires the virtual path and alias to exist as a FILE.
 * execute works on inherited state (webUserVO, webGroupVO, parentVirtualFile, alias) and uses it
 * without checking it again.
 */
package com.evtenia.dpa.commandcenter.action;

import com.evtenia.commandcenter.CommandDefinition;
import com.evtenia.commandcenter.CommandParameter;
import com.evtenia.commandcenter.CommandParameterType;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.dao.VirtualFileVO;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.webgroups.WebGroupAPI;
import com.evtenia.ga.core.webusers.WebUserAPI;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The parsed parameters and resolved owner and parent entry are inherited, so this class adds only
 * the parameter set, the FILE type check and the removal itself.
 */
public class RemoveVirtualFileAction extends VirtualFileAction {

    private static String COMMAND_NAME = "removeVirtualFile";
    private static final String TAG_NAME = "command";
    private static Logger LOGGER = LoggerFactory.getLogger(RemoveVirtualFileAction.class);

    private CommandDefinition commandDefinition = null;

    /**
     * Constructor for the RemoveVirtualFileAction.
     */
    public RemoveVirtualFileAction() {
        // Sets the inherited addMode flag to false. Only virtualPath is a mandatory parameter;
        // username and groupname are optional.
        super.addMode = false;
        List<CommandParameter> list = new ArrayList<CommandParameter>(8);
        list.add(new CommandParameter("username", false, CommandParameterType.STRING, getBundleString("description.parameter.username")));
        list.add(new CommandParameter("groupname", false, CommandParameterType.STRING, getBundleString("description.parameter.groupname")));
        list.add(new CommandParameter("virtualPath", true, CommandParameterType.STRING, getBundleString("description.parameter.virtualpath")));
        commandDefinition = new CommandDefinition(COMMAND_NAME, getBundleString("description.action"), list);
    }


    @Override
    public void validate(DefaultPrincipal principal, UserSession session) throws
            CommandValidationException, CommandAuthorizationException {
        super.validate(principal, session);
        // Runs after the shared superclass checks and limits the target to entries of type FILE.
        validateVirtualPathAndAliasExists(VirtualFileVO.VirtualFileType.FILE);
    }

    @Override
    public String execute(DefaultPrincipal principal, UserSession session) throws
            ExecutionException {
        String result = "";
        int i;
        // User and group are handled independently. If both are set, both are saved and result
        // ends up with the group message.
        if (webUserVO != null) {
            try {
                webUserVO.setModifiedBy(principal.getName());
                // Children whose alias matches ignoring case, e.g. "Report.txt" for alias
                // "report.txt", are removed from the parent before the owner is saved.
                for (i = 0; i < parentVirtualFile.getChildren().size(); i++) {
                    if (parentVirtualFile.getChildren().get(i).getAlias().equalsIgnoreCase(alias)) {
                        parentVirtualFile.getChildren().remove(i);
                    }
                }
                WebUserAPI.save(session, webUserVO, false);
                result = MessageFormat.format(getBundleString("info.webuser.virtual.file.removed"), alias, username);
                LOGGER.info(MessageFormat.format(getBundleString("log.webuser.virtual.file.removed"), principal, alias, username));
            } catch (Exception e) {
                // Failures are logged with their stack trace and reported as ExecutionException
                // carrying the error.unknown text with virtualPath.
                LOGGER.error(e.getMessage(), e);
                throw new ExecutionException(MessageFormat.format(getBundleString("error.unknown"), virtualPath, e.getMessage()));
            }
        }

        if (webGroupVO != null) {
            try {
                webGroupVO.setModifiedBy(principal.getName());
                for (i = 0; i < parentVirtualFile.getChildren().size(); i++) {
                    if (parentVirtualFile.getChildren().get(i).getAlias().equalsIgnoreCase(alias)) {
                        parentVirtualFile.getChildren().remove(i);
                    }
                }
                // The group save takes no extra flag, unlike the user save above.
                WebGroupAPI.save(session, webGroupVO);
                result = MessageFormat.format(getBundleString("info.webgroup.virtual.file.removed"), alias, groupname);
                LOGGER.info(MessageFormat.format(getBundleString("log.webgroup.virtual.file.removed"), principal, alias, groupname));
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
                throw new ExecutionException(MessageFormat.format(getBundleString("error.unknown"), virtualPath, e.getMessage()));
            }
        }
        return result;
    }

    @Override
    public CommandDefinition getCommandDefinition() {
        return commandDefinition;
    }

    @Override
    public String getTagName() {
        return TAG_NAME;
    }

    private static String getBundleString(String id) {
        // Messages are looked up on each call in the system log locale, the same way as in the
        // other actions.
        return ResourceBundle.getBundle("com.evtenia.dpa.commandcenter.action.RemoveVirtualFileActionMessages", DPASettings.getCurrentSettings().getSystemLogLocale()).getString(id);
    }
}
