package com.evtenia.projects.context;

import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.commons.crypto.KeyStoreInfo;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.license.ProductFeature;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.BasicValidationException;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.VariableNotFoundException;
import com.evtenia.dpa.conditions.Condition;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.util.FileList;
import com.evtenia.dpa.util.IncompatibileRSAKeyStoreException;
import com.evtenia.ga.core.as4.AS4EnqueueMessage;
import com.evtenia.ga.core.as4.AS4NoSubchannelException;
import com.evtenia.ga.core.as4.out.AS4ReceptionAwarenessVO;
import com.evtenia.ga.projects.ProjectComponentInterface;
import com.evtenia.ga.projects.ProjectMessages;
import com.evtenia.ga.projects.ResourceOverrideInfo;
import com.evtenia.ga.projects.Task;
import com.evtenia.ga.projects.fileset.FileSet;
import com.evtenia.ga.projects.tasks.ftp.RemoteFile;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.KeyStoreException;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The attribute validation and resolution helpers that project components use.
 */
public abstract class ProjectAPIUtilities {

	/**
	 * Resolves an attribute that names a local or network file: a value that expands to a file
	 * is taken as it is, any other value is resolved as a path in the project's context.
	 */
	public BaseFile internalValidateLocalOrNetworkFile(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue)
			throws ExecutionException {
		Object expanded = pci.getProject().expandVariablesObject(attributeValue);
		if (expanded instanceof BaseFile) {
			return (BaseFile) expanded;
		}
		String value = internalValidateString(pci, elementName, attributeName, attributeValue, false);
		try {
			return ProjectContext.getInstance().getFileSystem().resolveLocalOrNetworkFile(value, pci.getProject().getContext());
		} catch (VariableNotFoundException e) {
			throw new ExecutionException(ProjectMessages.getWorkspaceNotFoundErrorString(pci.getDisplayString(), elementName, attributeName, value), e);
		} catch (FileSystemException e) {
			throw new ExecutionException(e.getMessage(), e);
		}
	}

	public abstract void validateString(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required, boolean allowEmpty, List<Message> messageList);

	public abstract void validateStaticEnum(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required, Class<? extends Enum<?>> enumClass, List<Message> messageList);

	public abstract boolean validateStaticBoolean(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required, List<Message> messageList);

	public abstract Condition validateCondition(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required, List<Message> messageList);

	public abstract void validateIdentifier(ProjectComponentInterface pci, ProjectComponentInterface pci2, String elementName, String attributeName, String attributeValue, boolean required, boolean allowLeadingNumber, List<Message> messageList);

	public abstract void validateIdentifier(ProjectComponentInterface pci, ProjectComponentInterface pci2, String elementName, String attributeName, String attributeValue, boolean required, List<Message> messageList);

	public abstract void validatePropertyReference(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required, List<Message> messageList);

	public abstract void validateLongTooLow(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required, long minValue, List<Message> messageList);

	public abstract boolean containsProperty(final String value);

	public abstract long internalValidateLongTooLow(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, long minValue) throws ExecutionException;

	public abstract void validateLong(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required, List<Message> messageList);

	public abstract long internalValidateLong(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue) throws ExecutionException;

	public abstract void validateName(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required, List<Message> messageList);

	public abstract void validateOnError(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required, List<Message> messageList);

	public abstract boolean isValidName(String name);

	public abstract void validateStringLengthTooHigh(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required, boolean allowEmpty, int maxLength, List<Message> messageList);

	public abstract String resolveOnErrorModule(String moduleName);

	public abstract Date internalValidateDateOrDateTime(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue) throws ExecutionException;

	public abstract void validateBoolean(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required, List<Message> messageList);

	public abstract void validateEnum(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required, Class<? extends Enum<?>> enumClass, List<Message> messageList);

	public abstract String internalValidateString(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required) throws ExecutionException;

	public abstract String internalValidateEncoding(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required) throws ExecutionException;

