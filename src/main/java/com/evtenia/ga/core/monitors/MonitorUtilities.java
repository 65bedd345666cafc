/*
 * Validates monitor attribute values in two modes. The validate methods record each failed check
 * by appending a Message to the caller's list, so one pass can gather several problems; in them a
 * true local flag turns a missing value into an error. The internal methods expand variables
 * through the given Action and MonitorRunnable at run time and throw ExecutionException at the
 * first failure.
 */
package com.evtenia.ga.core.monitors;

import com.evtenia.commons.RegexFilter;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.DomainAccessFileSystemException;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.core.category.CategoryAPI;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.monitors.runtime.MonitorRunnable;
import com.evtenia.ga.core.project.ProjectAPI;
import com.evtenia.ga.core.resource.ResourceAPI;
import com.evtenia.ga.data.db.category.CategoryVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.projects.ProjectLocation;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.ga.projects.resources.ResourceURL;

import java.io.File;
import java.net.MalformedURLException;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Utility methods for monitors.
 */
public class MonitorUtilities
{
	/**
	 * Matches ${name} where name starts with a letter and continues with letters, digits, dots or
	 * underscores: "${job.name_1}" matches, "${1job}" does not.
	 */
	public static final Pattern PROPERTY_PATTERN = Pattern.compile("\\$\\{[a-zA-Z][a-zA-Z0-9._]*\\}",Pattern.CASE_INSENSITIVE);

	/**
	 * Guards run in order: a null location when local, then a blank one when blanks are barred,
	 * then resolution against the domain. A null location with local false passes both guards and
	 * goes to ProjectLocation.
	 */
	public static void validateProject(String attributeName,String projectLocation,DomainVO domain,boolean local,boolean valueMayBeBlank,List<Message> messages)
	{
		if(local && projectLocation == null)
			messages.add(MonitorMessages.getAttributeValueRequiredError(attributeName));
		else if(projectLocation != null && valueMayBeBlank == false && projectLocation.trim().length() < 1)
			messages.add(MonitorMessages.getAttributeValueRequiredError(attributeName));
		else
		{
			try
			{
				ProjectLocation project = new ProjectLocation(projectLocation,domain);
				File f = project.getFile();
				if(!f.exists())
					messages.add(MonitorMessages.getProjectNotFoundError(attributeName));
			}
			catch(Exception e)
			{
				// Any resolution failure is reported with the exception's own text, not a keyed
				// message.
				messages.add(new Message(e.getMessage()));
			}
		}
	}

	/**
	 * Same guards as validateProject; existence is proved by looking the project up under the root
	 * category for the agent and project type.
	 */
	public static void validateAgentProject(String attributeName,String projectName,DomainVO domain,boolean local,boolean valueMayBeBlank,List<Message> messages,
			int agentId, int projectType)
	{
		if(local && projectName == null)
			messages.add(MonitorMessages.getAttributeValueRequiredError(attributeName));
		else if(projectName != null && valueMayBeBlank == false && projectName.trim().length() < 1)
			messages.add(MonitorMessages.getAttributeValueRequiredError(attributeName));
		else
		{
			try
			{
				CategoryVO category = CategoryAPI.getRootCategory(agentId, projectType, agentId > 0, domain);
				// The details are discarded: the check passes when neither lookup throws,
				// otherwise the exception text becomes the message.
				ProjectAPI.getDetails(new SystemSession(), projectName, category.getId(), false);
			}
			catch(Exception e)
			{
				messages.add(new Message(e.getMessage()));
			}
		}
	}
	
	/**
	 * Only the two required-value guards apply; a null value with local false adds nothing.
	 */
	public static void validateString(String attributeName,String value,boolean local,boolean valueMayBeBlank,List<Message> messages)
	{
		if(local && value == null)
			messages.add(MonitorMessages.getAttributeValueRequiredError(attributeName));
		else if(value != null && valueMayBeBlank == false && value.trim().length() < 1)
			messages.add(MonitorMessages.getAttributeValueRequiredError(attributeName));
	}
	
