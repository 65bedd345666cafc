/*
 * Reads a parsed in-situ test request and answers questions about it for the local participant. It
 * tells whether that participant is the originator or recipient of the first transmission, finds
 * the response IDs of its instructions and feedback items, and turns the first transmission's
 * settings into a TestCaseConfiguration with a payload list. Most lookups walk the same two-level
 * tree: the instruction list, filtered by participant, instruction class and data type ("Payload"
 * or "MDN"), then that instruction's feedback list, filtered by feedback class and by format,
 * verification aspect or multipart index. String matches are case-insensitive, the first match in
 * document order wins, and a lookup with no match returns null, except the per-part
 * content-disposition lookup. No method keeps state, so they can be called in any order.
 */
package com.evtenia.ga.drummond;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.drummond.xml.AckType;
import com.evtenia.ga.drummond.xml.EvaluateTestType;
import com.evtenia.ga.drummond.xml.FeedbackType;
import com.evtenia.ga.drummond.xml.InSituTestRequest;
import com.evtenia.ga.drummond.xml.InstructionType;
import com.evtenia.ga.drummond.xml.ReceiveType;
import com.evtenia.ga.drummond.xml.ReportType;
import com.evtenia.ga.drummond.xml.SendType;
import com.evtenia.ga.drummond.xml.TransmissionType;
import com.evtenia.ga.drummond.xml.UploadType;
import com.evtenia.ga.drummond.xml.VerifyType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Only static methods and no fields, so one request can be queried from several places without
 * setup; every lookup needs an InSituTestRequest and the local participant ID to match against.
 */
public class DrummondXMLHelper {
	/**
	 * Compares the first transmission's originator ID with the given ID ignoring case, so "Node-A"
	 * and "node-a" count as equal; the request must have at least one transmission, or List.get(0)
	 * throws IndexOutOfBoundsException.
	 */
	public static boolean isOriginator(InSituTestRequest inSituTestCaseRequest, String localParticipantID) {
		boolean isOriginator = false;

		// Only the first transmission is consulted here and in every other method that reads
		// transmission data; later transmissions in the list are ignored.
		TransmissionType transmission = inSituTestCaseRequest.getTransmission().get(0);
		if (transmission.getOriginator().getParticipantID().equalsIgnoreCase(localParticipantID)) {
			isOriginator = true;
		}

		return isOriginator;
	}

	/**
	 * Same check against the recipient; both methods can return true for one ID if the originator
	 * and recipient IDs are equal, and both return false for an ID that is neither.
	 */
	public static boolean isRecipient(InSituTestRequest inSituTestCaseRequest, String localParticipantID) {
		boolean isRecipient = false;

		TransmissionType transmission = inSituTestCaseRequest.getTransmission().get(0);
		if (transmission.getRecipient().getParticipantID().equalsIgnoreCase(localParticipantID)) {
			isRecipient = true;
		}

		return isRecipient;
	}

	/**
	 * The participant test runs before the class test, so every instruction in the list, whatever
	 * its class, must carry a participant ID for equalsIgnoreCase to be called on; returns null
	 * when the participant has no Ack instruction.
	 */
	public static String getAckResponseID(InSituTestRequest inSituTestCaseRequest, String localParticipantID) {
		String tempAckResponseID = null;
		for (InstructionType instruction : inSituTestCaseRequest.getInstructions().getAckOrSendOrReceive()) {
			if (instruction.getParticipantID().equalsIgnoreCase(localParticipantID)) {
				if (instruction instanceof AckType) {
					AckType ackType = (AckType) instruction;
					tempAckResponseID = ackType.getResponseID();
					// Stops at the first Ack for this participant, so a second Ack for the same
					// participant later in the list is never read.
					break;
				}
			}
		}
		return tempAckResponseID;
	}

	/**
	 * Same scan as getAckResponseID, but for the first EvaluateTest instruction belonging to the
	 * local participant; null when there is none.
	 */
	public static String getEvalResponseID(InSituTestRequest inSituTestCaseRequest, String localParticipantID) {
		String tempEvalResponseID = null;
		for (InstructionType instruction : inSituTestCaseRequest.getInstructions().getAckOrSendOrReceive()) {
			if (instruction.getParticipantID().equalsIgnoreCase(localParticipantID)) {
				if (instruction instanceof EvaluateTestType) {
					EvaluateTestType evalType = (EvaluateTestType) instruction;
					tempEvalResponseID = evalType.getResponseID();
					break;
				}
			}
		}
		return tempEvalResponseID;
	}

	/**
	 * Looks for the first Send instruction of the local participant whose data type is "Payload",
	 * then inside its feedback list for the first Upload owned by the same participant with format
	 * "Transport". A Send whose feedback list has no such Upload does not end the search; the next
	 * matching Send is examined, and null is returned only after all are checked.
	 */
	public static String getSendTransportResponseID(InSituTestRequest inSituTestCaseRequest, String localParticipantID) {
		String tempSendTransportResponseID = null;
		for (InstructionType instruction : inSituTestCaseRequest.getInstructions().getAckOrSendOrReceive()) {
			if (instruction.getParticipantID().equalsIgnoreCase(localParticipantID)) {
				if (instruction instanceof SendType) {
					SendType sendType = (SendType) instruction;
					// Send instructions with data type "MDN" are skipped here;
					// getSendMDNTransportResponseID walks those with the same inner search.
					if (sendType.getDataType().equalsIgnoreCase("Payload")) {
						for (FeedbackType feedback : sendType.getReportOrVerifyOrUpload()) {
							if (feedback.getParticipantID().equalsIgnoreCase(localParticipantID)) {
								if (feedback instanceof UploadType) {
									UploadType uploadType = (UploadType) feedback;
									if (uploadType.getFormat().equalsIgnoreCase("Transport")) {
										tempSendTransportResponseID = uploadType.getResponseID();
										// Returning from inside both loops ends the search at the
										// first hit; the variable is only assigned just before
										// this return, so the final return always yields null.
										return tempSendTransportResponseID;
									}
								}
							}
						}
					}
				}
			}
		}

		return tempSendTransportResponseID;
	}

