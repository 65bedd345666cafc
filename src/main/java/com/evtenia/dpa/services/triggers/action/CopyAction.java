/*
 * Copies one file, named by trigger attributes, either to an explicit destination file or into a
 * destination directory, and decides what happens when the target already exists. The setters
 * store raw attribute strings. validate checks them at configuration time and collects every
 * problem. execute calls internalValidate to resolve them against the triggering event into
 * BaseFile fields. It then checks the source and destination, applies the when-file-exists policy,
 * copies the file, optionally copies the modification time, and logs each stage under the event
 * and lease ids. The resolved fields are instance state that each execution overwrites.
 */
package com.evtenia.dpa.services.triggers.action;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.services.events.BaseEvent;
import com.evtenia.dpa.services.triggers.TriggerMessages;
import com.evtenia.dpa.services.triggers.TriggerUtilities;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
* Copies a source file to a destination file or into a destination directory.
*/
public class CopyAction extends Action
{
  private static final long serialVersionUID = -5702040198877243819L;

  public static final String TAG_NAME = "copy";

  public static final String ATTR_SOURCE_FILE = "sourceFile";

  public static final String ATTR_DESTINATION_FILE = "destinationFile";

  public static final String ATTR_DESTINATION_DIRECTORY = "destinationDirectory";

  public static final String ATTR_PRESERVE_TIMESTAMP = "preserveTimestamp";

  public static final String ATTR_WHEN_FILE_EXISTS = "whenFileExists";

  /**
   * Raw configured text; exactly one of the destination file and destination directory attributes
   * must be non-empty, and both validate and internalValidate enforce this.
   */
  public String sourceFileAttribute = null;

  public String destinationFileAttribute = null;

  public String destinationDirectoryAttribute = null;

  public String preserveTimestampAttribute = null;

  public String whenFileExistsAttribute = null;

  /**
   * Filled by internalValidate on each execute; in directory mode, execute then derives
   * destinationFile from destinationDirectory and the source name.
   */
  private BaseFile sourceFile = null;

  private BaseFile destinationFile = null;

  private BaseFile destinationDirectory = null;

  /**
   * Stays false unless set directly or resolved from a non-null preserveTimestamp attribute during
   * execution.
   */
  private boolean preserveTimestamp = false;

  private WhenFileExists whenFileExists = null;

  public CopyAction(int domainId)
  {
    super(null,domainId);
    // RENAME is the default, and it stays in force when the whenFileExists attribute is null at
    // execution time.
    this.whenFileExists = WhenFileExists.RENAME;
  }

  public String getTagName()
  {
    return TAG_NAME;
  }

  public String getLabel()
  {
    return TriggerMessages.getSystemString("label.copy");
  }

  public String getSourceFileAttribute()
  {
    return sourceFileAttribute;
  }

  public void setSourceFileAttribute(String sourceFileAttribute)
  {
    this.sourceFileAttribute = sourceFileAttribute;
  }

  public String getDestinationFileAttribute()
  {
    return destinationFileAttribute;
  }

  public void setDestinationFileAttribute(String destinationFileAttribute)
  {
    this.destinationFileAttribute = destinationFileAttribute;
  }

  public String getDestinationDirectoryAttribute()
  {
    return destinationDirectoryAttribute;
  }

  public void setDestinationDirectoryAttribute(String destinationDirectoryAttribute)
  {
    this.destinationDirectoryAttribute = destinationDirectoryAttribute;
  }

  public String getWhenFileExistsAttribute()
  {
    return whenFileExistsAttribute;
  }

  public void setWhenFileExistsAttribute(String whenFileExistsAttribute)
  {
    this.whenFileExistsAttribute = whenFileExistsAttribute;
  }

  public String getPreserveTimestampAttribute()
  {
    return preserveTimestampAttribute;
  }

  public void setPreserveTimestampAttribute(String preserveTimestampAttribute)
  {
    this.preserveTimestampAttribute = preserveTimestampAttribute;
  }

  public boolean isPreserveTimestamp()
  {
    return preserveTimestamp;
  }

  public void setPreserveTimestamp(boolean preserveTimestamp)
  {
    this.preserveTimestamp = preserveTimestamp;
  }
  
