/*
 * Reads and writes secure-package rows in dpa_package and its child tables dpa_package_file,
 * dpa_package_recipient and dpa_package_recipient_fldwnld over plain JDBC, mapping rows to
 * PackageVO and related value objects. One instance is reached through getInstance and holds no
 * fields, so calls share no state beyond the database. Most methods take their own connection from
 * RDBMSDataSource and close it in finally, while those handed a Connection leave it open and close
 * only their statements. Full package reads attach files and recipients through SecureMailDAO on
 * the same connection, and adding a non-stubbed file, updating a file or deleting one recomputes
 * package_size from the file rows.
 */
package com.evtenia.dpa.dao.rdbms;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.AESEncryptor;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.StandardEncryptionInfo;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.PackageDAO;
import com.evtenia.dpa.dao.PackageDownloadsRemaining;
import com.evtenia.dpa.dao.PackageDownloadsRemainingPerFile;
import com.evtenia.dpa.dao.PackageDownloadsRemainingPerRecipient;
import com.evtenia.dpa.dao.PackageFileVO;
import com.evtenia.dpa.dao.PackageRecipientFileDownloadVO;
import com.evtenia.dpa.dao.PackageRecipientVO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.email.PackageType;
import com.evtenia.dpa.packages.PackageInboxStatus;
import com.evtenia.dpa.packages.PackageRecipientStatus;
import com.evtenia.dpa.packages.PackageSendStatus;
import com.evtenia.dpa.packages.PackageStatus;
import com.evtenia.dpa.packages.PasswordGeneration;
import com.evtenia.dpa.packages.PasswordNotificationOptions;
import com.evtenia.dpa.packages.ProtectionLevel;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.securemail.SecureMailDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stateless singleton implementation of PackageDAO; with no instance fields, each method's result
 * depends only on its arguments and the database rows.
 */
@Deprecated
public class PackageDAOImpl implements PackageDAO {
    /**
     * Private so the holder's INSTANCE is the only object ever created.
     */
    private PackageDAOImpl() {
    }

    /**
     * Holder class is initialised by the JVM only when getInstance first touches it, which creates
     * INSTANCE lazily and exactly once under class-initialisation locking.
     */
    private static class PackageDAOImplHolder {
        public static final PackageDAOImpl INSTANCE = new PackageDAOImpl();
    }

    public static final PackageDAOImpl getInstance() {
        return PackageDAOImplHolder.INSTANCE;
    }

    /**
     * Unfiltered listing: every filter is null, so the where clause can only come from the domain
     * restriction when userDomains is non-null.
     */
    @Override
    public List<PackageVO> getPackages(int offset, int limit, String orderBy, String sortDirection, List<DomainVO> userDomains)
            throws DAOException {
        return getPackages(null, null, null, offset, limit, orderBy, sortDirection, null, null, null, null, userDomains);
    }

    /**
     * Same filters as the full overload but with no date ranges and userDomains null, so no domain
     * restriction is added to the query.
     */
    @Override
    public List<PackageVO> getPackages(
            String createdBy,
            PackageStatus[] packageStatuses,
            PackageSendStatus[] packageSendStatuses,
            int offset,
            int limit,
            String orderBy,
            String sortDirection)
            throws DAOException {
        return getPackages(
                createdBy,
                packageStatuses,
                packageSendStatuses,
                offset,
                limit,
                orderBy,
                sortDirection,
                null,
                null,
                null,
                null,
                null);
    }

    /**
     * Builds one dynamic select from whichever filters are non-null, binds parameters in the same
     * order the fragments were appended, then pages through the result in Java rather than in SQL.
     * A null filter is skipped; limit 0 or less returns every row and ignores offset. No rows at
     * all ends in NoDataFoundException rather than an empty list.
     */
    @Override
    public List<PackageVO> getPackages(
            String createdBy,
            PackageStatus[] packageStatuses,
            PackageSendStatus[] packageSendStatuses,
            int offset,
            int limit,
            String orderBy,
            String sortDirection,
            Timestamp modifiedDateFrom,
            Timestamp modifiedDateTo,
            Timestamp sendDateFrom,
            Timestamp sendDateTo,
            List<DomainVO> userDomains)
            throws DAOException {
        Connection conn = null;
        PreparedStatement ps = null;
        // i drives the placeholder loops while the SQL is built; column is the running 1-based
        // JDBC index used first for binding and then for reading each row.
        int i, column;

        // The column order here is the exact order read back with ++column in the row loop; adding
        // or moving a column here means moving the matching read.
        String sql =
                "select package_id, package_status, send_status, " +
                        "from_address, to_address_abbr, subject, protection_level, " +
                        "password_generation, package_password, send_password, max_downloads, expires_after_days, " +
                        "expires_on, send_copy, notify_when_read, package_size, files_purged, created_by, " +
                        "created_on, modified_on, sent_on, inactivated_on, enc_key, " +
                        "reply_allowed, parent_package_id, ran_before_triggers, denial_reason, domain_id, " +
                        "template_name, package_type, cc_address_abbr, bcc_address_abbr " +
                        "from dpa_package ";

        // Records whether "where" was already written so the domain helper can tell whether it
        // must open the where clause itself.
        boolean whereMarkerWritten = false;
        // Any one non-null filter triggers "where"; each later fragment adds "and" only when an
        // earlier fragment was written, so the clause never starts with a dangling connective.
        if (packageStatuses != null || createdBy != null || packageSendStatuses != null ||
                modifiedDateFrom != null || modifiedDateTo != null || sendDateFrom != null || sendDateTo != null) {
            sql += "where ";
            whereMarkerWritten = true;
        }

        // Statuses are OR-ed inside parentheses so they combine with the other filters as one
        // term, e.g. two statuses give "(package_status=? or package_status=?) ". An empty array
        // yields empty parentheses, so pass null to skip this filter.
        if (packageStatuses != null) {
            sql += "(";
            for (i = 0; i < packageStatuses.length; ++i) {
                if (i >= 1)
                    sql += " or ";
                sql += "package_status=?";
            }
            sql += ") ";
        }

        if (createdBy != null) {
            if (packageStatuses != null)
                sql += "and ";
            // lower(?) lowercases the bound value in the database, so the match only succeeds if
            // created_by itself holds lowercase text.
            sql += "created_by=lower(?) ";
        }

        if (packageSendStatuses != null) {
            // "and" is needed only when a status group or the creator test already precedes this
            // group.
            if (packageStatuses != null || createdBy != null)
                sql += "and ";

            sql += "(";

            for (i = 0; i < packageSendStatuses.length; ++i) {
                if (i >= 1)
                    sql += " or ";
                sql += "send_status=?";
            }

            sql += ") ";
        }

        if (modifiedDateFrom != null || modifiedDateTo != null) {
            if (packageStatuses != null || createdBy != null || packageSendStatuses != null)
                sql += "and ";

            // The bind step below sets modifiedDateFrom and then modifiedDateTo, each only when
            // non-null, so the placeholders this fragment writes must come in that same order.
            sql += RDBMSUtilities.handleDates(modifiedDateFrom, modifiedDateTo, "modified_on");
        }

        if (sendDateFrom != null || sendDateTo != null) {
            // The send-date range joins with "and" after any of the four earlier filters,
            // including a modified-date range with only one end set.
            if (packageStatuses != null || createdBy != null || packageSendStatuses != null
                    || modifiedDateFrom != null || modifiedDateTo != null)
                sql += "and ";

            sql += RDBMSUtilities.handleDates(sendDateFrom, sendDateTo, "sent_on");

        }

        if (userDomains != null) {
            // Domain placeholders are appended last, which is why addDomainParameters is handed
            // the final column index after every other bind.
            sql += RDBMSUtilities.getDomainWhereClause(userDomains, whereMarkerWritten, true);
        }

        if (orderBy != null) {
            // orderBy and sortDirection are pasted into the SQL text as-is, since JDBC cannot bind
            // identifiers; the validateOrderBy call that follows checks them against
            // PackageSortColumns before any connection is opened.
            sql = sql + " order by " + orderBy + " " + sortDirection;
        }

        try {
            RDBMSUtilities.validateOrderBy(PackageSortColumns.getInstance(), orderBy, sortDirection);

            conn = RDBMSDataSource.getConnection();
            ps = conn.prepareStatement(sql);

            // Binding replays the build order exactly: statuses, creator, send statuses, modified
            // range, send range, then domains. Example: two statuses plus createdBy bind the
            // statuses to 1 and 2 and createdBy to 3.
            column = 0;
            if (packageStatuses != null) {
                for (PackageStatus packageStatus : packageStatuses)
                    ps.setString(++column, packageStatus.getCode());
            }

            if (createdBy != null)
                ps.setString(++column, createdBy);

            if (packageSendStatuses != null) {
                for (PackageSendStatus packageSendStatus : packageSendStatuses) {
                    ps.setString(++column, packageSendStatus.getCode());
                }
            }
            if (modifiedDateFrom != null) {
                ps.setTimestamp(++column, modifiedDateFrom);
            }

            if (modifiedDateTo != null) {
                ps.setTimestamp(++column, modifiedDateTo);
            }

            if (sendDateFrom != null) {
                ps.setTimestamp(++column, sendDateFrom);
            }

            if (sendDateTo != null) {
                ps.setTimestamp(++column, sendDateTo);
            }

            if (userDomains != null) {
                // column holds the index of the last bound placeholder, so the domain parameters
                // start at column + 1.
                RDBMSUtilities.addDomainParameters(column, ps, userDomains);
            }

            ResultSet rs = ps.executeQuery();

            // The first rs.next() both detects the empty case and positions on the first row,
            // which is why the loop below is a do-while.
            if (rs.next()) {
                List<PackageVO> packages = new ArrayList<PackageVO>(25);

                int recordCount = 0;
                int currentOffset = 0;

                do {
                    // Paging is done by skipping rows. continue in a do-while jumps to the while
                    // (rs.next()) test, so each skip advances one row. Example: offset 20, limit
                    // 10 skips rows 1 to 20 and keeps rows 21 to 30. When limit is 0 or less no
                    // rows are skipped.
                    if (limit > 0 && currentOffset < offset) {
                        ++currentOffset;
                        continue;
                    }

                    // Reset per row so every read starts again at column 1 of the select list.
                    column = 0;

                    PackageVO p = new PackageVO();
                    p.setId(rs.getString(++column));
                    p.setStatus(PackageStatus.parse(rs.getString(++column)));
                    p.setSendStatus(PackageSendStatus.parse(rs.getString(++column)));
                    p.setFromAddress(rs.getString(++column));
                    p.setToAddressAbbr(rs.getString(++column));
                    p.setSubject(rs.getString(++column));
                    p.setProtectionLevel(ProtectionLevel.parse(rs.getString(++column)));
                    p.setPasswordGeneration(PasswordGeneration.parse(rs.getString(++column)));

                    // package_password is stored encrypted and decrypted here through the
                    // AESEncryptor singleton; a failure surfaces as CryptoException and is
                    // rewrapped as DAOException below.
                    String encryptedPassword = rs.getString(++column);
                    if (encryptedPassword == null)
                        p.setPassword(null);
                    else
                        p.setPassword(AESEncryptor.getInstance().decrypt(encryptedPassword));

                    // This reads the send_password column and parses it into a
                    // PasswordNotificationOptions value.
                    p.setPasswordNotificationOption(PasswordNotificationOptions.parse(rs.getString(++column)));
                    // getInt returns 0 for SQL NULL, so wasNull is what separates a stored 0 from
                    // no limit; NULL becomes -1, the value isMoreDownloadsAvailable treats as
                    // unlimited.
                    int maxDownloads = rs.getInt(++column);
                    if (rs.wasNull())
                        p.setMaxDownloads(-1);
                    else
                        p.setMaxDownloads(maxDownloads);

                    // Same NULL-to-minus-one mapping for expires_after_days.
                    int expiresAfterDays = rs.getInt(++column);
                    if (rs.wasNull())
                        p.setExpiresAfterDays(-1);
                    else
                        p.setExpiresAfterDays(expiresAfterDays);

                    p.setExpiresOn(rs.getTimestamp(++column));
                    p.setSendCopy(RDBMSUtilities.getStringAsBoolean(rs.getString(++column)));
                    p.setNotifyWhenRead(RDBMSUtilities.getStringAsBoolean(rs.getString(++column)));
                    p.setPackageSize(rs.getLong(++column));
                    p.setFilesPurged(RDBMSUtilities.getStringAsBoolean(rs.getString(++column)));
                    p.setCreatedBy(rs.getString(++column));
                    p.setCreatedOn(rs.getTimestamp(++column));
                    p.setModifiedOn(rs.getTimestamp(++column));
                    p.setSentOn(rs.getTimestamp(++column));
                    p.setInactivatedOn(rs.getTimestamp(++column));

                    // Encryption info is attached only when enc_key is non-NULL and pairs the key
                    // with the package id; otherwise the VO's encryption info stays unset.
                    String encKey = rs.getString(++column);
                    if (!rs.wasNull()) {
                        p.setEncryptionInfo(new StandardEncryptionInfo(encKey, p.getId(), false));
                    }

                    p.setReplyAllowed(RDBMSUtilities.getStringAsBoolean(rs.getString(++column)));
                    p.setParentPackageId(rs.getString(++column));
                    p.setRanBeforeTriggers(RDBMSUtilities.getStringAsBoolean(rs.getString(++column)));
                    p.setDenialReason(rs.getString(++column));
                    // domain_id is resolved to a domain object through DomainWorker; getInt turns
                    // a NULL domain_id into 0 before the lookup.
                    p.setDomain(DomainWorker.getDomain(rs.getInt(++column)));
                    p.setTemplateName(rs.getString(++column));
                    p.setPackageType(PackageType.parse(rs.getString(++column)));
                    p.setCcAddressAbbr(rs.getString(++column));
                    p.setBccAddressAbbr(rs.getString(++column));

                    // Files and recipients are read with two extra queries on this same connection
                    // while the outer result set is still open, so each package on the page costs
                    // two more round trips.
                    p.setFiles(getFiles(conn, p));
                    p.setRecipients(getRecipients(conn, p));

                    packages.add(p);

                    ++recordCount;

                    // Checked after the row is added, so exactly limit rows are kept and the
                    // remaining rows are never read.
                    if (limit > 0 && recordCount >= limit) {
                        break;
                    }
                } while (rs.next());

                return packages;
            } else {
                // Reached only when the query itself matched nothing; a page that skips past the
                // last row instead returns an empty list.
                throw new NoDataFoundException("No Record(s) Found");
            }
        } catch (SQLException se) {
            throw new DAOException(se);
        } catch (CryptoException ce) {
            throw new DAOException(ce);
        } finally {
            // Releases both the statement and this method's own connection on success and on every
            // exception path.
            RDBMSDataSource.close(conn, ps);
        }
    }

