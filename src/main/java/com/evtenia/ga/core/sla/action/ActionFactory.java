package com.evtenia.ga.core.sla.action;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.ActionVO;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds service level agreement actions, either empty for a type or decoded from the action XML
 * stored with the agreement.
 */
public class ActionFactory {

	private static final Logger LOGGER = LoggerFactory.getLogger(ActionFactory.class);

	/**
	 * Holds no state, so one shared instance serves all callers.
	 */
	private static final ActionFactory INSTANCE = new ActionFactory();

	private ActionFactory() {
	}

	public static ActionFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * Run-time form of {@link #compile(ActionVO, boolean)}: any decoding problem is thrown.
	 */
	public Action compile(ActionVO actionVO) {
		return compile(actionVO, false);
	}

	/**
	 * Decodes the action XML of the VO; a VO without XML gives an empty action of its type.
	 * 
	 * @param designTime true while editing: resources are not loaded, decoding problems are shown
	 *        to the user and the partly decoded action (or null) is returned. At run time the
	 *        first problem is thrown as IllegalStateException.
	 */
	public Action compile(ActionVO actionVO, boolean designTime) {
		byte[] xml = actionVO.getXml();
		// Both null and an empty array give an empty action of the stored type and domain.
		if (xml == null || xml.length == 0) {
			return createAction(ActionType.parse(actionVO.getType()), actionVO.getDomainId());
		}
		// The decoder collects the errors of one decode, so each call gets its own.
		ActionXMLDecoder decoder = new ActionXMLDecoder(designTime, actionVO.getDomainId());
		try {
			Action action = decoder.decode(new ByteArrayInputStream(xml));
			List<Message> errors = decoder.getErrors();
			if (errors != null && !errors.isEmpty()) {
				if (!designTime) {
					// At run time only the first error is reported.
					throw new IllegalStateException(errors.get(0).getSummary());
				}
				UIUtilities.addMessages(errors);
			}
			return action;
		} catch (IllegalStateException e) {
			throw e;
		} catch (Exception e) {
			if (!designTime) {
				throw new IllegalStateException(e.getMessage(), e);
			}
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
			// At design time callers must handle a null action.
			return null;
		}
	}

	/**
	 * A new, empty action of the type; a call-project action starts with the eventName variable.
	 */
	public Action createAction(ActionType type, int domainId) {
		switch (type) {
		case NONE:
			return new NoAction(null, domainId);
		case CALL_LOCAL_PROJECT:
			return new CallProjectAction(true, domainId);
		case EMAIL:
			return new EmailAction(domainId);
		// Reached only by a type added to ActionType without a case here.
		default:
			throw new IllegalArgumentException("Unknown action type: " + type.name());
		}
	}
}
