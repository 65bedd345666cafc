/*
 * Loads, saves, deletes and searches PeSIT file templates together with their partner links, and
 * turns a template into a ready transfer context when a partner asks to send or receive a file. A
 * transfer request goes through verifyAndBuildTransferRequest, which finds the template by name,
 * domain and transfer type and checks that the calling partner is linked to it.
 * buildTransferContext then copies the template's format settings into a new context and calls
 * buildFileTemplateIO, which evaluates the template path with the variables from
 * buildPathVariableContainer, resolves the local file and opens its stream. Failures become a
 * PeSITException through buildException, which also fires a send-failed or receive-failed event on
 * the PeSIT session found by the partner's host and port. Each database method opens its own
 * connection and closes it in a finally block or try-with-resources.
 */
package com.evtenia.ga.core.pesit;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.VariableNotFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.DataType;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.contentscan.GlobalContentScanService;
import com.evtenia.dpa.services.filesystem.ServiceTransferInfo;
import com.evtenia.dpa.services.triggers.action.EventVariable;
import com.evtenia.dpa.util.WebUserSessionUtilities;
import com.evtenia.ga.core.GenericSearchResults;
import com.evtenia.ga.core.PopupVariable;
import com.evtenia.ga.core.auditlog.pesit.PesitEventUtilities;
import com.evtenia.ga.core.common.FilterRequest;
import com.evtenia.ga.core.encfolders.EncryptedFolderCache;
import com.evtenia.ga.core.expressions.PesitExpressionEvaluator;
import com.evtenia.ga.core.expressions.PesitVariableContainer;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;
import com.evtenia.ga.core.pesit.impl.PesitPartnerContextImpl;
import com.evtenia.ga.core.pesit.impl.PesitUserSession;
import com.evtenia.ga.core.pesit.impl.TransferContextImpl;
import com.evtenia.ga.core.services.pesit.PesitSessionManager;
import com.evtenia.ga.core.variable.StaticVariable;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.pesit.DataEncodingType;
import com.evtenia.ga.data.db.pesit.FileStructureType;
import com.evtenia.ga.data.db.pesit.FileTemplateDAO;
import com.evtenia.ga.data.db.pesit.FileTemplateVO;
import com.evtenia.ga.data.db.pesit.PesitCompressionType;
import com.evtenia.ga.data.db.pesit.PesitPartnerDAO;
import com.evtenia.ga.data.db.pesit.PesitPartnerTemplateDAO;
import com.evtenia.ga.data.db.pesit.PesitPartnerVO;
import com.evtenia.ga.data.db.pesit.PesitTransferType;
import com.evtenia.ga.data.db.pesit.RecordFormatType;
import com.evtenia.ga.data.db.pesit.StorageUnitType;
import com.evtenia.ga.service.shared.SharedServiceFactory;
import com.evtenia.ga.ui.core.datamodel.LazyDataUtilities;
import com.otonet_lab.interfaces.contexts.TransferContext;
import com.otonet_lab.interfaces.enums.CompressionType;
import com.otonet_lab.interfaces.enums.DataEncoding;
import com.otonet_lab.interfaces.enums.FileStructure;
import com.otonet_lab.interfaces.enums.RecordFormat;
import com.otonet_lab.interfaces.enums.StorageUnit;
import com.otonet_lab.interfaces.enums.TransferPriority;
import com.otonet_lab.interfaces.enums.TransferType;
import com.otonet_lab.interfaces.errors.PeSITErrorCode;
import com.otonet_lab.interfaces.errors.PeSITException;
import com.otonet_lab.interfaces.errors.PeSITPhase;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The file template controller.
 */
public class FileTemplateController
{
    /**
     * Variable names shared by buildPathVariableContainer, which fills them when a template path
     * is evaluated, and getStaticVariables/getEventVariables, which offer the same names in the
     * UI; renaming one changes both sides and any stored template path that uses the old name.
     */
    public static final String ENVIRONMENT_VAR = "system.environment";
    public static final String USER_NAME_VAR = "event.userName";
    public static final String DATE_VAR = "event.pesit.date";
    public static final String TIME_VAR = "event.pesit.time";
    public static final String TEMPLATE_NAME_VAR = "event.pesit.templateName";
    public static final String SERVER_ID_VAR = "event.pesit.serverId";
    public static final String REQUESTER_ID_VAR = "event.pesit.requesterId";
    public static final String PRECONNECT_ID_VAR = "event.pesit.preconnectId";
    public static final String FILE_LABEL_VAR = "event.pesit.fileLabel";
    public static final String FREE_TEXT_VAR = "event.pesit.freeText";