	public abstract byte[] internalValidateByteArray(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required, Charset charset) throws ExecutionException;

	public abstract byte[] internalValidateByteArray(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required) throws ExecutionException;

	public abstract boolean internalValidateBoolean(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue) throws ExecutionException;

	public abstract <T extends Enum<T>> T internalValidateEnum(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, Class<T> enumClass) throws ExecutionException;

	public abstract ExecutionException getExecutionException(ProjectComponentInterface pci, Exception cause);

	public abstract Set<String> getReservedKeywords();

	public abstract void validateLocale(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required, List<Message> messageList);

	public abstract Locale internalValidateLocale(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue) throws ExecutionException;

	public abstract void validateFile(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required, List<Message> messageList);

	public abstract void validateURL(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required, boolean allowPropertyReference, List<Message> messageList);

	public abstract URL internalValidateURL(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean replaceKeys) throws ExecutionException;

	public abstract FileList<BaseFile> internalValidateLocalOrNetworkFileList(Task task, String elementName, String attributeName, String attributeValue) throws ExecutionException;

	public abstract void validateIntTooLow(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required, int minValue, List<Message> messageList);

	public abstract int internalValidateIntTooLow(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, int minValue) throws ExecutionException;

	public abstract String loadResource(Task task, String elementName, String attributeName, String attributeValue, String encoding) throws ExecutionException;

	public abstract String internalValidatePassword(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean encrypted, boolean allowEmpty) throws ExecutionException;

	public abstract int internalValidatePort(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue) throws ExecutionException;

	public abstract void validatePort(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required, List<Message> messageList);

	public abstract FileList<BaseFile> getMasterFileList(BaseFile baseFile, FileList<BaseFile> fileList, List<FileSet> fileSets) throws ExecutionException;

	public abstract int internalValidateIntRange(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, int minValue, int maxValue) throws ExecutionException;

	public abstract void validateIntRange(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required, int minValue, int maxValue, List<Message> messageList);

	public abstract BaseFile internalValidateFile(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue) throws ExecutionException;

	public abstract void checkForSameInputOutput(Task task, BaseFile inputFile, BaseFile outputFile, boolean checkForSame) throws ExecutionException;

	public abstract String decryptPassword(String elementName, String attributeName, String attributeValue, ProjectComponentInterface pci) throws ExecutionException;

	public abstract int validateInt(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required, List<Message> messageList);

	public abstract int internalValidateInt(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue) throws ExecutionException;

	public abstract void validateStringLength(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required, boolean allowEmpty, int length, List<Message> messageList);

	public abstract String internalValidateStringLength(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required, int valueLength) throws ExecutionException;

	public abstract String internalValidateTextElement(ProjectComponentInterface pci, String elementName, String variableName, boolean required) throws ExecutionException;

	public abstract FileList<BaseFile> internalValidateLocalFileList(Task task, String elementName, String attributeName, String attributeValue) throws ExecutionException;

	public abstract String internalValidateStringLengthTooLow(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required, int minLength) throws ExecutionException;

	public abstract void validateStringLengthTooLow(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required, boolean allowEmpty, int maxLength, List<Message> messageList);

	public abstract void validateDateOrDateTime(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required, List<Message> messageList);

	public abstract void validateKeyStore(File file, String password, String type, String provider) throws KeyStoreException, IncompatibileRSAKeyStoreException;

	public abstract File internalValidateJavaFile(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue) throws ExecutionException;

	public abstract FileList<RemoteFile> internalValidateRemoteFileList(Task task, String elementName, String attributeName, String attributeValue) throws ExecutionException;

	public abstract void validateGoFastFileName(String fileName) throws BasicValidationException;

	public abstract FileList<RemoteFile> internalValidateRemoteFileList(Task task, String elementName, String attributeName, String attributeValue, String codePage) throws ExecutionException;

	public abstract void validateListShuttle(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required, Class<? extends Enum<?>> enumClass, List<Message> messageList);

