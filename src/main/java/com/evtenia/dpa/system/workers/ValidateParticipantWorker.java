/*
 * Checks this node against a participant that sent a ValidateParticipantMessage, and returns the
 * outcome in a WorkerResponse. execute runs the checks in a fixed order: the product version must
 * match, the clocks must be within five minutes of each other, the cluster size must fit an online
 * license's limit, and then each shared folder the message asks about must hold the expected file.
 * The per-domain folders are checked for every domain. The first failure sets an exception on the
 * response and returns at once, so later checks are skipped; if nothing fails, the response
 * carries a success message. Folder checks look for the sender's shared file through either
 * java.io.File or ServiceFile, and all log and error text comes from this class's resource bundle
 * in the system log locale.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ProductInformation;
import com.evtenia.dpa.j2ee.forms.admin.LogManagerSettings;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceFileSystemUtilities;
import com.evtenia.dpa.system.messages.SystemMessage;
import com.evtenia.dpa.system.messages.ValidateParticipantMessage;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.license.ProductLicenseAPI;
import com.evtenia.ga.core.secureform.SecureFormsSettings;
import com.evtenia.ga.core.settings.SettingsAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.license.gen2.FeatureType;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.jgroups.util.RspList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Declares no instance fields of its own, only the static logger, so the one shared instance
 * handles every incoming message.
 */
public class ValidateParticipantWorker extends AbstractSystemWorker {

    private static Logger LOGGER = LoggerFactory.getLogger(ValidateParticipantWorker.class);

    /**
     * Constructor.
     */
    private ValidateParticipantWorker() {

        super("Validate Participant");
    }

    /**
     * Holder class for singleton instantiation.
     *
     */
    private static class ValidateParticipantWorkerHolder {
        /**
         * Created when the holder class is first initialised, which happens on the first
         * getInstance call; the JVM's class-initialisation rules make that creation happen exactly
         * once, even under concurrent calls.
         */
        public static final ValidateParticipantWorker INSTANCE = new ValidateParticipantWorker();
    }

    /**
     * Returns the singleton instance of this worker.
     */
    public static final ValidateParticipantWorker getInstance() {

        return ValidateParticipantWorkerHolder.INSTANCE;
    }

