package com.evtenia.dpa.dao;

import com.evtenia.dpa.packages.PackageSendStatus;
import com.evtenia.dpa.packages.PackageStatus;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

/**
 * Data persistence operations for <code>PackageVO</code> object.
 */
@Deprecated
public interface PackageDAO
{
    /**
     * Get list of packages sent by Admin
     * 
     * @param startIndex
     * @param count
     * @param sortColumn
     * @param direction
     * @param domains
     * @return List of <code>PackageVO</code>
     * @throws DAOException
     */
    public List<PackageVO> getPackages(int startIndex, int count, String sortColumn, String direction,
            List<DomainVO> domains) throws DAOException;

    /**
     * Retrieve list of packages sent by Admin
     * 
     * @param subject the criteria to query on
     * @param startIndex
     * @param count
     * @param sortColumn
     * @param direction
     * @return List of <code>PackageVO</code>
     * @throws DAOException
     */
    public List<PackageVO> getPackages(String subject, PackageStatus[] status, PackageSendStatus[] sendStatus,
            int startIndex, int count, String sortColumn, String direction) throws DAOException;

    /**
     * Retrieve count of packages sent by Admin
     * 
     * @param subject the criteria to query on
     * @return count of <code>PackageVO</code>
     * @throws DAOException
     */
    public int getPackagesCount(String subject, PackageStatus[] status, PackageSendStatus[] sendStatus)
            throws DAOException;

    /**
     * Retrieve list of packages sent by Admin
     * 
     * @param subject the criteria to query on
     * @param startIndex
     * @param count
     * @param sortColumn
     * @param direction
     * @param createdAfter
     * @param createdBefore
     * @param updatedAfter
     * @param updatedBefore
     * @param domains if null, will retrieve all packages of every domain
     * @return List of <code>PackageVO</code>
     * @throws DAOException
     */
    public List<PackageVO> getPackages(String subject, PackageStatus[] status, PackageSendStatus[] sendStatus,
            int startIndex, int count, String sortColumn, String direction, Timestamp createdAfter,
            Timestamp createdBefore, Timestamp updatedAfter, Timestamp updatedBefore, List<DomainVO> domains)
            throws DAOException;

    /**
     * Retrieve count of packages sent by Admin
     * 
     * @param subject the criteria to query on
     * @param createdAfter
     * @param createdBefore
     * @param updatedAfter
     * @param updatedBefore
     * @param domains if null, will retrieve all packages of every domain
     * @return count of <code>PackageVO</code>
     * @throws DAOException
     */
    public int getPackageCount(String subject, PackageStatus[] status, PackageSendStatus[] sendStatus,
            Timestamp createdAfter, Timestamp createdBefore, Timestamp updatedAfter, Timestamp updatedBefore,
            List<DomainVO> domains) throws DAOException;
    
    /**
     * Retrieve packages count for a specified creation date range
     * 
     * @param createdOnStart
     * @param createdOnEnd
     * @return count of <code>PackageVO</code>
     * @throws DAOException
     */
    public int getPackageCount(Connection conn, Timestamp createdOnStart, Timestamp createdOnEnd) throws DAOException;

    /**
     * Retrieve total file size for all packages between a specified creation date range
     * 
     * @param createdOnStart
     * @param createdOnEnd
     * @return total size of the packages
     * @throws DAOException
     */
    public long getTotalPackageSize(Connection conn, Timestamp createdOnStart, Timestamp createdOnEnd) throws DAOException;    
    
    /**
     * Get list of packages sent to User
     * 
     * @param webUser
     * @param startIndex
     * @param count
     * @param sortColumn
     * @param direction
     * @return List of <code>PackageVO</code>
     * @throws DAOException
     */
    public List<PackageVO> getInboxPackages(WebUserVO webUser, int startIndex, int count, String sortColumn,
            String direction) throws DAOException;

    /**
     * Retrieve count of packages send to User
     * 
     * @param webUser
     * @return count of <code>PackageVO</code>
     * @throws DAOException
     */
    public int getInboxPackageCount(WebUserVO webUser) throws DAOException;