    /**
     * Returns the templates of the given domains in one read on a short-lived connection; partner
     * links are not loaded here, unlike the single-template lookups below.
     */
    protected static List<FileTemplateVO> getFileTemplates(List<DomainVO> domains) throws DAOException
    {
        Connection conn = null;
        try
        {
            conn = RDBMSDataSource.getConnection();
            return FileTemplateDAO.getFileTemplates(conn, domains);
        }
        finally
        {
            RDBMSDataSource.closeConnection(conn);
        }
    }

    /**
     * Loads one template by id and fills its partner id list from the link table on the same
     * connection, so the returned object carries both the template row and its associations.
     */
    protected static FileTemplateVO getFileTemplate(int id) throws DAOException
    {
        Connection conn = null;
        FileTemplateVO ft = null;
        try
        {
            conn = RDBMSDataSource.getConnection();
            ft = FileTemplateDAO.getDetails(conn, id);
            ft.setPartners(PesitPartnerTemplateDAO.getAssociatedPartnerIDs(conn, id));
            return ft;
        }
        finally
        {
            RDBMSDataSource.closeConnection(conn);
        }
    }

    /**
     * Finds a FileTemplate by a passed name, domain id and transfer type.
     *
     * @param name         name of FileTemplate to find
     * @param domainId     parent domain's id
     * @param type         transferType
     * @return found FileTemplate
     * @throws DAOException
     */
    protected static FileTemplateVO getFileTemplate(String name, int domainId, PesitTransferType type) throws DAOException
    {
        // Unlike the id lookup, a missing template is allowed here: null is returned as is and the
        // partner lookup is skipped.
        Connection conn = null;
        FileTemplateVO ft = null;
        try
        {
            conn = RDBMSDataSource.getConnection();
            ft = FileTemplateDAO.getDetails(conn, name, domainId, type);
            if (ft != null)
                ft.setPartners(PesitPartnerTemplateDAO.getAssociatedPartnerIDs(conn, ft.getId()));
            return ft;
        }
        finally
        {
            RDBMSDataSource.closeConnection(conn);
        }
    }

    /**
     * Persist the file template file in the database.
     *
     * @param session  the user logged in session
     * @param ftvo     the file template file to persist
     * @throws DAOException when a DB problem occurred
     */
    protected static void save(UserSession session, FileTemplateVO ftvo) throws DAOException
    {
        Connection conn = null;
        try
        {
            // Opened with false and ended by an explicit commit or rollback, so the template row
            // and its partner links are written as one unit.
            conn = RDBMSDataSource.getConnection(false);
            // An id of 0 marks a template that has not been stored yet; any other id is treated as
            // an update of an existing row.
            boolean isNew = ftvo.getId() == 0;
            if (isNew)
            {
                ftvo.setCreatedBy(session.getUserName());
                ftvo.setModifiedBy(session.getUserName());
                // The generated id is used for the partner links first and copied into the value
                // object afterwards, so callers see the new id only after both inserts succeed.
                int id = FileTemplateDAO.insert(conn, ftvo);
                PesitPartnerTemplateDAO.associatePartners(conn, id, ftvo.getPartners());
                ftvo.setId(id);
            }
            else
            {
                ftvo.setModifiedBy(session.getUserName());
                FileTemplateDAO.update(conn, ftvo);
                // Partner links are replaced, not merged: every old association is deleted and the
                // current list is inserted again, so a partner removed from the list loses access.
                PesitPartnerTemplateDAO.deletePartners(conn, ftvo.getId());
                PesitPartnerTemplateDAO.associatePartners(conn, ftvo.getId(), ftvo.getPartners());
            }
            RDBMSDataSource.commit(conn);
        }
        catch (DAOException ex)
        {
            // Only a DAOException triggers the rollback; it is then rethrown unchanged so callers
            // still see the database error.
            RDBMSDataSource.rollback(conn);
            throw ex;
        }
        finally
        {
            RDBMSDataSource.closeConnection(conn);
        }
    }