	public abstract String internalValidateStringLengthTooHigh(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required, int maxLength) throws ExecutionException;

	public abstract String internalValidateName(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue) throws ExecutionException;

	public abstract SSHKeyContext internalValidateSSHPrivateKey(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, String keyNameAttribute, String keyNameValue, String passwordAttribute, String passwordValue, String encryptedAttribute, String encryptedValue) throws ExecutionException;

	public abstract SSLPrivateKeyContext internalValidateFileBasedSSLPrivateKeyAlias(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required) throws ExecutionException;

	public abstract SSLPublicKeyContext internalValidateFileBasedSSLPublicKeyAlias(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required) throws ExecutionException;

	public abstract SSLPrivateKeyContext internalValidateKMSBasedSSLPrivateKey(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, String keyNameAttribute, String keyNameValue, String passwordAttribute, String passwordValue, String encryptedAttribute, String encryptedValue) throws ExecutionException;

	public abstract SSLPublicKeyContext internalValidateKMSBasedSSLPublicKey(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, String keyNameAttribute, String keyNameValue) throws ExecutionException;

	public abstract SSLKeyStoreContext internalValidateKMSBasedKeyStore(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue) throws ExecutionException;

	public abstract SSLKeyStoreContext internalValidateKMSBasedKeyStore(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, String keyNameAttribute, String keyNameValue, String passwordAttribute, String passwordValue, String encryptedAttribute, String encryptedValue) throws ExecutionException;

	public abstract SSLKeyStoreContext internalValidateFileBasedKeyStore(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, boolean required) throws ExecutionException;

	public abstract SSLKeyStoreContext internalValidateKMSBasedTrustStore(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue) throws ExecutionException;

	public abstract void validateKeyStore(final KeyStoreInfo keyStoreInfo) throws KeyStoreException, IncompatibileRSAKeyStoreException;

	public abstract void validatePeSITResourceInsert() throws BasicValidationException, DAOException;

	public abstract void validatePeSITLicenseQuantity(String elementName, String resourceName, String host, String serverId, String requesterId, String label) throws DAOException, ExecutionException, MalformedURLException;

	public abstract void validateAS2ResourceInsert() throws BasicValidationException, DAOException;

	public abstract void validateAS2LicenseQuantity(String elementName, String resourceName, URL url, String fromId, String toId, String label) throws DAOException, ExecutionException, MalformedURLException;

	public abstract void validateAS4LicenseQuantity(String elementName, String resourceName, URL url, String fromId, String toId, String label) throws DAOException, ExecutionException, MalformedURLException;

	public abstract void validateAS4ResourceInsert() throws BasicValidationException, DAOException;

	public abstract void validateAS3ResourceInsert() throws BasicValidationException, DAOException;

	public abstract String getZipOutputFilePath(BaseFile outputFile) throws FileSystemException;

	public abstract String getZipInputFilePath(BaseFile inputFile) throws FileSystemException;

	public abstract void validateKeyLocation(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, Class<? extends Enum<?>> keyLocationEnum, List<Message> messageList);

	public abstract void internalValidateKeyLocation(ProjectComponentInterface pci, KeyLocation keyLocation) throws ExecutionException;

	public abstract String validateKeyVault(ProjectComponentInterface pci, String vaultName, int domainID) throws ExecutionException;

	public abstract SSLKeyStoreContext internalValidateFileBasedTrustStore(ProjectComponentInterface pci, String elementName, String locationAttribute, String locationValue, String passwordAttribute, String passwordValue, String typeAttribute, String typeValue, String encryptedAttribute, String encryptedValue) throws ExecutionException;

	public abstract SSLKeyStoreContext internalValidateFileBasedKeyStore(ProjectComponentInterface pci, String elementName, String locationAttribute, String locationValue, String passwordAttribute, String passwordValue, String typeAttribute, String typeValue, String encryptedAttribute, String encryptedValue, String aliasAttribute, String aliasValue) throws ExecutionException;

