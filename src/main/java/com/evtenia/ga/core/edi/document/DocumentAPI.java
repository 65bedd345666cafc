package com.evtenia.ga.core.edi.document;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.GenericSearchResults;
import com.evtenia.ga.core.PartnerException;
import com.evtenia.ga.core.common.FilterRequest;
import com.evtenia.ga.core.partner.EDIPartnerMetadata;
import com.evtenia.ga.core.partner.PartnerAPI;
import com.evtenia.ga.core.partner.PartnerCache;
import com.evtenia.ga.core.partner.PartnerMetadata;
import com.evtenia.ga.core.partner.PartnerMetadataType;
import com.evtenia.ga.data.db.edi.document.DocumentDAO;
import com.evtenia.ga.data.db.edi.document.DocumentVO;
import com.evtenia.ga.data.db.edi.document.EDIControlNumberVO;
import com.evtenia.ga.data.db.edi.document.ProcessedEDIDataVO;
import com.evtenia.ga.data.db.partner.PartnerVO;
import com.evtenia.ga.projects.tasks.edi.x12.EnvelopesVariable;
import com.evtenia.ga.projects.tasks.edi.x12.GroupVariable;

import java.sql.Connection;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The EDI documents of trading partners: reading, saving and deleting them, and the record of
 * processed interchanges used to find duplicate control numbers.
 */
public final class DocumentAPI {

	private static final Logger LOGGER = LoggerFactory.getLogger(DocumentAPI.class);

	private static final String BUNDLE = "com.evtenia.ga.ui.admin.partner.DocumentMessages";

	/**
	 * Longest document name the table takes.
	 */
	private static final int MAX_NAME_LENGTH = 100;

	/**
	 * Longest description validate accepts; a null description passes.
	 */
	private static final int MAX_DESCRIPTION_LENGTH = 256;

	private DocumentAPI() {
	}

	public static EDIDocument getDocument(int id) throws DAOException {
		Connection connection = null;
		try {
			connection = RDBMSDataSource.getConnection();
			return new EDIDocument(DocumentDAO.getDocument(connection, id));
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}
	}

	/**
	 * The enabled documents of the partner.
	 */
	public static List<EDIDocument> getDocumentsForPartner(int partnerId) throws DAOException {
		Connection connection = null;
		try {
			connection = RDBMSDataSource.getConnection();
			List<DocumentVO> vos = DocumentDAO.getDocumentsForPartner(connection, partnerId, true);
			List<EDIDocument> documents = new ArrayList<EDIDocument>(vos.size());
			for (DocumentVO vo : vos) {
				documents.add(new EDIDocument(vo));
			}
			return documents;
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}
	}

	/**
	 * One page of documents matching the filters, with the total count.
	 */
	public static GenericSearchResults<DocumentVO> search(FilterRequest request) throws DAOException {
		Connection connection = null;
		try {
			connection = RDBMSDataSource.getConnection();
			int total = DocumentDAO.getDocumentCount(connection, request);
			List<DocumentVO> page = DocumentDAO.search(connection, request);
			return new GenericSearchResults<DocumentVO>(total, page);
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}
	}

	/**
	 * Checks and stores a new or changed document, with its admin log entry, in one transaction.
	 * On success a new document carries its id.
	 */
	public static void save(EDIDocument document, UserSession session) throws DAOException, ValidationException {
		// Validation runs before a connection is taken, so an invalid document never reaches the
		// database.
		validate(document, session.getLocale());
		Connection connection = null;
		try {
			connection = RDBMSDataSource.getConnection(false);
			EDIDocument original = null;
			// The stored version is read inside the same transaction so the admin log can list
			// what changed.
			if (document.getId() > 0) {
				original = new EDIDocument(DocumentDAO.getDocument(connection, document.getId()));
			}
			int id = DocumentWorker.saveDocument(connection, document, original, session);
			// The id is set only after commit. After a rollback a new document still has id 0 and
			// is saved as new again.
			RDBMSDataSource.commit(connection);
			document.setId(id);
		} catch (DAOException e) {
			RDBMSDataSource.rollback(connection);
			throw e;
		} finally {
			RDBMSDataSource.close(connection);
		}
	}

