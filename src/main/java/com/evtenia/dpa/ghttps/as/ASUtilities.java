/*
 * Stores the payload of a received AS2 message in a service folder, and resolves AS2 settings that
 * a web user can set to override the recipient's. storeFiles picks one MIME part of the message.
 * For a multipart/related part it writes each inner body part; otherwise it writes the part
 * itself. getOutputFileName derives each file name from MIME headers, and writeFile creates or
 * reuses the target under a lock keyed on its path, then streams the content into it. Each written
 * file is registered on the message twice: once as a virtual path and once as a physical ASFile.
 * Refusals are raised as ASException with a processed/error disposition.
 */
package com.evtenia.dpa.ghttps.as;

import com.evtenia.commons.Filter;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.drummond.DrummondInputStream;
import com.evtenia.dpa.ghttps.as2.AS2Message;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.contentscan.GlobalContentScanService;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceFileSystemUtilities;
import com.evtenia.ga.core.as.ASException;
import com.evtenia.ga.core.as.ASMessage;
import com.evtenia.ga.core.as.DispositionErrorType;
import com.evtenia.ga.core.as.DispositionModifier;
import com.evtenia.ga.core.as.DispositionType;
import com.evtenia.ga.core.encfolders.EncryptedFolderCache;
import com.evtenia.ga.core.filesystem.StreamAPI;
import com.evtenia.ga.core.locker.LockAPI;
import com.evtenia.ga.core.services.ghttps.GHTTPSSettings;
import com.evtenia.ga.data.db.as2.AS2RecipientVO;
import com.evtenia.ga.drummond.DrummondEventMonitor;
import com.evtenia.ga.projects.tasks.as.SignatureAlgorithmFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.concurrent.locks.Lock;