    /**
     * Validates this node against the sender: product version, system time, licensed cluster size and
     * access to the shared folders.
     */
    @Override
    public WorkerResponse execute(SystemMessage message) {

        // The cast throws ClassCastException if any other SystemMessage subtype is passed in.
        ValidateParticipantMessage pMessage = (ValidateParticipantMessage) message;
        WorkerResponse response = new WorkerResponse();
        String productVersion = ProductInformation.PRODUCT_VERSION.getFullVersion();
        // Starts as an empty string so that a message with no version, as judged by
        // StringUtilities.isEmpty, still gives a non-null value for equalsIgnoreCase and for the
        // mismatch texts below.
        String messageVersion = "";

        if (!StringUtilities.isEmpty(pMessage.getProductVersion())) {

            messageVersion = pMessage.getProductVersion();

        }

        // Versions must be equal apart from letter case; any other difference goes to the
        // version-mismatch branch at the end, since no ordering or compatibility range is applied.
        if (messageVersion.equalsIgnoreCase(productVersion)) {

            // check the system date/time
            long currentTime = System.currentTimeMillis();
            // The window is 300000 ms, five minutes, on either side of this node's clock and
            // inclusive at both ends. For example, a local time of 1,000,000 gives a range of
            // 700,000 to 1,300,000, so a sender time of 1,300,000 passes and 1,300,001 fails.
            long lowerRange = currentTime - 300000;
            long upperRange = currentTime + 300000;
            long msgTime = pMessage.getCurrentTimeMillis();

            // A sender time outside the window jumps to the timestamp-mismatch branch near the
            // end, before any license or folder check runs.
            if (msgTime >= lowerRange && msgTime <= upperRange) {

                // check the number of members in the cluster
                if (ProductLicenseAPI.isOnlineLicense()) {

                    // maximum number of cluster members allowed by the license
                    int maxSize = ProductLicenseAPI.getFeatureQuantity(FeatureType.CLUSTERING);

                    // -1 means unlimited
                    if (maxSize != -1) {

                        // Counts the members of the cluster manager's last good view; a view
                        // larger than the licensed quantity fails, so a quantity of 2 with 3
                        // members in the view is rejected.
                        int viewSize = ClusterManager.getInstance().getLastGoodView().size();

                        if (viewSize > maxSize) {

                            // The log line names the sender, the limit and the view size, while
                            // the response text from error.clusterLimit is sent without arguments.
                            String errorMessage = MessageFormat.format(getBundleString("log.error.clusterLimit"),
                                    pMessage.getSender(), maxSize, viewSize);

                            LOGGER.error(errorMessage);

                            String responseMessage = getBundleString("error.clusterLimit");

                            response.setException(new Exception(responseMessage));

                            return response;
                        }
                    }
                }

                // validate logs directory existence and access
                if (pMessage.isValidateLogsDirectory()) {

                    // Each folder block below follows this pattern. A FileNotFoundException raised
                    // by a helper was already logged there, so it and CryptoException are returned
                    // as they are, while any other exception is logged here with the sender and
                    // the stack trace first. The specific catches must stay ahead of catch
                    // (Exception), or Java rejects them as unreachable.
                    try {

                        // The logs directory is checked as a plain local path through
                        // java.io.File.
                        validateLocalFolder(pMessage, LogManagerSettings.getInstance().getLogsDirectorySetting());

                    } catch (FileNotFoundException e) {

                        response.setException(e);

                        return response;

                    } catch (CryptoException e) {

                        response.setException(e);

                        return response;

                    } catch (Exception e) {

                        String errorMessage = MessageFormat.format(getBundleString("log.error.unknownFileException"),
                                pMessage.getSender(), e.getMessage());

                        LOGGER.error(errorMessage);

                        LOGGER.error(e.getMessage(), e);

                        response.setException(e);

                        return response;
                    }
                }

                // validate packages directory existence and access
                if (pMessage.isValidatePackagesDirectory()) {

                    try {

                        // The packages directory goes through the ServiceFile variant, unlike the
                        // logs and documents folders, which are checked locally.
                        validateLocalOrNetworkFolder(pMessage,
                                DPASettings.getCurrentSettings().getPackagesDirectorySetting());

                    } catch (FileNotFoundException e) {

                        response.setException(e);

                        return response;

                    } catch (CryptoException e) {

                        response.setException(e);

                        return response;

                    } catch (Exception e) {

                        String errorMessage = MessageFormat.format(getBundleString("log.error.unknownFileException"),
                                pMessage.getSender(), e.getMessage());

                        LOGGER.error(errorMessage);

                        LOGGER.error(e.getMessage(), e);

                        response.setException(e);

                        return response;
                    }
                }

                if (pMessage.isValidateDocumentsDirectory()) {

                    try {

                        validateLocalFolder(pMessage, DPASettings.getCurrentSettings().getDocumentsDirectorySetting());

                    } catch (FileNotFoundException e) {

                        response.setException(e);

                        return response;

                    } catch (CryptoException e) {

                        response.setException(e);

                        return response;

                    } catch (Exception e) {

                        String errorMessage = MessageFormat.format(getBundleString("log.error.unknownFileException"),
                                pMessage.getSender(), e.getMessage());

                        LOGGER.error(errorMessage);

                        LOGGER.error(e.getMessage(), e);

                        response.setException(e);

                        return response;
                    }
                }

                // Runs for every domain DomainAPI returns, in that order, and tests the three
                // flags again on each pass; the first failing domain ends the whole validation,
                // and with no domains these checks are skipped.
                for (DomainVO domain : DomainAPI.getDomains()) {

                    // validate web docs directory existence and access
                    if (pMessage.isValidateWebDocsDirectory()) {

                        try {

                            // The domain name is passed as subFolder, so the entry looked for is
                            // the domain name immediately followed by the shared file name, inside
                            // the domain's web docs folder.
                            validateLocalOrNetworkFolder(pMessage, domain.getWebDocsSetting(), domain.getName());

                        } catch (FileNotFoundException e) {

                            response.setException(e);

                            return response;

                        } catch (CryptoException e) {

                            response.setException(e);

                            return response;

                        } catch (Exception e) {

                            String errorMessage = MessageFormat
                                    .format(getBundleString("log.error.unknownFileException"), pMessage.getSender(),
                                            e.getMessage());

                            LOGGER.error(errorMessage);

                            LOGGER.error(e.getMessage(), e);

                            response.setException(e);

                            return response;
                        }
                    }

                    // validate projects directory existence and access
                    if (pMessage.isValidateProjectsDirectory()) {

                        try {

                            // Projects and workspace folders of each domain are checked locally,
                            // with the same domain-name prefix on the shared file name.
                            validateLocalFolder(pMessage, domain.getProjectsDirectorySetting(), domain.getName());

                        } catch (FileNotFoundException e) {

                            response.setException(e);

                            return response;

                        } catch (CryptoException e) {

                            response.setException(e);

                            return response;

                        } catch (Exception e) {

                            String errorMessage = MessageFormat
                                    .format(getBundleString("log.error.unknownFileException"), pMessage.getSender(),
                                            e.getMessage());

                            LOGGER.error(errorMessage);

                            LOGGER.error(e.getMessage(), e);

                            response.setException(e);

                            return response;
                        }
                    }

                    // validate workspace directory existence and access
                    if (pMessage.isValidateWorkspaceDirectory()) {

                        try {

                            validateLocalFolder(pMessage, domain.getWorkspaceDirectorySetting(), domain.getName());

                        } catch (FileNotFoundException e) {

                            response.setException(e);

                            return response;

                        } catch (CryptoException e) {

                            response.setException(e);

                            return response;

                        } catch (Exception e) {

                            String errorMessage = MessageFormat
                                    .format(getBundleString("log.error.unknownFileException"), pMessage.getSender(),
                                            e.getMessage());

                            LOGGER.error(errorMessage);

                            LOGGER.error(e.getMessage(), e);

                            response.setException(e);

                            return response;
                        }
                    }

                }

                // validate GoDrive directory existence and access
                if (pMessage.isValidateGoDriveDirectory()) {

                    try {

                        // GoDrive uses the path of the volume returned by GoDriveAPI rather than a
                        // settings string, and checks it through ServiceFile.
                        validateLocalOrNetworkFolder(pMessage, GoDriveAPI.getVolume().getPath());

                    } catch (FileNotFoundException e) {

                        response.setException(e);

                        return response;

                    } catch (CryptoException e) {

                        response.setException(e);

                        return response;

                    } catch (Exception e) {

                        String errorMessage = MessageFormat.format(getBundleString("log.error.unknownFileException"),
                                pMessage.getSender(), e.getMessage());

                        LOGGER.error(errorMessage);

                        LOGGER.error(e.getMessage(), e);

                        response.setException(e);

                        return response;
                    }
                }

                // validate index directory existence and access
                if (pMessage.isValidateIndexDirectory()) {

                    try {

                        validateLocalFolder(pMessage, DPASettings.getCurrentSettings().getIndexDirectorySetting());

                    } catch (FileNotFoundException e) {

                        response.setException(e);

                        return response;

                    } catch (CryptoException e) {

                        response.setException(e);

                        return response;

                    } catch (Exception e) {

                        String errorMessage = MessageFormat.format(getBundleString("log.error.unknownFileException"),
                                pMessage.getSender(), e.getMessage());

                        LOGGER.error(errorMessage);

                        LOGGER.error(e.getMessage(), e);

                        response.setException(e);

                        return response;
                    }
                }

                // validate monitor directory existence and access
                if (pMessage.isValidateMonitorsDirectory()) {

                    try {

                        validateLocalFolder(pMessage, DPASettings.getCurrentSettings().getMonitorsDirectorySetting());

                    } catch (FileNotFoundException e) {

                        response.setException(e);

                        return response;

                    } catch (CryptoException e) {

                        response.setException(e);

                        return response;

                    } catch (Exception e) {

                        String errorMessage = MessageFormat.format(getBundleString("log.error.unknownFileException"),
                                pMessage.getSender(), e.getMessage());

                        LOGGER.error(errorMessage);

                        LOGGER.error(e.getMessage(), e);

                        response.setException(e);

                        return response;
                    }
                }

                // validate form directory existence and access
                if (pMessage.isValidateSecureFormsDirectory()) {

                    try {

                        validateLocalFolder(pMessage, SecureFormsSettings.getInstance().getFormsDirectorySetting());

                    } catch (FileNotFoundException e) {

                        response.setException(e);

                        return response;

                    } catch (CryptoException e) {

                        response.setException(e);

                        return response;

                    } catch (Exception e) {

                        String errorMessage = MessageFormat.format(getBundleString("log.error.unknownFileException"),
                                pMessage.getSender(), e.getMessage());

                        LOGGER.error(errorMessage);

                        LOGGER.error(e.getMessage(), e);

                        response.setException(e);

                        return response;
                    }
                }

                // validate software library directory existence and access
                if (pMessage.isValidateSoftwareLibraryDirectory()) {

                    try {

                        // The software library folder comes from SettingsAPI's library settings
                        // and is checked through ServiceFile, as the packages and GoDrive folders
                        // are.
                        validateLocalOrNetworkFolder(pMessage,
                                SettingsAPI.getLibrarySettings().getLibraryDirectorySetting());

                    } catch (FileNotFoundException e) {

                        response.setException(e);

                        return response;

                    } catch (CryptoException e) {

                        response.setException(e);

                        return response;

                    } catch (Exception e) {

                        String errorMessage = MessageFormat.format(getBundleString("log.error.unknownFileException"),
                                pMessage.getSender(), e.getMessage());

                        LOGGER.error(errorMessage);

                        LOGGER.error(e.getMessage(), e);

                        response.setException(e);

                        return response;
                    }
                }

                // Reached only when every requested check has passed; the same text is logged when
                // verbose cluster logging is on and is returned to the sender as the response
                // message.
                String log = MessageFormat.format(getBundleString("info.validationSuccessful"), pMessage.getSender());

                if (SystemInfo.isClusterLoggingVerboseEnabled()) {

                    LOGGER.info(log);
                }

                // setMessage leaves the status at INFO unless this message's severity is ERROR.
                response.setMessage(new Message(log));

            } else {

                // On a timestamp failure the log names only the sender, and the response gives a
                // fixed bundle text without either time.
                String errorMessage = MessageFormat.format(getBundleString("log.error.timestampMismatch"),
                        pMessage.getSender());

                LOGGER.error(errorMessage);

                String responseMessage = getBundleString("error.timestampMismatch");

                response.setException(new Exception(responseMessage));

                return response;
            }

        } else {

            // On a version failure both the log and the response include the sender's version,
            // which is empty when it sent none, and this node's version, so the difference shows
            // on both sides.
            String errorMessage = MessageFormat.format(getBundleString("log.error.productVersionMismatch"),
                    pMessage.getSender(), messageVersion, productVersion);

            LOGGER.error(errorMessage);

            String responseMessage = MessageFormat.format(getBundleString("error.productVersionMismatch"),
                    messageVersion, productVersion);

            response.setException(new Exception(responseMessage));

            return response;
        }

        // Only the success path gets here, because every failure returned earlier.
        return response;
    }