	/**
	 * Same path as getSendTransportResponseID with format "Payload". No part index is checked, so
	 * when a payload has several Upload entries, one per part, this returns the first listed one
	 * whatever part it applies to.
	 */
	public static String getSendPayloadResponseID(InSituTestRequest inSituTestCaseRequest, String localParticipantID) {
		String tempSendPayloadResponseID = null;
		for (InstructionType instruction : inSituTestCaseRequest.getInstructions().getAckOrSendOrReceive()) {
			if (instruction.getParticipantID().equalsIgnoreCase(localParticipantID)) {
				if (instruction instanceof SendType) {
					SendType sendType = (SendType) instruction;
					if (sendType.getDataType().equalsIgnoreCase("Payload")) {
						for (FeedbackType feedback : sendType.getReportOrVerifyOrUpload()) {
							if (feedback.getParticipantID().equalsIgnoreCase(localParticipantID)) {
								if (feedback instanceof UploadType) {
									UploadType uploadType = (UploadType) feedback;
									if (uploadType.getFormat().equalsIgnoreCase("Payload")) {
										tempSendPayloadResponseID = uploadType.getResponseID();
										return tempSendPayloadResponseID;
									}
								}
							}
						}
					}
				}
			}
		}

		return tempSendPayloadResponseID;
	}

	/**
	 * Adds a part filter to the single-part lookup: with partIndex 2, an Upload whose appliesTo
	 * multipart index is 1 is skipped and the scan moves on to the next feedback item.
	 */
	public static String getSendPayloadResponseID(InSituTestRequest inSituTestCaseRequest, String localParticipantID, int partIndex) {
		String tempSendPayloadResponseID = null;
		for (InstructionType instruction : inSituTestCaseRequest.getInstructions().getAckOrSendOrReceive()) {
			if (instruction.getParticipantID().equalsIgnoreCase(localParticipantID)) {
				if (instruction instanceof SendType) {
					SendType sendType = (SendType) instruction;
					if (sendType.getDataType().equalsIgnoreCase("Payload")) {
						for (FeedbackType feedback : sendType.getReportOrVerifyOrUpload()) {
							if (feedback.getParticipantID().equalsIgnoreCase(localParticipantID)) {
								if (feedback instanceof UploadType) {
									UploadType uploadType = (UploadType) feedback;
									// Because && evaluates left to right, appliesTo is read only
									// for Payload-format uploads, and each of those reached must
									// carry appliesTo with a multipart index or the chained calls
									// throw NullPointerException; the index is compared as an int.
									if (uploadType.getFormat().equalsIgnoreCase("Payload") && uploadType.getAppliesTo().getMultipartIndex().intValue() == partIndex) {
										tempSendPayloadResponseID = uploadType.getResponseID();
										return tempSendPayloadResponseID;
									}
								}
							}
						}
					}
				}
			}
		}

		return tempSendPayloadResponseID;
	}
	
	/**
	 * Receive-side twin of getSendTransportResponseID; ReceiveType exposes its feedback through
	 * getReportOrUploadOrVerify rather than SendType's getReportOrVerifyOrUpload, which is why the
	 * send and receive lookups are separate methods.
	 */
	public static String getReceiveTransportResponseID(InSituTestRequest inSituTestCaseRequest, String localParticipantID) {
		String tempReceiveTransportResponseID = null;
		for (InstructionType instruction : inSituTestCaseRequest.getInstructions().getAckOrSendOrReceive()) {
			if (instruction.getParticipantID().equalsIgnoreCase(localParticipantID)) {
				if (instruction instanceof ReceiveType) {
					ReceiveType receiveType = (ReceiveType) instruction;
					if (receiveType.getDataType().equalsIgnoreCase("Payload")) {
						for (FeedbackType feedback : receiveType.getReportOrUploadOrVerify()) {
							if (feedback.getParticipantID().equalsIgnoreCase(localParticipantID)) {
								if (feedback instanceof UploadType) {
									UploadType uploadType = (UploadType) feedback;
									if (uploadType.getFormat().equalsIgnoreCase("Transport")) {
										tempReceiveTransportResponseID = uploadType.getResponseID();
										return tempReceiveTransportResponseID;
									}
								}
							}
						}
					}
				}
			}
		}

		return tempReceiveTransportResponseID;
	}

	/**
	 * Returns the response ID of the first Payload-format Upload under the participant's Payload
	 * Receive instructions, regardless of multipart index; null if none.
	 */
	public static String getReceivePayloadResponseID(InSituTestRequest inSituTestCaseRequest, String localParticipantID) {
		String tempReceivePayloadResponseID = null;
		for (InstructionType instruction : inSituTestCaseRequest.getInstructions().getAckOrSendOrReceive()) {
			if (instruction.getParticipantID().equalsIgnoreCase(localParticipantID)) {
				if (instruction instanceof ReceiveType) {
					ReceiveType receiveType = (ReceiveType) instruction;
					if (receiveType.getDataType().equalsIgnoreCase("Payload")) {
						for (FeedbackType feedback : receiveType.getReportOrUploadOrVerify()) {
							if (feedback.getParticipantID().equalsIgnoreCase(localParticipantID)) {
								if (feedback instanceof UploadType) {
									UploadType uploadType = (UploadType) feedback;
									if (uploadType.getFormat().equalsIgnoreCase("Payload")) {
										tempReceivePayloadResponseID = uploadType.getResponseID();
										return tempReceivePayloadResponseID;
									}
								}
							}
						}
					}
				}
			}
		}

		return tempReceivePayloadResponseID;
	}
	
	/**
	 * Receive-side version of the per-part payload lookup; as there, appliesTo is only
	 * dereferenced once the format is "Payload".
	 */
	public static String getReceivePayloadResponseID(InSituTestRequest inSituTestCaseRequest, String localParticipantID, int partIndex) {
		String tempReceivePayloadResponseID = null;
		for (InstructionType instruction : inSituTestCaseRequest.getInstructions().getAckOrSendOrReceive()) {
			if (instruction.getParticipantID().equalsIgnoreCase(localParticipantID)) {
				if (instruction instanceof ReceiveType) {
					ReceiveType receiveType = (ReceiveType) instruction;
					if (receiveType.getDataType().equalsIgnoreCase("Payload")) {
						for (FeedbackType feedback : receiveType.getReportOrUploadOrVerify()) {
							if (feedback.getParticipantID().equalsIgnoreCase(localParticipantID)) {
								if (feedback instanceof UploadType) {
									UploadType uploadType = (UploadType) feedback;
									if (uploadType.getFormat().equalsIgnoreCase("Payload") && uploadType.getAppliesTo().getMultipartIndex().intValue() == partIndex) {
										tempReceivePayloadResponseID = uploadType.getResponseID();
										return tempReceivePayloadResponseID;
									}
								}
							}
						}
					}
				}
			}
		}

		return tempReceivePayloadResponseID;
	}
	