    /**
     * Deletes the file template from the database.
     *
     * @param id the file template id
     * @throws DAOException when a DB problem occurred
     */
    protected static void deleteFileTemplate(int id) throws DAOException
    {
        Connection conn = null;
        try
        {
            conn = RDBMSDataSource.getConnection(false);
            // The partner links are removed before the template row, so no association is left
            // pointing at a template id that no longer exists; both deletes commit together.
            PesitPartnerTemplateDAO.deletePartners(conn, id);
            FileTemplateDAO.delete(conn, id);
            RDBMSDataSource.commit(conn);
        }
        catch (DAOException ex)
        {
            RDBMSDataSource.rollback(conn);
            throw ex;
        }
        finally
        {
            RDBMSDataSource.closeConnection(conn);
        }
    }

    /**
     * Verifies and Builds the transfer context associated to a Pesit partner.
     *
     * @param impl            the Pesit partner
     * @param name            the file template name
     * @param type            the Pesit transfer type (SEND or RECEIVE)
     * @param localTransferId the transfer id
     * @param fileLabel       the file label (optional for receive)
     * @param freeText        the transfer free text (optional for receive)
     * @return the transfer context
     * @throws PeSITException when no template found matching the passed parameters
     *                        or when no file or target directory associated to the template
     *                        or when access to the template file not authorized
     */
    protected static TransferContext verifyAndBuildTransferRequest(PesitPartnerContextImpl impl, String name,
                PesitTransferType type, int localTransferId, String fileLabel, String freeText, TransferPriority priority) throws PeSITException
    {
        // The template is looked up in the domain of the partner's web user, so the same template
        // name can exist separately in other domains.
        int domainId = impl.getWebUserVO().getDomain().getId();
        Connection conn = null;
        FileTemplateVO ft;
        // Copies kept only for failure events; for SEND they are replaced by the template's label
        // and free text once the template is known, so events report what the template would have
        // sent.
        String internalFileLabel = fileLabel;
        String internalFreeText = freeText;

        try
        {
            conn = RDBMSDataSource.getConnection();

            try
            {
                ft = FileTemplateDAO.getDetails(conn, name, domainId, type);

                // A null result and a NoDataFoundException are handled the same way below: if a
                // template with this name exists in the domain but for the other transfer type,
                // the error is MESSAGE_NOT_ACCEPTED; if no template of that name exists at all, it
                // is UNKNOWN_PARTY.
                if (ft == null)
                {
                    if (FileTemplateDAO.getFileTemplateCount(conn, name, domainId) > 0)
                    {
                        throw buildException("Transfer type " + type.toString() + " not supported for template " + name, PeSITErrorCode.MESSAGE_NOT_ACCEPTED,
                                    type, impl, name, internalFileLabel, internalFreeText, localTransferId);
                    }
                    throw buildException("Template name not found", PeSITErrorCode.UNKNOWN_PARTY, type, impl, name, internalFileLabel, internalFreeText, localTransferId);
                }
            }
            catch (DAOException ex)
            {
                if ((Object) ex instanceof NoDataFoundException)
                {
                    if (FileTemplateDAO.getFileTemplateCount(conn, name, domainId) > 0)
                    {
                        throw buildException("Transfer type " + type.toString() + " not supported for template " + name, PeSITErrorCode.MESSAGE_NOT_ACCEPTED,
                                    type, impl, name, internalFileLabel, internalFreeText, localTransferId);
                    }
                    throw buildException("Template name not found", PeSITErrorCode.UNKNOWN_PARTY, type, impl, name, internalFileLabel, internalFreeText, localTransferId);
                }
                // Any other database error goes to the outer catch, which reports it with error
                // code OTHER.
                throw ex;
            }

            if (type == PesitTransferType.SEND)
            {
                internalFileLabel = ft.getFileLabel();
                internalFreeText = ft.getFreeText();
            }

            // Access check: the partner is allowed only if its id is among the template's linked
            // partner ids. For example links [3, 7] and partner 7 load partner 7; partner 5 leaves
            // pvo null and is rejected as UNAUTHORIZED_CALLER.
            List<Integer> partnerIds = PesitPartnerTemplateDAO.getAssociatedPartnerIDs(conn, ft.getId());
            PesitPartnerVO pvo = null;
            for (int pID : partnerIds)
            {
                if (impl.getPartnerId() == pID)
                {
                    pvo = PesitPartnerDAO.getDetails(conn, impl.getPartnerId());
                }
            }

            if (pvo == null)
            {
                throw buildException("Partner " + impl.getPartnerName() + " does not have access to template " + ft.getName(),
                            PeSITErrorCode.UNAUTHORIZED_CALLER, type, impl, name, internalFileLabel, internalFreeText, localTransferId);
            }

            // The caller's original label and free text are passed on, not the internal copies;
            // buildTransferContext only uses them for RECEIVE, and for SEND buildFileTemplateIO
            // takes them from the template.
            return buildTransferContext(impl, ft, type, localTransferId, fileLabel, freeText, priority);
        }
        catch (DAOException e)
        {
            // Wraps the database error through the Exception form of buildException, which keeps
            // the original exception as cause and fires the matching failed event.
            throw buildException(e, PeSITErrorCode.OTHER, type, impl, name, internalFileLabel, internalFreeText);
        }
        finally
        {
            RDBMSDataSource.closeConnection(conn);
        }
    }