	public static void deleteDocument(DocumentVO document, UserSession session) throws DAOException {
		List<DocumentVO> list = new ArrayList<DocumentVO>(1);
		list.add(document);
		deleteDocuments(list, session);
	}

	/**
	 * Deletes all the documents in one transaction: one failure keeps them all.
	 */
	public static void deleteDocuments(List<DocumentVO> documents, UserSession session) throws DAOException {
		Connection connection = null;
		try {
			connection = RDBMSDataSource.getConnection(false);
			// An empty list commits an empty transaction.
			for (DocumentVO document : documents) {
				DocumentWorker.deleteDocument(connection, document, session);
			}
			RDBMSDataSource.commit(connection);
		} catch (DAOException e) {
			RDBMSDataSource.rollback(connection);
			throw e;
		} finally {
			RDBMSDataSource.close(connection);
		}
	}

	/**
	 * Sets the next GS control number of each listed document.
	 * 
	 * @param documentIds the documents whose groups were written
	 * @param nextControlNumber the GS control number the next group of these documents gets
	 */
	public static void updateDocumentControlNumber(List<Integer> documentIds, int nextControlNumber) throws DAOException {
		Connection connection = null;
		try {
			connection = RDBMSDataSource.getConnection(false);
			// Every listed document gets the same number. Each row is read and written back whole
			// through toVO, so the rest of its document_data is rewritten as read.
			for (Integer id : documentIds) {
				EDIDocument document = new EDIDocument(DocumentDAO.getDocument(connection, id.intValue()));
				document.getOutbound().setGsControlNumber(nextControlNumber);
				DocumentVO vo = document.toVO();
				DocumentDAO.updateDocument(connection, vo);
			}
			RDBMSDataSource.commit(connection);
		} catch (DAOException e) {
			RDBMSDataSource.rollback(connection);
			throw e;
		} finally {
			RDBMSDataSource.close(connection);
		}
	}

