/*
 * Enumerates the event attributes a trigger condition can test, each pairing a numeric id with a
 * dotted event path and a DataType. Conditions store only the id. parse turns the id back into a
 * constant, and getName supplies the path that Condition shows as the attribute label. getDataType
 * decides which expressions TriggerUtilities offers for the attribute and which format check
 * Condition.validate applies to the condition value.
 */
package com.evtenia.dpa.services.triggers;

import com.evtenia.dpa.services.DataType;

public enum Attribute {
	/**
	 * Ids start at 100, and no constant uses 0, so Condition treats 0 as "no attribute chosen" and
	 * parse(0) throws. USER_NAME is typed DataType.USER, while the other user fields are STRING,
	 * so it gets its own set of expressions.
	 */
	USER_NAME(100, "event.userName", DataType.USER),
	USER_EMAIL(101, "event.user.email", DataType.STRING),
	USER_PHONE(102, "event.user.phone", DataType.STRING),
	USER_DESCRIPTION(103, "event.user.description", DataType.STRING),
	USER_ORGANIZATION(104, "event.user.organization", DataType.STRING),
	USER_HOME_DIRECTORY(105, "event.user.loginDirectory", DataType.DIRECTORY),
	EVENT_LOCAL_IP(106, "event.localAddress", DataType.STRING),
	/**
	 * INT attributes such as the ports must hold whole numbers from 0 to Integer.MAX_VALUE in
	 * Condition.validate, so a value of -1 fails there.
	 */
	EVENT_LOCAL_PORT(107, "event.localPort", DataType.INT),
	EVENT_REMOTE_IP(108, "event.remoteAddress", DataType.STRING),
	EVENT_REMOTE_PORT(109, "event.remotePort", DataType.INT),
	EVENT_PHYSICAL_PATH(110, "event.physicalPath", DataType.FILEORDIR),
	EVENT_PHYSICAL_FOLDER(111, "event.physicalFolder", DataType.DIRECTORY),
	EVENT_VIRTUAL_PATH(112, "event.virtualPath", DataType.STRING),
	EVENT_VIRTUAL_FOLDER(113, "event.virtualFolder", DataType.STRING),
	EVENT_FILE_NAME(114, "event.fileName", DataType.STRING),
	/**
	 * LONG attributes share the same zero minimum, with Long.MAX_VALUE as the upper bound instead
	 * of Integer.MAX_VALUE.
	 */
	EVENT_FILE_SIZE(115, "event.fileSize", DataType.LONG),
	EVENT_TO_PHYSICAL_PATH(116, "event.toPhysicalPath", DataType.FILEORDIR),
	EVENT_TO_PHYSICAL_FOLDER(117, "event.toPhysicalFolder", DataType.DIRECTORY),
	EVENT_TO_VIRTUAL_PATH(118, "event.toVirtualPath", DataType.STRING),
	EVENT_TO_VIRTUAL_FOLDER(119, "event.toVirtualFolder", DataType.STRING),
	EVENT_TO_FILE_NAME(120, "event.toFileName", DataType.STRING),
	EVENT_TO_FILE_SIZE(121, "event.toFileSize", DataType.LONG),
	EVENT_REMARKS(122, "event.remarks", DataType.STRING),
	EVENT_ID(123, "event.id", DataType.LONG),
	USER_FIRST_NAME(124,"event.user.firstName", DataType.STRING),
	USER_LAST_NAME(125,"event.user.lastName", DataType.STRING),
	AS2_MESSAGE_ID(126,"event.as2.messageId", DataType.STRING),
	AS2_FROM_ID(127,"event.as2.fromId", DataType.STRING),
	AS2_TO_ID(128,"event.as2.toId", DataType.STRING),
	AS2_SUBJECT(129,"event.as2.subject", DataType.STRING),
	AS2_ENCRYPTION_ALGORITHM(130,"event.as2.encryptionAlgorithm", DataType.STRING),
	AS2_SIGNATURE_ALGORITHM(131,"event.as2.signatureAlgorithm", DataType.STRING),
	AS2_COMPRESSED(132,"event.as2.compressed", DataType.STRING),
	AS2_MDN_TYPE(133,"event.as2.mdnType", DataType.STRING),
	AS2_MDN_SIGNED(134,"event.as2.mdnSigned", DataType.STRING),
	AS2_MDN_SENT(135,"event.as2.mdnSent", DataType.STRING),
	AS2_MIC(136,"event.as2.mic", DataType.STRING),
	AS2_MIC_ALGORITHM(137,"event.as2.micAlgorithm", DataType.STRING),
	AS2_PHYSICAL_FOLDER(138, "event.as2.physicalFolder", DataType.STRING),
	AS2_PHYSICAL_FILE_PATHS(139, "event.as2.physicalFilePaths", DataType.STRING),
	AS2_VIRTUAL_FOLDER(140, "event.as2.virtualFolder", DataType.STRING),
	AS2_VIRTUAL_FILE_PATHS(141, "event.as2.virtualFilePaths", DataType.STRING),
	EVENT_REASON_CODE(142, "event.reasonCode", DataType.STRING),
	EVENT_INVITEE(143, "event.invitee", DataType.STRING),
	SYSTEM_NAME(144, "event.systemName", DataType.STRING),
	EVENT_INVITED_BY(145, "event.user.invitedBy", DataType.STRING),
	/**
	 * OBJECT attributes, like STRING, USER, DIRECTORY and FILEORDIR ones, reach the default branch
	 * of the data type switch in Condition.validate, so their values get no format check beyond
	 * the non-empty rule.
	 */
	EVENT_PACKAGE(146,"event.package", DataType.OBJECT),
	EVENT_PACKAGE_SUBJECT(147,"event.package.subject", DataType.STRING),
	EVENT_PACKAGE_MESSAGE(148,"event.package.message", DataType.STRING),
	EVENT_PACKAGE_FROM_ADDRESS(149,"event.package.fromAddress", DataType.STRING),
	EVENT_PACKAGE_TO_ADDRESSES(150,"event.package.toAddresses", DataType.STRING),
	EVENT_PACKAGE_TO_ADDRESS_LIST(151,"event.package.toAddressList", DataType.OBJECT),
	EVENT_PACKAGE_ATTACHMENT_COUNT(152,"event.package.attachmentCount", DataType.INT),
	EVENT_PACKAGE_ATTACHMENT_LIST(153,"event.package.attachmentList", DataType.OBJECT),
	EVENT_PACKAGE_PROTECTION_LEVEL(154,"event.package.protectionLevel", DataType.STRING),
	EVENT_PACKAGE_PASSWORD_GENERATION(155,"event.package.passwordGeneration", DataType.STRING),
	EVENT_PACKAGE_SEND_PASSWORD(156,"event.package.sendPassword", DataType.STRING),
	EVENT_PACKAGE_MAX_DOWNLOADS(157,"event.package.maxDownloads", DataType.INT),
	EVENT_PACKAGE_EXPIRES_AFTER_DAYS(158,"event.package.expiresAfterDays", DataType.INT),
	EVENT_PACKAGE_EXPIRES_ON(159,"event.package.expiresOn", DataType.OBJECT),
	EVENT_PACKAGE_REPLY_ALLOWED(160,"event.package.replyAllowed", DataType.STRING),
	EVENT_FILE(161, "event.file", DataType.OBJECT),
	EVENT_AS2_FILE_LIST(162, "event.as2.fileList", DataType.OBJECT),
	EVENT_PACKAGE_ID(163,"event.package.id", DataType.STRING),
	