    /**
     * Builds a Pesit exception and fires the event.
     */
    private static PeSITException buildException(String msg, PeSITErrorCode pec, PesitTransferType type, PesitPartnerContextImpl impl, String name,
                String fileLabel, String freeText, int localTransferId)
    {
        // The PeSIT session is looked up by the partner's host and port; the failed event is fired
        // on that session so it is tied to the right connection.
        InetSocketAddress address = new InetSocketAddress(impl.getHostName(), impl.getPortNumber());
        PesitUserSession s = PesitSessionManager.getInstance().get(address);

        TransferContextImpl pctx = new TransferContextImpl();
        pctx.setServerId(impl.getServerId());
        pctx.setRequesterId(impl.getRequesterId());
        pctx.setApplicationName(name);
        pctx.setInternalFileLabel(fileLabel);
        pctx.setInternalUserMessage(freeText);

        // SEND failures are reported in the F_SELECT phase and also carry the transfer id; RECEIVE
        // failures are reported in F_CREATE with only the local transfer id set. The returned
        // exception is not thrown here; callers throw it.
        if (type == PesitTransferType.SEND)
        {
            pctx.setTransferId(localTransferId);
            pctx.setLocalTransferId(localTransferId);
            PesitEventUtilities.fireSendFailedEvent(s, pec, PeSITPhase.F_SELECT, System.currentTimeMillis(), msg, pctx);
            return new PeSITException(msg, pec, PeSITPhase.F_SELECT);
        }
        pctx.setLocalTransferId(localTransferId);
        PesitEventUtilities.fireReceiveFailedEvent(s, pec, PeSITPhase.F_CREATE, System.currentTimeMillis(), msg, pctx);
        return new PeSITException(msg, pec, PeSITPhase.F_CREATE);
    }

    /**
     * Builds a PesitException and fires the event.
     */
    private static PeSITException buildException(Exception ex, PeSITErrorCode errorCode, PesitTransferType transferType, PesitPartnerContextImpl pck,
                String applicationName, String internalFileLabel, String internalFreeText)
    {
        // Keeps the original exception as cause and reuses its message both for the PeSITException
        // and for the fired event; the phase follows the same SEND/F_SELECT, RECEIVE/F_CREATE rule
        // as the message form above.
        PeSITException pex = new PeSITException(ex.getMessage(), ex);
        pex.setErrorCode(errorCode);

        InetSocketAddress address = new InetSocketAddress(pck.getHostName(), pck.getPortNumber());
        PesitUserSession s = PesitSessionManager.getInstance().get(address);

        TransferContextImpl pctx = new TransferContextImpl();
        pctx.setServerId(pck.getServerId());
        pctx.setRequesterId(pck.getRequesterId());
        pctx.setApplicationName(applicationName);
        pctx.setInternalFileLabel(internalFileLabel);
        pctx.setInternalUserMessage(internalFreeText);

        if (transferType == PesitTransferType.SEND)
        {
            pex.setPhase(PeSITPhase.F_SELECT);
            PesitEventUtilities.fireSendFailedEvent(s, errorCode, pex.getPhase(), System.currentTimeMillis(), ex.getMessage(), pctx);
        }
        else
        {
            pex.setPhase(PeSITPhase.F_CREATE);
            PesitEventUtilities.fireReceiveFailedEvent(s, errorCode, pex.getPhase(), System.currentTimeMillis(), ex.getMessage(), pctx);
        }
        return pex;
    }

