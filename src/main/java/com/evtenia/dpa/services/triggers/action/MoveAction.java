package com.evtenia.dpa.services.triggers.action;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.services.events.BaseEvent;
import com.evtenia.dpa.services.triggers.TriggerMessages;
import com.evtenia.dpa.services.triggers.TriggerUtilities;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Trigger action that moves a file into a destination directory.
 */
public class MoveAction extends Action {
    public static final String TAG_NAME = "move";
    public static final String ATTR_SOURCE_FILE = "sourceFile";
    public static final String ATTR_DESTINATION_DIRECTORY = "destinationDirectory";
    public static final String ATTR_WHEN_FILE_EXISTS = "whenFileExists";

    public String sourceFileAttribute = null;
    public String destinationDirectoryAttribute = null;
    public String whenFileExistsAttribute = null;

    private BaseFile sourceFile = null;
    private BaseFile destinationDirectory = null;
    private WhenFileExists whenFileExists = null;

    /**
     * Constructor.
     *
     * @param domainId
     */
    public MoveAction(int domainId) {
        // An existing target is auto-renamed unless the whenFileExists attribute says otherwise.
        super(null, domainId);
        this.whenFileExists = WhenFileExists.RENAME;
    }

    public String getTagName() {
        return TAG_NAME;
    }

    public String getLabel() {
        return TriggerMessages.getSystemString("labMove");
    }

    public String getSourceFileAttribute() {
        return sourceFileAttribute;
    }

    public void setSourceFileAttribute(String sourceFileAttribute) {
        this.sourceFileAttribute = sourceFileAttribute;
    }

    public String getDestinationDirectoryAttribute() {
        return destinationDirectoryAttribute;
    }

    public void setDestinationDirectoryAttribute(String destinationDirectoryAttribute) {
        this.destinationDirectoryAttribute = destinationDirectoryAttribute;
    }

    public String getWhenFileExistsAttribute() {
        return whenFileExistsAttribute;
    }

    public void setWhenFileExistsAttribute(String whenFileExistsAttribute) {
        this.whenFileExistsAttribute = whenFileExistsAttribute;
    }

    /**
     * This method overrides the Action super class' method, and executes this action: it moves the
     * source file into the destination directory, honoring the "when file exists" setting.
     *
     * @param event
     *            the event that the trigger was fired on
     * @param triggerID
     *            the id of the trigger that this action belongs to
     * @return null
     * @throws ExecutionException
     */
    public Object execute(BaseEvent event, int triggerID) throws ExecutionException {
        try {
            long eventID = event.getId();
            // announce the beginning of the operation
            TriggerUtilities.writeToLog(MoveActionMessages.getString("info.actionStarted"), Message.Severity.INFO,
                    eventID, triggerID, this.getLabel());

            // Check our attributes
            this.internalValidate(event);
            // The target keeps the source file's name inside the destination directory.
            BaseFile newFile = destinationDirectory.resolve(sourceFile.getName());
            // announce what this action will do
            TriggerUtilities.writeToLog(MoveActionMessages.getString("info.moving"), Message.Severity.INFO, eventID,
                    triggerID, sourceFile, newFile);
            // Validation runs before the when-file-exists check, so a missing destination
            // directory is created before its contents are checked.
            this.validateFileAndDirectory(sourceFile, destinationDirectory, eventID, triggerID);
            // ---------------------------------------------------------------------
            // check to see if a file with the same name and location
            // already exists before continuing
            // ---------------------------------------------------------------------
            newFile = this.handleWhenFileExists(newFile, eventID, triggerID);
            // A null target means the STOP policy ended the action without error, so nothing was
            // moved.
            if (newFile == null) {
                // technically this wasn't a failure, but there is nothing to move
                return null;
            }
            // The last argument is passed as true to the rename utility; a false return becomes an
            // ExecutionException naming both paths.
            if (!FileSystemUtilities.rename(sourceFile, newFile, true)) {
                String errorMessage = MessageFormat.format(MoveActionMessages.getString("error.failed"),
                        sourceFile, newFile);
                throw new ExecutionException(errorMessage);
            }
            TriggerUtilities.writeToLog(MoveActionMessages.getString("info.success"), Message.Severity.INFO, eventID,
                    triggerID, sourceFile, newFile);
            return null;
        } catch (FileSystemException e) {
            throw new ExecutionException(e.getMessage(), e);
        }
    }