    /**
     * Uses the caller's connection and closes only its statement. The range is half-open,
     * including from and excluding to, so consecutive periods such as midnight to midnight never
     * count a package twice.
     */
    @Override
    public int getPackageCount(Connection conn, Timestamp from, Timestamp to)
            throws DAOException {
        PreparedStatement ps = null;

        try {
            ps = conn.prepareStatement("select count(*) from dpa_package where sent_on >= ? and sent_on < ?");

            ps.setTimestamp(1, from);
            ps.setTimestamp(2, to);

            int count = 0;

            ResultSet rs = ps.executeQuery();
            // count(*) always yields one row, so count stays at its default 0 only if the driver
            // returns none.
            if (rs.next()) {
                count = rs.getInt(1);
            }

            return count;
        } catch (SQLException se) {
            throw new DAOException(se);
        } finally {
            RDBMSDataSource.closeStatement(ps);
        }
    }

    /**
     * Sums package_size over the same half-open sent_on range as getPackageCount, on the caller's
     * connection.
     */
    @Override
    public long getTotalPackageSize(Connection conn, Timestamp from, Timestamp to)
            throws DAOException {
        PreparedStatement ps = null;

        try {
            ps = conn.prepareStatement("select sum(package_size) from dpa_package where sent_on >= ? and sent_on < ?");

            ps.setTimestamp(1, from);
            ps.setTimestamp(2, to);

            long size = 0;

            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                // sum over no rows is SQL NULL, which getLong reads as 0, so an empty period
                // returns 0.
                size = rs.getLong(1);
            }

            return size;
        } catch (SQLException se) {
            throw new DAOException(se);
        } finally {
            RDBMSDataSource.closeStatement(ps);
        }
    }

    /**
     * Count companion to the full getPackages overload: same clause building and bind order,
     * without paging or ordering, so a page's total can be computed from the same filters. The
     * fragments here must stay in step with getPackages or the totals will not match the listed
     * rows.
     */
    @Override
    public int getPackageCount(
            String createdBy,
            PackageStatus[] packageStatuses,
            PackageSendStatus[] packageSendStatuses,
            Timestamp modifiedDateFrom,
            Timestamp modifiedDateTo,
            Timestamp sendDateFrom,
            Timestamp sendDateTo,
            List<DomainVO> userDomains)
            throws DAOException {
        Connection conn = null;
        PreparedStatement ps = null;

        int i, column = 0;
        // count(*) always returns one row, so the NoDataFoundException branch below is a guard
        // rather than the normal empty case.
        String sql = "select count(*) from dpa_package ";

        // As in getPackages, the domain helper is told whether a where marker was already written.
        boolean whereMarkerWritten = false;
        if (packageStatuses != null || createdBy != null || packageSendStatuses != null
                || modifiedDateFrom != null || modifiedDateTo != null
                || sendDateFrom != null || sendDateTo != null) {
            sql += "where ";
            whereMarkerWritten = true;
        }

        if (packageStatuses != null) {
            sql += "(";
            for (i = 0; i < packageStatuses.length; ++i) {
                if (i >= 1)
                    sql += " or ";
                sql += "package_status=?";
            }

            sql += ") ";
        }

        if (createdBy != null) {
            if (packageStatuses != null)
                sql += "and ";

            sql += "created_by=lower(?) ";
        }

        if (packageSendStatuses != null) {
            if (packageStatuses != null || createdBy != null)
                sql += "and ";

            sql += "(";

            for (i = 0; i < packageSendStatuses.length; ++i) {
                if (i >= 1)
                    sql += " or ";
                sql += "send_status=?";
            }

            sql += ") ";
        }

        if (modifiedDateFrom != null || modifiedDateTo != null) {
            if (packageStatuses != null || createdBy != null || packageSendStatuses != null)
                sql += "and ";

            sql += RDBMSUtilities.handleDates(modifiedDateFrom, modifiedDateTo, "modified_on");
        }

        if (sendDateFrom != null || sendDateTo != null) {
            if (packageStatuses != null || createdBy != null || packageSendStatuses != null
                    || modifiedDateFrom != null || modifiedDateTo != null)
                sql += "and ";

            sql += RDBMSUtilities.handleDates(sendDateFrom, sendDateTo, "sent_on");
        }

        if (userDomains != null) {
            sql += RDBMSUtilities.getDomainWhereClause(userDomains, whereMarkerWritten, true);
        }

        try {
            conn = RDBMSDataSource.getConnection();
            ps = conn.prepareStatement(sql);

            column = 0;
            if (packageStatuses != null) {
                for (PackageStatus packageStatus : packageStatuses) {
                    ps.setString(++column, packageStatus.getCode());
                }
            }

            if (createdBy != null)
                ps.setString(++column, createdBy);

            if (packageSendStatuses != null) {
                for (PackageSendStatus packageSendStatus : packageSendStatuses) {
                    ps.setString(++column, packageSendStatus.getCode());
                }
            }

            if (modifiedDateFrom != null)
                ps.setTimestamp(++column, modifiedDateFrom);

            if (modifiedDateTo != null)
                ps.setTimestamp(++column, modifiedDateTo);

            if (sendDateFrom != null)
                ps.setTimestamp(++column, sendDateFrom);

            if (sendDateTo != null)
                ps.setTimestamp(++column, sendDateTo);

            if (userDomains != null) {
                RDBMSUtilities.addDomainParameters(column, ps, userDomains);
            }

            ResultSet rs = ps.executeQuery();

            if (rs.next()) {
                int count = rs.getInt(1);
                return count;
            } else {
                throw new NoDataFoundException("Nothing to count.");
            }
        } catch (SQLException se) {
            throw new DAOException(se);
        } finally {
            RDBMSDataSource.close(conn, ps);
        }
    }

    /**
     * Simpler count without date or domain filters. Here the send-status group is written before
     * the creator test, and the bind order further down follows that same sequence; changing one
     * order without the other misaligns the parameters.
     */
    @Override
    public int getPackagesCount(
            String createdBy, PackageStatus[] packageStatuses,
            PackageSendStatus[] packageSendStatuses)
            throws DAOException {
        Connection conn = null;
        PreparedStatement ps = null;
        int column, i;

        String sql = "select count(package_id) from dpa_package ";

        // No where-marker flag is kept because this method appends no domain clause.
        if (packageStatuses != null || createdBy != null || packageSendStatuses != null)
            sql += "where ";

        if (packageStatuses != null) {
            sql += "(";
            for (i = 0; i < packageStatuses.length; ++i) {
                if (i >= 1)
                    sql += " or ";
                sql += "package_status=?";
            }

            sql += ") ";
        }

        if (packageSendStatuses != null) {
            if (packageStatuses != null)
                sql += "and ";

            sql += "(";
            for (i = 0; i < packageSendStatuses.length; ++i) {
                if (i >= 1)
                    sql += " or ";
                sql += "send_status=?";
            }

            sql += ") ";
        }

        if (createdBy != null) {
            // "and" precedes the creator test when either status group came first.
            if (packageStatuses != null || packageSendStatuses != null)
                sql += "and ";

            sql += "created_by=lower(?) ";
        }

        try {
            conn = RDBMSDataSource.getConnection();
            ps = conn.prepareStatement(sql);

            column = 0;
            if (packageStatuses != null)
                for (PackageStatus packageStatus : packageStatuses) ps.setString(++column, packageStatus.getCode());

            if (packageSendStatuses != null) {
                for (PackageSendStatus packageSendStatus : packageSendStatuses) {
                    ps.setString(++column, packageSendStatus.getCode());
                }
            }

            if (createdBy != null)
                ps.setString(++column, createdBy);

            ResultSet rs = ps.executeQuery();

            if (rs.next()) {
                int count = rs.getInt(1);
                return count;
            } else {
                throw new NoDataFoundException("Nothing to count.");
            }
        } catch (Throwable e) {
            throw new DAOException(e);
        } finally {
            RDBMSDataSource.close(conn, ps);
        }
    }

    /**
     * Lists what a web user sees in their inbox: packages that are ACTIVE and not yet expired,
     * whose recipient row for this user is SENT or READ and not marked DELETED in the inbox. A
     * package with no expiry date is always included. Paging works as in getPackages except that
     * only a limit of exactly 0 disables it.
     */
    @Override
    public List<PackageVO> getInboxPackages(WebUserVO recipient, int offset, int limit, String orderBy, String order)
            throws DAOException {
        Connection conn = null;
        PreparedStatement ps = null;
        int column;

        // The sort column gets a "p." prefix because both joined tables are in scope; orderBy and
        // order are concatenated before validateOrderBy runs but before any connection is opened.
        // template_name is not selected, so inbox packages carry no template name.
        String sql = "select p.package_id, user_id, p.package_status, p.send_status, p.from_address, p.to_address_abbr, " +
                "p.subject, p.protection_level, p.password_generation, p.package_password, p.send_password, " +
                "p.max_downloads, p.expires_after_days, p.expires_on, p.send_copy, p.notify_when_read, " +
                "p.package_size, p.files_purged, p.created_by, p.created_on, p.modified_on, " +
                "p.sent_on, p.inactivated_on, p.enc_key, p.reply_allowed, p.parent_package_id, " +
                "p.ran_before_triggers, p.denial_reason, p.domain_id, p.package_type, p.cc_address_abbr, " +
                "p.bcc_address_abbr " +
                "from dpa_package p inner join dpa_package_recipient pr on " +
                "p.package_id=pr.package_id where p.package_status=? and " +
                "(p.expires_on > current_timestamp or p.expires_on is null) and " +
                "pr.status in (?, ?) and " +
                "user_id=? " +
                " and pr.inbox_status<>? order by p." + orderBy + " " + order;

        try {
            RDBMSUtilities.validateOrderBy(PackageSortColumns.getInstance(), orderBy, order);

            conn = RDBMSDataSource.getConnection();
            ps = conn.prepareStatement(sql);

            column = 0;
            // Five placeholders bound in textual order: package status, the two recipient statuses
            // for the in list, the user id and the excluded inbox status.
            ps.setString(++column, PackageStatus.ACTIVE.getCode());
            ps.setString(++column, PackageRecipientStatus.SENT.getCode());
            ps.setString(++column, PackageRecipientStatus.READ.getCode());
            ps.setInt(++column, recipient.getId());
            ps.setString(++column, PackageInboxStatus.DELETED.getCode());

            ResultSet rs = ps.executeQuery();

            if (rs.next()) {
                List<PackageVO> packages = new ArrayList<PackageVO>(25);

                int recordCount = 0;
                int currentOffset = 0;

                do {
                    if (limit != 0 && currentOffset < offset) {
                        ++currentOffset;
                        continue;
                    }

                    column = 0;

                    PackageVO p = new PackageVO();
                    p.setId(rs.getString(++column));
                    // user_id is read and discarded only to keep the column index aligned with the
                    // select list; removing this read would shift every later column by one.
                    rs.getInt(++column);

                    p.setStatus(PackageStatus.parse(rs.getString(++column)));
                    p.setSendStatus(PackageSendStatus.parse(rs.getString(++column)));
                    p.setFromAddress(rs.getString(++column));
                    p.setToAddressAbbr(rs.getString(++column));
                    p.setSubject(rs.getString(++column));
                    p.setProtectionLevel(ProtectionLevel.parse(rs.getString(++column)));
                    p.setPasswordGeneration(PasswordGeneration.parse(rs.getString(++column)));

                    String encryptedPassword = rs.getString(++column);
                    if (encryptedPassword == null)
                        p.setPassword(null);
                    else
                        p.setPassword(AESEncryptor.getInstance().decrypt(encryptedPassword));

                    p.setPasswordNotificationOption(PasswordNotificationOptions.parse(rs.getString(++column)));
                    int maxDownloads = rs.getInt(++column);
                    if (rs.wasNull())
                        p.setMaxDownloads(-1);
                    else
                        p.setMaxDownloads(maxDownloads);

                    int expiresAfterDays = rs.getInt(++column);
                    if (rs.wasNull())
                        p.setExpiresAfterDays(-1);
                    else
                        p.setExpiresAfterDays(expiresAfterDays);

                    p.setExpiresOn(rs.getTimestamp(++column));
                    p.setSendCopy(RDBMSUtilities.getStringAsBoolean(rs.getString(++column)));
                    p.setNotifyWhenRead(RDBMSUtilities.getStringAsBoolean(rs.getString(++column)));
                    p.setPackageSize(rs.getLong(++column));
                    p.setFilesPurged(RDBMSUtilities.getStringAsBoolean(rs.getString(++column)));
                    p.setCreatedBy(rs.getString(++column));
                    p.setCreatedOn(rs.getTimestamp(++column));
                    p.setModifiedOn(rs.getTimestamp(++column));
                    p.setSentOn(rs.getTimestamp(++column));
                    p.setInactivatedOn(rs.getTimestamp(++column));

                    String encKey = rs.getString(++column);
                    if (!rs.wasNull()) {
                        p.setEncryptionInfo(new StandardEncryptionInfo(encKey, p.getId(), false));
                    }

                    p.setReplyAllowed(RDBMSUtilities.getStringAsBoolean(rs.getString(++column)));
                    p.setParentPackageId(rs.getString(++column));
                    p.setRanBeforeTriggers(RDBMSUtilities.getStringAsBoolean(rs.getString(++column)));
                    p.setDenialReason(rs.getString(++column));
                    p.setDomain(DomainWorker.getDomain(rs.getInt(++column)));
                    p.setPackageType(PackageType.parse(rs.getString(++column)));
                    p.setCcAddressAbbr(rs.getString(++column));
                    p.setBccAddressAbbr(rs.getString(++column));

                    p.setFiles(getFiles(conn, p));
                    p.setRecipients(getRecipients(conn, p));

                    packages.add(p);

                    ++recordCount;

                    // With limit 0 the whole result is returned; any other value stops once
                    // recordCount reaches it.
                    if (limit != 0 && recordCount >= limit) {
                        break;
                    }
                } while (rs.next());

                return packages;
            } else {
                throw new NoDataFoundException("No Record(s) Found");
            }
        } catch (SQLException se) {
            throw new DAOException(se);
        } catch (CryptoException ce) {
            throw new DAOException(ce);
        } finally {
            RDBMSDataSource.close(conn, ps);
        }
    }

    /**
     * Counts the same row set as getInboxPackages, one per matching recipient row, so the where
     * clause here has to match that query's clause for page totals to agree with the listed rows.
     */
    @Override
    public int getInboxPackageCount(WebUserVO recipient) throws DAOException {
        Connection conn = null;
        PreparedStatement ps = null;
        int column;

        String sql = "select count(p.package_id) from dpa_package p inner join dpa_package_recipient pr on " +
                "p.package_id=pr.package_id where p.package_status=? and " +
                "(p.expires_on > current_timestamp or p.expires_on is null) and " +
                "pr.status in (?, ?) and " +
                "user_id=? " +
                " and pr.inbox_status<>?";

        try {
            conn = RDBMSDataSource.getConnection();
            ps = conn.prepareStatement(sql);

            column = 0;
            ps.setString(++column, PackageStatus.ACTIVE.getCode());
            ps.setString(++column, PackageRecipientStatus.SENT.getCode());
            ps.setString(++column, PackageRecipientStatus.READ.getCode());
            ps.setInt(++column, recipient.getId());
            ps.setString(++column, PackageInboxStatus.DELETED.getCode());

            ResultSet rs = ps.executeQuery();

            if (rs.next()) {
                return rs.getInt(1);
            } else {
                throw new NoDataFoundException("Nothing to count.");
            }
        } catch (Throwable e) {
            throw new DAOException(e);
        } finally {
            RDBMSDataSource.close(conn, ps);
        }
    }

    /**
     * Same filter as getInboxPackageCount except inbox_status must equal UNREAD instead of merely
     * not being DELETED.
     */
    @Override
    public int getUnreadInboxPackageCount(WebUserVO recipient) throws DAOException {
        Connection conn = null;
        PreparedStatement ps = null;
        int column;

        String sql = "select count(p.package_id) from dpa_package p inner join dpa_package_recipient pr on " +
                "p.package_id=pr.package_id where p.package_status=? and " +
                "(p.expires_on > current_timestamp or p.expires_on is null) and " +
                "pr.status in (?, ?) and " +
                "user_id=? " +
                " and pr.inbox_status=?";

        try {
            conn = RDBMSDataSource.getConnection();
            ps = conn.prepareStatement(sql);

            column = 0;
            ps.setString(++column, PackageStatus.ACTIVE.getCode());
            ps.setString(++column, PackageRecipientStatus.SENT.getCode());
            ps.setString(++column, PackageRecipientStatus.READ.getCode());
            ps.setInt(++column, recipient.getId());
            ps.setString(++column, PackageInboxStatus.UNREAD.getCode());

            ResultSet rs = ps.executeQuery();

            if (rs.next()) {
                return rs.getInt(1);
            } else {
                throw new NoDataFoundException("Nothing to count.");
            }
        } catch (Throwable e) {
            throw new DAOException(e);
        } finally {
            RDBMSDataSource.close(conn, ps);
        }
    }

    /**
     * Writes the outcome of the pre-send trigger run: statuses, the ran flag and the denial
     * reason, with modified_on taken from the database clock. Returns the number of rows changed,
     * 0 when the package id does not exist.
     */
    @Override
    public int updateForBeforeTriggers(PackageVO pkg) throws DAOException {
        Connection conn = null;
        PreparedStatement ps = null;
        int column;

        try {
            conn = RDBMSDataSource.getConnection();
            ps = conn.prepareStatement(
                    "update dpa_package set package_status=?, send_status=?, " +
                            "modified_on=current_timestamp, ran_before_triggers=?, " +
                            "denial_reason=? " +
                            "where package_id=?");

            column = 0;
            ps.setString(++column, pkg.getStatus().getCode());
            ps.setString(++column, pkg.getSendStatus().getCode());
            ps.setString(++column, RDBMSUtilities.getBooleanAsString(pkg.isRanBeforeTriggers()));

            // The denial reason passes through StringUtilities.shorten with a limit of 256 before
            // binding, to match the width the column allows.
            String denialReason = StringUtilities.shorten(pkg.getDenialReason(), 256);
            ps.setString(++column, denialReason);
            ps.setString(++column, pkg.getId());

            return ps.executeUpdate();
        } catch (Throwable e) {
            throw new DAOException(e);
        } finally {
            RDBMSDataSource.close(conn, ps);
        }
    }

    /**
     * Copies status, modified_on and inactivated_on from the VO, so the caller must have set those
     * timestamps beforehand; the database clock is not used.
     */
    @Override
    public int updatePackageStatus(PackageVO pkg) throws DAOException {
        Connection conn = null;
        PreparedStatement ps = null;
        int column;

        try {
            conn = RDBMSDataSource.getConnection();
            ps = conn.prepareStatement("update dpa_package set package_status=?, " +
                    "modified_on=?, inactivated_on=? where package_id=?");

            column = 0;
            ps.setString(++column, pkg.getStatus().getCode());
            ps.setTimestamp(++column, pkg.getModifiedOn());
            ps.setTimestamp(++column, pkg.getInactivatedOn());
            ps.setString(++column, pkg.getId());

            return ps.executeUpdate();
        } catch (Throwable e) {
            throw new DAOException(e);
        } finally {
            RDBMSDataSource.close(conn, ps);
        }
    }

    /**
     * Like updatePackageStatus but also writes the files-purged flag and package size from the VO,
     * so a caller marking a package deleted sets all five values on it first.
     */
    @Override
    public int updatePackageToDeleted(PackageVO pkg) throws DAOException {
        Connection conn = null;
        PreparedStatement ps = null;
        int column;

        try {
            conn = RDBMSDataSource.getConnection();
            ps = conn.prepareStatement("update dpa_package set " +
                    "package_status=?, modified_on=?, inactivated_on=?, " +
                    "files_purged=?, package_size=? " +
                    "where package_id=?");

            column = 0;
            ps.setString(++column, pkg.getStatus().getCode());
            ps.setTimestamp(++column, pkg.getModifiedOn());
            ps.setTimestamp(++column, pkg.getInactivatedOn());
            ps.setString(++column, RDBMSUtilities.getBooleanAsString(pkg.isFilesPurged()));
            ps.setLong(++column, pkg.getPackageSize());
            ps.setString(++column, pkg.getId());

            return ps.executeUpdate();
        } catch (Throwable e) {
            throw new DAOException(e);
        } finally {
            RDBMSDataSource.close(conn, ps);
        }
    }

    /**
     * Marks each listed package deleted in one reused statement, stamping both timestamps from the
     * database clock and forcing the same files_purged literal and zero size that
     * updateFilePurgeStatus writes. Ids with no matching row add 0, so the result is the total of
     * rows actually changed; an empty list returns 0.
     */
    @Override
    public int updatePackagesToDeleted(List<String> packageIds) throws DAOException {
        Connection conn = null;
        PreparedStatement ps = null;
        int column;
        int updated = 0;

        try {
            conn = RDBMSDataSource.getConnection();
            ps = conn.prepareStatement("update dpa_package set " +
                    "package_status=?, " +
                    "modified_on=current_timestamp, " +
                    "inactivated_on=current_timestamp, " +
                    "files_purged=?, " +
                    "package_size=? " +
                    "where package_id=?");

            for (String packageId : packageIds) {
                column = 0;
                ps.setString(++column, PackageStatus.DELETED.getCode());
                ps.setString(++column, "1");
                ps.setLong(++column, 0L);
                ps.setString(++column, packageId);

                updated += ps.executeUpdate();
            }

            return updated;
        } catch (Throwable e) {
            throw new DAOException(e);
        } finally {
            RDBMSDataSource.close(conn, ps);
        }
    }

    /**
     * The download rows for the package's files are removed first, through deleteFileDownloads on
     * its own connection, and only then is the package row deleted. pkg.getFiles() must therefore
     * be populated, or those rows are left behind.
     */
    @Override
    public int delete(PackageVO pkg) throws DAOException {
        deleteFileDownloads(pkg.getFiles());

        Connection conn = null;
        PreparedStatement ps = null;
        int column;

        try {

            conn = RDBMSDataSource.getConnection();
            ps = conn.prepareStatement("delete from dpa_package where package_id=?");

            column = 0;
            ps.setString(++column, pkg.getId());

            return ps.executeUpdate();
        } catch (SQLException se) {
            // Integrity violations are told apart from other SQL errors so callers can react to a
            // delete that dependent rows block.
            if (RDBMSDataSource.isDataIntegrityException(se))
                throw new DataIntegrityException(se);
            else
                throw new DAOException(se);
        } catch (Throwable t) {
            throw new DAOException(t);
        } finally {
            RDBMSDataSource.close(conn, ps);
        }
    }

    /**
     * Deletes download records file by file with one reused statement and returns the total
     * removed. A null file list makes the loop fail and ends as a DAOException through the
     * Throwable handler.
     */
    private int deleteFileDownloads(List<PackageFileVO> files) throws DAOException {
        Connection conn = null;
        PreparedStatement ps = null;
        int column;

        try {

            conn = RDBMSDataSource.getConnection();
            ps = conn.prepareStatement("delete from dpa_package_recipient_fldwnld where file_id=?");

            column = 0;

            int deleted = 0;
            for (PackageFileVO file : files) {
                column = 0;
                ps.setInt(++column, file.getFileId());

                deleted += ps.executeUpdate();
            }

            return deleted;

        } catch (SQLException se) {
            if (RDBMSDataSource.isDataIntegrityException(se))
                throw new DataIntegrityException(se);
            else
                throw new DAOException(se);
        } catch (Throwable t) {
            throw new DAOException(t);
        } finally {
            RDBMSDataSource.close(conn, ps);
        }
    }

    /**
     * Takes the new file_id from the dpa_package_file sequence and stores it on the VO before the
     * insert, so the caller sees the id even if the insert then fails. For a non-stubbed file the
     * package size is then recomputed from all file rows and written to both the VO and the
     * database on the same connection. Returns the new file id.
     */
    @Override
    public int insertFile(PackageVO pkg, PackageFileVO file) throws DAOException {
        Connection conn = null;
        PreparedStatement ps = null;
        int column;

        int fileId;

        try {
            // Reserve the next file id from the sequence.
            fileId = RDBMSDataSource.getNextIntForSequence("dpa_package_file");
            file.setFileId(fileId);

            conn = RDBMSDataSource.getConnection();
            ps = conn.prepareStatement(
                    "insert into dpa_package_file (file_id, package_id, file_name, file_size, stubbed, created_on) " +
                            "values (?, ?, ?, ?, ?, current_timestamp)");

            column = 0;
            ps.setInt(++column, fileId);
            ps.setString(++column, file.getPackageId());
            ps.setString(++column, file.getFileName());
            ps.setLong(++column, file.getFileSize());
            ps.setString(++column, RDBMSUtilities.getBooleanAsString(file.isStubbed()));

            ps.executeUpdate();

            // Stubbed files skip the size recalculation on insert.
            if (!file.isStubbed()) {
                long size = calculatePackageSize(conn, pkg);
                pkg.setPackageSize(size);

                updatePackageSize(conn, pkg, size);
            }

            return fileId;
        } catch (SQLException se) {
            if (RDBMSDataSource.isDataIntegrityException(se))
                throw new DataIntegrityException(se);
            else
                throw new DAOException(se);
        } catch (Throwable t) {
            throw new DAOException(t);
        } finally {
            RDBMSDataSource.close(conn, ps);
        }
    }

    /**
     * Rewrites name, size and stubbed flag for file_id, then recomputes the package size from
     * every file row whatever the stubbed flag, on the same connection.
     */
    @Override
    public void updateFile(PackageVO pkg, PackageFileVO file) throws DAOException {
        Connection conn = null;
        PreparedStatement ps = null;
        int column;

        try {
            conn = RDBMSDataSource.getConnection();
            ps = conn.prepareStatement(
                    "update dpa_package_file set file_name=?, file_size=?, " +
                            "stubbed=? where file_id = ?");

            column = 0;
            ps.setString(++column, file.getFileName());
            ps.setLong(++column, file.getFileSize());
            ps.setString(++column, RDBMSUtilities.getBooleanAsString(file.isStubbed()));
            ps.setInt(++column, file.getFileId());

            ps.executeUpdate();

            // Recalculate the package size from its files.
            long size = calculatePackageSize(conn, pkg);
            pkg.setPackageSize(size);

            updatePackageSize(conn, pkg, size);
        } catch (SQLException se) {
            if (RDBMSDataSource.isDataIntegrityException(se))
                throw new DataIntegrityException(se);
            else
                throw new DAOException(se);
        } catch (Throwable t) {
            throw new DAOException(t);
        } finally {
            RDBMSDataSource.close(conn, ps);
        }
    }

    /**
     * Removes one file row and recomputes the package size only when a row was actually removed,
     * so deleting an unknown id leaves package_size and the VO untouched and returns 0.
     */
    @Override
    public int deleteFile(PackageVO pkg, PackageFileVO file) throws DAOException {
        Connection conn = null;
        PreparedStatement ps = null;
        int column;

        try {

            conn = RDBMSDataSource.getConnection();
            ps = conn.prepareStatement("delete from dpa_package_file where file_id=?");

            column = 0;
            ps.setInt(++column, file.getFileId());

            int affected = ps.executeUpdate();

            if (affected > 0) {
                // Now update the package's size.
                long size = calculatePackageSize(conn, pkg);
                pkg.setPackageSize(size);

                updatePackageSize(conn, pkg, size);
            }

            return affected;
        } catch (SQLException se) {
            if (RDBMSDataSource.isDataIntegrityException(se))
                throw new DataIntegrityException(se);
            else
                throw new DAOException(se);
        } catch (Throwable t) {
            throw new DAOException(t);
        } finally {
            RDBMSDataSource.close(conn, ps);
        }
    }

    /**
     * Delegates to SecureMailDAO on the caller's connection, so it can run while another result
     * set on that connection is open.
     */
    private List<PackageFileVO> getFiles(Connection conn, PackageVO pkg) throws DAOException {
        return SecureMailDAO.getPackageFiles(conn, pkg.getId());
    }

    /**
     * Creates one download-tracking row per recipient and file pair. Example: 3 recipients and 2
     * files insert 6 rows. A null recipient list returns without touching the database; an empty
     * file list inserts nothing.
     */
    @Override
    public void insertRecipientFileDownloads(PackageVO pkg) throws DAOException {
        if (pkg.getRecipients() == null)
            return;

        Connection conn = null;
        PreparedStatement ps = null;

        try {
            conn = RDBMSDataSource.getConnection();
            ps = conn.prepareStatement(
                    "insert into dpa_package_recipient_fldwnld " +
                            "(recipient_id, file_id) values (?, ?)");

            // Rows are inserted one executeUpdate at a time; a failure partway leaves the pairs
            // already inserted in place.
            for (PackageRecipientVO recipient : pkg.getRecipients()) {
                for (PackageFileVO file : pkg.getFiles()) {
                    ps.setString(1, recipient.getRecipientId());
                    ps.setInt(2, file.getFileId());

                    ps.executeUpdate();
                }
            }
        } catch (SQLException se) {
            throw new DAOException(se);
        } finally {
            RDBMSDataSource.close(conn, ps);
        }

    }

    /**
     * Reads the single download record for a recipient and file; a missing pair raises
     * NoDataFoundException naming both ids.
     */
    @Override
    public PackageRecipientFileDownloadVO getRecipientFileDownload(
            PackageRecipientVO recipient, int fileId)
            throws DAOException {
        Connection conn = null;
        PreparedStatement ps = null;
        int column;

        try {
            conn = RDBMSDataSource.getConnection();
            ps = conn.prepareStatement("select recipient_id, file_id, download_count from dpa_package_recipient_fldwnld " +
                    "where recipient_id=? and file_id=?");

            ps.setString(1, recipient.getRecipientId());
            ps.setInt(2, fileId);

            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                column = 0;
                PackageRecipientFileDownloadVO download = new PackageRecipientFileDownloadVO();
                download.setRecipientId(rs.getString(++column));
                download.setFileId(rs.getInt(++column));
                download.setDownloadCount(rs.getInt(++column));

                return download;
            } else {
                throw new NoDataFoundException("No file download record found for recipient ID "
                        + recipient.getRecipientId() + " and file ID " + fileId);
            }
        } catch (SQLException se) {
            throw new DAOException(se);
        } finally {
            RDBMSDataSource.close(conn, ps);
        }
    }

    /**
     * The increment is computed by the database from the stored count, not from
     * download.getDownloadCount(), so the VO's count is neither used nor refreshed. Returns 1 when
     * the pair exists, 0 otherwise.
     */
    @Override
    public int incrementRecipientDownloadCount(PackageRecipientFileDownloadVO download)
            throws DAOException {
        Connection conn = null;
        PreparedStatement ps = null;
        int column;

        try {
            conn = RDBMSDataSource.getConnection();
            ps = conn.prepareStatement("update dpa_package_recipient_fldwnld " +
                    "set download_count=download_count+1 where recipient_id=? and file_id=?");

            column = 0;
            ps.setString(++column, download.getRecipientId());
            ps.setInt(++column, download.getFileId());

            return ps.executeUpdate();
        } catch (Throwable t) {
            throw new DAOException(t);
        } finally {
            RDBMSDataSource.close(conn, ps);
        }
    }

    /**
     * A max of -1, which getPackages produces from a NULL max_downloads, means unlimited and
     * returns true without querying.
     */
    @Override
    public boolean isMoreDownloadsAvailable(PackageVO pkg) throws DAOException {
        if (pkg.getMaxDownloads() == -1)
            return true;

        Connection conn = null;
        PreparedStatement ps = null;

        try {
            conn = RDBMSDataSource.getConnection();
            // Totals downloads over every recipient for all file ids belonging to the package, via
            // the subquery on dpa_package_file.
            ps = conn.prepareStatement("select sum(download_count) from " +
                    "dpa_package_recipient_fldwnld where " +
                    "dpa_package_recipient_fldwnld.file_id in " +
                    "(select file_id from dpa_package_file " +
                    "where dpa_package_file.package_id=?)");

            ps.setString(1, pkg.getId());

            ResultSet rs = ps.executeQuery();

            if (rs.next()) {
                // sum over no rows is NULL and reads as 0 through getInt, so a package with no
                // download rows still has downloads available.
                int totalDownloadCount = rs.getInt(1);
                // The allowance is recipients times files times the per-file maximum, taken from
                // the VO's loaded lists, so recipients and files must be populated. Example: 2
                // recipients, 3 files and max 5 allow 30; a total of 30 returns false and 29
                // returns true.
                int totalAllowedDownloads = pkg.getRecipients().size() * pkg.getFiles().size() * pkg.getMaxDownloads();

                if (totalDownloadCount >= totalAllowedDownloads)
                    return false;
                else
                    return true;
            } else {
                throw new NoDataFoundException("No data found");
            }
        } catch (SQLException se) {
            throw new DAOException(se);
        } finally {
            RDBMSDataSource.close(conn, ps);
        }
    }

    /**
     * Lists every recipient's download count for one file, joined to dpa_package_recipient for the
     * email address. A file with no download rows yields an empty list rather than an exception.
     */
    @Override
    public List<PackageDownloadsRemainingPerFile> getDownloadsPerFile(PackageFileVO file) throws DAOException {
        Connection conn = null;
        PreparedStatement ps = null;

        try {
            conn = RDBMSDataSource.getConnection();

            ps = conn.prepareStatement("select " +
/* 1*/                    "dpa_package_recipient_fldwnld.recipient_id, " +
/* 2*/                    "file_id, " +
/* 3*/                    "download_count, " +
/* 4*/                    "email_address " +
                    "from dpa_package_recipient_fldwnld inner join dpa_package_recipient on " +
                    "dpa_package_recipient_fldwnld.recipient_id=dpa_package_recipient.recipient_id " +
                    "where file_id=?");

            ps.setInt(1, file.getFileId());

            ResultSet rs = ps.executeQuery();

            List<PackageDownloadsRemainingPerFile> list = new ArrayList<PackageDownloadsRemainingPerFile>();

            int column;
            while (rs.next()) {
                column = 0;

                PackageDownloadsRemainingPerFile p = new PackageDownloadsRemainingPerFile();
                p.setRecipientId(rs.getString(++column));
                p.setFileId(rs.getInt(++column));
                p.setDownloadCount(rs.getInt(++column));
                p.setEmailAddres(rs.getString(++column));

                list.add(p);
            }

            return list;
        } catch (SQLException se) {
            throw new DAOException(se);
        } finally {
            RDBMSDataSource.close(conn, ps);
        }
    }

    /**
     * Lists every file a recipient can download with its count, name, size, package id and the
     * package's enc_key. The key is passed on as the raw column string, not wrapped in
     * StandardEncryptionInfo as getPackages does.
     */
    @Override
    public List<PackageDownloadsRemainingPerRecipient> getDownloadsPerRecipient(PackageRecipientVO recipient)
            throws DAOException {
        Connection conn = null;
        PreparedStatement ps = null;

        try {
            conn = RDBMSDataSource.getConnection();

            ps = conn.prepareStatement("select " +
/*  1*/                    "recipient_id, " +
/*  2*/                    "dpa_package_recipient_fldwnld.file_id, " +
/*  3*/                    "download_count, " +
/*  4*/                    "file_name, " +
/*  5*/                    "file_size, " +
/*  6*/                    "dpa_package.package_id, " +
/*  7*/                    "dpa_package.enc_key " +
                    "from dpa_package_recipient_fldwnld inner join dpa_package_file on " +
                    "dpa_package_recipient_fldwnld.file_id=dpa_package_file.file_id " +
                    "inner join dpa_package on dpa_package.package_id=dpa_package_file.package_id " +
                    "where recipient_id=?");

            ps.setString(1, recipient.getRecipientId());

            ResultSet rs = ps.executeQuery();

            List<PackageDownloadsRemainingPerRecipient> list = new ArrayList<PackageDownloadsRemainingPerRecipient>();

            int column;
            while (rs.next()) {
                column = 0;

                PackageDownloadsRemainingPerRecipient p = new PackageDownloadsRemainingPerRecipient();
                p.setRecipientId(rs.getString(++column));
                p.setFileId(rs.getInt(++column));
                p.setDownloadCount(rs.getInt(++column));
                p.setFileName(rs.getString(++column));
                p.setFileSize(rs.getLong(++column));
                p.setPackageId(rs.getString(++column));
                p.setEncryptionKey(rs.getString(++column));

                list.add(p);
            }

            return list;
        } catch (SQLException se) {
            throw new DAOException(se);
        } finally {
            RDBMSDataSource.close(conn, ps);
        }
    }

    /**
     * Totals downloads per file name across all recipients of the package. Grouping is by
     * file_name, so two files sharing a name in one package merge into a single entry, and files
     * without any download rows do not appear.
     */
    @Override
    public List<PackageDownloadsRemaining> getAllDownloads(PackageVO pkg) throws DAOException {
        Connection conn = null;
        PreparedStatement ps = null;

        try {
            conn = RDBMSDataSource.getConnection();
            ps = conn.prepareStatement(
                    "select sum(dpa_package_recipient_fldwnld.download_count), " +
                            "dpa_package_file.file_name " +
                            "from dpa_package_recipient_fldwnld " +
                            "inner join dpa_package_file " +
                            "on dpa_package_recipient_fldwnld.file_id=dpa_package_file.file_id " +
                            "inner join dpa_package_recipient on dpa_package_recipient_fldwnld.recipient_id = dpa_package_recipient.recipient_id " +
                            "inner join dpa_package on dpa_package.package_id = dpa_package_recipient.package_id " +
                            "where dpa_package.package_id = ? " +
                            "group by file_name");
            ps.setString(1, pkg.getId());
            ResultSet rs = ps.executeQuery();

            List<PackageDownloadsRemaining> list = new ArrayList<PackageDownloadsRemaining>();
            int column;

            while (rs.next()) {
                column = 0;
                PackageDownloadsRemaining p = new PackageDownloadsRemaining();
                p.setDownloadCount(rs.getInt(++column));
                p.setFileName(rs.getString(++column));

                list.add(p);
            }
            return list;

        } catch (SQLException se) {
            throw new DAOException(se);
        } finally {
            RDBMSDataSource.close(conn, ps);
        }
    }

    /**
     * Delegates the recipient lookup to SecureMailDAO on the caller's connection, like getFiles.
     */
    private List<PackageRecipientVO> getRecipients(Connection conn, PackageVO p)
            throws DAOException {
        return SecureMailDAO.getRecipients(conn, p.getId());
    }

    /**
     * Moves every ACTIVE package whose expires_on is at or before the given date to INACTIVE. Both
     * timestamps come from the JVM clock at call time, not from date; rows with a NULL expires_on
     * never match. Returns the number of packages changed.
     */
    @Override
    public int inactivateExpiredPackages(Timestamp date) throws DAOException {
        Connection conn = null;
        PreparedStatement ps = null;
        int column;

        try {
            conn = RDBMSDataSource.getConnection();
            ps =
                    conn.prepareStatement(
                            "update dpa_package set package_status=?, modified_on=?, " +
                                    "inactivated_on=? where package_status=? and expires_on<=?");

            column = 0;
            Timestamp now = new Timestamp(System.currentTimeMillis());

            ps.setString(++column, PackageStatus.INACTIVE.getCode());
            ps.setTimestamp(++column, now);
            ps.setTimestamp(++column, now);
            ps.setString(++column, PackageStatus.ACTIVE.getCode());
            ps.setTimestamp(++column, date);

            return ps.executeUpdate();
        } catch (Throwable e) {
            throw new DAOException(e);
        } finally {
            RDBMSDataSource.close(conn, ps);
        }
    }

    /**
     * Finds drafts last modified at or before the cutoff and loads each one's files on the same
     * connection. The status is set from the constant rather than read, since the query already
     * restricts it to DRAFT.
     */
    @Override
    public List<PackageVO> getPurgableDrafts(Timestamp date) throws DAOException {
        Connection conn = null;
        PreparedStatement ps = null;
        int column;

        try {
            conn = RDBMSDataSource.getConnection();
            ps = conn.prepareStatement(
                    "select package_id, created_on from dpa_package " +
                            "where modified_on<=? and package_status=?");

            column = 0;
            ps.setTimestamp(++column, date);
            ps.setString(++column, PackageStatus.DRAFT.getCode());

            ResultSet rs = ps.executeQuery();

            if (rs.next()) {
                List<PackageVO> packages = new ArrayList<PackageVO>();

                do {
                    column = 0;
                    PackageVO p = new PackageVO();
                    p.setId(rs.getString(++column));
                    p.setCreatedOn(rs.getTimestamp(++column));
                    p.setStatus(PackageStatus.DRAFT);
                    p.setFiles(getFiles(conn, p));

                    packages.add(p);
                } while (rs.next());

                return packages;
            } else {
                throw new NoDataFoundException("No Record(s) Found");
            }
        } catch (SQLException se) {
            throw new DAOException(se);
        } finally {
            RDBMSDataSource.close(conn, ps);
        }
    }

    /**
     * Same shape as getPurgableDrafts but selects ACTIVE packages sent at or before the cutoff.
     */
    @Override
    public List<PackageVO> getPurgableActivePackages(Timestamp date) throws DAOException {
        Connection conn = null;
        PreparedStatement ps = null;
        int column;

        try {
            conn = RDBMSDataSource.getConnection();
            ps = conn.prepareStatement(
                    "select package_id, created_on from dpa_package " +
                            "where sent_on<=? and package_status=?");

            column = 0;
            ps.setTimestamp(++column, date);
            ps.setString(++column, PackageStatus.ACTIVE.getCode());

            ResultSet rs = ps.executeQuery();

            if (rs.next()) {
                List<PackageVO> packages = new ArrayList<PackageVO>();

                do {
                    column = 0;
                    PackageVO p = new PackageVO();
                    p.setId(rs.getString(++column));
                    p.setCreatedOn(rs.getTimestamp(++column));
                    p.setStatus(PackageStatus.ACTIVE);
                    p.setFiles(getFiles(conn, p));

                    packages.add(p);
                } while (rs.next());

                return packages;
            } else {
                throw new NoDataFoundException("No Record(s) Found");
            }
        } catch (SQLException se) {
            throw new DAOException(se);
        } finally {
            RDBMSDataSource.close(conn, ps);
        }
    }

    /**
     * Selects INACTIVE or REVOKED packages inactivated at or before the cutoff whose files are not
     * yet purged, with files loaded, stopping after batchSize packages. The query has no order by,
     * so which packages fill a batch is up to the database. A batchSize of 0 or less still returns
     * the first row, because the count check comes after the add.
     */
    @Override
    public List<PackageVO> getFilePurgablePackages(Timestamp date, int batchSize) throws DAOException {
        Connection conn = null;
        PreparedStatement ps = null;
        int column;

        try {
            conn = RDBMSDataSource.getConnection();

            ps = conn.prepareStatement(
                    "select package_id, package_status, inactivated_on, created_on from dpa_package " +
                            "where inactivated_on<=? and (package_status=? or package_status=?) and files_purged=?");

            column = 0;
            ps.setTimestamp(++column, date);
            ps.setString(++column, PackageStatus.INACTIVE.getCode());
            ps.setString(++column, PackageStatus.REVOKED.getCode());
            // This literal is the opposite of the "1" that updateFilePurgeStatus writes, so
            // packages processed there drop out of later batches.
            ps.setString(++column, "0");

            ResultSet rs = ps.executeQuery();

            if (rs.next()) {
                List<PackageVO> packages = new ArrayList<PackageVO>(batchSize);
                int count = 0;

                do {
                    column = 0;
                    PackageVO p = new PackageVO();
                    p.setId(rs.getString(++column));
                    p.setStatus(PackageStatus.parse(rs.getString(++column)));
                    p.setInactivatedOn(rs.getTimestamp(++column));
                    p.setCreatedOn(rs.getTimestamp(++column));
                    p.setFiles(getFiles(conn, p));

                    packages.add(p);

                    ++count;
                    if (count >= batchSize)
                        break;
                } while (rs.next());

                return packages;
            } else {
                throw new NoDataFoundException("No Record(s) Found");
            }
        } catch (SQLException se) {
            throw new DAOException(se);
        } finally {
            RDBMSDataSource.close(conn, ps);
        }
    }

    /**
     * Selects packages of any status inactivated at or before the cutoff whose files are already
     * purged, capped at batchSize in the same way as getFilePurgablePackages.
     */
    @Override
    public List<PackageVO> getRecordPurgablePackages(Timestamp date, int batchSize) throws DAOException {
        Connection conn = null;
        PreparedStatement ps = null;
        int column;

        try {
            conn = RDBMSDataSource.getConnection();

            ps = conn.prepareStatement(
                    "select package_id, package_status, inactivated_on from dpa_package " +
                            "where inactivated_on<=? and files_purged=?");

            column = 0;
            ps.setTimestamp(++column, date);
            ps.setString(++column, "1");

            ResultSet rs = ps.executeQuery();

            if (rs.next()) {
                List<PackageVO> packages = new ArrayList<PackageVO>(batchSize);
                int count = 0;

                do {
                    column = 0;
                    PackageVO p = new PackageVO();
                    p.setId(rs.getString(++column));
                    p.setStatus(PackageStatus.parse(rs.getString(++column)));
                    p.setInactivatedOn(rs.getTimestamp(++column));
                    p.setFiles(getFiles(conn, p));

                    packages.add(p);

                    ++count;
                    if (count >= batchSize)
                        break;
                } while (rs.next());

                return packages;
            } else {
                throw new NoDataFoundException("No Record(s) Found");
            }
        } catch (SQLException se) {
            throw new DAOException(se);
        } finally {
            RDBMSDataSource.close(conn, ps);
        }
    }

    /**
     * Marks a package's files purged and zeroes package_size; the VO's own values are not read or
     * changed.
     */
    @Override
    public int updateFilePurgeStatus(PackageVO pkg) throws DAOException {
        Connection conn = null;
        PreparedStatement ps = null;
        int column;

        try {
            conn = RDBMSDataSource.getConnection();
            ps = conn.prepareStatement(
                    "update dpa_package set files_purged=?, package_size=? where package_id=?");

            column = 0;
            ps.setString(++column, "1");
            ps.setLong(++column, 0L);
            ps.setString(++column, pkg.getId());

            return ps.executeUpdate();
        } catch (Throwable e) {
            throw new DAOException(e);
        } finally {
            RDBMSDataSource.close(conn, ps);
        }
    }

    /**
     * Updates a package's size.
     */
    private int updatePackageSize(Connection conn, PackageVO pkg, long size)
            throws DAOException, SQLException {
        PreparedStatement ps = null;
        int column;

        try {
            ps = conn.prepareStatement(
                    "update dpa_package set package_size=? where package_id=?");

            column = 0;
            ps.setLong(++column, size);
            ps.setString(++column, pkg.getId());

            return ps.executeUpdate();
        } finally {
            RDBMSDataSource.closeStatement(ps);
        }
    }

    /**
     * Sums the sizes of a package's files. Called after files are added, updated or deleted.
     */
    private long calculatePackageSize(Connection conn, PackageVO pkg)
            throws DAOException, SQLException {
        PreparedStatement ps = null;

        long size = 0;

        try {
            // Sums every file row of the package, stubbed or not; with no files the sum is NULL
            // and getLong returns 0, so size stays 0.
            ps = conn.prepareStatement("select sum(file_size) from dpa_package_file where package_id=?");

            int column = 0;
            ps.setString(++column, pkg.getId());

            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                size = rs.getLong(1);
            }
        } finally {
            RDBMSDataSource.closeStatement(ps);
        }

        return size;
    }

    /**
     * Sets the recipient's status to READ, one of the two statuses the inbox queries accept.
     */
    @Override
    public int setRecipientRead(PackageRecipientVO recipient) throws DAOException {
        Connection conn = null;
        PreparedStatement ps = null;
        int column;

        try {
            conn = RDBMSDataSource.getConnection();
            ps = conn.prepareStatement("update dpa_package_recipient set status=? where recipient_id=?");

            column = 0;
            ps.setString(++column, PackageRecipientStatus.READ.getCode());
            ps.setString(++column, recipient.getRecipientId());

            return ps.executeUpdate();
        } catch (SQLException se) {
            if (RDBMSDataSource.isDataIntegrityException(se))
                throw new DataIntegrityException(se);
            else
                throw new DAOException(se);
        } catch (Throwable t) {
            throw new DAOException(t);
        } finally {
            RDBMSDataSource.close(conn, ps);
        }
    }

    /**
     * Writes whatever inbox status the VO carries; setting DELETED removes the package from
     * getInboxPackages and the inbox counts.
     */
    @Override
    public int updateRecipientInboxStatus(PackageRecipientVO recipient) throws DAOException {
        Connection conn = null;
        PreparedStatement ps = null;
        int column;

        try {
            conn = RDBMSDataSource.getConnection();
            ps = conn.prepareStatement("update dpa_package_recipient set inbox_status=? where recipient_id=?");

            column = 0;
            ps.setString(++column, recipient.getInboxStatus().getCode());
            ps.setString(++column, recipient.getRecipientId());

            return ps.executeUpdate();
        } catch (SQLException se) {
            if (RDBMSDataSource.isDataIntegrityException(se))
                throw new DataIntegrityException(se);
            else
                throw new DAOException(se);
        } catch (Throwable t) {
            throw new DAOException(t);
        } finally {
            RDBMSDataSource.close(conn, ps);
        }
    }

    /**
     * Stores the VO's read-notification timestamp, so the caller sets it before calling.
     */
    @Override
    public int setReadNotificationSent(PackageRecipientVO recipient) throws DAOException {
        Connection conn = null;
        PreparedStatement ps = null;
        int column;

        try {
            conn = RDBMSDataSource.getConnection();
            ps = conn.prepareStatement(
                    "update dpa_package_recipient set read_notification_sent_on=? where recipient_id=?");

            column = 0;
            ps.setTimestamp(++column, recipient.getReadNotificationSentOn());
            ps.setString(++column, recipient.getRecipientId());

            return ps.executeUpdate();
        } catch (SQLException se) {
            if (RDBMSDataSource.isDataIntegrityException(se))
                throw new DataIntegrityException(se);
            else
                throw new DAOException(se);
        } catch (Throwable t) {
            throw new DAOException(t);
        } finally {
            RDBMSDataSource.close(conn, ps);
        }
    }

    /**
     * Returns the stored package_size. An unknown id throws NoDataFoundException, which the
     * Throwable handler rethrows wrapped in DAOException.
     */
    @Override
    public long getPackageSize(String packageId) throws DAOException {
        Connection conn = null;
        PreparedStatement ps = null;
        int column;

        try {
            conn = RDBMSDataSource.getConnection();
            ps = conn.prepareStatement("select package_size from dpa_package where package_id=?");

            ps.setString(1, packageId);
            ResultSet rs = ps.executeQuery();

            if (rs.next()) {
                column = 0;
                return rs.getLong(++column);
            } else {
                throw new NoDataFoundException("No package found for id " + packageId);
            }
        } catch (Throwable e) {
            throw new DAOException(e);
        } finally {
            RDBMSDataSource.close(conn, ps);
        }
    }

    /**
     * Returns ACTIVE packages whose send status is NOT_SENT, PENDING or SENDING, with only the id
     * filled in on each VO, so callers must reload anything else they need.
     */
    @Override
    public List<PackageVO> getMisfiredPackages() throws DAOException {
        Connection conn = null;
        PreparedStatement ps = null;
        int column;

        try {
            conn = RDBMSDataSource.getConnection();
            ps = conn.prepareStatement("select package_id from dpa_package " +
                    "where package_status=? and (send_status=? or send_status=? or send_status=?)");

            column = 0;
            ps.setString(++column, PackageStatus.ACTIVE.getCode());
            ps.setString(++column, PackageSendStatus.NOT_SENT.getCode());
            ps.setString(++column, PackageSendStatus.PENDING.getCode());
            ps.setString(++column, PackageSendStatus.SENDING.getCode());

            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                List<PackageVO> packages = new ArrayList<PackageVO>(25);
                do {
                    column = 0;
                    PackageVO p = new PackageVO();
                    p.setId(rs.getString(++column));

                    packages.add(p);
                } while (rs.next());

                return packages;
            } else {
                throw new NoDataFoundException("No Record(s) Found");
            }
        } catch (SQLException se) {
            throw new DAOException(se);
        } finally {
            RDBMSDataSource.close(conn, ps);
        }

    }

    /**
     * Selects up to batchSize packages created by the user that are not already DELETED, with id,
     * creation time and purge flag only. The creator match uses lower(?), as in getPackages.
     */
    @Override
    public List<PackageVO> getPackagesForUserDeletion(String userId, int batchSize) throws DAOException {
        Connection conn = null;
        PreparedStatement ps = null;
        int column;

        try {
            conn = RDBMSDataSource.getConnection();
            ps = conn.prepareStatement(
                    "select package_id, created_on, files_purged from dpa_package " +
                            "where package_status<>? and created_by=lower(?)");

            column = 0;
            ps.setString(++column, PackageStatus.DELETED.getCode());
            ps.setString(++column, userId);

            ResultSet rs = ps.executeQuery();

            if (rs.next()) {
                List<PackageVO> packages = new ArrayList<PackageVO>(batchSize);
                int count = 0;

                do {
                    column = 0;
                    PackageVO p = new PackageVO();
                    p.setId(rs.getString(++column));
                    p.setCreatedOn(rs.getTimestamp(++column));
                    p.setFilesPurged(RDBMSUtilities.getStringAsBoolean(rs.getString(++column)));

                    packages.add(p);

                    ++count;
                    if (count >= batchSize)
                        break;
                } while (rs.next());

                return packages;
            } else {
                throw new NoDataFoundException("No Record(s) Found");
            }
        } catch (SQLException se) {
            throw new DAOException(se);
        } finally {
            RDBMSDataSource.close(conn, ps);
        }
    }

    /**
     * Maps each recipient row of the named user, found through dpa_web_user.user_name_lc, to a
     * minimal package holding its id, inactivation time and full recipient list. Each row costs
     * one extra recipients query on the same connection.
     */
    @Override
    public Map<PackageRecipientVO, PackageVO> getPackageRecipientsForUserDeletion(String userId) throws DAOException {
        Connection conn = null;
        PreparedStatement ps = null;
        int column;

        try {
            conn = RDBMSDataSource.getConnection();
            ps = conn.prepareStatement(
                    "select pr.recipient_id, pr.user_id, pr.package_id, p.inactivated_on from dpa_package_recipient pr " +
                            "join dpa_web_user wu on pr.user_id = wu.user_id " +
                            "join dpa_package p on p.package_id = pr.package_id " +
                            "where wu.user_name_lc=lower(?)");

            column = 0;
            ps.setString(++column, userId);

            ResultSet rs = ps.executeQuery();

            if (rs.next()) {
                Map<PackageRecipientVO, PackageVO> map = new HashMap<PackageRecipientVO, PackageVO>();

                do {
                    column = 0;

                    PackageRecipientVO r = new PackageRecipientVO();
                    r.setRecipientId(rs.getString(++column));
                    r.setUserId(rs.getInt(++column));
                    r.setPackageId(rs.getString(++column));

                    PackageVO p = new PackageVO();
                    p.setId(r.getPackageId());
                    p.setInactivatedOn(rs.getTimestamp(++column));
                    p.setRecipients(getRecipients(conn, p));

                    map.put(r, p);
                } while (rs.next());

                return map;
            } else {
                throw new NoDataFoundException("No Record(s) Found");
            }
        } catch (SQLException se) {
            throw new DAOException(se);
        } finally {
            RDBMSDataSource.close(conn, ps);
        }
    }

    /**
     * Removes a recipient's download rows before the recipient row itself, both by recipient_id on
     * the same connection. Returns only the count from the second delete.
     */
    @Override
    public int deleteRecipient(PackageRecipientVO recipient) throws DAOException {
        Connection conn = null;
        PreparedStatement ps = null;
        PreparedStatement ps1 = null;
        int column;

        try {
            conn = RDBMSDataSource.getConnection();

            ps1 = conn.prepareStatement(
                    "delete from dpa_package_recipient_fldwnld where recipient_id=?");

            column = 0;
            ps1.setString(++column, recipient.getRecipientId());

            ps1.executeUpdate();

            ps = conn.prepareStatement(
                    "delete from dpa_package_recipient where recipient_id=?");

            column = 0;
            ps.setString(++column, recipient.getRecipientId());

            return ps.executeUpdate();
        } catch (SQLException se) {
            if (RDBMSDataSource.isDataIntegrityException(se))
                throw new DataIntegrityException(se);
            else
                throw new DAOException(se);
        } catch (Throwable t) {
            throw new DAOException(t);
        } finally {
            // ps1 is closed separately because close(conn, ps) releases only ps and the
            // connection.
            RDBMSDataSource.closeStatement(ps1);
            RDBMSDataSource.close(conn, ps);
        }
    }

    /**
     * Lists packages whose parent_package_id is this package's id, one level deep, with id,
     * creation time and purge flag. No replies give an empty list rather than an exception.
     */
    @Override
    public List<PackageVO> getAnonymousReplies(PackageVO pkg)
            throws DAOException {
        PreparedStatement ps = null;
        Connection conn = null;
        int column;

        try {
            conn = RDBMSDataSource.getConnection();

            ps =
                    conn.prepareStatement(
                            "select package_id, created_on, files_purged from dpa_package where parent_package_id=?");

            column = 0;
            ps.setString(++column, pkg.getId());

            ResultSet rs = ps.executeQuery();

            List<PackageVO> packages = new ArrayList<PackageVO>();

            while (rs.next()) {
                column = 0;
                PackageVO reply = new PackageVO();
                reply.setId(rs.getString(++column));
                reply.setCreatedOn(rs.getTimestamp(++column));
                reply.setFilesPurged(RDBMSUtilities.getStringAsBoolean(rs.getString(++column)));

                packages.add(reply);
            }

            return packages;
        } catch (SQLException se) {
            throw new DAOException(se);
        } finally {
            RDBMSDataSource.close(conn, ps);
        }
    }

    /**
     * Moves the user's packages and their direct replies to another domain, using the caller's
     * connection and closing only the statements. The union gathers each id once, whether it is
     * the user's own package or a child of one, and the updates then go out as one batch.
     */
    @Override
    public void updatePackagesDomain(Connection conn, String userName, int domainId) throws DAOException {
        PreparedStatement ps = null;
        PreparedStatement ps1 = null;

        try {
            String sql = "select package_id from dpa_package where created_by=lower(?)" +
                    " union " +
                    "select b.package_id from dpa_package a " +
                    "inner join dpa_package b on a.package_id = b.parent_package_id " +
                    "where a.created_by=lower(?)";

            ps = conn.prepareStatement(sql);

            int column = 0;
            ps.setString(++column, userName);
            ps.setString(++column, userName);

            ResultSet rs = ps.executeQuery();

            List<String> packages = new ArrayList<String>();
            while (rs.next()) {
                packages.add(rs.getString(1));
            }


            sql = "update dpa_package set domain_id = ? where package_id = ?";

            column = 0;
            ps1 = conn.prepareStatement(sql);
            // Parameter 1 is set once before the loop; JDBC keeps it across addBatch calls, so
            // each batched entry changes only the package id.
            ps1.setInt(++column, domainId);

            for (String id : packages) {
                ps1.setString(2, id);
                ps1.addBatch();
            }

            ps1.executeBatch();
        } catch (SQLException se) {
            throw new DAOException(se.getMessage(), se);
        } finally {
            RDBMSDataSource.closeStatement(ps1);
            RDBMSDataSource.closeStatement(ps);
        }
    }

    /**
     * Updates one package's domain on its own connection; the affected row count is discarded, so
     * an unknown package id passes silently.
     */
    @Override
    public void updatePackageDomain(String packageId, int domainId) throws DAOException {
        Connection conn = null;
        PreparedStatement ps = null;

        try {
            conn = RDBMSDataSource.getConnection();

            String sql = "update dpa_package set domain_id = ? where package_id = ?";

            int column = 0;
            ps = conn.prepareStatement(sql);
            ps.setInt(++column, domainId);
            ps.setString(++column, packageId);

            ps.executeUpdate();
        } catch (SQLException se) {
            throw new DAOException(se.getMessage(), se);
        } finally {
            RDBMSDataSource.close(conn, ps);
        }
    }
}