import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.internet.ContentDisposition;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.ParseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ASUtilities {
    private static Logger LOGGER = LoggerFactory.getLogger(ASUtilities.class);

    /**
     * SimpleDateFormat is not thread-safe, so this shared static instance is used from
     * getOutputFileName only while synchronized on it.
     */
    private static final SimpleDateFormat FILE_NAME_FORMAT = new SimpleDateFormat(
            "yyyyMMdd.HHmmss.SSS");

    /**
     * The virtual path recorded for each stored file is folderVirtualPath plus "/" plus the final
     * name. That name can differ from the derived one after an automatic rename.
     */
    public void storeFiles(AS2Message as2Message, ServiceFile outputFolder, String folderVirtualPath, WhenFileExists whenFileExists,
                           WebUserSession webUserSession) throws MessagingException,
            IOException, ASException, FileSystemException {

        // A root path of "/" is emptied so that names are added as "/name" rather than "//name".
        if (folderVirtualPath.equals("/")) {
            folderVirtualPath = "";
        }

        MimeBodyPart mbpMessage = null;

        // getPartWithFiles is compared without case; any other value, including null, falls back
        // to the original part.
        if ("decrypted".equalsIgnoreCase(as2Message
                .getPartWithFiles())) {
            mbpMessage = as2Message.getDecryptedPart();
        } else if ("signed".equalsIgnoreCase(as2Message
                .getPartWithFiles())) {
            mbpMessage = as2Message.getSignedPart();
        } else if ("decompressed".equalsIgnoreCase(as2Message
                .getPartWithFiles())) {
            mbpMessage = as2Message.getDecompressedPart();
        } else {
            mbpMessage = as2Message.getOriginalPart();
        }

        // The check uses the content type of the selected part and casts that part's content to
        // Multipart.
        if (new ContentType(mbpMessage.getContentType()).getBaseType()
                .equalsIgnoreCase("multipart/related")) {
            Multipart multipart = (Multipart) mbpMessage.getContent();
            int count = multipart.getCount();
            // Each inner part is named without the message, so only its own Content-Type and
            // Content-Disposition can supply a name. A part that throws stops the loop, and parts
            // written earlier stay on disk and on the message.
            for (int index = 0; index < count; index++) {
                BodyPart bodyPart = multipart.getBodyPart(index);
                ServiceFile outputFile = writeFile(bodyPart, getOutputFileName(
                        bodyPart, null), outputFolder, whenFileExists,
                        as2Message, webUserSession);
                as2Message.addVirtualFile(folderVirtualPath
                        + "/" + outputFile.getName());
            }
        } else {
            // A single part is named with the message passed in, so a message-level
            // Content-Disposition can supply the name when the part has no such header.
            ServiceFile outputFile = writeFile(mbpMessage, getOutputFileName(
                    mbpMessage, as2Message), outputFolder, whenFileExists,
                    as2Message, webUserSession);
            as2Message.addVirtualFile(folderVirtualPath
                    + "/" + outputFile.getName());
        }
    }

    /**
     * Permission and existence checks and file creation all finish before any data is copied, so a
     * refusal throws with nothing written for this part. The returned file is the one actually
     * written, which RENAME may have replaced.
     */
    private ServiceFile writeFile(BodyPart bodyPart, String filename,
                         ServiceFile outputFolder, WhenFileExists whenFileExists,
                         AS2Message as2Message, WebUserSession webUserSession)
            throws IOException, MessagingException, ASException,
            FileSystemException {

        ServiceFile outputFile = outputFolder.resolve(filename);
        InputStream in = null;
        // A message carrying a MIC needs checksum permission on the target; the MIC is cleared
        // before the refusal is thrown.
        if ((as2Message.getMic() != null)
                && !outputFile.getServiceFileInfo().isChecksumAllowed()) {
            as2Message.setMic(null);
            String message = getBundleString("error.checksumPermissionDenied");
            throw new ASException(DispositionType.PROCESSED,
                    DispositionModifier.ERROR,
                    DispositionErrorType.PROCESSING_ERROR, message);
        }

        // Monitoring and throttling are turned off for this stream; the append flag is set by
        // whichever branch is taken below.
        OutputStreamOptions options = new OutputStreamOptions();
        options.setMonitored(false);
        options.setThrottled(false);

        // The lock key is a hash of the lowercased absolute path, so paths differing only in case
        // share one lock. If hashing throws, the lowercased path itself becomes the key.
        String hashCode = outputFile.getAbsolutePath().toLowerCase();
        try {
            hashCode = StringUtilities.hash(hashCode);
        } catch (Exception err) {
        }
        Lock lock = LockAPI.getLock(hashCode);

        // The lock covers the existence check, any rename and the file creation, so concurrent
        // writers to one path choose their branch one at a time. The copy further down runs after
        // the lock is released.
        try {
            lock.lock();
            if (outputFile.exists()) {
                if (whenFileExists.equals(WhenFileExists.RENAME)) {
                    // autoRename yields a different target, and write permission is then checked
                    // on that new file rather than the original.
                    outputFile = ServiceFileSystemUtilities.autoRename(outputFile);
                    if (!outputFile.getServiceFileInfo().isWriteAllowed()) {
                        String message = getBundleString("error.writePermissionDenied");
                        throw new ASException(DispositionType.PROCESSED,
                                DispositionModifier.ERROR,
                                DispositionErrorType.PROCESSING_ERROR, message);
                    }
                    options.setAppend(false);
                    outputFile.createNewFile();
                } else if (whenFileExists.equals(WhenFileExists.ERROR)) {
                    String message = MessageFormat.format(
                            getBundleString("error.fileAlreadyExists"),
                            filename);
                    throw new ASException(DispositionType.PROCESSED,
                            DispositionModifier.ERROR,
                            DispositionErrorType.PROCESSING_ERROR, message);
                } else if (whenFileExists.equals(WhenFileExists.APPEND)) {
                    if (!outputFile.getServiceFileInfo().isAppendAllowed()) {
                        String message = getBundleString("error.appendPermissionDenied");
                        throw new ASException(DispositionType.PROCESSED,
                                DispositionModifier.ERROR,
                                DispositionErrorType.PROCESSING_ERROR, message);
                    }
                    options.setAppend(true);
                } else {
                    // NOTSPECIFIED and OVERWRITE both reach this branch, which writes over the
                    // existing file from the start when overwrite is allowed.
                    if (!outputFile.getServiceFileInfo().isOverwriteAllowed()) {
                        String message = getBundleString("error.overwritePermissionDenied");
                        throw new ASException(DispositionType.PROCESSED,
                                DispositionModifier.ERROR,
                                DispositionErrorType.PROCESSING_ERROR, message);
                    }
                    options.setAppend(false);
                }
            } else {
                if (!outputFile.getServiceFileInfo().isWriteAllowed()) {
                    String message = getBundleString("error.writePermissionDenied");
                    throw new ASException(DispositionType.PROCESSED,
                            DispositionModifier.ERROR,
                            DispositionErrorType.PROCESSING_ERROR, message);
                }
                // Missing parent folders are created before the file itself.
                ServiceFile parentFile = outputFile.getServiceFileInfo().getParentServiceFile();
                if ((parentFile != null) && (!parentFile.exists())) {
                    parentFile.mkdirs();
                }
                outputFile.createNewFile();
                options.setAppend(false);
            }
        } finally {
            if (lock != null)
                lock.unlock();
        }

        // Encryption info is looked up for the final target, after any rename.
        options.setEncryptionInfo(EncryptedFolderCache.getInstance().getEncryptionInfo(outputFile));
        OutputStream out = StreamAPI.getOutputStream(outputFile,webUserSession,
                options, GlobalContentScanService.AS2);
        // In a Drummond test case the input is wrapped so that the payload being read is also
        // written to a per-file path supplied by the monitor.
        if (DrummondEventMonitor.getInstance().isTestCase()) {
            File rcvPayloadFile = new File(DrummondEventMonitor.getInstance()
                    .getReceivePayloadFilePath(outputFile.getName()));
            in = new DrummondInputStream(bodyPart.getInputStream(),
                    new FileOutputStream(rcvPayloadFile, false));
        } else
            in = bodyPart.getInputStream();

        try {
            FileUtilities.copy(in, out, false);
        } finally {
            // The physical file is recorded in finally, so it is added to the message even when
            // the copy throws.
            as2Message
                    .addPhysicalFile(
                            new ASFile(outputFile, outputFile.getAbsolutePath(), outputFile.getSize(),
                                    outputFile.getServiceFileInfo().getVirtualPath()));
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietlyExceptICAP(out);
        }
        return outputFile;
    }

    /**
     * Name sources are tried in order: the Content-Type name parameter, then the filename of the
     * part's first Content-Disposition header. Only when the part has no such header and asMessage
     * is not null is the message's Content-Disposition filename used. A part header without a
     * filename does not fall through to the message header.
     */
    public String getOutputFileName(BodyPart bodyPart, ASMessage asMessage)
            throws ParseException, MessagingException, ASException {
        ContentType contentType = new ContentType(bodyPart.getContentType());

        String filename = null;
        if (contentType.getParameter("name") != null) {
            // Use the name parameter from the content-type
            filename = contentType.getParameter("name");
        } else {
            // Use the filename parameter from the content-disposition header

            String[] distHeader = bodyPart
                    .getHeader("Content-Disposition");

            if (distHeader != null) {
                ContentDisposition contentDisposition = new ContentDisposition(
                        distHeader[0]);
                String dispositionFilename = contentDisposition
                        .getParameter("filename");

                if (!StringUtilities.isEmpty(dispositionFilename)) {
                    filename = dispositionFilename;
                }
            } else if (asMessage != null) {
                String messageDistHeader = asMessage
                        .getHeader("Content-Disposition");
                if (messageDistHeader != null) {
                    ContentDisposition contentDisposition = new ContentDisposition(
                            messageDistHeader);
                    String dispositionFilename = contentDisposition
                            .getParameter("filename");

                    if (!StringUtilities.isEmpty(dispositionFilename)) {
                        filename = dispositionFilename;
                    }
                }
            }
        }

        // Any directory prefix is dropped, and a name reduced to empty, "." or ".." counts as
        // missing.
        if (filename != null) {
            filename = getBaseFileName(filename);
        }

        GHTTPSSettings settings = GHTTPSSettings.getCurrentSettings();
        Filter filter = settings.getAs2FileExtensionFilter();

        // A missing name is either refused or replaced with "as2data_" plus the current time in
        // the yyyyMMdd.HHmmss.SSS pattern plus ".dat". Generated names are never checked against
        // the extension filter.
        if (filename == null) {
            if (!settings.isAs2AllowFilesWithNoName()) {
                throw new ASException(DispositionType.PROCESSED,
                        DispositionModifier.ERROR,
                        DispositionErrorType.PROCESSING_ERROR,
                        getBundleString("error.filenamePreservation"));
            } else {
                Date date = new Date();
                String dateString;
                synchronized (FILE_NAME_FORMAT) {
                    dateString = FILE_NAME_FORMAT.format(date);
                }

                filename = "as2data_" + dateString + ".dat";
            }
        } else {
            // A supplied name must pass the configured extension filter, or the message is refused
            // with the name in the error text.
            if (!filter.accept(filename)) {
                throw new ASException(
                        DispositionType.PROCESSED,
                        DispositionModifier.ERROR,
                        DispositionErrorType.PROCESSING_ERROR,
                        MessageFormat
                                .format(getBundleString("error.extension"),
                                        filename));
            }
        }

        return filename;
    }

    /**
     * Cuts after whichever of / and \ comes last. For in\dir/report.edi the indexes are 6 and 2,
     * so the result is "report.edi". A trailing separator or a bare ".." gives null. The returned
     * name keeps its surrounding spaces, because only the check uses the trimmed copy.
     */
    private static String getBaseFileName(String name) {
        int index = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        String baseName = (index >= 0) ? name.substring(index + 1) : name;
        String trimmed = baseName.trim();
        if (trimmed.isEmpty() || trimmed.equals(".") || trimmed.equals("..")) {
            return null;
        }
        return baseName;
    }

    /**
     * CR, LF and tab each become a space, then a semicolon followed by any whitespace becomes ";
     * ". For example, "text/plain;\r\n\tcharset=x" becomes "text/plain; charset=x". A null input
     * is returned as null.
     */
    public static String getContentTypeOnOneLine(String contentType) {

        String outputContentType = contentType;
        if (outputContentType != null) {
            outputContentType = outputContentType.replaceAll("\n", " ")
                    .replaceAll("\r", " ").replaceAll("\t", " ")
                    .replaceAll(";\\s+", "; ");
        }
        return outputContentType;
    }

    /**
     * A non-empty format code on the user wins and is parsed; otherwise the recipient's format is
     * returned.
     */
    public static SignatureAlgorithmFormat getSignatureAlgFormat(WebUserVO webUserId, AS2RecipientVO recipient) {
        if (!StringUtilities.isEmpty(webUserId.getAs2MDNSignatureAlgorithmFormatCode())) {
            return SignatureAlgorithmFormat.parse(webUserId.getAs2MDNSignatureAlgorithmFormatCode());
        }
        return recipient.getSignatureAlgFormat();
    }

    /**
     * A non-empty user setting overrides the recipient: "0" means not required and any other value
     * means required. An empty or null setting defers to the recipient.
     */
    public static boolean isRequiredEncryption(WebUserVO webUserId, AS2RecipientVO recipient) {
        boolean requireEncryption = true;
        if (!StringUtilities.isEmpty(webUserId.getAs2RequireEncryption()))
            requireEncryption = webUserId.getAs2RequireEncryption().equalsIgnoreCase("0")?false:true;
        else
            requireEncryption = recipient.isRequireEncryption();
        return requireEncryption;
    }

    /**
     * Same rule as isRequiredEncryption, applied to the user's signature setting.
     */
    public static boolean isRequiredSignature(WebUserVO webUserId, AS2RecipientVO recipient) {
        boolean requireSignature = true;
        if (!StringUtilities.isEmpty(webUserId.getAs2RequireSignature()))
            requireSignature = webUserId.getAs2RequireSignature().equalsIgnoreCase("0")?false:true;
        else
            requireSignature = recipient.isRequireSignature();
        return requireSignature;
    }

    /**
     * Same rule as isRequiredEncryption, applied to the user's authentication setting.
     */
    public static boolean isRequiredAuthentication(WebUserVO webUserId, AS2RecipientVO recipient) {
        boolean requireSignature = true;
        if (!StringUtilities.isEmpty(webUserId.getAs2RequireAuthentication()))
            requireSignature = webUserId.getAs2RequireAuthentication().equalsIgnoreCase("0")?false:true;
        else
            requireSignature = recipient.isRequireAuthentication();
        return requireSignature;
    }

    /**
     * Messages come from the AS2Messages bundle in the system log locale, looked up on every call.
     * A missing key makes ResourceBundle throw MissingResourceException.
     */
    private static String getBundleString(String key) {
        return ResourceBundle.getBundle("com.evtenia.dpa.ghttps.AS2Messages",
                DPASettings.getCurrentSettings().getSystemLogLocale()).getString(
                key);
    }
}