    /**
     * Builds the transfer context for the passed file template and opens
     * the file to send or to receive.
     *
     * @param pck             the Pesit context
     * @param ft              the file template applicable to the transfer
     * @param transferType    the transferType
     * @param transferId      the localTransferId
     * @param internalFileLabel      the file label
     * @param internalFreeText      the free text
     * @return the transfer context
     * @throws PeSITException when not able to resolve or open the file of the template
     */
    protected static TransferContextImpl buildTransferContext(PesitPartnerContextImpl pck, FileTemplateVO ft, PesitTransferType transferType, int transferId,
                String internalFileLabel, String internalFreeText, TransferPriority priority) throws PeSITException
    {
        // A fresh context per transfer; every template setting is copied into it before
        // buildFileTemplateIO runs, because that step reads the transfer type from this context.
        TransferContextImpl pctx = new TransferContextImpl();

        //We set file name and label at the end when we construct the file template IO
        if (transferId > 0)
        {
            if (transferType == PesitTransferType.SEND)
            {
                pctx.setTransferId(transferId);
                pctx.setLocalTransferId(transferId);
            }
            else
                pctx.setLocalTransferId(transferId);
        }

        if (transferType == PesitTransferType.SEND)
        {
            pctx.setTransferType(TransferType.SEND);
        }
        else
        {
            pctx.setTransferType(TransferType.RECEIVE);

            // Only for RECEIVE are the caller's label and free text stored, and only when not
            // empty; they later become path variables and are checked for parent-directory
            // segments.
            if (StringUtilities.isNotEmpty(internalFileLabel))
                pctx.setInternalFileLabel(internalFileLabel);

            if (StringUtilities.isNotEmpty(internalFreeText))
                pctx.setInternalUserMessage(internalFreeText);
        }

        pctx.setApplicationName(ft.getName());
        pctx.setRequesterId(pck.getRequesterId());
        pctx.setServerId(pck.getServerId());
        pctx.setMaximumMessageLength(ft.getMaximumDataBlockLength());
        pctx.setPriority(priority);

        // Each template enum is mapped onto the protocol enum, and any value not matched
        // explicitly falls to the last branch: BINARY encoding, no compression, kilobyte storage
        // unit, variable record format and fixed-record file structure.
        if (ft.getDataEncodingType() == DataEncodingType.ASCII)
        {
            pctx.setDataEncoding(DataEncoding.ASCII);
            pctx.setLocalDataEncoding(DataEncoding.ASCII);
        }
        else if (ft.getDataEncodingType() == DataEncodingType.EBCDIC)
        {
            pctx.setDataEncoding(DataEncoding.EBCDIC);
            pctx.setLocalDataEncoding(DataEncoding.EBCDIC);
        }
        else
        {
            pctx.setDataEncoding(DataEncoding.BINARY);
            pctx.setLocalDataEncoding(DataEncoding.BINARY);
        }

        if (ft.getCompressionType() == PesitCompressionType.HORIZONTAL)
        {
            pctx.setCompressionType(CompressionType.HORIZONTAL);
        }
        else if (ft.getCompressionType() == PesitCompressionType.VERTICAL)
        {
            pctx.setCompressionType(CompressionType.VERTICAL);
        }
        else if (ft.getCompressionType() == PesitCompressionType.BOTH)
        {
            pctx.setCompressionType(CompressionType.BOTH);
        }
        else
        {
            pctx.setCompressionType(CompressionType.NONE);
        }

        if (ft.getStorageUnitType() == StorageUnitType.ARTICLE)
            pctx.setStorageUnit(StorageUnit.ARTICLES);
        else
            pctx.setStorageUnit(StorageUnit.KILOBYTES);

        if (ft.getRecordFormatType() == RecordFormatType.FIXED)
            pctx.setRecordFormat(RecordFormat.FIXED);
        else
            pctx.setRecordFormat(RecordFormat.VARIABLE);

        if (ft.getFileStructureType() == FileStructureType.STREAM)
            pctx.setLocalFileStructure(FileStructure.STREAM);
        else if (ft.getFileStructureType() == FileStructureType.VARIABLE_TEXT)
            pctx.setLocalFileStructure(FileStructure.VARIABLE_TEXT);
        else if (ft.getFileStructureType() == FileStructureType.FIXED_TEXT)
            pctx.setLocalFileStructure(FileStructure.FIXED_TEXT);
        else if (ft.getFileStructureType() == FileStructureType.VARIABLE_RECORD)
            pctx.setLocalFileStructure(FileStructure.VARIABLE_RECORD);
        else
            pctx.setLocalFileStructure(FileStructure.FIXED_RECORD);


        // The same record length is used for the negotiated and the local value, and the
        // translation table id is fixed whatever the data encoding is.
        pctx.setRecordLength(ft.getRecordLength());
        pctx.setLocalRecordLength(ft.getRecordLength());
        pctx.setLocalTranslationTableId("ASCII-CP500");

        // Build the template file IO.
        buildFileTemplateIO(pck, ft, pctx, transferType);

        return pctx;
    }

