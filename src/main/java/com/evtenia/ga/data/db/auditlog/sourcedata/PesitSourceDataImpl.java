/*
 * Turns one PESIT audit log record into SourceData for the global index. Source, module and
 * protocol are fixed to PESIT. Event, transfer type and severity are derived from the record's
 * command, event type and severity flags. Only the destination side of a transfer is filled from
 * the record. The indexed text joins the record's non-empty fields with spaces. The protocol
 * adapter supplies the project, job, trigger and SLA defaults.
 */
package com.evtenia.ga.data.db.auditlog.sourcedata;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.ga.data.db.auditlog.AuditRecordID;
import com.evtenia.ga.data.db.auditlog.pesit.PesitAuditLogVO;

public class PesitSourceDataImpl extends ProtocolSourceDataAdapter {
    /**
     * Every getter that reports record data reads from this. If it is constructed with null, those
     * getters throw NullPointerException, while the constant getters still work.
     */
    private PesitAuditLogVO vo = null;

    public PesitSourceDataImpl(PesitAuditLogVO vo) {
        super();

        this.vo = vo;
    }

    @Override
    public GlobalIndexSource getSource() {
        return GlobalIndexSource.PESIT;
    }

    @Override
    public GlobalIndexModule getModule() {
        return GlobalIndexModule.PESIT;
    }

    @Override
    public GlobalIndexProtocol getProtocol() {
        return GlobalIndexProtocol.PESIT;
    }

    @Override
    public GlobalIndexEvent getEvent() {
        // The stored command is parsed into a Command before GlobalIndexEventFactory maps it to an
        // index event.
        return GlobalIndexEventFactory.getGlobalIndexEvent(Command.parse(vo.getCommand()));
    }

    @Override
    public String getContent() {
        // The command and event type labels always come first. Each non-empty optional field then
        // follows in a fixed order, each followed by one space, so the text always ends with a
        // space. For example, labels "Send" and "Failed" plus only the file name "a.txt" give
        // "Send Failed a.txt ".
        StringBuffer buffer = new StringBuffer();
        buffer.append(vo.getCommandLabel());
        buffer.append(" ");
        buffer.append(vo.getEventTypeLabel());
        buffer.append(" ");

        if (!StringUtilities.isEmpty(vo.getFileName())) {
            buffer.append(vo.getFileName());
            buffer.append(" ");
        }

        if (!StringUtilities.isEmpty(vo.getFilePath())) {
            buffer.append(vo.getFilePath());
            buffer.append(" ");
        }

        if (!StringUtilities.isEmpty(vo.getLocalIPAddress())) {
            buffer.append(vo.getLocalIPAddress());
            buffer.append(" ");
        }

        if (!StringUtilities.isEmpty(vo.getRemoteIPAddress())) {
            buffer.append(vo.getRemoteIPAddress());
            buffer.append(" ");
        }

        if (!StringUtilities.isEmpty(vo.getRemarks())) {
            buffer.append(vo.getRemarks());
            buffer.append(" ");
        }

        if (!StringUtilities.isEmpty(vo.getTrackingId())) {
            buffer.append(vo.getTrackingId());
            buffer.append(" ");
        }

        if (!StringUtilities.isEmpty(vo.getSystemName())) {
            buffer.append(vo.getSystemName());
            buffer.append(" ");
        }

        if (!StringUtilities.isEmpty(vo.getUser())) {
            buffer.append(vo.getUser());
            buffer.append(" ");
        }

        if (!StringUtilities.isEmpty(vo.getVirtualPath())) {
            buffer.append(vo.getVirtualPath());
            buffer.append(" ");
        }

        return buffer.toString();
    }

    @Override
    public AuditRecordID getEntryId() {
        return new AuditRecordID(vo.getEventId());
    }

    @Override
    public long getStartTime() {
        // Throws NullPointerException when the record has no start time.
        return vo.getStartTime().getTime();
    }

    @Override
    public GlobalIndexSeverity getSeverity() {
        // The flags are tested in the order info, warning, error, so the first one set wins. Info
        // is reported as SUCCESS, and a record with no flag set is UNKNOWN.
        if (vo.isSeverityInfo())
            return GlobalIndexSeverity.SUCCESS;
        else if (vo.isSeverityWarning())
            return GlobalIndexSeverity.WARNING;
        else if (vo.isSeverityError())
            return GlobalIndexSeverity.FAILED;
        else
            return GlobalIndexSeverity.UNKNOWN;
    }

    @Override
    public String getRemoteIPAddress() {
        return vo.getRemoteIPAddress();
    }

    @Override
    public String getUserName() {
        return vo.getUser();
    }

    @Override
    public int getUserId() {
        return vo.getUserID();
    }

    @Override
    public String getTarget() {
        return null;
    }

    @Override
    public GlobalIndexUserType getUserType() {
        // Every PESIT record is attributed to a web user, whatever the account.
        return GlobalIndexUserType.WEBUSER;
    }

    @Override
    public long getTimeTaken() {
        return vo.getTimeTaken();
    }

    @Override
    public GlobalIndexTransferType getTransferType() {
        // The stored event type is parsed into an EventType and passed to
        // IndexTransferTypeFactory. For example, PESIT_SEND_FAILED gives UPLOAD and
        // PESIT_RECEIVE_SUCCESSFUL gives DOWNLOAD.
        return IndexTransferTypeFactory.getTransferType(EventType.parse(vo.getEventType()));
    }

    @Override
    public String getSourcePath() {
        // The record holds only one file, so it is reported as the destination. The source path is
        // null and the source size is 0.
        return null;
    }

    @Override
    public long getSourceFileSize() {
        return 0;
    }

    @Override
    public String getDestinationPath() {
        return vo.getFilePath();
    }

    @Override
    public long getDestFileSize() {
        return vo.getFileSize();
    }

    @Override
    public int getDomainId() {
        // Throws NullPointerException if the record carries no domain.
        return vo.getDomain().getId();
    }
}
