/*
 * Maps audit event types onto a transfer direction for the global index. The protocol source data
 * classes call it to fill in their transfer type. The failed and successful variants of an
 * operation map to the same direction. Any type not listed falls to NO_TRANSFER.
 */
package com.evtenia.ga.data.db.auditlog.sourcedata;

import com.evtenia.dpa.services.EventType;
import com.evtenia.ga.core.godrive.event.GoDriveEventType;

public class IndexTransferTypeFactory {
	
	/**
	 * Both AS4 push and AS4 pull count as transfers, push as UPLOAD and pull as DOWNLOAD. A null
	 * eventType makes the switch throw NullPointerException.
	 */
	static public GlobalIndexTransferType getTransferType(EventType eventType) {
		switch(eventType) {
		case PACKAGE_ATTACHMENT_ADD_FAILED: 
		case PACKAGE_ATTACHMENT_ADD_SUCCESSFUL: 
		case AS4_PUSH_FAILED: 
		case AS4_PUSH_SUCCESSFUL: 
		case AS4_RECEIPT_RECEIVED_FAILED: 
		case AS4_RECEIPT_RECEIVED_SUCCESSFUL: 
		case AS2_MESSAGE_RECEIVED_FAILED: 
		case AS2_MESSAGE_RECEIVED_SUCCESSFUL: 
		case PESIT_SEND_FAILED: 
		case PESIT_SEND_SUCCESSFUL: 
		case UPLOAD_FAILED: 
		case UPLOAD_SUCCESSFUL: 
			return GlobalIndexTransferType.UPLOAD;
			
		case AS4_PULL_FAILED: 
		case AS4_PULL_SUCCESSFUL: 
		case PESIT_RECEIVE_FAILED: 
		case PESIT_RECEIVE_SUCCESSFUL: 
		case PACKAGE_ATTACHMENT_DOWNLOAD_FAILED: 
		case PACKAGE_ATTACHMENT_DOWNLOAD_SUCCESSFUL: 
		case DOWNLOAD_FAILED: 
		case DOWNLOAD_SUCCESSFUL: 
			return GlobalIndexTransferType.DOWNLOAD;
		
		default:
			return GlobalIndexTransferType.NO_TRANSFER;
		}
	}
	
	/**
	 * FILEUPDATED counts as an upload along with FILEUPLOADED. Other GoDrive event types give
	 * NO_TRANSFER.
	 */
	static public GlobalIndexTransferType getTransferType(GoDriveEventType eventType) {
		switch(eventType) {
		
		case FILEUPDATED:
		case FILEUPLOADED:
			return GlobalIndexTransferType.UPLOAD;
			
		case FILEDOWNLOADED:
			return GlobalIndexTransferType.DOWNLOAD;
			
		default:
			return GlobalIndexTransferType.NO_TRANSFER;
		}
	}

}
