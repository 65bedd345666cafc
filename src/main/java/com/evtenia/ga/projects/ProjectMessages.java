package com.evtenia.ga.projects;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.util.SubmitSourceType;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ProductInformation;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.projects.context.ProjectContext;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.ResourceBundle;

/**
 * The texts of the project engine: job log lines and the validation and runtime errors shared by
 * all components. The ...Error methods give a Message for validation lists, the ...String
 * methods the plain text for exceptions. Texts use the system log locale.
 */
public class ProjectMessages
{
	private static final String BUNDLE = "com.evtenia.ga.projects.ProjectMessages";

	/**
	 * Static use only.
	 */
	private ProjectMessages()
	{
	}

	public static ResourceBundle getBundle()
	{
		// The bundle is looked up on every call with the current system log locale, so a locale
		// change shows in the next text. A key missing from the bundle throws
		// MissingResourceException.
		return ResourceBundle.getBundle(BUNDLE, ProjectContext.getInstance().getSystemLogLocale());
	}

	public static String getString(String key)
	{
		return getBundle().getString(key);
	}

	private static String format(String key, Object... args)
	{
		// Arguments fill {0}, {1}, ... in the order passed, and a single quote in a bundle text
		// must be doubled to print. The static format uses the JVM default locale for numbers and
		// dates, not the log locale, which is why numbers are passed as strings: a long 12345
		// could print as "12,345".
		return MessageFormat.format(getString(key), args);
	}

	private static Message error(String key, Object... args)
	{
		return new Message(Message.Severity.ERROR, format(key, args));
	}

	//---------------------------------------------------------------------
	// Job log
	//---------------------------------------------------------------------

	public static String getJobStartTime(long time)
	{
		// The Date is formatted by whatever style the bundle pattern gives its placeholder, in the
		// JVM default locale.
		return format("info.jobStartTime", new Date(time));
	}

	public static String getJobEndTime(long time)
	{
		return format("info.jobEndTime", new Date(time));
	}

	public static String getJobNumberMessage(long jobNumber)
	{
		// Passed as a string to keep the job number free of grouping separators.
		return format("info.jobNumber", String.valueOf(jobNumber));
	}

	public static String getJobProjectName(String projectLocation)
	{
		return format("info.jobProject", projectLocation);
	}

	public static String getJobSubmittedByMessage(String submittedBy)
	{
		return format("info.jobSubmittedBy", submittedBy);
	}

	public static String getJobSubmittedFromMessage(SubmitSourceType source)
	{
		// A null source prints as "null"; otherwise its toString is used.
		return format("info.jobSubmittedFrom", String.valueOf(source));
	}

	public static String getJobSystemMessage()
	{
		return format("info.jobSystem", SystemInfo.getName());
	}

	public static String getProductInfoForJobLog()
	{
		// Product version, OS name, OS version, Java vendor and Java version fill {0} to {4} in
		// that order.
		return format("info.productInfo", ProductInformation.PRODUCT_VERSION.getFullVersion(), SystemInfo.OS_NAME,
				SystemInfo.OS_VERSION, SystemInfo.JAVA_VENDOR, SystemInfo.JAVA_VERSION);
	}

	public static String getProjectStartedMessage(Project project)
	{
		return format("info.projectStarted", project.getName());
	}

	public static String getProjectFinishedMessage(Project project)
	{
		return format("info.projectFinished", project.getName());
	}

	public static String getModuleStartedMessage(Module module)
	{
		return format("info.moduleStarted", module.getName());
	}

	public static String getModuleFinishedMessage(Module module)
	{
		return format("info.moduleFinished", module.getName());
	}

	public static String getTaskStartedMessage(ProjectComponentInterface task)
	{
		// Both task messages pass the display string as {0} and the tag as {1}.
		return format("info.taskStarted", task.getDisplayString(), task.getTagName());
	}

	public static String getTaskFinishedMessage(ProjectComponentInterface task)
	{
		return format("info.taskFinished", task.getDisplayString(), task.getTagName());
	}

	public static String getTaskSkippedMessage(Task task)
	{
		// The skipped message uses the task label instead of the display string.
		return format("info.taskSkipped", task.getLabel(), task.getTagName());
	}

	public static String getConditionMessage(If component, boolean result)
	{
		// The result prints as "true" or "false".
		return format("info.condition", component.getConditionAttribute(), String.valueOf(result));
	}

