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
 * Renames a file within its own directory. The attribute strings are resolved per event into the
 * private fields.
 */
public class RenameAction extends Action {
    public static final String TAG_NAME = "rename";
    public static final String ATTR_SOURCE_FILE = "sourceFile";
    public static final String ATTR_NEW_NAME = "newName";
    public static final String ATTR_WHEN_FILE_EXISTS = "whenFileExists";

    public String sourceFileAttribute = null;
    public String newNameAttribute = null;
    public String whenFileExistsAttribute = null;

    private BaseFile sourceFile = null;
    private String newName = null;
    private WhenFileExists whenFileExists = null;

    /**
     * Constructor.
     *
     * @param domainId
     */
    public RenameAction(int domainId) {
        // An existing target is auto-renamed unless the whenFileExists attribute says otherwise.
        super(null, domainId);
        this.whenFileExists = WhenFileExists.RENAME;
    }

    public String getTagName() {
        return TAG_NAME;
    }

    public String getLabel() {
        return TriggerMessages.getSystemString("labRename");
    }

    public String getSourceFileAttribute() {
        return sourceFileAttribute;
    }

    public void setSourceFileAttribute(String sourceFileAttribute) {
        this.sourceFileAttribute = sourceFileAttribute;
    }

    public String getNewNameAttribute() {
        return newNameAttribute;
    }

    public void setNewNameAttribute(String newNameAttribute) {
        this.newNameAttribute = newNameAttribute;
    }

    public String getWhenFileExistsAttribute() {
        return whenFileExistsAttribute;
    }

    public void setWhenFileExistsAttribute(String whenFileExistsAttribute) {
        this.whenFileExistsAttribute = whenFileExistsAttribute;
    }

