/*
 * Turns server-side UI settings into JSON strings for a React front end, using Jackson. The
 * context method picks a ReactApplicationContext by name and serializes its public getters. The
 * menu methods serialize a freshly built menu tree from a MenuSchemaBuilder. No state is kept
 * between calls.
 */
package com.evtenia.ga.ui.admin.react;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.evtenia.ga.ui.admin.react.contexts.ReactApplicationContext;
import com.evtenia.ga.ui.admin.react.menu.MenuSchemaBuilder;
import com.evtenia.ga.ui.admin.react.menu.schemas.AgentConsoleMenuSchema;
import com.evtenia.ga.ui.admin.react.menu.schemas.UserMenuSchema;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReactApplicationForm {

	private static final Logger LOGGER = LoggerFactory.getLogger(ReactApplicationForm.class);
	
	public ReactApplicationForm() {
	}

	public String getApplicationContextJSON(String contextName) {
		ObjectMapper mapper = new ObjectMapper();
		try {
			// An unknown context name makes build throw IllegalArgumentException, which is not
			// caught here and reaches the caller.
			return mapper.writeValueAsString(ReactApplicationContext.build(contextName));
		} catch (JsonProcessingException e) {
			LOGGER.error(e.getMessage(), e);
			// A serialization failure is logged and gives an empty JSON object, unlike
			// getMenuJSON, which gives null.
			return "{}";
		}
	}

	public String getAgentConsoleNavigateToHomePageAction() {
		// This uses the action's own toJSON output rather than an ObjectMapper.
		return AgentConsoleMenuSchema.agentHrefAction("/agent/Dashboard.xhtml").toJSON();
	}

	public String getAgentConsoleMenuSchema() {
		return getMenuJSON(new AgentConsoleMenuSchema());
	}

	public String getAgentUserMenuSchema() {
		return getMenuJSON(new UserMenuSchema());
	}

	private String getMenuJSON(MenuSchemaBuilder builder) {
		try {
			return new ObjectMapper().writeValueAsString(builder.build());
		} catch (JsonProcessingException e) {
			LOGGER.error(e.getMessage(), e);
			return null;
		}
	}

}
