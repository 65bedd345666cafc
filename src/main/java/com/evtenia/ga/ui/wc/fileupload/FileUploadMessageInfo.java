package com.evtenia.ga.ui.wc.fileupload;

import com.evtenia.commons.Message;

/**
 * This class contains the results of calling the
 * {@link com.evtenia.ga.ui.wc.fileupload.FileUploadMessageHandler} methods.
 * 
 */
public class FileUploadMessageInfo {
    /**
     * A {@link com.evtenia.commons.Message} shown to the client.
     */
    private Message clientMessage;

    /**
     * A {@link com.evtenia.commons.Message} used for
     * internal purposes.
     */
    private Message eventMessage;

    /**
     * Constructor.
     */
    public FileUploadMessageInfo() {
    }

    /**
     * Get the message that is displayed to the client.
     */
    public Message getClientMessage() {
        // May be null if no message applies.
        return clientMessage;
    }

    /**
     * Set the message that is displayed to the client.
     */
    public void setClientMessage(Message clientMessage) {
        this.clientMessage = clientMessage;
    }

    /**
     * Get the message that is used internally to trigger an event in the event
     * viewer.
     */
    public Message getEventMessage() {
        // Null for skipped files and for unmatched statuses.
        return eventMessage;
    }

    /**
     * Set the eventMessage
     */
    public void setEventMessage(Message eventMessage) {
        this.eventMessage = eventMessage;
    }

    /**
     * This is set when an upload has failed. If true, then a call to delete the
     * partially uploaded file should be made.
     */
    public boolean isDelete() {
        // Defaults to false. Only the FileUploadException branch of the handler sets it to true.
        return delete;
    }

    /**
     * Set this to true when an upload fails so that we can delete the partially
     * uploaded file.
     */
    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    private boolean delete;

    /**
     * Retrieve an HTTP status code to be set in the HTTP response.
     */
    public Integer getStatusCode() {
        // Null until set. Both handler methods always set it before returning.
        return statusCode;
    }

    /**
     * Set an HTTP status code to be set in the response.
     */
    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Boxed type, so an unset status reads as null rather than 0.
     */
    private Integer statusCode;
}