	/**
	 * Same two-level search as getSendTransportResponseID but over Send instructions with data
	 * type "MDN", returning the first Transport-format Upload of the local participant.
	 */
	public static String getSendMDNTransportResponseID(InSituTestRequest inSituTestCaseRequest, String localParticipantID) {
		String tempSendTransportResponseID = null;
		for (InstructionType instruction : inSituTestCaseRequest.getInstructions().getAckOrSendOrReceive()) {
			if (instruction.getParticipantID().equalsIgnoreCase(localParticipantID)) {
				if (instruction instanceof SendType) {
					SendType sendType = (SendType) instruction;
					if (sendType.getDataType().equalsIgnoreCase("MDN")) {
						for (FeedbackType feedback : sendType.getReportOrVerifyOrUpload()) {
							if (feedback.getParticipantID().equalsIgnoreCase(localParticipantID)) {
								if (feedback instanceof UploadType) {
									UploadType uploadType = (UploadType) feedback;
									if (uploadType.getFormat().equalsIgnoreCase("Transport")) {
										tempSendTransportResponseID = uploadType.getResponseID();
										return tempSendTransportResponseID;
									}
								}
							}
						}
					}
				}
			}
		}

		return tempSendTransportResponseID;
	}

	/**
	 * Receive-side MDN lookup: first Receive instruction with data type "MDN" owned by the
	 * participant, then the first Transport-format Upload in it that the participant owns.
	 */
	public static String getReceiveMDNTransportResponseID(InSituTestRequest inSituTestCaseRequest, String localParticipantID) {
		String tempReceiveTransportResponseID = null;
		for (InstructionType instruction : inSituTestCaseRequest.getInstructions().getAckOrSendOrReceive()) {
			if (instruction.getParticipantID().equalsIgnoreCase(localParticipantID)) {
				if (instruction instanceof ReceiveType) {
					ReceiveType receiveType = (ReceiveType) instruction;
					if (receiveType.getDataType().equalsIgnoreCase("MDN")) {
						for (FeedbackType feedback : receiveType.getReportOrUploadOrVerify()) {
							if (feedback.getParticipantID().equalsIgnoreCase(localParticipantID)) {
								if (feedback instanceof UploadType) {
									UploadType uploadType = (UploadType) feedback;
									if (uploadType.getFormat().equalsIgnoreCase("Transport")) {
										tempReceiveTransportResponseID = uploadType.getResponseID();
										return tempReceiveTransportResponseID;
									}
								}
							}
						}
					}
				}
			}
		}

		return tempReceiveTransportResponseID;
	}

	/**
	 * Builds a configuration from the first transmission only. Participant IDs, header IDs and the
	 * URL are copied directly; security settings, the payload list and MDN options are filled step
	 * by step below. baseFolder becomes each payload's base directory, and certificateFolder
	 * prefixes every certificate file name. The transport HTTP element, the payload security
	 * element and the payload element must all be present, since they are dereferenced without
	 * checks.
	 */
	public static TestCaseConfiguration getTestCaseConfiguration(InSituTestRequest inSituTestCaseRequest, String baseFolder, String certificateFolder) {
		TestCaseConfiguration tempTestCaseConfiguration = new TestCaseConfiguration();

		TransmissionType transmission = inSituTestCaseRequest.getTransmission().get(0);

		TransmissionType.Settings settings = transmission.getSettings();

		// Originator and recipient come from the participant elements while the from and to IDs
		// come from the AS2-From and AS2-To header settings; the two pairs are stored in separate
		// fields and are not compared.
		tempTestCaseConfiguration.setOriginatorID(transmission.getOriginator().getParticipantID());
		tempTestCaseConfiguration.setRecipientID(transmission.getRecipient().getParticipantID());
		tempTestCaseConfiguration.setFromID(settings.getHeaders().getAS2From());
		tempTestCaseConfiguration.setToID(settings.getHeaders().getAS2To());
		tempTestCaseConfiguration.setUrl(settings.getTransport().getHTTP().getURL());
		
		// The chunked flag is a nullable Boolean; when the element is absent the setter is not
		// called, so the configuration keeps whatever value it already had.
		if (settings.getTransport().getHTTP().isChunkedTransferEncoding()!=null) {
			tempTestCaseConfiguration.setChunkedEncoding(settings.getTransport().getHTTP().isChunkedTransferEncoding());
		}

		tempTestCaseConfiguration.setMessageEncrypted(settings.getPayloadSecurity().isEncrypted());
		// Encryption details are read only when the encrypted flag is true, so an unencrypted
		// transmission need not contain an Encryption element.
		if (tempTestCaseConfiguration.isMessageEncrypted()) {
			tempTestCaseConfiguration.setMessageEncryptionAlgorithm(settings.getPayloadSecurity().getEncryption().getSymmetricAlgorithm().getName());
			// The path is joined with the platform separator: a folder "certs" and file name
			// "partner.cer" give "certs/partner.cer" on Unix and "certs\partner.cer" on Windows.
			tempTestCaseConfiguration.setMessageEncryptionCertificatePath(certificateFolder + File.separator + settings.getPayloadSecurity().getEncryption().getEncryptionCertificate().getFilename());
		}

		// Only the compression flag is copied; no compression algorithm is read.
		tempTestCaseConfiguration.setMessageCompressed(settings.getPayloadSecurity().isCompression());

		tempTestCaseConfiguration.setMessageSigned(settings.getPayloadSecurity().isSigned());
		// When the message is signed, the algorithm and certificate come from the payload
		// signature settings.
		if (tempTestCaseConfiguration.isMessageSigned()) {
			tempTestCaseConfiguration.setMessageSignatureAlgorithm(settings.getPayloadSecurity().getSignature().getHashAlgorithm().getName());
			tempTestCaseConfiguration.setMessasgeSignatureCertificatePath(certificateFolder + File.separator + settings.getPayloadSecurity().getSignature().getSigningCertificate().getFilename());
		} else if (settings.getMDN() != null) {
			tempTestCaseConfiguration.setMessageSignatureAlgorithm(settings.getMDN().getHashAlgorithm().getName());
		}

		// Five is only the starting capacity; a payload with more parts still gets one entry per
		// part.
		List<PayloadConfiguration> messagePayloads = new ArrayList<PayloadConfiguration>(5);
		// The null check short-circuits before equalsIgnoreCase, so a payload with no type falls
		// through to the single-payload branch. Example: type "multipart-related" with parts
		// "a.edi" typed "EDI-X12" and "b.pdf" typed "PDF" yields two entries, with content types
		// "application/edi-x12" and "application/pdf", in that order.
		if (transmission.getPayload().getType() != null && transmission.getPayload().getType().equalsIgnoreCase("Multipart-Related")) {
			for (TransmissionType.Payload.PayloadPart part : transmission.getPayload().getPayloadPart()) {
				// Each entry shares the same base directory; only file name and content type
				// differ between parts.
				PayloadConfiguration tempPayloadConfiguration = new PayloadConfiguration();
				tempPayloadConfiguration.setBaseDirectory(baseFolder);
				tempPayloadConfiguration.setFilename(part.getFilename());
				tempPayloadConfiguration.setContentType(mapFileContentType(part.getType()));
				messagePayloads.add(tempPayloadConfiguration);
			}
		} else {
			// Single-payload case: exactly one entry built from the payload element's own file
			// name and type.
			PayloadConfiguration tempPayloadConfiguration = new PayloadConfiguration();
			tempPayloadConfiguration.setBaseDirectory(baseFolder);
			tempPayloadConfiguration.setFilename(transmission.getPayload().getFilename());
			tempPayloadConfiguration.setContentType(mapFileContentType(transmission.getPayload().getType()));
			messagePayloads.add(tempPayloadConfiguration);
		}

		tempTestCaseConfiguration.setMessagePayloads(messagePayloads);

		// A missing MDN element leaves all MDN fields of the configuration untouched; a present
		// one always marks an MDN as requested.
		TransmissionType.Settings.MDN mdn = settings.getMDN();

		if (mdn != null) {
			tempTestCaseConfiguration.setMdnRequested(true);
			tempTestCaseConfiguration.setMdnSync(mdn.isSync());
			// The receipt delivery option is stored as the response URL only for an asynchronous
			// MDN; a synchronous MDN leaves the URL unset.
			if (!tempTestCaseConfiguration.isMdnSync()) {
				tempTestCaseConfiguration.setMdnResponseUrl(mdn.getReceiptDeliveryOption());
			}
			tempTestCaseConfiguration.setMdnSigned(mdn.isSigned());
			// The MDN signing certificate is looked up only when the MDN is signed, so unsigned
			// MDN settings need no certificate element.
			if (tempTestCaseConfiguration.isMdnSigned()) {
				tempTestCaseConfiguration.setMdnSignatureCertificatePath(certificateFolder + File.separator + mdn.getSigningCertificate().getFilename());
			}
		}

		return tempTestCaseConfiguration;
	}

