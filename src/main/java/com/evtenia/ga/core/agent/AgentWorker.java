/*
 * Holds the static business logic for agents: building agents from templates, saving them,
 * checking licences and input, and encoding messages that are queued for agents. save is the hub.
 * For a new agent (id 0) it checks the licence and registration code, then inserts the row and its
 * optional location and contacts. For an existing agent it loads the stored copy, cascades a
 * domain change, replaces location and contacts, and queues monitor changes caused by group
 * membership changes. Both paths then update the offline alert, queue scheduler or feature-set
 * messages, write the admin log and report what changed in a SaveAgentResponse, all on the
 * caller's Connection.
 */
package com.evtenia.ga.core.agent;

import com.evtenia.agent.common.messages.AbstractRequestMessage;
import com.evtenia.agent.common.messages.FeatureSetRequest;
import com.evtenia.agent.common.messages.MonitorDefinitionRequest;
import com.evtenia.agent.common.messages.MonitorDefinitionRequest.MonitorDefRequestType;
import com.evtenia.agent.common.messages.MonitorSchedulerStatusRequest;
import com.evtenia.agent.common.messages.util.MessageDecoder;
import com.evtenia.agent.common.messages.util.MessageEncoder;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.license.ProductFeature;
import com.evtenia.dpa.BasicValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.scheduler.SchedulerPreferences;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.services.filesystem.ServiceAgentFile;
import com.evtenia.ga.agent.AgentUtilities;
import com.evtenia.ga.agent.server.AgentConnectionManager;
import com.evtenia.ga.core.adminlog.AdminLogAgentWorker;
import com.evtenia.ga.core.comparator.Comparator;
import com.evtenia.ga.core.contact.ComponentContactWorker;
import com.evtenia.ga.core.domain.DomainAccessResourceException;
import com.evtenia.ga.core.license.ProductLicenseAPI;
import com.evtenia.ga.core.location.ComponentLocationWorker;
import com.evtenia.ga.data.agent.AgentDAO;
import com.evtenia.ga.data.agent.AgentFeatureSet;
import com.evtenia.ga.data.agent.AgentGroupVO;
import com.evtenia.ga.data.agent.AgentNotificationVO;
import com.evtenia.ga.data.agent.AgentTemplateVO;
import com.evtenia.ga.data.agent.AgentVO;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.alert.AlertComponentType;
import com.evtenia.ga.data.db.alert.AlertNotificationDAO;
import com.evtenia.ga.data.db.alert.AlertNotificationVO;
import com.evtenia.ga.data.db.alert.AlertType;
import com.evtenia.ga.data.db.category.CategoryDAO;
import com.evtenia.ga.data.db.contact.ComponentContactDAO;
import com.evtenia.ga.data.db.contact.ComponentContactVO;
import com.evtenia.ga.data.db.location.ComponentLocationDAO;
import com.evtenia.ga.data.db.location.ComponentLocationVO;
import com.evtenia.ga.data.db.monitors.MonitorDAO;
import com.evtenia.ga.data.db.monitors.MonitorVO;
import com.evtenia.ga.data.db.project.ProjectDAO;
import com.evtenia.ga.data.db.resource.ResourceDAO;
import com.evtenia.ga.data.db.scheduler.ScheduledJobDAO;
import com.evtenia.license.gen2.FeatureType;

import java.io.IOException;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Anything related to database changes or business logic should be found in here.
 *
 */
public class AgentWorker {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(AgentWorker.class);

	
	/**
	 * Builds a fresh AgentVO and fills it from the template through the two-argument overload.
	 */
	public static AgentVO applyTemplate( AgentTemplateVO template ){
		return applyTemplate( new AgentVO(), template );
	}
	