    /**
     * Get count of unread packages sent to User
     * 
     * @param webUser
     * @return
     * @throws DAOException
     */
    public int getUnreadInboxPackageCount(WebUserVO webUser) throws DAOException;

    /**
     * Delete package
     * 
     * @param pack
     * @return
     * @throws DAOException
     */
    public int delete(PackageVO pack) throws DAOException;

    /**
     * Insert <code>PackageFileVO</code> in db. Maintains child recipient_file_downloads table.
     * 
     * @param pack
     * @param packFile
     * @return 1 if successful
     * @throws DAOException if there is a problem saving file data
     */
    public int insertFile(PackageVO pack, PackageFileVO packFile) throws DAOException;

    /**
     * Update <code>PackageFileVO</code> metadata in db. Maintains child recipient_file_downloads rows.
     * 
     * @param pack
     * @param packFile
     * @throws DAOException if there is a problem saving file data
     */
    public void updateFile(PackageVO pack, PackageFileVO packFile) throws DAOException;

    /**
     * Delete <code>PackageFileVO</code> from database. Deletes child
     * recipient_file_downloads rows.
     * 
     * @param pack
     * @param packFile
     * @return 1 if successful
     * @throws DAOException
     */
    public int deleteFile(PackageVO pack, PackageFileVO packFile) throws DAOException;

    /**
     * Update before the triggers
     * 
     * @param pack
     * @return
     * @throws DAOException
     */
    public int updateForBeforeTriggers(PackageVO pack) throws DAOException;

    /**
     * Updates package status
     * 
     * @param pack
     * @return 0 if no rows updated, 1 if updated
     * @throws DAOException
     */
    public int updatePackageStatus(PackageVO pack) throws DAOException;

    /**
     * Set package status to deleted
     * 
     * @param pack
     * @return
     * @throws DAOException
     */
    public int updatePackageToDeleted(PackageVO pack) throws DAOException;

    /**
     * Set packages status to deleted (bulk)
     * 
     * @param packageIds
     * @return 1 if success, 0 otherwise
     * @throws DAOException
     */
    public int updatePackagesToDeleted(List<String> packageIds) throws DAOException;

    /**
     * Stores file downloads for each recipient of a package
     * 
     * @param pack
     * @throws DAOException
     */
    public void insertRecipientFileDownloads(PackageVO pack) throws DAOException;

    /**
     * Retrieves the <code>PackageRecipientFileDownloadVO</code> for this package and recipient
     * 
     * @param packageRecipient
     * @param fileID
     * @return
     * @throws DAOException
     */
    public PackageRecipientFileDownloadVO getRecipientFileDownload(PackageRecipientVO packageRecipient, int fileID)
            throws DAOException;

    /**
     * Increments recipient download count on this file
     * 
     * @param packageRecipientFile
     * @return
     * @throws DAOException
     */
    public int incrementRecipientDownloadCount(PackageRecipientFileDownloadVO packageRecipientFile) throws DAOException;

    /**
     * Retrieves download counts for each recipient and file
     * 
     * @param packageRecipient
     * @return
     * @throws DAOException
     */
    public List<PackageDownloadsRemainingPerRecipient> getDownloadsPerRecipient(PackageRecipientVO packageRecipient)
            throws DAOException;

    /**
     * Get downloads per-file for this package file
     * 
     * @param packageFile
     * @return
     * @throws DAOException
     */
    public List<PackageDownloadsRemainingPerFile> getDownloadsPerFile(PackageFileVO packageFile) throws DAOException;

    /**
     * Get list of downloads per recipient per file for specified package
     * 
     * @param p
     * @return List of <code>PackageDownloadsRemaining</code>
     * @throws DAOException
     */
    public List<PackageDownloadsRemaining> getAllDownloads(PackageVO p) throws DAOException;

    /**
     * Determines if recipients have more downloads available for the package
     * 
     * @param pack
     * @return true if recipients still have downloads left on files in package, otherwise false
     * @throws DAOException
     */
    public boolean isMoreDownloadsAvailable(PackageVO pack) throws DAOException;

    /**
     * Set status to disabled for packages that have expired based on date passed in
     * 
     * @param date
     * @return
     * @throws DAOException
     */
    public int inactivateExpiredPackages(Timestamp date) throws DAOException;

