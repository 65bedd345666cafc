package com.evtenia.commandcenter;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.commons.xmlbeans.BeanConfig;
import com.evtenia.commons.xmlbeans.XMLBeanEncoder;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class CommandDefinitionTest {

	@Test
	void commandHelpListsEveryParameter() throws Exception {
		List<CommandParameter> parameters = new ArrayList<CommandParameter>();
		parameters.add(new CommandParameter("userName", true, CommandParameterType.STRING, "The user"));
		CommandDefinition definition = new CommandDefinition("addWebUser", "Adds a web user", parameters);
		// Parameters passed to the constructor and those added afterwards must both reach the
		// encoded XML.
		definition.addParameter(new CommandParameter("domain", false, CommandParameterType.STRING, "The domain"));

		StringWriter xml = new StringWriter();
		// The default bean config is assumed to write each bean property as an element named after
		// the property.
		new XMLBeanEncoder(BeanConfig.getDefaultConfig()).encode(definition, xml);

		String text = xml.toString();
		// Each check passes the whole XML as its message, so a failure shows what was written.
		assertTrue(text.contains("<command>addWebUser</command>"), text);
		assertTrue(text.contains("<name>userName</name>") && text.contains("<required>true</required>"), text);
		assertTrue(text.contains("<name>domain</name>") && text.contains("<required>false</required>"), text);
	}
}