    /**
     * Shorthand for a check directly under folderName, with an empty subFolder.
     */
    private void validateLocalFolder(ValidateParticipantMessage pMessage, String folderName) throws Exception {

        validateLocalFolder(pMessage, folderName, "");
    }

    /**
     * Throws FileNotFoundException when the entry is not on the local file system; it tests
     * existence only and does not open, read or write the entry.
     */
    private void validateLocalFolder(ValidateParticipantMessage pMessage, String folderName, String subFolder)
            throws Exception {

        if (SystemInfo.isClusterLoggingVerboseEnabled()) {

            String log = MessageFormat.format(getBundleString("info.validatingFolder"),
                    pMessage.getSharedFileName(), folderName);

            LOGGER.info(log);
        }

        // The child is subFolder followed directly by the shared file name. For example,
        // folderName /data/logs with an empty subFolder and shared file check.tmp gives
        // /data/logs/check.tmp, while subFolder sales gives /data/logs/salescheck.tmp.
        File directory = new File(folderName, subFolder + pMessage.getSharedFileName());

        if (!directory.exists()) {

            String log = MessageFormat.format(getBundleString("log.error.fileDoesNotExist"), pMessage.getSender(),
                    directory.getPath());

            LOGGER.error(log);

            // The thrown text uses this node's name from SystemInfo rather than the sender's, so
            // whoever receives the response learns which participant lacks the entry.
            String errorMessage = MessageFormat.format(getBundleString("error.fileDoesNotExist"), SystemInfo.getName(),
                    directory.getPath());

            // throw an exception
            throw new FileNotFoundException(errorMessage);
        }

        if (SystemInfo.isClusterLoggingVerboseEnabled()) {

            String log = MessageFormat.format(getBundleString("info.fileExists"), directory.getPath());

            LOGGER.info(log);
        }
    }

