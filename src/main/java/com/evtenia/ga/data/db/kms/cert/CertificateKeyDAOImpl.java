/*
 * Reads and writes certificate key rows in the dpa_kms_cert_key table through plain JDBC, with one
 * static method per query, each using a Connection the caller passes in; no method commits. Each
 * full-row query selects SELECT_COLUMNS and hands every row to resultSetToVO, which depends on
 * that exact column order. The encrypted key object is kept as a String in CertificateKeyVO,
 * written as UTF-8 bytes and decoded with UTF-8 on read. Names are stored twice, trimmed in
 * key_name and lower-cased in key_name_lc, and lookups by name compare a lower-cased argument
 * against key_name_lc, so they ignore case. SQL errors surface as DAOException, insert and update
 * turn integrity violations into DataIntegrityException, and the single-row getters throw
 * NoDataFoundException when nothing matches.
 */
package com.evtenia.ga.data.db.kms.cert;

import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.ga.core.kms.key.cert.CertificateKeySearchRequest;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.data.db.kms.KeyVaultVO;
import com.evtenia.security.crypto.x509.CertificateAlgorithm;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;

/**
 * Has no instance state; every method is static and works only through the Connection it is given.
 */
public class CertificateKeyDAOImpl {

	private static final String TABLE_NAME = "dpa_kms_cert_key";
	/**
	 * The column order here is the read order in resultSetToVO, so adding or moving a column means
	 * changing both; key_name_lc is left out because no read needs it.
	 */
	private static final String SELECT_COLUMNS = "key_id, vault_id, key_name, key_type, description, "
			+ "key_size, algorithm, key_password, subject, issuer, "
			+ "expires_on, sha1_fingerprint, sha512_fingerprint, key_obj"
			+ ", created_by, created_on, modified_by, modified_on";

	/**
	 * Shared by deleteCertificates, which runs it once per key id on a single prepared statement.
	 */
	private static final String DELETE_BY_ID_QUERY = "delete from " + TABLE_NAME + " where key_id=?";

	protected static void insertCertificate(final Connection connection, final CertificateKeyVO certificateVO) throws DAOException {

		// created_on and modified_on both come from the database clock, so 17 placeholders serve
		// 19 columns and only the creator and modifier names are bound.
		final String query = "insert into " + TABLE_NAME + " (key_id, vault_id, key_name, key_name_lc, key_type, description, key_size, algorithm, key_password, subject, issuer, expires_on, sha1_fingerprint, sha512_fingerprint, key_obj, created_by, created_on, modified_by, modified_on) " + "values(?,?,?,lower(?),?,?,?,?,?,?,?,?,?,?,?,?,current_timestamp,?,current_timestamp)";

		PreparedStatement pstmt = null;
		try {

			pstmt = connection.prepareStatement(query);
			int cntr = 0;
			pstmt.setString(++cntr, certificateVO.getId());
			pstmt.setString(++cntr, certificateVO.getVaultId());
			// The trimmed name is bound twice: once for key_name and once for lower(?) into
			// key_name_lc, which the name lookups match against.
			pstmt.setString(++cntr, certificateVO.getName().trim());
			pstmt.setString(++cntr, certificateVO.getName().trim());
			pstmt.setString(++cntr, certificateVO.getKeyType().getCode());
			pstmt.setString(++cntr, certificateVO.getDescription());
			pstmt.setInt(++cntr, certificateVO.getKeySize());
			pstmt.setString(++cntr, certificateVO.getAlgorithm().getCode());
			pstmt.setString(++cntr, certificateVO.getEncryptedPassword());
			pstmt.setString(++cntr, certificateVO.getSubject());
			pstmt.setString(++cntr, certificateVO.getIssuer());
			pstmt.setTimestamp(++cntr, certificateVO.getExpiresOn());
			pstmt.setString(++cntr, certificateVO.getSha1Fingerprint());
			pstmt.setString(++cntr, certificateVO.getSha512Fingerprint());
			// The encrypted key is a String in the VO but is stored as its UTF-8 bytes;
			// resultSetToVO decodes with the same charset, so the text round-trips unchanged.
			pstmt.setBytes(++cntr, certificateVO.getEncryptedKeyBytes().getBytes("UTF-8"));
			pstmt.setString(++cntr, certificateVO.getCreatedBy());
			pstmt.setString(++cntr, certificateVO.getModifiedBy());
			pstmt.executeUpdate();
		}
		catch (final SQLException throwable) {
			// Failures that RDBMSDataSource classifies as integrity violations become
			// DataIntegrityException, so callers can tell them apart from other database errors.
			if (RDBMSDataSource.isDataIntegrityException(throwable)) {
				throw new DataIntegrityException(throwable.getMessage(), throwable);
			}
			throw new DAOException(throwable.getMessage(), throwable);
		}
		catch (final UnsupportedEncodingException throwable) {
			// UTF-8 is supported on every Java platform, so this cannot occur, but the checked
			// exception still has to be handled.
			throw new DAOException(throwable.getMessage(), throwable);
		}
		finally {
			RDBMSDataSource.close(pstmt);
		}
	}

