/*
 * Generates the Java source of an ActionConstants class from the classpath resource
 * security-config.xml, which is unmarshalled with JAXB into a SecurityConfig. The output file is
 * first created or truncated with the class header. Every later write appends, so the header must
 * be written before any constant. A fixed set of constants comes first. Then, for each group and
 * supported object in XML order, one constant is written for the object and one for each of its
 * actions, and the closing brace is written last.
 */
package com.evtenia.dpa.iam.config;

import com.evtenia.commons.io.IOUtils;
import com.evtenia.dpa.iam.unmarshal.SecurityConfig;
import com.evtenia.dpa.iam.unmarshal.SecurityConfig.Group;
import com.evtenia.dpa.iam.unmarshal.SecurityConfig.Group.SupportedObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

public class ActionConstantsCreator {

	private static final String PREFIX = "IAM_PREFIX";
	private static final String STRING_DEC = "public static final String ";
	/**
	 * The header leaves the class body open; only the final append in main closes it.
	 */
	private static final String CLASS_DEC = "package com.evtenia.dpa.iam.config;\n\n"
			+ "public class ActionConstants { \n\n";
	
	public static void main(String[] args) throws JAXBException, IOException, URISyntaxException {
		JAXBContext context = JAXBContext.newInstance(SecurityConfig.class);
		Unmarshaller unmarshaller = context.createUnmarshaller();

		InputStream is = null;
		SecurityConfig config;

		try {
			is = ActionConstantsCreator.class.getResourceAsStream("/com/evtenia/dpa/iam/config/security-config.xml");
			config = (SecurityConfig) unmarshaller.unmarshal(is);
		} finally {
			IOUtils.closeQuietly(is);
		}

		// Relative path, so it resolves against the process's working directory.
		Path path = Paths.get("src-iam/com/evtenia/dpa/iam/config/ActionConstants.java");

		// Without options, Files.write creates or truncates the file, so each run replaces earlier
		// output.
		Files.write(path, CLASS_DEC.getBytes());

		String iamPrefix = config.getIamPrefix();
		
		Files.write(path, (STRING_DEC + PREFIX + " = \"" + iamPrefix + "\";\n\n").getBytes(), StandardOpenOption.APPEND);
		Files.write(path, (STRING_DEC  + "SEP = \":\";\n\n").getBytes(), StandardOpenOption.APPEND);
		Files.write(path, (STRING_DEC  + "APP_MFT = \"" + "mft" + "\";\n\n").getBytes(), StandardOpenOption.APPEND);
		Files.write(path, (STRING_DEC  + "APP_AGENT = \"" + "agent" + "\";\n\n").getBytes(), StandardOpenOption.APPEND);
		Files.write(path, (STRING_DEC  + "APP_AGENT_GROUP = \"" + "agentGroup" + "\";\n\n").getBytes(), StandardOpenOption.APPEND);

		
		Files.write(path, formatString("ALL", "*").getBytes(), StandardOpenOption.APPEND);
		
		// Repeated object or action names across groups produce repeated declarations with the
		// same constant name.
		for(Group g : config.getGroup()) {
			for(SupportedObject so : g.getSupportedObject()) {
					String objectName = so.getObject();
					Files.write(path, formatString(objectName, objectName).getBytes(), StandardOpenOption.APPEND);
					for(String actionName : so.getSupportedActions().getAction()) {
						Files.write(path, formatActionName(objectName, actionName).getBytes(), StandardOpenOption.APPEND);
					}
			}
		}

		Files.write(path, ("}\n").getBytes(), StandardOpenOption.APPEND);
	}

	private static String formatActionName(String objectName, String actionName) {
		// Example: object "agent" with action "start" gives AGENT_START = "agent:start".
		return formatString(objectName.toUpperCase() + "_" + actionName.toUpperCase(), objectName + ":" + actionName);
	}	
	
	private static String formatString(String name, String value) {
		// Only the name is uppercased; the value keeps the XML spelling.
		return STRING_DEC + name.toUpperCase() + " = \"" + value + "\";\n\n";
	}
}
