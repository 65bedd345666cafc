/*
 * Generates two Java enum sources, IAMAction and IAMObject, from the classpath resource
 * security-config.xml, unmarshalled with JAXB into a SecurityConfig. Both files are created or
 * truncated with their headers. Constants are then appended while walking groups, supported
 * objects and actions in XML order. Enum syntax needs a comma between constants and a semicolon
 * after the last one. So the loops use explicit iterators, and their hasNext calls decide which
 * constant is last. The fixed field, constructor and toString are appended after the constants,
 * followed by each closing brace.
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
import java.util.Iterator;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

public class ActionEnumCreator {

	private static final String PREFIX = "IAM_PREFIX";
	private static final String STRING_DEC = "public static final String ";
	private static final String ACTION_CLASS_DEC = "package com.evtenia.dpa.iam.config;\n\n"
			+ "public enum IAMAction { \n\n";
	private static final String OBJECT_CLASS_DEC = "package com.evtenia.dpa.iam.config;\n\n"
			+ "public enum IAMObject { \n\n";
	/**
	 * Appended after the constants. The constructor stores each constant's string argument, and
	 * toString returns it, so IAMAction values print as "object:action".
	 */
	private static final String ACTION_METHODS= "\nprivate String action = null; \n\n "
			+ "private IAMAction(String action) { \n "
			+ "this.action = action; \n } \n\n"
			+ "@Override\n"
			+ " public String toString() {\n"
			+ "return action; \n }";
	private static final String OBJECT_METHODS= "\nprivate String object = null; \n\n "
			+ "private IAMObject(String object) { \n "
			+ "this.object = object; \n } \n\n"
			+ "@Override\n"
			+ " public String toString() {\n"
			+ "return object; \n }";

	public static void main(String[] args) throws JAXBException, IOException, URISyntaxException {
		JAXBContext context = JAXBContext.newInstance(SecurityConfig.class);
		Unmarshaller unmarshaller = context.createUnmarshaller();

		InputStream is = null;
		SecurityConfig config;

		try {
			is = ActionEnumCreator.class.getResourceAsStream("/com/evtenia/dpa/iam/config/security-config.xml");
			config = (SecurityConfig) unmarshaller.unmarshal(is);
		} finally {
			IOUtils.closeQuietly(is);
		}

		// Both paths are relative to the working directory, and the two files are written side by
		// side in one pass.
		Path path = Paths.get("src-iam/com/evtenia/dpa/iam/config/IAMAction.java");
		Path objectPath = Paths.get("src-iam/com/evtenia/dpa/iam/config/IAMObject.java");

		// Without options, these writes create or truncate the files, so every later append builds
		// on fresh headers.
		Files.write(path, ACTION_CLASS_DEC.getBytes());
		Files.write(objectPath, OBJECT_CLASS_DEC.getBytes());


		// Explicit iterators are used because the outer iterators' hasNext results are needed
		// inside the inner loops.
		for(Iterator<Group> it=config.getGroup().iterator(); it.hasNext();) {
			Group g = it.next();
			for(Iterator<SupportedObject> jt=g.getSupportedObject().iterator(); jt.hasNext();) {
				SupportedObject so = jt.next();
					String objectName = so.getObject();
					// An object is last only when its group has no further objects and no groups
					// follow.
					Files.write(objectPath, formatString(objectName, objectName,
							!jt.hasNext() && !it.hasNext()).getBytes(), StandardOpenOption.APPEND);
					for(Iterator<String> ko=so.getSupportedActions().getAction().iterator(); ko.hasNext();) {
						String actionName = ko.next();
						// An action gets ';' only when its own, its object's and its group's
						// iterators are all exhausted.
						Files.write(path, formatActionName(objectName, actionName, 
								!ko.hasNext() && !jt.hasNext() && !it.hasNext()).getBytes(), StandardOpenOption.APPEND);
					}
			}
		}


		Files.write(path, ACTION_METHODS.getBytes(), StandardOpenOption.APPEND);
		Files.write(objectPath, OBJECT_METHODS.getBytes(), StandardOpenOption.APPEND);
		

		Files.write(path, ("\n}\n").getBytes(), StandardOpenOption.APPEND);
		Files.write(objectPath, ("\n}\n").getBytes(), StandardOpenOption.APPEND);
	}

	/**
	 * Example: object "agent" with action "start" gives AGENT_START("agent:start").
	 */
	private static String formatActionName(String objectName, String actionName, boolean last) {
		return formatString(objectName.toUpperCase() + "_" + actionName.toUpperCase(), 
				objectName + ":" + actionName, last);
	}	
	
	// The last enum constant is terminated with ';' instead of ','
	private static String formatString(String name, String value, boolean last) {
		String ch = ",";
		if (last) 
			ch = ";";
		// Example: name "mft", value "mft", last false gives MFT("mft"), followed by a blank line.
		return name.toUpperCase() + "(\"" + value + "\")" + ch + "\n\n";
	}
}