	/**
	 * These entries use the AS2 prefix in their constant names but a separate event.mdn path root.
	 * Their ids continue at 164, straight after EVENT_PACKAGE_ID.
	 */
	AS2_MDNR_ORIGINAL_ID(164, "event.mdn.originalMessageId", DataType.STRING),
	AS2_MDNR_FROM_ID(165, "event.mdn.fromId", DataType.STRING),
	AS2_MDNR_TO_ID(166, "event.mdn.toId", DataType.STRING),
	AS2_MDNR_SUBJECT(167, "event.mdn.subject", DataType.STRING),
	AS2_MDNR_SIGNATURE_ALGORITHM_NAME(168, "event.mdn.signatureAlgorithmName", DataType.STRING),
	AS2_MDNR_TYPE(169, "event.mdn.type", DataType.STRING),
	AS2_MDNR_SIGNED(170, "event.mdn.signed", DataType.STRING),
	AS2_MDNR_RECEIVED_MIC(171, "event.mdn.receivedMic", DataType.STRING),
	AS2_MDNR_RECEIVED_MIC_ALG(172, "event.mdn.receivedMicAlgorithm", DataType.STRING),
	AS2_MDNR_RECEIPT_TEXT(173, "event.mdn.receiptText", DataType.STRING),

	/**
	 * Ids 174 and 175 belong to no constant, so parse throws IllegalArgumentException for them.
	 */
	EVENT_LINK(176, "event.link", DataType.STRING),
	AS4_MESSAGE_ID(177, "event.as4.messageId", DataType.STRING),
	AS4_MESSAGE_CHANNEL(178, "event.as4.messageChannel", DataType.STRING),
	AS4_SUBCHANNEL(179, "event.as4.subchannel", DataType.STRING),
	AS4_SIGNED(180, "event.as4.signed", DataType.STRING),
	AS4_ENCRYPTED(181, "event.as4.encrypted", DataType.STRING),
	AS4_CONVERSATION_ID(182, "event.as4.conversationId", DataType.STRING),
	AS4_AGREEMENT_REFERENCE(183, "event.as4.agreementRef", DataType.STRING),
	AS4_AGREEMENT_TYPE(184, "event.as4.agreementType", DataType.STRING),
	AS4_PROCESSING_MODE(185, "event.as4.processingMode", DataType.STRING),
	AS4_SERVICE(186, "event.as4.service", DataType.STRING),
	AS4_SERVICE_TYPE(187, "event.as4.serviceType", DataType.STRING),
	AS4_ACTION(188, "event.as4.action", DataType.STRING),
	AS4_COMPRESSED(189, "event.as4.compressed", DataType.STRING),
	/**
	 * Id 190 is skipped between AS4_COMPRESSED and AS4_FROM_ID.
	 */
	AS4_FROM_ID(191, "event.as4.fromId", DataType.STRING),
	AS4_FROM_PARTY_TYPE(192, "event.as4.fromIdPartyType", DataType.STRING),
	AS4_FROM_ROLE(193, "event.as4.fromRole", DataType.STRING),
	AS4_TO_ID(194, "event.as4.toId", DataType.STRING),
	AS4_TO_PARTY_TYPE(195, "event.as4.toIdPartyType", DataType.STRING),
	AS4_TO_ROLE(196, "event.as4.toRole", DataType.STRING),
	AS4_RECEIPT_SENT(197, "event.as4.receiptSent", DataType.STRING),
	AS4_FILE_LIST(198, "event.as4.fileList", DataType.OBJECT),
	/**
	 * The AS4 body XML is typed FILEORDIR like the physical path attributes, so it is offered the
	 * same expressions as a file or folder path rather than string ones.
	 */
	AS4_BODY_XML(199, "event.as4.bodyXml", DataType.FILEORDIR),
	AS4_ORIGINAL_MESSAGE_ID(200, "event.as4.originalMessageId", DataType.STRING),
	AS4_MESSAGE_PROPERTIES(201, "event.as4.messageProperties", DataType.STRING),
	AS4_MESSAGE_EXCHAGE_PATTERN(202, "event.as4.messageExchangePattern", DataType.STRING),
	AS4_FAILURE_REASON(203, "event.as4.failureReason", DataType.STRING),
	PESIT_SERVER_ID(204, "event.pesit.serverId", DataType.STRING),
	PESIT_PRECONNECT_ID(205, "event.pesit.preconnectId", DataType.STRING),
	PESIT_REQUESTER_ID(206, "event.pesit.requesterId", DataType.STRING),
	PESIT_FILE_LABEL(207, "event.pesit.fileLabel", DataType.STRING),
	PESIT_FREE_TEXT(208, "event.pesit.freeText", DataType.STRING),
	PESIT_FILE(209, "event.pesit.file", DataType.FILEORDIR),
	PESIT_ERROR_CODE(210, "event.pesit.errorCode", DataType.INT),
	PESIT_PHASE(211, "event.pesit.phase", DataType.STRING),