	//---------------------------------------------------------------------
	// Validation errors (component label, element or tag, attribute, ...)
	//---------------------------------------------------------------------

	public static Message getAttributeRequiredError(String label, String element, String attribute)
	{
		// Each Message method and its ...String twin share one key and argument list, so a change
		// to either has to be made in both.
		return error("error.attributeRequired", label, element, attribute);
	}

	public static String getAttributeRequiredErrorString(String label, String element, String attribute)
	{
		return format("error.attributeRequired", label, element, attribute);
	}

	public static Message getAttributeValueRequiredError(String label, String element, String attribute)
	{
		return error("error.attributeValueRequired", label, element, attribute);
	}

	public static String getAttributeValueRequiredErrorString(String label, String element, String attribute)
	{
		return format("error.attributeValueRequired", label, element, attribute);
	}

	public static String getElementValueRequiredErrorString(String label, String element, String attribute)
	{
		return format("error.elementValueRequired", label, element, attribute);
	}

	public static Message getInvalidAttributeValueError(String label, String element, String attribute, String value)
	{
		return error("error.invalidAttributeValue", label, element, attribute, value);
	}

	public static String getInvalidAttributeValueErrorString(String label, String element, String attribute, String value)
	{
		return format("error.invalidAttributeValue", label, element, attribute, value);
	}

	public static Message getInvalidAttributeOptionError(String label, String element, String attribute, String value,
			Class<? extends Enum<?>> options)
	{
		return error("error.invalidAttributeOption", label, element, attribute, value, optionList(options));
	}

	public static String getInvalidAttributeOptionErrorString(String label, String element, String attribute, String value,
			Class<? extends Enum<?>> options)
	{
		return format("error.invalidAttributeOption", label, element, attribute, value, optionList(options));
	}

	private static String optionList(Class<? extends Enum<?>> options)
	{
		// A null enum class gives an empty option list, otherwise the constants' toString values,
		// such as "[A, B, C]".
		return options == null ? "" : Arrays.toString(options.getEnumConstants());
	}

	public static Message getInvalidListShuttleValueError(String label, String element, String attribute, String value, Object options)
	{
		// Reuses the invalidAttributeOption text, so the options object needs a readable toString;
		// a List prints as "[x, y]".
		return error("error.invalidAttributeOption", label, element, attribute, value, String.valueOf(options));
	}

	/**
	 * Returns the plain text, not a Message, despite its name.
	 */
	public static String getInvalidAttributeEncodingError(String label, String element, String attribute, String value)
	{
		return format("error.invalidEncoding", label, element, attribute, value);
	}

	public static String getInvalidAttributeDateErrorString(String label, String element, String attribute, String value, String format)
	{
		return format("error.invalidDate", label, element, attribute, value, format);
	}

	public static String getInvalidAttributeDateFutureString(String label, String element, String attribute, String value)
	{
		return format("error.dateNotInFuture", label, element, attribute, value);
	}

	public static Message getInvalidBooleanValueError(String label, String element, String attribute, String value)
	{
		return error("error.invalidBoolean", label, element, attribute, value);
	}

	public static String getInvalidBooleanValueErrorString(String label, String element, String attribute, String value)
	{
		return format("error.invalidBoolean", label, element, attribute, value);
	}

	public static Message getInvalidIdentifierError(String label, String element, String attribute, String value)
	{
		return error("error.invalidIdentifier", label, element, attribute, value);
	}

	public static Message getInvalidIdentifierKeywordError(String label, String element, String attribute, String value)
	{
		return error("error.identifierIsKeyword", label, element, attribute, value);
	}

	public static Message getInvalidPropertyReferenceError(String label, String element, String attribute, String value)
	{
		return error("error.invalidVariableReference", label, element, attribute, value);
	}

	public static Message getInvalidExpressionError(String label, String element, String attribute, String detail)
	{
		return error("error.invalidExpression", label, element, attribute, detail);
	}

	public static Message getMalformedURLError(String label, String element, String attribute, String value)
	{
		return error("error.malformedURL", label, element, attribute, value);
	}

	public static String getMalformedURLErrorString(String label, String element, String attribute, String value)
	{
		return format("error.malformedURL", label, element, attribute, value);
	}