	/**
	 * Maps a payload type name to a MIME content type, ignoring case: "pdf" gives
	 * "application/pdf" and "tif" gives "image/tiff". Any type not listed, such as "CSV", and any
	 * value StringUtilities.isEmpty reports as empty keep the default "application/edi-consent".
	 */
	private static String mapFileContentType(String type) {
		String tempContentType = "application/edi-consent";

		if (!StringUtilities.isEmpty(type)) {
			if (type.equalsIgnoreCase("EDI-X12")) {
				tempContentType = "application/edi-x12";
			} else if (type.equalsIgnoreCase("EDIFACT")) {
				tempContentType = "application/edifact";
			} else if (type.equalsIgnoreCase("XML")) {
				tempContentType = "application/xml";
			} else if (type.equalsIgnoreCase("BINARY")) {
				tempContentType = "application/octet-stream";
			} else if (type.equalsIgnoreCase("PDF")) {
				tempContentType = "application/pdf";
			} else if (type.equalsIgnoreCase("TIF")) {
				tempContentType = "image/tiff";
			}
		}

		return tempContentType;
	}
	
	/**
	 * Finds the first Report feedback owned by the local participant under its Payload Receive
	 * instructions and wraps its response ID and requirement in a new TestCaseNotification; null
	 * when none matches. Here the class test comes before the participant test, so only Receive
	 * instructions have their participant ID read.
	 */
	public static TestCaseNotification getReceivePayloadReportNotification(InSituTestRequest inSituTestCaseRequest, String localParticipantID) {
		TestCaseNotification tempTestCaseNotification = null;
		
		for (InstructionType instruction : inSituTestCaseRequest.getInstructions().getAckOrSendOrReceive()) {
			if (instruction instanceof ReceiveType) {
				if (instruction.getParticipantID().equalsIgnoreCase(localParticipantID)) {
					ReceiveType receiveType = (ReceiveType) instruction;
					if (receiveType.getDataType().equalsIgnoreCase("Payload")) {
						for (FeedbackType feedback : receiveType.getReportOrUploadOrVerify()) {
							if (feedback instanceof ReportType) {
								ReportType reportType = (ReportType) feedback;
								if (reportType.getParticipantID().equalsIgnoreCase(localParticipantID)) {
									tempTestCaseNotification = new TestCaseNotification();
									tempTestCaseNotification.setResponseID(reportType.getResponseID());
									// Requirement "WhenFailed", in any case, sets only the
									// failure-only flag; every other value, for example "Always",
									// sets only the always flag, so exactly one of the two is set
									// on a returned notification. The requirement must be
									// non-null.
									if (reportType.getRequirement().equalsIgnoreCase("WhenFailed")) {
										tempTestCaseNotification.setNotifyWhenFailureOnly(true);
									} else {
										tempTestCaseNotification.setNotifyAlways(true);
									}
									return tempTestCaseNotification;
								}
							}
						}
					}
				}
			}
		}
		
		return tempTestCaseNotification;
	}
	
	/**
	 * Send-side counterpart: first Report owned by the participant under its Payload Send
	 * instructions, with the same mapping from requirement to flags.
	 */
	public static TestCaseNotification getSendPayloadReportNotification(InSituTestRequest inSituTestCaseRequest, String localParticipantID) {
		TestCaseNotification tempTestCaseNotification = null;
		
		for (InstructionType instruction : inSituTestCaseRequest.getInstructions().getAckOrSendOrReceive()) {
			if (instruction instanceof SendType) {
				if (instruction.getParticipantID().equalsIgnoreCase(localParticipantID)) {
					SendType sendType = (SendType) instruction;
					if (sendType.getDataType().equalsIgnoreCase("Payload")) {
						for (FeedbackType feedback : sendType.getReportOrVerifyOrUpload()) {
							if (feedback instanceof ReportType) {
								ReportType reportType = (ReportType) feedback;
								if (reportType.getParticipantID().equalsIgnoreCase(localParticipantID)) {
									tempTestCaseNotification = new TestCaseNotification();
									tempTestCaseNotification.setResponseID(reportType.getResponseID());
									if (reportType.getRequirement().equalsIgnoreCase("WhenFailed")) {
										tempTestCaseNotification.setNotifyWhenFailureOnly(true);
									} else {
										tempTestCaseNotification.setNotifyAlways(true);
									}
									return tempTestCaseNotification;
								}
							}
						}
					}
				}
			}
		}
		
		return tempTestCaseNotification;
	}
	