	/**
	 * Changes only the name (both forms), the description and the modifier; key material, password
	 * and certificate fields stay as they are, and an unknown key id updates no rows without
	 * raising an error.
	 */
	protected static void updateCertificate(final Connection connection, final CertificateKeyVO certificate) throws DAOException {
		PreparedStatement pstmt = null;
		final String updateQuery = "update " + TABLE_NAME + " set key_name=?, key_name_lc=lower(?), description=?, "
				+ "modified_by=?, modified_on=current_timestamp where key_id=?";
		try {

			pstmt = connection.prepareStatement(updateQuery);
			int cntr = 0;
			pstmt.setString(++cntr, certificate.getName().trim());
			pstmt.setString(++cntr, certificate.getName().trim());
			pstmt.setString(++cntr, certificate.getDescription());
			pstmt.setString(++cntr, certificate.getModifiedBy());
			pstmt.setString(++cntr, certificate.getId());
			pstmt.executeUpdate();
		}
		catch (final SQLException throwable) {
			if (RDBMSDataSource.isDataIntegrityException(throwable)) {
				throw new DataIntegrityException(throwable.getMessage(), throwable);
			}
			throw new DAOException(throwable.getMessage(), throwable);
		}
		finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/**
	 * Returns every certificate in the table across all vaults; an empty table gives an empty
	 * list.
	 */
	protected static List<CertificateKeyVO> getCertificates(final Connection connection) throws DAOException {
		Statement stmt = null;
		final String query = "select " + SELECT_COLUMNS + " " + "from " + TABLE_NAME;

		final List<CertificateKeyVO> vos = new ArrayList<>(50);
		try {
			stmt = connection.createStatement();

			ResultSet rs = stmt.executeQuery(query);
			while (rs.next()) {
				vos.add(CertificateKeyDAOImpl.resultSetToVO(rs));
			}
		}
		catch (final SQLException throwable) {
			throw new DAOException(throwable.getMessage(), throwable);
		}
		finally {
			RDBMSDataSource.closeStatement(stmt);
		}
		return vos;
	}

	protected static List<CertificateKeyVO> getCertificates(final Connection connection, final List<String> vaultIds) throws DAOException {
		PreparedStatement pstmt = null;
		final List<CertificateKeyVO> vos = new ArrayList<>(50);
		try {
			String selectQuery = "select " + SELECT_COLUMNS + " " + "from " + TABLE_NAME + " where vault_id in (";

			// Builds one placeholder per vault id, so three ids give "vault_id in (?, ?, ?)", and
			// the loop below binds the ids in list order so placeholders and values line up.
			final int len = vaultIds.size();
			for (int x = 0; x < len; x++) {
				selectQuery += "?";
				if (x < len - 1) {
					selectQuery += ", ";
				}
			}
			selectQuery += ")";

			pstmt = connection.prepareStatement(selectQuery);

			int cntr = 0;
			for (final String s : vaultIds) {
				pstmt.setString(++cntr, s);
			}

			final ResultSet rs = pstmt.executeQuery();
			while (rs.next()) {
				vos.add(CertificateKeyDAOImpl.resultSetToVO(rs));
			}
		}
		catch (final SQLException throwable) {
			throw new DAOException(throwable.getMessage(), throwable);
		}
		finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
		return vos;
	}

	protected static List<CertificateKeyVO> getCertificates(final Connection connection, final String vaultId, final KeyVaultKeyType keyType) throws DAOException {
		PreparedStatement pstmt = null;
		final List<CertificateKeyVO> vos = new ArrayList<>(50);
		String selectQuery = "select " + SELECT_COLUMNS + " from " + TABLE_NAME + " where vault_id = ?";
		try {
			// A null keyType drops the key_type condition and returns every certificate in the
			// vault; the same null check guards both the SQL text and the binding, so the number
			// of placeholders matches the number of bound values.
			if (keyType != null) {
				selectQuery += " and key_type = ?";
			}
			pstmt = connection.prepareStatement(selectQuery);

			int cntr = 0;
			pstmt.setString(++cntr, vaultId);
			if (keyType != null) {
				pstmt.setString(++cntr, keyType.getCode());
			}
			final ResultSet rs = pstmt.executeQuery();
			while (rs.next()) {
				vos.add(CertificateKeyDAOImpl.resultSetToVO(rs));
			}
		}
		catch (final SQLException throwable) {
			throw new DAOException(throwable.getMessage(), throwable);
		}
		finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
		return vos;
	}

	/**
	 * Filters, sort and paging all come from the request; getCertificateCount gives the total
	 * number of rows for the same filters.
	 */
	protected static List<CertificateKeyVO> getCertificates(final Connection connection, final CertificateKeySearchRequest sRequest) throws DAOException {
		PreparedStatement pstmt = null;

		try {
			final String selectQuery = "select " + SELECT_COLUMNS + " from " + TABLE_NAME + " where vault_id=? " + RDBMSUtilities.getFiltersClause(connection, true, sRequest.getFilters());
			// The sort column is concatenated into the SQL rather than bound, so it is first
			// checked against the table's real column names; a null or unknown column ends the
			// call with a DAOException carrying "Invalid sort column".
			if (!CertificateKeyDAOImpl.isTableColumn(connection, sRequest.getSortColumn())) {
				throw new SQLException("Invalid sort column: " + sRequest.getSortColumn());
			}
			pstmt = connection.prepareStatement(selectQuery + " order by " + sRequest.getSortColumn().trim() + " " + sRequest.getSortOrder().getCode());

			int cntr = 0;
			pstmt.setString(++cntr, sRequest.getVaultId());

			// Filter values are bound by RDBMSUtilities after the single vault id placeholder;
			// cntr is 1 at this point.
			RDBMSUtilities.setFilterParameters(cntr, pstmt, sRequest.getFilters());

			final ResultSet rs = pstmt.executeQuery();
			int rsCntr = 0;
			int itmsPerPage = 0;
			final List<CertificateKeyVO> vos = new ArrayList<>();
			while (rs.next()) {

				// Paging is done in Java while reading the rows: rows before the offset are read
				// and skipped, not fetched with a database limit.
				if (sRequest.isPaginated() && rsCntr < sRequest.getOffset()) {
					rsCntr++;
					continue;
				}

				vos.add(CertificateKeyDAOImpl.resultSetToVO(rs));

				if (sRequest.isPaginated()) {
					itmsPerPage++;
					// With offset 20 and 10 items per page, rows 1 to 20 are skipped, rows 21 to
					// 30 are collected and the loop stops; if fewer rows remain, the loop simply
					// ends early. When the request is not paginated, every row is returned.
					if (itmsPerPage >= sRequest.getItemsPerPage()) {
						break;
					}
				}
			}
			return vos;
		}
		catch (final SQLException throwable) {
			throw new DAOException(throwable.getMessage(), throwable);
		}
		finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/**
	 * Reads column names from the metadata of a query that matches no rows ("where 1=0"), so no
	 * data is fetched; the match ignores case and surrounding spaces, so " KEY_NAME " matches
	 * key_name.
	 */
	private static boolean isTableColumn(final Connection connection, final String column) throws SQLException {
		if (column == null) {
			return false;
		}
		try (Statement stmt = connection.createStatement();
				ResultSet rs = stmt.executeQuery("select * from " + TABLE_NAME + " where 1=0")) {
			final ResultSetMetaData md = rs.getMetaData();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				if (md.getColumnName(i).equalsIgnoreCase(column.trim())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Reads columns by position in SELECT_COLUMNS order, so it fits only rows selected with that
	 * constant; key type and algorithm codes are turned back into their enums by their parse
	 * methods.
	 */
	private static CertificateKeyVO resultSetToVO(final ResultSet rs) throws SQLException {
		final CertificateKeyVO vo = new CertificateKeyVO();
		int cntr = 0;
		vo.setId(rs.getString(++cntr));
		vo.setVaultId(rs.getString(++cntr));
		vo.setName((rs.getString(++cntr)));

		vo.setKeyType(KeyVaultKeyType.parse(rs.getString(++cntr)));
		vo.setDescription(rs.getString(++cntr));
		vo.setKeySize(rs.getInt(++cntr));
		vo.setAlgorithm(CertificateAlgorithm.parseByCode(rs.getString(++cntr)));
		vo.setEncryptedPassword(rs.getString(++cntr));
		vo.setSubject(rs.getString(++cntr));
		vo.setIssuer(rs.getString(++cntr));
		vo.setExpiresOn(rs.getTimestamp(++cntr));
		vo.setSha1Fingerprint(rs.getString(++cntr));
		vo.setSha512Fingerprint(rs.getString(++cntr));
		// key_obj holds the UTF-8 bytes written by insertCertificate or importCAReply.
		final byte[] bytes = rs.getBytes(++cntr);
		try {
			String s = new String(bytes, "UTF-8");
			vo.setEncryptedKeyBytes(s);
		}
		catch (UnsupportedEncodingException e) {
			// Falls back to the platform default charset; because UTF-8 is always available, this
			// branch is not reached.
			String s = new String(bytes);
			vo.setEncryptedKeyBytes(s);
		}
		vo.setCreatedBy(rs.getString(++cntr));
		vo.setCreatedOn(rs.getTimestamp(++cntr));
		vo.setModifiedBy(rs.getString(++cntr));
		vo.setModifiedOn(rs.getTimestamp(++cntr));

		return vo;
	}

	/**
	 * Looks up one certificate by key id and throws NoDataFoundException, rather than returning
	 * null, when the id is absent.
	 */
	protected static CertificateKeyVO getCertificate(final Connection connection, final String keyId) throws DAOException {
		PreparedStatement pstmt = null;
		final String query = "select " + SELECT_COLUMNS + " " + "from " + TABLE_NAME + " " + "where key_id=?";

		try {
			pstmt = connection.prepareStatement(query);
			pstmt.setString(1, keyId);
			final ResultSet rs = pstmt.executeQuery();

			if (!rs.next()) {
				throw new NoDataFoundException("Certificate Not Found");
			}

			return CertificateKeyDAOImpl.resultSetToVO(rs);
		}
		catch (final SQLException throwable) {
			throw new DAOException(throwable.getMessage(), throwable);
		}
		finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/**
	 * Reuses one prepared statement, rebinding the id for each VO, and adds up the executeUpdate
	 * counts. Ids not in the table add 0, so three VOs of which one is already gone return 2; an
	 * empty list returns 0 without running any delete.
	 */
	protected static int deleteCertificates(final Connection connection, final List<CertificateKeyVO> keyVOs) throws DAOException {
		int rowCount = 0;
		try (
		PreparedStatement pstmt = connection.prepareStatement(CertificateKeyDAOImpl.DELETE_BY_ID_QUERY)) {
			for (final CertificateKeyVO vo : keyVOs) {
				pstmt.setString(1, vo.getId());
				rowCount += pstmt.executeUpdate();
			}
		}
		catch (final SQLException e) {
			throw new DAOException(e);
		}
		return rowCount;
	}

	/**
	 * True when no row has this key id; count(*) without grouping always yields one row, so the
	 * no-row branch only guards.
	 */
	protected static boolean isKeyUnique(final Connection connection, final String keyId) throws DAOException {
		PreparedStatement pstmt = null;
		final String selectQuery = "select count(*) from " + TABLE_NAME + " where key_id=?";
		try {
			pstmt = connection.prepareStatement(selectQuery);
			pstmt.setString(1, keyId);

			final ResultSet rs = pstmt.executeQuery();
			if (!rs.next()) {
				return true;
			}
			return rs.getInt(1) == 0;
		}
		catch (final SQLException throwable) {
			throw new DAOException(throwable.getMessage(), throwable);
		}
		finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/**
	 * Uses the same where clause as the search form of getCertificates, without sort or paging, so
	 * the total matches the rows that search pages through.
	 */
	protected static int getCertificateCount(final Connection connection, final CertificateKeySearchRequest sRequest) throws DAOException {
		PreparedStatement pstmt = null;

		try {
			final String selectQuery = "select count(*) from " + TABLE_NAME + " where vault_id=? " + RDBMSUtilities.getFiltersClause(connection, true, sRequest.getFilters());

			pstmt = connection.prepareStatement(selectQuery);

			int cntr = 0;
			pstmt.setString(++cntr, sRequest.getVaultId());

			RDBMSUtilities.setFilterParameters(cntr, pstmt, sRequest.getFilters());

			final ResultSet rs = pstmt.executeQuery();
			if (!rs.next()) {
				return 0;
			}
			return rs.getInt(1);
		}
		catch (final SQLException throwable) {
			throw new DAOException(throwable.getMessage(), throwable);
		}
		finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/**
	 * Replaces the key object, subject, issuer, expiry and fingerprints of an existing row and
	 * keeps its name, description, type, size, algorithm and password. Every SQL failure here,
	 * integrity violations included, surfaces as a plain DAOException.
	 */
	public static void importCAReply(final Connection connection, final CertificateKeyVO reqVO) throws DAOException {
		PreparedStatement pstmt = null;

		final String updateQuery = "update " + TABLE_NAME + " set key_obj=?, subject=?, issuer=?, "
				+ "expires_on=?, sha1_fingerprint=?, sha512_fingerprint=?, "
				+ "modified_by=?, modified_on=current_timestamp where key_id=?";

		try {
			pstmt = connection.prepareStatement(updateQuery);
			int cntr = 0;
			pstmt.setBytes(++cntr, reqVO.getEncryptedKeyBytes().getBytes("UTF-8"));
			pstmt.setString(++cntr, reqVO.getSubject());
			pstmt.setString(++cntr, reqVO.getIssuer());
			pstmt.setTimestamp(++cntr, reqVO.getExpiresOn());
			pstmt.setString(++cntr, reqVO.getSha1Fingerprint());
			pstmt.setString(++cntr, reqVO.getSha512Fingerprint());
			pstmt.setString(++cntr, reqVO.getModifiedBy());
			pstmt.setString(++cntr, reqVO.getId());
			pstmt.executeUpdate();
		}
		catch (final SQLException throwable) {
			throw new DAOException(throwable.getMessage(), throwable);
		}
		catch (final UnsupportedEncodingException throwable) {
			throw new DAOException(throwable.getMessage(), throwable);
		}
		finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/**
	 * For key types A and B the query ends "key_name_lc = ? and (key_type = ? or key_type = ?)";
	 * with no types, any type matches. The name is lower-cased to match key_name_lc, and only the
	 * first row is returned, or empty when none matches.
	 */
	protected static Optional<CertificateKeyVO> find(final Connection connection, final String vaultId, final String keyName, final KeyVaultKeyType... keyTypes) throws DAOException {
		String query = "select " + SELECT_COLUMNS + " from " + TABLE_NAME + " where vault_id = ? and key_name_lc = ? ";
		for (int x = 0; x < keyTypes.length; x++) {
			if (x == 0) {
				query += " and (key_type = ?";
			}
			else {
				query += " or key_type = ?";
			}
		}

		if (keyTypes.length > 0) {
			query += ")";
		}

		try (
		PreparedStatement pstmt = connection.prepareStatement(query)) {
			int cntr = 0;
			pstmt.setString(++cntr, vaultId);
			pstmt.setString(++cntr, keyName.toLowerCase());
			for (final KeyVaultKeyType keyType : keyTypes) {
				pstmt.setString(++cntr, keyType.getCode());
			}
			try (
			ResultSet rs = pstmt.executeQuery()) {
				if (!rs.next()) {
					return Optional.empty();
				}
				return Optional.of(CertificateKeyDAOImpl.resultSetToVO(rs));
			}
		}
		catch (final SQLException e) {
			throw new DAOException(e);
		}
	}

	/**
	 * Substring match on the lower-cased name: "Prod" becomes "%prod%" and matches "MyProdCert".
	 * Results are ordered by lower-cased name, and key-type filtering is built as in find.
	 */
	protected static List<CertificateKeyVO> findKeys(final Connection connection, final String vaultId, final String keyName, final KeyVaultKeyType... keyTypes) throws DAOException {
		PreparedStatement pstmt = null;
		final List<CertificateKeyVO> vos = new ArrayList<>(25);
		try {
			String query = "select " + SELECT_COLUMNS + " from " + TABLE_NAME + " where vault_id = ? and key_name_lc like ?";

			for (int x = 0; x < keyTypes.length; x++) {
				query += (x == 0 ? " and (" : " or ") + "key_type = ?";
			}
			if (keyTypes.length > 0) {
				query += ")";
			}

			pstmt = connection.prepareStatement(query + " order by key_name_lc");

			int cntr = 0;
			pstmt.setString(++cntr, vaultId);

			pstmt.setString(++cntr, "%" + keyName.toLowerCase() + "%");
			for (final KeyVaultKeyType keyType : keyTypes) {
				pstmt.setString(++cntr, keyType.getCode());
			}
			final ResultSet rs = pstmt.executeQuery();
			while (rs.next()) {
				vos.add(CertificateKeyDAOImpl.resultSetToVO(rs));
			}
		}
		catch (final SQLException e) {
			throw new DAOException(e);
		}
		finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
		return vos;
	}

	/**
	 * Checks within one vault whether a name exists, ignoring case because only key_name_lc is
	 * compared. Any Throwable, not only SQLException, is wrapped in DAOException.
	 */
	protected static boolean doesKeyNameExist(final Connection connection, final String vaultId, final String keyName) throws DAOException {
		PreparedStatement pstmt = null;
		try {
			pstmt = connection.prepareStatement("select key_name_lc " + "from " + TABLE_NAME + " where vault_id = ? and "
					+ "key_name_lc = ?");
			pstmt.setString(1, vaultId);
			pstmt.setString(2, keyName.toLowerCase());
			final ResultSet rs = pstmt.executeQuery();
			if (rs.next()) {
				return true;
			}
			return false;
		}
		catch (final Throwable e) {
			throw new DAOException(e.getMessage(), e);
		}
		finally {
			RDBMSDataSource.close(pstmt);
		}
	}

	/**
	 * Replaces only key_password; unlike updateCertificate, it leaves modified_by and modified_on
	 * unchanged.
	 */
	protected static void setPassword(final Connection connection, final CertificateKeyVO keyVO) throws DAOException {
		PreparedStatement pstmt = null;
		final String updateQuery = "update " + TABLE_NAME + " set key_password=? where key_id=?";

		try {
			pstmt = connection.prepareStatement(updateQuery);

			int cntr = 0;
			pstmt.setString(++cntr, keyVO.getEncryptedPassword());
			pstmt.setString(++cntr, keyVO.getId());
			pstmt.executeUpdate();
		}
		catch (final SQLException throwable) {
			throw new DAOException(throwable.getMessage(), throwable);
		}
		finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/**
	 * Takes keyName before vaultId, the reverse of find; the name match ignores case through
	 * key_name_lc, and a missing row throws NoDataFoundException.
	 */
	protected static CertificateKeyVO getCertificate(final Connection connection, final String keyName, final String vaultId) throws DAOException {
		PreparedStatement pstmt = null;
		final String query = "select " + SELECT_COLUMNS + " " + "from " + TABLE_NAME + " " + "where key_name_lc=? and vault_id=?";

		try {
			pstmt = connection.prepareStatement(query);
			int cntr = 0;
			pstmt.setString(++cntr, keyName.toLowerCase());
			pstmt.setString(++cntr, vaultId);

			final ResultSet rs = pstmt.executeQuery();

			if (!rs.next()) {
				throw new NoDataFoundException("No Certificate Found");
			}

			return CertificateKeyDAOImpl.resultSetToVO(rs);
		}
		catch (final SQLException throwable) {
			throw new DAOException(throwable.getMessage(), throwable);
		}
		finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/**
	 * Matches the stored fingerprint string exactly within one vault; the first matching row is
	 * returned, and no match throws NoDataFoundException.
	 */
	protected static CertificateKeyVO getCertificateBySHA1Fingerprint(final Connection connection, final String sha1FingerPrint, final String vaultId) throws DAOException {
		PreparedStatement pstmt = null;
		final String query = "select " + SELECT_COLUMNS + " " + "from " + TABLE_NAME + " " + "where sha1_fingerprint=? " + "and vault_id=?";

		try {
			pstmt = connection.prepareStatement(query);
			int cntr = 0;
			pstmt.setString(++cntr, sha1FingerPrint);
			pstmt.setString(++cntr, vaultId);

			final ResultSet rs = pstmt.executeQuery();

			if (!rs.next()) {
				throw new NoDataFoundException("No Certificate Found");
			}

			return CertificateKeyDAOImpl.resultSetToVO(rs);
		}
		catch (final SQLException throwable) {
			throw new DAOException(throwable.getMessage(), throwable);
		}
		finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/**
	 * True when at least one certificate in the vault has this SHA-1 fingerprint; here vaultId
	 * comes first, unlike getCertificateBySHA1Fingerprint.
	 */
	protected static boolean verifySHA1FingerprintExists(final Connection connection, final String vaultId, final String sha1FingerPrint) throws DAOException {
		PreparedStatement pstmt = null;
		final String stmtStr = "select count(*) from " + TABLE_NAME + " " + "where vault_id=? and sha1_fingerprint=?";
		try {
			pstmt = connection.prepareStatement(stmtStr);
			int cntr = 0;
			pstmt.setString(++cntr, vaultId);
			pstmt.setString(++cntr, sha1FingerPrint);
			final ResultSet rs = pstmt.executeQuery();
			if (!rs.next()) {
				return false;
			}
			return rs.getInt(1) > 0;
		}
		catch (final SQLException throwable) {
			throw new DAOException(throwable.getMessage(), throwable);
		}
		finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/**
	 * The range is half-open: a certificate expiring exactly at "from" is included and one
	 * expiring exactly at "to" is not. Each vault adds a "vault_id = ?" term joined by "or" inside
	 * the parentheses.
	 */
	protected static List<CertificateKeyVO> getExpiringCertificates(final Connection connection, final Date from, final Date to, final List<KeyVaultVO> vaults) throws DAOException {
		PreparedStatement pstmt = null;
		final List<CertificateKeyVO> vos = new ArrayList<>(10);
		try {
			String query = "select key_name, subject, expires_on, vault_id from " + TABLE_NAME
					+ " where expires_on >= ? and expires_on < ? and (";

			for (int x = 0; x < vaults.size(); x++) {
				if (x != 0) {
					query += " or ";
				}
				query += " vault_id = ? ";
			}

			query += ")";

			pstmt = connection.prepareStatement(query);
			int cntr = 0;
			// Each java.util.Date is bound as a Timestamp with the same millisecond value.
			pstmt.setTimestamp(++cntr, new Timestamp(from.getTime()));
			pstmt.setTimestamp(++cntr, new Timestamp(to.getTime()));
			for (final KeyVaultVO vault : vaults) {
				pstmt.setString(++cntr, vault.getId());
			}

			final ResultSet rs = pstmt.executeQuery();
			while (rs.next()) {
				// The returned VOs are partial: only name, subject, expiry and vault id are set,
				// because the query selects just those four columns.
				cntr = 0;
				final CertificateKeyVO vo = new CertificateKeyVO();
				vo.setName(rs.getString(++cntr));
				vo.setSubject(rs.getString(++cntr));
				vo.setExpiresOn(rs.getTimestamp(++cntr));
				vo.setVaultId(rs.getString(++cntr));
				vos.add(vo);
			}
		}
		catch (final SQLException throwable) {
			throw new DAOException(throwable);
		}
		finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
		return vos;
	}

}