    /**
     * Builds the file template File IO, and sets the send and receive files.
     * @param pck Pesit Context.
     * @param ft file template.
     * @param pctx transfer context.
     * @param transferType transferType
     * @throws PeSITException when a problem occur while accessing the file.
     */
    private static void buildFileTemplateIO(PesitPartnerContextImpl pck, FileTemplateVO ft, TransferContextImpl pctx, PesitTransferType transferType)
                throws PeSITException
    {
        String internalFileLabel;
        String internalFreeText;
        // Chosen before the try block so that a failure while resolving or opening the file can
        // still be reported with a label and free text: the template's values for SEND, the
        // context's values for RECEIVE.
        if (transferType == PesitTransferType.SEND)
        {
            internalFileLabel = ft.getFileLabel();
            internalFreeText = ft.getFreeText();
        }
        else
        {
            internalFileLabel = pctx.getInternalFileLabel();
            internalFreeText = pctx.getInternalUserMessage();
        }
        try
        {
            // For RECEIVE the label and free text feed the FILE_LABEL_VAR and FREE_TEXT_VAR path
            // variables, so any value with a ".." segment is rejected before the path is
            // evaluated, and the resulting IOException is reported as FILE_DOES_NOT_EXISTS.
            if (transferType != PesitTransferType.SEND)
            {
                if (containsParentReference(pctx.getInternalFileLabel()))
                    throw new IOException("Invalid file label: " + pctx.getInternalFileLabel());
                if (containsParentReference(pctx.getInternalUserMessage()))
                    throw new IOException("Invalid free text: " + pctx.getInternalUserMessage());
            }
            PesitVariableContainer container = buildPathVariableContainer(ft,pck,pctx);
            String rawPath = ft.getPath();
            // The template path is an expression over the container variables; for example a raw
            // path using the date and file label variables evaluates to a concrete path for today
            // and this label, which is then resolved inside the partner user's domain.
            String evaluatedPath = PesitExpressionEvaluator.evaluate(rawPath, container);
            BaseFile file = FileSystemUtilities.resolveLocalFile(pck.getWebUserVO().getDomain().getId(), evaluatedPath);
            pctx.setLocalFileName(file.getName());
            pctx.setFile(file);

            if (transferType == PesitTransferType.SEND)
            {
                // Size is sent in whole kilobytes, rounded up: 1500 bytes gives ceil(1.46) = 2,
                // 1024 bytes gives 1, and an empty file gives 0.
                pctx.setSize((int) Math.ceil(file.getSize() / 1024.0));

                // The label sent to the partner falls back to the local file name when the
                // template has none; free text is set only when the template defines it.
                if (StringUtilities.isNotEmpty(ft.getFileLabel()))
                {
                    pctx.setFileLabel(ft.getFileLabel());
                    pctx.setInternalFileLabel(ft.getFileLabel());
                }
                else
                {
                    pctx.setFileLabel(file.getName());
                    pctx.setInternalFileLabel(file.getName());
                }

                if (StringUtilities.isNotEmpty(ft.getFreeText()))
                {
                    pctx.setUserMessage(ft.getFreeText());
                    pctx.setInternalUserMessage(ft.getFreeText());
                }

                ServiceTransferInfo sti = new ServiceTransferInfo(file, 512, pck.getWebUserVO().getId());
                file.setTransferInfo(sti);


                // The send stream is monitored and opened with the encryption info looked up for
                // the file, so files in encrypted folders are read through that setting.
                InputStreamOptions iso = new InputStreamOptions();
                iso.setMonitored(true);
                iso.setEncryptionInfo(EncryptedFolderCache.getInstance().getEncryptionInfo(file));

                pctx.setSendFile(file.getInputStream(iso));
            }
            else
            {
                // For RECEIVE the web user session is found through the PeSIT session at the
                // partner's host and port; the output stream is opened through the shared stream
                // service with that session and the PESIT content scan setting.
                InetSocketAddress address = new InetSocketAddress(pck.getHostName(), pck.getPortNumber());
                PesitUserSession pus = PesitSessionManager.getInstance().get(address);
                WebUserSession wus = WebUserSessionUtilities.getWebUserSession(pus);
                ServiceTransferInfo sti = new ServiceTransferInfo(file.getName(), 0L, 512, pck.getWebUserVO().getId());
                file.setTransferInfo(sti);

                OutputStreamOptions oso = new OutputStreamOptions();
                oso.setMonitored(true);
                oso.setEncryptionInfo(EncryptedFolderCache.getInstance().getEncryptionInfo(file));
                pctx.setReceiveFile(SharedServiceFactory.getStreamService().getOutputStream(file, wus, oso, GlobalContentScanService.PESIT));
            }
        }
        catch (IOException | VariableNotFoundException | FileSystemException e)
        {
            // Every path, variable and file system failure is reported as FILE_DOES_NOT_EXISTS,
            // including an unknown variable in the template path.
            throw buildException(e,PeSITErrorCode.FILE_DOES_NOT_EXISTS, transferType, pck,ft.getName(), internalFileLabel,internalFreeText);
        }
    }