	/**
	 * Report lookup for Send instructions with data type "MDN"; Payload Sends are skipped even if
	 * they carry a Report for this participant.
	 */
	public static TestCaseNotification getSendMDNReportNotification(InSituTestRequest inSituTestCaseRequest, String localParticipantID) {
		TestCaseNotification tempTestCaseNotification = null;
		
		for (InstructionType instruction : inSituTestCaseRequest.getInstructions().getAckOrSendOrReceive()) {
			if (instruction instanceof SendType) {
				if (instruction.getParticipantID().equalsIgnoreCase(localParticipantID)) {
					SendType sendType = (SendType) instruction;
					if (sendType.getDataType().equalsIgnoreCase("MDN")) {
						for (FeedbackType feedback : sendType.getReportOrVerifyOrUpload()) {
							if (feedback instanceof ReportType) {
								ReportType reportType = (ReportType) feedback;
								if (reportType.getParticipantID().equalsIgnoreCase(localParticipantID)) {
									tempTestCaseNotification = new TestCaseNotification();
									tempTestCaseNotification.setResponseID(reportType.getResponseID());
									if (reportType.getRequirement().equalsIgnoreCase("WhenFailed")) {
										tempTestCaseNotification.setNotifyWhenFailureOnly(true);
									} else {
										tempTestCaseNotification.setNotifyAlways(true);
									}
									return tempTestCaseNotification;
								}
							}
						}
					}
				}
			}
		}
		
		return tempTestCaseNotification;
	}
	
	/**
	 * Report lookup for Receive instructions with data type "MDN", returning null when the
	 * participant has none.
	 */
	public static TestCaseNotification getReceiveMDNReportNotification(InSituTestRequest inSituTestCaseRequest, String localParticipantID) {
		TestCaseNotification tempTestCaseNotification = null;
		
		for (InstructionType instruction : inSituTestCaseRequest.getInstructions().getAckOrSendOrReceive()) {
			if (instruction instanceof ReceiveType) {
				if (instruction.getParticipantID().equalsIgnoreCase(localParticipantID)) {
					ReceiveType receiveType = (ReceiveType) instruction;
					if (receiveType.getDataType().equalsIgnoreCase("MDN")) {
						for (FeedbackType feedback : receiveType.getReportOrUploadOrVerify()) {
							if (feedback instanceof ReportType) {
								ReportType reportType = (ReportType) feedback;
								if (reportType.getParticipantID().equalsIgnoreCase(localParticipantID)) {
									tempTestCaseNotification = new TestCaseNotification();
									tempTestCaseNotification.setResponseID(reportType.getResponseID());
									if (reportType.getRequirement().equalsIgnoreCase("WhenFailed")) {
										tempTestCaseNotification.setNotifyWhenFailureOnly(true);
									} else {
										tempTestCaseNotification.setNotifyAlways(true);
									}
									return tempTestCaseNotification;
								}
							}
						}
					}
				}
			}
		}
		
		return tempTestCaseNotification;
	}
	
	/**
	 * Picks out the same feedback item that getSendMDNTransportResponseID reads, the first
	 * Transport-format Upload owned by the participant under its MDN Send instructions, so both
	 * return the same response ID; this one also carries the requirement flags.
	 */
	public static TestCaseNotification getSendMDNUploadTransportNotification(InSituTestRequest inSituTestCaseRequest, String localParticipantID) {
		TestCaseNotification tempTestCaseNotification = null;
		
		for (InstructionType instruction : inSituTestCaseRequest.getInstructions().getAckOrSendOrReceive()) {
			if (instruction instanceof SendType) {
				if (instruction.getParticipantID().equalsIgnoreCase(localParticipantID)) {
					SendType sendType = (SendType) instruction;
					if (sendType.getDataType().equalsIgnoreCase("MDN")) {
						for (FeedbackType feedback : sendType.getReportOrVerifyOrUpload()) {
							if (feedback instanceof UploadType) {
								UploadType uploadType = (UploadType) feedback;
								if (uploadType.getFormat().equalsIgnoreCase("Transport") && uploadType.getParticipantID().equalsIgnoreCase(localParticipantID)) {
									tempTestCaseNotification = new TestCaseNotification();
									tempTestCaseNotification.setResponseID(uploadType.getResponseID());
									if (uploadType.getRequirement().equalsIgnoreCase("WhenFailed")) {
										tempTestCaseNotification.setNotifyWhenFailureOnly(true);
									} else {
										tempTestCaseNotification.setNotifyAlways(true);
									}
									return tempTestCaseNotification;
								}
							}
						}
					}
				}
			}
		}
		
		return tempTestCaseNotification;
	}
	
	/**
	 * Notification form of getReceiveMDNTransportResponseID; it matches the same Upload under the
	 * participant's MDN Receive instructions.
	 */
	public static TestCaseNotification getReceiveMDNUploadTransportNotification(InSituTestRequest inSituTestCaseRequest, String localParticipantID) {
		TestCaseNotification tempTestCaseNotification = null;
		
		for (InstructionType instruction : inSituTestCaseRequest.getInstructions().getAckOrSendOrReceive()) {
			if (instruction instanceof ReceiveType) {
				if (instruction.getParticipantID().equalsIgnoreCase(localParticipantID)) {
					ReceiveType receiveType = (ReceiveType) instruction;
					if (receiveType.getDataType().equalsIgnoreCase("MDN")) {
						for (FeedbackType feedback : receiveType.getReportOrUploadOrVerify()) {
							if (feedback instanceof UploadType) {
								UploadType uploadType = (UploadType) feedback;
								if (uploadType.getFormat().equalsIgnoreCase("Transport") && uploadType.getParticipantID().equalsIgnoreCase(localParticipantID)) {
									tempTestCaseNotification = new TestCaseNotification();
									tempTestCaseNotification.setResponseID(uploadType.getResponseID());
									if (uploadType.getRequirement().equalsIgnoreCase("WhenFailed")) {
										tempTestCaseNotification.setNotifyWhenFailureOnly(true);
									} else {
										tempTestCaseNotification.setNotifyAlways(true);
									}
									return tempTestCaseNotification;
								}
							}
						}
					}
				}
			}
		}
		
		return tempTestCaseNotification;
	}
	