  /**
   * Runs one copy for the event and returns null whether it copies or stops on an existing target;
   * every failure reaches the caller as ExecutionException, with file-system and I/O exceptions
   * wrapped together with their cause.
   */
  public Object execute(BaseEvent event,int leaseId)throws ExecutionException
  {
    try
    {
      long eventId = event.getId();
      TriggerUtilities.writeToLog(CopyActionMessages.getString("info.actionStarted"),Message.Severity.INFO,eventId,leaseId,getLabel());
      // Must come first, because it fills sourceFile and exactly one destination field, and every
      // later step reads them.
      internalValidate(event);
      boolean copyToDir = !StringUtilities.isEmpty(destinationDirectoryAttribute);
      // In directory mode the target is the source's own name resolved against the destination
      // directory, so a source named a.txt lands as a.txt inside it.
      if (copyToDir) destinationFile = destinationDirectory.resolve(sourceFile.getName());
      
      TriggerUtilities.writeToLog(CopyActionMessages.getString("info.copying"),Message.Severity.INFO,
                                  eventId,leaseId,sourceFile,destinationFile);     
      // Directory mode checks, and may create, the directory itself rather than the derived target
      // path.
      if (copyToDir)
        validateFileAndDestination(sourceFile,destinationDirectory,true,eventId,leaseId);
      else
        validateFileAndDestination(sourceFile,destinationFile,false,eventId,leaseId);

      //If the file exists, we should handle it now.
      destinationFile = handleWhenFileExists(destinationFile,eventId,leaseId);
      // A null result means the STOP policy applied, so nothing is copied and no success is
      // logged.
      if (destinationFile == null)
        return null;
      
      //We just blindly copy the file, since we handled what happens when
      //the file exists above, by the time we get here the file should not exist.
      boolean forceOverwrite = true;
      // Forcing the overwrite also covers the case where an OVERWRITE delete failed and the old
      // file is still in place.
      boolean copied = FileSystemUtilities.copy(sourceFile, destinationFile, forceOverwrite,false);
      // A false return becomes an exception message that names both paths.
      if (!copied)
      {
        String s = MessageFormat.format(CopyActionMessages.getString("error.failed"),sourceFile,destinationFile);
        throw new ExecutionException(s);
      }      
      if (preserveTimestamp)
      {
        // The timestamp is copied after the content, so if setting it fails the copied file
        // remains but the action still fails.
        if (!destinationFile.setLastModified(sourceFile.getLastModifiedMillis()))
        {
          String s = MessageFormat.format(CopyActionMessages.getString("error.settingModDate"),destinationFile,sourceFile.getLastModifiedDate());
          throw new ExecutionException(s);
        }
      }
      TriggerUtilities.writeToLog(CopyActionMessages.getString("info.success"),Message.Severity.INFO,
                                  eventId,leaseId,sourceFile,destinationFile);
    }
    catch (FileSystemException fse)
    {
      throw new ExecutionException(fse.getMessage(), fse);
    }
    catch (IOException ex)
    {
      throw new ExecutionException(ex.getMessage(), ex);
    }
    
    return null;
  }


  
  /**
   * Returns the path to copy to: the given file when it does not exist or after OVERWRITE deletes
   * it, an automatically renamed path for RENAME, or null for STOP; ERROR throws instead.
   */
  private BaseFile handleWhenFileExists(BaseFile file,long eventId,int leaseId)throws ExecutionException
  {
    try
    {
      if (!file.exists()) return file;
      
      switch (whenFileExists)
      {
        case OVERWRITE:
          TriggerUtilities.writeToLog(CopyActionMessages.getString("warn.whenFileExists.overwrite"),Message.Severity.WARN,eventId,
                                      leaseId,file.getPath());
          // A failed delete only logs a warning, and execute then copies with forced overwrite
          // over the remaining file.
          if (!file.delete())
          {
            String s = CopyActionMessages.getString("error.failedToDelete");
            TriggerUtilities.writeToLog(s,Message.Severity.WARN,eventId,leaseId,file);            
          }
          break;
        case STOP:
          TriggerUtilities.writeToLog(CopyActionMessages.getString("info.whenFileExists.stop"),Message.Severity.INFO,
                                      eventId,leaseId,file);
          return null;
        case ERROR:
          String s = MessageFormat.format(CopyActionMessages.getString("error.whenFileExists.error"),file);
          throw new ExecutionException(s);
        case RENAME:
          // The original path is kept before renaming so that the log can show both the old and
          // the new path.
          String originalPath = file.getPath();
          file = FileSystemUtilities.autoRename(file);
          TriggerUtilities.writeToLog(CopyActionMessages.getString("info.whenFileExists.rename"),Message.Severity.INFO,
                                      eventId,leaseId,originalPath,file.getPath());
          break;
        default:
          // Any constant without its own case above ends here as an IllegalStateException.
          throw new IllegalStateException();
      }
    }
    catch (FileSystemException fse)
    {
      throw new ExecutionException(fse.getMessage(), fse);
    }
    return file;
  }
  
  
  /**
   * Validate if the parameters of the method are set.
   *
   * @throws ValidationException
   */
  public void validate() throws ValidationException
  {
    // Problems are gathered into a list, so one ValidationException reports all of them at once.
    List list = new ArrayList();
    // Normalizes the raw strings before the emptiness checks below depend on them.
    prepareAttributes();
    TriggerUtilities.validateFile(domainId,"Source File",sourceFileAttribute,true,list);

    boolean copyToDir = !StringUtilities.isEmpty(destinationDirectoryAttribute);
    boolean copyToFile = !StringUtilities.isEmpty(destinationFileAttribute);
    // Having neither destination or both destinations is an error; the destination paths are
    // checked only when exactly one is set, and the empty one is passed along too.
    if (!copyToFile && !copyToDir)
      list.add(new Message(CopyActionMessages.getString("error.destinationRequired")));
    else if (copyToFile && copyToDir)
      list.add(new Message(CopyActionMessages.getString("error.onlyOneDestination")));
    else
    {
      TriggerUtilities.validateFile(domainId,"Destination File",destinationFileAttribute,false,list);
      TriggerUtilities.validateFile(domainId,"Destination Directory",destinationDirectoryAttribute,false,list);      
    }

    TriggerUtilities.validateBoolean(this,"Preserve Timestamp",preserveTimestampAttribute,false,list);
    // The text is checked against the WhenFileExists enum type.
    TriggerUtilities.validateEnum(this,"When File Exists",ATTR_WHEN_FILE_EXISTS,whenFileExistsAttribute,
                                  false,WhenFileExists.class,list);
    if (list.size() > 0) throw new ValidationException(list);
  }