	public static Message getAttributeLengthError(String label, String element, String attribute, String value, int length)
	{
		// The length goes in as a string so it is not grouped; 1000 stays "1000".
		return error("error.attributeLength", label, element, attribute, value, String.valueOf(length));
	}

	public static String getAttributeLengthErrorString(String label, String element, String attribute, String value, int length)
	{
		return format("error.attributeLength", label, element, attribute, value, String.valueOf(length));
	}

	public static Message getAttributeLengthTooLowError(String label, String element, String attribute, String value, int length)
	{
		return error("error.attributeLengthTooLow", label, element, attribute, value, String.valueOf(length));
	}

	public static String getAttributeLengthTooLowErrorString(String label, String element, String attribute, String value, int length)
	{
		return format("error.attributeLengthTooLow", label, element, attribute, value, String.valueOf(length));
	}

	public static Message getAttributeLengthTooHighError(String label, String element, String attribute, String value, int length)
	{
		return error("error.attributeLengthTooHigh", label, element, attribute, value, String.valueOf(length));
	}

	public static String getAttributeLengthTooHighErrorString(String label, String element, String attribute, String value, int length)
	{
		return format("error.attributeLengthTooHigh", label, element, attribute, value, String.valueOf(length));
	}

	public static Message getAttributeLengthOutOfRangeError(String label, String element, String attribute, String value, int min,
			int max)
	{
		return error("error.attributeLengthOutOfRange", label, element, attribute, value, String.valueOf(min), String.valueOf(max));
	}

	public static String getAttributeLengthOutOfRangeErrorString(String label, String element, String attribute, String value,
			int min, int max)
	{
		return format("error.attributeLengthOutOfRange", label, element, attribute, value, String.valueOf(min),
				String.valueOf(max));
	}

	public static Message getWholeNumberTooLowError(String label, String element, String attribute, long value, long min)
	{
		// Value and bound are passed as strings for the same reason; -5 against a minimum of 0
		// reads "-5" and "0".
		return error("error.numberTooLow", label, element, attribute, String.valueOf(value), String.valueOf(min));
	}

	public static String getWholeNumberTooLowErrorString(String label, String element, String attribute, long value, long min)
	{
		return format("error.numberTooLow", label, element, attribute, String.valueOf(value), String.valueOf(min));
	}

	public static Message getWholeNumberTooHighError(String label, String element, String attribute, long value, long max)
	{
		return error("error.numberTooHigh", label, element, attribute, String.valueOf(value), String.valueOf(max));
	}

	public static String getWholeNumberTooHighErrorString(String label, String element, String attribute, long value, long max)
	{
		return format("error.numberTooHigh", label, element, attribute, String.valueOf(value), String.valueOf(max));
	}

	public static Message getWholeNumberOutOfRangeError(String label, String element, String attribute, long value, long min,
			long max)
	{
		return error("error.numberOutOfRange", label, element, attribute, String.valueOf(value), String.valueOf(min),
				String.valueOf(max));
	}

	public static String getWholeNumberOutOfRangeErrorString(String label, String element, String attribute, long value, long min,
			long max)
	{
		return format("error.numberOutOfRange", label, element, attribute, String.valueOf(value), String.valueOf(min),
				String.valueOf(max));
	}

	public static Message getTextElementRequiredError(String label, String element)
	{
		return error("error.textRequired", label, element);
	}

	public static Message getTextElementValueRequiredError(String label, String element)
	{
		return error("error.textValueRequired", label, element);
	}

	public static String getTextElementValueRequiredErrorString(String label, String element)
	{
		return format("error.textValueRequired", label, element);
	}

	public static Message getOneOfTwoAttributesRequiredError(String label, String element, String attribute1, String attribute2)
	{
		return error("error.oneOfTwoAttributesRequired", label, element, attribute1, attribute2);
	}

	public static Message getXorAttributesRequiredError(String label, String element, String attribute1, String attribute2)
	{
		return error("error.xorAttributesRequired", label, element, attribute1, attribute2);
	}

	/**
	 * No value argument is taken, so the password itself never reaches the text.
	 */
	public static String getPasswordDecryptionError(String label, String element, String attribute)
	{
		return format("error.passwordDecryption", label, element, attribute);
	}

	//---------------------------------------------------------------------
	// Runtime errors
	//---------------------------------------------------------------------

