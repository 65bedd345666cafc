package com.evtenia.ga.core.secureform;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionInfo;
import com.evtenia.commons.crypto.EncryptionTool;
import com.evtenia.commons.crypto.StandardEncryptionInfo;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.util.SubmitSourceType;
import com.evtenia.dpa.VariableNotFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.util.FileList;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;
import com.evtenia.ga.core.filesystem.SecureFormProjectFile;
import com.evtenia.ga.core.secureform.component.SFPropertyKey;
import com.evtenia.ga.data.db.secureform.ComponentVO;
import com.evtenia.ga.data.db.secureform.PayloadDAO;
import com.evtenia.ga.data.db.secureform.PayloadFileVO;
import com.evtenia.ga.data.db.secureform.PayloadOptionVO;
import com.evtenia.ga.data.db.secureform.PayloadResultVO;
import com.evtenia.ga.data.db.secureform.PayloadVO;
import com.evtenia.ga.data.db.secureform.PayloadVariableVO;
import com.evtenia.ga.data.db.secureform.SecureFormProjectVariableVO;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import com.evtenia.ga.projects.ProjectLocation;
import com.evtenia.ga.projects.runtime.Job;
import com.evtenia.ga.projects.runtime.JobFailedException;
import com.evtenia.ga.projects.runtime.RunUserInfo;
import com.evtenia.ga.projects.tasks.secureform.SecureFormRedirectEnum;
import com.evtenia.ga.projects.tasks.secureform.SecureFormStatusEnum;
import com.evtenia.ga.ui.admin.secureform.ValueOption;

import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.sql.Connection;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The controller to handle Payload database functionality and file handling
 */
public class PayloadController {

    private static final Logger LOGGER = LoggerFactory.getLogger(PayloadController.class);