    /**
     * Find packages that can have their files purged. Using a date field and number of days.
     * 
     * @param timestamp now
     * @param days consider only packages created X number of days ago
     * @return list of packages
     * @throws DAOException
     */
    public List<PackageVO> getFilePurgablePackages(Timestamp timestamp, int days) throws DAOException;

    /**
     * Find packages that can have their files purged because the package is draft and will expire in the next Y days, where Y is the config_value held in the config setting for the event, filePurgeDraftExp.
     * 
     * @param timestamp now
     * @return list of packages
     * @throws DAOException
     */
    public List<PackageVO> getPurgableDrafts(Timestamp timestamp) throws DAOException;

    /**
     * Find packages that are active and expired based on a specified date
     * 
     * @param timestamp
     * @return
     * @throws DAOException
     */
    public List<PackageVO> getPurgableActivePackages(Timestamp timestamp) throws DAOException;

    /**
     * Find packages that can have their recipient inbox and database records purged because the package is disabled (expired), or inactive/deleted.
     * 
     * @param date defined by the sys setting
     * @param lastModifiedDays package has not been modified since "x" number of days
     * @return list of packages
     * @throws DAOException
     */
    public List<PackageVO> getRecordPurgablePackages(Timestamp date, int lastModifiedDays) throws DAOException;

    /**
     * Updates the file_purge_status of the package to DONE when package files were purged for space management.
     * 
     * @param p
     * @return
     * @throws DAOException
     */
    public int updateFilePurgeStatus(PackageVO p) throws DAOException;

    /**
     * Set recipient read status only, not inbox status
     * 
     * @param packageRecipient
     * @return
     */
    public int setRecipientRead(PackageRecipientVO packageRecipient) throws DAOException;

    /**
     * Update the inbox_status of the recipient
     * 
     * @param pr
     * @return
     * @throws DAOException
     */
    public int updateRecipientInboxStatus(PackageRecipientVO pr) throws DAOException;

    /**
     * Updates Read Notification Sent column
     * 
     * @param packageRecipient
     * @return
     * @throws DAOException
     */
    public int setReadNotificationSent(PackageRecipientVO packageRecipient) throws DAOException;

    /**
     * Returns total size of package including file size, in bytes
     * 
     * @param packageId
     * @return
     * @throws DAOException
     */
    public long getPackageSize(String packageId) throws DAOException;

    /**
     * Retrieve a list of packages that were supposed to be processed but contain file locks, or statuses not groovy.
     * <p/>
     * Detects potential packages in need of cleanup
     * 
     * @return
     * @throws DAOException
     */
    public List<PackageVO> getMisfiredPackages() throws DAOException;

    /**
     * Retrieve packages by user to be deleted
     * 
     * @param userId
     * @param amountToLimitReturn
     * @return
     * @throws DAOException
     */
    public List<PackageVO> getPackagesForUserDeletion(String userId, int amountToLimitReturn) throws DAOException;

    /**
     * Retrieve package recipients and packages sent by user to be deleted
     * 
     * @param userId
     * @return
     * @throws DAOException
     */
    public Map<PackageRecipientVO, PackageVO> getPackageRecipientsForUserDeletion(String userId) throws DAOException;

    /**
     * Delete recipient from package
     * 
     * @param packageRecipient
     * @return
     * @throws DAOException
     */
    public int deleteRecipient(PackageRecipientVO packageRecipient) throws DAOException;

    /**
     * Retrieve anonymous package replies to package
     * 
     * @param packageVO
     * @return
     */
    public List<PackageVO> getAnonymousReplies(PackageVO packageVO) throws DAOException;

    /**
     * Updates domains field of where the packages are owned by the oldDomain
     * 
     * @param conn
     * @param name
     * @param domainId
     * @throws DAOException
     */
    void updatePackagesDomain(Connection conn, String name, int domainId) throws DAOException;
    
    /**
     * Update the domain of the package
     * 
     * @param packageId
     * @param domainId
     * @throws DAOException
     */
    void updatePackageDomain(String packageId, int domainId) throws DAOException;
}