    /**
     * This method overrides the Action super class' method, and executes this action: it renames
     * the source file within its directory, honoring the "when file exists" setting.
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
            TriggerUtilities.writeToLog(RenameActionMessages.getString("info.actionStarted"), Message.Severity.INFO,
                    eventID, triggerID, this.getLabel());
            // Check our attributes
            this.internalValidate(event);
            this.validateFile(this.sourceFile, eventID, triggerID);
            TriggerUtilities.writeToLog(RenameActionMessages.getString("info.rename"), Message.Severity.INFO, eventID,
                    triggerID, this.sourceFile.getName(), this.newName);
            // The new name is resolved against the source file's parent directory, so the file
            // stays in the same folder.
            BaseFile target = this.handleWhenFileExists(this.sourceFile.getParentFile().resolve(this.newName), eventID, triggerID);
            // A null target means the STOP policy ended the action without error, so nothing was
            // renamed.
            if (target == null) {
                return null;
            }
            if (!FileSystemUtilities.rename(this.sourceFile, target, true)) {
                String errorMessage = RenameActionMessages.getString("error.failed.rename");
                throw new ExecutionException(MessageFormat.format(errorMessage, this.sourceFile, target));
            }
            TriggerUtilities.writeToLog(RenameActionMessages.getString("info.success.rename"), Message.Severity.INFO,
                    eventID, triggerID, this.sourceFile.getName(), target.getName());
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
            // if the file does not exist, then there is no need to bother
            // determining what to do in the event that it does exist
            if (!file.exists()) {
                return file;
            }
            switch (whenFileExists) {
                case RENAME:
                    // first get the name of the old file
                    String oldName = file.getName();
                    // get the new name of the file
                    file = FileSystemUtilities.autoRename(file);
                    // let the user know what we did
                    TriggerUtilities.writeToLog(RenameActionMessages.getString("info.whenFileExists.rename"),
                            Message.Severity.INFO, eventID, triggerID, oldName, file.getName());
                    // move forward with execution!
                    return file;
                case STOP:
                    // notify the user that we terminated execution
                    TriggerUtilities.writeToLog(RenameActionMessages.getString("info.whenFileExists.stop"),
                            Message.Severity.INFO, eventID, triggerID, file);
                    // the execution was terminated, but that wasn't a real
                    // failure because this was a legitimate option!
                    return null;
                case OVERWRITE:
                    // notify the user that we are overwriting the existing file
                    TriggerUtilities.writeToLog(RenameActionMessages.getString("warn.whenFileExists.overwrite"),
                            Message.Severity.WARN, eventID, triggerID, file.getPath());
                    // A failed delete is only logged as a warning, and the rename is still
                    // attempted.
                    if (!file.delete()) {
                        TriggerUtilities.writeToLog(RenameActionMessages.getString("error.failedToDelete"),
                                Message.Severity.WARN, eventID, triggerID, file);
                    }
                    // move forward with execution!
                    return file;
                case ERROR:
                    String message = MoveActionMessages.getString("error.whenFileExists.error");
                    throw new ExecutionException(MessageFormat.format(message, file));
                default:
                    throw new IllegalStateException();
            }
        } catch (FileSystemException e) {
            throw new ExecutionException(e.getMessage(), e);
        }
    }

    // ---------------------------------------------------------------------
    /**
     * This method validates the configured attributes of this action.
     */
    public void validate() throws ValidationException {
        // Every invalid attribute is collected first, so one ValidationException reports all of
        // them together.
        List elementNames = new ArrayList<>();
        this.prepareAttributes();
        TriggerUtilities.validateFile(domainId, "Source File", this.sourceFileAttribute, true, elementNames);
        // New Name is required. When File Exists is optional and otherwise keeps the RENAME
        // default.
        TriggerUtilities.validateString("New Name", this.newNameAttribute, true, false, elementNames);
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
        // A null attribute leaves the matching field unchanged, so the value from an earlier run
        // or the default stays.
        if (this.isntEmpty(this.sourceFileAttribute)) {
            this.sourceFile = TriggerUtilities.internalValidateBaseFile(this, event, ATTR_SOURCE_FILE,
                    this.sourceFileAttribute);
        }
        if (this.isntEmpty(this.newNameAttribute)) {
            this.newName = TriggerUtilities.internalValidateString(this, event, ATTR_NEW_NAME, this.newNameAttribute,
                    false);
        }
        if (this.isntEmpty(this.whenFileExistsAttribute)) {
            this.whenFileExists = TriggerUtilities.internalValidateEnum(this, event, ATTR_WHEN_FILE_EXISTS,
                    this.whenFileExistsAttribute, WhenFileExists.class);
        }
    }

    /**
     * This method prepares the raw attribute values before they are validated.
     */
    public void prepareAttributes() {
        this.sourceFileAttribute = TriggerUtilities.prepareAttribute(this.sourceFileAttribute);
        this.newNameAttribute = TriggerUtilities.prepareAttribute(this.newNameAttribute);
        this.whenFileExistsAttribute = TriggerUtilities.prepareAttribute(this.whenFileExistsAttribute);
    }

    // ---------------------------------------------------------------------
    /**
     * This method validates that the source file exists and is a file.
     *
     * @param file
     *            The file to be renamed.
     */
    private void validateFile(BaseFile file, long eventID, int triggerID) throws ExecutionException {
        try {
            String message = null;
            // file must exist
            if (!file.exists()) {
                message = RenameActionMessages.getString("warn.fileNotFound");
                throw new ExecutionException(MessageFormat.format(message, file));
            }
            // file must be a file
            if (!file.isFile()) {
                message = RenameActionMessages.getString("error.fileNotFile");
                throw new ExecutionException(MessageFormat.format(message, file));
            }
        } catch (FileSystemException e) {
            throw new ExecutionException(e.getMessage(), e);
        }
    }

    /**
     * Only null counts as empty here; an empty string still passes.
     */
    private boolean isntEmpty(Object obj) {
        if (obj == null) {
            return false;
        }
        return true;
    }
}