    /**
     * Shorthand for a check directly under folderName, with an empty subFolder.
     */
    private void validateLocalOrNetworkFolder(ValidateParticipantMessage pMessage, String folderName) throws Exception {

        validateLocalOrNetworkFolder(pMessage, folderName, "");
    }

    /**
     * Same contract as validateLocalFolder, but the root is resolved with
     * ServiceFileSystemUtilities.resolveFile and the child with ServiceFile.resolve, so
     * ServiceFile makes the existence check instead of java.io.File.
     */
    private void validateLocalOrNetworkFolder(ValidateParticipantMessage pMessage, String folderName, String subFolder)
            throws Exception {

        if (SystemInfo.isClusterLoggingVerboseEnabled()) {

            String log = MessageFormat.format(getBundleString("info.validatingFolder"),
                    pMessage.getSharedFileName(), folderName);

            LOGGER.info(log);
        }

        // Any exception thrown while resolving, other than FileNotFoundException or
        // CryptoException, reaches the general catch in execute, which logs it with the sender.
        ServiceFile rootDirectory = ServiceFileSystemUtilities.resolveFile(folderName, null);

        ServiceFile directory = rootDirectory.resolve(subFolder + pMessage.getSharedFileName());

        if (!directory.exists()) {

            String log = MessageFormat.format(getBundleString("log.error.fileDoesNotExist"), pMessage.getSender(),
                    directory.getPath());

            LOGGER.error(log);

            String errorMessage = MessageFormat.format(getBundleString("error.fileDoesNotExist"), SystemInfo.getName(),
                    directory.getPath());

            // throw an exception
            throw new FileNotFoundException(errorMessage);
        }

        if (SystemInfo.isClusterLoggingVerboseEnabled()) {

            String log = MessageFormat.format(getBundleString("info.fileExists"), directory.getPath());

            LOGGER.info(log);
        }
    }

    /**
     * Evaluates the response list for errors.
     */
    @Override
    public WorkerResponse processResponse(RspList<Object> list) {

        // Passes the reply list from the cluster call to the shared helper together with this
        // worker's name.
        return SystemWorkerUtilities.processSingleResponse(list, getWorkerName());

    }

    // Looks up a message in this worker's resource bundle using the system log locale
    public static String getBundleString(String key) {

        // The locale is read from the current settings on every call, so a changed system log
        // locale takes effect at the next lookup; a missing bundle or key throws
        // MissingResourceException.
        return ResourceBundle.getBundle("com.evtenia.dpa.system.workers.ValidateParticipantWorker",
                DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
    }
}