  /**
   * Execution-time counterpart of validate: it resolves each attribute against the event into a
   * BaseFile, boolean or enum field, and throws at the first problem instead of collecting them.
   */
  public void internalValidate(BaseEvent event)throws ExecutionException
  {
    sourceFile = TriggerUtilities.internalValidateBaseFile(this,event,ATTR_SOURCE_FILE,sourceFileAttribute);
    boolean copyToDir = !StringUtilities.isEmpty(destinationDirectoryAttribute);
    boolean copyToFile = !StringUtilities.isEmpty(destinationFileAttribute);
    if (!copyToFile && !copyToDir)
      throw new ExecutionException(CopyActionMessages.getString("error.destinationRequired"));
    else if (copyToFile && copyToDir)
      throw new ExecutionException(CopyActionMessages.getString("error.onlyOneDestination"));
    else
    {
      // Only the chosen destination field is resolved; execute reads only that one.
      if (copyToFile)
        destinationFile = TriggerUtilities.internalValidateBaseFile(this,event,ATTR_DESTINATION_FILE,destinationFileAttribute);
      else
        destinationDirectory = TriggerUtilities.internalValidateBaseFile(this,event,ATTR_DESTINATION_DIRECTORY,destinationDirectoryAttribute);
    }

    // A null optional attribute leaves the current field value in place, so a missing
    // whenFileExists keeps the constructor's RENAME default.
    if (preserveTimestampAttribute != null)
      preserveTimestamp = TriggerUtilities.internalValidateBoolean(this,event,ATTR_PRESERVE_TIMESTAMP,preserveTimestampAttribute);
    if (whenFileExistsAttribute != null)
      whenFileExists = TriggerUtilities.internalValidateEnum(this,event,
                     ATTR_WHEN_FILE_EXISTS,whenFileExistsAttribute,WhenFileExists.class);
  }
  
  /**
   * Normalizes the source, destination and whenFileExists attributes in place; validate calls this
   * before checking them.
   */
  public void prepareAttributes()
  {
    sourceFileAttribute = TriggerUtilities.prepareAttribute(sourceFileAttribute);
    destinationFileAttribute=TriggerUtilities.prepareAttribute(destinationFileAttribute);
    destinationDirectoryAttribute=TriggerUtilities.prepareAttribute(destinationDirectoryAttribute);
    whenFileExistsAttribute=TriggerUtilities.prepareAttribute(whenFileExistsAttribute);    
  }
  
  /**
   * Requires the source to exist and be a regular file. In directory mode it creates the
   * destination directory if missing and then requires it to be a directory; in file mode it
   * rejects a destination that is an existing directory.
   */
  private void validateFileAndDestination(BaseFile source,BaseFile destination,boolean copyToDir,long eventId,int leaseId)throws ExecutionException
  {
    try
    {
      if (!sourceFile.exists())
      {
        String s = CopyActionMessages.getString("warn.fileNotFound");
        throw new ExecutionException(MessageFormat.format(s,source));
      }
      if (!sourceFile.isFile())
      {
        String s = CopyActionMessages.getString("error.fileNotFile");
        throw new ExecutionException(MessageFormat.format(s,source));
      }
      if (copyToDir)
      {
        if (!destination.exists())
        {
          TriggerUtilities.writeToLog(CopyActionMessages.getString("info.creatingDestDir"),Message.Severity.INFO,
                                      eventId,leaseId,destination);
          // mkdirs also creates missing parent directories, and a false return is reported as a
          // failure to create the directory.
          boolean folderCreated = destination.mkdirs();
          if (!folderCreated)
          {
            String s = CopyActionMessages.getString("error.creatingDestDir");
            throw new ExecutionException(MessageFormat.format(s,destination));
          }
        }
        if (!destinationDirectory.isDirectory())
        {
          String s = CopyActionMessages.getString("error.destinationNotDirectory");
          throw new ExecutionException(MessageFormat.format(s,destination));
        }
      }
      else if (destination.isDirectory())
      {
        String s = CopyActionMessages.getString("error.destinationNotFile");
        throw new ExecutionException(MessageFormat.format(s,destination));        
      }
    }
    catch (FileSystemException fse)
    {
      throw new ExecutionException(fse.getMessage(), fse);
    }
  }
}