	/**
	 * Records an interchange of the partner as processed. When the partner asks for duplicate
	 * control numbers to be refused, an interchange whose ISA control number was already processed
	 * within the partner's days to keep (any time, without a number of days), or that repeats a GS
	 * control number, is refused first.
	 * 
	 * @param jobId the job (or loop) the interchange was processed in
	 * @throws PartnerException for a duplicate control number or a control number that is not a
	 *         number
	 */
	public static void handleControlNumbers(PartnerVO partner, EnvelopesVariable info, Timestamp processTime, boolean isOutbound,
			long jobId, Locale locale) throws PartnerException, DAOException {
		// Control numbers are parsed before a connection is taken. One that is not a number
		// refuses the interchange with nothing recorded.
		int interchangeControlNumber = parseControlNumber(info.getControlNumber(), locale);
		List<Integer> groupControlNumbers = new ArrayList<Integer>();
		// An interchange without a group list is recorded with no group control numbers.
		if (info.getGsList() != null) {
			for (GroupVariable group : info.getGsList()) {
				groupControlNumbers.add(Integer.valueOf(parseControlNumber(group.getControlNumber(), locale)));
			}
		}
		EDIPartnerMetadata metadata = getEDIMetadata(partner.getId());
		int daysToKeep = metadata == null ? 0 : metadata.getDaysToKeepDocuments();
		// Without days to keep, the window starts at the epoch and every earlier record counts.
		// With 30 days and processing at T, records from T - 2,592,000,000 ms on count.
		Timestamp since = new Timestamp(daysToKeep > 0 ? processTime.getTime() - TimeUnit.DAYS.toMillis(daysToKeep) : 0L);

		Connection connection = null;
		try {
			connection = RDBMSDataSource.getConnection(false);
			// The duplicate check and the insert share one transaction, so a refused interchange
			// leaves no record.
			if (metadata != null && metadata.isValidateDuplicateControlNumbers()) {
				List<ProcessedEDIDataVO> earlier = DocumentDAO.findProcessedEDIData(connection, partner.getId(), interchangeControlNumber,
						since);
				if (!earlier.isEmpty()) {
					throw new PartnerException(MessageFormat.format(getString("error.duplicateInterchangeControlNumber", locale),
							String.valueOf(interchangeControlNumber), partner.getName()));
				}
				// GS numbers are compared only with each other within this interchange, not with
				// earlier records.
				Set<Integer> seen = new HashSet<Integer>();
				for (Integer gcn : groupControlNumbers) {
					if (!seen.add(gcn)) {
						throw new PartnerException(MessageFormat.format(getString("error.repeatedGroupControlNumber", locale), String.valueOf(gcn),
								partner.getName()));
					}
				}
			}
			// The interchange is recorded whether or not duplicates are checked, so a later check
			// still sees it.
			ProcessedEDIDataVO processed = new ProcessedEDIDataVO();
			processed.setPartnerId(partner.getId());
			processed.setInterchangeControlNumber(interchangeControlNumber);
			processed.setProcessDate(processTime);
			processed.setInterchangeDate(getInterchangeDate(info, processTime));
			processed.setJobId(jobId);
			List<EDIControlNumberVO> numbers = new ArrayList<EDIControlNumberVO>(groupControlNumbers.size());
			for (Integer gcn : groupControlNumbers) {
				EDIControlNumberVO number = new EDIControlNumberVO();
				number.setGroupControlNumber(gcn.intValue());
				numbers.add(number);
			}
			processed.setControlNumbers(numbers);
			DocumentDAO.insertProcessedDocument(connection, processed);
			RDBMSDataSource.commit(connection);
		} catch (DAOException e) {
			RDBMSDataSource.rollback(connection);
			throw e;
		} finally {
			RDBMSDataSource.close(connection);
		}
		// Reached only after a successful commit.
		LOGGER.debug("Interchange {} of partner {} recorded ({}).", interchangeControlNumber, partner.getId(),
				isOutbound ? "outbound" : "inbound");
	}

	/**
	 * Removes the records of processed interchanges older than each partner's days to keep;
	 * partners without a number of days keep theirs. Run daily by the scheduler.
	 */
	public static void purgeProcessedDocuments() {
		try {
			// One cutoff time for every partner in this run.
			long now = System.currentTimeMillis();
			for (PartnerVO partner : PartnerAPI.getAllPartners()) {
				EDIPartnerMetadata metadata = getEDIMetadata(partner.getId());
				int days;
				// A bad number of days skips only this partner.
				try {
					days = metadata == null ? 0 : metadata.getDaysToKeepDocuments();
				} catch (NumberFormatException e) {
					LOGGER.warn("Partner {} has an invalid number of days to keep documents.", partner.getName());
					continue;
				}
				// Zero or negative days keep every record, as in the window of
				// handleControlNumbers.
				if (days <= 0) {
					continue;
				}
				Connection connection = null;
				try {
					// Each partner uses its own connection, so partners purged before a failure
					// stay purged.
					connection = RDBMSDataSource.getConnection();
					int removed = DocumentDAO.purgeProcessedDocs(connection, partner.getId(),
							new Timestamp(now - TimeUnit.DAYS.toMillis(days)));
					if (removed > 0) {
						LOGGER.info("Removed {} processed EDI interchange records of partner {}.", removed, partner.getName());
					}
				} finally {
					RDBMSDataSource.closeConnection(connection);
				}
			}
		} catch (DAOException | RuntimeException e) {
			LOGGER.error("Could not remove processed EDI interchange records: " + e.getMessage(), e);
		}
	}

