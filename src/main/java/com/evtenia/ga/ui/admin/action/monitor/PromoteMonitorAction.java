/*
 * Copies a list of monitors to another server by sending one import command per monitor through a
 * command-center client. execute builds one decoder and one client up front. For each monitor it
 * loads the full record, decodes its definition and action XML, wraps them in a codec and sends an
 * import request. The returned properties decide success, warning or failure. Per-monitor failures
 * are reported to the UI and the log and clear the overall success flag, but the loop moves on to
 * the next monitor. A closing summary is built from the success counter.
 */
package com.evtenia.ga.ui.admin.action.monitor;

import com.evtenia.commons.xmlbeans.BeanConfig;
import com.evtenia.commons.xmlbeans.DecodingException;
import com.evtenia.commons.xmlbeans.XMLBeanDecoder;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.commandcenter.CommandCenterClient;
import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.ImportMonitorAction;
import com.evtenia.dpa.commandcenter.codec.MonitorVOCodec;
import com.evtenia.ga.core.monitors.Action;
import com.evtenia.ga.core.monitors.CallProjectAction;
import com.evtenia.ga.core.monitors.MonitorAPI;
import com.evtenia.ga.core.monitors.MonitorDefinition;
import com.evtenia.ga.core.monitors.runtime.MonitorUtilities;
import com.evtenia.ga.data.db.monitors.MonitorVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;
import com.evtenia.ga.ui.core.UIUtilities;

import java.text.MessageFormat;
import java.util.List;
import java.util.Properties;

public class PromoteMonitorAction extends AbstractAdminClientMonitorAction {

	private String targetServer = null;
	private String targetServerUser = null;
	private String targetServerPassword = null;
	private boolean replaceTargetMonitors = false;
	private List<MonitorVO> monitors = null;
	/**
	 * Counts monitors whose reply had status "0" and severity "I"; only this count drives the
	 * summary message.
	 */
	private int successfulCount = 0;
	private String targetDomain = null;
	/**
	 * Cleared by a decode failure or a non-zero status; a warning reply leaves it set.
	 */
	private boolean allSuccessful = false;

	public PromoteMonitorAction( List<MonitorVO> monitors,
			String targetServer, String targetServerUser,
			String targetServerPassword, boolean replaceTargetMonitors,
			String targetDomain ) {
		this.monitors = monitors;
		this.targetServer = targetServer;
		this.targetServerUser = targetServerUser;
		this.targetServerPassword = targetServerPassword;
		this.replaceTargetMonitors = replaceTargetMonitors;
		this.targetDomain = targetDomain;
		// Starts true so that only a failure can clear it; an empty monitor list therefore reports
		// success.
		this.allSuccessful = true;
	}