	/**
	 * Applies a template to an existing agent.
	 * @param agent
	 * @param template
	 * @return
	 */
	public static AgentVO applyTemplate( AgentVO agent, AgentTemplateVO template ){
		// Only the fields below are copied; everything else on the agent, such as its id, name and
		// registration code, keeps its current value.
		agent.setDomain( template.getDomain() );
		agent.setGroups( template.getGroups() );
		agent.setFeatureSet( template.getFeatureSet() );
		agent.setOfflineThreshold( template.getOfflineThreshold() );
		agent.setAutoResumeEnabled( template.getAutoResumeEnabled() );
		agent.setAutoResumeRetries( template.getAutoResumeRetries() );
		agent.setAutoResumeInterval( template.getAutoResumeInterval() );
		// The template's alert settings are written into the agent's existing offline alert object
		// rather than replacing it, so agent.getOfflineAlert() must already be non-null.
		applyAlert( template.getOfflineAlert(), agent.getOfflineAlert() );
		return agent;
	}
	
	/**
	 * Copies the three notification settings from source into target; any other field of the
	 * target alert keeps its value.
	 */
	private static void applyAlert( AlertNotificationVO source, AlertNotificationVO target ){
		target.setNotifyManagers( source.isNotifyManagers() );
		target.setNotifyAdditionalEmails( source.isNotifyAdditionalEmails() );
		target.setAdditionalEmails( source.getAdditionalEmails() );
	}
	