    /**
     * Returns the file to write to, a renamed alternative, or null to stop. It throws when the
     * policy is ERROR and the target already exists.
     */
    private BaseFile handleWhenFileExists(BaseFile file, long eventID, int triggerID) throws ExecutionException {
        try {
            // if the file DOES not exist, then there is no need to bother
            // determining what to do in the event that it does exist
            if (!file.exists()) {
                return file;
            }
            switch (whenFileExists) {
                case RENAME:
                    // first get the name of the old file
                    String oldPath = file.getPath();
                    // get the new name of the file
                    file = FileSystemUtilities.autoRename(file);
                    // let the user know what we did
                    TriggerUtilities.writeToLog(MoveActionMessages.getString("info.whenFileExists.rename"),
                            Message.Severity.INFO, eventID, triggerID, oldPath, file.getPath());
                    // move forward with execution!
                    return file;
                case STOP:
                    // notify the user that we terminated execution
                    TriggerUtilities.writeToLog(MoveActionMessages.getString("info.whenFileExists.stop"),
                            Message.Severity.INFO, eventID, triggerID, file);
                    // the execution was terminated, but that wasn't a real
                    // failure because this was a legitimate option!
                    return null;
                case OVERWRITE:
                    // notify the user that we are overwriting the existing file
                    TriggerUtilities.writeToLog(MoveActionMessages.getString("warn.whenFileExists.overwrite"),
                            Message.Severity.WARN, eventID, triggerID, file.getPath());
                    // A failed delete is only logged as a warning; the move is still attempted,
                    // and the rename call decides the outcome.
                    if (!file.delete()) {
                        TriggerUtilities.writeToLog(MoveActionMessages.getString("error.failedToDelete"),
                                Message.Severity.WARN, eventID, triggerID, file);
                    }
                    // move forward with execution!
                    return file;
                case ERROR:
                    String errorMessage = MessageFormat.format(MoveActionMessages.getString("error.whenFileExists.error"),
                            file);
                    throw new ExecutionException(errorMessage);
                default:
                    throw new IllegalStateException();
            }
        } catch (FileSystemException e) {
            throw new ExecutionException(e.getMessage(), e);
        }
    }

    /**
     * This method validates the configured attributes of this action.
     */
    public void validate() throws ValidationException {
        // Every invalid attribute is collected first, so one ValidationException reports all of
        // them together.
        List elementNames = new ArrayList<>();
        this.prepareAttributes();
        TriggerUtilities.validateFile(domainId, "Source File", this.sourceFileAttribute, true, elementNames);
        TriggerUtilities.validateFile(domainId, "Destination Directory", this.destinationDirectoryAttribute, true, elementNames);
        // When File Exists is optional; when it is absent, the RENAME default from the constructor
        // stays in effect.
        TriggerUtilities.validateEnum(this, "When File Exists", ATTR_WHEN_FILE_EXISTS, this.whenFileExistsAttribute,
                false, WhenFileExists.class, elementNames);
        if (elementNames.size() > 0) {
            throw new ValidationException(elementNames);
        }
    }

    /**
     * This method is where the internal variables of this class are loaded, based on the local
     * attributes, resolved against the given event.
     *
     * @param event
     *            the event that the trigger was fired on
     */
    public void internalValidate(BaseEvent event) throws ExecutionException {
        this.sourceFile = TriggerUtilities.internalValidateBaseFile(this, event, ATTR_SOURCE_FILE, this.sourceFileAttribute);
        this.destinationDirectory = TriggerUtilities.internalValidateBaseFile(this, event, ATTR_DESTINATION_DIRECTORY,
                this.destinationDirectoryAttribute);
        // A null attribute keeps the previous or default policy instead of resetting it.
        if (this.whenFileExistsAttribute != null) {
            this.whenFileExists = TriggerUtilities.internalValidateEnum(this, event, ATTR_WHEN_FILE_EXISTS,
                    this.whenFileExistsAttribute, WhenFileExists.class);
        }
    }

    /**
     * This method prepares the raw attribute values before they are validated.
     */
    public void prepareAttributes() {
        this.sourceFileAttribute = TriggerUtilities.prepareAttribute(this.sourceFileAttribute);
        this.destinationDirectoryAttribute = TriggerUtilities.prepareAttribute(this.destinationDirectoryAttribute);
        this.whenFileExistsAttribute = TriggerUtilities.prepareAttribute(this.whenFileExistsAttribute);
    }

    // ---------------------------------------------------------------------
    /**
     * This method validates that source file exists, is a file, and destination directory exists
     * (creating it if needed), is a directory.
     *
     * @param sourceFile
     *            The file to be moved.
     * @param destDir
     *            The directory to move to.
     * @exception ExecutionException
     *                thrown if any validation fails
     */
    private void validateFileAndDirectory(BaseFile sourceFile, BaseFile destDir, long eventID, int triggerID)
            throws ExecutionException {
        String message = null;
        try {
            // ***** Validate sourceFile start *****
            // sourceFile must exist
            if (!sourceFile.exists()) {
                message = MoveActionMessages.getString("warn.fileNotFound");
                throw new ExecutionException(MessageFormat.format(message, sourceFile));
            }
            // sourceFile must be a file
            if (!sourceFile.isFile()) {
                message = MoveActionMessages.getString("error.fileNotFile");
                throw new ExecutionException(MessageFormat.format(message, sourceFile));
            }
            // A missing destination is created together with any missing parent directories, and
            // this is logged before the attempt.
            if (!destDir.exists()) {
                TriggerUtilities.writeToLog(MoveActionMessages.getString("info.creatingDestDir"), Message.Severity.INFO,
                        eventID, triggerID, destDir);

                if (!destDir.mkdirs()) {
                    message = MoveActionMessages.getString("error.creatingDestDir");
                    throw new ExecutionException(MessageFormat.format(message, destDir));
                }
            }
            // destinationDirectory must be a directory
            if (!destinationDirectory.isDirectory()) {
                message = MoveActionMessages.getString("error.destinationNotDirectory");
                throw new ExecutionException(MessageFormat.format(message, destDir));
            }
        } catch (FileSystemException e) {
            throw new ExecutionException(e.getMessage(), e);
        }
    }
}
