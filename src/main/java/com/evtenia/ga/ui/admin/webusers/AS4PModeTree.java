/*
 * Backing model for the AS4 processing-mode editor of one web user in one domain. It holds two
 * PrimeFaces trees: the user's pull modes and their priority-ordered push modes. The constructor
 * loads the domain's message channels, the default key vault and the stored modes. Add, delete and
 * move actions then edit the trees in memory. Changing the selection validates the node being
 * left, and validateTree checks every node before the caller saves. Validation also writes
 * encrypted key passwords into each node's value object. Subchannel ids of deleted pull modes are
 * collected in a list for the caller to read.
 */
package com.evtenia.ga.ui.admin.webusers;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionTool;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.core.as4.messagechannel.MessageChannelAPI;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.core.kms.KeyVaultAPI;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyAPI;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.data.db.as4.messagechannel.MessageChannelVO;
import com.evtenia.ga.data.db.as4.messagechannel.PullProcessingModeVO;
import com.evtenia.ga.data.db.as4.messagechannel.PushProcessingModeVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.data.db.kms.KeyVaultVO;
import com.evtenia.ga.data.db.kms.cert.CertificateKeyVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import org.primefaces.event.NodeSelectEvent;
import org.primefaces.model.DefaultTreeNode;
import org.primefaces.model.TreeNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AS4PModeTree implements Serializable {

	private static final long serialVersionUID = -1157912591906227287L;
	private static final Logger LOGGER = LoggerFactory.getLogger(AS4PullPModeTreeNode.class);

	/**
	 * Channels of this tree's domain; stays null if loading fails in the constructor, which makes
	 * addPull refuse to add.
	 */
	private List<MessageChannelVO> messageChannels = null;

	/**
	 * Exactly one of selectedPull and selectedPush is set after a successful selection; both are
	 * cleared by the delete actions.
	 */
	private AS4PullPModeTreeNode selectedPull = null;

	private AS4PushPModeTreeNode selectedPush = null;

	private TreeNode selectedNode = null;

	private TreeNode root = null;

	private TreeNode pullRoot = null;

	private TreeNode pushRoot = null;

	private int domainId = 0;

	/**
	 * Vault handed to every node and used when a node reports isDefaultKeyVaultUsed; stays null if
	 * the domain lookup fails.
	 */
	private KeyVaultVO defaultKeyVault = null;

	/**
	 * Count of push modes, which is also the highest priority in use. It is set after loading and
	 * kept in step by addPush and deletePush; it bounds move-down and sets the priority of new
	 * push modes.
	 */
	private int numPushModes = 0;

	/**
	 * Set by swapPriorities so that the next setSelectedNode call returns at once without
	 * validating or changing the selection.
	 */
	private boolean movingNode = false;

	private WebUserVO user = null;

	private List<Integer> deletedSubchannels = null;

	/**
	 * If the channel lookup fails, the error is reported and logged and construction still goes
	 * on, so the trees are built with messageChannels left null.
	 */
	public AS4PModeTree(WebUserVO user, int domainId) {
		this.user = user;
		this.domainId = domainId;
		deletedSubchannels = new ArrayList<Integer>();
		try {
			DomainVO domain = DomainWorker.getDomain(domainId);
			messageChannels = MessageChannelAPI.getMessageChannels(Arrays.asList(domain));
		} catch (DAOException e) {
			AdminClientActions.handleUnexpectedError();
			LOGGER.error("Error loading the available Message Channels", e);
		}
		initialize();
	}

	/**
	 * Priority 1 is the top of the push order, so that node cannot move up.
	 */
	public boolean isMoveUpEnabled(AS4PushPModeTreeNode node) {
		if (node.getVo().getPriority() == 1) {
			return false;
		}
		return true;
	}

	/**
	 * With numPushModes 3, a node with priority 3 cannot move down but one with priority 2 can; a
	 * single push mode can never move.
	 */
	public boolean isMoveDownEnabled(AS4PushPModeTreeNode node) {
		if (numPushModes == 1 || node.getVo().getPriority() == numPushModes) {
			return false;
		}
		return true;
	}

	public TreeNode getPullRoot() {
		return pullRoot;
	}

	public TreeNode getPushRoot() {
		return pushRoot;
	}

	/**
	 * The default vault must be loaded before the trees are built, because each tree node is given
	 * it at construction.
	 */
	private void initialize() {
		try {
			defaultKeyVault = KeyVaultAPI.getKeyVault(DomainWorker.getDomain(domainId).getDefaultKeyVault());
		} catch (DAOException e) {
			LOGGER.error("Error retrieving default key vault", e);
		}
		initializePushModeModel();
		initializePullModeModel();
	}

	public List<MessageChannelVO> getMessageChannels() {
		return this.messageChannels;
	}

	public TreeNode getRoot() {
		return root;
	}

	public void setRoot(TreeNode root) {
		this.root = root;
	}

	/**
	 * A user id of 0 loads nothing, which leaves an empty pull tree. Otherwise one child is added
	 * per stored pull mode. The node gets the vault found by the mode's stored vault name, and
	 * noKeyVault is set when the mode stores no name.
	 */
	private void initializePullModeModel() {
		pullRoot = new DefaultTreeNode("pullRoot", null);
		if (user.getId() != 0) {
			try {
				List<PullProcessingModeVO> pullPModes = WebUserAPI.getPullPModes(user.getId());
				boolean noKeyVault;
				KeyVaultVO keyVault = null;
				AS4PullPModeTreeNode pullNode = null;
				for (PullProcessingModeVO pullPMode : pullPModes) {
					if (pullPMode.getKeyVaultName() == null) {
						noKeyVault = true;
					} else {
						keyVault = KeyVaultAPI.findKeyVault(domainId, pullPMode.getKeyVaultName());
						noKeyVault = false;
					}
					pullNode = new AS4PullPModeTreeNode(pullPMode, defaultKeyVault, keyVault, domainId, noKeyVault);
					// The PrimeFaces DefaultTreeNode constructor attaches the new node to its
					// parent, so the result needs no variable.
					new DefaultTreeNode(pullNode, pullRoot);
				}
			} catch (DAOException e) {
				AdminClientActions.handleUnexpectedError();
				LOGGER.error("Error loading pull pmodes", e);
			}
		}
	}

	/**
	 * Built like the pull tree. The child count becomes numPushModes only when loading succeeds,
	 * so the count stays 0 for a new user or on a DAO error.
	 */
	private void initializePushModeModel() {
		pushRoot = new DefaultTreeNode("pushRoot", null);
		if (user.getId() != 0) {
			try {
				List<PushProcessingModeVO> pushPModes = WebUserAPI.getPushPModes(user.getId());
				boolean noKeyVault;
				KeyVaultVO keyVault = null;
				AS4PushPModeTreeNode pushNode = null;
				for (PushProcessingModeVO pushPMode : pushPModes) {
					if (pushPMode.getKeyVaultName() == null) {
						noKeyVault = true;
					} else {
						keyVault = KeyVaultAPI.findKeyVault(domainId, pushPMode.getKeyVaultName());
						noKeyVault = false;
					}
					pushNode = new AS4PushPModeTreeNode(pushPMode, defaultKeyVault, keyVault, domainId, noKeyVault);
					new DefaultTreeNode(pushNode, pushRoot);
				}
				this.numPushModes = pushRoot.getChildCount();
			} catch (DAOException e) {
				AdminClientActions.handleUnexpectedError();
				LOGGER.error("Error loading push pmodes", e);
			}
		}

	}

	public TreeNode getSelectedNode() {
		return selectedNode;
	}

	/**
	 * Priority 1 is the top, so moving up swaps with priority - 1; for example, moveUp(3) gives
	 * the node at 3 priority 2 and the node at 2 priority 3.
	 */
	public void moveUp(int priority) {
		swapPriorities(priority, priority - 1);
	}

	public void moveDown(int priority) {
		swapPriorities(priority, priority + 1);
	}

	/**
	 * Scans every push child for the two nodes holding the given priorities. It exchanges their
	 * priorities, then rebuilds pushRoot as a new root whose children follow the sorted order of
	 * the node objects. The old root and its tree nodes are dropped.
	 */
	private void swapPriorities(int priority, int otherPriority) {
		this.movingNode = true;
		List<AS4PushPModeTreeNode> nodes = new ArrayList<AS4PushPModeTreeNode>();
		AS4PushPModeTreeNode fromNode = null;
		AS4PushPModeTreeNode toNode = null;
		for (TreeNode child : pushRoot.getChildren()) {
			AS4PushPModeTreeNode data = (AS4PushPModeTreeNode) child.getData();
			nodes.add(data);
			if (data.getVo().getPriority() == priority) {
				fromNode = data;
			} else if (data.getVo().getPriority() == otherPriority) {
				toNode = data;
			}
		}
		// A missing priority, such as moving past either end, reports an unexpected error and
		// leaves all priorities unchanged.
		if (fromNode == null || toNode == null) {
			AdminClientActions.handleUnexpectedError();
			return;
		}
		fromNode.getVo().setPriority(otherPriority);
		toNode.getVo().setPriority(priority);
		pushRoot = new DefaultTreeNode("pushRoot", null);
		Collections.sort(nodes);
		for (AS4PushPModeTreeNode pushNode : nodes) {
			new DefaultTreeNode(pushNode, pushRoot);
		}
	}

	/**
	 * Before switching, the node being left is validated. On any message the messages are shown
	 * and the previous selection object is kept, but it has already been unmarked as selected. The
	 * new node's data type decides the target: push data sets selectedPush, and any other data is
	 * cast to the pull type.
	 */
	public void setSelectedNode(TreeNode selectedNode) {
		if (movingNode) {
			this.movingNode = false;
			return;
		}
		if (this.selectedNode != null) {
			this.selectedNode.setSelected(false);
		}
		List<Message> messages = new ArrayList<Message>();
		if (this.selectedPush != null) {
			validatePushTreeNode(messages, selectedPush);
		}
		if (this.selectedPull != null) {
			validatePullTreeNode(messages, selectedPull);
		}
		if (messages.size() > 0) {
			UIUtilities.addMessages(messages);
			return;
		}
		this.selectedNode = selectedNode;
		this.selectedNode.setSelected(true);

		if (this.selectedNode.getData() instanceof AS4PushPModeTreeNode) {
			setSelectedPush((AS4PushPModeTreeNode) selectedNode.getData());
			selectedPull = null;
		} else {
			setSelectedPull((AS4PullPModeTreeNode) selectedNode.getData());
			selectedPush = null;
		}
	}

	/**
	 * Autocomplete source for vault names in the domain; returns null when the lookup fails.
	 */
	public List<KeyVaultVO> completeKeyVault(String query) {
		List<KeyVaultVO> vaults = null;
		try {
			vaults = KeyVaultAPI.findKeyVaults(DomainWorker.getDomain(domainId), query);
		} catch (DAOException e) {
			LOGGER.error("Error completing key vaults", e);
		}
		return vaults;
	}

	public void onNodeSelect(NodeSelectEvent event) {
		setSelectedNode(event.getTreeNode());
	}

	/**
	 * A pull mode needs a message channel, so at least one must exist. The first loaded channel is
	 * the default. The node is attached to pullRoot before setSelectedNode runs, so if validation
	 * of the current selection fails, the new node stays in the tree without being selected.
	 */
	public void addPull() {
		if (this.messageChannels == null || this.messageChannels.isEmpty()) {
			UIUtilities.addError(getBundleString("error.noMessageChannels"));
			return;
		}
		PullProcessingModeVO pullMode = new PullProcessingModeVO();
		pullMode.setMessageChannelId(this.messageChannels.get(0).getId());
		pullMode.setUserId(this.user.getId());
		AS4PullPModeTreeNode pullNode = new AS4PullPModeTreeNode(pullMode, defaultKeyVault, null, domainId, true);
		setSelectedNode(new DefaultTreeNode(pullNode, pullRoot));
	}

	/**
	 * Returns null, the JSF outcome for staying on the same view. A subchannel that still has
	 * entries blocks the delete, and so does a lookup failure; in both cases the tree is left
	 * unchanged.
	 */
	public String deletePull() {
		if (selectedPull != null) {
			Integer subchannelId = selectedPull.getVo().getSubchannelId();
			if (subchannelId != null && subchannelId != 0) { // A subchannel without an id has not been created yet
				try {
					if (MessageChannelAPI.subchannelHasEntries(subchannelId)) {
						UIUtilities.addError(getBundleString("error.cantDelete"));
						return null;
					}
					// Remember the subchannel id so it can be removed later
					deletedSubchannels.add(subchannelId);
				} catch (DAOException e) {
					AdminClientActions.handleUnexpectedError();
					LOGGER.error(e.getMessage(), e);
					return null;
				}
			}
			Iterator<TreeNode> iterator = pullRoot.getChildren().iterator();
			TreeNode child;
			while (iterator.hasNext()) {
				child = iterator.next();
				// Matches by identity against the data object, not by equality, so only the
				// selected node's tree entry is removed.
				if (child.getData() == selectedPull) {
					iterator.remove();
					break;
				}
			}
			selectedNode = null;
			selectedPush = null;
			selectedPull = null;
		}
		return null;
	}

	/**
	 * Appends at the lowest priority: with two push modes, the new one gets priority 3 and the
	 * count becomes 3. The node is attached before selection runs, as in addPull.
	 */
	public void addPush() {
		PushProcessingModeVO pushMode = new PushProcessingModeVO();
		pushMode.setPriority(this.numPushModes + 1);
		this.numPushModes++;
		AS4PushPModeTreeNode pushNode = new AS4PushPModeTreeNode(pushMode, defaultKeyVault, null, domainId, true);
		setSelectedNode(new DefaultTreeNode(pushNode, pushRoot));
	}

	/**
	 * Removes the selected push node and closes the gap it leaves in the priority sequence, so
	 * priorities stay 1..numPushModes.
	 */
	public String deletePush() {
		if (selectedPush != null) {
			int priority = selectedPush.getVo().getPriority();
			Iterator<TreeNode> iterator = pushRoot.getChildren().iterator();
			TreeNode child;
			while (iterator.hasNext()) {
				child = iterator.next();
				if (child.getData() == selectedPush) {
					iterator.remove();
					this.numPushModes--;
					break;
				}
			}
			selectedNode = null;
			selectedPush = null;
			selectedPull = null;
			// For example, deleting priority 2 of 1, 2, 3 leaves 1 and 3, and 3 becomes 2.
			updatePriorites(priority, pushRoot.getChildren());
		}
		return null;
	}

	/**
	 * Collects all problems before throwing, so one ValidationException carries every message.
	 * Pull modes must use distinct message channels and push modes must have distinct names. Each
	 * duplicate kind yields one message however many repeats there are. Each node is also
	 * validated, which stores encrypted passwords in its value object as a side effect.
	 */
	public void validateTree() throws ValidationException {
		List<Message> messages = new ArrayList<Message>();
		Set<Integer> channelIds = new HashSet<Integer>();
		Set<String> pmodeNames = new HashSet<String>();
		// If it has pmodes but it doesn't have a partnerId, we issue an error message
		if ((pullRoot.getChildCount() > 0 || pushRoot.getChildCount() > 0) && StringUtilities.isEmpty(user.getAs4PartnerId())) {
			messages.add(new Message(getBundleString("error.noPartnerId")));
		}

		boolean channelsUnique = true;
		AS4PullPModeTreeNode pullNode;
		for (TreeNode child : pullRoot.getChildren()) {
			pullNode = (AS4PullPModeTreeNode) child.getData();
			// The first use of a channel id is recorded, and any later node with the same id marks
			// the set as not unique.
			if (channelIds.contains(pullNode.getVo().getMessageChannelId())) {
				channelsUnique = false;
			} else {
				channelIds.add(pullNode.getVo().getMessageChannelId());
			}
			validatePullTreeNode(messages, pullNode);
		}

		if (!channelsUnique) {
			messages.add(new Message(getBundleString("error.uniqueMPCs")));
		}

		boolean namesUnique = true;
		AS4PushPModeTreeNode pushNode;
		for (TreeNode child : pushRoot.getChildren()) {
			pushNode = (AS4PushPModeTreeNode) child.getData();
			if (pmodeNames.contains(pushNode.getVo().getName())) {
				namesUnique = false;
			} else {
				pmodeNames.add(pushNode.getVo().getName());
			}
			validatePushTreeNode(messages, pushNode);
		}

		if (!namesUnique) {
			messages.add(new Message(getBundleString("error.uniquePmodeName")));
		}

		if (messages.size() > 0) {
			throw new ValidationException(messages);
		}
	}

	/**
	 * Runs three independent checks: signing, encryption and decryption. Each resolves the vault
	 * either as the tree's default vault or by looking up the node's chosen vault name in the
	 * domain. A missing key yields a formatted not-found message with the key name as the format
	 * argument. DAO and crypto failures add the exception's message and are logged.
	 */
	private void validatePullTreeNode(List<Message> messages, AS4PullPModeTreeNode node) {
		PullProcessingModeVO pullMode = node.getVo();
		CertificateKeyVO certKey;
		String encryptedPassword;
		String message;
		String bundleString;
		if (pullMode.isSignMessage()) {
			if (StringUtilities.isEmpty(pullMode.getSignatureKeyName())) {
				messages.add(new Message(getBundleString("error.as4Pull.signatureKeyRequired")));
			} else {
				try {
					// This local is named like the field but holds whichever vault the node
					// resolves to.
					KeyVaultVO defaultKeyVault = null;
					if (node.isDefaultKeyVaultUsed()) {
						defaultKeyVault = this.defaultKeyVault;
					} else {
						defaultKeyVault = KeyVaultAPI.findKeyVault(domainId, node.getKeyVault().getName());
					}
					// Signing requires a key pair, because only the private key can sign.
					certKey = CertificateKeyAPI.find(defaultKeyVault.getId(), pullMode.getSignatureKeyName(),
							KeyVaultKeyType.KEY_PAIR);
					// The stored password is cleared first, so a key whose password is kept in the
					// vault ends with no password in the value object.
					node.getVo().setSignatureKeyPassword(null);
					if (!certKey.isPasswordStored()) {
						// The password typed into the node's model is encrypted with the default
						// key and stored, then checked for emptiness. It is then verified against
						// the key after decryption through the value object.
						encryptedPassword = EncryptionTool.encryptWithDefault(node.getSignaturePasswordModel()
								.getPassword());
						node.getVo().setSignatureKeyPassword(encryptedPassword);
						if (StringUtilities.isEmpty(pullMode.getSignatureKeyPassword())) {
							bundleString = getBundleString("error.as4Pull.signaturePasswordRequired");
							messages.add(new Message(Message.Severity.ERROR, bundleString));
						} else if (!CertificateKeyAPI.isPasswordValid(certKey.getId(),
								pullMode.getDecryptedSignatureKeyPassword())) {
							bundleString = getBundleString("error.as4Pull.signaturePasswordInvalid");
							messages.add(new Message(Message.Severity.ERROR, bundleString));
						}
					}
				} catch (NoDataFoundException e) {
					message = MessageFormat.format(getBundleString("error.as4Pull.signatureKeyNotFound"),
							pullMode.getSignatureKeyName());
					messages.add(new Message(Message.Severity.ERROR, message));
				} catch (DAOException e) {
					messages.add(new Message(Message.Severity.ERROR, e.getMessage()));
					LOGGER.error("Error validating AS4 Signature Key Name", e);
				} catch (CryptoException e) {
					messages.add(new Message(Message.Severity.ERROR, e.getMessage()));
					LOGGER.error("Error validating AS4 Signature Key Name", e);
				}

			}

		}
		if (pullMode.isEncrypt()) {
			if (StringUtilities.isEmpty(pullMode.getEncryptionKeyName())) {
				messages.add(new Message(getBundleString("error.as4Pull.encryptionKeyRequired")));
			} else {
				try {
					KeyVaultVO defaultKeyVault = null;
					if (node.isDefaultKeyVaultUsed()) {
						defaultKeyVault = this.defaultKeyVault;
					} else {
						defaultKeyVault = KeyVaultAPI.findKeyVault(domainId, node.getKeyVault().getName());
					}
					// Encryption accepts a key pair, a public key or a certificate. Only the
					// lookup matters here, and a not-found case is reported by the catch below.
					CertificateKeyAPI.find(defaultKeyVault.getId(), pullMode.getEncryptionKeyName(),
							KeyVaultKeyType.KEY_PAIR, KeyVaultKeyType.PUBLIC, KeyVaultKeyType.CERTIFICATE);
				} catch (NoDataFoundException e) {
					message = MessageFormat.format(getBundleString("error.as4Pull.encryptionKeyNotFound"),
							pullMode.getEncryptionKeyName());
					messages.add(new Message(Message.Severity.ERROR, message));
				} catch (DAOException e) {
					messages.add(new Message(Message.Severity.ERROR, e.getMessage()));
					LOGGER.error("Error validating AS4 Encryption Key Name", e);
				}
			}
		}

		// Cleared before the check so that a node without a selected decryption key saves no
		// decryption password.
		node.getVo().setDecryptionKeyPassword(null);
		// The check runs when the node has a selected decryption key, but the lookup uses the
		// decryption key name stored in the value object.
		if (node.getSelectedDecryptionKey() != null) {
			try {
				KeyVaultVO defaultKeyVault = null;
				if (node.isDefaultKeyVaultUsed()) {
					defaultKeyVault = this.defaultKeyVault;
				} else {
					defaultKeyVault = KeyVaultAPI.findKeyVault(domainId, node.getKeyVault().getName());
				}
				certKey = CertificateKeyAPI.find(defaultKeyVault.getId(), pullMode.getDecryptionKeyName(),
						KeyVaultKeyType.KEY_PAIR);
				if (!certKey.isPasswordStored()) {
					encryptedPassword = EncryptionTool.encryptWithDefault(node.getDecryptionPasswordModel()
							.getPassword());
					node.getVo().setDecryptionKeyPassword(encryptedPassword);
					if (StringUtilities.isEmpty(pullMode.getDecryptionKeyPassword())) {
						bundleString = getBundleString("error.as4Pull.decryptionPasswordRequired");
						messages.add(new Message(Message.Severity.ERROR, bundleString));
					} else if (!CertificateKeyAPI.isPasswordValid(certKey.getId(),
							pullMode.getDecryptedDecryptionKeyPassword())) {
						bundleString = getBundleString("error.as4Pull.decryptionPasswordInvalid");
						messages.add(new Message(Message.Severity.ERROR, bundleString));
					}
				}
			} catch (NoDataFoundException e) {
				message = MessageFormat.format(getBundleString("error.as4Pull.decryptionKeyNotFound"),
						pullMode.getDecryptionKeyName());
				messages.add(new Message(Message.Severity.ERROR, message));
			} catch (DAOException e) {
				messages.add(new Message(Message.Severity.ERROR, e.getMessage()));
				LOGGER.error("Error validating AS4 Decryption Key Name", e);
			} catch (CryptoException e) {
				messages.add(new Message(Message.Severity.ERROR, e.getMessage()));
				LOGGER.error("Error validating AS4 Decryption Key Name", e);
			}
		}
	}

	/**
	 * Mirrors the pull checks for receipt signing and message decryption, then adds a reply-mode
	 * rule. An asynchronous reply needs a receipt URL that java.net.URL can parse; any other reply
	 * mode skips the URL check.
	 */
	private void validatePushTreeNode(List<Message> messages, AS4PushPModeTreeNode node) {
		CertificateKeyVO certKey;
		PushProcessingModeVO pushMode = node.getVo();
		String encryptedPassword;
		String message;
		String bundleString;
		if (pushMode.isSignReceipt()) {
			if (StringUtilities.isEmpty(pushMode.getReceiptSignatureKeyName())) {
				messages.add(new Message(getBundleString("error.as4Push.receiptKeyRequired")));
			} else {
				try {
					KeyVaultVO defaultKeyVault = null;
					if (node.isDefaultKeyVaultUsed()) {
						defaultKeyVault = this.defaultKeyVault;
					} else {
						defaultKeyVault = KeyVaultAPI.findKeyVault(domainId, node.getKeyVault().getName());
					}
					// The receipt-signing key must be a key pair; its password is stored in the
					// value object's signature-password field.
					certKey = CertificateKeyAPI.find(defaultKeyVault.getId(), pushMode.getReceiptSignatureKeyName(),
							KeyVaultKeyType.KEY_PAIR);
					node.getVo().setSignatureKeyPassword(null);
					if (!certKey.isPasswordStored()) {
						encryptedPassword = EncryptionTool.encryptWithDefault(node.getSignaturePasswordModel()
								.getPassword());
						node.getVo().setSignatureKeyPassword(encryptedPassword);
						if (StringUtilities.isEmpty(pushMode.getSignatureKeyPassword())) {
							bundleString = getBundleString("error.as4Push.signaturePasswordRequired");
							messages.add(new Message(Message.Severity.ERROR, bundleString));
						} else if (!CertificateKeyAPI.isPasswordValid(certKey.getId(),
								pushMode.getDecryptedSignatureKeyPassword())) {
							bundleString = getBundleString("error.as4Push.signaturePasswordInvalid");
							messages.add(new Message(Message.Severity.ERROR, bundleString));
						}
					}
				} catch (NoDataFoundException e) {
					message = MessageFormat.format(getBundleString("error.as4Push.signatureKeyNotFound"),
							pushMode.getReceiptSignatureKeyName());
					messages.add(new Message(Message.Severity.ERROR, message));
				} catch (DAOException e) {
					messages.add(new Message(Message.Severity.ERROR, e.getMessage()));
					LOGGER.error("Error validating AS4 Signature Key Name", e);
				} catch (CryptoException e) {
					messages.add(new Message(Message.Severity.ERROR, e.getMessage()));
					LOGGER.error("Error validating AS4 Signature Key Name", e);
				}

			}

		}

		node.getVo().setDecryptionKeyPassword(null);
		if (node.getSelectedMessageDecryptionKey() != null) {
			try {
				KeyVaultVO defaultKeyVault = null;
				if (node.isDefaultKeyVaultUsed()) {
					defaultKeyVault = this.defaultKeyVault;
				} else {
					defaultKeyVault = KeyVaultAPI.findKeyVault(domainId, node.getKeyVault().getName());
				}
				certKey = CertificateKeyAPI.find(defaultKeyVault.getId(), pushMode.getMessageDecryptionKeyName(),
						KeyVaultKeyType.KEY_PAIR);
				if (!certKey.isPasswordStored()) {
					encryptedPassword = EncryptionTool.encryptWithDefault(node.getDecryptionPasswordModel()
							.getPassword());
					node.getVo().setDecryptionKeyPassword(encryptedPassword);
					if (StringUtilities.isEmpty(pushMode.getDecryptionKeyPassword())) {
						bundleString = getBundleString("error.as4Push.decryptionPasswordRequired");
						messages.add(new Message(Message.Severity.ERROR, bundleString));
					} else if (!CertificateKeyAPI.isPasswordValid(certKey.getId(), pushMode
							.getDecryptedDecryptionKeyPassword())) {
						bundleString = getBundleString("error.as4Push.decryptionPasswordInvalid");
						messages.add(new Message(Message.Severity.ERROR, bundleString));
					}
				}
			} catch (NoDataFoundException e) {
				message = MessageFormat.format(getBundleString("error.as4Push.decryptionKeyNotFound"),
						pushMode.getMessageDecryptionKeyName());
				messages.add(new Message(Message.Severity.ERROR, message));
			} catch (DAOException e) {
				messages.add(new Message(Message.Severity.ERROR, e.getMessage()));
				LOGGER.error("Error validating AS4 Decryption Key Name", e);
			} catch (CryptoException e) {
				messages.add(new Message(Message.Severity.ERROR, e.getMessage()));
				LOGGER.error("Error validating AS4 Decryption Key Name", e);
			}
		}

		if (AS4ReceiptType.ASYNCHRONOUS.getCode().equals(pushMode.getReplyMode())) {
			if (StringUtilities.isEmpty(pushMode.getReceiptURL())) {
				messages.add(new Message(getBundleString("error.as4Push.receiptURLRequired")));
			} else {
				try {
					// The URL object is built only to test parsing. A MalformedURLException covers
					// a missing or unknown protocol, so a bare host name fails.
					new URL(pushMode.getReceiptURL());
				} catch (MalformedURLException e) {
					messages.add(new Message(getBundleString("error.as4Push.malformedURL")));
				}
			}
		}
	}

	public int getDomainId() {
		return domainId;
	}

	public AS4PullPModeTreeNode getSelectedPull() {
		return selectedPull;
	}

	public void setSelectedPull(AS4PullPModeTreeNode selectedPull) {
		this.selectedPull = selectedPull;
	}

	public AS4PushPModeTreeNode getSelectedPush() {
		return selectedPush;
	}

	public void setSelectedPush(AS4PushPModeTreeNode selectedPush) {
		this.selectedPush = selectedPush;
	}

	public WebUserVO getUser() {
		return user;
	}

	/**
	 * Every priority above the deleted one drops by one; lower priorities stay unchanged.
	 */
	private void updatePriorites(int deletedPriority, List<TreeNode> children) {
		// This method updates the priorities based on the priority of the deleted node
		int priority;
		for (TreeNode child : children) {
			priority = ((AS4PushPModeTreeNode) child.getData()).getVo().getPriority();
			if (priority > deletedPriority) {
				((AS4PushPModeTreeNode) child.getData()).getVo().setPriority(priority - 1);
			}
		}
	}

	/**
	 * Ids of already created subchannels whose pull modes were deleted in this session. The list
	 * is returned as the live field itself.
	 */
	public List<Integer> getDeletedSubchannels() {
		return deletedSubchannels;
	}

	/**
	 * The bundle is resolved on each call for the current UI language. A missing key makes
	 * ResourceBundle throw MissingResourceException.
	 */
	private static String getBundleString(String key) {
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.webusers.AS4PModeMessages",
				AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}

}