	/**
	 * Notification form of getReceiveTransportResponseID: first Transport-format Upload owned by
	 * the participant under its Payload Receive instructions.
	 */
	public static TestCaseNotification getReceivePayloadUploadTransportNotification(InSituTestRequest inSituTestCaseRequest, String localParticipantID) {
		TestCaseNotification tempTestCaseNotification = null;
		
		for (InstructionType instruction : inSituTestCaseRequest.getInstructions().getAckOrSendOrReceive()) {
			if (instruction instanceof ReceiveType) {
				if (instruction.getParticipantID().equalsIgnoreCase(localParticipantID)) {
					ReceiveType receiveType = (ReceiveType) instruction;
					if (receiveType.getDataType().equalsIgnoreCase("Payload")) {
						for (FeedbackType feedback : receiveType.getReportOrUploadOrVerify()) {
							if (feedback instanceof UploadType) {
								UploadType uploadType = (UploadType) feedback;
								if (uploadType.getFormat().equalsIgnoreCase("Transport") && uploadType.getParticipantID().equalsIgnoreCase(localParticipantID)) {
									tempTestCaseNotification = new TestCaseNotification();
									tempTestCaseNotification.setResponseID(uploadType.getResponseID());
									if (uploadType.getRequirement().equalsIgnoreCase("WhenFailed")) {
										tempTestCaseNotification.setNotifyWhenFailureOnly(true);
									} else {
										tempTestCaseNotification.setNotifyAlways(true);
									}
									return tempTestCaseNotification;
								}
							}
						}
					}
				}
			}
		}
		
		return tempTestCaseNotification;
	}
	
	/**
	 * Notification form of getSendTransportResponseID, with requirement "WhenFailed" mapped to
	 * failure-only and any other value to always.
	 */
	public static TestCaseNotification getSendPayloadUploadTransportNotification(InSituTestRequest inSituTestCaseRequest, String localParticipantID) {
		TestCaseNotification tempTestCaseNotification = null;
		
		for (InstructionType instruction : inSituTestCaseRequest.getInstructions().getAckOrSendOrReceive()) {
			if (instruction instanceof SendType) {
				if (instruction.getParticipantID().equalsIgnoreCase(localParticipantID)) {
					SendType sendType = (SendType) instruction;
					if (sendType.getDataType().equalsIgnoreCase("Payload")) {
						for (FeedbackType feedback : sendType.getReportOrVerifyOrUpload()) {
							if (feedback instanceof UploadType) {
								UploadType uploadType = (UploadType) feedback;
								if (uploadType.getFormat().equalsIgnoreCase("Transport") && uploadType.getParticipantID().equalsIgnoreCase(localParticipantID)) {
									tempTestCaseNotification = new TestCaseNotification();
									tempTestCaseNotification.setResponseID(uploadType.getResponseID());
									if (uploadType.getRequirement().equalsIgnoreCase("WhenFailed")) {
										tempTestCaseNotification.setNotifyWhenFailureOnly(true);
									} else {
										tempTestCaseNotification.setNotifyAlways(true);
									}
									return tempTestCaseNotification;
								}
							}
						}
					}
				}
			}
		}
		
		return tempTestCaseNotification;
	}
	
	/**
	 * Looks for a Verify feedback whose verification aspect is "Encryption" and whose participant
	 * is the local one; Upload and Report items in the same list are skipped by the class test.
	 */
	public static TestCaseNotification getReceivePayloadVerifyEncryptionNotification(InSituTestRequest inSituTestCaseRequest, String localParticipantID) {
		TestCaseNotification tempTestCaseNotification = null;
		
		for (InstructionType instruction : inSituTestCaseRequest.getInstructions().getAckOrSendOrReceive()) {
			if (instruction instanceof ReceiveType) {
				if (instruction.getParticipantID().equalsIgnoreCase(localParticipantID)) {
					ReceiveType receiveType = (ReceiveType) instruction;
					if (receiveType.getDataType().equalsIgnoreCase("Payload")) {
						for (FeedbackType feedback : receiveType.getReportOrUploadOrVerify()) {
							if (feedback instanceof VerifyType) {
								VerifyType verifyType = (VerifyType) feedback;
								if (verifyType.getVerificationAspect().equalsIgnoreCase("Encryption") && verifyType.getParticipantID().equalsIgnoreCase(localParticipantID)) {
									tempTestCaseNotification = new TestCaseNotification();
									tempTestCaseNotification.setResponseID(verifyType.getResponseID());
									if (verifyType.getRequirement().equalsIgnoreCase("WhenFailed")) {
										tempTestCaseNotification.setNotifyWhenFailureOnly(true);
									} else {
										tempTestCaseNotification.setNotifyAlways(true);
									}
									return tempTestCaseNotification;
								}
							}
						}
					}
				}
			}
		}
		
		return tempTestCaseNotification;
	}
	
	/**
	 * Same as the encryption lookup but for aspect "Compression"; a Verify with another aspect is
	 * passed over and the scan continues.
	 */
	public static TestCaseNotification getReceivePayloadVerifyCompressionNotification(InSituTestRequest inSituTestCaseRequest, String localParticipantID) {
		TestCaseNotification tempTestCaseNotification = null;
		
		for (InstructionType instruction : inSituTestCaseRequest.getInstructions().getAckOrSendOrReceive()) {
			if (instruction instanceof ReceiveType) {
				if (instruction.getParticipantID().equalsIgnoreCase(localParticipantID)) {
					ReceiveType receiveType = (ReceiveType) instruction;
					if (receiveType.getDataType().equalsIgnoreCase("Payload")) {
						for (FeedbackType feedback : receiveType.getReportOrUploadOrVerify()) {
							if (feedback instanceof VerifyType) {
								VerifyType verifyType = (VerifyType) feedback;
								if (verifyType.getVerificationAspect().equalsIgnoreCase("Compression") && verifyType.getParticipantID().equalsIgnoreCase(localParticipantID)) {
									tempTestCaseNotification = new TestCaseNotification();
									tempTestCaseNotification.setResponseID(verifyType.getResponseID());
									if (verifyType.getRequirement().equalsIgnoreCase("WhenFailed")) {
										tempTestCaseNotification.setNotifyWhenFailureOnly(true);
									} else {
										tempTestCaseNotification.setNotifyAlways(true);
									}
									return tempTestCaseNotification;
								}
							}
						}
					}
				}
			}
		}
		
		return tempTestCaseNotification;
	}
	