    /**
     * Inserts a new PayloadVO into the database
     * @param session The WebUserSession of the insert request
     * @param secureFormVO The SecureFormVO that the payload is based on
     * @param user The WebUserVO submitting the payload
     * @param createDraft Whether or not the draft status should be set when inserting
     * @return The inserted PayloadVO
     * @throws DAOException An RDBMS exception occurred inserting the payload data
     * @throws CryptoException A crypto error occurred while encrypting payload data
     * @throws InvalidKeySpecException A crypto error occurred while encrypting payload data
     * @throws NoSuchAlgorithmException A crypto error occurred while encrypting payload data
     */
    protected static PayloadVO insertPayload(WebUserSession session, SecureFormVO secureFormVO, WebUserVO user,
            boolean createDraft) throws DAOException, CryptoException, NoSuchAlgorithmException, InvalidKeySpecException {
        // Init
        Connection connection = null;
        // The payload id is the UUID of a fresh encryption info, so each payload gets its own
        // encryption key, stored in encrypted form.
        PayloadVO p = new PayloadVO();
        p.setSystemName(SystemInfo.getName());
        long startTime = System.currentTimeMillis();
        try {
            connection = RDBMSDataSource.getConnection(false);

            // Setup encryption
            EncryptionInfo encryptionInfo = new StandardEncryptionInfo(SystemInfo.getProviderName());
            p.setPayloadId(encryptionInfo.getUuid());
            p.setDomainId(secureFormVO.getDomain().getId());
            if (user != null) {
                p.setCreatedBy(user.getName());
            }
            p.setEncryptionKey(encryptionInfo.getEncryptedKey());
            p.setSecureFormId(secureFormVO.getId());
            // A draft fires the create event before the insert and is not given a submit status; a
            // direct submission is marked SUBMITTED and ACTIVE.
            if (createDraft) {
                p.setStatus(PayloadStatus.DRAFT);
                String msg = MessageFormat.format(getEnglishString("info.createForm"), secureFormVO.getName());
                GHTTPSEventUtilities.fireGhttpsCreateFormSuccessful(GHTTPSService.getInstance(), session,
                        secureFormVO.getDomain().getId(), startTime, msg, p.getPayloadId());
            } else {
                p.setStatus(PayloadStatus.SUBMITTED);
                p.setSubmitStatus(PayloadSubmitStatus.ACTIVE);
            }
            p.setSubmittedOn(new Timestamp(System.currentTimeMillis()));
            // Set secureform backup
            p.setSfTitle(secureFormVO.getTitle());
            p.setSfInstructions(secureFormVO.getInstructions());
            // Setup variables
            p.setVariables(getPayloadVariablesFromForm(secureFormVO, encryptionInfo.getUuid()));
            // Insert
            PayloadDAO.insertPayload(connection, p, createDraft);
            // The variables and options are written in the same transaction as the payload row, so
            // a failure rolls back both.
            insertVariables(connection, p);
            RDBMSDataSource.commit(connection);
        } catch (DAOException | CryptoException e) {
            String msg = MessageFormat.format(getEnglishString("error.createForm"), secureFormVO.getName());
            GHTTPSEventUtilities.fireGhttpsCreateFormFailed(GHTTPSService.getInstance(), session,
                    secureFormVO.getDomain().getId(), startTime, msg, p.getPayloadId());
            RDBMSDataSource.rollback(connection);

            // Only DAO and crypto errors fire the failure event and roll back; any other exception
            // leaves through the finally, which only closes the connection.
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
        return p;
    }

    /**
     * Inserts a temporary PayloadVO into the database
     * @param session The WebUserSession of the insert request
     * @param secureFormVO The SecureFormVO that the payload is based on
     * @param user The WebUserVO submitting the payload
     * @return The inserted PayloadVO
     * @throws DAOException An RDBMS exception occurred inserting the payload data
     * @throws CryptoException A crypto error occurred while encrypting payload data
     * @throws InvalidKeySpecException A crypto error occurred while encrypting payload data
     * @throws NoSuchAlgorithmException A crypto error occurred while encrypting payload data
     */
    protected static PayloadVO insertTempPayload(WebUserSession session, SecureFormVO secureFormVO, WebUserVO user)
            throws DAOException, CryptoException, InvalidKeySpecException, NoSuchAlgorithmException {
        // Init
        Connection connection = null;
        PayloadVO p = new PayloadVO();
        p.setSystemName(SystemInfo.getName());
        long startTime = System.currentTimeMillis();
        try {
            connection = RDBMSDataSource.getConnection(false);

            // Setup encryption
            EncryptionInfo encryptionInfo = new StandardEncryptionInfo(SystemInfo.getProviderName());
            p.setPayloadId(encryptionInfo.getUuid());
            p.setDomainId(secureFormVO.getDomain().getId());
            if (user != null) {
                p.setCreatedBy(user.getName());
            }
            p.setEncryptionKey(encryptionInfo.getEncryptedKey());
            p.setSecureFormId(secureFormVO.getId());
            // A temporary payload has no variables; the success event fires only after the commit.
            p.setStatus(PayloadStatus.TEMPORARY);
            // Set secureform backup
            p.setSfTitle(secureFormVO.getTitle());
            p.setSfInstructions(secureFormVO.getInstructions());
            // Insert
            PayloadDAO.insertTempPayload(connection, p);
            RDBMSDataSource.commit(connection);
            String msg = MessageFormat.format(getEnglishString("info.createForm"), secureFormVO.getName());
            GHTTPSEventUtilities.fireGhttpsCreateFormSuccessful(GHTTPSService.getInstance(), session,
                    secureFormVO.getDomain().getId(), startTime, msg, p.getPayloadId());
        } catch (DAOException | CryptoException e) {
            String msg = MessageFormat.format(getEnglishString("error.createForm"), secureFormVO.getName());
            GHTTPSEventUtilities.fireGhttpsCreateFormFailed(GHTTPSService.getInstance(), session,
                    secureFormVO.getDomain().getId(), startTime, msg, p.getPayloadId());
            RDBMSDataSource.rollback(connection);

            throw e;
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
        return p;
    }

    /**
     * Inserts a file as a PayloadFileVO into the database
     * @param file The PayloadFileVO to insert
     * @throws DAOException An RDBMS exception occurred inserting the file
     */
    protected static void insertPayloadFile(PayloadFileVO file) throws DAOException {
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection(false);
            PayloadDAO.insertFile(connection, file);
            RDBMSDataSource.commit(connection);
        } catch (DAOException e) {
            RDBMSDataSource.rollback(connection);
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Updates the size of a file
     * @param size The size to update to
     * @param payloadId The payload id that the file belongs to
     * @param fileName The file name
     * @throws DAOException An RDBMS exception occurred updating the file size
     */
    protected static void updatePayloadFileSize(long size, String payloadId, String fileName) throws DAOException {
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection(false);
            PayloadDAO.updateFileSize(connection, size, payloadId, fileName);
            RDBMSDataSource.commit(connection);
        } catch (DAOException e) {
            RDBMSDataSource.rollback(connection);
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Updates the payload that needs to be edited in the back end
     * @param secureFormVO The payload's secure form
     * @param payloadId The payload id to update
     * @param createDraft Whether or not the payload should be submitted or a draft
     * @return The updated PayloadVO
     * @throws DAOException An RDBMS exception occurred updating the draft
     */
    protected static PayloadVO updatePayload(SecureFormVO secureFormVO, String payloadId, boolean createDraft)
            throws DAOException {
        // Init
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection(false);
            // Get payload from id
            PayloadVO p = PayloadDAO.getDetails(connection, payloadId);
            // Set variables and options based on what was submitted
            p.setVariables(getPayloadVariablesFromForm(secureFormVO, payloadId));
            // Update secure form title and instructions
            p.setSfTitle(secureFormVO.getTitle());
            p.setSfInstructions(secureFormVO.getInstructions());
            p.setSystemName(SystemInfo.getName());
            if (!createDraft) {
                p.setStatus(PayloadStatus.SUBMITTED);
                p.setSubmitStatus(PayloadSubmitStatus.ACTIVE);
                Date date = new Date();
                p.setSubmittedOn(new Timestamp(date.getTime()));
            } else {
                p.setStatus(PayloadStatus.DRAFT);
            }
            // Commit update
            PayloadDAO.updatePayload(connection, p, createDraft);
            // Delete variables and options data first, then re-insert them
            PayloadDAO.deletePayloadOptions(connection, payloadId);
            PayloadDAO.deletePayloadVariables(connection, payloadId);
            insertVariables(connection, p);
            // Commit insertions
            RDBMSDataSource.commit(connection);
            return p;
        } catch (DAOException e) {
            RDBMSDataSource.rollback(connection);
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Updates a payload by setting its modified date to the current timestamp
     * @param payloadId The payload to update
     * @throws DAOException An RDBMS exception occurred updating the database
     */
    protected static void updatePayloadModifiedDate(String payloadId) throws DAOException {
        Connection connection = null;
        try {
            // A default connection with no explicit commit, so this update depends on that
            // connection's auto-commit to take effect.
            connection = RDBMSDataSource.getConnection();
            PayloadDAO.updatePayloadModifiedDate(connection, payloadId);
        } catch (DAOException e) {
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Updates a payload's job id
     * @param payloadId The payload to update
     * @param jobId The job id
     * @throws DAOException An RDBMS exception occurred updating the data payload data
     */
    protected static void updatePayload(String payloadId, long jobId) throws DAOException {
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection();
            PayloadDAO.updatePayload(connection, payloadId, jobId);
        } catch (DAOException e) {
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Submits a payload to process the job based on the secure form and result output files
     * @param payload The payload to submit
     * @param secureForm The secure form of the payload
     * @param session The WebUserSession of the requesting user
     * @param draft Whether or not the payload is a draft
     * @return The SecureForm response
     * @throws DAOException An RDBMS exception occurred updating payload data
     * @throws JobFailedException The job ended in a FAILED status
     * @throws FileSystemException A file system exception occurred creating the payload output directory
     */
    protected static SecureFormResponseWrapper submitPayload(PayloadVO payload, SecureFormVO secureForm,
            WebUserSession session, boolean draft) throws DAOException, JobFailedException, FileSystemException {
        return submitPayload(payload, secureForm, session, SubmitSourceType.SECUREFORM, draft);
    }

    /**
     * Submits a payload to process the job based on the secure form and result output files
     * @param payload The payload to submit
     * @param secureForm The secure form of the payload
     * @param session The WebUserSession of the requesting user
     * @param submitSourceType The SubmitSourceType of the payload
     * @param draft Whether or not the payload is a draft
     * @return The SecureForm response
     * @throws DAOException An RDBMS exception occurred updating payload data
     * @throws JobFailedException The job ended in a FAILED status
     * @throws FileSystemException A file system exception occurred creating the payload output directory
     */
    protected static SecureFormResponseWrapper submitPayload(PayloadVO payload, SecureFormVO secureForm,
            WebUserSession session, SubmitSourceType submitSourceType, boolean draft)
            throws DAOException, JobFailedException, FileSystemException {
        // Variables passed to the project
        HashMap<String, Object> variables = new HashMap<>(payload.getVariables().size());
        // Populate map variables
        for (SecureFormProjectVariableVO v : secureForm.getProjectVariables()) {
            variables.put(v.getName(), v.getValue());
        }
        // Stores variable to map to, initialized with component ids to add variables to nested maps recursively
        Map<String, Object> componentIds = new HashMap<>();
        for (PayloadVariableVO var : payload.getVariables()) {
            // Variables with a parent id are nested under the map or list that was registered in
            // componentIds when their group variable was processed.
            if (var.getParentId() != null) {
                Object variableListOrMap = componentIds.get(var.getParentId());
                if (variableListOrMap instanceof Map<?, ?>) {
                    addVariableToMap(payload, (Map<String, Object>) variableListOrMap, var, componentIds);
                } else {
                    // The parent is a repeating group stored as a list, so the variable goes into
                    // the map at its parent index; this relies on the group variable being earlier
                    // in the list than its children, so the entry in componentIds already exists.
                    addVariableToMap(payload, (Map<String, Object>) ((List<?>) variableListOrMap).get(var.getParentIndex()),
                            var, componentIds);
                }
            } else {
                addVariableToMap(payload, variables, var, componentIds);
            }
        }

        // Account for files
        PayloadVariable f = new PayloadVariable(payload, getPayloadDirectory(payload.getPayloadId()), session, draft);
        variables.put("form", f);

        SecureFormResponseWrapper response = new SecureFormResponseWrapper();

        // Run the job
        Connection connection = null;
        JobFailedException jobFailedException = null;
        Job job = null;
        long startTime = System.currentTimeMillis();
        try {
            // A JobFailedException is held back so that the failed status can be written to the
            // database and the failure event fired before it is rethrown.
            try {
                job = com.evtenia.ga.projects.runtime.Runtime.getInstance().executeProject(
                        new ProjectLocation(secureForm.getProjectLocation(), secureForm.getDomain()),
                        new RunUserInfo(secureForm.getRunUser(), secureForm.getUserPassword()), 5,
                        5, null, variables, false, secureForm.getJobName(), submitSourceType,
                        secureForm.getId(), -1, secureForm.getName(), new PayloadJobIDHandler(payload));
            } catch (JobFailedException e) {
                jobFailedException = e;
            }
            // Update job status
            connection = RDBMSDataSource.getConnection();
            // If the job fails, an exception is thrown by the task
            if (jobFailedException != null) {
                PayloadDAO.updatePayload(connection, payload.getPayloadId(), PayloadSubmitStatus.FAILED);
                String msg = MessageFormat.format(getEnglishString("error.submitForm"), secureForm.getName(),
                        jobFailedException.getMessage());
                GHTTPSEventUtilities.fireGhttpsSubmitFormFailed(GHTTPSService.getInstance(), session,
                        secureForm.getDomain().getId(), startTime, msg, payload.getPayloadId());
                // Just throw it on
                throw jobFailedException;
            }
            // Get Secure Form response data
            try {
                String formStatus = (String) job.getProject().getVariableValue("SecureFormStatus");
                if (!StringUtilities.isEmpty(formStatus)) {
                    response.setSecureFormStatus(SecureFormStatusEnum.parse(formStatus));
                }
            } catch (VariableNotFoundException e) {
                response.setSecureFormStatus(SecureFormStatusEnum.SUCCESSFUL);
            }
            // The secure form message
            try {
                response.setSecureFormMessage((String) job.getProject().getVariableValue("SecureFormMessage"));
            } catch (VariableNotFoundException e) {
                // The value wasn't set. Nothing to do.
            }
            // Get the redirect type
            try {
                String redirect = (String) job.getProject().getVariableValue("SecureFormRedirect");
                if (!StringUtilities.isEmpty(redirect)) {
                    response.setRedirect(SecureFormRedirectEnum.parse(redirect));
                }
            } catch (VariableNotFoundException e) {
                response.setRedirect(SecureFormRedirectEnum.DEFAULT);
            }
            // The next form, if one is specified
            try {
                String nextForm = (String) job.getProject().getVariableValue("SecureFormNextForm");
                if (!StringUtilities.isEmpty(nextForm)) {
                    response.setNextForm(nextForm);
                }
            } catch (VariableNotFoundException e) {
                // The value wasn't set. Nothing to do.
            }
            try {
                Object url = job.getProject().getVariableValue("SecureFormRedirectURL");
                // Only URL values are used; a redirect URL variable of any other type is ignored.
                if (url instanceof URL) {
                    response.setRedirectUrl(((URL) url).toString());
                }
            } catch (VariableNotFoundException e) {
                // The value wasn't set. Nothing to do.
            }
            // Only an ERROR form status marks the submission as FAILED; any other status,
            // including none, is stored as SUCCESSFUL.
            PayloadSubmitStatus status = PayloadSubmitStatus.SUCCESSFUL;
            if (response.getSecureFormStatus() == SecureFormStatusEnum.ERROR) {
                status = PayloadSubmitStatus.FAILED;
            }
            // If an output file was added to the temp directory
            if (f.isOutputDirectoryCreated()) {
                List<PayloadFileVO> outputFiles = new ArrayList<>();
                BaseFile[] files = f.getOutputDirectory().listFiles();
                Set<String> ids = new HashSet<>(files.length);
                // Draw random UUIDs into a set until it holds one distinct id per output file, so
                // no two files can share a file id even if a draw repeats; e.g. 3 files need at
                // least 3 draws.
                while (ids.size() != files.length) {
                    ids.add(UUID.randomUUID().toString());
                }
                // The set is only a pool of distinct ids; iteration order does not matter because
                // each id is just handed to the next file in turn.
                Iterator<String> it = ids.iterator();
                // Store files in return object and insert into the database
                for (int i = 0; i < files.length; i++) {
                    PayloadFileVO payloadFile = new PayloadFileVO();
                    payloadFile.setFileName(files[i].getName());
                    payloadFile.setFileSize(files[i].getSize());
                    payloadFile.setFileType(SFFileType.OUTPUT);
                    payloadFile.setFileId(it.next());
                    payloadFile.setPayloadId(payload.getPayloadId());
                    outputFiles.add(payloadFile);
                    PayloadDAO.insertFile(connection, payloadFile);
                }
                response.setOutputFiles(outputFiles);
            }
            // Update the status of the payload
            PayloadDAO.updatePayload(connection, payload.getPayloadId(), status);
            // The success event is fired only for an explicit SUCCESSFUL status; any other status,
            // including null, fires the failure event with the project's message.
            if (response.getSecureFormStatus() == SecureFormStatusEnum.SUCCESSFUL) {
                String msg = MessageFormat.format(getEnglishString("info.submitForm"), secureForm.getName());
                GHTTPSEventUtilities.fireGhttpsSubmitFormSuccessful(GHTTPSService.getInstance(), session,
                        secureForm.getDomain().getId(), startTime, msg, payload.getPayloadId());
            } else {
                String msg = MessageFormat.format(getEnglishString("error.submitForm"), secureForm.getName(),
                        response.getSecureFormMessage());
                GHTTPSEventUtilities.fireGhttpsSubmitFormFailed(GHTTPSService.getInstance(), session,
                        secureForm.getDomain().getId(), startTime, msg, payload.getPayloadId());
            }
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
        return response;
    }

    /**
     * Converts one stored payload variable into the value passed to the project: a group becomes a
     * map or a list of maps, a selection becomes its option values, a file upload becomes a
     * FileList, and a textbox becomes a string or an indexed list.
     */
    private static void addVariableToMap(PayloadVO payload, Map<String, Object> variables, PayloadVariableVO var,
            Map<String, Object> componentIds) throws FileSystemException {
        Object variableValue = null;
        if (var.getType().equals(SFComponentType.COMPONENT_GROUP)) {
            // Each occurrence of an indexed group adds a new empty map to the group's list, so the
            // occurrences must arrive in index order for the positions to line up with the
            // children's parent indices.
            if (var.getIndex() != null) {
                List<Object> list = (List<Object>) variables.get(var.getVariableName());
                if (list == null) {
                    list = new ArrayList<>();
                    variables.put(var.getVariableName(), list);
                    componentIds.put(var.getComponentId(), list);
                }
                list.add(new PayloadVariableMap());
            } else {
                PayloadVariableMap groupMap = new PayloadVariableMap();
                variables.put(var.getVariableName(), groupMap);
                componentIds.put(var.getComponentId(), groupMap);
            }
        } else if (var.getOptions() != null && var.getOptions().size() > 0) {
            // Add options to list
            List<String> options = new ArrayList<>(var.getOptions().size());
            for (PayloadOptionVO option : var.getOptions()) {
                options.add(option.getOptionValue());
            }
            // For multi-selects the value is a list of all the options
            if (var.getType() == SFComponentType.MULTI_CHECKBOX) {
                variables.put(var.getVariableName(), new PayloadVariableList(options));
            } else {
                // If the index is set, store as list
                if (var.getIndex() != null) {
                    PayloadVariableList varList = (PayloadVariableList) variables.get(var.getVariableName());
                    if (varList == null) {
                        varList = new PayloadVariableList();
                        variables.put(var.getVariableName(), varList);
                    }
                    // Only the first selected option is used for an indexed single selection; its
                    // slot is placed by index, with gaps padded.
                    insertElement(varList, options.get(0), var.getIndex());
                } else {
                    // The projects model dropdowns as single options, add only first selected option
                    variables.put(var.getVariableName(), options.get(0));
                }
            }
        } else if (var.getType() == SFComponentType.FILE_UPLOAD) {
            // Add file variable
            int numberOfFiles = (var.getFiles() == null ? 0 : var.getFiles().size());
            FileList files = new FileList(numberOfFiles);
            // Create file names with id subdirectory, if files exist for this component
            if (numberOfFiles > 0) {
                // Using File.separator won't work for all OSes when File is stored as a String, and paths are stored
                // as Strings in the database
                ServiceFile fullFilePath = getPayloadDirectory(payload.getPayloadId()).resolve(var.getComponentId());
                for (PayloadFileVO payloadFile : var.getFiles()) {
                    BaseFile f = new SecureFormProjectFile(fullFilePath, payloadFile.getFileName(), payload);
                    files.add(f);
                    // File.listFiles will produce objects with only the file name. Retain base dir.
                    f.setBaseDir(fullFilePath);
                }
            }
            variables.put(var.getVariableName(), files);
        } else if (var.getType() == SFComponentType.MULTI_CHECKBOX) {
            // Add empty list when no options were selected
            variables.put(var.getVariableName(), new PayloadVariableList());
        } else {
            // Input textbox
            if (var.getIndex() != null) {
                // If the index is set, store as list
                PayloadVariableList varList = (PayloadVariableList) variables.get(var.getVariableName());
                if (varList == null) {
                    varList = new PayloadVariableList();
                    variables.put(var.getVariableName(), varList);
                }
                insertElement(varList, var.getVariableValue(), var.getIndex());
            } else {
                variableValue = var.getVariableValue();
                variables.put(var.getVariableName(), variableValue);
            }
        }
    }

    /**
     * Inserts an element at a certain index in the list, repeatedly adding empty string elements to fill in the needed
     * indices
     * @param varList The list to add the element to
     * @param value The value of the element
     * @param index The index
     */
    private static void insertElement(PayloadVariableList varList, String value, int index) {
        while (index >= varList.size()) {
            varList.add("");
        }
        varList.set(index, value);
    }

    /**
     * Deletes all temporary drafts and files, belonging to the specified web user id
     * @param webUserId The web user id to delete drafts by
     * @throws DAOException An RDBMS exception occurred deleting drafts
     */
    protected static void deleteTempDrafts(String webUserId) throws DAOException, FileSystemException {
        Connection connection = null;
        List<String> deletedIds = new ArrayList<>();
        try {
            connection = RDBMSDataSource.getConnection(false);
            // Delete database data first
            List<String> tempIds = PayloadDAO.getWebUserTempPayloadIds(connection, webUserId);
            for (String id : tempIds) {
                // Each temporary payload is committed on its own, so one failure is rolled back
                // and logged without stopping the rest.
                try {
                    PayloadDAO.deletePayloadFiles(connection, id);
                    PayloadDAO.deletePayload(connection, id);
                    RDBMSDataSource.commit(connection);
                    deletedIds.add(id);
                } catch (Exception e) {
                    RDBMSDataSource.rollback(connection);
                    // Log this since this is not handled by a HTTPS error handler
                    LOGGER.error(e.getMessage(), e);
                }
            }
        } catch (DAOException e) {
            RDBMSDataSource.rollback(connection);
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
        // Delete files on file system next
        for (String id : deletedIds) {
            try {
                deleteFiles(id);
            } catch (Exception e) {
                // Log this since this is not handled by a HTTPS error handler
                LOGGER.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Deletes the temporary payloads whose ids are the map's keys; the map values are not used.
     * Each delete is committed on its own, and files are removed afterwards for the ones that
     * succeeded.
     */
    protected static void deleteTempDrafts(Map<String, PayloadVO> users) throws DAOException, FileSystemException {
        Connection connection = null;
        List<String> deletedIds = new ArrayList<>();
        try {
            connection = RDBMSDataSource.getConnection(false);
            for (Map.Entry<String, PayloadVO> map : users.entrySet()) {
                String id = map.getKey();
                try {
                    PayloadDAO.deletePayloadFiles(connection, id);
                    PayloadDAO.deletePayload(connection, id);
                    RDBMSDataSource.commit(connection);
                    deletedIds.add(id);
                } catch (Exception e) {
                    RDBMSDataSource.rollback(connection);
                    // Log this since this is not handled by a HTTPS error handler
                    LOGGER.error(e.getMessage(), e);
                }
            }
        } catch (DAOException e) {
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
        // Delete files on file system next
        for (String id : deletedIds) {
            try {
                deleteFiles(id);
            } catch (Exception e) {
                // Log this since this is not handled by a HTTPS error handler
                LOGGER.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Removes the payload's whole directory, including the per-component subdirectories.
     */
    private static void deleteFiles(String payloadId) throws FileSystemException {
        ServiceFile fileDir = getPayloadDirectory(payloadId);
        FileSystemUtilities.delete(fileDir, true);
    }

    /**
     * Each variable's id is set to its position in the list, and its options are inserted under
     * that same position, which is how options are linked back to their variable.
     */
    private static void insertVariables(Connection connection, PayloadVO payload) throws DAOException {
        for (int i = 0; i < payload.getVariables().size(); i++) {
            PayloadVariableVO existingVar = payload.getVariables().get(i);
            // Ids restart from 0 on every insert; this is why updatePayload deletes the old
            // variables and options before inserting them again.
            existingVar.setId(i);
            PayloadDAO.insertVariable(connection, existingVar);
            // Insert options associated with this variable if exists
            if (payload.getVariables().get(i).getOptions().size() > 0) {
                for (PayloadOptionVO option : existingVar.getOptions()) {
                    PayloadDAO.insertOption(connection, option, i);
                }
            }
        }
    }

    /**
     * Builds the payload variables from the input components of a SecureFormVO
     * 
     * @param secureFormVO The secure form to build the variables from
     * @param payloadId The payload's id
     * @return A list of PayloadVariableVOs generated from form data
     */
    private static List<PayloadVariableVO> getPayloadVariablesFromForm(SecureFormVO secureFormVO, String payloadId) {
        // Builds one variable per value. Repeating components carry their value position as the
        // index, while non-repeating ones carry no index, because older payloads may hold several
        // values for them.
        List<PayloadVariableVO> variables = new ArrayList<>();
        for (ComponentVO comp : SFComponentFactory.getInputComponentVOsWithRepeatingElements(secureFormVO)) {
            // Textbox variables, where the value is user submitted data
            if (comp.getValues() != null && comp.getSelectedOptions() == null
                    && (comp.getValues().length != 0)) {
                for (int i = 0; i < comp.getValues().length; i++) {
                    // Check if the component is repeating, and if the index needs to be set
                    if (comp.isRepeating()) {
                        // The index of this variable is set
                        variables.add(buildVariable(payloadId, comp, comp.getValues()[i], i));
                    } else {
                        // Non-repeating variable, can't derive index by variable array length, old payloads will have
                        // more than one value
                        variables.add(buildVariable(payloadId, comp, comp.getValues()[i], null));
                    }
                }
            } else {
                // File and selection variables
                if (comp.isRepeating()) {
                    // Handle old dropdowns selections which had incorrect selections set, after adding dropdown option
                    // select to a secure form which already had user submissions
                    if (comp.getType() == SFComponentType.DROPDOWN && comp.getValues() != null) {
                        for (int i = 0; i < comp.getValues().length; i++) {
                            // Find selected option to create value option
                            boolean selectionFound = false;
                            for (ValueOption option : comp.getOptions()) {
                                if (comp.getValues()[i] != null
                                        && comp.getValues()[i].equalsIgnoreCase(option.getValue())) {
                                    List<ValueOption> selectedOptions = new ArrayList<>();
                                    selectedOptions.add(option);
                                    // The selection is written back onto the shared component
                                    // before buildVariable reads it, so each index's variable gets
                                    // only its own option.
                                    comp.setSelectedOptions(selectedOptions);
                                    variables.add(buildVariable(payloadId, comp, "", i));
                                    selectionFound = true;
                                    break;
                                }
                            }
                            // If no selection found, create one from the stored value
                            if (!selectionFound && comp.getValues()[i] != null) {
                                ValueOption option = new ValueOption();
                                option.setLabel(
                                        comp.getValues()[i].substring(0, Math.min(comp.getValues()[i].length(), 100)));
                                option.setValue(comp.getValues()[i]);
                                List<ValueOption> selectedOptions = new ArrayList<>();
                                selectedOptions.add(option);
                                comp.setSelectedOptions(selectedOptions);
                                variables.add(buildVariable(payloadId, comp, "", i));
                            }
                        }
                    } else {
                        // Other repeating selections and file uploads produce a single variable at
                        // index 0.
                        variables.add(buildVariable(payloadId, comp, "", 0));
                    }
                } else {
                    // Non-repeating selections and files uploads
                    variables.add(buildVariable(payloadId, comp, "", (Integer) null));
                }
            }
        }
        return variables;
    }

    private static PayloadVariableVO buildVariable(String payloadId, ComponentVO comp, String value, Integer index) {
        List<PayloadOptionVO> options = null;
        String variableValue = null;
        PayloadVariableVO var = new PayloadVariableVO();
        var.setComponentId(comp.getComponentId());
        var.setPayloadId(payloadId);
        var.setType(comp.getType());
        Map<String, String> settings = comp.getSettings();
        // The options are built with the component's variable name so that each option row names
        // its variable.
        options = getPayloadOptionsFromForm(comp, payloadId, settings.get(SFPropertyKey.VARIABLE_NAME.getKey()));
        var.setOptions(options);
        var.setVariableName(settings.get(SFPropertyKey.VARIABLE_NAME.getKey()));
        var.setComponentLabel(settings.get(SFPropertyKey.LABEL.getKey()));
        // File upload and group variables carry no value; only value-bearing components are
        // encrypted, and an empty value is never encrypted.
        if (comp.getType() != SFComponentType.FILE_UPLOAD && comp.getType() != SFComponentType.COMPONENT_GROUP) {
            boolean encrypt = Boolean.valueOf(settings.get(SFPropertyKey.ENCRYPT_DATA.getKey()));
            variableValue = value;
            if (encrypt && StringUtilities.isNotEmpty(value)) {
                // If encryption fails, the error is logged and rethrown, so no plaintext value is
                // stored for a variable marked as encrypted.
                try {
                    variableValue = EncryptionTool.encryptPassword(value);
                } catch (CryptoException e) {
                    LOGGER.error(e.getMessage(), e);
                    throw new IllegalStateException(e.getMessage(), e);
                }
            }
            var.setVariableValue(variableValue);
            var.setDataEncrypted(encrypt);
        }
        // Need to set both indices here if repeating, one is for the index as it appears to the user to be set within
        // the component group, and the other is to let functions know which subform index it belongs to, and whether or
        // not data should be loaded in a list for the components within the group
        var.setIndex(index);
        // A group index, when present, replaces the value index passed in, so children inside a
        // repeated group take the group occurrence as their index.
        if (comp.getComponentGroupIndex() != null) {
            var.setIndex(comp.getComponentGroupIndex());
        }
        var.setParentId(comp.getInputParentId());
        var.setParentIndex(comp.getInputParentIndex());
        return var;
    }

    private static List<PayloadOptionVO> getPayloadOptionsFromForm(ComponentVO comp, String payloadId,
            String variableName) {
        List<PayloadOptionVO> options = new ArrayList<>();
        PayloadOptionVO option = null;
        if (comp.getSelectedOptions() != null) {
            for (ValueOption selectedOption : comp.getSelectedOptions()) {
                option = new PayloadOptionVO();
                option.setComponentId(comp.getComponentId());
                if (selectedOption.getLabel() != null) {
                    // Option labels are cut to at most 100 characters; e.g. a 150-character label
                    // keeps its first 100.
                    option.setOptionLabel(
                            selectedOption.getLabel().substring(0, Math.min(selectedOption.getLabel().length(), 100)));
                }
                option.setOptionValue(selectedOption.getValue());
                option.setPayloadId(payloadId);
                option.setVariableName(variableName);
                options.add(option);
            }
        }
        return options;
    }

    /**
     * Returns a payload's details
     * @param payloadId The payload
     * @return The PayloadVO
     * @throws DAOException An RDBMS exception occurred getting the data
     */
    protected static PayloadVO getPayloadDetails(String payloadId) throws DAOException {
        Connection connection = null;
        PayloadVO p = null;
        try {
            connection = RDBMSDataSource.getConnection();
            p = PayloadDAO.getDetails(connection, payloadId);
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
        return p;
    }

    /**
     * Returns a list of PayloadVOs basic details given a PayloadSearchRequest
     * @param request The search criteria
     * @return The list of payload details
     * @throws DAOException An RDBMS exception occurred querying the data
     */
    protected static List<PayloadVO> getPayloads(PayloadSearchRequest request) throws DAOException {
        List<PayloadVO> payloads = new ArrayList<>();
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection();
            payloads = PayloadDAO.getPayloads(connection, request);
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
        return payloads;
    }

    /**
     * Returns the count of a list of PayloadVOs given a PayloadSearchRequest
     * @param request The search criteria
     * @return The total payload count
     * @throws DAOException An RDBMS exception occurred querying the data
     */
    protected static int getPayloadCount(PayloadSearchRequest request) throws DAOException {
        Connection connection = null;
        int count = 0;
        try {
            connection = RDBMSDataSource.getConnection();
            count = PayloadDAO.getPayloadCount(connection, request);
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
        return count;
    }

    /**
     * Retrieves a list of payload data variables. This method also fetches options and files data
     * @param payloadId The id of the payload to get variables from
     * @param onlyPlaintextVariables Whether or not to only fetch non-encrypted variables, or all variables
     * @return payloadVariables A list of payload data variables
     * @throws DAOException An RDBMS exception occurred querying the database
     */
    protected static List<PayloadVariableVO> getPayloadVariables(String payloadId, boolean onlyPlaintextVariables)
            throws DAOException {
        Connection connection = null;
        List<PayloadVariableVO> payloadVariables = new ArrayList<>();
        try {
            connection = RDBMSDataSource.getConnection();
            payloadVariables = PayloadDAO.getPayloadVariables(connection, payloadId, onlyPlaintextVariables);
            for (PayloadVariableVO v : payloadVariables) {
                v.setOptions(
                        PayloadDAO.getPayloadSelectedOptions(connection, payloadId, v.getComponentId(), v.getId()));
                v.setFiles(PayloadDAO.getPayloadFiles(connection, payloadId, v.getComponentId(), SFFileType.INPUT));
            }
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
        return payloadVariables;
    }

    /**
     * Returns the number of files stored for a payload component
     * @param payloadId The payload id
     * @param componentId The component id
     * @param fileType The SFFileType
     * @return The number of files uploaded to a file upload component
     * @throws DAOException An RDBMS exception occurred querying the file count
     */
    protected static int getPayloadFileCount(String payloadId, String componentId, SFFileType fileType)
            throws DAOException {
        Connection connection = null;
        int fileCount = 0;
        try {
            connection = RDBMSDataSource.getConnection();
            fileCount = PayloadDAO.getPayloadFileCount(connection, payloadId, componentId, fileType);
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
        return fileCount;
    }

    /**
     * Returns a list of the results sent to a user's inbox
     * @param request The PayloadResultSearchRequest used to search the results
     * @return A list of PayloadResultVOs
     * @throws DAOException An RDBMS exception occurred querying the database
     */
    protected static List<PayloadResultVO> getPayloadResults(PayloadResultSearchRequest request) throws DAOException {
        List<PayloadResultVO> results = new ArrayList<>();
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection();
            results = PayloadDAO.getPayloadResults(connection, request);
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
        return results;
    }

    /**
     * Returns a total number of payload results that can appear in a user's inbox
     * @param request The PayloadResultSearchRequest used to search the results
     * @return The number of payload results
     * @throws DAOException An RDBMS exception occurred querying the database
     */
    protected static int getPayloadResultCount(PayloadResultSearchRequest request) throws DAOException {
        Connection connection = null;
        int count = 0;
        try {
            connection = RDBMSDataSource.getConnection();
            count = PayloadDAO.getPayloadResultCount(connection, request);
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
        return count;
    }

    /**
     * Deletes the payloads and their data, from the database and file system
     * @param session The WebUserSession of the user requesting the delete
     * @param domainId The domain the payloads are associated with
     * @param payloadIds The ids of the payloads to delete
     * @throws Exception A file system or RDBMS exception occurred deleting the payloads
     */
    protected static void deletePayloads(WebUserSession session, int domainId, List<String> payloadIds)
            throws Exception {
        Connection connection = null;
        long startTime = System.currentTimeMillis();
        List<String> deletedPayloads = new ArrayList<>();
        List<String> failedDeletedPayloads = new ArrayList<>();
        try {
            connection = RDBMSDataSource.getConnection(false);
            // Each payload is deleted in its own commit, so a failure rolls back only that payload
            // and the loop goes on.
            for (String payloadId : payloadIds) {
                try {
                    // Options and variables are deleted before files and the payload row, which
                    // lets the child rows go before the parent.
                    PayloadDAO.deletePayloadOptions(connection, payloadId);
                    PayloadDAO.deletePayloadVariables(connection, payloadId);
                    PayloadDAO.deletePayloadFiles(connection, payloadId);
                    PayloadDAO.deletePayload(connection, payloadId);
                    RDBMSDataSource.commit(connection);
                    deletedPayloads.add(payloadId);
                } catch (Exception e) {
                    RDBMSDataSource.rollback(connection);
                    LOGGER.error(e.getMessage(), e);
                    failedDeletedPayloads.add(payloadId);
                }
            }
        } catch (DAOException e) {
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
        for (String payloadId : deletedPayloads) {
            try {
                deleteFiles(payloadId);
                String msg = getEnglishString("info.deleteForm");
                GHTTPSEventUtilities.fireGhttpsDeleteFormSuccessful(GHTTPSService.getInstance(), session, domainId,
                        startTime, msg, payloadId);
            } catch (Exception e) {
                // Log this since this is not handled by a HTTPS error handler
                LOGGER.error(e.getMessage(), e);
            }
        }
        // Payloads that failed to delete fire the delete failed event, with its default remark.
        for (String payloadId : failedDeletedPayloads) {
            GHTTPSEventUtilities.fireGhttpsDeleteFormFailed(GHTTPSService.getInstance(), session, domainId,
                    startTime, null, payloadId);
        }
    }

    /**
     * Deletes the payload and its data, from the database and file system
     * @param session The WebUserSession of the user requesting the delete
     * @param domainId The domain the payload is associated with
     * @param payloadId The payload id of the payload to delete
     * @throws Exception A file system or RDBMS exception occurred deleting the payload
     */
    protected static void deletePayload(WebUserSession session, int domainId, String payloadId) throws Exception {
        Connection connection = null;
        long startTime = System.currentTimeMillis();
        try {
            connection = RDBMSDataSource.getConnection(false);
            PayloadDAO.deletePayloadOptions(connection, payloadId);
            PayloadDAO.deletePayloadVariables(connection, payloadId);
            PayloadDAO.deletePayloadFiles(connection, payloadId);
            PayloadDAO.deletePayload(connection, payloadId);
            RDBMSDataSource.commit(connection);
        } catch (DAOException e) {
            RDBMSDataSource.rollback(connection);
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
        // The database rows are already committed; a failure to remove files is only logged, and
        // the delete event fires anyway.
        try {
            deleteFiles(payloadId);
        } catch (Exception e) {
            // Log this since this is not handled by a HTTPS error handler
            LOGGER.error(e.getMessage(), e);
        }
        String msg = getEnglishString("info.deleteForm");
        GHTTPSEventUtilities.fireGhttpsDeleteFormSuccessful(GHTTPSService.getInstance(), session, domainId, startTime,
                msg, payloadId);
    }

    /**
     * Deletes a PayloadFileVO file from the database
     * @param payloadId The payload id that the file belongs to
     * @param fileName The name of the file to delete
     * @throws DAOException An RDBMS exception occurred deleting the file
     */
    protected static void deletePayloadFile(String payloadId, String fileName) throws DAOException {
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection();
            PayloadDAO.deletePayloadFile(connection, payloadId, fileName);
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Retrieves a list of output files associated with a payload from the backend
     * @param payloadId The payload to retrieve output files from
     * @return A list of PayloadFileVOs
     * @throws DAOException An RDBMS exception occurred getting the files
     */
    protected static List<PayloadFileVO> getOutputFiles(String payloadId) throws DAOException {
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection();
            return PayloadDAO.getPayloadFiles(connection, payloadId, null, SFFileType.OUTPUT);
        } catch (DAOException e) {
            RDBMSDataSource.rollback(connection);
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Purges all SECUREFORMS which were submitted before a specific date
     * @param sentBefore The date to compare with each payload's submittedOn field on. Any payload with a date before
     *                       this date will be deleted
     * @return The number of payloads deleted
     * @throws DAOException An RDBMS exception occurred deleting payload data
     */
    protected static int purgePayloads(Date sentBefore) throws DAOException {
        List<String> deletedPayloadIds = new ArrayList<>();
        Connection connection = null;
        try {
            // This uses a default connection with no explicit commit or rollback, so each delete
            // takes effect on its own and a failed payload may be left partly deleted.
            connection = RDBMSDataSource.getConnection();
            List<String> payloads = PayloadDAO.getSubmittedPayloadIds(connection, sentBefore);
            // Delete payload data
            for (String id : payloads) {
                try {
                    PayloadDAO.deletePayloadOptions(connection, id);
                    PayloadDAO.deletePayloadVariables(connection, id);
                    PayloadDAO.deletePayloadFiles(connection, id);
                    PayloadDAO.deletePayload(connection, id);
                    deletedPayloadIds.add(id);
                } catch (Exception e) {
                    LOGGER.error(e.getMessage(), e);
                }
            }
        } catch (DAOException e) {
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
        // File directories are removed only for payloads whose rows were all deleted without
        // error.
        for (String id : deletedPayloadIds) {
            try {
                deleteFiles(id);
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
            }
        }
        return deletedPayloadIds.size();
    }

    /**
     * Checks for abandoned forms. Temporary forms are deleted with their files, interrupted forms are updated
     * @param droppedNode The node that needs to be updated. null indicates a normal check for all nodes
     */
    protected static void checkForAbandonedForms(String droppedNode) {
        Connection connection = null;
        String payloadId = null;
        PayloadVO payload = null;
        String message = null;
        List<String> deletedIdCollection = new ArrayList<>();
        int updatedTokenCount = 0;

        // An empty node name means all nodes are checked; the node name fills the message
        // placeholder either way.
        if (StringUtilities.isEmpty(droppedNode)) {
            message = SecureFormsMessages.getSystemString("info.checkAbandonedForms");
        } else {
            message = SecureFormsMessages.getSystemString("info.nodeDroppedCheckAbandonedForms");
        }
        message = MessageFormat.format(message, droppedNode);
        LOGGER.info(message);

        try {
            connection = RDBMSDataSource.getConnection(false);
            // Temporary payloads are removed one commit at a time, and after that unfinished
            // payloads are marked as interrupted in a separate commit.
            List<String> tempIds = PayloadDAO.getTempPayloadIds(connection, droppedNode);
            // Delete temporary forms with file uploads
            for (String id : tempIds) {
                try {
                    PayloadDAO.deletePayloadFiles(connection, id);
                    PayloadDAO.deletePayload(connection, id);
                    RDBMSDataSource.commit(connection);
                    deletedIdCollection.add(id);
                } catch (Exception e) {
                    RDBMSDataSource.rollback(connection);
                    LOGGER.error(e.getMessage(), e);
                }
            }
            // Update payloads which had been interrupted
            updatedTokenCount = PayloadDAO.updatePayloadsAsInterupted(connection, droppedNode);
            RDBMSDataSource.commit(connection);
        } catch (DAOException e) {
            RDBMSDataSource.rollback(connection);
            LOGGER.error(e.getMessage(), e);
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
        for (String id : deletedIdCollection) {
            try {
                deleteFiles(id);
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
            }
        }
        message = MessageFormat.format(SecureFormsMessages.getSystemString("info.updateAbandonedForms"), updatedTokenCount);
        LOGGER.info(message);
    }

    /**
     * Returns a ServiceFile representing the directory where files are stored for a payload
     * @param payload The PayloadVO the ServiceFile is associated with
     * @return The ServiceFile
     * @throws FileSystemException A file system error occurred getting the file
     */
    protected static ServiceFile getPayloadDirectory(PayloadVO payload) throws FileSystemException {
        return getPayloadDirectory(payload.getPayloadId());
    }

    /**
     * Returns a ServiceFile representing the directory where files are stored for a payload
     * @param payloadId The id of the payload the ServiceFile is associated with
     * @return The ServiceFile
     * @throws FileSystemException A file system error occurred getting the file
     */
    private static ServiceFile getPayloadDirectory(String payloadId) throws FileSystemException {
        // Each payload's files are kept in a directory named by its payload id under the forms
        // directory.
        return SecureFormsSettings.getInstance().getFormsDirectory().resolve(payloadId);
    }

    /**
     * Retrieves a string from the payload messages resource bundle
     * @param key The key in the properties file
     * @return The string
     */
    private static String getEnglishString(String key) {
        // Messages come from the PayloadMessages bundle in the admin interface locale; a missing
        // key makes ResourceBundle throw MissingResourceException.
        return ResourceBundle.getBundle("com.evtenia.ga.webclient.PayloadMessages", SystemInfo.getAdminInterfaceLocale())
                .getString(key);
    }
}
