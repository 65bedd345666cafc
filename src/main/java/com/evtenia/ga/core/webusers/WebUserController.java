/*
 * Creates, updates and deletes web users. Each save or delete runs inside one JDBC transaction
 * that spans many DAOs. License and quota checks run before any write, the admin log entry is
 * written in the same transaction, and cache refreshes and session terminations go out through
 * SystemWorkerDispatcher only after a successful commit. The class also builds Lucene queries over
 * the global audit index for login history, transfer rankings and per-module activity, and offers
 * single-connection helpers for lookups, credentials, SSH key associations, AS4 processing modes
 * and secure mail license activation. Every method is static, and the logger is the only shared
 * state.
 */
package com.evtenia.ga.core.webusers;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionInfo;
import com.evtenia.commons.crypto.PBKDF2PasswordHash;
import com.evtenia.commons.crypto.PasswordHash;
import com.evtenia.commons.crypto.PasswordHashAlgorithm;
import com.evtenia.commons.crypto.PasswordHashFactory;
import com.evtenia.commons.crypto.StandardEncryptionInfo;
import com.evtenia.commons.crypto.UnixPasswordHash;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.license.ProductFeature;
import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.AS2AuditLogDAO;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.GFTPAuditLogDAO;
import com.evtenia.dpa.dao.GFTPSAuditLogDAO;
import com.evtenia.dpa.dao.GHTTPSAuditLogDAO;
import com.evtenia.dpa.dao.GHTTPSAuditLogVO;
import com.evtenia.dpa.dao.GSFTPAuditLogDAO;
import com.evtenia.dpa.dao.RecentContactDAO;
import com.evtenia.dpa.dao.RecentContactVO;
import com.evtenia.dpa.dao.VirtualFileVO;
import com.evtenia.dpa.dao.WebGroupVO;
import com.evtenia.dpa.dao.WebUserDAO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.defs.WebUserDataDefinition;
import com.evtenia.dpa.dao.rdbms.PackageDAOImpl;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserCreationException;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserMessages;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserSecuritySettings;
import com.evtenia.dpa.packages.PackageUtilities;
import com.evtenia.dpa.security.WebUserValidationException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.system.SystemAlertWorker;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.UpdateShareCacheMessage;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.addressbook.BookType;
import com.evtenia.ga.core.adminlog.AdminLogException;
import com.evtenia.ga.core.adminlog.AdminLogWebUserWorker;
import com.evtenia.ga.core.auditlog.as4.AS4AuditLogAPI;
import com.evtenia.ga.core.auditlog.godrive.AdvancedSearchConfig;
import com.evtenia.ga.core.auditlog.godrive.GoDriveAuditLogAPI;
import com.evtenia.ga.core.auditlog.godrive.GoDriveAuditLogSearchResult;
import com.evtenia.ga.core.comparator.Comparator;
import com.evtenia.ga.core.definitions.DateRange;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.godrive.device.DeviceAPI;
import com.evtenia.ga.core.godrive.device.DeviceClientStatus;
import com.evtenia.ga.core.index.ReaderException;
import com.evtenia.ga.core.kms.key.ssh.SSHKeyWorker;
import com.evtenia.ga.core.license.ProductLicenseAPI;
import com.evtenia.ga.core.license.ProductLicenseWorker;
import com.evtenia.ga.core.loginmethod.LoginSettings;
import com.evtenia.ga.core.sharedfile.RemoveShareRequest;
import com.evtenia.ga.core.sharedfile.SharedFileWorker;
import com.evtenia.ga.core.virtualfiles.VirtualFileWorker;
import com.evtenia.ga.core.virtualfiles.VirtualFolderAccessCache;
import com.evtenia.ga.data.db.BasicVO;
import com.evtenia.ga.data.db.LuceneUtilities;
import com.evtenia.ga.data.db.addressbook.AddressBookDAO;
import com.evtenia.ga.data.db.addressbook.AddressBookVO;
import com.evtenia.ga.data.db.addressbook.ContactGroupMapDAO;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.as4.messagechannel.AS4FingerprintDAO;
import com.evtenia.ga.data.db.as4.messagechannel.AS4FingerprintDataIntegrityException;
import com.evtenia.ga.data.db.as4.messagechannel.AS4MPCNameDataIntegrityException;
import com.evtenia.ga.data.db.as4.messagechannel.AS4PartnerIdDAO;
import com.evtenia.ga.data.db.as4.messagechannel.AS4PartnerIdDataIntegrityException;
import com.evtenia.ga.data.db.as4.messagechannel.ChannelType;
import com.evtenia.ga.data.db.as4.messagechannel.MessageChannelDAO;
import com.evtenia.ga.data.db.as4.messagechannel.MessageChannelNameDAO;
import com.evtenia.ga.data.db.as4.messagechannel.MessageSubchannelDAO;
import com.evtenia.ga.data.db.as4.messagechannel.MessageSubchannelEntryDAO;
import com.evtenia.ga.data.db.as4.messagechannel.PullPModeDAO;
import com.evtenia.ga.data.db.as4.messagechannel.PullProcessingModeVO;
import com.evtenia.ga.data.db.as4.messagechannel.PushPModeDAO;
import com.evtenia.ga.data.db.as4.messagechannel.PushProcessingModeVO;
import com.evtenia.ga.data.db.auditlog.GlobalIndexSearchRequest;
import com.evtenia.ga.data.db.auditlog.GlobalIndexSearchResult;
import com.evtenia.ga.data.db.auditlog.GlobalLogDAO;
import com.evtenia.ga.data.db.auditlog.GlobalLogField;
import com.evtenia.ga.data.db.auditlog.GlobalLogIndexVO;
import com.evtenia.ga.data.db.auditlog.GoDriveAuditLogVO;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexEvent;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexModule;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexProtocol;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexSeverity;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexTransferType;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexUserType;
import com.evtenia.ga.data.db.auth.DeviceAuthDAO;
import com.evtenia.ga.data.db.dashboard.AggregateTransferType;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.godrive.device.DeviceSearchRequest;
import com.evtenia.ga.data.db.godrive.device.GoDriveDeviceDAO;
import com.evtenia.ga.data.db.godrive.device.GoDriveDeviceVO;
import com.evtenia.ga.data.db.kms.ssh.SSHKeyDAO;
import com.evtenia.ga.data.db.kms.ssh.SSHKeyVO;
import com.evtenia.ga.data.db.pesit.PesitPartnerDAO;
import com.evtenia.ga.data.db.pesit.PesitRequesterIdDataIntegrityException;
import com.evtenia.ga.data.db.preferences.PreferencesDAO;
import com.evtenia.ga.data.db.sharedfile.SharedFileVO;
import com.evtenia.ga.data.db.username.AuthenticationAliasIntegrityException;
import com.evtenia.ga.data.db.username.UsernameDAO;
import com.evtenia.ga.data.db.webuser.HTTPSFingerprintDataIntegrityException;
import com.evtenia.ga.data.db.webuser.LoginHistoryVO;
import com.evtenia.ga.data.db.webuser.ServiceActivityByModuleVO;
import com.evtenia.ga.data.db.webuser.ServiceActivityHistoryVO;
import com.evtenia.ga.data.db.webuser.TransferHistoryVO;
import com.evtenia.ga.data.db.webuser.WebUserExtensionDAO;
import com.evtenia.ga.data.db.webuser.WebUserNameDataIntegrityException;
import com.evtenia.ga.data.db.webuser.addressbook.WebUserAddressBookMapDAO;
import com.evtenia.ga.data.db.webuser.association.WebUserAssociationDAO;
import com.evtenia.ga.ui.admin.webusers.AS4PullPModeTreeNode;
import com.evtenia.ga.ui.core.auditlog.AuditLogUI;
import com.evtenia.ga.ui.core.datamodel.LazyDataUtilities;
import com.evtenia.ga.ui.core.webusers.ServiceActivityByModuleUI;
import com.evtenia.license.gen2.FeatureType;
import com.evtenia.license.gen2.LicenseException;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.primefaces.model.TreeNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebUserController {
    /**
     * Used for debug tracing in key generation and license activation, for the error summary when
     * package deletion fails, and when remarks cannot be loaded for an audit record.
     */
    private static Logger LOGGER = LoggerFactory.getLogger(WebUserController.class);

    /**
     * Adds the user when vo's id is 0 and updates it otherwise, then returns the id, which is also
     * written back into vo after commit. A null pullTreePModes or pushTreePModes leaves those
     * modes as they are, while an empty list clears them. subchannelsToDelete is only applied when
     * pullTreePModes is non-null. wasEnabled and userId are passed to updateWebUser for the
     * deactivation alert. sesInfo supplies the locale for validation and error messages, and the
     * admin log row is written only when it is non-null.
     */
    public static int save(final UserSession sesInfo, WebUserVO vo, boolean updatePassword, boolean wasEnabled, int userId, List<SharedFileVO> rmShareRequests, List<TreeNode> pullTreePModes, List<TreeNode> pushTreePModes, List<Integer> subchannelsToDelete) throws DAOException, WebUserCreationException {
        Connection connection = null;
        int webUserID = vo.getId();
        WebUserVO oldDetails = null;
        WebUserDAO webUserDAO = RDBMSDAOFactory.getInstance().getWebUserDAO();
        List addedFiles = null;
        List removedFiles = null;
        List<RemoveShareRequest> removedShares = null;
        AdminActionType actionType = null;
        try {
            // The false argument goes with the explicit commit and rollback below, so every write
            // up to the commit stands or falls together.
            connection = RDBMSDataSource.getConnection(false);
            // An id of 0 is the marker for a user not yet stored, so the branch chosen here also
            // fixes which admin action is logged and which caches are refreshed after commit.
            boolean isNewUser = webUserID == 0;
            // Validation runs before any insert or update, so a license or quota breach aborts the
            // save before anything has been written.
            validateWebUser(connection, vo, isNewUser, sesInfo.getLocale());
            if (isNewUser) {
                actionType = AdminActionType.ADD;
                //a new web user
                String errorMessage = DomainWorker.validateDomainExists(vo.getDomain());
                // validateDomainExists returns an error text when the domain is unusable and null
                // when it is fine, so any non-null value stops the creation.
                if (errorMessage != null) {
                    throw new WebUserCreationException(errorMessage);
                }
                // The generated id is needed by every later insert, so the user row must exist
                // before the address book, aliases, mappings and modes are written.
                webUserID = addWebUser(connection, vo);
                // Every new user gets its own personal address book in the user's domain.
                // changePersonalAddressBookDomain and deletePersonalAddressBook later rely on
                // finding it.
                createPersonalAddressBook(sesInfo, connection, webUserID, vo.getDomain().getId());
                // On creation the aliases are only inserted. Updates delete and reinsert them
                // further down.
                UsernameDAO.insertWebAliases(connection, webUserID, vo);
            } else {
                // oldDetails and the file lists are only filled in this branch, and the
                // post-commit cache logic reads them only when actionType is UPDATE.
                actionType = AdminActionType.UPDATE;
                final WebUserVO userVO = new WebUserVO();
                userVO.setId(webUserID);
                // The stored state is snapshotted before updateWebUser overwrites it. The old home
                // directory, domain, groups and enabled flag are compared against vo later, and
                // the snapshot is passed to the admin log diff.
                oldDetails = webUserDAO.getDetails(vo, true, true, true, false, -1, true);
                if (!CollectionsUtilities.isEmpty(rmShareRequests)) {
                    // The returned requests are kept so that, after commit, the share cache can be
                    // told exactly which shares went away.
                    removedShares = SharedFileWorker.removeShares(connection, rmShareRequests, webUserID);
                }
                // The old home directory is passed along with the new values so the update can
                // work relative to what was stored before.
                updateWebUser(connection, vo, updatePassword, wasEnabled, userId, oldDetails.getHomeDirectory());
                //update the virtual files
                final List updateResults = VirtualFileWorker.updateVirtualFiles(connection, vo.getHomeDirectory(), oldDetails.getHomeDirectory());
                // updateVirtualFiles returns a two-element list: index 0 holds the added files and
                // index 1 the removed ones. Both feed the access cache update after commit.
                addedFiles = (List) updateResults.get(0);
                removedFiles = (List) updateResults.get(1);
                // Virtual files that did not come out of the diff above but are new for this user
                // are appended, so they also reach the access cache.
                addedFiles.addAll(VirtualFileWorker.findNewVirtualFiles(connection, webUserDAO, vo.getHomeDirectory(), vo));
                int targetDomainID = vo.getDomain().getId();
                // A domain move needs more than the row update: devices, packages, the home
                // directory entries in the caches and the personal address book all follow the
                // user to the new domain.
                if (oldDetails.getDomain().getId() != targetDomainID) {
                    //the domain changed
                    //switch the user's device domains
                    GoDriveDeviceDAO.switchUserDomains(connection, webUserID, targetDomainID);
                    //switch package domain owners
                    PackageDAOImpl.getInstance().updatePackagesDomain(connection, vo.getName(), targetDomainID);
                    // Only the home root is recorded, not its children, so the access cache update
                    // sees one removed root and, below, one added root.
                    VirtualFileVO toadd = oldDetails.getHomeDirectory().cloneWithoutChildren();
                    // When the old home root has no path, one is built from the old domain's web
                    // docs directory plus the old user name. For example, user "bob" in a domain
                    // whose web docs directory is D gets D resolved with "bob".
                    if (toadd.getPath() == null) {
                        //handle the anomaly where a user has a virtual root but
                        //has no target set
                        String targetDir = oldDetails.getDomain().getWebDocsDirectory().resolve(oldDetails.getName()).getPath();
                        toadd.setPath(targetDir);
                    }
                    // The old root goes in the removed list and the new root in the added list, so
                    // after commit the access cache drops the old location and learns the new one.
                    removedFiles.add(toadd);
                    addedFiles.add(vo.getHomeDirectory());
                    // The personal address book is looked up through vo and given the new domain
                    // id inside the same transaction.
                    changePersonalAddressBookDomain(connection, sesInfo, vo);
                }
                // Aliases are rewritten by delete then insert, so an alias taken out of vo
                // disappears instead of lingering.
                UsernameDAO.deleteWebUsernames(connection, webUserID);
                UsernameDAO.insertWebAliases(connection, webUserID, vo);
            }
            // The address book mapping is written for new and existing users alike, from the list
            // carried on vo.
            WebUserAddressBookMapDAO.updateMapForUser(connection, webUserID, vo.getAddressBooks());
            // Push modes are replaced as a whole: all rows for the user are deleted and the tree
            // nodes inserted again.
            if (pushTreePModes != null) {
                PushPModeDAO.deletePModes(connection, webUserID);
                PushPModeDAO.insertPModes(connection, webUserID, pushTreePModes);
            }
            // Pull modes are replaced the same way, but each node may also carry a subchannel that
            // has to be inserted, renamed or re-registered first.
            if (pullTreePModes != null) {
                PullPModeDAO.deletePModes(connection, webUserID);
                for (TreeNode pullNode : pullTreePModes) {
                    // The tree nodes must carry AS4PullPModeTreeNode data, otherwise this cast
                    // throws and the whole save rolls back.
                    AS4PullPModeTreeNode pModeNode = (AS4PullPModeTreeNode) pullNode.getData();
                    PullProcessingModeVO pMode = pModeNode.getVo();
                    // An existing subchannel's name record is deleted here and, when a name is
                    // still set, inserted again below. This keeps the name record in step with a
                    // renamed subchannel.
                    if (pMode.getSubchannelId() != null && pMode.getSubchannelId().intValue() != 0) {
                        MessageChannelNameDAO.deleteSubchannelRecord(connection, pMode.getSubchannelId());
                    }
                    // The parent channel's name is read so the subchannel's name record can be
                    // stored under it.
                    String parentChannel = MessageChannelDAO.getMessageChannel(connection, pMode.getMessageChannelId()).getName();
                    int subchannelID = 0;
                    // Without a subchannel name, subchannelID stays 0 and the pull mode is stored
                    // against no subchannel.
                    if (StringUtilities.isNotEmpty(pMode.getSubchannelName())) {
                        if (pMode.getSubchannelId() != null) {
                            subchannelID = pMode.getSubchannelId().intValue();
                        }
                        //a subchannel
                        if (subchannelID == 0) {
                            subchannelID = MessageSubchannelDAO.insertSubchannel(connection, pMode.getSubchannelName(), pMode.getMessageChannelId(), webUserID, vo.getName());
                        } else {
                            MessageSubchannelDAO.updateSubchannel(connection, pMode.getSubchannelName(), pMode.getSubchannelId());
                        }
                        MessageChannelNameDAO.insertRecord(connection, subchannelID, parentChannel, pMode.getSubchannelName(), vo.getDomain().getId(), ChannelType.SUBCHANNEL);
                    }
                    // The pull mode row always references the subchannel id worked out above, or
                    // 0.
                    PullPModeDAO.insert(connection, webUserID, subchannelID, pMode);
                }
                // Subchannels the caller marked for removal lose their name records first and
                // their rows second, inside the same transaction.
                if (subchannelsToDelete != null) {
                    //clean up the list of subchannels to remove, if any
                    MessageChannelNameDAO.deleteSubchannelRecords(connection, subchannelsToDelete);
                    MessageSubchannelDAO.deleteSubchannels(connection, subchannelsToDelete);
                }
            }
            // The AS4 partner id and fingerprint are only rewritten when vo says they were loaded.
            // A save from a form that never loaded them keeps the stored values instead of
            // clearing them.
            if (vo.isAS4PartnerInfoLoaded()) {
                // Delete then conditional insert: an empty partner id leaves the user with no
                // partner id row.
                AS4PartnerIdDAO.deleteId(connection, webUserID);
                if (StringUtilities.isNotEmpty(vo.getAs4PartnerId())) {
                    AS4PartnerIdDAO.insertId(connection, vo.getAs4PartnerId(), webUserID);
                }
                // The fingerprint follows the same rule: it is removed, and re-added only when vo
                // carries a non-empty one.
                AS4FingerprintDAO.deleteFingerprint(connection, webUserID);
                if (StringUtilities.isNotEmpty(vo.getAs4Fingerprint())) {
                    AS4FingerprintDAO.insertFingerprint(connection, vo.getAs4Fingerprint(), webUserID);
                }
            }
            // The admin log row is written on the same connection, so it is committed or rolled
            // back together with the user changes.
            if (sesInfo != null) {
                insertAdminLogWebUserEntry(connection, actionType, webUserID, vo, oldDetails, sesInfo);
            }
            // vo only receives the new id once the commit has succeeded. A failed new-user save
            // leaves vo with id 0.
            RDBMSDataSource.commit(connection);
            vo.setId(webUserID);
        } catch (WebUserValidationException | FileSystemException e) {
            RDBMSDataSource.rollback(connection);
            throw new DAOException(e.getMessage(), e);
        } catch (AuthenticationAliasIntegrityException e) {
            RDBMSDataSource.rollback(connection);
            String msg = MessageFormat.format(WebUserMessages.getUIString("error.duplicateAuthenticationAlias", sesInfo.getLocale()), vo.getAuthenticationAlias());
            throw new AuthenticationAliasIntegrityException(msg, e);
        } catch (AS4MPCNameDataIntegrityException e) {
            RDBMSDataSource.rollback(connection);
            String msg = MessageFormat.format(WebUserMessages.getUIString("error.duplicateAS4MessageChannel", sesInfo.getLocale()), e.getOffendingChannel());
            throw new AS4MPCNameDataIntegrityException(msg, e, e.getOffendingChannel());
        } catch (AS4FingerprintDataIntegrityException e) {
            RDBMSDataSource.rollback(connection);
            String msg = WebUserMessages.getUIString("error.duplicateAS4Fingerprint", sesInfo.getLocale());
            throw new AS4FingerprintDataIntegrityException(msg, e);
        } catch (AS4PartnerIdDataIntegrityException e) {
            RDBMSDataSource.rollback(connection);
            String msg = WebUserMessages.getUIString("error.duplicateAS4PartnerID", sesInfo.getLocale());
            throw new AS4PartnerIdDataIntegrityException(msg, e);
        } catch (PesitRequesterIdDataIntegrityException e) {
            RDBMSDataSource.rollback(connection);
            String msg = WebUserMessages.getUIString("error.duplicatePesitRequesterID", sesInfo.getLocale());
            throw new PesitRequesterIdDataIntegrityException(msg, e);
        } catch (HTTPSFingerprintDataIntegrityException e) {
            RDBMSDataSource.rollback(connection);
            String msg = WebUserMessages.getUIString("error.duplicateHTTPSFingerprint", sesInfo.getLocale());
            throw new HTTPSFingerprintDataIntegrityException(msg, e);
        } catch (WebUserNameDataIntegrityException e) {
            RDBMSDataSource.rollback(connection);
            String msg = MessageFormat.format(WebUserMessages.getUIString("error.duplicateUsername", sesInfo.getLocale()), vo.getName());
            throw new WebUserNameDataIntegrityException(msg, e);
        } catch (DAOException e) {
            RDBMSDataSource.rollback(connection);
            throw e;
        } finally {
            // The connection is closed on every path. The cache work below is only reached after a
            // successful commit, because every catch block rethrows.
            RDBMSDataSource.closeConnection(connection);
        }
        //update the web profile cache if needed
        SystemWorkerDispatcher.updateWebProfileCache(vo);
        //update the encryption info cache
        SystemWorkerDispatcher.updateWebUserEncryptionInfoCache(vo.getId());
        // When shares were removed, a REMOVE message carrying the removed share requests goes to
        // the share cache, and the user's virtual folder cache is refreshed.
        if (!CollectionsUtilities.isEmpty(rmShareRequests)) {
            UpdateShareCacheMessage response = new UpdateShareCacheMessage();
            response.setAction(UpdateShareCacheMessage.Action.REMOVE);
            response.setRemoveRequests(removedShares);
            SystemWorkerDispatcher.updateShareCache(response);
            //also refresh the virtual folder cache
            SystemWorkerDispatcher.refreshWebUserVirtualFileCache(vo.getId());
        }
        // Updates refresh caches according to what changed. New users are simply added to the
        // access cache with an UPDATE action.
        if (actionType.equals(AdminActionType.UPDATE)) {
            // A change to the home directory, including the domain move above, needs both the
            // virtual file cache refresh and an access cache update with the added and removed
            // lists.
            if ((addedFiles != null && !addedFiles.isEmpty()) || (removedFiles != null && !removedFiles.isEmpty())) {
                //changes in the home dir, so notify other appropriate objects
                SystemWorkerDispatcher.refreshWebUserVirtualFileCache(vo.getId());
                SystemWorkerDispatcher.updateWebUserAccessCache(addedFiles, removedFiles, vo);
            } else if (didGroupsChange(oldDetails.getGroups(), vo.getGroups())) {
                // When only the group membership differs, just the user's virtual file cache is
                // refreshed. didGroupsChange compares the group names.
                SystemWorkerDispatcher.refreshWebUserVirtualFileCache(vo.getId());
            }
        } else {
            // Reached for new users, whose access entries are pushed to the cache in full.
            SystemWorkerDispatcher.updateAccessCache(vo, VirtualFolderAccessCache.Action.UPDATE);
        }
        if (oldDetails != null) {
            // Sessions are only terminated when the stored user was enabled and the saved one is
            // not. The true argument is the same force flag that disableUser passes through.
            if (oldDetails.isEnabled() && !vo.isEnabled()) {
                SystemWorkerDispatcher.terminateUserSessions(vo.getName(), true);
            }
        }
        // Equals vo's id, which was set just after the commit.
        return webUserID;
    }

    /**
     * Inserts the user row with fresh encryption info, then its groups, IP filters, CIDRs, HTTPS
     * fingerprint, home directory, forms, extension, the PeSIT partner when enabled and, for
     * internal logins, the first password history entry. It returns the generated id. All writes
     * use the caller's connection, so the caller commits or rolls back.
     */
    private static int addWebUser(Connection connection, WebUserVO vo) throws DAOException, WebUserCreationException {
        int newUserID = 0;
        // In limited mode no user may be created, and the check happens before any insert.
        if (ProductLicenseAPI.isLimitedMode()) {
            String msg = WebUserCoreMessages.getBundleString("error.limitedMode");
            throw new WebUserCreationException(msg);
        }
        try {
            StandardEncryptionInfo einfo = null;
            // Each new user gets its own StandardEncryptionInfo built for the configured provider,
            // and it is stored together with the user row.
            einfo = new StandardEncryptionInfo(SystemInfo.getProviderName());
            // Two different types are named WebUserDAO: the imported interface, obtained from the
            // factory and used for virtual files, and the data-layer class, called through its
            // fully qualified name for the static inserts.
            WebUserDAO webUserDAO = RDBMSDAOFactory.getInstance().getWebUserDAO();
            // The id returned here keys every following insert, so this call must stay first.
            newUserID = com.evtenia.ga.data.db.webuser.WebUserDAO.insert(connection, vo, einfo);
            //also insert groups
            WebUserAssociationDAO.insertUserGroups(connection, newUserID, vo.getGroups());
            // IP filters, CIDRs and the HTTPS fingerprint are inserted from whatever vo carries.
            com.evtenia.ga.data.db.webuser.WebUserDAO.insertIpFilters(connection, newUserID, vo.getIpFilterEntries());
            com.evtenia.ga.data.db.webuser.WebUserDAO.insertCidrs(connection, newUserID, vo.getCidrs());
            com.evtenia.ga.data.db.webuser.WebUserDAO.insertHttpsFingerprint(connection, newUserID, vo.getHttpsFingerprint());
            //insert the home directory
            webUserDAO.insertVirtualFiles(connection, newUserID, vo.getHomeDirectory());
            // Forms and the extension record are stored next, keyed on the new id.
            WebUserAssociationDAO.insertUserForms(connection, newUserID, vo.getForms());
            WebUserExtensionDAO.insert(connection, newUserID, vo.getExtension());
            // The PeSIT partner is only stored when PeSIT is enabled on vo, matching the license
            // check that validateWebUser runs in that case.
            if (vo.isPesitEnabled()) {
                PesitPartnerDAO.save(connection, newUserID, vo.getPesitPartner());
            }
            // Only users with the internal login method get a password history entry.
            if (vo.isInternalLoginMethod()) {
                // The password is hashed with the system's configured algorithm and provider, and
                // the same algorithm is recorded with the history row.
                String passwordHash = PasswordHashFactory.getPasswordHash(SystemInfo.getPasswordHashAlgorithm(), SystemInfo.getProviderName()).hash(vo.getPassword());
                DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getWebUserPasswordHistoryDAO().insert(connection, newUserID, passwordHash, SystemInfo.getPasswordHashAlgorithm());
            }
        } catch (CryptoException e) {
            throw new DAOException(e.getMessage(), e);
        }
        return newUserID;
    }

    /**
     * Builds a PERSONAL address book in the user's domain. Its name is the user id as text, so
     * user 42 gets a book named "42". The session's user name fills both the created-by and
     * modified-by fields.
     */
    private static void createPersonalAddressBook(UserSession userSession, Connection connection, int webUserID, int domainID) throws DAOException {
        AddressBookVO vo = new AddressBookVO();
        vo.setName(String.valueOf(webUserID));
        vo.setDomainId(domainID);
        vo.setCreatedBy(userSession.getUserName());
        vo.setModifiedBy(userSession.getUserName());
        vo.setType(BookType.PERSONAL);
        vo.setDescription("Personal Address Book");
        AddressBookDAO.insert(connection, vo);
    }

    /**
     * Finds the user's personal book, removes its contact group mappings and then the book itself,
     * all on the caller's connection.
     */
    private static void deletePersonalAddressBook(Connection connection, WebUserVO vo, UserSession userSession) throws DAOException {
        AddressBookVO book = AddressBookDAO.getPersonalAddressBook(connection, vo);
        // The mappings go first, so no contact map row is left pointing at the deleted book id.
        ContactGroupMapDAO.deleteContactMapForBook(connection, new int[]{book.getId()});
        AddressBookDAO.delete(connection, book.getId());
    }

    /**
     * Only the domain id of the personal book changes. Its name and contents stay as they were.
     */
    private static void changePersonalAddressBookDomain(Connection connection, UserSession userSession, WebUserVO vo) throws DAOException {
        AddressBookVO book = AddressBookDAO.getPersonalAddressBook(connection, vo);
        book.setDomainId(vo.getDomain().getId());
        AddressBookDAO.update(connection, book);
    }

    /**
     * Writes the changed user row, then rewrites each association by delete and insert on the
     * caller's connection: groups filtered by login method, IP filters, CIDRs, HTTPS fingerprint,
     * forms, extension and PeSIT partner. When the password changed, it also adds a password
     * history entry. The caller must pass the enabled flag as it was before the edit, so that an
     * admin disable can be told apart from an expiry.
     */
    protected static void updateWebUser(Connection connection, WebUserVO vo, boolean updatePassword, boolean wasEnabled, int userId, VirtualFileVO oldHome) throws DAOException {
        //will update the groups, filters, fingerprint, forms, extension and password history
        if (vo.isPastExpiration() && !vo.isAccountExpired()) {
            vo.setPastExpiration(false);
        }
        // This interface reference is not used in the rest of the method. All writes go through
        // the fully qualified data-layer class.
        WebUserDAO webUserDAO = RDBMSDAOFactory.getInstance().getWebUserDAO();
        com.evtenia.ga.data.db.webuser.WebUserDAO.update(connection, vo, updatePassword);
        //if the account was disabled (admin action) *and* send notification is checked,
        //then alert the user
        if (wasEnabled && !vo.isEnabled() && !vo.isPastExpiration()) {
            // The reason text is always built in English and names the admin who made the change.
            // The alert carries the acting user id and the user's domain.
            String reason = MessageFormat.format(WebUserMessages.getEnglishString("text.adminDisabled"), vo.getModifiedBy());
            SystemAlertWorker.getInstance().alertWebUserDeactivated(vo.getName(), new Date(System.currentTimeMillis()), reason, userId, vo.getDomain().getId());
        }
        //update the associations between the user and the groups
        WebUserAssociationDAO.deleteUserGroups(connection, vo.getId());
        // The effective login method, with 0 replaced by the default, decides which groups the
        // user may belong to.
        int wuLoginMethodID = getLoginMethodID(vo);
        // A group tied to a login method (id above 0) is kept only when that method matches the
        // user's. For example, with effective method 3, groups with method 3 or 0 are linked and a
        // group with method 5 is silently dropped.
        for (WebGroupVO wg : vo.getGroups()) {
            boolean includeThis = true;
            if (wg.getLoginMethodID() > 0) {
                if (wg.getLoginMethodID() != wuLoginMethodID) {
                    includeThis = false;
                }
            }
            if (includeThis) {
                WebUserAssociationDAO.insertUserGroup(connection, vo.getId(), wg.getId());
            }
        }
        // Both filter lists are cleared before reinsertion, so entries removed from vo do not
        // survive.
        com.evtenia.ga.data.db.webuser.WebUserDAO.deleteIpFilters(connection, vo.getId());
        com.evtenia.ga.data.db.webuser.WebUserDAO.deleteCidrs(connection, vo.getId());
        com.evtenia.ga.data.db.webuser.WebUserDAO.insertIpFilters(connection, vo.getId(), vo.getIpFilterEntries());
        com.evtenia.ga.data.db.webuser.WebUserDAO.insertCidrs(connection, vo.getId(), vo.getCidrs());
        // The fingerprint is deleted and reinserted from vo.
        com.evtenia.ga.data.db.webuser.WebUserDAO.deleteHttpsFingerprint(connection, vo.getId());
        com.evtenia.ga.data.db.webuser.WebUserDAO.insertHttpsFingerprint(connection, vo.getId(), vo.getHttpsFingerprint());
        // The forms association is replaced in the same way.
        WebUserAssociationDAO.deleteUserForms(connection, vo.getId());
        WebUserAssociationDAO.insertUserForms(connection, vo.getId(), vo.getForms());
        // The extension is updated in place rather than deleted and reinserted.
        WebUserExtensionDAO.update(connection, vo.getId(), vo.getExtension());
        // Turning PeSIT off deletes the partner record. Turning it on or keeping it on saves the
        // partner from vo.
        if (vo.isPesitEnabled()) {
            PesitPartnerDAO.save(connection, vo.getId(), vo.getPesitPartner());
        } else {
            PesitPartnerDAO.deletePartner(connection, vo.getId());
        }
        //if the password was changed, then insert it into the history for this user
        if (updatePassword) {
            if (vo.getPassword() != null) {
                // The new password is hashed with the system's configured algorithm, like the
                // entry addWebUser writes.
                String passwordHash = PasswordHashFactory.getPasswordHash(SystemInfo.getPasswordHashAlgorithm(), SystemInfo.getProviderName()).hash(vo.getPassword());
                DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getWebUserPasswordHistoryDAO().insert(connection, vo.getId(), passwordHash, vo.getPasswordHashAlgorithm());
            }
        }
    }

    /**
     * Resolves the user's effective login method id. 0 stands for "use the default", which is read
     * from LoginSettings, and any other value is returned as it is.
     */
    private static int getLoginMethodID(WebUserVO vo) throws DAOException {
        int loginMethod = vo.getLoginMethod();
        // Without this substitution, a user on the default method would never match a group tied
        // to a specific method in updateWebUser.
        if (loginMethod == 0) {
            //get default
            loginMethod = LoginSettings.getInstance().getWebUserDefaultLoginMethodId();
        }
        return loginMethod;
    }

    /**
     * Runs before any write in save. New users under a limited license are capped by a count, and
     * the AS2 and AS4 checks always run. The PeSIT check only runs when PeSIT is enabled on vo.
     * Each failure is a WebUserValidationException carrying a localized message.
     */
    private static void validateWebUser(Connection connection, WebUserVO vo, boolean isNewUser, Locale locale) throws WebUserValidationException, DAOException {
        WebUserDAO webUserDAO = RDBMSDAOFactory.getInstance().getWebUserDAO();
        // The user cap only applies to creation, so existing users can still be edited once the
        // limit is reached.
        if (isNewUser) {
            if (ProductLicenseAPI.isLimitedLicense()) {
                int webUserCount = com.evtenia.ga.data.db.webuser.WebUserDAO.getWebUserCount(connection);
                // With 10 users already stored, the count is 10 and the 11th user is rejected. The
                // message is formatted with the limit 10.
                if (webUserCount >= 10) {
                    String errorMessage = WebUserMessages.getUIString("error.webUsersExceeded", locale);
                    throw new WebUserValidationException(MessageFormat.format(errorMessage, 10));
                }
            }
        }
        // The AS2 and AS4 checks only refuse when vo actually carries an AS2 id or an AS4 partner
        // id.
        validateAS2License(vo, locale, webUserDAO);
        validateAS4License(connection, vo, locale);
        // The PeSIT check runs only for users with PeSIT enabled, so saving a user without it is
        // never blocked by the PeSIT license.
        if (vo.isPesitEnabled()) {
            validatePesitLicense(connection, vo.getId(), vo.getName(), locale);
        }
    }

    /**
     * Without an AS2 server license, any non-empty AS2 id is refused. With the license, a limited
     * quantity is compared with the count the DAO returns for vo. For example, quantity 5 and
     * count 5 refuses the save, while count 4 lets it pass.
     */
    private static void validateAS2License(WebUserVO vo, Locale locale, WebUserDAO webUserDAO) throws WebUserValidationException, DAOException {
        if (!ProductLicenseAPI.isFeatureLicensed(ProductFeature.AS2_SERVER)) {
            //only let an empty ID pass
            if (!StringUtilities.isEmpty(vo.getAs2Id())) {
                // The message names the user and the license feature that is missing.
                String errorMessage = MessageFormat.format(WebUserMessages.getUIString("error.as2NotLicensed", locale), vo.getName(), FeatureType.AS2_RECEIVE.getName());
                throw new WebUserValidationException(errorMessage);
            }
        } else {
            if (!StringUtilities.isEmpty(vo.getAs2Id())) {
                // The quota is only looked up when this user actually has an AS2 id, so users
                // without one are never counted against it.
                int quantity = ProductLicenseAPI.getFeatureQuantity(FeatureType.AS2_RECEIVE);
                //-1 means unlimited
                if (quantity != -1) {
                    // The count comes from the DAO given this vo. The save is refused when the
                    // count has reached the licensed quantity.
                    int activeCount = webUserDAO.getWebUsersWithAS2Count(vo);
                    if (activeCount >= quantity) {
                        throw new WebUserValidationException(WebUserMessages.getUIString("error.as2UsersExceeded", locale));
                    }
                }
            }
        }
    }

    /**
     * Mirrors the AS2 check for the AS4 partner id. An unlicensed feature refuses any non-empty
     * id, and a licensed but limited one refuses once the stored AS4 user count reaches the
     * quantity, with -1 lifting the limit.
     */
    private static void validateAS4License(Connection connection, WebUserVO vo, Locale locale) throws WebUserValidationException, DAOException {
        // The AS4 feature license is checked first. Without it, only an empty partner id is
        // accepted.
        if (!ProductLicenseAPI.isFeatureLicensed(ProductFeature.AS4)) {
            //only let an empty partner ID pass
            if (!StringUtilities.isEmpty(vo.getAs4PartnerId())) {
                String errorMessage = MessageFormat.format(WebUserMessages.getUIString("error.as4NotLicensed", locale), vo.getName(), FeatureType.AS4_PARTNER.getName());
                throw new WebUserValidationException(errorMessage);
            }
        } else {
            // As with AS2, the quota only matters when this user carries a partner id.
            if (!StringUtilities.isEmpty(vo.getAs4PartnerId())) {
                int quantity = ProductLicenseAPI.getFeatureQuantity(FeatureType.AS4_PARTNER);
                if (quantity != -1) {
                    // The AS4 count is read on the save's own connection, so it sees the same
                    // transaction as the save.
                    int activeCount = AS4PartnerIdDAO.getAS4UserCount(connection, vo);
                    if (activeCount >= quantity) {
                        throw new WebUserValidationException(WebUserMessages.getUIString("error.as4UsersExceeded", locale));
                    }
                }
            }
        }
    }

    /**
     * Looks up the device, then loads its user with groups, restricted to the device's domain. The
     * connection is only used for the device lookup, and getWebUser does its own loading.
     */
    protected static WebUserVO findByDeviceId(final String deviceId) throws DAOException {
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection();
            // The device record holds the user id and domain that identify the owner.
            GoDriveDeviceVO deviceVO = GoDriveDeviceDAO.getDevice(connection, deviceId);
            // A device not yet authorized to a user has no domain, and no user is found.
            if (deviceVO.getDomain() == null)
                return null;
            // The user is loaded restricted to the device's domain, so a user id outside that
            // domain is not returned.
            return WebUserController.getWebUser(deviceVO.getUserId(), deviceVO.getDomain().getId());
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Delegates the name lookup to the DAO. The session parameter is not read.
     */
    protected static WebUserVO find(final UserSession userSession, String username) throws DAOException {
        WebUserDAO webUserDAO = RDBMSDAOFactory.getInstance().getWebUserDAO();
        return webUserDAO.findWebUser(username);
    }

    /**
     * Same lookup, with the flag deciding whether the home directory is loaded with the user.
     */
    protected static WebUserVO find(final UserSession userSession, String username, boolean loadHomeDirectory) throws DAOException {
        WebUserDAO webUserDAO = RDBMSDAOFactory.getInstance().getWebUserDAO();
        return webUserDAO.findWebUser(username, loadHomeDirectory);
    }

    /**
     * try-with-resources closes the connection. A SQLException from opening or closing it is
     * wrapped as DAOException.
     */
    protected static WebUserVO findWebUserByHttpsFingerprint(String httpsFingerprint) throws DAOException {
        try (Connection connection = RDBMSDataSource.getConnection()) {
            WebUserVO vo = com.evtenia.ga.data.db.webuser.WebUserDAO.findWebUserByHttpsFingerprint(connection, httpsFingerprint);
            // The fingerprint query does not carry the extension, so it is loaded separately on
            // the same connection.
            vo.setExtension(WebUserExtensionDAO.getDetails(connection, vo.getId()));
            return vo;

        } catch (SQLException sqlEx) {
            // Only SQLException is converted here. DAOException from the lookups passes through
            // unchanged.
            throw new DAOException(sqlEx);
        }

    }

    /**
     * Loads one user by id with the requested parts. The -1 argument is the same domain value save
     * passes to getDetails.
     */
    protected static WebUserVO getDetails(final UserSession userSession, int id, boolean loadGroups, boolean loadIpFilters, boolean loadCidrs, boolean virtualFileDetails) throws DAOException {
        WebUserDAO webUserDAO = RDBMSDAOFactory.getInstance().getWebUserDAO();
        // The VO only carries the id, which the DAO uses as the lookup key.
        final WebUserVO userVO = new WebUserVO();
        userVO.setId(id);
        return webUserDAO.getDetails(userVO, loadGroups, loadIpFilters, loadCidrs, virtualFileDetails, -1);
    }

    /**
     * Counts the matches first and only runs the page query when there is at least one, so an
     * empty search returns results with total 0 and no user list set.
     */
    protected static WebUserSearchResults search(WebUserSearchRequest searchRequest) throws DAOException {
        Connection connection = null;
        WebUserSearchResults results = new WebUserSearchResults();
        try {
            connection = RDBMSDataSource.getConnection();
            // When the anonymous login method is off, anonymous users are always excluded,
            // whatever the request asked for. The request object itself is changed.
            if (!WebUserSecuritySettings.getCurrentSettings().isAnonymousLoginMethodEnabled()) {
                searchRequest.setAnonymousIncluded(false);
            }
            // The count uses the same filters, domains and anonymous flag as the page query below,
            // so the total and the page agree.
            int count = com.evtenia.ga.data.db.webuser.WebUserDAO.searchCount(connection, searchRequest.getFilters(), searchRequest.getDomains(), searchRequest.isAnonymousIncluded());
            // The requested offset is reconciled with the total by LazyDataUtilities, and the
            // request is updated so the page query uses the corrected value.
            int offset = LazyDataUtilities.determineProperOffset(count, searchRequest.getItemsPerPage(), searchRequest.getOffset());
            searchRequest.setOffset(offset);
            results.setTotalRecords(count);
            // The sort column name is mapped through WebUserDataDefinition to a column before
            // being handed to the DAO.
            if (count > 0) {
                List users = com.evtenia.ga.data.db.webuser.WebUserDAO.search(connection, searchRequest.getFilters(), searchRequest.getDomains(), searchRequest.isAnonymousIncluded(), searchRequest.getOffset(), searchRequest.getItemsPerPage(), WebUserDataDefinition.getInstance().getColumn(searchRequest.getSortColumn()), searchRequest.getSortOrder(), searchRequest.isPaginated());
                results.setUsers(users);
            }
        } catch (DAOException e) {
            throw e;
        } catch (Exception e) {
            throw new DAOException(e);
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
        return results;

    }

    /**
     * Refuses the deletion of the anonymous user, of users with devices that are activated or
     * waiting for approval or PIN, and of users who still have drive items. It then removes
     * packages, devices, the root workspace and every dependent row before the user row, logs the
     * action and commits. Caches are updated only after the commit.
     */
    protected static void deleteWebUser(final UserSession sesInfo, WebUserVO vo) throws Exception {
        Connection connection = null;
        List<RemoveShareRequest> removedShares = null;
        Map<VirtualFileVO, List<WebUserVO>> shareRemovals = null;
        try {
            // The false argument goes with the commit and rollback below, so the database deletes
            // form one unit.
            connection = RDBMSDataSource.getConnection(false);
            // This DAO deletes the user row itself once its dependents are gone.
            WebUserDAO webUserDAO = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getWebUserDAO();
            // The anonymous user can never be deleted. The refusal is a ValidationException with a
            // localized message.
            if (vo.isAnonymous()) {
                Locale locale = sesInfo.getLocale();
                String errorMsg = WebUserMessages.getUIString("error.deleteAnonymous", locale);
                List<Message> msgs = new ArrayList<>(1);
                msgs.add(new Message(errorMsg));
                throw new ValidationException(msgs);
            }
            // Devices owned by this user in any of the three listed states block the deletion.
            // Devices in other states do not.
            DeviceSearchRequest deviceSearchRequest = new DeviceSearchRequest();
            List<Integer> userIds = new ArrayList<>(1);
            userIds.add(vo.getId());
            deviceSearchRequest.setUserIds(userIds);
            // The capacity of 10 only sizes the list. Three statuses are added.
            List<DeviceClientStatus> statuses = new ArrayList<>(10);
            statuses.add(DeviceClientStatus.ACTIVATED);
            statuses.add(DeviceClientStatus.APPROVALREQUIRED);
            statuses.add(DeviceClientStatus.PINREQUIRED);
            deviceSearchRequest.setStatuses(statuses);
            // Only the total record count is used: any matching device refuses the deletion, with
            // the user's name in the message.
            if (DeviceAPI.search(deviceSearchRequest).getTotalRecords() > 0) {
                Locale locale = sesInfo.getLocale();
                String errorMsg = MessageFormat.format(WebUserMessages.getUIString("error.delete.devices", locale), vo.getName());
                List<Message> msgs = new ArrayList<>(1);
                msgs.add(new Message(errorMsg));
                throw new ValidationException(msgs);
            }
            // A user who still owns drive items cannot be deleted.
            int itemCount = GoDriveAPI.getItemCount(sesInfo, vo.getId());
            if (itemCount > 0) {
                Locale locale = sesInfo.getLocale();
                String errorMsg = MessageFormat.format(WebUserMessages.getUIString("error.delete.godrive.items", locale), vo.getName());
                List<Message> msgs = new ArrayList<>(1);
                msgs.add(new Message(errorMsg));
                throw new ValidationException(msgs);
            }
            // A returned Message means package deletion failed. Its summary is logged and its
            // detail becomes the exception text, which rolls back the transaction below.
            Message msg = PackageUtilities.deleteWebUsersPackages(vo.getName());
            if (msg != null) {
                LOGGER.error(msg.getSummary());
                throw new Exception(msg.getDetail());
            }
            // Devices in the non-blocking states are removed here, after the checks above have
            // passed.
            DeviceAPI.deleteDevices(sesInfo, vo.getId());
            // The root workspace removal is best effort. Any exception from it is swallowed so the
            // deletion continues.
            try {
                GoDriveAPI.deleteRootWorkspace(sesInfo, vo.getId());
            } catch (Exception eat) {
                //a missing root workspace does not block the deletion
            }
            // Preferences are removed first. The true argument is passed through to the DAO as it
            // stands.
            PreferencesDAO.deletePreferences(connection, vo.getId(), true);
            // Shares the user created and share records addressed to the user are collected into
            // one list, which drives all three cache updates after commit.
            removedShares = SharedFileWorker.removeAllUserShares(connection, vo.getId());
            // addAll relies on removeAllUserShares returning a list that can be extended.
            removedShares.addAll(SharedFileWorker.removeUserRecords(connection, vo.getId()));
            // The affected folders and recipient users are resolved now, on the open connection,
            // so the caches can be updated after commit without further lookups.
            shareRemovals = getFormattedMapForAccessCacheUpdate(connection, removedShares);
            // Extension, personal address book and aliases are removed before the user row.
            WebUserExtensionDAO.delete(connection, vo.getId());
            deletePersonalAddressBook(connection, vo, sesInfo);
            UsernameDAO.deleteWebUsernames(connection, vo.getId());
            PullPModeDAO.deletePModes(connection, vo.getId());
            PushPModeDAO.deletePModes(connection, vo.getId());
            // AS4 subchannel entries go before the subchannels they belong to, and the channel
            // name records follow, so no child row outlives its parent.
            MessageSubchannelEntryDAO.deleteByWebUserId(connection, vo.getId());
            MessageSubchannelDAO.deleteByUserId(connection, vo.getId());
            MessageChannelNameDAO.deleteByWebUserId(connection, vo.getId());
            // The user row goes last, after every row keyed on its id.
            webUserDAO.delete(connection, vo.getId());
            // A deletion is logged without an old VO, so no field diff is recorded.
            insertAdminLogWebUserEntry(connection, AdminActionType.DELETE, vo.getId(), vo, null, sesInfo);
            RDBMSDataSource.commit(connection);
        } catch (Exception e) {
            RDBMSDataSource.rollback(connection);
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
        // The user's own access cache entries are removed only once the deletion is committed.
        SystemWorkerDispatcher.updateAccessCache(vo, VirtualFolderAccessCache.Action.REMOVE);
        // Other users lose their access to the folders that had been shared with or by the deleted
        // user.
        updateAccessCacheForShares(shareRemovals);
        // The share cache and the recipients' virtual folder caches are only touched when shares
        // were actually removed.
        if (removedShares != null && !removedShares.isEmpty()) {
            updateShareCache(removedShares);
            updateVirtualFolderCache(removedShares);
        }
    }

    /**
     * Groups the removed shares by virtual folder id, loading each affected user's details, then
     * swaps each folder id for the folder's details. Requests flagged as cleaned up on reset are
     * skipped. For example, shares of folder 9 to users 3 and 4 and of folder 12 to user 3 give
     * {folder 9: [user 3, user 4], folder 12: [user 3]}.
     */
    private static Map<VirtualFileVO, List<WebUserVO>> getFormattedMapForAccessCacheUpdate(Connection connection, List<RemoveShareRequest> crossDomainShares) throws DAOException {
        Map<Integer, List<WebUserVO>> virtualFolderRemovals = new HashMap<>();
        for (RemoveShareRequest shareRequest : crossDomainShares) {
            // Requests already cleaned up on reset add nothing to the access cache update.
            if (shareRequest.isCleanedUpOnReset()) {
                continue;
            }
            // The user is loaded with every optional part switched off, since only the user itself
            // is needed for the cache message.
            WebUserVO webUserVO = WebUserWorker.getDetails(connection, shareRequest.getUserId(), false, false, false, false, false, false);
            // The first request for a folder creates its list. Later requests for the same folder
            // append to it, and a repeated user is appended again.
            if (virtualFolderRemovals.containsKey(shareRequest.getVirtualFolderId())) {
                List<WebUserVO> users = virtualFolderRemovals.get(shareRequest.getVirtualFolderId());
                users.add(webUserVO);
            } else {
                List<WebUserVO> users = new ArrayList<>();
                users.add(webUserVO);
                virtualFolderRemovals.put(shareRequest.getVirtualFolderId(), users);
            }
        }
        // The second pass replaces each folder id with its loaded VO, which serves as the map key
        // for updateAccessCacheForShares.
        Map<VirtualFileVO, List<WebUserVO>> results = new HashMap<>();
        for (Map.Entry<Integer, List<WebUserVO>> virtualFileVOListEntry : virtualFolderRemovals.entrySet()) {
            // Each folder is loaded once, however many users were grouped under it.
            VirtualFileVO virtualFileVO = VirtualFileWorker.getDetails(connection, virtualFileVOListEntry.getKey());
            results.put(virtualFileVO, virtualFileVOListEntry.getValue());
        }
        return results;
    }

    /**
     * Sends one REMOVE access cache message per affected folder, listing the users who lose access
     * to it.
     */
    private static void updateAccessCacheForShares(Map<VirtualFileVO, List<WebUserVO>> shareRemovals) {
        for (Map.Entry<VirtualFileVO, List<WebUserVO>> virtualFileVOListEntry : shareRemovals.entrySet()) {
            SystemWorkerDispatcher.updateAccessCache(virtualFileVOListEntry.getKey(), virtualFileVOListEntry.getValue(), VirtualFolderAccessCache.Action.REMOVE);
        }
    }

    /**
     * Builds the same REMOVE share cache message that save sends when shares are removed during an
     * update.
     */
    private static void updateShareCache(List<RemoveShareRequest> removedShares) {
        UpdateShareCacheMessage response = new UpdateShareCacheMessage();
        response.setAction(UpdateShareCacheMessage.Action.REMOVE);
        response.setRemoveRequests(removedShares);
        SystemWorkerDispatcher.updateShareCache(response);
    }

    /**
     * Collects the distinct user ids named in the removed shares and refreshes all of their
     * virtual file caches in one dispatcher call. For example, requests for users 3, 4 and 3 give
     * a two-element array. The order follows HashSet iteration and is not defined.
     */
    private static void updateVirtualFolderCache(List<RemoveShareRequest> removedShares) {
        Set<Integer> userIds = new HashSet<>();
        for (RemoveShareRequest removedShare : removedShares) {
            userIds.add(removedShare.getUserId());
        }
        // The array is sized from the set, so duplicate ids never leave unused slots.
        int[] userIdArr = new int[userIds.size()];
        int index = 0;
        Iterator<Integer> iterator = userIds.iterator();
        while (iterator.hasNext()) {
            userIdArr[index] = iterator.next();
            index++;
        }
        SystemWorkerDispatcher.refreshWebUserVirtualFileCache(userIdArr);
    }


    /**
     * Loads the user with groups only, restricted to the given domain id. findByDeviceId relies on
     * this restriction.
     */
    protected static WebUserVO getWebUser(int webUserId, int domainId) throws DAOException {
        WebUserDAO webUserDAO = RDBMSDAOFactory.getInstance().getWebUserDAO();
        WebUserVO webUserVO = new WebUserVO();
        webUserVO.setId(webUserId);
        return webUserDAO.getDetails(webUserVO, true, false, false, false, domainId);
    }

    /**
     * Returns the basic user records from a connection opened with the false flag. The list is
     * only read, and the connection is closed in finally.
     */
    public static List<BasicVO> getBasicWebUsers() throws DAOException {
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection(false);
            return com.evtenia.ga.data.db.webuser.WebUserDAO.getBasicWebUsers(connection);
        } finally {
            RDBMSDataSource.close(connection);
        }
    }

    /**
     * Imports a public key from the stream into the vault, links it to the user, logs the change
     * and commits, all in one transaction. Any failure other than DAOException is rolled back and
     * wrapped.
     */
    protected static void addSSHPublicKey(final UserSession userSession, final String vaultId, final String keyName, final String description, final InputStream inStream, final int userId) throws DAOException {
        WebUserDAO webUserDAO = RDBMSDAOFactory.getInstance().getWebUserDAO();
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection(false);
            final WebUserVO userVO = new WebUserVO();
            userVO.setId(userId);
            // The user is loaded through the DAO, not on this connection, and is only used as the
            // subject of the admin log entry.
            final WebUserVO oldDetails = webUserDAO.getDetails(userVO);
            // The import returns the new key's id, which is linked to the user straight away. If
            // the link fails, the rollback also undoes the import done on this connection.
            SSHKeyDAO.addSSHKeyAssociation(connection, SSHKeyWorker.importPublicKey(connection, vaultId, keyName, description, inStream, userSession), userId);
            // The log entry records only the key name being added, not a full user diff.
            insertAdminLogWebUserAddSSHPublicKey(connection, oldDetails, keyName, userSession);
            RDBMSDataSource.commit(connection);
        } catch (DAOException e) {
            RDBMSDataSource.rollback(connection);
            throw e;
        } catch (Exception e) {
            RDBMSDataSource.rollback(connection);
            throw new DAOException(e);
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Links a key that is already stored to the user and logs it. Only DAOException is caught for
     * rollback.
     */
    protected static void addSSHPublicKey(final UserSession userSession, final SSHKeyVO keyVO, final int userId) throws DAOException {
        WebUserDAO webUserDAO = RDBMSDAOFactory.getInstance().getWebUserDAO();
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection(false);
            final WebUserVO userVO = new WebUserVO();
            userVO.setId(userId);
            final WebUserVO oldDetails = webUserDAO.getDetails(userVO);
            // The key is identified by its key id. The key name is only used in the log text.
            SSHKeyDAO.addSSHKeyAssociation(connection, keyVO.getKeyId(), userId);
            insertAdminLogWebUserAddSSHPublicKey(connection, oldDetails, keyVO.getName(), userSession);
            RDBMSDataSource.commit(connection);
        } catch (DAOException e) {
            RDBMSDataSource.rollback(connection);
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }


    /**
     * Unlinks the key from the user and logs the removal in the same transaction. The key itself
     * is not deleted here.
     */
    protected static void removeSSHPublicKey(final UserSession userSession, final SSHKeyVO keyVO, final int userId) throws DAOException {
        WebUserDAO webUserDAO = RDBMSDAOFactory.getInstance().getWebUserDAO();
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection(false);
            final WebUserVO userVO = new WebUserVO();
            userVO.setId(userId);
            final WebUserVO oldDetails = webUserDAO.getDetails(userVO);
            // Only the association between the key id and the user is removed.
            SSHKeyDAO.removeSSHKeyAssociation(connection, keyVO.getKeyId(), userId);
            insertAdminLogWebUserRemoveSSHPublicKey(connection, oldDetails, keyVO.getName(), userSession);
            RDBMSDataSource.commit(connection);
        } catch (DAOException e) {
            RDBMSDataSource.rollback(connection);
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Searches the global index for web user events, newest sort on start time, returning at most
     * `last` records. A null or empty module or severity list adds no filter of that kind.
     */
    public static List<GlobalLogIndexVO> getRecentActivity(List<GlobalIndexModule> modules, List<GlobalIndexSeverity> severity, int last, List<DomainVO> domains) throws IOException, ParseException, ReaderException {
        GlobalIndexSearchRequest searchRequest = new GlobalIndexSearchRequest();
        searchRequest.setUserType(GlobalIndexUserType.WEBUSER);
        // Each listed module is added to the request. The index search decides how several modules
        // combine.
        if (modules != null && modules.size() > 0) {
            for (GlobalIndexModule mod : modules) {
                searchRequest.addModule(mod);
            }
        }
        if (severity != null && severity.size() > 0) {
            for (GlobalIndexSeverity ser : severity) {
                searchRequest.addSeverity(ser);
            }
        }
        // Sorted on start time with the flag set to true, and paged to `last` records.
        searchRequest.setSortField(GlobalLogField.STARTTIME, true);
        searchRequest.setPageSize(last);
        searchRequest.setDomains(domains);
        GlobalIndexSearchResult searchResult = GlobalLogDAO.searchIndex(searchRequest);
        return searchResult.getIndexRecords();
    }

    /**
     * Fetches up to `limit` login events, newest first from the index, turns each into a
     * LoginHistoryVO and sorts the list by that class's natural order.
     */
    protected static List<LoginHistoryVO> getLoginHistory(List<GlobalIndexProtocol> protocols, List<GlobalIndexSeverity> severities, int limit, List<DomainVO> domains) throws IOException, ParseException, ReaderException {
        GlobalIndexSearchRequest searchRequest = new GlobalIndexSearchRequest();
        // Only LOGIN events are requested. Protocol and severity filters are only added when their
        // lists are non-empty.
        searchRequest.addEvent(GlobalIndexEvent.LOGIN);
        if (protocols != null && protocols.size() > 0) {
            for (GlobalIndexProtocol protocol : protocols) {
                searchRequest.addProtocol(protocol);
            }
        }
        if (severities != null && severities.size() > 0) {
            for (GlobalIndexSeverity severity : severities) {
                searchRequest.addSeverity(severity);
            }
        }
        searchRequest.setSortField(GlobalLogField.STARTTIME, true);
        searchRequest.setPageSize(limit);
        searchRequest.setDomains(domains);
        GlobalIndexSearchResult searchResult = GlobalLogDAO.searchIndex(searchRequest);
        // The list is presized with limit, which is also the page size of the search.
        List<LoginHistoryVO> results = new ArrayList<>(limit);
        for (GlobalLogIndexVO indexVO : searchResult.getIndexRecords()) {
            String username = indexVO.getUsername();
            long startTime = indexVO.getStartTime();
            GlobalIndexProtocol protocol = indexVO.getProtocol();
            GlobalIndexSeverity severity = indexVO.getSeverity();
            LoginHistoryVO historyVO = new LoginHistoryVO(username, startTime, protocol, severity);
            results.add(historyVO);
        }
        // The final order comes from LoginHistoryVO's compareTo, not from the index sort.
        Collections.sort(results);
        return results;
    }

    /**
     * Same conversion as the limit overload, but bounded by a start and end date and without a
     * page size.
     */
    protected static List<LoginHistoryVO> getLoginHistory(List<GlobalIndexProtocol> protocols, List<GlobalIndexSeverity> severities, long startDate, long endDate, List<DomainVO> domains) throws IOException, ParseException, ReaderException {
        GlobalIndexSearchRequest searchRequest = new GlobalIndexSearchRequest();
        searchRequest.addEvent(GlobalIndexEvent.LOGIN);
        if (protocols != null && protocols.size() > 0) {
            for (GlobalIndexProtocol protocol : protocols) {
                searchRequest.addProtocol(protocol);
            }
        }
        if (severities != null && severities.size() > 0) {
            for (GlobalIndexSeverity severity : severities) {
                searchRequest.addSeverity(severity);
            }
        }
        // The date range replaces the record limit of the other overload.
        searchRequest.setRangeStartDate(startDate);
        searchRequest.setRangeEndDate(endDate);
        searchRequest.setSortField(GlobalLogField.STARTTIME, true);
        searchRequest.setDomains(domains);
        GlobalIndexSearchResult searchResult = GlobalLogDAO.searchIndex(searchRequest);
        List<LoginHistoryVO> results = new ArrayList<>();
        LoginHistoryVO historyVO = null;
        for (GlobalLogIndexVO indexVO : searchResult.getIndexRecords()) {
            String username = indexVO.getUsername();
            long startTime = indexVO.getStartTime();
            GlobalIndexProtocol protocol = indexVO.getProtocol();
            GlobalIndexSeverity severity = indexVO.getSeverity();
            historyVO = new LoginHistoryVO(username, startTime, protocol, severity);
            results.add(historyVO);
        }
        Collections.sort(results);
        return results;
    }

    /**
     * Ranks web users by bytes moved between the range's start and end. Only records of the listed
     * modules are counted, limited by direction and domains, and only records with a positive
     * source or destination size. Each result carries the summed bytes and a transfer count of 0.
     * Any Throwable becomes DAOException.
     */
    protected static List<TransferHistoryVO> getTransferHistoryBytesTransferred(DateRange dateRange, List<GlobalIndexModule> modules, boolean upload, boolean download, int limit, List<DomainVO> domains) throws DAOException {
        try {
            BooleanQuery query = new BooleanQuery();
            // The upper bound is end minus 1 ms, which makes the end exclusive. For a range from 0
            // to 86,400,000, records from 0 through 86,399,999 match.
            LuceneUtilities.addQueryNumericRange(query, GlobalLogField.STARTTIME.getName(), dateRange.getStartTimeInMillis(), dateRange.getEndTimeInMillis() - 1);
            LuceneUtilities.addQueryTerm(query, GlobalLogField.USERTYPE.getName(), GlobalIndexUserType.WEBUSER.getCode(), BooleanClause.Occur.MUST);
            // The module terms are optional within their own sub-query, which is required as a
            // whole, so a record must match at least one listed module.
            BooleanQuery modQuery = new BooleanQuery();
            for (GlobalIndexModule mod : modules) {
                LuceneUtilities.addQueryTerm(modQuery, GlobalLogField.MODULE.getName(), mod.getCode(), BooleanClause.Occur.SHOULD);
            }
            // The sub-query is required, so records of other modules never reach the sums.
            query.add(modQuery, BooleanClause.Occur.MUST);
            // Both directions exclude only NO_TRANSFER. One direction adds a term for it, and
            // neither flag adds no transfer-type filter at all.
            if (upload && download) {
                LuceneUtilities.addQueryTerm(query, GlobalLogField.TRANSFERTYPE.getName(), GlobalIndexTransferType.NO_TRANSFER.getCode(), BooleanClause.Occur.MUST_NOT);
            } else if (upload) {
                // This call uses the addQueryTerm overload without an explicit occurrence.
                LuceneUtilities.addQueryTerm(query, GlobalLogField.TRANSFERTYPE.getName(), GlobalIndexTransferType.UPLOAD.getCode());
            } else if (download) {
                LuceneUtilities.addQueryTerm(query, GlobalLogField.TRANSFERTYPE.getName(), GlobalIndexTransferType.DOWNLOAD.getCode());
            }
            // Domains are added last, through the shared helper.
            LuceneUtilities.addDomainQuery(query, domains);
            //only records that moved at least one byte
            BooleanQuery byteQuery = new BooleanQuery();
            // Either size being at least 1 satisfies the byte clause, so a record with source 0
            // and destination 500 still counts.
            LuceneUtilities.addQueryNumericRange(byteQuery, GlobalLogField.SOURCEFILESIZE.getName(), 1L, Long.MAX_VALUE, BooleanClause.Occur.SHOULD);
            LuceneUtilities.addQueryNumericRange(byteQuery, GlobalLogField.DESTFILESIZE.getName(), 1L, Long.MAX_VALUE, BooleanClause.Occur.SHOULD);
            query.add(byteQuery, BooleanClause.Occur.MUST);
            // getTopSumData sums the source and destination sizes per user name and keeps the top
            // `limit` entries.
            List<Map.Entry<String, Long>> topData = GlobalLogDAO.getTopSumData(query, limit, GlobalLogField.USERNAME, GlobalLogField.SOURCEFILESIZE, GlobalLogField.DESTFILESIZE);
            List<TransferHistoryVO> results = new ArrayList<TransferHistoryVO>(10);
            // Each entry becomes a TransferHistoryVO with bytes filled in and the count set to 0.
            for (Map.Entry<String, Long> vol : topData) {
                results.add(new TransferHistoryVO(vol.getKey(), vol.getValue(), 0, AggregateTransferType.BYTES_TRANSFERED));
            }
            return results;
        } catch (Throwable t) {
            // Query building and index errors alike surface as DAOException with the original
            // message.
            throw new DAOException(t.getMessage(), t);
        }
    }

    /**
     * Same filters as getTransferHistoryBytesTransferred without the byte clause, so zero-byte
     * records also count. Users are ranked by record count instead of summed bytes.
     */
    public static List<TransferHistoryVO> getTransferHistoryNumberOfTransfers(DateRange dateRange, List<GlobalIndexModule> modules, boolean upload, boolean download, int limit, List<DomainVO> domains) throws DAOException {
        try {
            BooleanQuery query = new BooleanQuery();
            LuceneUtilities.addQueryNumericRange(query, GlobalLogField.STARTTIME.getName(), dateRange.getStartTimeInMillis(), dateRange.getEndTimeInMillis() - 1);
            LuceneUtilities.addQueryTerm(query, GlobalLogField.USERTYPE.getName(), GlobalIndexUserType.WEBUSER.getCode(), BooleanClause.Occur.MUST);
            BooleanQuery modQuery = new BooleanQuery();
            for (GlobalIndexModule mod : modules) {
                LuceneUtilities.addQueryTerm(modQuery, GlobalLogField.MODULE.getName(), mod.getCode(), BooleanClause.Occur.SHOULD);
            }
            query.add(modQuery, BooleanClause.Occur.MUST);
            if (upload && download) {
                LuceneUtilities.addQueryTerm(query, GlobalLogField.TRANSFERTYPE.getName(), GlobalIndexTransferType.NO_TRANSFER.getCode(), BooleanClause.Occur.MUST_NOT);
            } else if (upload) {
                LuceneUtilities.addQueryTerm(query, GlobalLogField.TRANSFERTYPE.getName(), GlobalIndexTransferType.UPLOAD.getCode());
            } else if (download) {
                LuceneUtilities.addQueryTerm(query, GlobalLogField.TRANSFERTYPE.getName(), GlobalIndexTransferType.DOWNLOAD.getCode());
            }
            LuceneUtilities.addDomainQuery(query, domains);
            // getTopCount returns user names with their record counts, top `limit` first, and each
            // becomes a TransferHistoryVO with bytes set to 0.
            List<Map.Entry<String, Integer>> topData = GlobalLogDAO.getTopCount(query, limit, GlobalLogField.USERNAME);
            List<TransferHistoryVO> results = new ArrayList<TransferHistoryVO>(10);
            for (Map.Entry<String, Integer> vol : topData) {
                results.add(new TransferHistoryVO(vol.getKey(), 0L, vol.getValue(), AggregateTransferType.NUMBER_OF_TRANSFERS));
            }
            return results;
        } catch (Throwable t) {
            throw new DAOException(t.getMessage(), t);
        }
    }

    /**
     * Records each e-mail as a recent contact of the user through a separate DAO update per
     * address.
     */
    protected static void addRecentUsed(List<String> emails, int userID) throws DAOException {
        RecentContactDAO dao = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getRecentContactDAO();
        // An empty list makes no DAO call.
        for (String email : emails) {
            RecentContactVO vo = new RecentContactVO();
            vo.setEmail(email);
            vo.setUserId(userID);
            dao.update(vo);
        }
    }

    /**
     * Finds every user without a user encryption key, gives each a newly generated
     * StandardEncryptionInfo, stores it, and refreshes the encryption info cache for all of them
     * in one call. It returns early when no user lacks a key.
     */
    protected static void autoGenerateUserKeys() throws DAOException {
        if (LOGGER.isDebugEnabled()) {
            String msg = WebUserCoreMessages.getBundleString("debug.uekCheckStart");
            LOGGER.debug(msg);
        }
        WebUserDAO webUserDAO = RDBMSDAOFactory.getInstance().getWebUserDAO();
        // The map goes from user id to user name. The name is only used in the debug message.
        Map<Integer, String> usersWithoutKeys = webUserDAO.getUsersWithoutUEK();
        // An empty map ends the run before any connection is opened.
        if (usersWithoutKeys.size() <= 0) {
            if (LOGGER.isDebugEnabled()) {
                String msg = WebUserCoreMessages.getBundleString("debug.uekCheckEmpty");
                LOGGER.debug(msg);
            }
            return;
        }
        Connection connection = null;
        StandardEncryptionInfo einfo = null;
        try {
            // This connection is opened without an explicit commit in this method.
            connection = RDBMSDataSource.getConnection();
            Iterator<Map.Entry<Integer, String>> iter = usersWithoutKeys.entrySet().iterator();
            // The id array is sized to the map, and each stored key fills the next slot.
            int[] userIds = new int[usersWithoutKeys.size()];
            int i = 0;
            while (iter.hasNext()) {
                Map.Entry<Integer, String> entry = iter.next();
                int userID = entry.getKey();
                String userName = entry.getValue();
                if (LOGGER.isDebugEnabled()) {
                    String msg = WebUserCoreMessages.getBundleString("debug.uekCheckGenerate");
                    msg = MessageFormat.format(msg, userName);
                    LOGGER.debug(msg);
                }
                try {
                    // A new encryption info is built for every user, so no two users share key
                    // material. A crypto failure stops the loop as a DAOException.
                    einfo = new StandardEncryptionInfo(SystemInfo.getProviderName());
                } catch (CryptoException e) {
                    throw new DAOException(e.getMessage(), e);
                }
                // The key is stored on the shared connection before the id is recorded for the
                // cache refresh.
                webUserDAO.addUEK(connection, userID, einfo);
                userIds[i] = userID;
                i++;
            }
            // The cache refresh only happens when every user in the map has been processed.
            SystemWorkerDispatcher.updateWebUserEncryptionInfoCache(userIds);
        } catch (DAOException e) {
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Returns the stored encryption info for the given user ids, keyed by id, straight from the
     * DAO.
     */
    protected static Map<Integer, EncryptionInfo> getWebUserEncryptionInfo(int[] ids) throws DAOException {
        WebUserDAO webUserDAO = RDBMSDAOFactory.getInstance().getWebUserDAO();
        Map<Integer, EncryptionInfo> results = webUserDAO.getWebUserEncryptionInfo(ids);
        return results;
    }

    /**
     * Returns the names of users the DAO considers dormant since a cutoff that lies numDays before
     * now. For example, numDays 30 gives a timestamp 30 days earlier at the same time of day.
     */
    protected static List<String> getDormantUsers(int numDays) throws DAOException {
        Calendar cal = Calendar.getInstance();
        // The subtraction is done on a Calendar, so month and year boundaries are handled.
        cal.add(Calendar.DATE, -numDays);
        Timestamp lastDate = new Timestamp(cal.getTimeInMillis());
        List<String> dormantUsers = RDBMSDAOFactory.getInstance().getWebUserDAO().getDormantUsers(lastDate);
        return dormantUsers;
    }

    /**
     * Passes numDays straight to the DAO, which returns the matching users.
     */
    public static List<WebUserVO> getUsersDisabledAfterOverriddedNumDays(int numDays) throws DAOException{
        List<WebUserVO> dormantUsers = RDBMSDAOFactory.getInstance().getWebUserDAO().getUsersDisabledAfterOverriddedNumDays(numDays);
        return dormantUsers;
    }

    /**
     * Searches the index for events in the date range with optional module and severity filters,
     * converts each to a ServiceActivityHistoryVO, and adds remarks read from the module's own
     * audit log. It returns an empty list when nothing matches and otherwise sorts the list by the
     * VO's natural order.
     */
    protected static List<ServiceActivityHistoryVO> getServiceActivityHistory(List<GlobalIndexModule> modules, List<GlobalIndexSeverity> severity, long startDate, long endDate, int pageSize, List<DomainVO> domains) throws IOException, ParseException, ReaderException {
        List<ServiceActivityHistoryVO> results = new ArrayList<>();
        GlobalIndexSearchRequest searchRequest = new GlobalIndexSearchRequest();
        DAOFactory daoFactory = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS);
        AS2AuditLogDAO as2AuditLogDAO = null;
        GFTPAuditLogDAO gftpAuditLogDAO = null;
        GFTPSAuditLogDAO gftpsAuditLogDAO = null;
        GHTTPSAuditLogDAO ghttpsAuditLogDAO = null;
        GSFTPAuditLogDAO gsftpAuditLogDAO = null;
        if (modules != null && modules.size() > 0) {
            for (GlobalIndexModule mod : modules) {
                searchRequest.addModule(mod);
            }
        }
        if (severity != null && severity.size() > 0) {
            for (GlobalIndexSeverity ser : severity) {
                searchRequest.addSeverity(ser);
            }
        }
        searchRequest.setRangeStartDate(startDate);
        searchRequest.setRangeEndDate(endDate);
        searchRequest.setSortField(GlobalLogField.STARTTIME, true);
        searchRequest.setPageSize(pageSize);
        searchRequest.setDomains(domains);
        // The index gives the record list. Remarks are looked up per record afterwards.
        GlobalIndexSearchResult searchResult = GlobalLogDAO.searchIndex(searchRequest);
        // The module audit DAOs are only fetched when there is at least one record to enrich.
        if (searchResult.getCount() > 0) {
            as2AuditLogDAO = daoFactory.getAS2AuditLogDAO();
            gftpAuditLogDAO = daoFactory.getGFTPAuditLogDAO();
            gftpsAuditLogDAO = daoFactory.getGFTPSAuditLogDAO();
            ghttpsAuditLogDAO = daoFactory.getGHTTPSAuditLogDAO();
            gsftpAuditLogDAO = daoFactory.getGSFTPAuditLogDAO();
        } else {
            return results;
        }
        // Each VO is added before its remarks are set, so a record whose remark lookup fails still
        // appears with empty remarks.
        for (GlobalLogIndexVO indexVO : searchResult.getIndexRecords()) {
            String username = indexVO.getUsername();
            long startTime = indexVO.getStartTime();
            GlobalIndexModule module = indexVO.getIndexModule();
            GlobalIndexSeverity severity2 = indexVO.getSeverity();
            String event = indexVO.getIndexEvent().getLabel();
            ServiceActivityHistoryVO historyVO = new ServiceActivityHistoryVO(username, startTime, module, severity2, event);
            results.add(historyVO);
            // An empty string is the default for modules with no remark lookup and for failed or
            // empty lookups.
            String remarks = "";
            try {
                // The switch picks the audit log that holds the details for the record's module,
                // keyed on the record's primary id.
                switch (indexVO.getIndexModule()) {
                    // The AS2 log takes the primary id as a long. FTP, FTPS, HTTPS and SFTP take
                    // it as a string.
                    case AS2:
                        remarks = as2AuditLogDAO.getDetails(indexVO.getPrimaryId().longValue()).getRemarks();
                        break;
                    case AS4:
                        remarks = AS4AuditLogAPI.getDetails(indexVO.getPrimaryId()).getRemarks();
                        break;
                    // The FTP, FTPS and SFTP lookups read the remarks straight from the returned
                    // details.
                    case FTP:
                        remarks = gftpAuditLogDAO.getDetails(String.valueOf(indexVO.getPrimaryId())).getRemarks();
                        break;
                    case FTPS:
                        remarks = gftpsAuditLogDAO.getDetails(String.valueOf(indexVO.getPrimaryId())).getRemarks();
                        break;
                    // Both secure mail and secure folders records live in the HTTPS log, and a
                    // missing entry leaves the remarks empty.
                    case SECUREMAIL:
                    case SECUREFOLDERS:
                        // This is the only lookup that checks for a null result before reading the
                        // remarks.
                        GHTTPSAuditLogVO ghttpsVO = ghttpsAuditLogDAO.getDetails(String.valueOf(indexVO.getPrimaryId()));
                        if (ghttpsVO != null) {
                            remarks = ghttpsVO.getRemarks();
                        }
                        break;
                    case SFTP:
                        remarks = gsftpAuditLogDAO.getDetails(String.valueOf(indexVO.getPrimaryId())).getRemarks();
                        break;
                    // Drive records are looked up with an advanced search rather than by id, and
                    // the remark is the error message the audit log UI object derives from the
                    // entry.
                    case GODRIVE:
                        GoDriveAuditLogVO godriveAuditLogVO = null;
                        // The config asks for the entry whose id equals the index record's primary
                        // id, sorted on start_time, within the same domains. Only the first result
                        // is read.
                        AdvancedSearchConfig searchConfig = new AdvancedSearchConfig(null, null, "start_time", true, indexVO.getPrimaryId(), null, null, RDBMSUtilities.SQLOperator.EQUALS.getLabel(), null, null, null, null, null, null, null, 0, 1, domains);
                        GoDriveAuditLogSearchResult gdSearchResult = GoDriveAuditLogAPI.advancedSearch(searchConfig);
                        // With no matching entry, the remarks stay empty.
                        if (gdSearchResult.getResults().size() > 0) {
                            godriveAuditLogVO = gdSearchResult.getResults().get(0);
                            AuditLogUI uiVO = new AuditLogUI(godriveAuditLogVO, -1, SystemInfo.getAdminInterfaceLocale());
                            remarks = uiVO.getErrorMessage();
                        }
                        break;
                    default:
                        break;
                }
            } catch (DAOException e) {
                // A failed remark lookup is only logged, so one bad record does not fail the whole
                // history.
                LOGGER.error("Error retrieving remarks for module " + indexVO.getIndexModule().getLabel(), e);
            }
            // Every VO gets a remark, possibly empty.
            historyVO.setRemarks(remarks);
        }
        // The final order comes from ServiceActivityHistoryVO's compareTo.
        Collections.sort(results);
        return results;
    }

    /**
     * Builds per-module totals of successful web user activity in the date range in two passes.
     * The first pass counts records per module. The second adds a byte filter to the same query
     * and sums the bytes per module. Modules found only in the second pass get a row with a count
     * of 0. The rows are sorted before being returned.
     */
    protected static List<ServiceActivityByModuleUI> getServiceActivityByModule(DateRange dateRange, List<GlobalIndexModule> modules, boolean upload, boolean download, List<DomainVO> domains, Locale locale) throws DAOException {
        BooleanQuery query = new BooleanQuery();
        // As in the transfer rankings, the range end is made exclusive by subtracting 1 ms.
        LuceneUtilities.addQueryNumericRange(query, GlobalLogField.STARTTIME.getName(), dateRange.getStartTimeInMillis(), dateRange.getEndTimeInMillis() - 1);
        LuceneUtilities.addQueryTerm(query, GlobalLogField.USERTYPE.getName(), GlobalIndexUserType.WEBUSER.getCode(), BooleanClause.Occur.MUST);
        BooleanQuery modQuery = new BooleanQuery();
        for (GlobalIndexModule mod : modules) {
            LuceneUtilities.addQueryTerm(modQuery, GlobalLogField.MODULE.getName(), mod.getCode(), BooleanClause.Occur.SHOULD);
        }
        query.add(modQuery, BooleanClause.Occur.MUST);
        // Only records with SUCCESS severity are counted.
        LuceneUtilities.addQueryTerm(query, GlobalLogField.SEVERITY.getName(), GlobalIndexSeverity.SUCCESS.getCode(), BooleanClause.Occur.MUST);
        // The direction flags work as in the transfer rankings: both flags exclude NO_TRANSFER,
        // one flag restricts to that direction, and neither adds no filter.
        if (upload && download) {
            LuceneUtilities.addQueryTerm(query, GlobalLogField.TRANSFERTYPE.getName(), GlobalIndexTransferType.NO_TRANSFER.getCode(), BooleanClause.Occur.MUST_NOT);
        } else if (upload) {
            LuceneUtilities.addQueryTerm(query, GlobalLogField.TRANSFERTYPE.getName(), GlobalIndexTransferType.UPLOAD.getCode());
        } else if (download) {
            LuceneUtilities.addQueryTerm(query, GlobalLogField.TRANSFERTYPE.getName(), GlobalIndexTransferType.DOWNLOAD.getCode());
        }
        LuceneUtilities.addDomainQuery(query, domains);
        // The first pass counts records per module, with 0 passed as the limit.
        List<Map.Entry<String, Integer>> countData = GlobalLogDAO.getTopCount(query, 0, GlobalLogField.MODULE);
        List<ServiceActivityByModuleUI> results = new ArrayList<>();
        GlobalIndexModule module = null;
        // The map lets the byte pass find the VO created for each module in the count pass.
        Map<GlobalIndexModule, ServiceActivityByModuleVO> moduleVolMap = new HashMap<>();
        for (Map.Entry<String, Integer> vol : countData) {
            module = GlobalIndexModule.parse(vol.getKey());
            ServiceActivityByModuleVO historyVO = new ServiceActivityByModuleVO(module, 0L, vol.getValue());
            results.add(new ServiceActivityByModuleUI(locale, historyVO));
            moduleVolMap.put(historyVO.getModule(), historyVO);
        }
        // The byte clause is added to the same query object, so the sum pass sees every earlier
        // filter plus "source or destination size at least 1".
        BooleanQuery byteQuery = new BooleanQuery();
        LuceneUtilities.addQueryNumericRange(byteQuery, GlobalLogField.SOURCEFILESIZE.getName(), 1L, Long.MAX_VALUE, BooleanClause.Occur.SHOULD);
        LuceneUtilities.addQueryNumericRange(byteQuery, GlobalLogField.DESTFILESIZE.getName(), 1L, Long.MAX_VALUE, BooleanClause.Occur.SHOULD);
        // This changes query for good. The count pass must run before this line, or its counts
        // would exclude zero-byte records.
        query.add(byteQuery, BooleanClause.Occur.MUST);
        // Bytes are summed per module from both size fields.
        List<Map.Entry<String, Long>> moduleDataVolume = GlobalLogDAO.getTopSumData(query, 0, GlobalLogField.MODULE, GlobalLogField.SOURCEFILESIZE, GlobalLogField.DESTFILESIZE);
        for (Map.Entry<String, Long> entry : moduleDataVolume) {
            GlobalIndexModule module1 = GlobalIndexModule.parse(entry.getKey());
            // The VO held in the map is the one passed to the UI wrapper, and its byte total is
            // set there. A module with counts but no bytes keeps 0.
            ServiceActivityByModuleVO moduleVO = moduleVolMap.get(module1);
            if (moduleVO != null) {
                moduleVO.setBytesTransferred(entry.getValue());
            } else {
                // A module with bytes but no count entry gets its own row with the count set to 0.
                moduleVO = new ServiceActivityByModuleVO(module1, entry.getValue(), 0);
                results.add(new ServiceActivityByModuleUI(locale, moduleVO));
            }
        }
        // The order comes from ServiceActivityByModuleUI's compareTo.
        Collections.sort(results);
        return results;
    }

    /**
     * Resets the user's credentials through the DAO and, when a session is given, logs the reset
     * on the same connection before committing.
     */
    protected static void resetCredentials(UserSession userSession, WebUserVO vo) throws DAOException {
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection(false);
            WebUserDAO webUserDAO = RDBMSDAOFactory.getInstance().getWebUserDAO();
            // The reset and the log entry share one transaction, so a logging failure also undoes
            // the reset.
            webUserDAO.resetCredentials(connection, vo);
            // Without a session, the reset is committed without an admin log entry.
            if (userSession != null) {
                insertAdminLogWebUserCredentialsReset(connection, vo, userSession);
            }
            RDBMSDataSource.commit(connection);
        } catch (DAOException e) {
            RDBMSDataSource.rollback(connection);
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Approves the user with the remarks and, when a session is given, logs the approval in the
     * same transaction.
     */
    protected static void approveWebUser(UserSession userSession, WebUserVO vo, String remarks) throws DAOException {
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection(false);
            WebUserDAO webUserDAO = RDBMSDAOFactory.getInstance().getWebUserDAO();
            webUserDAO.approveWebUser(connection, vo, remarks);
            if (userSession != null) {
                insertAdminLogWebUserApproved(connection, vo, userSession);
            }
            RDBMSDataSource.commit(connection);
        } catch (DAOException e) {
            RDBMSDataSource.rollback(connection);
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Disables the user in a transaction. After commit it sends the deactivation alert unless the
     * user is past expiration, then terminates the user's sessions, forcing termination when the
     * flag says so.
     */
    protected static void disableUser(UserSession userSession, WebUserVO vo, String reason, boolean forceSessionTermination) throws DAOException {
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection(false);
            // The disable is written first, and the log entry joins the same transaction.
            com.evtenia.ga.data.db.webuser.WebUserDAO.disableUser(connection, vo);
            // A session whose user id is -1 writes no admin log entry, and neither does a VO that
            // does not report itself enabled.
            if (userSession != null && userSession.getUserId() != -1) {
                if (vo.isEnabled()) {
                    insertAdminLogWebUserDisabled(connection, vo, userSession);
                }
            }
            RDBMSDataSource.commit(connection);
        } catch (DAOException e) {
            RDBMSDataSource.rollback(connection);
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
        // As in updateWebUser, expired users get no deactivation alert. The alert carries the
        // acting session's user id and the user's domain.
        if (!vo.isPastExpiration()) {
            SystemAlertWorker.getInstance().alertWebUserDeactivated(vo.getName(), new Date(System.currentTimeMillis()), reason, userSession.getUserId(), vo.getDomain().getId());
        }
        // Sessions are only terminated after the database change has been committed.
        SystemWorkerDispatcher.terminateUserSessions(vo.getName(), forceSessionTermination);
    }

    /**
     * Stores the TOTP secret currently set on the VO through a plain connection. There is no admin
     * log entry and no explicit commit in this method.
     */
    protected static void updateWebUserTwoFactorTOTPSecret(WebUserVO webUserVO) throws DAOException {
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection();
            com.evtenia.ga.data.db.webuser.WebUserDAO.updateWebUserTwoFactorTOTPSecret(connection, webUserVO);
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }

    }

    /**
     * Clears the user's TOTP secret and, when a session is given, logs the removal in the same
     * transaction.
     */
    protected static void removeWebUserTwoFactorTOTPSecret(UserSession userSession, WebUserVO webUserVO) throws DAOException {
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection(false);
            // The caller's VO is changed, so after the call it no longer carries an encrypted
            // secret.
            webUserVO.setEncryptedTOTPSecret(null);
            com.evtenia.ga.data.db.webuser.WebUserDAO.updateWebUserTwoFactorTOTPSecret(connection, webUserVO);
            if (userSession != null) {
                insertAdminLogWebUserTwoFactorTOTPSecretRemoved(connection, webUserVO, userSession);
            }
            RDBMSDataSource.commit(connection);
        } catch (DAOException e) {
            RDBMSDataSource.rollback(connection);
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }

    }

    /**
     * Updates only the e-mail column for the user id, without an admin log entry.
     */
    protected static void updateEmail(int userID, String email) throws DAOException {
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection();
            com.evtenia.ga.data.db.webuser.WebUserDAO.updateEmail(connection, userID, email);
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Updates the mobile phone number together with its phone code for the user id.
     */
    protected static void updateMobilePhone(int userID, String phone, String phoneCode) throws DAOException {
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection();
            com.evtenia.ga.data.db.webuser.WebUserDAO.updateMobilePhone(connection, userID, phone, phoneCode);
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Writes the admin log row for a save or delete. For updates with a stored old VO, the
     * Comparator diff of new against old is attached. Otherwise a null diff is passed. An
     * EncodingException from the worker becomes an AdminLogException.
     */
    private static void insertAdminLogWebUserEntry(Connection connection, AdminActionType actionType, int userId, WebUserVO newVO, WebUserVO oldVO, UserSession userSession) throws DAOException {
        try {
            AdminLogWebUserWorker worker = new AdminLogWebUserWorker(actionType, userId, newVO, userSession);
            List<DifferenceResult> comparedValues = null;
            // Both conditions must hold for a diff. ADD and DELETE always log without one.
            if (oldVO != null) {
                if (actionType == AdminActionType.UPDATE) {
                    comparedValues = Comparator.compareWebUsers(newVO, oldVO);
                }
            }
            // Logged on the caller's connection, so the entry commits or rolls back with the
            // change it describes.
            worker.logEvent(connection, comparedValues, userSession.getLocale());
        } catch (EncodingException ex) {
            // Only EncodingException is converted here. DAOException passes through.
            throw new AdminLogException(ex);
        }
    }

    /**
     * Logs an UPDATE whose only difference is the added key name. The VO is the user as loaded
     * before the change.
     */
    private static void insertAdminLogWebUserAddSSHPublicKey(Connection connection, WebUserVO newVO, String keyName, UserSession userSession) throws DAOException {
        AdminActionType actionType = AdminActionType.UPDATE;
        List<DifferenceResult> comparedValues = Comparator.addSSHKey(keyName);
        AdminLogWebUserWorker worker = new AdminLogWebUserWorker(actionType, newVO.getId(), newVO, userSession);
        worker.logEvent(connection, comparedValues, userSession.getLocale());
    }

    private static void insertAdminLogWebUserRemoveSSHPublicKey(Connection connection, WebUserVO newVO, String keyName, UserSession userSession) throws DAOException {
        AdminActionType actionType = AdminActionType.UPDATE;
        List<DifferenceResult> comparedValues = Comparator.removeSSHKey(keyName);
        AdminLogWebUserWorker worker = new AdminLogWebUserWorker(actionType, newVO.getId(), newVO, userSession);
        worker.logEvent(connection, comparedValues, userSession.getLocale());
    }

    /**
     * Logs a credentials reset as an UPDATE carrying the fixed password-reset difference from
     * Comparator.
     */
    private static void insertAdminLogWebUserCredentialsReset(Connection connection, WebUserVO vo, UserSession userSession) throws DAOException {
        AdminActionType actionType = AdminActionType.UPDATE;
        List<DifferenceResult> comparedValues = Comparator.webUserPasswordReset();
        AdminLogWebUserWorker worker = new AdminLogWebUserWorker(actionType, vo.getId(), vo, userSession);
        worker.logEvent(connection, comparedValues, userSession.getLocale());
    }

    /**
     * Logs the TOTP secret removal as an UPDATE, using the logEvent overload that takes an extra
     * false flag.
     */
    private static void insertAdminLogWebUserTwoFactorTOTPSecretRemoved(Connection connection, WebUserVO vo, UserSession userSession) throws DAOException {
        AdminActionType actionType = AdminActionType.UPDATE;
        List<DifferenceResult> comparedValues = Comparator.webUserTOTPSecretRemoved();
        AdminLogWebUserWorker worker = new AdminLogWebUserWorker(actionType, vo.getId(), vo, userSession);
        // The false argument is passed as it stands, as in the approval, disable and license
        // removal entries.
        worker.logEvent(connection, comparedValues, false, userSession.getLocale());
    }

    /**
     * Logs an approval as an UPDATE, with a difference list built from the user's name.
     */
    private static void insertAdminLogWebUserApproved(Connection connection, WebUserVO vo, UserSession userSession) throws DAOException {
        AdminActionType actionType = AdminActionType.UPDATE;
        List<DifferenceResult> comparedValues = Comparator.webUserApproved(vo.getName());
        AdminLogWebUserWorker worker = new AdminLogWebUserWorker(actionType, vo.getId(), vo, userSession);
        worker.logEvent(connection, comparedValues, false, userSession.getLocale());
    }

    /**
     * Logs a disable as an UPDATE carrying the fixed disabled difference from Comparator.
     */
    private static void insertAdminLogWebUserDisabled(Connection connection, WebUserVO vo, UserSession userSession) throws DAOException {
        AdminActionType actionType = AdminActionType.UPDATE;
        List<DifferenceResult> comparedValues = Comparator.webUserDisabled();
        AdminLogWebUserWorker worker = new AdminLogWebUserWorker(actionType, vo.getId(), vo, userSession);
        worker.logEvent(connection, comparedValues, false, userSession.getLocale());
    }

    /**
     * Reports whether group membership differs by comparing the CSV text of the two name lists.
     * For example, [A, B] against [A, B] gives false, and [A] against [A, C] gives true. Only
     * names are compared, not group ids.
     */
    private static boolean didGroupsChange(List<WebGroupVO> previousGroups, List<WebGroupVO> presentGroups) {
        List<String> previousGroupNames = new ArrayList<>(previousGroups.size());
        List<String> presentGroupNames = new ArrayList<>(presentGroups.size());
        for (WebGroupVO group : previousGroups) {
            previousGroupNames.add(group.getName());
        }
        for (WebGroupVO group : presentGroups) {
            presentGroupNames.add(group.getName());
        }
        // Both lists go through listToCSV with the same flag, so the two strings are built the
        // same way before the comparison.
        String previousGroupNamesText = CollectionsUtilities.listToCSV(previousGroupNames, true);
        String presentGroupsText = CollectionsUtilities.listToCSV(presentGroupNames, true);
        // Any difference between the two CSV strings counts as a change.
        return !previousGroupNamesText.equals(presentGroupsText);
    }

    /**
     * Checks the current password against the stored hash using the given algorithm, and only on a
     * match stores the new password hashed with the system's current algorithm. It returns false
     * when the current password does not match, and otherwise the DAO's result.
     */
    protected static boolean changePassword(int userId, PasswordHashAlgorithm algorithmId, String currentPassword, String newPassword, String remarks) throws DAOException {
        boolean successful = false;
        // The hash for the check is built with the algorithm the caller passes, which should be
        // the one the stored hash was made with, since the comparison is by string.
        PasswordHash passwordHash = PasswordHashFactory.getPasswordHash(algorithmId, SystemInfo.getProviderName());
        Connection connection = null;
        try {
            // The connection is opened with the true flag, and this method does not commit
            // explicitly.
            connection = RDBMSDataSource.getConnection(true);
            WebUserDAO webUserDAO = RDBMSDAOFactory.getInstance().getWebUserDAO();
            // The stored hash is read for the user id before any comparison.
            String currentPasswordHash = webUserDAO.getPasswordHashByUserId(connection, userId);
            String hashedPassword = null;
            // Unix and PBKDF2 hashes are given the stored hash as a second argument, so the check
            // can reuse the parameters it carries. Other algorithms hash the plain password alone.
            if (passwordHash instanceof UnixPasswordHash || passwordHash instanceof PBKDF2PasswordHash) {
                hashedPassword = passwordHash.hash(currentPassword, currentPasswordHash);
            } else {
                hashedPassword = passwordHash.hash(currentPassword);
            }
            // Only an exact string match lets the change go ahead.
            if (hashedPassword.equals(currentPasswordHash)) {
                // The new hash uses the system's configured algorithm, not the one passed in, so a
                // change of password also moves the user to the current algorithm. That
                // algorithm's code is stored along with the hash.
                PasswordHashAlgorithm currentAlgo = SystemInfo.getPasswordHashAlgorithm();
                String newPasswordHash = PasswordHashFactory.getPasswordHash(currentAlgo, SystemInfo.getProviderName()).hash(newPassword);
                //validation passed
                successful = webUserDAO.changePassword(connection, userId, newPasswordHash, currentAlgo.getCode(), remarks);
            }
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
        return successful;
    }

    /**
     * Returns the user's id, name, stored password hash and hash algorithm, read by user name, for
     * credential checks elsewhere.
     */
    protected static WebUserCredentialResponse getWebUserCredentials(String username) throws DAOException {
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection(false);
            WebUserVO vo = com.evtenia.ga.data.db.webuser.WebUserDAO.getWebUserCredentials(connection, username);
            WebUserCredentialResponse response = new WebUserCredentialResponse();
            response.setUserId(vo.getId());
            response.setUserName(vo.getName());
            // The VO's password field holds the stored hash here, which is why it is copied as the
            // hashed password.
            response.setHashedPassword(vo.getPassword());
            response.setPasswordHashAlgorithm(vo.getPasswordHashAlgorithm());
            return response;

        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Returns the users among the given names that the DAO reports as not using multi-factor
     * login, copied into a new list.
     */
    protected static List<WebUserVO> getNonMultiFactorWebUsers(List<String> usernames) throws DAOException {
        List<WebUserVO> webUsers = new ArrayList<>();
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection();
            webUsers.addAll(com.evtenia.ga.data.db.webuser.WebUserDAO.getNonMutiFactorWebUsers(connection, usernames));
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
        return webUsers;
    }

    /**
     * Consumes a secure mail license seat the first time a user is activated. A user who already
     * has an activation date passes without a check. Otherwise the active count is compared with
     * the licensed quantity and the activation date is set to now. An unknown user name is
     * ignored.
     */
    protected static void validateSecureMailLicenseActivation(String username) throws DAOException, LicenseException {
        WebUserDAO webUserDAO = RDBMSDAOFactory.getInstance().getWebUserDAO();
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection();
            // NoDataFoundException from this lookup is caught below, so a missing user does
            // nothing.
            WebUserVO vo = webUserDAO.findWebUser(connection, username);
            // Only users without an activation date take a seat. Later calls for the same user
            // skip the quota check.
            if (vo.getSecureMailActivationDate() == null) {
                //need to validate license
                int licensedActiveUserCount = com.evtenia.ga.data.db.webuser.WebUserDAO.getSecureMailActiveUserCount(connection);
                int maxLicensedUserCount = ProductLicenseWorker.getFeatureQuantity(FeatureType.SECURE_MAIL);
                // A quantity of -1 means no limit, so both the quota check and the remaining-seat
                // count are skipped.
                if (maxLicensedUserCount != -1) {
                    if (licensedActiveUserCount >= maxLicensedUserCount) {
                        String msg = WebUserMessages.getEnglishString("error.sm.licensedUsersExceeeded");
                        throw new LicenseException(msg);
                    }
                }

                if (maxLicensedUserCount != -1) {
                    // The remaining count already accounts for this activation. For example, with
                    // 10 seats and 7 active users it reports 2.
                    int remaining = (maxLicensedUserCount - licensedActiveUserCount) - 1;

                    if (LOGGER.isDebugEnabled()) {
                        String message = MessageFormat.format(WebUserMessages.getEnglishString("debug.sm.activatingUserLicense"), vo.getName(), remaining);
                        LOGGER.debug(message);
                    }
                } else {
                    if (LOGGER.isDebugEnabled()) {
                        String message = MessageFormat.format(WebUserMessages.getEnglishString("debug.sm.activatingUserLicenseUnlimited"), vo.getName());
                        LOGGER.debug(message);
                    }
                }
                // The activation date is the current time, which makes the user count as active
                // from now on.
                Timestamp activationDate = new Timestamp(System.currentTimeMillis());
                com.evtenia.ga.data.db.webuser.WebUserDAO.updateSecureMailLicenseActivation(connection, vo.getId(), activationDate);
            }
        } catch (NoDataFoundException nde) {
            //no such user, nothing to activate
        } finally {
            // The connection is closed whether the user was activated, already active or not
            // found.
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Clears the user's secure mail activation date and logs the removal in one transaction. Any
     * Throwable other than DAOException is rolled back and wrapped.
     */
    protected static void removeSecureMailLicense(UserSession userSession, WebUserVO vo) throws DAOException {
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection(false);
            // With the date set to null, the next validateSecureMailLicenseActivation for this
            // user treats it as not activated and checks the quota again.
            com.evtenia.ga.data.db.webuser.WebUserDAO.updateSecureMailLicenseActivation(connection, vo.getId(), null);
            insertAdminLogWebUserSecureMailLicenseRemoved(connection, vo, userSession);
            RDBMSDataSource.commit(connection);
        } catch (DAOException e) {
            RDBMSDataSource.rollback(connection);
            throw e;
        } catch (Throwable t) {
            RDBMSDataSource.rollback(connection);
            throw new DAOException(t);
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Logs the license removal as an UPDATE with the fixed difference from Comparator.
     */
    private static void insertAdminLogWebUserSecureMailLicenseRemoved(Connection connection, WebUserVO vo, UserSession userSession) throws DAOException {
        AdminActionType actionType = AdminActionType.UPDATE;
        List<DifferenceResult> comparedValues = Comparator.webUserSecureMailLicenseRemoved();
        AdminLogWebUserWorker worker = new AdminLogWebUserWorker(actionType, vo.getId(), vo, userSession);
        worker.logEvent(connection, comparedValues,false, userSession.getLocale());
    }

    /**
     * Returns the latest device activity timestamp for the user from the device auth records,
     * wrapping any non-DAO failure.
     */
    protected static Timestamp getLatestDeviceActivityDate(int userId) throws DAOException {
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection();
            return DeviceAuthDAO.getLatestDeviceActivityDate(connection, userId);
        } catch (DAOException e) {
            throw e;
        } catch (Throwable throwable) {
            throw new DAOException(throwable);
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Reads the user's push processing modes on a connection that is closed in finally.
     */
    protected static List<PushProcessingModeVO> getPushPModes(int userId) throws DAOException {
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection();
            return PushPModeDAO.getPushPModes(connection, userId);
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Reads the user's pull processing modes the same way.
     */
    protected static List<PullProcessingModeVO> getPullPModes(int userId) throws DAOException {
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection();
            return PullPModeDAO.getPullPModes(connection, userId);
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Loads the anonymous user and fills in the parts the base query leaves out: the extension,
     * the AS4 fingerprint and the AS4 partner id.
     */
    protected static WebUserVO getAnonymousWebUser() throws DAOException {
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection();
            WebUserVO webUserVO = com.evtenia.ga.data.db.webuser.WebUserDAO.getAnonymousWebUser(connection);
            // Each part is read on the same connection, keyed on the loaded user's id.
            webUserVO.setExtension(WebUserExtensionDAO.getDetails(connection, webUserVO.getId()));
            webUserVO.setAs4Fingerprint(AS4FingerprintDAO.getFingerprint(connection, webUserVO.getId()));
            webUserVO.setAs4PartnerId(AS4PartnerIdDAO.getId(connection, webUserVO.getId()));
            return webUserVO;
        } catch (DAOException e) {
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Finds the user owning the AS4 fingerprint and fills in the extension, fingerprint and
     * partner id, like getAnonymousWebUser.
     */
    protected static WebUserVO findWebUserByAS4Fingerprint(String fingerprint) throws DAOException {
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection();
            WebUserVO vo = com.evtenia.ga.data.db.webuser.WebUserDAO.findWebUserByAS4Fingerprint(connection, fingerprint);
            vo.setExtension(WebUserExtensionDAO.getDetails(connection, vo.getId()));
            vo.setAs4Fingerprint(AS4FingerprintDAO.getFingerprint(connection, vo.getId()));
            vo.setAs4PartnerId(AS4PartnerIdDAO.getId(connection, vo.getId()));
            return vo;
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Only called when PeSIT is enabled on the user. Without a PeSIT server license, the save is
     * always refused. With a limited license, the partner count returned for this user id is
     * compared with the quantity, and -1 means no limit.
     */
    private static void validatePesitLicense(Connection connection, int userId, String name, Locale locale) throws DAOException, WebUserValidationException {
        // The message names the user and the missing license feature.
        if (!ProductLicenseAPI.isFeatureLicensed(ProductFeature.PESIT_SERVER)) {
            String errorMessage = MessageFormat.format(WebUserMessages.getUIString("error.pesitNotLicensed", locale), name, FeatureType.PESIT_SERVICE.getName());
            throw new WebUserValidationException(errorMessage);
        } else {
            // The quota lookup uses PESIT_SERVICE while the licensed check above uses
            // PESIT_SERVER, as the code stands.
            int quantity = ProductLicenseAPI.getFeatureQuantity(FeatureType.PESIT_SERVICE);
            if (quantity != -1) {
                // The count is taken on the save's connection. For example, quantity 3 and count 3
                // refuse the save.
                int activeCount = PesitPartnerDAO.getPartnerCount(connection, userId);
                if (activeCount >= quantity) {
                    throw new WebUserValidationException(WebUserMessages.getUIString("error.pesitPartnersExceeded", locale));
                }
            }
        }
    }

    /**
     * Loads everything a login needs: the user row, extension, PeSIT partner when enabled, AS4
     * partner id and fingerprint, the home directory when asked for, and the authentication alias
     * chosen from the stored aliases.
     */
    protected static WebUserVO findWebUserForLogin(String username, boolean loadHomeDirs) throws DAOException {
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection();
            WebUserVO loadedVO = com.evtenia.ga.data.db.webuser.WebUserDAO.findWebUserForLogin(connection, username);
            // The login query does not include the extension, so it is loaded separately.
            loadedVO.setExtension(WebUserExtensionDAO.getDetails(connection, loadedVO.getId()));
            // The partner is only loaded for PeSIT-enabled users, so it is absent otherwise.
            if (loadedVO.isPesitEnabled()) {
                loadedVO.setPesitPartner(PesitPartnerDAO.getPartner(connection, loadedVO.getId()));
            }
            loadedVO.setAs4PartnerId(AS4PartnerIdDAO.getId(connection, loadedVO.getId()));
            loadedVO.setAs4Fingerprint(AS4FingerprintDAO.getFingerprint(connection, loadedVO.getId()));
            // Loading the virtual file tree is optional, so callers that don't need it avoid the
            // cost.
            if (loadHomeDirs) {
                loadedVO.setHomeDirectory(VirtualFileWorker.getVirtualFiles(connection, loadedVO, true));
            }
            // The alias is only replaced when more than one name is stored. With one alias or
            // none, the VO keeps the authentication alias it was loaded with.
            List<String> aliases = UsernameDAO.getWebUsernames(connection, loadedVO.getId());
            if (aliases.size() > 1) {
                //with more than one alias defined, use the first one
                //that differs from the username
                aliases.removeIf((String lVal) -> lVal.equalsIgnoreCase(loadedVO.getName()));
                // After names equal to the user name, ignoring case, are removed, the first
                // remaining one is used. For example, for user "alice" with aliases [alice, ALICE,
                // al], the alias becomes "al".
                loadedVO.setAuthenticationAlias(aliases.get(0));
            }
            return loadedVO;
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }
}