	/**
	 * The lone semicolon ends the constant list. A new constant goes above it and needs an id no
	 * other constant uses, because parse returns the first constant whose id matches.
	 */
	;

	/**
	 * The constructor sets each field once. The 0 and null initial values are overwritten before
	 * any constant can be reached.
	 */
	private int id = 0;
	private String name = null;
	private DataType dataType = null;

	private Attribute(int id, String name, DataType dataType) {
		this.id = id;
		this.name = name;
		this.dataType = dataType;
	}

	/**
	 * Finds the constant by a linear scan over values(), which builds a fresh array on each call,
	 * so one lookup walks up to 109 constants. For example, parse(115) returns EVENT_FILE_SIZE.
	 */
	public static Attribute parse(int id) {
		Attribute[] attributes = Attribute.values();
		for (Attribute attribute : attributes) {
			if (attribute.getId() == id) {
				return attribute;
			}
		}
		// Unknown ids end here with an unchecked exception rather than a null. Condition.validate
		// and loadExpressions test for 0 before they call parse.
		throw new IllegalArgumentException("Invalid attribute id: " + id);
	}

	public int getId() {
		return id;
	}

	/**
	 * Returns the dotted event path, for example event.fileSize for EVENT_FILE_SIZE.
	 */
	public String getName() {
		return name;
	}

	public DataType getDataType() {
		return dataType;
	}

}