    /**
     * Splits on both slash and backslash and trims each segment, so "a/ .. /b" is caught while
     * "a..b" or "..txt" is not; null and empty values return false.
     */
    private static boolean containsParentReference(String value)
    {
        if (value == null)
            return false;
        for (String segment : value.split("[/\\\\]"))
        {
            if ("..".equals(segment.trim()))
                return true;
        }
        return false;
    }

    private static PesitVariableContainer buildPathVariableContainer(FileTemplateVO ft, PesitPartnerContextImpl pck, TransferContextImpl transferContext)
    {
        // Date uses yyyy-MM-dd and time uses hyphens instead of colons, for example 14-05-09, so
        // the values can be placed in a file path as they are.
        PesitVariableContainer container = new PesitVariableContainer();
        DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern("HH-mm-ss");
        container.addVariable(ENVIRONMENT_VAR,DPASettings.getCurrentSettings().getEnvironmentName());
        container.addVariable(USER_NAME_VAR,pck.getWebUserVO().getName());
        container.addVariable(DATE_VAR,LocalDate.now().format(dateFormatter));
        container.addVariable(TEMPLATE_NAME_VAR,ft.getName());
        container.addVariable(SERVER_ID_VAR,pck.getServerId());
        container.addVariable(REQUESTER_ID_VAR,pck.getRequesterId());
        container.addVariable(PRECONNECT_ID_VAR,pck.getPreconnectId());

        // Time, file label and free text exist only for RECEIVE; a SEND template path that refers
        // to them fails evaluation and is reported as a missing file.
        if(transferContext.getTransferType() == TransferType.RECEIVE)
        {
            container.addVariable(TIME_VAR,LocalTime.now().format(timeFormatter));
            container.addVariable(FILE_LABEL_VAR,transferContext.getInternalFileLabel());
            container.addVariable(FREE_TEXT_VAR,transferContext.getInternalUserMessage());
        }

        return container;
    }

    /**
     * Retrieve all available variable list for paths, which contains:
     * <ul>
     *     <li>Global variables.</li>
     *     <li>Variables related to user and partners</li>
     *     <li>Variables related to the transfer type (send or receive) specificities</li>
     * </ul>
     *
     * @param transferType the transferType
     * @return the variable list.
     */
    protected static List<PopupVariable> getPathVariables(PesitTransferType transferType, Locale locale) throws DAOException
    {
        // Static variables come first, then the event variables, and the names match those filled
        // by buildPathVariableContainer.
        List<PopupVariable> list = new ArrayList<>();
        list.addAll(getStaticVariables(locale));
        list.addAll(getEventVariables(transferType, locale));
        return list;
    }