	/**
	 * Responsible for saving (inserting/updating) a new/existing agent record.
	 * @param session
	 * @param connection
	 * @param agent
	 * @param createPermissions
	 * @return
	 * @throws DAOException
	 * @throws AgentAPIException
	 * @throws BasicValidationException
	 */
	public static SaveAgentResponse save(UserSession session, Connection connection,
			AgentVO agent, boolean createPermissions )
		throws DAOException, AgentAPIException, BasicValidationException {
		SaveAgentResponse saveResponse = new SaveAgentResponse();
		// Stays null for an insert; every check after the if/else tests it, so comparisons that
		// only make sense for an update are skipped for new agents.
		AgentVO oldAgentVO = null;
		AdminActionType action = null;
		boolean featureSetChanged = false;
		agent.setModifiedBy( session.getUserName() );
		// An id of 0 marks a new agent: the licence and the registration code are checked before
		// the row is inserted, and there is no stored copy to compare against.
		if( agent.getId() == 0 ) {
			validateLicense( connection, agent.getFeatureSet() );
			AgentRegistrationWorker.verifyUniqueRegistrationCode(session, connection,agent.getRegistrationCode());			
			agent.setCreatedBy( session.getUserName() );
			agent.setModifiedBy( session.getUserName() );
			AgentDAO.insertAgent( connection, agent );
			if( createPermissions ) {
				AgentPermissionWorker.createDefaultGroupRole(connection, AgentType.AGENT, agent.getId(), session );
				saveResponse.setPermissionsChanged( true );
			}
			// Location and contacts are written only when they carry values, and they take the
			// agent id read after insertAgent, so they must come after the insert.
			if( agent.getLocation().hasValues() ) {
				agent.getLocation().setComponentId( agent.getId() );
				ComponentLocationWorker.insertLocation( connection, agent.getLocation() );
			}
			if( agent.getPrimaryContact().hasValues() ) {
				agent.getPrimaryContact().setComponentId( agent.getId() );
				ComponentContactWorker.insertContact( connection, agent.getPrimaryContact() );
			}
			if( agent.getSecondaryContact().hasValues() ) {
				agent.getSecondaryContact().setComponentId( agent.getId() );
				ComponentContactWorker.insertContact( connection, agent.getSecondaryContact() );
			}
			action = AdminActionType.ADD;
		}else {
			// The stored agent is loaded together with its offline alert, location and contacts,
			// so the later comparisons and the admin-log diff see the state before this save.
			oldAgentVO = AgentDAO.getAgent( connection, agent.getId(), true );
			loadAlert(connection, oldAgentVO.getId(), AlertComponentType.AGENT, AlertType.AGENT_OFFLINE, oldAgentVO::setOfflineAlert );
			
			//when the domain changes, make sure the agent isn't the webdocs agent, then cascade the switch
			if( oldAgentVO.getDomain().getId() != agent.getDomain().getId() ) {
				validateAgentNotWebdocs(session, oldAgentVO);
				// The cascade receives the new domain id; the webdocs check above throws first, so
				// a rejected domain change never reaches the child records.
				switchDomainCascade( connection, agent.getId(), agent.getDomain().getId());
			}
			ComponentLocationVO clvo = ComponentLocationDAO.getDetails( connection, oldAgentVO.getId(), ComponentType.AGENT );
			if( clvo != null )
				oldAgentVO.setLocation( clvo );
			List<ComponentContactVO> cclist = ComponentContactDAO.getContacts( connection, oldAgentVO.getId(), ComponentType.AGENT );
			// Any contact not flagged primary is treated as the secondary one; if there are
			// several, the last one in the list wins.
			if( cclist.size() > 0 ) {
				for( ComponentContactVO ccvo : cclist ) {
					if( ccvo.isPrimary() )
						oldAgentVO.setPrimaryContact( ccvo );
					else
						oldAgentVO.setSecondaryContact( ccvo );
				}
			}
			// The licence is checked again only when the feature-set string differs, so unrelated
			// edits are not blocked by the licence count; featureSetChanged later causes a
			// FeatureSetRequest to be queued.
			if( !oldAgentVO.getFeatureSet().equals( agent.getFeatureSet() ) ) {
				validateLicense( connection, agent.getFeatureSet() );
				featureSetChanged = true;
			}
			AgentDAO.updateAgent( connection, agent );
			// Location and contacts are replaced wholesale: stored rows are deleted and new ones
			// inserted only if they have values, so clearing them on the VO removes them.
			ComponentLocationWorker.deleteLocation( connection, agent.getId(), ComponentType.AGENT  );
			if( agent.getLocation().hasValues() ) {
				agent.getLocation().setComponentId( agent.getId() );
				ComponentLocationWorker.insertLocation( connection, agent.getLocation() );
			}
			ComponentContactWorker.deleteContacts( connection, agent.getId(), ComponentType.AGENT  );
			if( agent.getPrimaryContact().hasValues() ) {
				agent.getPrimaryContact().setComponentId( agent.getId() );
				ComponentContactWorker.insertContact( connection, agent.getPrimaryContact() );
			}
			if( agent.getSecondaryContact().hasValues() ) {
				agent.getSecondaryContact().setComponentId( agent.getId() );
				ComponentContactWorker.insertContact( connection, agent.getSecondaryContact() );
			}
			action = AdminActionType.UPDATE;
			// Group membership changes queue monitor add and delete messages. This sets the flag
			// to that result, and later steps only ever raise it to true.
			saveResponse.setNotificationAdded( notifyAgentForGroupMonitors(connection, oldAgentVO, agent ) );
		}
		/**
		 * Update the agent alert. Right now, this only applies to AgentOffline alert.
		 */
		AlertNotificationDAO.updateNotification(connection, agent.getOfflineAlert(), agent.getId() );

		// An enabled toggle is reported to the caller only when the agent is connected. The
		// scheduler status message is queued whenever the monitor scheduler is enabled, with
		// sendWhenDisabled set so a just-disabled agent still receives it.
		if( oldAgentVO != null && oldAgentVO.isEnabled() != agent.isEnabled() ){
			if( AgentConnectionManager.getInstance().isAgentConnected( agent.getId() ) )
				saveResponse.setEnabledStateChanged( true );
			if( SchedulerPreferences.getCurrentPreferences().isMonitorSchedulerEnabled() ) {
				AgentNotificationVO notify = new AgentNotificationVO();
				notify.setAgentId( agent.getId() );
				MonitorSchedulerStatusRequest msr = new MonitorSchedulerStatusRequest( agent.isEnabled() );
				notify.setMessage( getRequestMessageBytes( msr ) );
				notify.setSendWhenDisabled( true );
				AgentNotificationWorker.addNotification( connection, notify );
				saveResponse.setNotificationAdded( true );
			}
		}
		
		// Name and auto-resume changes only set flags, and only for a connected agent; no message
		// is queued for them here.
		if( oldAgentVO != null && !oldAgentVO.getName().equals( agent.getName() ) ) {
			if( AgentConnectionManager.getInstance().isAgentConnected( agent.getId() ) )
				saveResponse.setNameChanged( true );
		}
		if( oldAgentVO != null && 
				(!oldAgentVO.getAutoResumeEnabled().equals( agent.getAutoResumeEnabled() ) ||
						oldAgentVO.getAutoResumeInterval() != agent.getAutoResumeInterval() ||
						oldAgentVO.getAutoResumeRetries() != agent.getAutoResumeRetries() ) ) {
			if( AgentConnectionManager.getInstance().isAgentConnected( agent.getId() ) )
				saveResponse.setAutoResumeSettingsUpdated( true );
		}

		
   
		// Saves made under a SystemSession are not written to the admin log.
		if( !(session instanceof SystemSession) ){
  			insertAdminLogAgentEntry(connection, action, oldAgentVO, agent, session);
  		}
		
		// The feature-set message carries the new feature-set string, is queued with priority 1,
		// and is added only after the agent row has been updated.
		if( featureSetChanged ) {
			AgentNotificationVO notify = new AgentNotificationVO();
			notify.setAgentId( agent.getId() );
			notify.setPriority(1);
			FeatureSetRequest fsr = new FeatureSetRequest( agent.getFeatureSet() );
			notify.setMessage(getRequestMessageBytes( fsr ) );	
			AgentNotificationWorker.addNotification( connection, notify );
			saveResponse.setNotificationAdded( true );
		}
		saveResponse.setAgent( agent );
		return saveResponse;
	}
	