	/**
	 * Aspect "Signature" under Payload Receive instructions; the MDN signature check is read by
	 * getReceiveMDNVerifySignatureNotification instead.
	 */
	public static TestCaseNotification getReceivePayloadVerifySignatureNotification(InSituTestRequest inSituTestCaseRequest, String localParticipantID) {
		TestCaseNotification tempTestCaseNotification = null;
		
		for (InstructionType instruction : inSituTestCaseRequest.getInstructions().getAckOrSendOrReceive()) {
			if (instruction instanceof ReceiveType) {
				if (instruction.getParticipantID().equalsIgnoreCase(localParticipantID)) {
					ReceiveType receiveType = (ReceiveType) instruction;
					if (receiveType.getDataType().equalsIgnoreCase("Payload")) {
						for (FeedbackType feedback : receiveType.getReportOrUploadOrVerify()) {
							if (feedback instanceof VerifyType) {
								VerifyType verifyType = (VerifyType) feedback;
								if (verifyType.getVerificationAspect().equalsIgnoreCase("Signature") && verifyType.getParticipantID().equalsIgnoreCase(localParticipantID)) {
									tempTestCaseNotification = new TestCaseNotification();
									tempTestCaseNotification.setResponseID(verifyType.getResponseID());
									if (verifyType.getRequirement().equalsIgnoreCase("WhenFailed")) {
										tempTestCaseNotification.setNotifyWhenFailureOnly(true);
									} else {
										tempTestCaseNotification.setNotifyAlways(true);
									}
									return tempTestCaseNotification;
								}
							}
						}
					}
				}
			}
		}
		
		return tempTestCaseNotification;
	}
	
	/**
	 * Aspect "Signature" under Receive instructions with data type "MDN"; Payload Receives are
	 * ignored here.
	 */
	public static TestCaseNotification getReceiveMDNVerifySignatureNotification(InSituTestRequest inSituTestCaseRequest, String localParticipantID) {
		TestCaseNotification tempTestCaseNotification = null;
		
		for (InstructionType instruction : inSituTestCaseRequest.getInstructions().getAckOrSendOrReceive()) {
			if (instruction instanceof ReceiveType) {
				if (instruction.getParticipantID().equalsIgnoreCase(localParticipantID)) {
					ReceiveType receiveType = (ReceiveType) instruction;
					if (receiveType.getDataType().equalsIgnoreCase("MDN")) {
						for (FeedbackType feedback : receiveType.getReportOrUploadOrVerify()) {
							if (feedback instanceof VerifyType) {
								VerifyType verifyType = (VerifyType) feedback;
								if (verifyType.getVerificationAspect().equalsIgnoreCase("Signature") && verifyType.getParticipantID().equalsIgnoreCase(localParticipantID)) {
									tempTestCaseNotification = new TestCaseNotification();
									tempTestCaseNotification.setResponseID(verifyType.getResponseID());
									if (verifyType.getRequirement().equalsIgnoreCase("WhenFailed")) {
										tempTestCaseNotification.setNotifyWhenFailureOnly(true);
									} else {
										tempTestCaseNotification.setNotifyAlways(true);
									}
									return tempTestCaseNotification;
								}
							}
						}
					}
				}
			}
		}
		
		return tempTestCaseNotification;
	}
	
	/**
	 * Notification form of the single-part getReceivePayloadResponseID; with several per-part
	 * uploads it returns the first one listed.
	 */
	public static TestCaseNotification getReceivePayloadUploadPayloadNotification(InSituTestRequest inSituTestCaseRequest, String localParticipantID) {
		TestCaseNotification tempTestCaseNotification = null;
		
		for (InstructionType instruction : inSituTestCaseRequest.getInstructions().getAckOrSendOrReceive()) {
			if (instruction instanceof ReceiveType) {
				if (instruction.getParticipantID().equalsIgnoreCase(localParticipantID)) {
					ReceiveType receiveType = (ReceiveType) instruction;
					if (receiveType.getDataType().equalsIgnoreCase("Payload")) {
						for (FeedbackType feedback : receiveType.getReportOrUploadOrVerify()) {
							if (feedback instanceof UploadType) {
								UploadType uploadType = (UploadType) feedback;
								if (uploadType.getFormat().equalsIgnoreCase("Payload") && uploadType.getParticipantID().equalsIgnoreCase(localParticipantID)) {
									tempTestCaseNotification = new TestCaseNotification();
									tempTestCaseNotification.setResponseID(uploadType.getResponseID());
									if (uploadType.getRequirement().equalsIgnoreCase("WhenFailed")) {
										tempTestCaseNotification.setNotifyWhenFailureOnly(true);
									} else {
										tempTestCaseNotification.setNotifyAlways(true);
									}
									return tempTestCaseNotification;
								}
							}
						}
					}
				}
			}
		}
		
		return tempTestCaseNotification;
	}
	
	/**
	 * Per-part variant: format and participant are tested before appliesTo, so appliesTo and its
	 * multipart index are dereferenced only for uploads already matched on both; those must have
	 * them.
	 */
	public static TestCaseNotification getReceivePayloadUploadPayloadNotification(InSituTestRequest inSituTestCaseRequest, String localParticipantID, int partIndex) {
		TestCaseNotification tempTestCaseNotification = null;
		
		for (InstructionType instruction : inSituTestCaseRequest.getInstructions().getAckOrSendOrReceive()) {
			if (instruction instanceof ReceiveType) {
				if (instruction.getParticipantID().equalsIgnoreCase(localParticipantID)) {
					ReceiveType receiveType = (ReceiveType) instruction;
					if (receiveType.getDataType().equalsIgnoreCase("Payload")) {
						for (FeedbackType feedback : receiveType.getReportOrUploadOrVerify()) {
							if (feedback instanceof UploadType) {
								UploadType uploadType = (UploadType) feedback;
								if (uploadType.getFormat().equalsIgnoreCase("Payload") && uploadType.getParticipantID().equalsIgnoreCase(localParticipantID) && uploadType.getAppliesTo().getMultipartIndex().intValue() == partIndex) {
									tempTestCaseNotification = new TestCaseNotification();
									tempTestCaseNotification.setResponseID(uploadType.getResponseID());
									if (uploadType.getRequirement().equalsIgnoreCase("WhenFailed")) {
										tempTestCaseNotification.setNotifyWhenFailureOnly(true);
									} else {
										tempTestCaseNotification.setNotifyAlways(true);
									}
									return tempTestCaseNotification;
								}
							}
						}
					}
				}
			}
		}
		
		return tempTestCaseNotification;
	}
	
	/**
	 * Send-side counterpart of the single-part Payload upload notification, matching the first
	 * Payload-format Upload the participant owns under its Payload Send instructions.
	 */
	public static TestCaseNotification getSendPayloadUploadPayloadNotification(InSituTestRequest inSituTestCaseRequest, String localParticipantID) {
		TestCaseNotification tempTestCaseNotification = null;
		
		for (InstructionType instruction : inSituTestCaseRequest.getInstructions().getAckOrSendOrReceive()) {
			if (instruction instanceof SendType) {
				if (instruction.getParticipantID().equalsIgnoreCase(localParticipantID)) {
					SendType sendType = (SendType) instruction;
					if (sendType.getDataType().equalsIgnoreCase("Payload")) {
						for (FeedbackType feedback : sendType.getReportOrVerifyOrUpload()) {
							if (feedback instanceof UploadType) {
								UploadType uploadType = (UploadType) feedback;
								if (uploadType.getFormat().equalsIgnoreCase("Payload") && uploadType.getParticipantID().equalsIgnoreCase(localParticipantID)) {
									tempTestCaseNotification = new TestCaseNotification();
									tempTestCaseNotification.setResponseID(uploadType.getResponseID());
									if (uploadType.getRequirement().equalsIgnoreCase("WhenFailed")) {
										tempTestCaseNotification.setNotifyWhenFailureOnly(true);
									} else {
										tempTestCaseNotification.setNotifyAlways(true);
									}
									return tempTestCaseNotification;
								}
							}
						}
					}
				}
			}
		}
		
		return tempTestCaseNotification;
	}
	
