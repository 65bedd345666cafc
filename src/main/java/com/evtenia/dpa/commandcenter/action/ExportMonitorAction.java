/*
 * Implements the exportMonitor command-center action, which finds a monitor by name and type and
 * returns it re-encoded as tidy XML under the monitor response property. validate resolves the
 * type string, loads the monitor across all domains, checks export and domain rights, and stores
 * the record in a field. execute decodes the stored definition and action XML, wraps them with the
 * record in MonitorVOCodec and encodes the result. getResponseProperties reports that XML, which
 * stays null until execute runs.
 */
package com.evtenia.dpa.commandcenter.action;

import com.evtenia.commandcenter.CommandDefinition;
import com.evtenia.commandcenter.CommandParameter;
import com.evtenia.commandcenter.CommandParameterType;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.commons.xmlbeans.BeanConfig;
import com.evtenia.commons.xmlbeans.XMLBeanDecoder;
import com.evtenia.commons.xmlbeans.XMLBeanEncoder;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandValidationException;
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

import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

/**
 *
 *
 * <p>Description: </p>
 * <br>
 * <pre>
 * &lt;command type="exportMonitor"&gt;
 * &lt;monitorName&gt;...&lt;/monitorName&gt;
 * &lt;monitorType&gt;...&lt;/monitorType&gt;
 * &lt;monitorOutputFile&gt;...&lt;/monitorOutputFile&gt;
 * &lt;/command&gt;
 * </pre>
 * <br>
 * <pre>
 * response properties
 *  monitor = ... monitor XML ...
 * </pre>
 */
public class ExportMonitorAction extends AbstractXMLBean implements ExternalActionInterface {
    private static final String TAG_NAME = "command";
    private CommandDefinition commandDefinition = null;
    private String monitorName = null;
    private String monitorType = null;
    private String monitorXML = null;
    /**
     * Loaded by validate; execute reads its definition and action XML from it, so validate must
     * succeed first.
     */
    private MonitorVO monitorVO = null;

    public ExportMonitorAction() {
        super();

        List<CommandParameter> parameter = new ArrayList<>();
        parameter.add(new CommandParameter("monitorName", true, CommandParameterType.STRING,
                ExportMonitorAction.getBundleString("description.exportMonitor.monitorName")));
        parameter.add(new CommandParameter("monitorType", true, CommandParameterType.STRING,
                ExportMonitorAction.getBundleString("description.exportMonitor.monitorType")));
        parameter.add(new CommandParameter("monitorOutputFile", true, CommandParameterType.STRING,
                ExportMonitorAction.getBundleString("description.exportMonitor.monitorOutputFile")));
        commandDefinition = new CommandDefinition("exportMonitor",
                ExportMonitorAction.getBundleString("description.exportMonitor"), parameter);
    }

    /**
     * The type is checked before the name, so a request missing both reports the missing
     * MonitorType.
     */
    @Override
    public void validate(DefaultPrincipal principal, UserSession session)
            throws CommandValidationException, CommandAuthorizationException {
        MonitorType type = null;
        try {
            if (StringUtilities.isEmpty(monitorType)) {
                throw new CommandValidationException(
                    MessageFormat.format(getBundleString("error.input.required"), "MonitorType"));
            }

            if (StringUtilities.isEmpty(monitorName)) {
                throw new CommandValidationException(
                    MessageFormat.format(getBundleString("error.input.required"), "MonitorName"));
            }
            
            // Matches the input case-insensitively against each type's folder name rather than the
            // enum name; the loop does not stop at a hit, so if several types shared a folder name
            // the last one would win.
            for (MonitorType mtype : MonitorType.values()) {
                if (mtype.getFolderName().equalsIgnoreCase(monitorType)) {
                    type = mtype;
                }
            }

            if (type == null) {
                throw new CommandValidationException(
                        MessageFormat.format(getBundleString("error.exportMonitor.typeNotFound"), monitorType));
            }
            
            try {
                // The search spans every domain returned by DomainAPI, which is why domain access
                // is checked separately below.
                monitorVO = MonitorAPI.find(session, monitorName, type, DomainAPI.getDomains());
            } catch (NoDataFoundException e) {
                // A missing monitor is reported as an authorization failure carrying both the name
                // and the type.
                throw new CommandAuthorizationException(
                        MessageFormat.format(getBundleString("error.exportMonitor.monitorNotFound"), monitorName, monitorType), e);
            }

            // The monitor-level export right is checked before domain access; a denied domain is
            // reported as a validation error naming the domain.
            if (!AuthorizationAPI.isMonitorActionAllowed(IAMAction.MONITORS_EXPORT,
                    new AuthorizationContext(principal.getId()), monitorVO)) {
                throw new CommandAuthorizationException();
            } else if (!DomainAPI.isAccessToDomainAllowed(principal.getId(), monitorVO.getDomain().getId())) {
                throw new CommandValidationException(
                        MessageFormat.format(getBundleString("error.domainAccessDenied"), monitorVO.getDomain().getName()));
            }

        } catch (CommandValidationException | CommandAuthorizationException e) {
            // Command exceptions pass through unchanged; any other exception, such as a failure in
            // a lookup, is wrapped as a validation error.
            throw e;
        } catch (Exception e) {
            throw new CommandValidationException(e);
        }
    }