	@Override
	protected AdminClientResponse execute() {
		try {
			// A null list skips all work and returns the response without calling setSuccessful.
			if ( monitors != null ) {
				// The decoder and client are built once and reused for every monitor; only the
				// action set on the client changes per iteration.
				XMLBeanDecoder decoder = new XMLBeanDecoder();
				decoder.setConfig( BeanConfig.getDefaultConfig() );
				decoder.setAliasMap( MonitorUtilities.DECODE_ALIAS_MAP );
				SupportedCommand command = SupportedCommand.IMPORT_MONITOR;
				CommandCenterClient client = new CommandCenterClient();
				client.setURL( targetServer );
				client.setUser( targetServerUser );
				client.setPassword( targetServerPassword );
				// Command name and version come from IMPORT_MONITOR, so every request in the loop
				// names the same import command.
				client.setCommand( command.getCommand() );
				client.setCommandVersion( command.getVersion() );
				for ( MonitorVO monitor : monitors ) {
					// Each entry is replaced by the record MonitorAPI returns for the current user
					// session, and that record supplies the XML and the name used below.
					monitor = MonitorAPI.getDetails( userSession, monitor );
					MonitorDefinition definition = null;
					Action action = null;
					try {
						// Both XML bodies are decoded before anything is sent, so a
						// DecodingException from either skips this monitor without contacting the
						// target server.
						definition = (MonitorDefinition) decoder.decode( monitor
								.getMonitorDefinitionXml() );
						definition.deflateXML();
						action = (Action) decoder
								.decode( monitor.getActionXml() );
						// Only call-project actions get updateProjectUserPassword applied with the
						// monitor record before they are packed into the codec.
						if ( action instanceof CallProjectAction ) {
							( (CallProjectAction) action )
									.updateProjectUserPassword( monitor );
						}
					} catch ( DecodingException e ) {
						String errorMsg = null;
						// The same message is formatted twice: once in the admin UI language for
						// the user, and once in the system log locale for the log, so the two
						// texts can differ.
						errorMsg = MessageFormat.format( getBundleString(
								"error.promoteFailed",
								AdminClientUIUtilities.getCurrentLanguage() ),
								monitor.getName(), e.getMessage() );
						UIUtilities.addError( errorMsg );
						errorMsg = MessageFormat.format( getBundleString(
								"error.promoteFailed",
								DPASettings.getCurrentSettings()
										.getSystemLogLocale() ),
								monitor.getName(), e.getMessage() );
						LOGGER.error( errorMsg, e );
						allSuccessful = false;
						// Skips only this monitor; the remaining monitors are still promoted.
						continue;
					}
					MonitorVOCodec codec = new MonitorVOCodec( monitor, action,
							definition );
					// A new import action per monitor carries the codec, the replace flag and the
					// target domain; setting it on the shared client replaces the previous
					// monitor's action.
					ImportMonitorAction importAction = new ImportMonitorAction();
					importAction.setUpdateExistingMonitor( replaceTargetMonitors );
					importAction.setMonitorCodec( codec );
					importAction.setDomainElement( targetDomain );
					client.setAction( importAction );
					// Outcome rules: status "0" with severity "I" counts as success; status "0"
					// with any other severity is a warning carrying the server's message; any
					// other status is a failure.
					Properties props = client.sendAction();
					String status = props.getProperty( "status" );
					if ( status.equals( "0" ) ) {
						String severity = props.getProperty( "severityLevel" );
						if ( severity.equals( "I" ) ) {
							successfulCount++;
						} else {
							String message = props.getProperty( "message" );
							String errorMsg = MessageFormat.format( getBundleString(
									"warn.promoteWarning",
									AdminClientUIUtilities
											.getCurrentLanguage() ),
									monitor.getName(), message );
							UIUtilities.addWarn( errorMsg );
							errorMsg = MessageFormat.format( getBundleString(
									"warn.promoteWarning",
									DPASettings.getCurrentSettings()
											.getSystemLogLocale() ),
									monitor.getName(), message );
							// Warnings are shown and logged but change neither allSuccessful nor
							// successfulCount.
							LOGGER.warn( errorMsg );
						}
					} else {
						String message = props.getProperty( "message" );
						String errorMsg = MessageFormat
								.format( getBundleString(
										"error.promoteFailed",
										AdminClientUIUtilities
												.getCurrentLanguage() ),
										monitor.getName(), message );
						UIUtilities.addError( errorMsg );
						errorMsg = MessageFormat
								.format( getBundleString(
										"error.promoteFailed",
										DPASettings.getCurrentSettings()
												.getSystemLogLocale() ),
										monitor.getName(), message );
						LOGGER.error( errorMsg );
						this.allSuccessful = false;
					}
				}
				// A summary appears only if at least one monitor succeeded. With a one-monitor
				// list it names that monitor; otherwise it shows the count and total, e.g. 3 and 5
				// when three of five imports succeeded. It is formatted only in the UI language
				// and is not logged.
				if ( this.successfulCount > 0 ) {
					String successMsg = null;
					if ( this.monitors.size() == 1 ) {
						successMsg = MessageFormat
								.format(
										getBundleString(
												"info.promoteSuccessSingle",
												AdminClientUIUtilities
														.getCurrentLanguage() ),
										monitors.get( 0 ).getName() );
					} else {
						successMsg = MessageFormat
								.format(
										getBundleString(
												"info.promoteSuccessMultiple",
												AdminClientUIUtilities
														.getCurrentLanguage() ),
										this.successfulCount, this.monitors
												.size() );
					}
					UIUtilities.addInfo( successMsg );
				}
				// Individual problems were already reported; this flag only tells the caller
				// whether any monitor failed.
				this.response.setSuccessful( allSuccessful );
			}
		} catch ( Throwable e ) {
			// Anything thrown outside the per-monitor decode handling, such as from getDetails or
			// sendAction, ends the whole loop and marks the response failed.
			LOGGER.error( e.getMessage(), e );
			UIUtilities.addError( e );
			this.response.setSuccessful( false );
		}
		return this.response;
	}

}