	private static EDIPartnerMetadata getEDIMetadata(int partnerId) {
		try {
			PartnerMetadata metadata = PartnerCache.getInstance().getMetadata(partnerId, PartnerMetadataType.EDI.getPrefix());
			// Null when there is no EDI metadata, it is of another type, or the lookup fails.
			// Callers treat all three as no EDI settings.
			return metadata instanceof EDIPartnerMetadata ? (EDIPartnerMetadata) metadata : null;
		} catch (PartnerException e) {
			return null;
		}
	}

	private static int parseControlNumber(String value, Locale locale) throws PartnerException {
		try {
			// Surrounding spaces are trimmed and leading zeros dropped, so "000000905" becomes
			// 905. Null becomes "" and fails as not a number.
			return Integer.parseInt(value == null ? "" : value.trim());
		} catch (NumberFormatException e) {
			throw new PartnerException(MessageFormat.format(getString("error.invalidControlNumber", locale),
					value));
		}
	}

	/**
	 * The ISA09 date (yyMMdd) and ISA10 time (HHmm) of the interchange; the processing time when
	 * they are missing or invalid.
	 */
	private static Timestamp getInterchangeDate(EnvelopesVariable info, Timestamp fallback) {
		String date = info.getDate();
		String time = info.getTime();
		// Without a date, a time alone is ignored.
		if (StringUtilities.isEmpty(date)) {
			return fallback;
		}
		try {
			// A new format per call, since SimpleDateFormat is not thread-safe. Non-lenient, so
			// month 13 or minute 60 falls back instead of rolling over. Two-digit years land
			// within 80 years before and 20 after now, in the JVM's default time zone.
			SimpleDateFormat format = new SimpleDateFormat(StringUtilities.isEmpty(time) ? "yyMMdd" : "yyMMddHHmm");
			format.setLenient(false);
			return new Timestamp(format.parse(date.trim() + (StringUtilities.isEmpty(time) ? "" : time.trim())).getTime());
		} catch (ParseException e) {
			return fallback;
		}
	}

	private static void validate(EDIDocument document, Locale locale) throws ValidationException {
		// All problems are gathered and thrown together so every one is reported at once.
		List<Message> messages = new ArrayList<Message>();
		if (StringUtilities.isEmpty(document.getName())) {
			messages.add(new Message(Message.Severity.ERROR, getString("error.nameRequired", locale)));
		} else if (document.getName().length() > MAX_NAME_LENGTH) {
			messages.add(new Message(Message.Severity.ERROR, MessageFormat.format(
					getString("error.nameTooLong", locale), MAX_NAME_LENGTH)));
		}
		if (document.getDescription() != null && document.getDescription().length() > MAX_DESCRIPTION_LENGTH) {
			messages.add(new Message(Message.Severity.ERROR, MessageFormat.format(
					getString("error.descriptionTooLong", locale),
					MAX_DESCRIPTION_LENGTH)));
		}
		if (StringUtilities.isEmpty(document.getAddonUUID())) {
			messages.add(new Message(Message.Severity.ERROR,
					getString("error.documentDefinitionRequired", locale)));
		}
		if (document.getPartnerId() <= 0) {
			messages.add(new Message(Message.Severity.ERROR, getString("error.partnerRequired", locale)));
		}
		if (document.getProdTestIndicator() == null || document.getUsageIndicator() == null) {
			messages.add(new Message(Message.Severity.ERROR,
					getString("error.indicatorsRequired", locale)));
		}
		// Both counters must be at least 1.
		if (document.getOutbound().getGsControlNumber() < 1 || document.getOutbound().getStartingSTControlNumber() < 1) {
			messages.add(new Message(Message.Severity.ERROR,
					getString("error.controlNumberInvalid", locale)));
		}
		if (!messages.isEmpty()) {
			throw new ValidationException(messages);
		}
	}

	private static String getString(String key, Locale locale) {
		// A null locale uses the JVM default. A missing key throws MissingResourceException.
		return ResourceBundle.getBundle(BUNDLE, locale == null ? Locale.getDefault() : locale).getString(key);
	}
}
