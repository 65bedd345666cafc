/*
 * Validates one trigger and packages it as an import command that promotes it to another domain.
 * validate must run first. It checks the name length, resolves the event type name to an id, loads
 * the trigger by name and type id, then checks promote permission and domain access, keeping the
 * loaded trigger in a field. getTargetAction wraps that trigger in a one-element codec list for an
 * import-trigger action aimed at the inherited target domain, and passes the replace flag along.
 * The element getters and setters hold the raw command arguments that validate reads.
 */
package com.evtenia.dpa.commandcenter.action.promote;

import com.evtenia.commandcenter.CommandDefinition;
import com.evtenia.commandcenter.CommandParameter;
import com.evtenia.commandcenter.CommandParameterType;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.BaseActionInterface;
import com.evtenia.dpa.commandcenter.action.ImportTriggerAction;
import com.evtenia.dpa.commandcenter.codec.TriggerVOCodec;
import com.evtenia.dpa.commandcenter.codec.TriggerVOListCodec;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.EventTypeVO;
import com.evtenia.dpa.dao.TriggerVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.services.triggers.TriggerUtilities;
import com.evtenia.ga.core.domain.DomainAPI;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PromoteTriggerAction extends AbstractPromoteAction {
	private static String COMMAND_NAME = "promoteTrigger";
	private static final String TAG_NAME = "command";
	
	/**
	 * Built once by the constructor and returned unchanged by getCommandDefinition.
	 */
	private CommandDefinition commandDefinition = null;
	private String triggerName = null;
	private String eventType = null;
	private boolean replaceTrigger = false;
	/**
	 * Null until validate finds the trigger; getTargetAction and getObjectName dereference it, so
	 * they rely on validate having succeeded first.
	 */
	private TriggerVO trigger = null;

	public PromoteTriggerAction() {
		// Superclass parameters are copied in first, followed by this command's three; the
		// capacity of 5 is only a sizing hint and the list grows if more are inherited.
		List<CommandParameter> list = new ArrayList<>(5);
		list.addAll(super.getParameters());

		list.add(new CommandParameter("triggerName", true, CommandParameterType.STRING,
				getBundleString("description.parameter.trigger.name")));

		list.add(new CommandParameter("eventType", true, CommandParameterType.STRING,
				getBundleString("description.parameter.trigger.eventtype")));

		list.add(new CommandParameter("replaceTrigger", false, CommandParameterType.BOOLEAN,
				getBundleString("description.parameter.trigger.replace")));

		commandDefinition = new CommandDefinition(COMMAND_NAME, getBundleString("description.action.trigger"), list);
	}

	public void validate(DefaultPrincipal user, UserSession session)
			throws CommandValidationException, CommandAuthorizationException {
		super.validate(user, session);

		try {
			// This runs inside the outer try, so a null trigger name throws a NullPointerException
			// here, which the final catch turns into a CommandValidationException. A 51-character
			// name is rejected; exactly 50 passes.
			if (triggerName.length() > 50) {
				String message = MessageFormat.format(getBundleString("error.trigger.nametoolong"),
						new Object[]{
								Integer.valueOf(50)
						});

				throw new CommandValidationException(message);
			}

			// The alias is rewritten before the lookup, so both spellings match the same event
			// type row.
			if ("ip_address_blacklisted".equalsIgnoreCase(eventType)) {
				eventType = EventType.IP_ADDRESS_BLOCKED.getName();
			}

			// -1 marks "not found". The loop does not stop at a match, so if several names compare
			// equal ignoring case, the last one's id is kept.
			int eventTypeId = -1;
			try {
				Iterator<EventTypeVO> iter = RDBMSDAOFactory.getInstance().getEventTypeDAO().getEventTypes(true)
						.iterator();

				for (; iter.hasNext(); ) {
					EventTypeVO vo = iter.next();

					if (vo.getName().equalsIgnoreCase(eventType)) {
						eventTypeId = vo.getId();
					}
				}
			} catch (DAOException e) {
				// DAO failures are logged and wrapped, so callers only see the command exceptions
				// that validate declares.
				LOGGER.error("Error retrieving trigger event types", e);
				throw new CommandValidationException(e);
			}

			if (eventTypeId == -1) {
				String message2 = MessageFormat.format(getBundleString("error.trigger.typenotfound"),
						new Object[]{eventType});

				throw new CommandValidationException(message2);
			}

			try {
				// The lookup uses the name and the resolved type id together, so the same name
				// under another event type does not match.
				trigger = RDBMSDAOFactory.getInstance().getTriggerDAO().findTriggerByName(triggerName, eventTypeId,
						true);

				// Permission is checked before domain access. A refusal here throws an
				// authorization exception with no message, while a domain refusal below is a
				// validation error that names the trigger.
				if (!AuthorizationAPI.isTriggerActionAllowed(IAMAction.TRIGGERS_PROMOTE,
						new AuthorizationContext(user.getId()), trigger)) {
					throw new CommandAuthorizationException();
				}

				if (!DomainAPI.isAccessToDomainAllowed(user.getId(), trigger.getDomain()
						.getId())) {
					String message3 = MessageFormat.format(getBundleString("error.triggerDomainAccessDenied"),
							new Object[]{
									trigger.getName()
							});

					throw new CommandValidationException(message3);
				}
			} catch (NoDataFoundException e) {
				// The message carries the name and the event type as used in the lookup, which is
				// after the alias rewrite.
				String message4 = MessageFormat.format(getBundleString("error.trigger.notfound"), new Object[]{
						triggerName, eventType
				});

				throw new CommandValidationException(message4);
			}
		} catch (CommandValidationException re) {
			// Both declared exceptions are rethrown unchanged so the generic catch below does not
			// wrap them a second time.
			throw re;
		} catch (CommandAuthorizationException re) {
			throw re;
		} catch (Exception e) {
			throw new CommandValidationException(e);
		}
	}

	protected SupportedCommand getTargetCommand() {
		return SupportedCommand.IMPORT_TRIGGER;
	}

	protected BaseActionInterface getTargetAction() {
		ImportTriggerAction action = new ImportTriggerAction();
		TriggerVOListCodec codecList = new TriggerVOListCodec();

		try {
			// A failure while preparing is only logged, so the trigger is still encoded and sent
			// in whatever state preparation left it.
			TriggerUtilities.prepareActionVOExportPromote(trigger);
		} catch (Exception e) {
			LOGGER.error("Error preparing trigger for promotion", e);
		}

		codecList.add(new TriggerVOCodec(trigger));

		action.setTriggers(codecList);
		action.setReplaceTrigger(replaceTrigger);
		action.setDomainElement(targetDomain);

		return action;
	}

	protected String getObjectType() {
		return getBundleString("objectType.trigger");
	}

	protected String getObjectName() {
		return trigger.getName();
	}

	public void setTriggerNameElement(String s) {
		triggerName = s;
	}

	public String getTriggerNameElement() {
		return triggerName;
	}

	public void setEventTypeElement(String s) {
		eventType = s;
	}

	public String getEventTypeElement() {
		return eventType;
	}

	public String getReplaceTriggerElement() {
		// Returns "true" or "false", the same form the setter accepts.
		return String.valueOf(replaceTrigger);
	}

	public void setReplaceTriggerElement(String value) {
		// Boolean.parseBoolean gives true only for "true" in any case; null, "yes" or "1" all
		// leave the flag false.
		replaceTrigger = Boolean.parseBoolean(value);
	}

	public CommandDefinition getCommandDefinition() {
		return commandDefinition;
	}

	@Override
	public String getTagName() {
		return TAG_NAME;
	}
}
