package com.evtenia.dpa.commandcenter.action.promote;

import com.evtenia.commandcenter.CommandDefinition;
import com.evtenia.commandcenter.CommandParameter;
import com.evtenia.commandcenter.CommandParameterType;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.xmlbeans.BeanConfig;
import com.evtenia.commons.xmlbeans.XMLBeanDecoder;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.BaseActionInterface;
import com.evtenia.dpa.commandcenter.action.ImportMonitorAction;
import com.evtenia.dpa.commandcenter.codec.MonitorVOCodec;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.monitors.Action;
import com.evtenia.ga.core.monitors.CallProjectAction;
import com.evtenia.ga.core.monitors.MonitorAPI;
import com.evtenia.ga.core.monitors.MonitorDefinition;
import com.evtenia.ga.core.monitors.MonitorType;
import com.evtenia.ga.core.monitors.runtime.MonitorUtilities;
import com.evtenia.ga.data.db.monitors.MonitorVO;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Action responsible for promoting Monitors to the target server.
 */
public class PromoteMonitorAction extends AbstractPromoteAction {

    /** The name of the command. */
    private static String COMMAND_NAME = "promoteMonitor";

    /** The tag name for the command. */
    private static final String TAG_NAME = "command";

    /** The definition of the action command. */
    private CommandDefinition commandDefinition = null;

    /** The name of the monitor. */
    private String monitorName = null;

    /** The type of the monitor. */
    private String monitorType = null;

    /** Whether or not we are replacing the current monitor. */
    private boolean updateExistingMonitor = false;

    /** The monitor business object. */
    private MonitorVO monitor = null;

    /** The associated monitor action. */
    private Action monitorAction = null;

    /** The definition of the monitor. */
    private MonitorDefinition monitorDefinition = null;

    /**
     * Constructor which builds the command definition with the parameters required.
     */
    public PromoteMonitorAction() {
        // The shared connection parameters come first, then the monitor name, type and update
        // flag.
        List list = new ArrayList(5);
        list.addAll(super.getParameters());
        list.add(new CommandParameter("monitorName", true, CommandParameterType.STRING, getBundleString("description.parameter.monitor.name")));
        list.add(new CommandParameter("monitorType", true, CommandParameterType.STRING, getBundleString("description.parameter.monitor.type")));
        list.add(new CommandParameter("updateExistingMonitor", false, CommandParameterType.BOOLEAN, getBundleString("description.parameter.monitor.update")));
        commandDefinition = new CommandDefinition(COMMAND_NAME, getBundleString("description.action.monitor"), list);
    }

    @Override
    public void validate(DefaultPrincipal principal, UserSession session) throws CommandValidationException, CommandAuthorizationException {
        super.validate(principal, session);
        try {
            // Names may be at most 50 characters. A null monitorName throws NullPointerException,
            // which is wrapped as a validation error further down.
            if (monitorName.length() > 50) {
                String message = MessageFormat.format(getBundleString("error.monitor.nametoolong"), 50);
                throw new CommandValidationException(message);
            }
            MonitorType type = null;
            // The type is matched against each MonitorType's folder name, case ignored. If several
            // match, the last match wins; if none match, the type is rejected.
            for (MonitorType t : MonitorType.values()) {
                if (t.getFolderName().equalsIgnoreCase(monitorType)) {
                    type = t;
                }
            }
            if (type == null) {
                String message = MessageFormat.format(getBundleString("error.monitor.typenotfound"), monitorType);
                throw new CommandValidationException(message);
            }
            try {
                // The monitor is searched across all domains; domain access is checked afterwards,
                // against the domain the monitor belongs to.
                this.monitor = MonitorAPI.find(session, monitorName, type, DomainAPI.getDomains());
            } catch (NoDataFoundException e) {
                String message = MessageFormat.format(getBundleString("error.monitor.notfound"), monitorName, monitorType);
                throw new CommandAuthorizationException(message, e);
            }
            if (!AuthorizationAPI.isMonitorActionAllowed(IAMAction.MONITORS_PROMOTE, new AuthorizationContext(principal.getId()), this.monitor)) {
                throw new CommandAuthorizationException();
            }
            // Permission to promote monitors is not enough: the caller must also have access to
            // the monitor's domain.
            if (!DomainAPI.isAccessToDomainAllowed(principal.getId(), this.monitor.getDomain().getId())) {
                String msg = MessageFormat.format(getBundleString("error.monitorDomainAccessDenied"), this.monitor.getName());
                throw new CommandValidationException(msg);
            }
            // Both the definition and the action XML are decoded with the monitor alias map. The
            // results are kept for the codec built in getTargetAction.
            XMLBeanDecoder xbd = new XMLBeanDecoder();
            xbd.setConfig(BeanConfig.getDefaultConfig());
            xbd.setAliasMap(MonitorUtilities.DECODE_ALIAS_MAP);
            this.monitorDefinition = (MonitorDefinition) xbd.decode(monitor.getMonitorDefinitionXml());
            this.monitorAction = (Action) xbd.decode(monitor.getActionXml());
            // Call-project actions are given the project user password from this monitor before
            // they are sent.
            if (this.monitorAction instanceof CallProjectAction) {
                ((CallProjectAction) monitorAction).updateProjectUserPassword(monitor);
            }
        } catch (CommandValidationException ex) {
            throw ex;
        } catch (CommandAuthorizationException ex) {
            throw ex;
        } catch (Exception e) {
            throw new CommandValidationException(e);
        }
    }

