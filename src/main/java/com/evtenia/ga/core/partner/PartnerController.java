package com.evtenia.ga.core.partner;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.UpdatePartnerCacheMessage;
import com.evtenia.ga.core.adminlog.AdminLogException;
import com.evtenia.ga.core.adminlog.AdminLogPartnerWorker;
import com.evtenia.ga.core.comparator.Comparator;
import com.evtenia.ga.core.edi.document.DocumentWorker;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.edi.document.DocumentDAO;
import com.evtenia.ga.data.db.edi.document.DocumentVO;
import com.evtenia.ga.data.db.partner.PartnerDAO;
import com.evtenia.ga.data.db.partner.PartnerMetadataVO;
import com.evtenia.ga.data.db.partner.PartnerVO;
import com.evtenia.ga.ui.core.datamodel.LazyDataUtilities;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

public class PartnerController {
	/**
	 * Saves the Partner.
	 * 
	 * @param session
	 *            User Session.
	 * @param partnerVO
	 *            Partner to be saved.
	 * @param partnerMetadata
	 *            Partner Metadata
	 * @throws DAOException
	 *             Thrown when an error is generated on save.
	 * @throws ValidationException
	 */
	protected static void save(final UserSession session, final PartnerVO partnerVO, final List<PartnerMetadata> partnerMetadata)
			throws DAOException, ValidationException {
		// Saving runs in this order: validate metadata, check for duplicate EDI keys, write to the
		// database in one transaction, then notify the cache. The cache is only notified after a
		// commit succeeds.
		Connection conn = null;
		PartnerVO originalPartnerVO = null;
		int id = -1;
		UpdateCacheAction updateAction = UpdateCacheAction.UPDATE;
		final List<String> validationMessages = new ArrayList<>();

		applyMetadataToVO(session, partnerVO, partnerMetadata);

		partnerVO.setModifiedBy(session.getUserName());

		// This check uses the cache, not the database. Two saves running concurrently with the
		// same EDI key can both pass it.
		if (doesIdenticalCacheKeyExist(partnerVO, partnerMetadata)) {
			validationMessages.add(MessageFormat.format(getBundleString("error.edi.keyExists", session.getLocale()), partnerVO.getName()));

			throw new ValidationException(validationMessages.stream()
					.map(m -> new Message(m))
					.collect(Collectors.toList()));
		}

		try {
			conn = RDBMSDataSource.getConnection(false);
			final AdminActionType action;
			// An ID of zero or below marks a new partner. The ID assigned by PartnerDAO.save is
			// copied back after the commit.
			if (partnerVO.getId() <= 0) {
				partnerVO.setCreatedBy(session.getUserName());
				action = AdminActionType.ADD;
				updateAction = UpdateCacheAction.ADD;
			} else {
				// The original row is read inside the same transaction so the admin log can
				// compare the old and new values.
				originalPartnerVO = PartnerDAO.getPartnerById(conn, partnerVO.getId());
				action = AdminActionType.UPDATE;
			}
			id = PartnerDAO.save(conn, partnerVO);

			// create admin log entry
			insertAdminLogPartnerEntry(conn, action, session, id, partnerVO, originalPartnerVO);

			// commit transaction
			RDBMSDataSource.commit(conn);
			partnerVO.setId(id);
		} catch (final DAOException e) {
			RDBMSDataSource.rollback(conn);
			// AdminLogException from logging also triggers rollback only if it is a DAOException.
			// Any other exception skips rollback, though the finally block still closes the
			// connection.
			throw e;
		} finally {
			RDBMSDataSource.close(conn);
		}

		// Dispatching Partner Updated Message.
		final UpdatePartnerCacheMessage message = new UpdatePartnerCacheMessage(partnerVO.getId(), updateAction);
		// A message with the ADD action is sent for new partners and UPDATE otherwise, so the
		// cache can add or refresh the entry by ID.
		SystemWorkerDispatcher.updatePartnerCache(message);
	}