    /**
     * Retrieve global variables like Environment.
     * @return variable list.
     */
    private static List<PopupVariable> getStaticVariables(Locale locale)
    {
        List<PopupVariable> variables = new ArrayList<>(1);
        // The environment variable is shown with its current value, read from the settings at call
        // time.
        variables.add(new StaticVariable(ENVIRONMENT_VAR,FileTemplateMessages.getUIString(ENVIRONMENT_VAR,locale),DPASettings.getCurrentSettings().getEnvironmentName()));
        return variables;
    }

    /**
     * Retrieve the Event variables which contains all variables related to PESIT parameters like date, time, Server ID,
     * Requester ID, Pre-Connect ID and user name.
     * @param transferType type of transfer to handle.
     * @return event variable.
     */
    private static List<PopupVariable> getEventVariables(PesitTransferType transferType, Locale locale)
    {
        // SEND gets six variables and RECEIVE gets nine; the three RECEIVE-only entries match the
        // extra values added in buildPathVariableContainer.
        List<PopupVariable> variables = new ArrayList<>(8);
        variables.add(new EventVariable(USER_NAME_VAR, FileTemplateMessages.getUIString(USER_NAME_VAR,locale), DataType.USER));
        variables.add(new EventVariable(DATE_VAR, FileTemplateMessages.getUIString(DATE_VAR,locale), DataType.OBJECT));
        variables.add(new EventVariable(TEMPLATE_NAME_VAR, FileTemplateMessages.getUIString(TEMPLATE_NAME_VAR,locale), DataType.STRING));
        variables.add(new EventVariable(SERVER_ID_VAR, FileTemplateMessages.getUIString(SERVER_ID_VAR,locale), DataType.STRING));
        variables.add(new EventVariable(REQUESTER_ID_VAR, FileTemplateMessages.getUIString(REQUESTER_ID_VAR,locale), DataType.STRING));
        variables.add(new EventVariable(PRECONNECT_ID_VAR, FileTemplateMessages.getUIString(PRECONNECT_ID_VAR,locale), DataType.STRING));

        if(transferType == PesitTransferType.RECEIVE)
        {
            variables.add(new EventVariable(TIME_VAR, FileTemplateMessages.getUIString(TIME_VAR,locale), DataType.OBJECT));
            variables.add(new EventVariable(FREE_TEXT_VAR, FileTemplateMessages.getUIString(FREE_TEXT_VAR,locale), DataType.STRING));
            variables.add(new EventVariable(FILE_LABEL_VAR, FileTemplateMessages.getUIString(FILE_LABEL_VAR,locale), DataType.STRING));
        }
        return variables;
    }

    /**
     * Searches the repository for Pesit file templates.
     * @param request the filter request
     * @return all matching Pesit file templates
     * @throws DAOException when a DB problem occurred
     */
    protected static GenericSearchResults<FileTemplateVO> search(FilterRequest request) throws DAOException
    {
        try(Connection conn = RDBMSDataSource.getConnection())
        {
            GenericSearchResults<FileTemplateVO> fileTemplates = new GenericSearchResults<>();
            // The total count is read first so that the requested offset can be moved to a valid
            // page before the page query; for example 25 rows with 10 per page and a requested
            // offset past the end is corrected by determineProperOffset.
            int rows = FileTemplateDAO.getFileTemplateCount(conn, request.getFilters(), request.getDomains());
            request.setOffset(LazyDataUtilities.determineProperOffset(rows, request.getItemsPerPage(), request.getOffset()));

            // With no matching rows the page query is skipped and neither the results nor the
            // total are set.
            if (rows > 0)
            {
                fileTemplates.setResults(FileTemplateDAO.getFileTemplates(conn, request.getFilters(), request.getDomains(), request.getOffset(), request.getItemsPerPage(), request.getSortColumn(), request.getSortOrder()));
                fileTemplates.setTotalRecords(rows);
            }
            return fileTemplates;
        }
        catch(Exception ex)
        {
            // Any failure, including a DAOException from the DAO calls, is wrapped in a new
            // DAOException; the connection is closed by the try-with-resources before this runs.
            throw new DAOException(ex);
        }
    }
}