    /**
     * Gets the target command.
     *
     * @return ImportMonitor
     */
    @Override
    protected SupportedCommand getTargetCommand() {
        return SupportedCommand.IMPORT_MONITOR;
    }

    /**
     * Builds and returns the target <code>ImportMonitorAction</code>.
     *
     * @return the target action
     */
    @Override
    protected BaseActionInterface getTargetAction() {
        MonitorVOCodec codec = new MonitorVOCodec(this.monitor, this.monitorAction, this.monitorDefinition);
        ImportMonitorAction targetAction = new ImportMonitorAction();
        targetAction.setUpdateExistingMonitor(updateExistingMonitor);
        targetAction.setMonitorCodec(codec);
        // The optional targetDomain is passed on to the target import and may be null.
        targetAction.setDomainElement(targetDomain);
        return targetAction;
    }

    /**
     * Gets the object type.
     *
     * @return the object type
     */
    @Override
    protected String getObjectType() {
        return getBundleString("objectType.monitor");
    }

    /**
     * Gets the object name.
     *
     * @return the object name
     */
    @Override
    protected String getObjectName() {
        return this.monitor.getName();
    }

    /**
     * Sets the monitor name.
     *
     * @param monitorName the monitor name to set
     */
    public void setMonitorNameElement(String monitorName) {
        this.monitorName = monitorName;
    }

    /**
     * Gets the monitor name.
     *
     * @return the monitor name
     */
    public String getMonitorNameElement() {
        return this.monitorName;
    }

    /**
     * Sets the monitor type.
     *
     * @param monitorType the monitor type to set
     */
    public void setMonitorTypeElement(String monitorType) {
        this.monitorType = monitorType;
    }

    /**
     * Gets the monitor type.
     *
     * @return the monitor type
     */
    public String getMonitorTypeElement() {
        return this.monitorType;
    }

    /**
     * Gets whether or not we are updating an existing monitor
     *
     * @return the update toggle
     */
    public String getUpdateExistingMonitorElement() {
        return String.valueOf(updateExistingMonitor);
    }

    /**
     * Sets whether or not we are updating an existing monitor.
     *
     * @param update the update toggle
     */
    public void setUpdateExistingMonitorElement(String update) {
        // Any value other than "true" (case ignored), including null, gives false.
        this.updateExistingMonitor = Boolean.parseBoolean(update);
    }

    /**
     * Gets the definition of this command.
     *
     * @return the command definition
     */
    @Override
    public CommandDefinition getCommandDefinition() {
        return commandDefinition;
    }

    @Override
    public String getTagName() {
        return TAG_NAME;
    }
}