	/**
	 * Checks whether a different partner in the cache already uses the same EDI lookup key,
	 * since a duplicate key would overwrite the other partner's entry in the lookup index.
	 *
	 * @param partnerVO Partner object.
	 * @param partnerMetadata Partner metadata.
	 * @return true if another partner exists with the same cache key, false otherwise.
	 */
	private static boolean doesIdenticalCacheKeyExist(final PartnerVO partnerVO, final List<PartnerMetadata> partnerMetadata) {
		for (final PartnerMetadata metadata : partnerMetadata) {
			if (PartnerMetadataType.EDI.equals(metadata.getType())) {
				final EDIPartnerMetadata ediPartnerMetadata = (EDIPartnerMetadata) metadata;
				// An EDI entry missing either partner ID ends the whole check with false, and any
				// later EDI entries are not checked.
				if (StringUtilities.isEmpty(ediPartnerMetadata.getTradingPartnerId())
						|| StringUtilities.isEmpty(ediPartnerMetadata.getInternalPartnerId())) {
					return false;
				}
				final Integer partnerId = PartnerCache.getInstance().getPartnerIdByLookupKey(ediPartnerMetadata.getTradingPartnerQualifier(),
						ediPartnerMetadata.getTradingPartnerId(),
						ediPartnerMetadata.getInternalPartnerQualifier(),
						ediPartnerMetadata.getInternalPartnerId(), -1);
				// The partner's own existing key is not a conflict. New partners have an ID of
				// zero or below, so any match counts.
				if (partnerId != null && !partnerId.equals(partnerVO.getId())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Converts the metadata to JSON and adds it to the Partner VO.
	 * 
	 * @param session
	 *            User session.
	 * @param partnerVO
	 *            Partner VO.
	 * @param partnerMetadata
	 *            Partner Metadata.
	 * @throws ValidationException
	 * @throws DAOException
	 */
	private static void applyMetadataToVO(final UserSession session, final PartnerVO partnerVO, final List<PartnerMetadata> partnerMetadata)
			throws ValidationException, DAOException {
		final List<PartnerMetadataVO> partnerMetadataVOList = new ArrayList<>(2);

		final List<String> validationMessages = new ArrayList<>();
		try {
			for (final PartnerMetadata metadata : partnerMetadata) {
				final PartnerMetadataVO partnerMetadataVO = new PartnerMetadataVO();
				partnerMetadataVO.setKeyPrefix(metadata.getType().getPrefix());
				partnerMetadataVO.setPartnerId(partnerVO.getId());
				// The values are copied into a new list before being wrapped as JSON, and each
				// entry is stored with its type prefix.
				partnerMetadataVO.setMetadataDef(metadataToJSON(new MetadataWrapper(new ArrayList<>(metadata.getMetadataValues()))));

				switch (metadata.getType()) {
				case EDI:
					validationMessages.addAll(new EDIPartnerMetadataValidator().validate(metadata, session.getLocale()));
					break;
				case CUSTOM:
					validationMessages.addAll(new CustomPartnerMetadataValidator().validate(metadata, session.getLocale()));
					break;
				default:
					break;
				}
				partnerMetadataVOList.add(partnerMetadataVO);
			}

		} catch (JsonProcessingException e) {
			throw new DAOException(e.getMessage(), e);
		}

		// All validation messages are gathered before throwing, so the user sees every error at
		// once. The VO is left unchanged on failure.
		if (!validationMessages.isEmpty()) {
			throw new ValidationException(validationMessages.stream().map(m -> new Message(m)).collect(Collectors.toList()));

		}

		partnerVO.setMetadata(partnerMetadataVOList);
	}

	/**
	 * Converts the given MetadataWrapper object to JSON.
	 *
	 * @param metadata Metadata object to convert.
	 * @return JSON String representation of the Wrapper object.
	 */
	private static String metadataToJSON(final MetadataWrapper metadata) throws JsonProcessingException {
		final ObjectMapper mapper = new ObjectMapper();
		return mapper.writeValueAsString(metadata);
	}

	/**
	 * Deletes a Partner from the Database.
	 * 
	 * @param vo
	 *            Partner to be deleted
	 * @throws DAOException
	 *             Thrown when an error deleting the Partner.
	 */
	protected static void deletePartner(final PartnerVO vo, final UserSession session) throws DAOException {
		Connection conn = null;

		try {
			conn = RDBMSDataSource.getConnection(false);
			deletePartner(conn, vo, session);
			RDBMSDataSource.commit(conn);
		} catch (final DAOException e) {
			RDBMSDataSource.rollback(conn);
			throw e;
		} finally {
			RDBMSDataSource.close(conn);
		}

		// The cache is notified only after a successful commit.
		SystemWorkerDispatcher.updatePartnerCache(new UpdatePartnerCacheMessage(vo.getId(), UpdateCacheAction.DELETE));
	}

	/**
	 * Deletes a Partner from the Database.
	 * 
	 * @param connection
	 *            Current Database Connection.
	 * @param vo
	 *            Partner to be deleted
	 * @throws DAOException
	 *             Thrown when an error deleting the Partner.
	 */
	private static void deletePartner(final Connection connection, final PartnerVO vo, final UserSession session) throws DAOException {
		// Documents are deleted before the partner row within the caller's transaction, so a
		// failure rolls back both.
		final List<DocumentVO> documents = DocumentDAO.getDocumentsForPartner(connection, vo.getId());
		for (final DocumentVO document : documents) {
			DocumentWorker.deleteDocument(connection, document, session);
		}

		PartnerDAO.delete(connection, vo.getId());
		insertAdminLogPartnerEntry(connection, AdminActionType.DELETE, session, vo.getId(), vo, null);
	}

	/**
	 * Deletes a list of Partners from the Database.
	 * 
	 * @param vos
	 *            Partners to be deleted
	 * @throws DAOException
	 *             Thrown when an error deleting the Partner.
	 */
	protected static void deletePartners(final List<PartnerVO> vos, final UserSession session) throws DAOException {
		Connection conn = null;
		final int[] ids = new int[vos.size()];
		try {
			conn = RDBMSDataSource.getConnection(false);
			for (int i = 0; i < vos.size(); i++) {
				final PartnerVO vo = vos.get(i);
				deletePartner(conn, vo, session);
				// Every partner is deleted in one transaction. One failure rolls back the whole
				// batch, and no cache message is sent.
				ids[i] = vo.getId();
			}
			RDBMSDataSource.commit(conn);
		} catch (final DAOException e) {
			RDBMSDataSource.rollback(conn);
			throw e;
		} finally {
			RDBMSDataSource.close(conn);
		}

		SystemWorkerDispatcher.updatePartnerCache(new UpdatePartnerCacheMessage(ids, UpdateCacheAction.DELETE));
	}

	/**
	 * Gets a PartnerVO object by ID.
	 * 
	 * @param partnerId
	 *            The Partner ID.
	 * @return The PartnerVO object if found <code>null</code> if not found;
	 * @throws DAOException
	 *             Thrown when a DAO error occurs during the retrieval of the Partner Data.
	 */
	protected static PartnerVO getPartnerById(final int partnerId) throws DAOException {
		try (Connection conn = RDBMSDataSource.getConnection()) {
			return PartnerDAO.getPartnerById(conn, partnerId);
		} catch (final SQLException ex) {
			throw new DAOException(ex.getMessage(), ex);
		}
	}

	protected static PartnerSearchResults search(final PartnerSearchRequest request) throws DAOException {
		final PartnerSearchResults result = new PartnerSearchResults();

		try (Connection conn = RDBMSDataSource.getConnection()) {
			final int totalRecords = PartnerDAO.getPartnerCount(conn, request.getFilters());

			// fix offset to avoid empty pages
			final int offset = LazyDataUtilities.determineProperOffset(totalRecords, request.getItemsPerPage(), request.getOffset());
			request.setOffset(offset);
			result.setTotalRecords(totalRecords);

			if (totalRecords > 0) {
				final List<PartnerVO> partners = PartnerDAO.getPartners(conn, request.getFilters(), request.getOffset(), request.getItemsPerPage(),
						request.getSortColumn(),
						request.getSortOrder());

				result.setPartners(partners);
			}
		} catch (final SQLException ex) {
			throw new DAOException(ex.getMessage(), ex);
		}

		return result;
	}

	/**
	 * Expands Partner Metadata.
	 * 
	 * @param partnerVO
	 *            Partner to be expanded.
	 * @return The List of metadata from the Partner.
	 * @throws DAOException
	 *             Thrown if an error occurs while expanding the metadata.
	 */
	protected static List<PartnerMetadata> expandMetadata(final PartnerVO partnerVO) throws DAOException {
		return PartnerWorker.expandMetadata(partnerVO);
	}

	/**
	 * Gets a List of all Partners.
	 * 
	 * @return All current Partners.
	 * @throws DAOException
	 *             Thrown when an error occurs while getting the Partners.
	 */
	protected static List<PartnerVO> getAllPartners() throws DAOException {
		try (Connection conn = RDBMSDataSource.getConnection()) {
			return PartnerDAO.getAllPartners(conn);
		} catch (final SQLException ex) {
			throw new DAOException(ex.getMessage(), ex);
		}
	}

	/**
	 * Inserts entry into the Admin Log for the Partner.
	 * 
	 * @param connection
	 *            The current database connection.
	 * @param actionType
	 *            The Admin Log Action Type.
	 * @param session
	 *            The User Session.
	 * @param id
	 *            Partner ID.
	 * @param newPartner
	 *            The VO to be inserted
	 * @param oldVO
	 *            The old Partner VO
	 * @throws AdminLogException
	 *             Thrown when an error logging the adminlog entry.
	 */
	private static void insertAdminLogPartnerEntry(final Connection connection, final AdminActionType actionType,
			final UserSession session, final int id, final PartnerVO newPartner,
			final PartnerVO oldVO) throws AdminLogException {
		List changes = null;
		// Field changes are computed only for updates that have an original. ADD and DELETE log no
		// diff.
		if (oldVO != null && actionType == AdminActionType.UPDATE) {
			changes = Comparator.comparePartners(newPartner, oldVO);
		}
		final AdminLogPartnerWorker auditWorker = new AdminLogPartnerWorker(newPartner, session, actionType, id);
		try {
			auditWorker.logEvent(connection, changes, session.getLocale());
		} catch (final DAOException e) {
			throw new AdminLogException(e.getMessage(), e);
		}
	}

	/**
	 * Updates a PartnerMetadata in the State DB.
	 * 
	 * @param partnerId
	 *            The Partner ID.
	 * @param prefix
	 *            The Metadata Prefix.
	 * @param metadata
	 *            The new Metadata.
	 * @throws DAOException
	 *             Thrown when an error updating the record.
	 */
	protected static void updatePartnerMetadata(final int partnerId, final String prefix, final PartnerMetadata metadata)
			throws DAOException {
		final MetadataWrapper wrapper = new MetadataWrapper(new ArrayList<>(metadata.getMetadataValues()));
		final PartnerMetadataVO metadataVO = new PartnerMetadataVO();
		metadataVO.setKeyPrefix(prefix);
		metadataVO.setPartnerId(partnerId);
		try {
			metadataVO.setMetadataDef(metadataToJSON(wrapper));
		} catch (JsonProcessingException e) {
			throw new DAOException(e.getMessage(), e);
		}

		// This write uses its own connection without an explicit commit, separate from any save
		// transaction.
		try (final Connection conn = RDBMSDataSource.getConnection()) {
			PartnerDAO.updatePartnerMetadata(conn, metadataVO);
		} catch (final SQLException ex) {
			throw new DAOException(ex.getMessage(), ex);
		}
	}

	/**
	 * Gets a List containing all partners associated with the given Domain ID.
	 * 
	 * @param domainId
	 *            ID of a domain.
	 * @return A List of Partners associated with the given Domain.
	 * @throws DAOException
	 *             if an error occurred creating all the partners for the domain.
	 */
	protected static List<PartnerVO> getPartnersForDomain(final int domainId) throws DAOException {
		try (Connection conn = RDBMSDataSource.getConnection()) {
			return PartnerDAO.getPartnersForDomain(conn, domainId);
		} catch (final SQLException ex) {
			throw new DAOException(ex.getMessage(), ex);
		}
	}

	/**
	 * Gets a PartnerVO object by its lookup key.
	 * <p>
	 *
	 * @param tradingQualifier
	 *            The Trading Partner Qualifier to lookup.
	 * @param tradingId
	 *            The Trading Partner ID to lookup.
	 * @param internalQualifier
	 *            The Internal Partner Qualifier to lookup.
	 * @param internalId
	 *            The Internal Partner ID to lookup.
	 * @param locale
	 *            the user's locale
	 * @param domainId
	 *            the ID of the user's domain
	 * @return The PartnerVO object if found <code>null</code> if not found.
	 * @throws DAOException
	 *             Thrown when a DAO error occurs during the retrieval of the Partner Data.
	 */
	public static PartnerVO getPartnerByLookupKey(final String tradingQualifier, final String tradingId,
			final String internalQualifier, final String internalId, Locale locale, int domainId) throws DAOException {
		final Integer partnerId = PartnerCache.getInstance().getPartnerIdByLookupKey(tradingQualifier, tradingId,
				internalQualifier, internalId, domainId);

		if (partnerId == null) {
			return null;
		}
		return getPartnerById(partnerId);
	}

	/**
	 * Gets a String from the Bundle.
	 * 
	 * @param key
	 *            Bundle Key.
	 * @return String from Bundle.
	 */
	private static String getBundleString(final String key, final Locale locale) {
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.partner.PartnerMessages", locale).getString(key);
	}
}