	/**
	 * Per-part Send variant; with partIndex 0, only an Upload whose appliesTo multipart index is 0
	 * matches, and null comes back if no part has that index.
	 */
	public static TestCaseNotification getSendPayloadUploadPayloadNotification(InSituTestRequest inSituTestCaseRequest, String localParticipantID, int partIndex) {
		TestCaseNotification tempTestCaseNotification = null;
		
		for (InstructionType instruction : inSituTestCaseRequest.getInstructions().getAckOrSendOrReceive()) {
			if (instruction instanceof SendType) {
				if (instruction.getParticipantID().equalsIgnoreCase(localParticipantID)) {
					SendType sendType = (SendType) instruction;
					if (sendType.getDataType().equalsIgnoreCase("Payload")) {
						for (FeedbackType feedback : sendType.getReportOrVerifyOrUpload()) {
							if (feedback instanceof UploadType) {
								UploadType uploadType = (UploadType) feedback;
								if (uploadType.getFormat().equalsIgnoreCase("Payload") && uploadType.getParticipantID().equalsIgnoreCase(localParticipantID) && uploadType.getAppliesTo().getMultipartIndex().intValue()==partIndex) {
									tempTestCaseNotification = new TestCaseNotification();
									tempTestCaseNotification.setResponseID(uploadType.getResponseID());
									if (uploadType.getRequirement().equalsIgnoreCase("WhenFailed")) {
										tempTestCaseNotification.setNotifyWhenFailureOnly(true);
									} else {
										tempTestCaseNotification.setNotifyAlways(true);
									}
									return tempTestCaseNotification;
								}
							}
						}
					}
				}
			}
		}
		
		return tempTestCaseNotification;
	}
	
	/**
	 * Matches the first Verify with aspect "Content-Disposition" owned by the participant under
	 * its Payload Receive instructions; null when there is none.
	 */
	public static TestCaseContentDispositionNotification getReceivePayloadVerifyContentDispositionNotification(InSituTestRequest inSituTestCaseRequest, String localParticipantID) {
		TestCaseContentDispositionNotification tempTestCaseNotification = null;
		
		for (InstructionType instruction : inSituTestCaseRequest.getInstructions().getAckOrSendOrReceive()) {
			if (instruction instanceof ReceiveType) {
				if (instruction.getParticipantID().equalsIgnoreCase(localParticipantID)) {
					ReceiveType receiveType = (ReceiveType) instruction;
					if (receiveType.getDataType().equalsIgnoreCase("Payload")) {
						for (FeedbackType feedback : receiveType.getReportOrUploadOrVerify()) {
							if (feedback instanceof VerifyType) {
								VerifyType verifyType = (VerifyType) feedback;
								if (verifyType.getVerificationAspect().equalsIgnoreCase("Content-Disposition") && verifyType.getParticipantID().equalsIgnoreCase(localParticipantID)) {
									// The expected file name is taken from the first
									// transmission's payload file name, not from the Verify
									// element, and the transmission is read only after a match is
									// found.
									TransmissionType transmissionType = inSituTestCaseRequest.getTransmission().get(0);
									tempTestCaseNotification = new TestCaseContentDispositionNotification();
									tempTestCaseNotification.setExpectedFileName(transmissionType.getPayload().getFilename());
									tempTestCaseNotification.setResponseID(verifyType.getResponseID());
									if (verifyType.getRequirement().equalsIgnoreCase("WhenFailed")) {
										tempTestCaseNotification.setNotifyWhenFailureOnly(true);
									} else {
										tempTestCaseNotification.setNotifyAlways(true);
									}
									return tempTestCaseNotification;
								}
							}
						}
					}
				}
			}
		}
		
		return tempTestCaseNotification;
	}
	
	/**
	 * Unlike the other lookups, the result is created before the scan, so when nothing matches a
	 * new notification with no fields set is returned rather than null; callers cannot use a null
	 * check to detect a missing entry.
	 */
	public static TestCaseContentDispositionNotification getReceivePayloadVerifyContentDispositionNotification(InSituTestRequest inSituTestCaseRequest, String localParticipantID, int partIndex) {
		TestCaseContentDispositionNotification tempTestCaseNotification = new TestCaseContentDispositionNotification();
		
		for (InstructionType instruction : inSituTestCaseRequest.getInstructions().getAckOrSendOrReceive()) {
			if (instruction instanceof ReceiveType) {
				if (instruction.getParticipantID().equalsIgnoreCase(localParticipantID)) {
					ReceiveType receiveType = (ReceiveType) instruction;
					if (receiveType.getDataType().equalsIgnoreCase("Payload")) {
						for (FeedbackType feedback : receiveType.getReportOrUploadOrVerify()) {
							if (feedback instanceof VerifyType) {
								VerifyType verifyType = (VerifyType) feedback;
								// The part index is the last condition, so appliesTo is read only
								// for Content-Disposition Verify items owned by the participant;
								// each of those must carry appliesTo with a multipart index.
								if (verifyType.getVerificationAspect().equalsIgnoreCase("Content-Disposition") && verifyType.getParticipantID().equalsIgnoreCase(localParticipantID) && verifyType.getAppliesTo().getMultipartIndex().intValue()==partIndex) {
									tempTestCaseNotification.setResponseID(verifyType.getResponseID());
									// For a part, the expected file name comes from the Verify
									// element's appliesTo file name rather than from the
									// transmission payload, so each part can expect its own name.
									tempTestCaseNotification.setExpectedFileName(verifyType.getAppliesTo().getFilename());
									
									if (verifyType.getRequirement().equalsIgnoreCase("WhenFailed")) {
										tempTestCaseNotification.setNotifyWhenFailureOnly(true);
									} else {
										tempTestCaseNotification.setNotifyAlways(true);
									}
									return tempTestCaseNotification;
								}
							}
						}
					}
				}
			}
		}
		
		return tempTestCaseNotification;
	}
	
}
