/*
 * Deletes one file named by a trigger attribute when an event fires. validate checks the
 * configured text at configuration time. execute calls internalValidate to resolve that text
 * against the event into the file field, then checks and deletes the file, logging each stage
 * under the event and lease ids.
 */
package com.evtenia.dpa.services.triggers.action;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.services.events.BaseEvent;
import com.evtenia.dpa.services.triggers.TriggerDetailLogger;
import com.evtenia.dpa.services.triggers.TriggerMessages;
import com.evtenia.dpa.services.triggers.TriggerUtilities;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class DeleteAction extends Action
{
  public static final String TAG_NAME = "delete";
  public static final String ATTR_FILE = "file";

  /**
   * Raw configured path text; internalValidate turns it into the file field on each execution.
   */
  public String fileAttribute = null;
  private BaseFile file = null;
  
  
  public DeleteAction(int domainId)
  {
    super(null,domainId);
  }

  public String getTagName()
  {
    return TAG_NAME;
  }

  public String getLabel()
  {
    return TriggerMessages.getSystemString("labDelete");
  }

  public String getFileAttribute()
  {
    return fileAttribute;
  }

  public void setFileAttribute(String fileAttribute)
  {
    this.fileAttribute = fileAttribute;
  }

  @Override
  public Object execute(BaseEvent event,int leaseId)throws ExecutionException
  {
    try
    {
      long eventId = event.getId();
      TriggerUtilities.writeToLog(DeleteActionMessages.getString("info.actionStarted"),Message.Severity.INFO,eventId,leaseId,getLabel());
      // Resolves file for this event, and must run before any step below reads the field.
      internalValidate(event);
      TriggerUtilities.writeToLog(DeleteActionMessages.getString("info.deleting"),Message.Severity.INFO,
                                  eventId,leaseId,file);      
      
      // A missing file is not an error: a warning is logged and the action ends normally,
      // returning null.
      if (!file.exists())
      {
        String s = DeleteActionMessages.getString("warn.fileNotFound");
        TriggerUtilities.writeToLog(s,Message.Severity.WARN,eventId,leaseId,file);
        return null;
      }     
      // Anything that exists but is not a regular file, such as a directory, fails the action
      // instead of being deleted.
      if (!file.isFile())
      {
        String s = DeleteActionMessages.getString("error.notAFile");
        throw new ExecutionException(MessageFormat.format(s,file));
      }      
      // A failed delete is written to the trigger detail log and is also thrown to the caller.
      if (!file.delete())
      {
        String s = MessageFormat.format(DeleteActionMessages.getString("error.failed"),file);
        TriggerDetailLogger.logError(eventId, leaseId, s);
        throw new ExecutionException(s);
      }
      TriggerUtilities.writeToLog(DeleteActionMessages.getString("info.success"),Message.Severity.INFO,eventId,leaseId,file);
    }
    catch (FileSystemException fse)
    {
      // File-system errors are rethrown as ExecutionException, keeping their message and cause.
      throw new ExecutionException(fse.getMessage(), fse);
    }
    return null;
  }

  /**
   * Validate if the parameters of the method are set.
   *
   * @throws ValidationException
   */
  public void validate() throws ValidationException
  {
    // Messages are collected in a list, so problems are reported together in one
    // ValidationException.
    List list = new ArrayList();
    // Normalization runs first so that the file check sees the prepared attribute text.
    prepareAttributes();
    TriggerUtilities.validateFile(domainId,"File",fileAttribute,true,list);
    if (list.size() > 0) throw new ValidationException(list);
  }

  public void internalValidate(BaseEvent event)throws ExecutionException
  {
    file = TriggerUtilities.internalValidateBaseFile(this,event,ATTR_FILE,fileAttribute);
  }
  
  public void prepareAttributes()
  {
    fileAttribute = TriggerUtilities.prepareAttribute(fileAttribute);
  }  
}
