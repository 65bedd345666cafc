/*
 * Static helpers for project components, in two families of attribute validators. Design-time
 * validators add Message objects to a list the caller passes in. Run-time "internal" validators
 * expand project variables and throw ExecutionException at the first problem. Most design-time
 * checks run in one order: missing required value, blank value, expression syntax through
 * validateAttribute, then a type check skipped when the value holds a variable reference, since
 * that value is known only when the job runs. Most run-time checks start from
 * internalValidateString, so a value is expanded once and then parsed. Other helpers build
 * reflective accessor names, merge file lists, set a project's read-only system variables, copy
 * resource settings into tasks and move, paste or create components in the editor tree, sharing
 * the current project and component through the UI session.
 */
package com.evtenia.ga.projects;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.LocalizationUtilities;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionTool;
import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.commons.expression.tokens.Token;
import com.evtenia.commons.expressions.AttributeExpression;
import com.evtenia.commons.expressions.Expression;
import com.evtenia.commons.expressions.ExpressionException;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.BaseFileWrapper;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.util.AdminRoleType;
import com.evtenia.commons.util.DomainAccessFileSystemException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ProductInformation;
import com.evtenia.dpa.VariableNotFoundException;
import com.evtenia.dpa.beans.ImplicitBeanInfoLoader;
import com.evtenia.dpa.beans.PropertyDescriptor;
import com.evtenia.dpa.conditions.Condition;
import com.evtenia.dpa.conditions.ConditionParser;
import com.evtenia.dpa.conditions.InvalidConditionSyntaxException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.filesystem.LocalFile;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.j2ee.Clipboard;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.security.LoginUtilities;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.util.FileList;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.agent.AgentAPI;
import com.evtenia.ga.core.as4.AS4EnqueueMessage;
import com.evtenia.ga.core.as4.AS4NoSubchannelException;
import com.evtenia.ga.core.as4.AS4ReceptionAwarenessAPI;
import com.evtenia.ga.core.as4.messagechannel.MessageChannelEntryAPI;
import com.evtenia.ga.core.as4.out.AS4ReceptionAwarenessVO;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.core.expressions.ExpressionEvaluator;
import com.evtenia.ga.core.expressions.ProjectAttributeExpression;
import com.evtenia.ga.core.expressions.ProjectAttributeTokenizer;
import com.evtenia.ga.core.expressions.ProjectExpression;
import com.evtenia.ga.core.expressions.ProjectExpressionTokenizer;
import com.evtenia.ga.core.kms.KeyVaultAPI;
import com.evtenia.ga.core.resource.ResourceAPI;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.data.db.category.CategoryVariableVO;
import com.evtenia.ga.data.db.category.CategoryVariablesCache;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.resource.ResourceVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.projects.compiler.DefaultCompilerMessages;
import com.evtenia.ga.projects.descriptors.AttributeDescriptor;
import com.evtenia.ga.projects.descriptors.PCPanelBarDescriptor;
import com.evtenia.ga.projects.descriptors.PCPanelBarItemDescriptor;
import com.evtenia.ga.projects.descriptors.PCTabDescriptor;
import com.evtenia.ga.projects.descriptors.PCTabPanelDescriptor;
import com.evtenia.ga.projects.fileset.FileSet;
import com.evtenia.ga.projects.resources.AbstractFTPResource;
import com.evtenia.ga.projects.resources.GHTTPSResource;
import com.evtenia.ga.projects.resources.HTTPResource;
import com.evtenia.ga.projects.resources.RESTResource;
import com.evtenia.ga.projects.resources.Resource;
import com.evtenia.ga.projects.resources.ResourceURL;
import com.evtenia.ga.projects.resources.SOAPResource;
import com.evtenia.ga.projects.tasks.ftp.RemoteFile;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.projects.context.DomainContext;
import com.evtenia.projects.context.ProjectContext;
import com.evtenia.projects.context.UserContext;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class ProjectUtilities {
	/**
	 * Identifiers start with a letter and go on with letters, digits, underscores or dots, in
	 * either case: "my.var_1" matches, while "1var" and "my-var" do not.
	 */
	private static final Pattern ID_PATTERN = Pattern.compile("[a-z][a-z_\\.0-9]*",Pattern.CASE_INSENSITIVE);

	/**
	 * Reserved words that a version 2 project may not use as an output variable name;
	 * validateIdentifier compares the lower-cased candidate against them, so the entries must stay
	 * lower case.
	 */
	private static String keywordArray[] = {
											"true",
											"false",
											"eq",
											"ne",
											"gt",
											"lt",
											"ge",
											"le",
											"null",
											"and",
											"or",
											"not",
											"if",
											"else",
											"elseif",
											"break",
											"continue",
											"dowhile",
											"do",
											"while",
											"foreach",
											"for",
											"try",
											"catch" };

	/**
	 * Set form of keywordArray used for lookups; getReservedKeywords returns this same instance,
	 * so changes made through it change which identifiers validateIdentifier rejects.
	 */
	private static Set<String> keywords = new HashSet<String>(Arrays.asList( ProjectUtilities.keywordArray));
	
	/**
	 * Names start with a letter and may then hold word characters, spaces, dots and hyphens, so
	 * "Daily Report-2.csv" matches but "2nd run" and "a/b" do not.
	 */
	private static final Pattern NAME_PATTERN = Pattern.compile( "[a-z][\\w \\.-]*",Pattern.CASE_INSENSITIVE);
	/**
	 * Inclusive bounds used by validatePort and internalValidatePort: every port number from 1 to
	 * 65535, so 0 is rejected.
	 */
	public static final int PORT_MIN = 1;
	public static final int PORT_MAX = 65535;
	
	/**
	 * Prefix of tags created through one shared factory method; getElementCreateMethod tests the
	 * same "cc_" text as a literal, so both must stay equal for createSubElementAt to choose the
	 * matching method signature.
	 */
	public static final String CC_TAG_PREFIX = "cc_";
	
	/**
	 * The whole string must match ID_PATTERN, not just a prefix; a null argument throws
	 * NullPointerException from the matcher.
	 */
	public static boolean isIdentifier( String s ){
		return ID_PATTERN.matcher( s).matches();
	}

	
	/**
	 * The whole string must match NAME_PATTERN, so one bad character such as a trailing "/" fails
	 * the name.
	 */
	public static boolean isValidName(String name){
		return NAME_PATTERN.matcher(name).matches();
	}
	
	/**
	 * Takes the module name from an on-error value of the form "call:<module>": "call:cleanup"
	 * gives "cleanup" by dropping the five-character prefix. The prefix test is case-sensitive, so
	 * "CALL:x", any other value and null all give null.
	 */
	public static String resolveOnErrorModule(String v){
		if (v!=null && v.startsWith( "call:"))
			return v.substring(5);
		
		return null;
	}
	
	/**
	 * Design-time check of an on-error attribute. A required but missing value, a blank value and
	 * a value that OnErrorConditions.isValidCondition rejects each add one message. A missing
	 * optional value adds nothing.
	 */
	public static void validateOnError( ProjectComponentInterface pc, String name, String type, String v, boolean isRequired, List<Message> messages){
		if(isRequired && v==null)
			messages.add( ProjectMessages.getAttributeRequiredError(pc.getDisplayString(), name,type));
		else 
			if(v!=null){
				// Blank means whitespace only, so "  " is reported as a missing value and never
				// reaches the condition check.
				if (v.trim().length()==0)
					messages.add( ProjectMessages.getAttributeValueRequiredError(pc.getDisplayString(), name,type));
				else if (!OnErrorConditions.isValidCondition(v)) {
					messages.add( ProjectMessages.getInvalidAttributeValueError(pc.getDisplayString(), name,type,v));
				}
			}
		
	}
	
	
	/**
	 * Builds the reflective getter name for an attribute by capitalising its first character:
	 * "host" gives "getHostAttribute". An empty name throws StringIndexOutOfBoundsException from
	 * charAt.
	 */
	public static String getAttributeReadMethod(String attributeName){
		return "get" + Character.toUpperCase( attributeName.charAt( 0 )) + attributeName.substring( 1 ) + "Attribute";
	}
	
	/**
	 * Setter counterpart of getAttributeReadMethod: "host" gives "setHostAttribute", with the same
	 * failure on an empty name.
	 */
	public static String getAttributeWriteMethod(String attributeName){
		return "set" + Character.toUpperCase( attributeName.charAt( 0 )) + attributeName.substring( 1 ) + "Attribute";
	}
	
	/**
	 * Getter name for a child element: "header" gives "getHeaderElement".
	 */
	public static String getElementReadMethod(String attributeName){
		return "get" + Character.toUpperCase( attributeName.charAt( 0 )) + attributeName.substring( 1 ) + "Element";
	}
	
	/**
	 * Setter name for a child element: "header" gives "setHeaderElement".
	 */
	public static String getElementWriteMethod(String attributeName){
		return "set" + Character.toUpperCase( attributeName.charAt( 0 )) + attributeName.substring( 1 ) + "Element";
	}
	
	/**
	 * Name of the remove method that move looks up through findRemoveMethod when it takes a child
	 * element from its old parent: "header" gives "removeHeaderElement".
	 */
	public static String getElementDeleteMethod(String attributeName){
		return "remove" + Character.toUpperCase( attributeName.charAt( 0 )) + attributeName.substring( 1 ) + "Element";
	}
	
	/**
	 * Text content of an element uses fixed accessor names and does not follow the capitalised
	 * attribute pattern above.
	 */
	public static String getTextElementReadMethod(){
		return "getText";
	}
	
	public static String getTextElementWriteMethod(){
		return "setText";
	}

	public static String getTextElementAddMethod(){
		return "addText";
	}

		
	/**
	 * Name of the factory method that creates a child element. Any tag starting with "cc_" maps to
	 * "createCloudConnectorElement", which createSubElementAt calls with the tag name as its
	 * argument; "header" maps to "createHeaderElement".
	 */
	public static String getElementCreateMethod(String attributeName){
		if( attributeName.startsWith( "cc_")) {
			return "createCloudConnectorElement";
		}
		return "create" + Character.toUpperCase( attributeName.charAt( 0 )) + attributeName.substring( 1 ) + "Element";
	}
	
	/**
	 * Joins a single file, a file list and the files of several file sets into one new list, in
	 * that order. Each argument may be null and is then skipped, so three nulls give an empty
	 * list. Exceptions from FileSet.getFileList propagate to the caller.
	 */
	public static FileList<BaseFile> getMasterFileList(BaseFile singleFile, FileList<BaseFile> fileList, List<FileSet> fileSets) throws ExecutionException {
		FileList<BaseFile> masterFileList = new FileList<BaseFile>(10);
		if(singleFile != null) {
			masterFileList.add( singleFile);
		}
		if(fileList != null) {
			masterFileList.addAll(fileList);
		}
		if(fileSets != null) {
			// File sets are turned into files here, at call time, in the order they appear in the
			// list.
			Iterator<FileSet> fileIter = fileSets.iterator();
			while(fileIter.hasNext()) {
				masterFileList.addAll(fileIter.next().getFileList());
			}
		}
		return masterFileList;
	}

	/**
	 * Same merge as the BaseFile overload, typed for local files.
	 */
	public static FileList<LocalFile> getMasterFileList(LocalFile singleFile, FileList<LocalFile> fileList, List<FileSet> fileSets) throws ExecutionException {
		FileList<LocalFile> masterFileList = new FileList<LocalFile>(10);
		if(singleFile != null) {
			masterFileList.add( singleFile);
		}
		if(fileList != null) {
			masterFileList.addAll(fileList);
		}
		if(fileSets != null) {
			Iterator<FileSet> fileIter = fileSets.iterator();
			while(fileIter.hasNext()) {
				masterFileList.addAll(fileIter.next().getFileList());
			}
		}
		return masterFileList;
	}

	/**
	 * Same merge without a single-file argument; a null list and null sets give an empty result.
	 */
	public static FileList<LocalFile> getMasterFileList(FileList<LocalFile> fileList, List<FileSet> fileSets) throws ExecutionException {
		FileList<LocalFile> masterFileList = new FileList<LocalFile>(10);
		if(fileList != null) {
			masterFileList.addAll(fileList);
		}
		if(fileSets != null) {
			Iterator<FileSet> fileIter = fileSets.iterator();
			while(fileIter.hasNext()) {
				masterFileList.addAll(fileIter.next().getFileList());
			}
		}
		return masterFileList;
	}
	
	

	/**
	 * Deprecated run-time helper: expands variables in the value through the task's project and
	 * rejects a result that is blank after trimming. The untrimmed expanded text is returned.
	 */
	@Deprecated
	public static String expandStringAttribute(String value, String attribute, String attributeDisplay, Task task) throws ExecutionException{
		value = task.getProject().expandVariables( value );
		if( value.trim().length() < 1){
			// The error names the task by its label.
			throw new ExecutionException( ProjectMessages.getAttributeValueRequiredErrorString( task.getLabel(), attributeDisplay, attribute));
		}
		return value;
	}
	
	/**
	 * Element counterpart of expandStringAttribute. It names the component by its display string
	 * and uses the wording for elements in the error.
	 */
	public static String expandStringElement(String value, String attribute, String attributeDisplay, ProjectComponentInterface pc) throws ExecutionException{
		value = pc.getProject().expandVariables( value );
		if( value.trim().length() < 1){
			throw new ExecutionException( ProjectMessages.getElementValueRequiredErrorString( pc.getDisplayString(), attributeDisplay, attribute));
		}
		return value;
	}
	
	@Deprecated
	public static int expandIntegerAttribute(String value, String attribute, String attributeDisplay, Task task) throws ExecutionException{
		value = task.getProject().expandVariables( value );
		int intValue = 0;
		try{
			intValue = Integer.parseInt( value);
		}catch (NumberFormatException e){
			throw new ExecutionException( ProjectMessages.getInvalidAttributeValueErrorString( task.getLabel(), attributeDisplay, attribute, value), e);
		}
		return intValue;
	}
	
	@Deprecated
	public static boolean expandBooleanAttribute(String value, String attribute, String attributeDisplay, Task task) throws ExecutionException{
		value = task.getProject().expandVariables( value );
		if( value.trim().length() == 0){
			throw new ExecutionException( ProjectMessages.getAttributeValueRequiredErrorString( task.getLabel(), attributeDisplay, attribute));
		}
		try{
			return StringUtilities.parseBoolean( value);
		}catch (IllegalArgumentException e){
			throw new ExecutionException( ProjectMessages.getInvalidAttributeValueErrorString( task.getLabel(), attributeDisplay, attribute, value), e);
		}
	}
	
	@Deprecated
	public static BaseFile expandLocalOrNetworkFileAttribute(String value, String attribute, String attributeDisplay, Task task) throws ExecutionException{
		String expanded = task.getProject().expandVariables( value );
		if( expanded.trim().length() < 1){
			throw new ExecutionException( ProjectMessages.getAttributeValueRequiredErrorString( task.getLabel(), attributeDisplay, attribute));
		}
		
		try{
			return ProjectContext.getInstance().getFileSystem().resolveLocalOrNetworkFile( expanded, task.getProject().getContext());
		}catch (VariableNotFoundException e){
			// A missing workspace variable is reported with the unexpanded value, so the message
			// shows the reference the user wrote.
			throw new ExecutionException( ProjectMessages.getWorkspaceNotFoundErrorString( task.getLabel(), attributeDisplay, attribute, value));
		}catch (FileSystemException e2){
			// Other file system errors keep their own message and cause.
			throw new ExecutionException( e2.getMessage(), e2);
		}
	}
	
	
	
	/**
	 * True when a variable reference appears anywhere in s (find, not matches); the validators use
	 * this to skip checks that need the final value.
	 */
	public static boolean containsProperty(String s){
		return ExpressionEvaluator.VARIABLE_PATTERN.matcher( s).find();
	}
	
	/**
	 * True only when all of s is one variable reference, so text before or after the reference
	 * makes it false.
	 */
	public static boolean isEnclosedIdentifier(String s){
		return ExpressionEvaluator.VARIABLE_PATTERN.matcher( s).matches();
	}
	
	/**
	 * For BaseFile the two files count as the same only when they have the same class and are
	 * equal. Then failIfSame chooses between throwing and firing a warning on the task; different
	 * files cause no action.
	 */
	public static void checkForSameInputOutput(Task task, BaseFile input, BaseFile output, boolean failIfSame) throws ExecutionException{
		if (input.getClass().equals(output.getClass()) && input.equals(output))
			if(failIfSame) {
				throw new ExecutionException( ProjectMessages.getInputSameAsOutputErrorString( task.getLabel(), input.getPath()));
			}else{
				task.fireWarning( task, ProjectMessages.getInputSameAsOutputInfoString( input.getPath()));
			}
	}
	
	/**
	 * java.io.File version: File.equals compares the path names as given and does not resolve
	 * them, so "a/../b" and "b" count as different files.
	 */
	public static void checkForSameInputOutput(Task task, File input, File output, boolean failIfSame) throws ExecutionException{
		if (input.equals(output))
			if(failIfSame) {
				throw new ExecutionException( ProjectMessages.getInputSameAsOutputErrorString( task.getLabel(), input.getPath()));
			}else{
				task.fireWarning( task, ProjectMessages.getInputSameAsOutputInfoString( input.getPath()));
			}
	}
	
	/**
	 * Decrypts a stored password through EncryptionTool. A CryptoException becomes an
	 * ExecutionException that names the component and attribute and keeps the crypto error as
	 * cause.
	 */
	public static String decryptPassword(String input, String attribute, String attributeDisplay, ProjectComponentInterface pc) throws ExecutionException{
		try{
			return EncryptionTool.decryptPassword( input);
		}catch (CryptoException e){
			String s = ProjectMessages.getPasswordDecryptionError( pc.getDisplayString(), attributeDisplay, attribute);
			throw new ExecutionException( s, e);
		}
	}
	
	/**
	 * Turns any exception into an ExecutionException for reporting. An ExecutionException comes
	 * back as the same object; for others the message names a task by its label and any other
	 * component by its tag name.
	 */
	public static ExecutionException getExecutionException(ProjectComponentInterface pc, Exception e){
		if (e instanceof ExecutionException)
			return (ExecutionException)e;
		
		String elem = null;
		if(pc instanceof Task) {
			elem = ((Task)pc).getLabel();
		}
		else{
			elem = pc.getTagName();
		}
		
		String s = ProjectMessages.getCheckedExceptionError( elem, e);
		return new ExecutionException(s, e);
	}
	
	//-----------------------------------------------
	//     Validators
	//-----------------------------------------------

	/*
	 *  Strings
	 */
	
	public static void validateString(ProjectComponentInterface pc, String attributeName, String attributeDisplay, String s, boolean required, boolean allowEmpty, List<Message> messages){
		// Design-time string check. A missing required value, or a blank one when allowEmpty is
		// false, adds one message and ends the check; otherwise the text goes through
		// validateAttribute for expression syntax. A null optional value adds nothing.
		if(required && s==null)
			messages.add( ProjectMessages.getAttributeRequiredError( pc.getDisplayString(), attributeName, attributeDisplay));
		else if(s!=null){
			if ( !allowEmpty && s.trim().length() < 1)
				messages.add( ProjectMessages.getAttributeValueRequiredError( pc.getDisplayString(), attributeName, attributeDisplay));
			else
				ProjectUtilities.validateAttribute( pc, attributeName, attributeDisplay, s, messages);
		}
	}
	
	/**
	 * File attribute check. StringUtilities.isEmpty decides what is missing, so a required empty
	 * string is reported as missing, not as blank.
	 */
	public static void validateFile(ProjectComponentInterface pc, String attributeName, String attributeDisplay, String s, boolean required, List<Message> messages){
		if(required && StringUtilities.isEmpty( s))
			messages.add( ProjectMessages.getAttributeRequiredError( pc.getDisplayString(), attributeName, attributeDisplay));
		else if(!StringUtilities.isEmpty( s)){
			ProjectUtilities.validateAttribute( pc, attributeName, attributeDisplay, s, messages);
			// Access checks run only for literal text and are skipped in agent mode; text with a
			// variable reference is known only at run time.
			if (ProjectUtilities.containsProperty( s) == false && !pc.getProject().isAgentMode()){
				DomainContext dc = null;
				try{
					dc = ProjectContext.getInstance().getDomainContext(pc.getProject());
					// Text that parses as a ResourceURL names a resource or an agent; the type
					// "sftp" is checked under "ssh". A parse failure goes to the
					// MalformedURLException branch below, and the value is then treated as a path.
					ResourceURL ru = new ResourceURL(s); 
					
					String resType = ru.getResourceType();
					
                    if(resType.equals("sftp")){
                    	resType = "ssh";
                    }
                    
					// The protocol test ignores case. A "resource" reference is checked for access
					// in the component's domain, an "agent" reference is looked up in that domain,
					// and other protocols get no check.
					if (ru.getResourceProtocol().equalsIgnoreCase("resource")){
						ResourceAPI.hasDomainAccess(resType, ru.getResourceName(), dc.getId() , 0,0);
					} else if (ru.getResourceProtocol().equalsIgnoreCase("agent")){
						AgentAPI.findAgent(dc.getId() , ru.getResourceName());
					}
				}catch (MalformedURLException e1){
					// Only absolute paths are checked against the domain's allowed locations; a
					// relative path passes here.
					File f = new File(s);
					if (f.isAbsolute()){
						try{
							DomainAPI.hasAccess(dc.getId(), s);
						}catch (DomainAccessFileSystemException e2){
							// A denied path becomes a plain message carrying the exception text.
							messages.add( new Message(e2.getMessage()));
						}
					}
				}catch (DAOException e){
					// A DAOException from the resource or agent lookup becomes a plain message
					// carrying its text.
					messages.add( new Message(e.getMessage()));
				}
			}
		}
	}
	
	/**
	 * URL check. After the required, blank and expression checks, literal text must be accepted by
	 * java.net.URL; "ftp//host" fails because it has no protocol.
	 */
	public static void validateURL(ProjectComponentInterface pc, String attributeName, String attributeDisplay, String s, boolean required, boolean allowEmpty, List<Message> messages){
		if(required && s==null)
			messages.add( ProjectMessages.getAttributeRequiredError( pc.getDisplayString(), attributeName, attributeDisplay));
		else if(s!=null){
			if ( !allowEmpty && s.trim().length() < 1)
				messages.add( ProjectMessages.getAttributeValueRequiredError( pc.getDisplayString(), attributeName, attributeDisplay));
			else{
				ProjectUtilities.validateAttribute( pc, attributeName, attributeDisplay, s, messages);
				if (!ProjectUtilities.containsProperty(s)){
					try{
						new URL(s);
					}catch (MalformedURLException e1){
						messages.add( ProjectMessages.getMalformedURLError( pc.getDisplayString(), attributeName, attributeDisplay, s));
					}
				}
			}
		}
	}
	
	/**
	 * Exact-length check on the raw, untrimmed text, skipped when a variable reference is present.
	 * With length 4, "abcd" passes and "abc" and "abcd " fail. Because of the else-if chain,
	 * expression syntax is checked only when the length test passes or is skipped.
	 */
	public static void validateStringLength(ProjectComponentInterface pc, String attributeName, String attributeDisplay, String s, boolean required, boolean allowEmpty, int length, List<Message> messages){
		if(required && s==null)
			messages.add( ProjectMessages.getAttributeRequiredError( pc.getDisplayString(), attributeName, attributeDisplay));
		else if(s!=null){
			if ( !allowEmpty && s.trim().length() < 1)
				messages.add( ProjectMessages.getAttributeValueRequiredError( pc.getDisplayString(), attributeName, attributeDisplay));
			else if( !ProjectUtilities.containsProperty( s) && s.length() != length)
				messages.add( ProjectMessages.getAttributeLengthError( pc.getDisplayString(), attributeName, attributeDisplay, s, length));
			else
				ProjectUtilities.validateAttribute( pc, attributeName, attributeDisplay, s, messages);

		}
	}
	
	/**
	 * Minimum-length variant: with length 3, "ab" adds a too-low message, while "abc" and longer
	 * go on to validateAttribute.
	 */
	public static void validateStringLengthTooLow(ProjectComponentInterface pc, String attributeName, String attributeDisplay, String s, boolean required, boolean allowEmpty, int length, List<Message> messages){
		if(required && s==null)
			messages.add( ProjectMessages.getAttributeRequiredError( pc.getDisplayString(), attributeName, attributeDisplay));
		else if(s!=null){
			if ( !allowEmpty && s.trim().length() < 1)
				messages.add( ProjectMessages.getAttributeValueRequiredError( pc.getDisplayString(), attributeName, attributeDisplay));
			else if( !ProjectUtilities.containsProperty( s) && s.length() < length)
				messages.add( ProjectMessages.getAttributeLengthTooLowError( pc.getDisplayString(), attributeName, attributeDisplay, s, length));
			else 
				ProjectUtilities.validateAttribute( pc, attributeName, attributeDisplay, s, messages);
		}
	}
	
	/**
	 * Maximum-length variant: with length 3, "abcd" is reported and "abc" passes.
	 */
	public static void validateStringLengthTooHigh(ProjectComponentInterface pc, String attributeName, String attributeDisplay, String s, boolean required, boolean allowEmpty, int length, List<Message> messages){
		if(required && s==null)
			messages.add( ProjectMessages.getAttributeRequiredError( pc.getDisplayString(), attributeName, attributeDisplay));
		else if(s!=null){
			if ( !allowEmpty && s.trim().length() < 1)
				messages.add( ProjectMessages.getAttributeValueRequiredError( pc.getDisplayString(), attributeName, attributeDisplay));
			else if( !ProjectUtilities.containsProperty( s) && s.length() > length)
				messages.add( ProjectMessages.getAttributeLengthTooHighError( pc.getDisplayString(), attributeName, attributeDisplay, s, length));
			else
				ProjectUtilities.validateAttribute( pc, attributeName, attributeDisplay, s, messages);
		}
	}
	
	/**
	 * Inclusive range on length: with test1 2 and test2 4, "a" and "abcde" are reported and
	 * lengths 2 to 4 pass.
	 */
	public static void validateStringLengthOutOfRange(ProjectComponentInterface pc, String attributeName, String attributeDisplay, String s, boolean required, boolean allowEmpty, int test1, int test2, List<Message> messages){
		if(required && s==null)
			messages.add( ProjectMessages.getAttributeRequiredError( pc.getDisplayString(), attributeName, attributeDisplay));
		else if(s!=null){
			if ( !allowEmpty && s.trim().length() < 1)
				messages.add( ProjectMessages.getAttributeValueRequiredError( pc.getDisplayString(), attributeName, attributeDisplay));
			else if( !ProjectUtilities.containsProperty( s) && (s.length() < test1 || s.length() > test2))
				messages.add( ProjectMessages.getAttributeLengthOutOfRangeError( pc.getDisplayString(), attributeName, attributeDisplay, s, test1, test2));
			else
				ProjectUtilities.validateAttribute( pc, attributeName, attributeDisplay, s, messages);
		}
	}

	
	/*
	 *  Numbers
	 */
	
	public static void validateLong(ProjectComponentInterface pc, String attributeName, String attributeDisplay, String s, boolean required, List<Message> messages){
		// Whole-number check. Blank text adds a value-required message. Otherwise
		// validateAttribute runs first and then literal text must parse with Long.parseLong, so
		// "12a", "1.5" and " 12" are invalid.
		if(required && s==null)
			messages.add( ProjectMessages.getAttributeRequiredError( pc.getDisplayString(), attributeName, attributeDisplay));
		else if(s!=null){
			if ( s.trim().length() < 1)
				messages.add( ProjectMessages.getAttributeValueRequiredError( pc.getDisplayString(), attributeName, attributeDisplay));
			else {
				ProjectUtilities.validateAttribute( pc, attributeName, attributeDisplay, s, messages);
				if ( !ProjectUtilities.containsProperty( s)){
					try{
						Long.parseLong( s);
					}catch (NumberFormatException e){
						messages.add( ProjectMessages.getInvalidAttributeValueError( pc.getDisplayString(), attributeName, attributeDisplay, s));
					}
				}
			}
		}
	}
	
	/**
	 * Lower-bound variant: with val 10, "9" adds a too-low message naming both numbers, "10"
	 * passes, and text that is not a number adds an invalid-value message.
	 */
	public static void validateLongTooLow(ProjectComponentInterface pc, String attributeName, String attributeDisplay, String s, boolean required, long val, List<Message> messages){
		if(required && s==null)
			messages.add( ProjectMessages.getAttributeRequiredError( pc.getDisplayString(), attributeName, attributeDisplay));
		else if(s!=null){
			if ( s.trim().length() < 1)
				messages.add( ProjectMessages.getAttributeValueRequiredError( pc.getDisplayString(), attributeName, attributeDisplay));
			else{
				ProjectUtilities.validateAttribute( pc, attributeName, attributeDisplay, s, messages);
				if ( !ProjectUtilities.containsProperty( s)){
					try{
						long tmpL = Long.parseLong( s);
						if(tmpL < val)
							messages.add( ProjectMessages.getWholeNumberTooLowError( pc.getDisplayString(), attributeName, attributeDisplay, tmpL, val));
					}catch (NumberFormatException e){
						messages.add( ProjectMessages.getInvalidAttributeValueError(pc.getDisplayString(), attributeName, attributeDisplay, s));
					}
				}
			}
		}
	}
	
	/**
	 * Upper-bound variant; a value equal to val passes.
	 */
	public static void validateLongTooHigh(ProjectComponentInterface pc, String attributeName, String attributeDisplay, String s, boolean required, long val, List<Message> messages){
		if(required && s==null)
			messages.add( ProjectMessages.getAttributeRequiredError( pc.getDisplayString(), attributeName, attributeDisplay));
		else if(s!=null){
			if ( s.trim().length() < 1)
				messages.add( ProjectMessages.getAttributeValueRequiredError( pc.getDisplayString(), attributeName, attributeDisplay));
			else{
				ProjectUtilities.validateAttribute( pc, attributeName, attributeDisplay, s, messages);
				if ( !ProjectUtilities.containsProperty( s)){
					try{
						long tmpL = Long.parseLong( s);
						if(tmpL > val)
							messages.add( ProjectMessages.getWholeNumberTooHighError( pc.getDisplayString(), attributeName, attributeDisplay, tmpL, val));
					}catch (NumberFormatException e){
						messages.add( ProjectMessages.getInvalidAttributeValueError(pc.getDisplayString(), attributeName, attributeDisplay, s));
					}
				}
			}
		}
	}
	
	/**
	 * Inclusive range: with val1 1 and val2 5, "0" and "6" are reported. Text beyond the long
	 * range, such as "9223372036854775808", fails to parse and is reported as invalid, not as out
	 * of range.
	 */
	public static void validateLongRange(ProjectComponentInterface pc, String attributeName, String attributeDisplay, String s, boolean required, long val1, long val2, List<Message> messages){
		if(required && s==null)
			messages.add( ProjectMessages.getAttributeRequiredError( pc.getDisplayString(), attributeName, attributeDisplay));
		else if(s!=null){
			if ( s.trim().length() < 1)
				messages.add( ProjectMessages.getAttributeValueRequiredError( pc.getDisplayString(), attributeName, attributeDisplay));
			else{
				ProjectUtilities.validateAttribute( pc, attributeName, attributeDisplay, s, messages);
				if ( !ProjectUtilities.containsProperty( s)){
					try{
						long tmpL = Long.parseLong( s);
						if(tmpL < val1 || tmpL > val2)
							messages.add( ProjectMessages.getWholeNumberOutOfRangeError( pc.getDisplayString(), attributeName, attributeDisplay, tmpL, val1, val2));
					}catch (NumberFormatException e){
						messages.add( ProjectMessages.getInvalidAttributeValueError(pc.getDisplayString(), attributeName, attributeDisplay, s));
					}
				}
			}
		}
	}
	
	/**
	 * Checks like validateLong but for the int range, and returns the parsed value. It returns 0
	 * for a null, blank, variable-bearing or invalid value, so callers must look at the messages
	 * to tell a real "0" from a failure.
	 */
	public static int validateInt(ProjectComponentInterface pc, String attributeName, String attributeDisplay, String s, boolean required, List<Message> messages){
		if(required && s==null)
			messages.add( ProjectMessages.getAttributeRequiredError( pc.getDisplayString(), attributeName, attributeDisplay));
		else if(s!=null){
			if ( s.trim().length() < 1)
				messages.add( ProjectMessages.getAttributeValueRequiredError( pc.getDisplayString(), attributeName, attributeDisplay));
			else{
				ProjectUtilities.validateAttribute( pc, attributeName, attributeDisplay, s, messages);
				if ( !ProjectUtilities.containsProperty( s)){
					try{
						return Integer.parseInt( s);
					}catch (NumberFormatException e){
						messages.add( ProjectMessages.getInvalidAttributeValueError(pc.getDisplayString(), attributeName, attributeDisplay, s));
						// The 0 returned after a parse failure matches the default below.
						return 0;
					}
				}
			}
		}
		return 0;
	}
	
	/**
	 * int lower bound; "2147483648" is past the int range and is reported as invalid.
	 */
	public static void validateIntTooLow(ProjectComponentInterface pc, String attributeName, String attributeDisplay, String s, boolean required, int val, List<Message> messages){
		if(required && s==null)
			messages.add( ProjectMessages.getAttributeRequiredError( pc.getDisplayString(), attributeName, attributeDisplay));
		else if(s!=null){
			if ( s.trim().length() < 1)
				messages.add( ProjectMessages.getAttributeValueRequiredError( pc.getDisplayString(), attributeName, attributeDisplay));
			else{
				ProjectUtilities.validateAttribute( pc, attributeName, attributeDisplay, s, messages);
				if ( !ProjectUtilities.containsProperty( s)){
					try{
						int tmpI = Integer.parseInt( s);
						if(tmpI < val)
							messages.add( ProjectMessages.getWholeNumberTooLowError( pc.getDisplayString(), attributeName, attributeDisplay, tmpI, val));
					}catch (NumberFormatException e){
						messages.add( ProjectMessages.getInvalidAttributeValueError(pc.getDisplayString(), attributeName, attributeDisplay, s));
					}
				}
			}
		}
	}
	
	/**
	 * int upper bound; a value equal to val passes.
	 */
	public static void validateIntTooHigh(ProjectComponentInterface pc, String attributeName, String attributeDisplay, String s, boolean required, int val, List<Message> messages){
		if(required && s==null)
			messages.add( ProjectMessages.getAttributeRequiredError( pc.getDisplayString(), attributeName, attributeDisplay));
		else if(s!=null){
			if ( s.trim().length() < 1)
				messages.add( ProjectMessages.getAttributeValueRequiredError( pc.getDisplayString(), attributeName, attributeDisplay));
			else{
				ProjectUtilities.validateAttribute( pc, attributeName, attributeDisplay, s, messages);
				if ( !ProjectUtilities.containsProperty( s)){
					try{
						int tmpI = Integer.parseInt( s);
						if(tmpI > val)
							messages.add( ProjectMessages.getWholeNumberTooHighError( pc.getDisplayString(), attributeName, attributeDisplay, tmpI, val));
					}catch (NumberFormatException e){
						messages.add( ProjectMessages.getInvalidAttributeValueError(pc.getDisplayString(), attributeName, attributeDisplay, s));
					}
				}
			}
		}
	}
	
	/**
	 * Inclusive int range, used by validatePort.
	 */
	public static void validateIntRange(ProjectComponentInterface pc, String attributeName, String attributeDisplay, String s, boolean required, int val1, int val2, List<Message> messages){
		if(required && s==null)
			messages.add( ProjectMessages.getAttributeRequiredError( pc.getDisplayString(), attributeName, attributeDisplay));
		else if(s!=null){
			if ( s.trim().length() < 1)
				messages.add( ProjectMessages.getAttributeValueRequiredError( pc.getDisplayString(), attributeName, attributeDisplay));
			else{
				ProjectUtilities.validateAttribute( pc, attributeName, attributeDisplay, s, messages);
				if ( !ProjectUtilities.containsProperty( s)){
					try{
						int tmpI = Integer.parseInt( s);
						if(tmpI < val1 || tmpI > val2)
							messages.add( ProjectMessages.getWholeNumberOutOfRangeError( pc.getDisplayString(), attributeName, attributeDisplay, tmpI, val1, val2));
					}catch (NumberFormatException e){
						messages.add( ProjectMessages.getInvalidAttributeValueError(pc.getDisplayString(), attributeName, attributeDisplay, s));
					}
				}
			}
		}
	}

	public static void validatePort(ProjectComponentInterface pc, String attributeName, String attributeDisplay, String s, boolean required, List<Message> messages){
		
		// Port check: "0" and "65536" are out of range, "21" passes, and a value holding a
		// variable reference is left for run time.
		validateIntRange( pc, attributeName, attributeDisplay, s, required, PORT_MIN, PORT_MAX, messages);
	}
	
	
	/*
	 *  BOOLEAN
	 */
	
	public static void validateBoolean(ProjectComponentInterface pc, String attributeName, String attributeDisplay, String s, boolean required, List<Message> messages){
		// Boolean check. Literal text must be accepted by StringUtilities.parseBoolean; anything
		// it throws is reported as an invalid boolean, not only IllegalArgumentException.
		if(required && s==null)
			messages.add( ProjectMessages.getAttributeRequiredError( pc.getDisplayString(), attributeName, attributeDisplay));
		else if(s!=null){
			if ( s.trim().length() < 1)
				messages.add( ProjectMessages.getAttributeValueRequiredError( pc.getDisplayString(), attributeName, attributeDisplay));
			else{
				ProjectUtilities.validateAttribute( pc, attributeName, attributeDisplay, s, messages);
				if ( !ProjectUtilities.containsProperty( s)){
					try{
						StringUtilities.parseBoolean( s);
					}catch (Throwable e){
						messages.add( ProjectMessages.getInvalidBooleanValueError(pc.getDisplayString(), attributeName, attributeDisplay, s));
					}
				}
			}
		}
	}
	
	/**
	 * Reads a boolean with no variable support and no expression check. It returns the parsed
	 * value, or false when the value is missing, blank or unparseable; those cases add a message,
	 * except a missing optional value, which adds none.
	 */
	public static boolean validateStaticBoolean(ProjectComponentInterface pc, String attributeName, String attributeDisplay, String s, boolean required, List<Message> messages){
		if(required && s==null)
			messages.add( ProjectMessages.getAttributeRequiredError( pc.getDisplayString(), attributeName, attributeDisplay));
		else if(s!=null){
			if ( s.trim().length() < 1)
				messages.add( ProjectMessages.getAttributeValueRequiredError( pc.getDisplayString(), attributeName, attributeDisplay));
			else{
				try{
					return StringUtilities.parseBoolean( s);
				}catch (Throwable e){
					messages.add( ProjectMessages.getInvalidBooleanValueError(pc.getDisplayString(), attributeName, attributeDisplay, s));
				}
			}
		}
		return false;
	}
	
	/*
	 *  enums and list shuttles 
	 */
	
	public static void validateListShuttle(ProjectComponentInterface pc, String attributeName, String attributeDisplay, String s, boolean required, Class<? extends Enum<?>> enumType, List<Message> messages){
		// Splits the comma-separated value and looks up each item among the enum names from
		// CollectionsUtilities.enumToList with List.contains, an exact comparison. The first
		// unknown item adds one message listing the allowed values and ends the check.
		if(required && s==null)
			messages.add( ProjectMessages.getAttributeRequiredError( pc.getDisplayString(), attributeName, attributeDisplay));
		else if(s!=null){
			List<String> tmpList = CollectionsUtilities.csvToList( s, true);
			List<String> allList = CollectionsUtilities.enumToList(enumType);
			Iterator<String> iter = tmpList.iterator();
			while(iter.hasNext()){
				String tmpS = iter.next();
				if(allList.contains(tmpS) == false){
					messages.add( ProjectMessages.getInvalidListShuttleValueError( pc.getDisplayString(), attributeName, attributeDisplay, tmpS, allList));
					return;
				}
			}
		}
	}
	
	
	//----------------------------------------------------------------------------------------
	/*
	 *  object specific 
	 */
	
	@Deprecated
	public static void validateIdentifier(ProjectComponentInterface pc, String attributeName, String attributeDisplay, String s, boolean required, List<Message> messages){
		// Older form: the component is both the validating component and the variable owner, and
		// the variable is registered.
		validateIdentifier( pc, pc, attributeName, attributeDisplay, s, required, true, messages);	
	}
	
	public static void validateIdentifier(ProjectComponentInterface compThis, ProjectComponentInterface variableOwner, String attributeName, String attributeDisplay, String s, boolean required, List<Message> messages){
		// Registers the output variable under variableOwner.
		validateIdentifier( compThis, variableOwner, attributeName, attributeDisplay, s, required, true, messages);
	}
	
	public static void validateIdentifier(ProjectComponentInterface compThis, ProjectComponentInterface variableOwner, String attributeName, String attributeDisplay, String s, boolean required, boolean registerVariable, List<Message> messages){
		// A missing required value adds a message and returns before any registration.
		if(required && s==null) {
			messages.add( ProjectMessages.getAttributeRequiredError( compThis.getDisplayString(), attributeName, attributeDisplay));
			return;
		}
		
		// The checks below see the result of StringUtilities.stripVariable, not the raw attribute
		// text.
		s = StringUtilities.stripVariable( s);
		if(s!=null){
			if ( s.trim().length() < 1)
				messages.add( ProjectMessages.getAttributeValueRequiredError( compThis.getDisplayString(), attributeName, attributeDisplay));
			else if (!isIdentifier( s) ) {
				messages.add( ProjectMessages.getInvalidIdentifierError( compThis.getDisplayString(), attributeName, attributeDisplay, s));
			}else if (compThis.getProject().isVersion2() && keywords.contains( s.toLowerCase()) ) {
				messages.add( ProjectMessages.getInvalidIdentifierKeywordError( compThis.getDisplayString(), attributeName, attributeDisplay, s));
			}
			// Executable components record the name here even when a check above added a message.
			if(compThis instanceof ExecutableProjectComponent )
				((ExecutableProjectComponent)compThis).registerOutputVariableName( s);
		}
		// Project-level registration depends only on registerVariable; it links the name to
		// variableOwner and the display text.
		if(registerVariable) {
			compThis.getProject().registerOutputVariable( s, variableOwner, attributeDisplay);
		}
	}
	
	/**
	 * Name check against NAME_PATTERN with no variable or expression support, so text holding a
	 * variable reference is judged as literal text.
	 */
	public static void validateName(ProjectComponentInterface pc, String attributeName, String attributeDisplay, String s, boolean required, List<Message> messages){
		if(required && s==null)
			messages.add( ProjectMessages.getAttributeRequiredError( pc.getDisplayString(), attributeName, attributeDisplay));
		else if(s!=null){
			if ( s.trim().length() < 1)
				messages.add( ProjectMessages.getAttributeValueRequiredError( pc.getDisplayString(), attributeName, attributeDisplay));
			else if (!isValidName( s) ) {
				messages.add( ProjectMessages.getInvalidAttributeValueError( pc.getDisplayString(), attributeName, attributeDisplay, s));
			}
		}
	}
	
	/**
	 * Parses an execute-only-if condition and returns it for later use, or null when it is
	 * missing, blank or invalid. Projects before version 2 use ConditionParser. Version 2 projects
	 * need the value wrapped as "${...}" and compile the inner text into a ProjectExpression, so
	 * "${a eq 1}" is parsed from "a eq 1".
	 */
	public static Condition validateCondition(ProjectComponentInterface pc, String attributeName, String attributeDisplay, String s, boolean required, List<Message> messages){
		if(required && s==null)
			messages.add( ProjectMessages.getAttributeRequiredError( pc.getDisplayString(), attributeName, attributeDisplay));
		else if(s!=null){
			if ( s.trim().length() < 1)
				messages.add( ProjectMessages.getAttributeValueRequiredError( pc.getDisplayString(), attributeName, attributeDisplay));
			else{
			
				if (!pc.getProject().isVersion2()) {
					ConditionParser parser = new ConditionParser( s);
					try{
						Condition c = parser.parse();
						c.validate();
						return c;
					}catch (InvalidConditionSyntaxException e){
						// Each failure fills the error.invalidConditionSyntax template with
						// component, attribute name, display name and a detail text.
						String m = MessageFormat.format( ProjectMessages.getString("error.invalidConditionSyntax"), new Object[]{pc.getDisplayString(), attributeName, attributeDisplay,e.getMessage()});
						messages.add( new Message(m));
						return null;
					}
				}else{
					// The shortest accepted shape is "${}", three characters; anything shorter,
					// such as "${", gets the fixed hint.
					if (s.trim().length() < 3 )	{
						String m = MessageFormat.format( ProjectMessages.getString("error.invalidConditionSyntax"), new Object[]{pc.getDisplayString(), attributeName, attributeDisplay,
								"Execute Only If must start with ${ and end with }"});
						messages.add( new Message(m));
					}else if ( s.trim().substring(0, 2).equalsIgnoreCase("${") && s.trim().substring(s.trim().length()-1).equals("}")) {
						String ss = s.trim().substring(2, s.trim().length()-1);
						try{
							// Tokens are put in postfix order and validated; the
							// ExpressionException message becomes the detail of the error.
							Token[] tokens = new ProjectExpressionTokenizer().tokenize(ss);
							ProjectExpression expr = new ProjectExpression( Expression.toPostfixExpression( tokens));
							expr.validate();
							return expr;
						}catch (ExpressionException e){
							String m = MessageFormat.format( ProjectMessages.getString("error.invalidConditionSyntax"), new Object[]{pc.getDisplayString(), attributeName, attributeDisplay, e.getMessage()});
							messages.add( new Message(m));
							return null;
						}
					}else{
						String m = MessageFormat.format( ProjectMessages.getString("error.invalidConditionSyntax"), new Object[]{pc.getDisplayString(), attributeName, attributeDisplay,
								"Execute Only If must start with ${ and end with }"});
						messages.add( new Message(m));
					}
				}
			}
		}
		return null;		
	}
	
	/**
	 * The whole value must be one variable reference, as isEnclosedIdentifier decides; text around
	 * the reference is reported.
	 */
	public static void validatePropertyReference(ProjectComponentInterface pc, String attributeName, String attributeDisplay, String s, boolean required, List<Message> messages){
		if(required && s==null)
			messages.add( ProjectMessages.getAttributeRequiredError( pc.getDisplayString(), attributeName, attributeDisplay));
		else if(s!=null){
			if ( s.trim().length() < 1)
				messages.add( ProjectMessages.getAttributeValueRequiredError( pc.getDisplayString(), attributeName, attributeDisplay));
			else
				if (!isEnclosedIdentifier( s) )
					messages.add( ProjectMessages.getInvalidPropertyReferenceError( pc.getDisplayString(), attributeName, attributeDisplay, s));
		}
	}
	
	/*
	 *  Static version: the value is checked as is, without variable support
	 */
	public static void validateStaticEnum(ProjectComponentInterface pc, String attributeName, String attributeDisplay, String value, boolean isRequired, Class<? extends Enum<?>> enumType, List<Message> messages){
		// Literal match, ignoring case, against each constant's toString: "ascii" matches a
		// constant that prints as "ASCII". getEnumConstants returns null for a class that is not
		// an enum, and that case adds a message naming the class.
		if(isRequired && value==null)
			messages.add( ProjectMessages.getAttributeRequiredError( pc.getDisplayString(), attributeName, attributeDisplay));
		else if(value!=null){	
			if ( value.trim().length() < 1)
				messages.add( ProjectMessages.getAttributeValueRequiredError( pc.getDisplayString(), attributeName, attributeDisplay));
			else{
				Enum<?> e[] = enumType.getEnumConstants();
				if(e == null){
					messages.add( new Message( enumType + " is not en Enum. Please fix the code"));
					return;
				}
				boolean foundMatch = false;
				for (Enum<?> element : e) {
					if ( value.equalsIgnoreCase( element.toString())){
						foundMatch = true;
						break;
					}
				}
				if(!foundMatch) messages.add( ProjectMessages.getInvalidAttributeOptionError( pc.getDisplayString(), attributeName, attributeDisplay, value, enumType));
			}
		}
	}
	
	/**
	 * Like validateStaticEnum, except that the value first goes through validateAttribute and the
	 * option check is skipped when it holds a variable reference.
	 */
	public static void validateEnum(ProjectComponentInterface pc, String attributeName, String attributeDisplay, String value, boolean isRequired, Class<? extends Enum<?>> enumType, List<Message> messages){
		if(isRequired && value==null)
			messages.add( ProjectMessages.getAttributeRequiredError( pc.getDisplayString(), attributeName, attributeDisplay));
		else if(value!=null){	
			if ( value.trim().length() < 1)
				messages.add( ProjectMessages.getAttributeValueRequiredError( pc.getDisplayString(), attributeName, attributeDisplay));
			else{
				ProjectUtilities.validateAttribute( pc, attributeName, attributeDisplay, value, messages);
				if ( !ProjectUtilities.containsProperty( value)){					
					Enum<?> e[] = enumType.getEnumConstants();
					if(e == null){
						messages.add( new Message( enumType + " is not en Enum. Please fix the code"));
						return;
					}
					boolean foundMatch = false;
					for (Enum<?> element : e) {
						if ( value.equalsIgnoreCase( element.toString())){
							foundMatch = true;
							break;
						}
					}
					if(!foundMatch) messages.add( ProjectMessages.getInvalidAttributeOptionError( pc.getDisplayString(), attributeName, attributeDisplay, value, enumType));
				}
			}
		}
	}

	
	/*
	 *  obscure
	 */
	
	public static void validateLocale(ProjectComponentInterface pc, String attributeName, String attributeDisplay, String s, boolean required, List<Message> messages){
		// Locale check: literal text must parse with LocalizationUtilities.parseLocale; any
		// RuntimeException it throws is reported as an invalid value.
		if(required && s==null)
			messages.add( ProjectMessages.getAttributeRequiredError( pc.getDisplayString(), attributeName, attributeDisplay));
		else if(s!=null){
			if ( s.trim().length() < 1)
				messages.add( ProjectMessages.getAttributeValueRequiredError( pc.getDisplayString(), attributeName, attributeDisplay));
			else{
				ProjectUtilities.validateAttribute( pc, attributeName, attributeDisplay, s, messages);
				if ( !ProjectUtilities.containsProperty( s)){
					try{
						LocalizationUtilities.parseLocale( s);
					}catch( RuntimeException e ){
						messages.add( ProjectMessages.getInvalidAttributeValueError( pc.getDisplayString(), attributeName, attributeDisplay, s));
					}
				}
			}
		}
	}
	
	
	/*
	 *  dates
	 */
	
	public static void validateDate(ProjectComponentInterface pc, String attributeName, String attributeDisplay, String s, boolean required, List<Message> messages){
		// Date check with StringUtilities.parseDate for literal text; a ParseException becomes an
		// invalid-value message.
		if(required && s==null)
			messages.add( ProjectMessages.getAttributeRequiredError( pc.getDisplayString(), attributeName, attributeDisplay));
		else if(s!=null){
			if ( s.trim().length() < 1)
				messages.add( ProjectMessages.getAttributeValueRequiredError( pc.getDisplayString(), attributeName, attributeDisplay));
			else{
				ProjectUtilities.validateAttribute( pc, attributeName, attributeDisplay, s, messages);
				if ( !ProjectUtilities.containsProperty( s)){
					try{
						StringUtilities.parseDate( s);
					}catch (ParseException e){
						messages.add( ProjectMessages.getInvalidAttributeValueError( pc.getDisplayString(), attributeName, attributeDisplay, s));
					}
				}
			}
		}
	}
	
	/**
	 * Date-time check with StringUtilities.parseDateTime.
	 */
	public static void validateDateTime(ProjectComponentInterface pc, String attributeName, String attributeDisplay, String s, boolean required, List<Message> messages){
		if(required && s==null)
			messages.add( ProjectMessages.getAttributeRequiredError( pc.getDisplayString(), attributeName, attributeDisplay));
		else if(s!=null){
			if ( s.trim().length() < 1)
				messages.add( ProjectMessages.getAttributeValueRequiredError( pc.getDisplayString(), attributeName, attributeDisplay));
			else{
				ProjectUtilities.validateAttribute( pc, attributeName, attributeDisplay, s, messages);
				if ( !ProjectUtilities.containsProperty( s)){
					try{
						StringUtilities.parseDateTime( s);
					}catch (ParseException e){
						messages.add( ProjectMessages.getInvalidAttributeValueError( pc.getDisplayString(), attributeName, attributeDisplay, s));
					}
				}
			}
		}
	}
	
	/**
	 * Accepts text that StringUtilities.parseDateOrDateTime can parse as either form.
	 */
	public static void validateDateOrDateTime(ProjectComponentInterface pc, String attributeName, String attributeDisplay, String s, boolean required, List<Message> messages){
		if(required && s==null)
			messages.add( ProjectMessages.getAttributeRequiredError( pc.getDisplayString(), attributeName, attributeDisplay));
		else if(s!=null){
			if ( s.trim().length() < 1)
				messages.add( ProjectMessages.getAttributeValueRequiredError( pc.getDisplayString(), attributeName, attributeDisplay));
			else{
				ProjectUtilities.validateAttribute( pc, attributeName, attributeDisplay, s, messages);
				if ( !ProjectUtilities.containsProperty( s)){
					try{
						StringUtilities.parseDateOrDateTime( s);
					}catch (ParseException e){
						messages.add( ProjectMessages.getInvalidAttributeValueError( pc.getDisplayString(), attributeName, attributeDisplay, s));
					}
				}
			}
		}
	}	
	
	/**
	 * The key location must name a constant of enumClass, ignoring case. There is no null or
	 * required check, so the value must be non-null. A valid FILE value is still rejected when the
	 * component's domain does not allow file-based keys, and the message names the domain.
	 */
	public static void validateKeyLocation(ProjectComponentInterface pc, String attributeName, String attributeDisplay, String localKeyLocation, Class<? extends Enum<?>> enumClass, List<Message> messages){

		Enum<?> e[] = enumClass.getEnumConstants();
		if(e == null){
			messages.add( new Message( enumClass + " is not en Enum. Please fix the code"));
			return;
		}
		boolean foundMatch = false;
		for (Enum<?> element : e) {
			if ( localKeyLocation.equalsIgnoreCase( element.toString())){
				foundMatch = true;
				break;
			}
		}
		if(!foundMatch) messages.add( ProjectMessages.getInvalidAttributeOptionError( pc.getDisplayString(), attributeName, attributeDisplay, localKeyLocation, enumClass));
		else{
			DomainContext dc = ProjectContext.getInstance().getDomainContext(pc.getProject());
			// The name is parsed again as a KeyLocation so it can be compared with the FILE
			// constant.
			KeyLocation kl = KeyLocation.parseByName( localKeyLocation);
			if (dc.isFileBasedKeysAllowed() == false && kl == KeyLocation.FILE) {
				String s = ProjectMessages.getKeyLocationInvalidString(pc.getDisplayString(), kl.toString(), dc.getName());
				messages.add( new Message(s));					}
		}
	}
	
	/**
	 * Run-time counterpart for an already parsed key location: it throws when FILE is used in a
	 * domain that does not allow file-based keys, and otherwise does nothing.
	 */
	public static void internalValidateKeyLocation(ProjectComponentInterface pc, KeyLocation kl) throws ExecutionException {

		DomainContext dc = ProjectContext.getInstance().getDomainContext(pc.getProject());
		if (dc.isFileBasedKeysAllowed() == false && kl == KeyLocation.FILE) {
			String s = ProjectMessages.getKeyLocationInvalidString(pc.getDisplayString(), kl.toString(), dc.getName());
			throw new ExecutionException(s);					
		}
	}
	
	/**
	 * Returns the key vault name to use. An empty value selects the domain's default key vault;
	 * any other value is looked up by name in domainId. A NoDataFoundException from either path
	 * reports the vault as not found, quoting the value as given.
	 */
	public static String internalValidateKeyVault(ProjectComponentInterface pc, String name, String display, String keyVault, int domainId) throws ExecutionException {
		String keyVaultName = null;
		try {
			if (StringUtilities.isEmpty(keyVault)) {
				DomainVO dv = DomainAPI.getDomain(domainId);
				keyVaultName = KeyVaultAPI.getKeyVaultName(dv.getDefaultKeyVault());
			} else {
				keyVaultName = KeyVaultAPI.findKeyVault(domainId, keyVault).getName();
			}
		} catch (NoDataFoundException ndfe) {
			throw new ExecutionException(ProjectMessages.getAttributeKeyVaultNotFoundErrorString(pc.getDisplayString(), name, display, keyVault));
		} catch (Exception e) {
			// Any error other than NoDataFoundException is rethrown as an ExecutionException.
			throw getExecutionException(pc, e);
		}
		return keyVaultName;
	}
	
	//
	// Default validation routines
	//
	
	public static String internalValidateString(ProjectComponentInterface pc, String name, String display, String strAttribute, boolean canBeEmpty) throws ExecutionException{
		// Base of most run-time validators: expands variables and, unless canBeEmpty, rejects a
		// result that is blank after trimming. The returned text keeps its spaces, so " x " stays
		// " x ".
		strAttribute = pc.getProject().expandVariables(strAttribute);
		if( !canBeEmpty && strAttribute.trim().length() < 1){
			throw new ExecutionException( ProjectMessages.getAttributeValueRequiredErrorString( pc.getDisplayString(), name, display));
		}
		return strAttribute;
	}

	/**
	 * After the blank check the text must name a charset that Charset.forName knows; illegal and
	 * unsupported names both throw IllegalArgumentException subclasses and give the encoding
	 * error. An empty value allowed by canBeEmpty still reaches forName, which rejects it as an
	 * illegal name.
	 */
	public static String internalValidateEncoding(ProjectComponentInterface pc, String name, String display, String strAttribute, boolean canBeEmpty) throws ExecutionException{
		strAttribute = pc.getProject().expandVariables(strAttribute);
		if( !canBeEmpty && strAttribute.trim().length() < 1){
			throw new ExecutionException( ProjectMessages.getAttributeValueRequiredErrorString( pc.getDisplayString(), name, display));
		}
		try {
			Charset.forName(strAttribute);
		} catch(IllegalArgumentException iae) {
			throw new ExecutionException(ProjectMessages.getInvalidAttributeEncodingError( pc.getDisplayString(), name, display, strAttribute));
		}
		return strAttribute;
	}

	public static byte[] internalValidateByteArray(ProjectComponentInterface pc, String name, String display, String strAttribute, boolean canBeEmpty, Charset charset) throws ExecutionException{
		// Expands to an object, not to text, so byte content passes through unchanged. A byte[] is
		// returned as the same array; anything else non-null is turned into text, checked for
		// blankness unless canBeEmpty, and encoded with charset.
		Object obj = pc.getProject().expandVariablesObject(strAttribute);
		byte[] returnBytes;
		if(obj instanceof byte[]) {
			returnBytes = ((byte[])obj);
		}
		else if(obj == null) {
			// A null expansion becomes the bytes of the word "null" in charset, so callers never
			// get a null array.
			returnBytes = "null".getBytes(charset);
		}
		else {
			String strBytes = obj.toString();
			if( !canBeEmpty && strBytes.trim().length() < 1){
				throw new ExecutionException( ProjectMessages.getAttributeValueRequiredErrorString( pc.getDisplayString(), name, display));
			}
			
			returnBytes = strBytes.getBytes(charset);
		}
		return returnBytes;
	}

	/**
	 * Run-time name check: the expansion must be non-blank and match NAME_PATTERN, and the
	 * expanded text is returned.
	 */
	public static String internalValidateName( ProjectComponentInterface pc, String name, String display, String s ) throws ExecutionException{
		s = pc.getProject().expandVariables( s );
		if( s.trim().length() < 1){
			throw new ExecutionException( ProjectMessages.getAttributeValueRequiredErrorString( pc.getDisplayString(), name, display));
		}
		if(!isValidName( s) ) {
			throw new ExecutionException( ProjectMessages.getInvalidAttributeValueErrorString( pc.getDisplayString(), name, display, s));
		}
		return s;
	}
	
	/**
	 * Expands through internalValidateString and then builds a URL. With canBeEmpty true an empty
	 * value still fails, because new URL("") throws MalformedURLException.
	 */
	public static URL internalValidateURL(ProjectComponentInterface pc, String name, String display, String strAttribute, boolean canBeEmpty ) throws ExecutionException{
		strAttribute = internalValidateString(pc,name,display,strAttribute,canBeEmpty);
		URL url;
		try{
			url = new URL(strAttribute);
		}catch (MalformedURLException e1){
			throw new ExecutionException( ProjectMessages.getMalformedURLErrorString( pc.getDisplayString(), name, display, strAttribute ));
		}
		return url;
	}
	
	
	/**
	 * Run-time exact-length check on the expanded text, spaces included. Variables are already
	 * resolved, so no reference check is needed: with length 5 and a variable that expands to
	 * "abc", the error quotes "abc".
	 */
	public static String internalValidateStringLength( ProjectComponentInterface pc, String name, String display, String strAttribute, boolean canBeEmpty, int length) throws ExecutionException{
		strAttribute = pc.getProject().expandVariables( strAttribute );
		if( !canBeEmpty && strAttribute.trim().length() < 1){
			throw new ExecutionException( ProjectMessages.getAttributeValueRequiredErrorString( pc.getDisplayString(), name, display));
		}
		if( strAttribute.length() != length){
			throw new ExecutionException( ProjectMessages.getAttributeLengthErrorString( pc.getDisplayString(), name, display, strAttribute, length));
		}	
		return strAttribute;
	}
	
	/**
	 * Minimum length: with length 8, "secret" (6 characters) fails.
	 */
	public static String internalValidateStringLengthTooLow( ProjectComponentInterface pc, String name, String display, String strAttribute, boolean canBeEmpty, int length) throws ExecutionException{
		strAttribute = pc.getProject().expandVariables( strAttribute );
		if( !canBeEmpty && strAttribute.trim().length() < 1){
			throw new ExecutionException( ProjectMessages.getAttributeValueRequiredErrorString( pc.getDisplayString(), name, display));
		}
		if( strAttribute.length() < length){
			throw new ExecutionException( ProjectMessages.getAttributeLengthTooLowErrorString( pc.getDisplayString(), name, display, strAttribute, length));
		}	
		return strAttribute;
	}
	
	/**
	 * Maximum length: with length 3, "abcd" fails.
	 */
	public static String internalValidateStringLengthTooHigh( ProjectComponentInterface pc, String name, String display, String strAttribute, boolean canBeEmpty, int length) throws ExecutionException{
		strAttribute = pc.getProject().expandVariables( strAttribute );
		if( !canBeEmpty && strAttribute.trim().length() < 1){
			throw new ExecutionException( ProjectMessages.getAttributeValueRequiredErrorString( pc.getDisplayString(), name, display));
		}
		if( strAttribute.length() > length){
			throw new ExecutionException( ProjectMessages.getAttributeLengthTooHighErrorString( pc.getDisplayString(), name, display, strAttribute, length));
		}	
		return strAttribute;
	}
	
	/**
	 * Inclusive length range: with length1 2 and length2 4, only lengths 2 to 4 pass.
	 */
	public static String internalValidateStringLengthOutOfRange( ProjectComponentInterface pc, String name, String display, String strAttribute, boolean canBeEmpty, int length1, int length2) throws ExecutionException{
		strAttribute = pc.getProject().expandVariables( strAttribute );
		if( !canBeEmpty && strAttribute.trim().length() < 1){
			throw new ExecutionException( ProjectMessages.getAttributeValueRequiredErrorString( pc.getDisplayString(), name, display));
		}
		if( strAttribute.length() < length1 || strAttribute.length() > length2){
			throw new ExecutionException( ProjectMessages.getAttributeLengthOutOfRangeErrorString( pc.getDisplayString(), name, display, strAttribute, length1, length2));
		}	
		return strAttribute;
	}
		
	/**
	 * Expands and requires a non-blank value before Long.parseLong, so an empty value gets the
	 * value-required error and "12a" gets the invalid-value error with the parse exception as
	 * cause.
	 */
	public static long internalValidateLong(ProjectComponentInterface pc, String name, String display, String value ) throws ExecutionException{
		value = internalValidateString(pc, name, display, value, false);
		long longValue = 0;
		try{
			longValue = Long.parseLong( value);
		}catch (NumberFormatException e){
			throw new ExecutionException( ProjectMessages.getInvalidAttributeValueErrorString( pc.getDisplayString(), name, display, value), e);
		}
		return longValue;
	}
	
	public static long internalValidateLongTooLow(ProjectComponentInterface pc, String name, String display, String value, long test1) throws ExecutionException{
		value = internalValidateString(pc, name, display, value, false);
		long longValue = 0;
		try{
			longValue = Long.parseLong( value);
			// The bound check throws inside the try, but only NumberFormatException is caught, so
			// the too-low error reaches the caller unchanged: with test1 10, "9" reports 9 against
			// 10.
			if(longValue<test1)  throw new ExecutionException( ProjectMessages.getWholeNumberTooLowErrorString( pc.getDisplayString(), name, display, longValue, test1));
		}catch (NumberFormatException e){
			throw new ExecutionException( ProjectMessages.getInvalidAttributeValueErrorString( pc.getDisplayString(), name, display, value), e);
		}
		return longValue;
	}
	
	/**
	 * Upper bound on a long; a value equal to test1 passes.
	 */
	public static long internalValidateLongTooHigh(ProjectComponentInterface pc, String name, String display, String value, long test1) throws ExecutionException{
		value = internalValidateString(pc, name, display, value, false);
		long longValue = 0;
		try{
			longValue = Long.parseLong( value);
			if(longValue>test1)  throw new ExecutionException( ProjectMessages.getWholeNumberTooHighErrorString( pc.getDisplayString(), name, display, longValue, test1));
		}catch (NumberFormatException e){
			throw new ExecutionException( ProjectMessages.getInvalidAttributeValueErrorString( pc.getDisplayString(), name, display, value), e);
		}
		return longValue;
	}
	
	/**
	 * Inclusive long range: with test1 1 and test2 5, "5" passes and "6" fails.
	 */
	public static long internalValidateLongRange(ProjectComponentInterface pc, String name, String display, String value, long test1, long test2) throws ExecutionException{
		value = internalValidateString(pc, name, display, value, false);
		long longValue = 0;
		try{
			longValue = Long.parseLong( value);
			if(longValue<test1 || longValue>test2)  throw new ExecutionException( ProjectMessages.getWholeNumberOutOfRangeErrorString( pc.getDisplayString(), name, display, longValue, test1, test2));
		}catch (NumberFormatException e){
			throw new ExecutionException( ProjectMessages.getInvalidAttributeValueErrorString( pc.getDisplayString(), name, display, value), e);
		}
		return longValue;
	}
	
	/**
	 * int parse after expansion; "3000000000" is past the int range and is reported as an invalid
	 * value.
	 */
	public static int internalValidateInt(ProjectComponentInterface pc, String name, String display, String value ) throws ExecutionException{
		value = internalValidateString(pc, name, display, value, false);
		int intValue = 0;
		try{
			intValue = Integer.parseInt( value);
		}catch (NumberFormatException e){
			throw new ExecutionException( ProjectMessages.getInvalidAttributeValueErrorString( pc.getDisplayString(), name, display, value), e);
		}
		return intValue;
	}
	
	/**
	 * int lower bound, thrown past the catch in the same way as the long variant.
	 */
	public static int internalValidateIntTooLow(ProjectComponentInterface pc, String name, String display, String value, int test1) throws ExecutionException{
		value = internalValidateString(pc, name, display, value, false);
		int intValue = 0;
		try{
			intValue = Integer.parseInt( value);
			if(intValue<test1)  throw new ExecutionException( ProjectMessages.getWholeNumberTooLowErrorString( pc.getDisplayString(), name, display, intValue, test1));
		}catch (NumberFormatException e){
			throw new ExecutionException( ProjectMessages.getInvalidAttributeValueErrorString( pc.getDisplayString(), name, display, value), e);
		}
		return intValue;
	}
	
	/**
	 * int upper bound; equality passes.
	 */
	public static int internalValidateIntTooHigh(ProjectComponentInterface pc, String name, String display, String value, int test1) throws ExecutionException{
		value = internalValidateString(pc, name, display, value, false);
		int intValue = 0;
		try{
			intValue = Integer.parseInt( value);
			if(intValue>test1)  throw new ExecutionException( ProjectMessages.getWholeNumberTooHighErrorString( pc.getDisplayString(), name, display, intValue, test1));
		}catch (NumberFormatException e){
			throw new ExecutionException( ProjectMessages.getInvalidAttributeValueErrorString( pc.getDisplayString(), name, display, value), e);
		}
		return intValue;
	}
	
	/**
	 * Inclusive int range, used by internalValidatePort.
	 */
	public static int internalValidateIntRange(ProjectComponentInterface pc, String name, String display, String value, int test1, int test2) throws ExecutionException{
		value = internalValidateString(pc, name, display, value, false);
		int intValue = 0;
		try{
			intValue = Integer.parseInt( value);
			if(intValue<test1 || intValue>test2)  throw new ExecutionException( ProjectMessages.getWholeNumberOutOfRangeErrorString( pc.getDisplayString(), name, display, intValue, test1, test2));
		}catch (NumberFormatException e){
			throw new ExecutionException( ProjectMessages.getInvalidAttributeValueErrorString( pc.getDisplayString(), name, display, value), e);
		}
		return intValue;
	}
	
	/**
	 * Run-time port check from 1 to 65535 that returns the parsed port.
	 */
	public static int internalValidatePort(ProjectComponentInterface pc, String name, String display, String value ) throws ExecutionException{
		
		return internalValidateIntRange(pc, name, display, value, PORT_MIN, PORT_MAX);
	}
	
	
	/**
	 * Run-time boolean: any RuntimeException from parseBoolean becomes the invalid-boolean error,
	 * with no cause attached.
	 */
	public static boolean internalValidateBoolean(ProjectComponentInterface pc, String name, String display, String value ) throws ExecutionException{
		value = internalValidateString(pc, name, display, value, false );
		boolean booleanValue;
		try{
			booleanValue = StringUtilities.parseBoolean( value );
		}catch( RuntimeException e ){
			throw new ExecutionException( ProjectMessages.getInvalidBooleanValueErrorString( pc.getDisplayString(), name, display, value));
		}
		return booleanValue;
	}
	
	/**
	 * Deprecated static entry point that forwards to the object returned by
	 * ProjectContext.getProjectUtilities().
	 */
	@Deprecated
	public static BaseFile internalValidateLocalOrNetworkFile( ProjectComponentInterface pc, String name, String display, String value ) throws ExecutionException{
		return ProjectContext.getInstance().getProjectUtilities().internalValidateLocalOrNetworkFile(pc, name, display, value);
	}
	
	/**
	 * Finds a web user by expanding the value to an object and using its text; a null expansion is
	 * searched as the literal name "null". The lookup runs with a new SystemSession; a missing
	 * user gives a not-found error naming the searched text, and other DAO failures are wrapped.
	 */
	public static WebUserVO internalValidateWebUser(ProjectComponentInterface pc, String name, String display, String value) throws ExecutionException{
		
		Object o = pc.getProject().expandVariablesObject(value); 
		String wus;
		if(o==null){
			wus = new String("null");
		}else{
			wus = o.toString();
		}
		if( wus.trim().length() < 1){
			throw new ExecutionException( ProjectMessages.getAttributeValueRequiredErrorString( pc.getDisplayString(), name, display));
		}
		try{
			return WebUserAPI.find( new SystemSession(), wus, true);
		}catch(NoDataFoundException e) {
			throw new ExecutionException( ProjectMessages.getWebUserNotFoundErrorString( pc.getDisplayString(), name, display, wus),e);
		}catch(DAOException e) {
			throw new ExecutionException( e);
		}
	}
	
	
	/**
	 * Passes when any role id of the running user equals the id of any listed role type: roles {3,
	 * 7} against types with ids {7} pass. An empty roleTypes array matches nothing, so the call
	 * then throws permission denied.
	 */
	public static void internalValidateRunUserRole(Task task, ProjectComponentInterface pc, AdminRoleType[] roleTypes) throws ExecutionException{
		
		UserContext uc = task.getProject().getUserContext();
		
		boolean foundRole = false;
		// The outer loop stops as soon as foundRole is set; the inner break only leaves the
		// role-type loop.
		for (Iterator<Integer> roles = uc.getRoleIds().iterator(); foundRole == false && roles.hasNext();) {
			int roleId = roles.next();
			for (int i = 0; i < roleTypes.length; i++) {
				if(roleId == roleTypes[i].getId()) {
					foundRole = true;
					break;
				}
			}
		}
		if(foundRole == false) 
			throw new ExecutionException(ProjectMessages.getPermissionDeniedErrorString(pc.getDisplayString(), uc.getUserName(), roleTypes));
		
			
	}
	
	/**
	 * Throws access denied when the running user may not use the given domain; a DAOException is
	 * wrapped with the DAO error as cause.
	 */
	public static void internalValidateRunUserDomain(Task task, ProjectComponentInterface pc, DomainVO domain) throws ExecutionException{
		try{
			UserContext uc = task.getProject().getUserContext();
			if(DomainAPI.isAccessToDomainAllowed(uc.getUserId(), domain.getId())== false) {
				throw new ExecutionException(ProjectMessages.getDomainAccessDeniedErrorString(pc.getDisplayString(), uc.getUserName(), domain.getName()));
			}
		}catch(DAOException e) {
			throw new ExecutionException(e);
		}
	}
	
	public static BaseFile internalValidateFile( ProjectComponentInterface pc, String name, String display, String value ) throws ExecutionException{
		BaseFile file;
		// A value that expands to a LocalFile object is returned as it is, with no blank check or
		// path resolution.
		Object obj = pc.getProject().expandVariablesObject(value);

		if(obj instanceof LocalFile) {
			return (LocalFile)obj;
		} else {
			// Otherwise the original value is expanded again as text, checked for blankness and
			// resolved by the project context. A workspace lookup failure, a file system error and
			// any other runtime failure each map to a different error.
			value = internalValidateString( pc, name, display, value, false );
			try{
				file = pc.getProject().getContext().resolveLocalFile( value ); 
			}catch (VariableNotFoundException e){
				throw new ExecutionException( ProjectMessages.getWorkspaceNotFoundErrorString( pc.getDisplayString(), name, display, value), e);
			}catch (FileSystemException e2){
				throw new ExecutionException( e2.getMessage(), e2);
			}catch (RuntimeException re){
				throw new ExecutionException( ProjectMessages.getInvalidAttributeValueErrorString( pc.getDisplayString(), name, display, value));
			}
		}
		return file;
	}

	/**
	 * Returns the java.io.File under a resolved file: one BaseFileWrapper layer is removed, then a
	 * LocalFile gives its wrapped file. Any other file type throws an error naming its path.
	 */
	public static File internalValidateJavaFile( ProjectComponentInterface pc, String name, String display, String value ) throws ExecutionException{
		BaseFile file = internalValidateFile(pc, name, display, value);
		try{
			if(file instanceof BaseFileWrapper) {
				file = ((BaseFileWrapper)file).getWrappedFile();
			}
			if(file instanceof LocalFile) {
				return ((LocalFile)file).getWrappedFile();
			}
			else {
				throw new ExecutionException("Unable to get the file from: " + file.getPath());
			}
		}catch (FileSystemException e2){
			throw new ExecutionException( e2.getMessage(), e2);
		}
	}
	
	/**
	 * Returns the constant whose toString equals the expanded value, ignoring case: "Binary"
	 * matches a constant that prints as "BINARY". No match gives an error listing the options of
	 * cls.
	 */
	public static <T extends Enum<T>> T internalValidateEnum(ProjectComponentInterface pc, String name, String display, String value, Class<T> cls) throws ExecutionException{
		value = internalValidateString(pc, name, display, value, false);
		for (Enum<T> c : cls.getEnumConstants()) {
			if (value.equalsIgnoreCase(c.toString()))
			return (T)c;
		}			
		throw new ExecutionException( ProjectMessages.getInvalidAttributeOptionErrorString( pc.getDisplayString(), name, display, value, cls));
	}
	
	/**
	 * Expands, requires a non-blank value and parses it with LocalizationUtilities.parseLocale; a
	 * RuntimeException becomes the invalid-value error.
	 */
	public static Locale internalValidateLocale( ProjectComponentInterface pc, String name, String display, String value ) throws ExecutionException{
		Locale loc;
		value = internalValidateString( pc, name, display, value, false );
		try{
			loc = LocalizationUtilities.parseLocale( value );
		}catch( RuntimeException e ){
			throw new ExecutionException( ProjectMessages.getInvalidAttributeValueErrorString( pc.getDisplayString(), name, display, value));
		}
		return loc;
	}
	
	//
	//  Dates
	// 
	
	public static Date internalValidateDate(ProjectComponentInterface pc, String name, String display, String value ) throws ExecutionException{
		// Run-time date parse after expansion; a ParseException becomes the invalid-value error
		// without a cause.
		value = internalValidateString( pc, name, display, value, false);
		Date date;
		try{
			date = StringUtilities.parseDate(value);
		}catch (ParseException e){
			throw new ExecutionException( ProjectMessages.getInvalidAttributeValueErrorString( pc.getDisplayString(), name, display, value));
		}
		return date;
	}
	
	/**
	 * Run-time date-time parse, handled the same way.
	 */
	public static Date internalValidateDateTime(ProjectComponentInterface pc, String name, String display, String value ) throws ExecutionException{
		value = internalValidateString( pc, name, display, value, false);
		Date date;
		try{
			date = StringUtilities.parseDateTime(value);
		}catch (ParseException e){
			throw new ExecutionException( ProjectMessages.getInvalidAttributeValueErrorString( pc.getDisplayString(), name, display, value));
		}
		return date;
	}
	
	/**
	 * Accepts either form through StringUtilities.parseDateOrDateTime.
	 */
	public static Date internalValidateDateOrDateTime(ProjectComponentInterface pc, String name, String display, String value ) throws ExecutionException{
		value = internalValidateString( pc, name, display, value, false);
		Date date;
		try{
			date = StringUtilities.parseDateOrDateTime(value);
		}catch (ParseException e){
			throw new ExecutionException( ProjectMessages.getInvalidAttributeValueErrorString( pc.getDisplayString(), name, display, value));
		}
		return date;
	}
	
	/**
	 * Parses with optional leniency. With assertFuture, the date must lie after 22:59:59.999 today
	 * in the default time zone: midnight at the start of tomorrow passes, and any time today up to
	 * that moment fails. Parse failures quote the expected format from
	 * StringUtilities.getDateFormat.
	 */
	public static Date internalValidateDate(ProjectComponentInterface pc, String name, String display, String value, boolean lenient, boolean assertFuture) throws ExecutionException{
		Date date = null;
		value = internalValidateString( pc, name, display, value, false);
		try{
			date = StringUtilities.parseDate(value, lenient);
			if(assertFuture) {
				// The calendar starts at the current moment and keeps today's date; only the time
				// fields are replaced.
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.HOUR_OF_DAY, 22);
				cal.set(Calendar.MINUTE, 59);
				cal.set(Calendar.SECOND, 59);
				cal.set(Calendar.MILLISECOND, 999);
				if( date.getTime() <= cal.getTimeInMillis()){
					// The future-date error is an ExecutionException, not a ParseException, so it
					// passes through the catch below unchanged.
					throw new ExecutionException( ProjectMessages.getInvalidAttributeDateFutureString( pc.getDisplayString(), name, display, value));
				}
			}
		}catch (ParseException e){
			throw new ExecutionException( ProjectMessages.getInvalidAttributeDateErrorString( pc.getDisplayString(), name, display, value, StringUtilities.getDateFormat()));
		}
		return date;
	}
	
	
	/**
	 * Expands the value, decrypts it when isEncrypted and checks blankness on the plain result, so
	 * an encrypted value that decrypts to spaces is rejected unless canBeEmpty.
	 */
	public static String internalValidatePassword(ProjectComponentInterface pc, String name, String display, String value, boolean isEncrypted, boolean canBeEmpty) throws ExecutionException{
		value = pc.getProject().expandVariables(value);
		String pwd = null;
		if (isEncrypted)
			pwd = ProjectUtilities.decryptPassword( value , display, name, pc);
		else
			pwd = value;
		if(canBeEmpty==false && pwd.trim().length() < 1){
			throw new ExecutionException( ProjectMessages.getAttributeValueRequiredErrorString( pc.getDisplayString(), name, display));
		}
		return pwd;
	}
	
	
	
	/**
	 * Accepts a variable that resolves to one file, a file list or text. A file is put in a
	 * one-element list, a list is returned as the same object, and text is resolved as a local or
	 * network path. A null or any other object gives the invalid file list error.
	 */
	public static FileList<BaseFile> internalValidateLocalOrNetworkFileList(Task task, String name, String display, String value ) throws ExecutionException{
		FileList<BaseFile> files = null;
		
		Object obj = task.getProject().resolveVariableReference( value );
		if(obj instanceof BaseFile) {
			files = new FileList<BaseFile>(1);
			files.add(((BaseFile)obj));
		}
		else if(obj instanceof FileList<?>) {
			// The cast does not check element types, so a list holding other objects is accepted
			// here.
			files = (FileList<BaseFile>)obj;
		}
		else if(obj instanceof String) {
			try{
				BaseFile file = ProjectContext.getInstance().getFileSystem().resolveLocalOrNetworkFile( (String)obj, task.getProject().getContext());
				files = new FileList<BaseFile>(1);
				files.add( file);
			}catch (FileSystemException e2){
				throw new ExecutionException( e2.getMessage(), e2);
			}
		}
		else {
			throw new ExecutionException( ProjectMessages.getInvalidLocalFileListString( task.getLabel(), name, display));
		}
		return files;
	}
	
	/**
	 * Local-only variant: a single object must be a LocalFile, so any other BaseFile goes to the
	 * error, and text is resolved through the project context's resolveLocalFile.
	 */
	public static FileList<BaseFile> internalValidateLocalFileList(Task task, String name, String display, String value ) throws ExecutionException{
		FileList<BaseFile> files = null;
		
		Object obj = task.getProject().resolveVariableReference( value );
		if(obj instanceof LocalFile) {
			files = new FileList<BaseFile>(1);
			files.add(((LocalFile)obj));
		}
		else if(obj instanceof FileList<?>) {
			files = (FileList<BaseFile>)obj;
		}
		else if(obj instanceof String) {
			try{
				BaseFile file = task.getProject().getContext().resolveLocalFile( (String)obj);
				files = new FileList<BaseFile>(1);
				files.add( file);
			}catch (FileSystemException e2){
				throw new ExecutionException( e2.getMessage(), e2);
			}
		}
		else {
			throw new ExecutionException( ProjectMessages.getInvalidLocalFileListString( task.getLabel(), name, display));
		}
		return files;
	}
	
	/**
	 * Form with no base directory, so a relative text path is rejected.
	 */
	public static FileList<RemoteFile> internalValidateRemoteFileList(Task task, String name, String display, String value) throws ExecutionException {
		return internalValidateRemoteFileList(task, name, display, value, null);
	}
	
	/**
	 * Resolves remote files. A single file or text gives one file whose base directory is set to
	 * its parent; a list is passed through unchanged.
	 */
	@SuppressWarnings("unchecked")
	public static FileList<RemoteFile> internalValidateRemoteFileList(Task task, String name, String display, String value, String baseDir) throws ExecutionException{
		FileList<RemoteFile> files = null;
		
		Object obj = task.getProject().resolveVariableReference( value );
		if(obj instanceof RemoteFile) {
			RemoteFile file = (RemoteFile)obj;
			// Setting the base directory changes the RemoteFile held by the variable itself.
			file.setBaseDir(file.getParentFile());
			files = new FileList<RemoteFile>(1);
			files.add(file);
		}
		else if(obj instanceof FileList<?>) {
			files = (FileList<RemoteFile>)obj;
		}
		else if(obj instanceof String) {
			RemoteFile file = new RemoteFile((String)obj, false);
			// A relative path needs baseDir: it is rebuilt from baseDir and the given path, such
			// as "/outbox" with "a/b.txt", and the combined file's parent becomes its base
			// directory.
			if (!file.isAbsolute()) {
				if (baseDir == null) {
					String s = MessageFormat.format( ProjectMessages.getString("error.targetPathNotAbsolute"), new Object[]{task.getLabel(), value, display, name});
					throw new ExecutionException( s);
				}
				file = new RemoteFile(baseDir, file.getPath(), false);
			}
			file.setBaseDir(file.getParentFile());
			files = new FileList<RemoteFile>(1);
			files.add( file);				
		}
		else {
			throw new ExecutionException( ProjectMessages.getInvalidLocalFileListString( task.getLabel(), name, display));
		}
		return files;
	}
	
	/*
	 *  Text elements
	 */
	
	public static void validateTextElement(Task task, String elementDisplay, String s, boolean required, boolean canBeEmpty, List<Message> messages){
		// Text element check worded with the task label: a missing required value, or a blank one
		// when canBeEmpty is false, adds one message.
		if(required && s==null)
			messages.add( ProjectMessages.getTextElementRequiredError( task.getLabel(), elementDisplay));
		else if(s!=null){
			if ( canBeEmpty==false && s.trim().length() < 1)
				messages.add( ProjectMessages.getTextElementValueRequiredError( task.getLabel(), elementDisplay));
		}
	}
	
	/**
	 * Run-time text element: expands and, unless canBeEmpty, rejects blank text; the untrimmed
	 * expansion is returned.
	 */
	public static String internalValidateTextElement(ProjectComponentInterface pc, String elementDisplay, String s, boolean canBeEmpty ) throws ExecutionException{
		s = pc.getProject().expandVariables( s );
		if( canBeEmpty==false && s.trim().length() < 1){
			throw new ExecutionException( ProjectMessages.getTextElementValueRequiredErrorString( pc.getDisplayString(), elementDisplay));
		}
		return s;
	}
	
	/**
	 * Returns the comma-separated values as an array. It never returns null: an empty value that
	 * is not required gives an empty array. This method does not expand variables.
	 */
	public static String[] internalValidateStringArray(ProjectComponentInterface pc, String name, String display, String s, boolean required) throws ExecutionException{
		if(required && StringUtilities.isEmpty(s))
			throw new ExecutionException( ProjectMessages.getAttributeValueRequiredErrorString( pc.getDisplayString(), name, display));
		
		if( !StringUtilities.isEmpty(s)) {
			return StringUtilities.csvToStringArray(s, true);
		}
		return new String[0];
	}
	
	public static void validateStringArray(ProjectComponentInterface pc, String attributeName, String attributeDisplay, String s, boolean required, List<Message> messages){
		validateStringArray(pc, attributeName, attributeDisplay, s, required, null, messages);
	}

	/**
	 * Required check, then an optional membership check that runs even after a required message.
	 * Each item is trimmed and upper-cased before lookup, so validValueList must hold upper-case
	 * entries. With {"GET","POST"}, "get, post" passes, "get,put" adds one message quoting the
	 * whole value, and empty items from ",," are skipped.
	 */
	public static void validateStringArray(ProjectComponentInterface pc, String attributeName, String attributeDisplay, String s, boolean required, String[] validValueList, List<Message> messages){
		if(required && StringUtilities.isEmpty(s))
			messages.add( ProjectMessages.getAttributeRequiredError( pc.getDisplayString(), attributeName, attributeDisplay));
		
		if (s != null && validValueList != null && validValueList.length > 0) {
			List<String> list = Arrays.asList(validValueList);
			String[] values = s.split(",");
			for (int i = 0; i < values.length; i++) {
				if (StringUtilities.isEmpty(values[i]))
					continue;
				if (list.contains(values[i].trim().toUpperCase()) == false) {
					messages.add( ProjectMessages.getInvalidAttributeValueError(pc.getDisplayString(), attributeName, attributeDisplay, s));
					return;
				}
			}
		}
	}
	
	//----------------------------------------------------------------------------
	//   end of validation routines
	//-----------------------------------------------------------------------------
	

	public static void setInbuiltProperties(Project project, long jobId, File log, UserVO current, String username, String callerProjId, String requestId, int domainObjId, String jobName){
		// Publishes the job environment as read-only project variables; each call replaces any
		// variable of that name and locks it. A null jobName is stored as the text "null" by
		// String.valueOf.
		ProjectUtilities.setImmutableProperty(project, "system.java.vendor",SystemInfo.JAVA_VENDOR);
		ProjectUtilities.setImmutableProperty(project, "system.java.version",SystemInfo.JAVA_VERSION);
		ProjectUtilities.setImmutableProperty(project, "system.job.id",String.valueOf(jobId));
		ProjectUtilities.setImmutableProperty(project, "system.job.name",String.valueOf(jobName));
		ProjectUtilities.setImmutableProperty(project, "system.os.arch",SystemInfo.OS_ARCH);
		ProjectUtilities.setImmutableProperty(project, "system.os.name",SystemInfo.OS_NAME);
		ProjectUtilities.setImmutableProperty(project, "system.os.version",SystemInfo.OS_VERSION);
		ProjectUtilities.setImmutableProperty(project, "system.project.location", project.getLocation());
		ProjectUtilities.setImmutableProperty(project, "system.project.name",project.getName());
		ProjectUtilities.setImmutableProperty(project, "system.version",ProductInformation.PRODUCT_VERSION.getFullVersion());
		// Fixed values give project expressions an empty string and the tab, line feed and
		// carriage return characters.
		ProjectUtilities.setImmutableProperty(project, "system.emptyString","");
		ProjectUtilities.setImmutableProperty(project, "system.tab","\t");
		ProjectUtilities.setImmutableProperty(project, "system.lineFeed","\n");
		ProjectUtilities.setImmutableProperty(project, "system.carriageReturn","\r");
		
		ProjectUtilities.setImmutableProperty(project, "system.user.name",username);
		// A user without an email address gets an empty variable, so the name is always defined.
		String email = current.getEmail();
        if(email == null)
            email = "";
        ProjectUtilities.setImmutableProperty(project, "system.user.email",email);
        // The password variable holds fixed placeholder text, never the user's password.
        ProjectUtilities.setImmutableProperty(project, "system.user.password","Unsupported");
       
        ProjectUtilities.setImmutableProperty(project, "system.installDir", SystemInfo.GOANYWHERE_HOME);
        ProjectUtilities.setImmutableProperty(project, "system.job.log", log.getAbsolutePath());
        DPASettings settings = DPASettings.getCurrentSettings();
        File docsDir = settings.getDocumentsDirectory();
        // The documents directory is published by its canonical path when that can be computed; on
        // IOException the plain path is used.
        IOException e = null;
        try{
        	ProjectUtilities.setImmutableProperty(project, "system.docroot",docsDir.getCanonicalPath());
        }catch (IOException ioe){
        	e = ioe;
        }
        if (e != null){
        	ProjectUtilities.setImmutableProperty(project, "system.docroot",docsDir.getPath());
        }
        
        // The home directory, caller project and caller id variables are created only when a value
        // is present, so a job may find them undefined.
        String workDirStr = LoginUtilities.toPrincipal( current ).getHomeDirectory(); 
        if (workDirStr!=null) {	        
        	ProjectUtilities.setImmutableProperty(project, "system.user.home",workDirStr);
        }
        if (callerProjId != null) {
        	ProjectUtilities.setImmutableProperty(project, "system.caller.project",callerProjId);
        }
        
        if (requestId != null) { 
        	ProjectUtilities.setImmutableProperty(project, "system.caller.id",requestId);
        }
        ProjectUtilities.setImmutableProperty(project, "system.systemName",SystemInfo.getName());
        DPASettings ds = DPASettings.getCurrentSettings();
        String name = ds.getEnvironmentName();
        if (name==null) name = "";
        // Instance and environment names both hold the environment name, or "" when none is set.
        ProjectUtilities.setImmutableProperty(project, "system.instanceName",name);
        ProjectUtilities.setImmutableProperty(project, "system.environment",name);
        DomainContext dc = ProjectContext.getInstance().getDomainContext(project);
		String domainName = "";
		// Folder-level variables are loaded only when a domain context exists. isRoot tells the
		// cache whether domainObjId is the domain's root category. Each variable created is
		// locked; createFolderLevelVariable may return null, and then nothing is locked.
		if(dc != null){
			domainName = dc.getName();
			
			boolean isRoot = false;
			DomainVO domain = DomainAPI.getDomain(dc.getId());
			if (domain.getRootCategory() == domainObjId) {
				isRoot = true;
			}
			CategoryVariableVO[] vars = CategoryVariablesCache.getInstance().getVariables(domainObjId, isRoot).toArray(new CategoryVariableVO[0]);
			for(int i=0; i<vars.length; i++) {
				Variable v = project.createFolderLevelVariable(vars[i].getName(), vars[i].getValue());
				if (v!=null) v.makeImmutable();
			}
		}
		// system.domain is "" when there is no domain context.
		ProjectUtilities.setImmutableProperty(project, "system.domain",domainName);
	}
	
	/**
	 * Smaller set of system variables for agent runs: user email and name, system name and
	 * environment. The environment comes from ProjectContext, not DPASettings.
	 */
	public static void setInbuiltPropertiesAgents(Project project, UserVO current){
		
		String email = current.getEmail();
        if(email == null)
            email = "";
        ProjectUtilities.setImmutableProperty(project, "system.user.email",email);
        
        ProjectUtilities.setImmutableProperty(project, "system.user.name",current.getName());
		ProjectUtilities.setImmutableProperty(project, "system.systemName",SystemInfo.getName());
		String name = ProjectContext.getInstance().getEnvironmentName();
		if (name==null) name = "";
		ProjectUtilities.setImmutableProperty(project, "system.environment",name);
		
	}
	
	private static void setImmutableProperty(Project project, String key, String value){
		// The variable is created or replaced first and locked afterwards.
		Variable var = project.createOrReplaceVariable( key, value);
		var.makeImmutable();
	}
	
	/**
	 * Expands and checks the resource name, loads the resource if the running user may use it, and
	 * copies its settings into task attributes that are still unset. Returns the expanded name.
	 */
	public static String loadResource(Task task, String resourceAttribute, String resourceAttributeDisplay, String resourceName, String resourceType) throws ExecutionException{
		resourceName = ProjectUtilities.internalValidateString( task, resourceAttribute, resourceAttributeDisplay, resourceName , false);
		Resource resObj = ProjectUtilities.getResource( task, resourceType, resourceName);
		if(resObj != null) ProjectUtilities.copyResourceToProjectComponent( resourceAttributeDisplay, resObj, task);
		return resourceName;
	}
	
	private static Resource getResource(Task task, String resourceType, String resourceName) throws ExecutionException{
		try{
			// Looks up the resource in the task's domain with a system session, then checks the
			// RESOURCES_USE action for the running user. A denial throws an error naming the
			// resource and the task's tag; DAO failures are wrapped by getExecutionException.
			ResourceVO resourceVO = ResourceAPI.getDetails( new SystemSession(), resourceType, resourceName, ProjectContext.getInstance().getDomainContext(task.getProject()).getId());
			UserContext uc = task.getProject().getUserContext();
			if (AuthorizationAPI.isResourceActionAllowed( IAMAction.RESOURCES_USE, new AuthorizationContext(uc.getUserId()), resourceVO)==false) {
				String s = MessageFormat.format( DefaultCompilerMessages.getString("error.notAuthorizedToResource"), new Object[]{"project", resourceName, task.getTagName()});
				throw new ExecutionException(s);
			}
			return resourceVO.getResourceObject();
		}catch (DAOException e){
			throw ProjectUtilities.getExecutionException(task, e);
		}
	}
	
	/**
	 * Components that implement CustomResourceMapper supply their own attribute mapping; all other
	 * components are filled by matching property names.
	 */
	public static void copyResourceToProjectComponent(String resourceAttributeDisplay, Resource resObj, ProjectComponent destObj) throws ExecutionException{
		if(destObj instanceof CustomResourceMapper)
			ProjectUtilities.customResourceCopy(resourceAttributeDisplay, resObj, destObj);
		else
			ProjectUtilities.defaultResourceCopy(resourceAttributeDisplay, resObj, destObj);
	}
	/**
	 * Name-based copy. It gathers attribute descriptors from every tab, panel bar and panel bar
	 * item in the component's designer bean info. Then each resource property except its name and
	 * description is copied into the attribute of the same name, but only while that attribute is
	 * null, so values already set on the component win.
	 */
	@SuppressWarnings("unchecked")
	private static void defaultResourceCopy(String resourceAttributeDisplay, Resource resObj, ProjectComponent destObj) throws ExecutionException{
		List<PropertyDescriptor> resProperties = ImplicitBeanInfoLoader.getProperties( resObj.getClass(), true);
		List<PCTabPanelDescriptor> tabPanels = com.evtenia.ga.ui.admin.projects.designer.ImplicitBeanInfoLoader.loadBeanInfo( destObj.getClass(), true).getTabPanels();
		List<AttributeDescriptor> destAttributes = new ArrayList<AttributeDescriptor>();
		for(Iterator<PCTabPanelDescriptor> tabPanelIter = tabPanels.iterator(); tabPanelIter.hasNext();) {
			PCTabPanelDescriptor tabPan = tabPanelIter.next();
			for(Iterator<PCTabDescriptor> tabs = tabPan.getTabs().iterator(); tabs.hasNext();) {
				PCTabDescriptor tab = tabs.next();
				destAttributes.addAll(tab.getAttributes());
				for(Iterator<PCPanelBarDescriptor> panelBars = tab.getPanelBars().iterator(); panelBars.hasNext();) {
					PCPanelBarDescriptor panelBar = panelBars.next();
					for(Iterator<PCPanelBarItemDescriptor> panelBarItems = panelBar.getPanelBarItems().iterator(); panelBarItems.hasNext();) {
						PCPanelBarItemDescriptor panelBarItem = panelBarItems.next();
						destAttributes.addAll(panelBarItem.getAttributes());
					}
				}
			}
		}
		for (Iterator<PropertyDescriptor> iter = resProperties.iterator(); iter.hasNext();) {
			PropertyDescriptor pd = iter.next();
			String resAttrName = pd.getName();
			if(resAttrName.equals( "resourceName") || resAttrName.equals( "resourceDescription") ) continue;
			AttributeDescriptor tmpDesc = new AttributeDescriptor(destObj.getClass());
			tmpDesc.setName( resAttrName);
			// The lookup relies on AttributeDescriptor equality: indexOf compares against a
			// temporary descriptor that holds only the name and the destination class.
			int index = destAttributes.indexOf( tmpDesc);
			if(index >= 0){
				AttributeDescriptor desc = destAttributes.get( index );
				try{
					Method destReadM = desc.getReadMethod();
					String destValue = null;
					// Descriptors of type 6 have accessors that take the attribute name as an
					// extra first argument; the others use plain getters and setters.
					if(desc.getType() == 6)
						destValue = (String)destReadM.invoke( destObj, desc.getName());
					else
						destValue = (String)destReadM.invoke( destObj);
					if(destValue == null){
						Method resM = pd.getReadMethod();
						String resValue = (String)resM.invoke( resObj);
						Method destWriteM = desc.getWriteMethod();
						if(desc.getType() == 6)
							destWriteM.invoke( destObj, desc.getName(), resValue);
						else
							destWriteM.invoke( destObj, resValue);
					}
				}catch (Exception e){
					// Any reflection or cast failure ends the copy with the error wrapped for the
					// component; properties copied before it stay set.
					throw ProjectUtilities.getExecutionException(destObj, e);
				}
			}
				
		}
	}
	/**
	 * Mapping-based copy. For each resource attribute in the component's mapping for
	 * resourceAttributeDisplay, it reads that resource property and writes it to the mapped
	 * component attribute, only while the component value is null. A mapping of "host" to "server"
	 * copies the resource host into an unset server attribute.
	 */
	private static void customResourceCopy(String resourceAttributeDisplay, Resource resObj, ProjectComponent destObj) throws ExecutionException{
		Map<String,String> mapping = ((CustomResourceMapper) destObj).getMapping( resourceAttributeDisplay );
		Class<? extends Resource> resClass = resObj.getClass();
		Class<?> destClass = destObj.getClass();
		Iterator<String> resAttributes = mapping.keySet().iterator();
		while(resAttributes.hasNext()){
			try{
				String resAttrName = resAttributes.next();
				String destAttrName = mapping.get( resAttrName );
				PropertyDescriptor pd = new PropertyDescriptor(resClass);
				pd.setName( resAttrName );
				Method resM = pd.getReadMethod();
				String resValue = (String)resM.invoke( resObj);
				AttributeDescriptor desc = new AttributeDescriptor( destClass);
				desc.setName( destAttrName );
				Method destReadM = desc.getReadMethod();
				String destValue = null;
				// The same type 6 rule as in defaultResourceCopy picks the accessor signature.
				if(desc.getType() == 6)
					destValue = (String)destReadM.invoke( destObj, desc.getName());
				else
					destValue = (String)destReadM.invoke( destObj);
				if(destValue == null){
					Method destWriteM = desc.getWriteMethod();
					if(desc.getType() == 6)
						destWriteM.invoke( destObj, desc.getName(), resValue);
					else
						destWriteM.invoke( destObj, resValue);
				}
			}catch (Exception e){
				throw ProjectUtilities.getExecutionException(destObj, e);
			}
		}
	}
	
	public static MoveResponse pasteProjectComponent(ProjectComponentInterface dropComponent, Clipboard clip, Locale locale){
		// Pastes at the end of the drop target (index -1).
		return pasteProjectComponent(dropComponent, clip, -1, locale);
	}
	
	public static MoveResponse pasteProjectComponent(ProjectComponentInterface dropComponent, Clipboard clip, int index, Locale locale){
		ProjectComponentInterface sourceComp = null;
		Object ob = clip.getContents();
		// The clipboard content must be a project component; anything else fails this cast with
		// ClassCastException.
		sourceComp = (ProjectComponentInterface) ob;
		MoveResponse response = move(sourceComp, dropComponent, index, clip.wasCut(), locale);
		if(response.isSuccess()) {
			// The clipboard is cleared only after a successful cut, so copied content can be
			// pasted again.
			if(clip.wasCut()){
				clip.clear();
			}
		}
		return response;
	}
	
	/**
	 * Moves or copies a component under dropComponent at index, or at the end for -1. Each
	 * rejection adds a UI error and returns an empty MoveResponse. In both modes the component is
	 * cloned for its new parent; a move then detaches the original, so the tree ends up holding
	 * the clone.
	 */
	public static MoveResponse move(ProjectComponentInterface moveComp, ProjectComponentInterface dropComponent, int index, boolean isMove, Locale locale) {
		//Do not allow project as source
		if(moveComp instanceof Project) {
			UIUtilities.addError(MessageFormat.format( ConfigureProjectComponentMessages.getUIString("error.invalidClipboardContent", locale), moveComp.getClass().getSimpleName()));
			return new MoveResponse();
		}
		//1) Do not allow moving to self or to children
		if(isMove && (moveComp.equals(dropComponent) || dropComponent.isDescendentOf(moveComp))) {
			UIUtilities.addError(ConfigureProjectComponentMessages.getUIString("error.pastingToChild", locale));
			return new MoveResponse();				
		}
						
		//2) Validate source/destination support
		boolean isAllowed = false;
		boolean isAsChild = false; 
		// Tasks may go only into task containers, as plain children. Other components need the
		// target's acceptsChild and count as element children, which also get the reflective
		// remove step below.
		if(moveComp instanceof Task) {
			if(dropComponent instanceof TaskContainer) {
				isAllowed = true;
				isAsChild = false;
			}
			else {
				UIUtilities.addError( MessageFormat.format( ConfigureProjectComponentMessages.getUIString("error.unsupportedChild", locale), dropComponent.getFriendlyName(), moveComp.getFriendlyName()));
				return new MoveResponse();
			}
		}
		else if(dropComponent.acceptsChild(moveComp)) {
			isAllowed = true;
			isAsChild = true;
		}
		
		if(isAllowed == false) {
			UIUtilities.addError(dropComponent.getFriendlyName() + " does not support child " + moveComp.getFriendlyName() + " elements");
			return new MoveResponse();
		}
		ProjectComponentInterface newComp = null;
		try {
			// A cloning failure is reported as "move failed" or "copy failed" with the component's
			// display string, and the tree is left unchanged.
			newComp = (ProjectComponentInterface)(new Clipboard().cloneComponent(moveComp, dropComponent, locale));
		} catch (Throwable e) {
			String errorMsg;
			if ( isMove ){
				errorMsg = ConfigureProjectComponentMessages.getUIString("error.moveFailed", locale);
			}else{
				errorMsg = ConfigureProjectComponentMessages.getUIString("error.copyFailed", locale);
			}
			String e2 =  MessageFormat.format( errorMsg, new Object[]{moveComp.getDisplayString()});
			UIUtilities.addError(e2);
			return new MoveResponse();
		}
		if(isMove){
			//Replace current editor tab if the component was being edited
			if(UIUtilities.getSession().getAttribute(SessionAttributes.CURRENT_PROJECT_COMPONENT.getAttributeKey()).equals(moveComp)) {
				UIUtilities.getSession().setAttribute(SessionAttributes.CURRENT_PROJECT_COMPONENT.getAttributeKey(), newComp);
			}

			ProjectComponentInterface ancestor = moveComp.getParent();
			if(isAsChild) {
				// For element children, the parent's remove method named after the tag, such as
				// "removeHeaderElement", is invoked before the generic removeChild.
				String removeElementMethod = ProjectUtilities.getElementDeleteMethod(moveComp.getTagName());
				Method remove = null;
				try {
					remove = ProjectUtilities.findRemoveMethod(ancestor.getClass(), removeElementMethod, moveComp.getClass());
					remove.invoke(ancestor, new Object[]{moveComp});
				}
				catch(Exception e) {
					//Ignored: the child is removed below in any case
				}
			}
			ancestor.removeChild(moveComp);
		}

		// The parent link is set before insertion; index -1 appends and any other value inserts at
		// that position.
		newComp.setParent(dropComponent);
		if(index == -1)
			dropComponent.addChild(newComp);
		else
			dropComponent.addChild(index, newComp);
		return new MoveResponse(true, newComp);
		
	}
	
	/**
	 * Finds a public one-argument method by name on clazz, widening the parameter type along the
	 * superclass chain. For a component of class B that extends A, which extends ProjectComponent,
	 * it tries name(B), name(A) and name(ProjectComponent), then stops. getMethod also finds
	 * inherited public methods. If nothing fits, it throws NoSuchMethodException carrying the
	 * name.
	 */
	public static Method findRemoveMethod(Class<?> clazz, String name, Class<?> cls) throws NoSuchMethodException {
		Method method = null;
		do {
			try {
				method = clazz.getMethod( name, new Class[] {cls});
				if(method != null) break;
			}
			catch(NoSuchMethodException e) {
				if(cls != null && !cls.equals(ProjectComponent.class)) {
					cls = cls.getSuperclass();
					continue;
				}
				break;
			}
		}while(true);
		if(method == null) {
			throw new NoSuchMethodException(name);
		}
		else {
			return method;
		}
	}
	/*
	 *  v2 validation
	 */
	
	public static void validateAttribute( ProjectComponentInterface pc, String attributeName, String attributeDisplay, String s, List<Message> messages){
		// Version 2 projects parse the whole attribute value as an attribute expression and
		// validate it; an ExpressionException adds an invalid-expression message. Older projects
		// skip this check.
		if (pc.getProject().isVersion2()) {
		
			 try{
				 ProjectAttributeTokenizer tokenizer = new ProjectAttributeTokenizer();
				 Token[] tokens = tokenizer.tokenize(s);
				 new ProjectAttributeExpression(AttributeExpression.toPostfixExpression(tokens)).validate();
			 }catch(ExpressionException ee) {
				 messages.add(ProjectMessages.getInvalidExpressionError( pc.getDisplayString(), attributeName, attributeDisplay, ee.getMessage()));
			 }
		}
	}


	public static Set<String> getReservedKeywords() {
		return keywords;
	}


	/**
	 * Creates a child element through the parent's reflective factory method: "cc_" tags call the
	 * shared factory with the tag name, others a create method with no arguments. The new
	 * component is set up for agent or server mode, inserted at index or appended for -1,
	 * optionally opened for editing, and the parent's project becomes the session's current
	 * project.
	 */
	public static ProjectComponent createSubElementAt( String elementName, String elementDisplay, ProjectComponentInterface parent, int index, boolean selectNewElement, boolean isAdding ) throws Exception{
		ProjectComponent newPC = null;
		String methodName = ProjectUtilities.getElementCreateMethod( elementName);
		Method method;
		try {		
			method = null;
			if( elementName.startsWith( CC_TAG_PREFIX)) {
				method = parent.getClass().getMethod( methodName, new Class[]{String.class});
				newPC = (ProjectComponent)method.invoke( parent, new Object[]{elementName});
			}
			else {
				method = parent.getClass().getMethod( methodName, new Class[]{});
				newPC = (ProjectComponent)method.invoke( parent, new Object[]{});
			}
	        
			newPC.componentCreated(parent.getProject().isAgentMode());  
			
			if(index == -1)
				parent.addChild( newPC);
			else
				parent.addChild( index, newPC);
			if(selectNewElement) 
				ProjectUIUtilities.prepareForEditing(newPC, false, isAdding, false);
			UIUtilities.getSession().setAttribute(SessionAttributes.CURRENT_PROJECT.getAttributeKey(), parent.getProject());			
			return newPC;
		}catch (NoSuchMethodException e){
			// A parent without the factory method gets a UI error and the method returns null;
			// other failures are printed and rethrown to the caller.
			UIUtilities.addError(parent.getFriendlyName() + " does not support child " + elementDisplay + " elements");
			return null;
		}catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
	}


	/**
	 * Decides whether a tag may be dropped onto a component. Tags starting with "*" are built-in
	 * elements and all others are user tags. "*else" on an If depends on getElseElement,
	 * "*comment" on an XML comment is refused, user tags go into any TaskContainer and "*module"
	 * into a Project. Anything else needs a public factory with no arguments: "*header" needs
	 * createHeaderElement().
	 */
	public static boolean componentAcceptsTag(ProjectComponentInterface dropComponent, String tagName) {
		if (dropComponent == null || tagName == null) return false;
		if(dropComponent instanceof If && tagName.equals("*else")) {
			If _if = (If)dropComponent;
			return (_if.getElseElement() != null);
		}
		else if(dropComponent instanceof XMLCommentElement && tagName.equals("*comment"))
			return false;
		boolean userTag = !tagName.startsWith("*");
		if((dropComponent instanceof TaskContainer && userTag)||(dropComponent instanceof Project && tagName.equals("*module"))) {
			//Custom tasks and user-defined tags are supported by all TaskContainers and includes
			return true;
		}
		else {
			// The leading "*" is removed before the factory name is built.
			String methodName = ProjectUtilities.getElementCreateMethod( tagName.substring(1));
			Method method = null;
			try {
				method = dropComponent.getClass().getMethod( methodName, new Class[]{});
				return true;
			}catch (NoSuchMethodException e){
				return false;
			}
		}	
	}


	/**
	 * Turns the project into XML text in the given locale and puts an XML declaration naming
	 * UTF-8, followed by a line feed, in front; the text is not encoded into bytes here.
	 */
	public static String getProjectXML(Project project, Locale locale) {
		Decompiler d = new Decompiler( locale );
		String xml = d.decompile( project );
		xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml;
		return xml;
	}
	
	/**
	 * Thin delegations to the message channel and AS4 reception-awareness APIs that pass their
	 * checked exceptions on to the caller.
	 */
	public static void enqueueMessage(AS4EnqueueMessage enqueueMessage) throws DAOException, NoDataFoundException, AS4NoSubchannelException {
        MessageChannelEntryAPI.enqueueMessage(enqueueMessage);
    }
	
	/**
	 * Loads the domain and asks the authorization API whether the user may manage messages of
	 * message channels in it.
	 */
	public static boolean isManageMessagesAllowed(int userId, int domainId) {
		DomainVO domain = DomainWorker.getDomain(domainId); 
		return AuthorizationAPI.isActionAllowedInDomain(IAMAction.MESSAGECHANNELS_MANAGEMESSAGES, domain, new AuthorizationContext(userId));
	}
	
	public static void logUserMessage(AS4ReceptionAwarenessVO as4ReceptionAwarenessVO) throws DAOException {    
        AS4ReceptionAwarenessAPI.logUserMessage( as4ReceptionAwarenessVO );
    }
	
	public static void markMessageAsTransmitted(String mshMessageID) throws DAOException {
		AS4ReceptionAwarenessAPI.markAsTransmitted( mshMessageID );
    }
	
	public static void deleteMessage(String mshMessageID) throws DAOException {
		AS4ReceptionAwarenessAPI.deleteMessage( mshMessageID );
    }		
	
	/**
	 * Reports the host, port and user, or a URL, of a named resource. The lookup passes -1 as the
	 * domain id, unlike getResource, which uses the task's domain. Each network type also sets its
	 * protocol's usual port: 21 for ftp and ftps, 22 for ssh, 80 for http, 443 for https and
	 * ghttps. rest and soap give only a URL.
	 */
	public static ResourceOverrideInfo getResourceConnectionInfo(Task task, String resourceType, String resourceName) throws ExecutionException{
		Resource resObj;
		try {
			resObj = ResourceAPI.getDetails( new SystemSession(), resourceType, resourceName, -1).getResourceObject();
		} catch (DAOException de) {
			throw ProjectUtilities.getExecutionException(task, de);
		}
		Integer defaultPort = null;
		ResourceOverrideInfo resOverrideInfo = new ResourceOverrideInfo();
		// A resource object of an unexpected class throws ClassCastException and a null
		// resourceType throws NullPointerException from the switch; both are wrapped by
		// getExecutionException. An unknown type keeps the info built by the no-argument
		// constructor.
		try {
			switch (resourceType) {
				case "ftp" : {
				defaultPort = 21;
				AbstractFTPResource ftpResObj = (AbstractFTPResource)resObj;
				resOverrideInfo = new ResourceOverrideInfo(ftpResObj.getHost(), ftpResObj.getPort(), ftpResObj.getUser());
				break;
				}
				case "ftps" : {
				defaultPort = 21;
				AbstractFTPResource ftpResObj = (AbstractFTPResource)resObj;
				resOverrideInfo = new ResourceOverrideInfo(ftpResObj.getHost(), ftpResObj.getPort(), ftpResObj.getUser());
				break;
				}
				case "ssh" : {
				defaultPort = 22;
				AbstractFTPResource ftpResObj = (AbstractFTPResource)resObj;
				resOverrideInfo = new ResourceOverrideInfo(ftpResObj.getHost(), ftpResObj.getPort(), ftpResObj.getUser());
				break;
				}
				case "http" : {
				defaultPort = 80;
				HTTPResource httpResObj = (HTTPResource)resObj;
				resOverrideInfo = new ResourceOverrideInfo(httpResObj.getHost(), httpResObj.getPort());
				break;
				}
				case "https" : {
				defaultPort = 443;
				HTTPResource httpResObj = (HTTPResource)resObj;
				resOverrideInfo = new ResourceOverrideInfo(httpResObj.getHost(), httpResObj.getPort());
				break;
				}
				case "ghttps" : {
				defaultPort = 443;
				GHTTPSResource ghttpsResObj = (GHTTPSResource)resObj;
				resOverrideInfo = new ResourceOverrideInfo(ghttpsResObj.getHost(), ghttpsResObj.getPort());
				break;
				}
				case "rest" : {
				RESTResource restResObj = (RESTResource)resObj;
				resOverrideInfo = new ResourceOverrideInfo(restResObj.getUrl());
				break;
				}
				case "soap" : {
				SOAPResource soapResObj = (SOAPResource)resObj;
				resOverrideInfo = new ResourceOverrideInfo(soapResObj.getWebServiceURL());
				break;
				}
			}
			} catch (Exception e) {
				throw ProjectUtilities.getExecutionException(task, e);
			}
			// A missing port gets the default set above, so an ftp resource without a port reports
			// 21; for rest, soap and unknown types that default is null.
			if (resOverrideInfo.getPort() == null) resOverrideInfo.setPort(defaultPort);
		return resOverrideInfo;
	}

}