	/**
	 * Emptiness is tested with StringUtilities.isEmpty, and an empty location with local false is
	 * skipped. A location that parses as a ResourceURL is checked only when its protocol is
	 * "resource", ignoring case.
	 */
	public static void validateFile(int domainId, int ownerId, int organizationId, String attributeName,String location,boolean local,List<Message> messages)
	{
		if(local && StringUtilities.isEmpty(location))
			messages.add(MonitorMessages.getAttributeValueRequiredError(attributeName));
		else if (!StringUtilities.isEmpty(location))
		{
			try
			{
				ResourceURL url = new ResourceURL(location);
				if (url.getResourceProtocol().equalsIgnoreCase("resource"))
				{
					ResourceAPI.hasDomainAccess(url.getResourceType(), url.getResourceName(), domainId, ownerId, organizationId);
				}
			}
			catch (MalformedURLException e)
			{
				//	Not a resource URL, so check the location as a file path
				String checkFile = new File(location).getAbsolutePath();
				try
				{
					// getAbsolutePath resolves a relative path against the working directory
					// before the domain check.
					DomainAPI.hasAccess(domainId, checkFile);
				}
				catch (DomainAccessFileSystemException e1)
				{
					messages.add(new Message(e1.getMessage()));
				}
			}
			catch (DAOException e)
			{
				messages.add(new Message(e.getMessage()));
			}
		}
	}
	
	/**
	 * A null pattern when local returns at once, but the blank guard does not return, so a barred
	 * blank pattern is still compiled below and can add a second message.
	 */
	public static void validateRegex(String attributeName,String pattern,boolean local,boolean valueMayBeBlank,List<Message> messages)
	{
		if(local && pattern == null)
		{
			messages.add(MonitorMessages.getAttributeValueRequiredError(attributeName));
			return;
		}
		if(pattern != null && valueMayBeBlank == false && pattern.trim().length() < 1)
			messages.add(MonitorMessages.getAttributeValueRequiredError(attributeName));
		// Only PatternSyntaxException becomes a message; other exceptions from RegexFilter reach
		// the caller.
		try
		{
			//	Try to create a RegexFilter instance to validate the pattern
			new RegexFilter(pattern,false);
		}
		catch(PatternSyntaxException e)
		{
			messages.add(MonitorMessages.getInvalidRegexError(attributeName,pattern));
		}
	}
	
	public static void validateIdentifier(String attributeName,String value,boolean local,List<Message> messages)
	{
		if(local && value == null)
			messages.add(MonitorMessages.getAttributeValueRequiredError(attributeName));
		else
		{
			// A null result from stripVariable adds no message; a blank one is reported as
			// missing, and anything else must pass ProjectUtilities.isIdentifier.
			String strip = StringUtilities.stripVariable(value);
			
			if(strip != null)
			{
				if(strip.trim().length() < 1)
					messages.add(MonitorMessages.getAttributeValueRequiredError(attributeName));
				else if(!ProjectUtilities.isIdentifier(strip))
					messages.add(MonitorMessages.getInvalidIdentifierError(attributeName));
			}
		}
	}
	
	public static String internalValidateString(Action job,MonitorRunnable jobRunnable,String attributeName,String value,boolean valueMayBeBlank) throws ExecutionException
	{
 		// The blank check runs on the expanded text, so a value that becomes blank only after
 		// expansion is rejected when blanks are barred.
 		String validated = job.expandStringVariables(value,jobRunnable);
		if(valueMayBeBlank == false && validated.trim().length() < 1)
			throw(new ExecutionException(MonitorMessages.getAttributeValueRequiredErrorString(attributeName)));
		return(validated);
	}
	
	public static boolean internalValidateBoolean(Action job,MonitorRunnable jobRunnable,String attributeName,String value) throws ExecutionException
	{
		// Blanks are always barred here, and text that parseBoolean rejects gets the same
		// required-value message as a blank value.
		String validated = internalValidateString(job,jobRunnable,attributeName,value,false);
		try
		{
			return(StringUtilities.parseBoolean(validated));
		}
		catch(IllegalArgumentException e)
		{
			throw(new ExecutionException(MonitorMessages.getAttributeValueRequiredErrorString(attributeName)));
		}
	}

	public static Object internalValidateObject(Action job,MonitorRunnable jobRunnable,String attributeName,String value) throws ExecutionException
	{
		Object result = job.expandObjectVariables(value,jobRunnable);
		// Only a null expansion is rejected; no blank check is made on the object.
		if(result == null)
			throw(new ExecutionException(MonitorMessages.getAttributeValueRequiredErrorString(attributeName)));
		return(result);
	}
}