	/**
	 * Validates that there are enough licenses to create the agent requested.
	 */
	public static void validateLicense(Connection connection,  String featuresetString) throws DAOException, AgentAPIException {
		// Counts the agents already stored with this feature set and compares that count to the
		// licensed quantity. A DAOException is logged and rethrown, while an AgentAPIException
		// passes straight out.
		try {
			int count = AgentDAO.getAgentCountByFeatureSet(connection,  featuresetString );
			AgentFeatureSet featureSet = AgentFeatureSet.parse( featuresetString );
			boolean licensed = false;
			int quantity  = 0;
			switch( featureSet ) {
			// STANDARD agents may use either basic or standard licences, so the two quantities are
			// added. With 5 basic and 10 standard, quantity is 15, and a new standard agent is
			// refused once count reaches 15. A -1 from either makes the total -1.
			case STANDARD:
				int bq = ProductLicenseAPI.getFeatureQuantity( FeatureType.BASIC_AGENTS);
				int sq = ProductLicenseAPI.getFeatureQuantity( FeatureType.STANDARD_AGENTS);
				if( bq == -1 || sq == -1)
					quantity = -1;
				else
					quantity = bq + sq;
				boolean basicLicensed = ProductLicenseAPI.isFeatureLicensed( ProductFeature.BASIC_AGENTS);
				boolean standardLicensed = ProductLicenseAPI.isFeatureLicensed( ProductFeature.STANDARD_AGENTS);
				licensed = basicLicensed || standardLicensed;
				break;
			case ADVANCED:
				quantity = ProductLicenseAPI.getFeatureQuantity( FeatureType.ADVANCED_AGENTS);
				licensed = ProductLicenseAPI.isFeatureLicensed( ProductFeature.ADVANCED_AGENTS); 
			   // Any other parsed feature set leaves licensed false and is rejected below.
			   default:
				   break;
			}
			if( !licensed ) {
				String txt = MessageFormat.format( AgentMessages.getSystemString("error.agentFeatureSetNotLicensed"), featureSet.getLabel() );
				throw new AgentAPIException( txt );
			}
			// A negative quantity skips the count limit. Otherwise a count equal to quantity
			// already means full, since the new agent would be one more.
			if( quantity >= 0 && count >= quantity) {
				String txt = MessageFormat.format( AgentMessages.getSystemString("error.agentLicenseExceeded"), featureSet.getLabel() );
				throw new AgentAPIException( txt );
			}
		}catch(DAOException e ) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		}
	}
	

	/**
	 * Looks up the alert for the given object and types and hands it to builder only if one is
	 * found. When none exists, builder is not called and the target keeps whatever alert it
	 * already had.
	 */
	protected static void loadAlert( Connection connection, 
			int objectId, AlertComponentType componentType, AlertType alertType, 
			Consumer<AlertNotificationVO> builder) 
					throws DAOException{
		Optional<AlertNotificationVO> _v = AlertNotificationDAO.findNotification(connection, objectId, 
				componentType.getCode(), alertType.getCode());
		
		_v.ifPresent((v)->{ 
			builder.accept( v );			
		});
	}

	/**
	 * Checks the agent name with AgentUtilities and then its offline alert, throwing a localized
	 * BasicValidationException on the first failure.
	 */
	protected static void validateAgent( UserSession session, AgentVO vo )
		throws BasicValidationException {
		if (!AgentUtilities.isValidName(vo.getName())) {
			String message = AgentMessages.getUIString("error.agentNameInvalid",session.getLocale() );
			message = MessageFormat.format(message, vo.getName());
			throw new BasicValidationException(message);
		}
		validateAlert ( session, vo.getOfflineAlert() );
	}
	
	protected static void validateAlert(UserSession session, AlertNotificationVO vo ) 
			throws BasicValidationException {
		// Additional emails are checked only when that option is on. An empty value is refused;
		// otherwise the whole string must parse as an address list, and a parse failure is
		// rethrown as a validation error carrying the parser's message.
		if (vo.isNotifyAdditionalEmails()) {
			if (StringUtilities.isEmpty(vo.getAdditionalEmails())) {
				String message = AgentMessages.getUIString("error.additionalEmailsRequired",session.getLocale() );
				throw new BasicValidationException(message);
			}
			try {
				InternetAddress.parse(vo.getAdditionalEmails());
			} catch (AddressException e) {
				throw new BasicValidationException(e.getMessage(), e);
			}
		}
	}
	

	/**
	 * Encodes the message and returns the buffer's backing array; these bytes are what each
	 * AgentNotificationVO message in this class carries.
	 */
	public static byte[] getRequestMessageBytes(AbstractRequestMessage message) {
		return MessageEncoder.encode(message).array();
	}

	/**
	 * Reverses getRequestMessageBytes; a decoded object that is not an AbstractRequestMessage ends
	 * in a ClassCastException.
	 */
	public static AbstractRequestMessage getRequestMessage(byte[] bytes) throws IOException { 
		Object message = MessageDecoder.decode(bytes);
		AbstractRequestMessage requestMessage = (AbstractRequestMessage)message;
		return requestMessage;
	}
	
	/**
	 * Validates that the webdocs agent is not being assigned to another domain.
	 * @param session
	 * @param item
	 * @throws DomainAccessResourceException
	 */
	public static void validateAgentNotWebdocs(UserSession session, AgentVO item )
		throws DomainAccessResourceException {
		// Throws only when the domain uses a webdocs agent and this agent is the one its webdocs
		// directory points to. save passes the stored agent, so the check runs against the current
		// domain, not the requested one.
		if (item.getDomain().isWebDocsAgent()) {
			ServiceAgentFile vaf = (ServiceAgentFile) item.getDomain().getWebDocsDirectory();
			if (item.getId() == vaf.getAgentId()) {
				throw new DomainAccessResourceException(
						AgentMessages.getUIString("error.domain.resource", session.getLocale() ));
			}
		}
	}
	
	/**
	 * Responsible for updating the domain id for all records of child objects, that reference a given agent. 
	 * @param connection
	 * @param agentId
	 * @param domainId
	 * @throws DAOException
	 */	
	private static void switchDomainCascade( Connection connection,
			int agentId, int domainId) throws DAOException {
		// Each of the five child DAOs is given the same arguments: the agent id, 0 and the new
		// domain id.
		ScheduledJobDAO.switchDomain( connection, agentId, 0, domainId ) ;
		ResourceDAO.switchDomain( connection, agentId, 0, domainId ) ;
		MonitorDAO.switchDomain( connection, agentId, 0, domainId ) ;
		ProjectDAO.switchDomain( connection, agentId, 0, domainId ) ;
		CategoryDAO.switchDomain( connection, agentId, 0, domainId ) ;
	}

	private static boolean notifyAgentForGroupMonitors( Connection connection, 
			AgentVO oldAgent, AgentVO newAgent )
		throws DAOException {
		// Old groups {A, B} and new groups {B, C} give added [C] and removed [A]. Every monitor of
		// C gets an ADD and every monitor of A gets a DELETE, all addressed to this agent. A
		// monitor reached through two changed groups is queued once per group. Returns true if at
		// least one message was queued.
		boolean notified = false;
		List<AgentGroupVO> addedGroups = new ArrayList<AgentGroupVO>();
		List<AgentGroupVO> removedGroups = new ArrayList<AgentGroupVO>();
		compareMembership( oldAgent.getGroups(), newAgent.getGroups(), addedGroups, removedGroups );
		List<MonitorVO> addedMonitors = new ArrayList<MonitorVO>();
		for( AgentGroupVO dvo : addedGroups )
			addedMonitors.addAll( MonitorDAO.getMonitorsForAgentGroup( connection, dvo.getId() ) );
		List<MonitorVO> removedMonitors = new ArrayList<MonitorVO>();
		for( AgentGroupVO dvo : removedGroups )
			removedMonitors.addAll(MonitorDAO.getMonitorsForAgentGroup( connection, dvo.getId() ) );
		
		for( MonitorVO mvo : addedMonitors  ) {
			MonitorDefinitionRequest mdr = 
				new MonitorDefinitionRequest( MonitorDefRequestType.ADD, mvo.getId(),
					mvo.getName(), mvo.getStatus(), mvo.getMonitorType().getCode(), 
					mvo.getTriggerDefinition(), false, false, mvo.getMonitorDefinitionXml() );
			AgentNotificationVO nvo = new AgentNotificationVO();
			nvo.setAgentId( newAgent.getId() );
			nvo.setMessage( getRequestMessageBytes(mdr) );
			AgentNotificationWorker.addNotification( connection, nvo );
			notified = true;
		}
		for( MonitorVO mvo : removedMonitors  ) {
			MonitorDefinitionRequest mdr = 
				new MonitorDefinitionRequest( MonitorDefRequestType.DELETE, mvo.getId(),
					mvo.getName(), mvo.getStatus(), mvo.getMonitorType().getCode(), 
					mvo.getTriggerDefinition(), false, false, mvo.getMonitorDefinitionXml() );
			AgentNotificationVO nvo = new AgentNotificationVO();
			nvo.setAgentId( newAgent.getId() );
			nvo.setMessage( getRequestMessageBytes(mdr) );
			AgentNotificationWorker.addNotification( connection, nvo );
			notified = true;
		}
		return notified;
	}
	
	/**
	 * Membership uses List.contains, so AgentGroupVO equality decides what counts as the same
	 * group. Each list is scanned against the other, so cost grows with the old size times the new
	 * size.
	 */
	private static void compareMembership( List<AgentGroupVO> oldMembership, List<AgentGroupVO> newMembership,
			List<AgentGroupVO> added, List<AgentGroupVO> removed ) {
		for( AgentGroupVO nvo : newMembership) {
			if( !oldMembership.contains( nvo ) )
				added.add( nvo );
		}
		for( AgentGroupVO nvo : oldMembership) {
			if( !newMembership.contains( nvo ) )
				removed.add( nvo );
		}
	}
	
	public static void insertAdminLogAgentEntry(Connection connection,
			AdminActionType actionType, AgentVO oldAgentVO,
			AgentVO agent, UserSession session)		
		throws DAOException {
		AdminLogAgentWorker logWorker = new AdminLogAgentWorker( actionType, agent, session );
		List list = null;
		// A field diff is built only for an update with a stored copy; for an insert the list
		// stays null and the log worker receives no changes.
		if( oldAgentVO != null && actionType == AdminActionType.UPDATE ) {
			list = Comparator.compareAgents( oldAgentVO, agent );
			}
		logWorker.logEvent( connection, list, session.getLocale() );
	}


}