	public abstract PGPKeyPairContext internalValidateKMSBasedPGPPublicKey(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, ProjectComponentInterface taskPci, String keyNameAttribute, String keyNameValue, String keyVaultValue) throws ExecutionException;

	public abstract PGPKeyPairContext internalValidateKMSBasedPGPSecretKey(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, ProjectComponentInterface taskPci, String keyNameAttribute, String keyNameValue, String keyVaultValue, String passwordAttribute, String passwordValue, String encryptedAttribute, String encryptedValue) throws ExecutionException;

	public abstract PGPKeyPairContext internalValidateFileBasedPGPPublicKey(ProjectComponentInterface pci, String elementName, BaseFile pgpFile, String keyIDAttribute, String keyIDValue, String keyNameAttribute, String keyNameValue, String emailAttribute, String emailValue) throws ExecutionException;

	public abstract PGPPublicKeyRingContext internalValidateFileBasedPGPPublicKeyRing(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue) throws ExecutionException;

	public abstract PGPPublicKeyRingContext internalValidateKMSBasedPGPPublicKeyRing(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue) throws ExecutionException;

	public abstract long internalValidateKMSPGPPublicKeyID(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, String keyNameAttributeName, String keyNameValue) throws ExecutionException;

	public abstract PGPKeyPairContext internalValidateFileBasedPGPSecretKey(ProjectComponentInterface pci, String elementName, BaseFile pgpFile, String keyIDAttribute, String keyIDValue, String keyNameAttribute, String keyNameValue, String emailAttribute, String emailValue, String passwordAttribute, String passwordValue, String encryptedAttribute, String encryptedValue) throws ExecutionException;

	public abstract PGPKeyRingContext internalValidateFileBasedPGPKeyRing(ProjectComponentInterface pci, String elementName, String publicAttributeName, String publicAttributeValue, String secretAttributeName, String secretAttributeValue, String passwordAttributeName, String passwordAttributeValue, String encryptedAttributeName, String encryptedAttributeValue) throws ExecutionException;

	public abstract PGPKeyRingContext internalValidateKMSBasedPGPKeyRing(ProjectComponentInterface pci, String elementName, String attributeName, String attributeValue, String passwordAttributeName, String passwordAttributeValue, String encryptedAttributeName, String encryptedAttributeValue) throws ExecutionException;

	public abstract String getAttributeWriteMethod(String attributeName);

	public abstract String getElementWriteMethod(String elementName);

	public abstract String getElementCreateMethod(String text);

	public abstract String getAttributeReadMethod(String attributeName);

	public abstract String getElementReadMethod(String elementName);

	public abstract String getTextElementReadMethod();

	public abstract String getTextElementWriteMethod();

	public abstract String getElementDeleteMethod(String elementName);

	public abstract void enqueueAS4Message(final AS4EnqueueMessage enqueueMessage) throws DAOException, NoDataFoundException, AS4NoSubchannelException;

	public abstract boolean isManageMessagesAllowed(final int webUserId, final int domainId);

	public abstract void logUserMessage(final AS4ReceptionAwarenessVO as4ReceptionAwarenessVO) throws DAOException;

	public abstract void markMessageAsTransmitted(String messageId) throws DAOException;

	public abstract void deleteMessage(String messageId) throws DAOException;

	public abstract void validateFormPermissions(Object recipient, String formName, String elementName) throws ExecutionException;

	public abstract String getAccessingWebUser(Object recipient);

	public abstract boolean isPublicAccess(Object recipient);

	public abstract void validateResourceInsertForLicensedFeature(String resource, boolean validationOverridden, ProductFeature productFeature) throws BasicValidationException, DAOException;

	public abstract void validateTaskForLicenseQuantity(Task task, String label, String resourcePath, ResourceOverrideInfo resourceOverrideInfo) throws ExecutionException;

	public abstract boolean isIdentifier(String name);
}
