package com.evtenia.dpa.services.triggers.action;

import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.ActionVO;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory to generate actions and convert them from action XML into objects.  
 */
public class ActionFactory 
{
	/**
	 * Logger for this class. 
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(ActionFactory.class);
	
	/**
	 * Instance of this singleton factory. 
	 */
	private static ActionFactory instance = null;
	
	/**
	 * Default constructor.
	 */
	private ActionFactory()
	{
	}
	
	/**
	 * @return The instance of this factory.
	 */
	public synchronized static ActionFactory getInstance()
	{
		// The method is already synchronized, so the inner double-checked block adds nothing
		// beyond that lock.
		if(instance == null)
		{	
			synchronized(ActionFactory.class)
			{
				if (instance == null)
				{
					instance = new ActionFactory();
				}
			}
		}
		
		return instance;
	}
	
	/**
	 * Compiles an action object from the xml defined in the ActionVO
	 * @param actionVO The ActionVO containing the XML containing the action definition.
	 * @return Action object.
	 * @see #compile(ActionVO, boolean)
	 */
	public Action compile(ActionVO actionVO)
	{
		return compile(actionVO, false);
	}
	
	/**
	 * Compiles an action object from the xml defined in the ActionVO
	 * @param actionVO ActionVO containing the XML containing the action definition.
	 * @param designTime If true, a diffent decorder will be used. Instead of loading some
	 * components just an id or path will be retrieved. This avoid errors related
	 * with non existent components.
	 * @return Action object. 
	 */
	public Action compile(ActionVO actionVO, boolean designTime)
	{
		byte[] buffer = actionVO.getXml();
		Action aAction = null;
		
		if(buffer != null)
		{
			ActionXMLDecoder actionDecoder = new ActionXMLDecoder(designTime, actionVO.getDomainId());
			InputStream ins = null;
			
			try
			{
				ins = new ByteArrayInputStream(buffer);
				aAction = actionDecoder.decode(ins);
				
				List<Message> messages = actionDecoder.getErrors();
							 
				// At run time only the first decoder error is reported, and as an exception; at
				// design time all of them are shown and the partly decoded action is still
				// returned.
				if(messages.size() > 0)
				{
					if (!designTime)
		            {
		                throw new ExecutionException(messages.get(0).getSummary());
		            }
		            else
		            {
						UIUtilities.addMessages(messages);
		            }
				}
	 
				return aAction;
			}
			catch(Throwable e)
			{
				// This also catches the ExecutionException thrown just above, so at run time every
				// failure surfaces as IllegalStateException. At design time the method falls
				// through and returns null.
				if(!designTime)
		            throw new IllegalStateException(e.getMessage(), e);
		        else
		        {
	                UIUtilities.addError(e);
		            LOGGER.error(e.getMessage(), e);
		        }
			}
			finally
			{
				if(ins != null)
					try { ins.close(); } catch(IOException e) { }
			}		
		}
		else
		{
			// With no XML, an empty action of the stored type is built; an unrecognized code gives
			// null.
			short type = actionVO.getType();
			if (ActionType.CALL_REMOTE_PROJECT.getCode() == type)
			{
				return new CallRemoteProjectAction(actionVO.getDomainId());
			}
			else if (ActionType.EMAIL.getCode() == type)
			{
				return new EmailAction(actionVO.getDomainId());
			}
			else if (ActionType.DELETE.getCode() == type)
			{
				return new DeleteAction(actionVO.getDomainId());
			}
			else if (ActionType.MOVE.getCode() == type)
			{
				return new MoveAction(actionVO.getDomainId());
			}
			else if (ActionType.EXECUTE.getCode() == type)
			{
				return new ExecAction(actionVO.getDomainId());
			}
			else if (ActionType.RENAME.getCode() == type)
			{
				return new RenameAction(actionVO.getDomainId());
			}
			else if (ActionType.COPY.getCode() == type)
			{
				return new CopyAction(actionVO.getDomainId());
			}
			else if (ActionType.CALL_LOCAL_PROJECT.getCode() == type)
			{
				return new CallLocalProjectAction(actionVO.getDomainId());
			}
		}
		
		return null;
	}
		
	/**
	 * Creates an action based on the type specified.
	 * @param type Type of the action.
	 * @param domainId Domain ID of the action.
	 * @return Created action.
	 */
	public Action createAction(ActionType type, int domainId)
	{
		switch(type)
		{
			case CALL_LOCAL_PROJECT:
				return new CallLocalProjectAction(domainId);
			case CALL_REMOTE_PROJECT:
				return new CallRemoteProjectAction(domainId);
			case EMAIL:
				return new EmailAction(domainId);
			case DELETE:
				return new DeleteAction(domainId);
			case MOVE:
				return new MoveAction(domainId);
			case EXECUTE:
				return new ExecAction(domainId);
			case RENAME:
				return new RenameAction(domainId);
			case COPY:
				return new CopyAction(domainId);
			case NONE:
				return null;
		}
		
		// Reached only for an ActionType constant that is not listed in the switch.
		throw new IllegalArgumentException("Unknown action type: " + type.name());
	}
}