    @Override
    public String execute(DefaultPrincipal principal, UserSession session) throws Throwable {
        // The decoder uses the default bean configuration plus the monitor alias map, so aliased
        // element names in the stored XML map to MonitorDefinition and Action objects.
        XMLBeanDecoder xmlDecoder = new XMLBeanDecoder();
        xmlDecoder.setConfig(BeanConfig.getDefaultConfig());
        xmlDecoder.setAliasMap(MonitorUtilities.DECODE_ALIAS_MAP);

        MonitorDefinition md = (MonitorDefinition) xmlDecoder.decode(monitorVO.getMonitorDefinitionXml());
        Action action = (Action) xmlDecoder.decode(monitorVO.getActionXml());
        // set the project user password and mark it as encrypted
        if (action instanceof CallProjectAction) {
            ((CallProjectAction)action).updateProjectUserPassword(monitorVO);
            ((CallProjectAction)action).setPasswordIsEncryptedAttribute(true);
        }
        // The codec is what gets encoded, carrying the record together with the decoded action and
        // definition.
        MonitorVOCodec mc = new MonitorVOCodec(monitorVO, action, md);
        StringWriter sw = new StringWriter();
        // A default configuration is fetched for encoding and set to tidy output before the
        // encoder is built from it.
        BeanConfig bc = BeanConfig.getDefaultConfig();
        bc.setTidyOutput(true);
        XMLBeanEncoder encoder = new XMLBeanEncoder(bc);
        encoder.encode(mc, sw);
        this.monitorXML = sw.toString();

        return MessageFormat.format(getBundleString("info.exportMonitor.exportSuccessful"), monitorName);
    }

    public String getMonitorNameElement() {
        return monitorName;
    }

    public void setMonitorNameElement(String name) {
        this.monitorName = name;
    }

    public String getMonitorTypeElement() {
        return monitorType;
    }

    public void setMonitorTypeElement(String type) {
        this.monitorType = type;
    }

    /**
     * The output file is declared required but ignored, and its getter always returns an empty
     * string.
     */
    public void setMonitorOutputFileElement(String file) {}
    
    public String getMonitorOutputFileElement() { return ""; }

    @Override
    public Map<String, String> getResponseProperties() {
        // Builds a new map on each call holding the single monitor entry.
        Map<String, String> properties = new HashMap<>();
        properties.put("monitor", monitorXML);
        return properties;
    }

    @Override
    public CommandDefinition getCommandDefinition() {
        return this.commandDefinition;
    }

    @Override
    public String getTagName() {
        return TAG_NAME;
    }

    /**
     * Loads the bundle on every call using the system log locale; a missing key makes
     * ResourceBundle throw MissingResourceException.
     */
    protected static String getBundleString(final String key) {
        final ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.dpa.commandcenter.action.ExportMonitorActionMessages",
                DPASettings.getCurrentSettings().getSystemLogLocale());
        return bundle.getString(key);
    }
}