	public static String getCheckedExceptionError(String label, Throwable t)
	{
		// The class name is fully qualified, and a null exception message prints as "null".
		return format("error.checkedException", label, t.getClass().getName(), t.getMessage());
	}

	public static String getUncheckedExceptionError(String label, Throwable t)
	{
		return format("error.uncheckedException", label, t.getClass().getName(), t.getMessage());
	}

	public static String getWorkspaceNotFoundErrorString(String label, String element, String attribute, String value)
	{
		return format("error.workspaceNotFound", label, element, attribute, value);
	}

	public static String getInvalidLocalFileListString(String label, String element, String attribute)
	{
		return format("error.invalidFileList", label, element, attribute);
	}

	public static String getInputSameAsOutputErrorString(String label, String path)
	{
		return format("error.inputSameAsOutput", label, path);
	}

	public static String getInputSameAsOutputInfoString(String path)
	{
		// The warning variant carries only the path, with no component label.
		return format("warn.inputSameAsOutput", path);
	}

	public static String getFileNotFoundError(String label, Object file)
	{
		return format("error.fileNotFound", label, path(file));
	}

	public static String getNotAFileErrorString(String label, Object file)
	{
		return format("error.notAFile", label, path(file));
	}

	public static String getNoReadAccessErrorString(String label, Object file)
	{
		return format("error.noReadAccess", label, path(file));
	}

	public static String getNoWriteAccessErrorString(String label, Object file)
	{
		return format("error.noWriteAccess", label, path(file));
	}

	private static String path(Object file)
	{
		// A BaseFile contributes its path, anything else its String.valueOf text, so null becomes
		// "null".
		if (file instanceof BaseFile)
			return ((BaseFile) file).getPath();
		return String.valueOf(file);
	}

	public static String getNotInLoopErrorString(String label)
	{
		return format("error.notInLoop", label);
	}

	public static String getWebUserNotFoundErrorString(String label, String element, String attribute, String user)
	{
		return format("error.webUserNotFound", label, element, attribute, user);
	}

	public static String getPermissionDeniedErrorString(String label, String user, Object roles)
	{
		// An array of roles is listed by Arrays.toString, so {"admin", "ops"} gives "[admin,
		// ops]"; a collection or single object uses String.valueOf.
		return format("error.permissionDenied", label, user, roles instanceof Object[] ? Arrays.toString((Object[]) roles)
				: String.valueOf(roles));
	}

	public static String getDomainAccessDeniedErrorString(String label, String user, String domain)
	{
		return format("error.domainAccessDenied", label, user, domain);
	}

	public static String getKeyLocationInvalidString(String label, String location, String domain)
	{
		return format("error.keyLocationInvalid", label, location, domain);
	}

	public static String getAttributeKeyVaultNotFoundErrorString(String label, String element, String attribute, String vault)
	{
		return format("error.keyVaultNotFound", label, element, attribute, vault);
	}

	public static String getAttributeKeyNameNotFoundErrorString(String label, String element, String attribute, String key)
	{
		return format("error.keyNameNotFound", label, element, attribute, key);
	}

	public static String getAttributeInvalidKeyPasswordErrorString(String label, String element, String attribute, String key)
	{
		return format("error.invalidKeyPassword", label, element, attribute, key);
	}

	public static String getAttributeInvalidKeyPasswordRequiredString(String label, String element, String attribute, String key)
	{
		return format("error.keyPasswordRequired", label, element, attribute, key);
	}

	public static String getAttributeSSLPrivateKeyAliasNotFoundErrorString(String label, String element, String attribute,
			String alias)
	{
		return format("error.sslPrivateKeyNotFound", label, element, attribute, alias);
	}

	public static String getAttributeSSLPublicKeyAliasNotFoundErrorString(String label, String element, String attribute,
			String alias)
	{
		return format("error.sslPublicKeyNotFound", label, element, attribute, alias);
	}

	public static String getFormNotRetrieved(String label, String form)
	{
		return format("error.formNotRetrieved", label, form);
	}

	public static String getFormNotActive(String label, String form)
	{
		return format("error.formNotActive", label, form);
	}

	public static String getFormNotPublic(String label, String form)
	{
		return format("error.formNotPublic", label, form);
	}

	public static String getFormNotAccessible(String label, String user, String form)
	{
		return format("error.formNotAccessible", label, user, form);
	}
}
