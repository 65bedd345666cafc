/*
 * Joins this node to a JGroups cluster, checks that shared folders can be used, and records the
 * node in the active-system table. start() reads the stored active-system records, and if
 * clustering is enabled and licensed it seeds discovery with the active ones and calls connect().
 * connect() builds a TCP stack with symmetric encryption and token authentication, joins, opens a
 * forked channel for distributed locks, and marks this node master when it created the current
 * view. Once connected, start() validates folder paths; a non-master node also writes probe files
 * into those folders and asks the coordinator through SystemWorkerDispatcher to confirm it can see
 * them, then copies connected agents and SAML caches from the other nodes. Last, it inserts this
 * node's record with a coordinator or participant role and hands it to ActiveSystemLocker. The
 * master flag is read under viewChangeLock, which getViewChangeLock exposes to other code.
 */
package com.evtenia.dpa.jgroups;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.CryptoUtilities;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.license.ProductFeature;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.Log4jInitializer;
import com.evtenia.dpa.email.mailers.alerts.AlertClusterChangedEmailType;
import com.evtenia.dpa.j2ee.forms.admin.LogManagerSettings;
import com.evtenia.dpa.j2ee.forms.securemail.SecureMailSettings;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.system.SystemAlertWorker;
import com.evtenia.dpa.system.SystemUtilities;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.workers.WorkerResponse;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.agent.server.AgentConnectionManager;
import com.evtenia.ga.agent.server.ConnectedAgent;
import com.evtenia.ga.core.cluster.ClusterAPI;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.godrive.GoDriveSettings;
import com.evtenia.ga.core.license.ProductLicenseAPI;
import com.evtenia.ga.core.license.ProductLicenseMessages;
import com.evtenia.ga.core.saml.ExpiringAssertion;
import com.evtenia.ga.core.saml.SAMLAssertionCache;
import com.evtenia.ga.core.secureform.SecureFormsSettings;
import com.evtenia.ga.core.settings.SettingsAPI;
import com.evtenia.ga.core.system.SystemAPI;
import com.evtenia.ga.core.system.SystemProperty;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.system.ActiveSystemLocker;
import com.evtenia.ga.data.db.system.ActiveSystemRole;
import com.evtenia.ga.data.db.system.ActiveSystemVO;
import com.evtenia.ga.projects.resources.SMBResource;
import com.evtenia.license.gen2.FeatureType;
import com.evtenia.license.gen2.LicenseException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.crypto.spec.SecretKeySpec;

import org.jgroups.Address;
import org.jgroups.JChannel;
import org.jgroups.View;
import org.jgroups.auth.SimpleToken;
import org.jgroups.blocks.MessageDispatcher;
import org.jgroups.blocks.locking.LockService;
import org.jgroups.fork.ForkChannel;
import org.jgroups.protocols.AUTH;
import org.jgroups.protocols.CENTRAL_LOCK;
import org.jgroups.protocols.FD_ALL;
import org.jgroups.protocols.FD_SOCK;
import org.jgroups.protocols.FORK;
import org.jgroups.protocols.FRAG2;
import org.jgroups.protocols.MFC;
import org.jgroups.protocols.SYM_ENCRYPT;
import org.jgroups.protocols.TCP;
import org.jgroups.protocols.TCPPING;
import org.jgroups.protocols.UFC;
import org.jgroups.protocols.UNICAST3;
import org.jgroups.protocols.VERIFY_SUSPECT;
import org.jgroups.protocols.pbcast.GMS;
import org.jgroups.protocols.pbcast.NAKACK2;
import org.jgroups.protocols.pbcast.STABLE;
import org.jgroups.stack.IpAddress;
import org.jgroups.stack.Protocol;
import org.jgroups.util.DefaultThreadFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Single instance reached through getInstance(). connect() fills in the channel, dispatcher, lock
 * service and addresses. close() clears only the channel, fork channel and dispatcher. The master
 * flag starts as true, so a node that never connects is treated as master.
 */
public class ClusterManager {

    private static Logger                        LOGGER                        = LoggerFactory
            .getLogger(ClusterManager.class);

    /** The Channel */
    private JChannel                             channel                       = null;

    /** The lock channel */
    private ForkChannel                          lockChannel                   = null;

    /** The dispatcher */
    private MessageDispatcher                    dispatcher                    = null;

    /** Flag indicating if this system is the master server for the cluster */
    private boolean                              master                        = true;

    /** Address of current master server */
    private Address                              masterAddress                 = null;

    /** The local server's address */
    private Address                              myAddress                     = null;

    /** The initial list of members that are active */
    private List<ActiveSystemVO>                 initialMembers                = null;

    /** The amount of time to wait before timing out peers */
    private long                                 heartbeatTimeoutInMillis      = 300000;

    /** The last good view received */
    private View                                 lastGoodView                  = null;

    /** The lock service */
    private LockService                          lockService                   = null;

    /** The view/master change lock */
    private ReentrantReadWriteLock               viewChangeLock                = new ReentrantReadWriteLock();

    /* Cluster name, also used when generating the cluster encryption key */
    private static final String                  CLUSTER_ID                    = "GoAnywhereCluster";

    /* Numeric parameter passed to the cluster encryption key generation */
    private static final int                     KEY_GENERATION_PARAMETER      = 9535;

    /**
     * Private so that the holder class below creates the only instance.
     */
    private ClusterManager() {}

    /**
     * Lazy holder: the JVM initializes this nested class, and so builds INSTANCE, on the first
     * getInstance() call, and class initialization runs exactly once even when threads race.
     */
    private static class GoAnywhereChannelManagerHolder {

        public static final ClusterManager INSTANCE = new ClusterManager();

    }

    public static final ClusterManager getInstance() {

        return GoAnywhereChannelManagerHolder.INSTANCE;

    }

    /**
     * Read only when getFDAllProtocol() builds the stack during connect(), so a new value has no
     * effect on a channel that is already connected.
     */
    public void setHeartbeatTimeoutInMillis(long heartbeatTimeoutInMillis) {

        this.heartbeatTimeoutInMillis = heartbeatTimeoutInMillis;

    }

    /**
     * Must be set before connect(). getTCPPingProtocol() loops over this list while building the
     * stack, so a null list there throws NullPointerException. An empty list gives TCPPING no
     * hosts to probe.
     */
    public void setInitialMembers(List<ActiveSystemVO> initialMembers) {

        this.initialMembers = initialMembers;

    }

    /**
     * Null before connect() and again after close().
     */
    public JChannel getChannel() {

        return channel;

    }

    /**
     * connect() sets this to the first view it receives. setLastGoodView lets other code replace
     * it, and close() leaves it unchanged.
     */
    public View getLastGoodView() {

        return lastGoodView;

    }

    public void setLastGoodView(View lastGoodView) {

        this.lastGoodView = lastGoodView;

    }

    /**
     * Returns null, not an empty list, when there is no channel or the channel has no view yet, so
     * callers must check for null.
     */
    public List<Address> getMembers() {

        if (channel != null) {

            View view = channel.getView();

            if (view != null) {

                return view.getMembers();

            }

        }

        return null;

    }

    /**
     * Compares the given name with each current member's toString() and returns the first match.
     * The result is empty when this node is not connected or no member matches. The isConnected()
     * check keeps the loop from touching a null channel.
     */
    public Optional<Address> getMemberAddress(String memberName) {

        if (isConnected()) {

            for (Address addr : channel.getView().getMembers()) {

                if (addr.toString().equals(memberName)) {
                    return Optional.of(addr);
                }

            }

        }

        return Optional.empty();

    }

    public MessageDispatcher getDispatcher() {

        return dispatcher;

    }

    /**
     * Reads master under the read lock, so the read waits while any holder of viewChangeLock's
     * write lock (see getViewChangeLock) is updating master state.
     */
    public boolean isMaster() {

        try {

            viewChangeLock.readLock().lock();

            return master;

        } finally {

            viewChangeLock.readLock().unlock();

        }

    }

    /**
     * Points masterAddress at this node's own address. myAddress stays null until connect() has
     * stored the channel address, so calling this earlier sets masterAddress to null.
     */
    public void setAsMaster() {

        this.master = true;
        this.masterAddress = myAddress;

    }

    /**
     * True only while a channel exists and reports itself connected. It is false before connect()
     * and after close() sets the channel to null.
     */
    public boolean isConnected() {

        if (channel != null && channel.isConnected()) {

            return true;

        }

        return false;

    }

    public Address getMyAddress() {
        return myAddress;
    }

    public void connect() throws Exception {

        // Started before any channel or membership listener is created. close() shuts it down
        // again.
        ViewChangeRuntime.getInstance()
                .start();

        // JGroups stacks a protocol list from the first element, the TCP transport at the bottom,
        // up to the last. The order of the adds below is therefore the stack order. The capacity
        // of 14 covers the main protocols, and FORK is a fifteenth entry added on top.
        List<Protocol> protocols = new ArrayList<Protocol>(14);

        protocols.add(getTCPProtocol());
        protocols.add(getTCPPingProtocol());
        protocols.add(getFDSockProtocol());
        protocols.add(getFDAllProtocol());
        protocols.add(getVerifySuspectProtocol());
        protocols.add(getEncryptProtocol());
        protocols.add(getNakackProtocol());
        protocols.add(getUnicastProtocol());
        protocols.add(getStableProtocol());
        protocols.add(getAuthProtocol());
        protocols.add(getGMSProtocol());
        protocols.add(getMfcProtocol());
        protocols.add(getUfcProtocol());
        protocols.add(getFrag2Protocol());

        // FORK sits on top so that the ForkChannel created after connect can run its own protocols
        // over this same stack.
        protocols.add(getForkProtocol());

        // The logical name has to be set before connect(). getMemberAddress matches nodes by the
        // member string this name produces.
        channel = new JChannel(protocols);

        channel.setName(SystemInfo.getName());
        channel.setStats(false);
        channel.getProtocolStack()
                .enableStats(false);

        // Messages this node sends are not delivered back to its own receiver.
        channel.setDiscardOwnMessages(true);

        // The receiver and membership listener are attached before connect(), so they are in place
        // when the first view and the first messages arrive. Async dispatching handles incoming
        // requests off the receiving thread.
        dispatcher = new MessageDispatcher(channel, new ClusterMessageReceiver());
        dispatcher.setMembershipListener(new ClusterMembershipListener());
        dispatcher.asyncDispatching(true);

        channel.connect(CLUSTER_ID);

        // Lock traffic runs over the connected main channel through its own fork stack containing
        // only CENTRAL_LOCK. It shares the transport, encryption and authentication below FORK but
        // stays apart from dispatcher messages.
        lockChannel = new ForkChannel(channel, "cluster_locking", "cluster_locking_ch", getCentralLockProtocol());
        lockChannel.connect(CLUSTER_ID + "_LOCK");

        // getLock() depends on this. Before connect() the lockService field is null.
        lockService = new LockService(lockChannel);

        // The view's creator is taken as master. For the first node up, the view names itself as
        // creator. A node that joins later sees the existing coordinator as creator and so becomes
        // a non-master.
        View view = channel.getView();
        lastGoodView = view;
        masterAddress = view.getCreator();

        myAddress = channel.getAddress();

        // When this node's channel address is the creator's address, it becomes master and sends a
        // cluster-started alert naming itself as master and listing every member of the view.
        if (channel.getAddress() == masterAddress) {

            master = true;
            List<String> masterNames = new ArrayList<String>();
            masterNames.add(masterAddress.toString());
            SystemAlertWorker.getInstance()
                    .alertClusterChanged(AlertClusterChangedEmailType.CLUSTER_STARTED, masterNames,
                            masterAddress.toString(), view.getMembers());

        } else {

            master = false;

        }

    }

    /**
     * Binds to the configured cluster address and port. A port range of 0 stops JGroups from
     * trying higher ports, so a port that is taken makes connect() fail instead of moving to
     * another port. Both thread factories create daemon threads, and diagnostics are switched off.
     */
    private TCP getTCPProtocol() throws UnknownHostException {

        TCP tcp = new TCP();
        tcp.setValue("bind_addr", InetAddress.getByName(SystemInfo.getClusterBindAddress()));
        tcp.setValue("bind_port", SystemInfo.getClusterBindPort());
        tcp.setPortRange(0);
        tcp.enableStats(false);
        tcp.setValue("enable_diagnostics", false);

        tcp.setThreadPoolThreadFactory(new DefaultThreadFactory("cluster-default", true));

        tcp.setInternalThreadPoolThreadFactory(new DefaultThreadFactory("cluster-oob", true));

        return tcp;

    }

    /**
     * Added only to the fork stack created in connect(), not to the main protocol list.
     */
    private CENTRAL_LOCK getCentralLockProtocol() {

        CENTRAL_LOCK lock = new CENTRAL_LOCK();
        lock.enableStats(false);

        return lock;

    }

    /**
     * Builds the discovery list from initialMembers as one resolved host plus that member's port
     * per entry. An unresolvable host throws UnknownHostException and aborts connect(). The
     * IpAddress wrapper is unwrapped again to get the resolved InetAddress. A port range of 0
     * means only each member's exact port is probed.
     */
    private TCPPING getTCPPingProtocol() throws UnknownHostException {

        TCPPING tcpping = new TCPPING();
        tcpping.enableStats(false);

        List<InetSocketAddress> addrs = new ArrayList<InetSocketAddress>();

        for (ActiveSystemVO member : initialMembers) {

            IpAddress addr = new IpAddress(InetAddress.getByName(member.getAddress()), member.getPort());
            addrs.add(new InetSocketAddress(addr.getIpAddress(), member.getPort()));

        }

        tcpping.initialHosts(addrs);
        tcpping.setPortRange(0);

        return tcpping;

    }

    private FD_SOCK getFDSockProtocol() {

        FD_SOCK sock = new FD_SOCK();
        sock.enableStats(false);

        return sock;

    }

    /**
     * A peer is suspected once no heartbeat has been seen for heartbeatTimeoutInMillis. With the
     * default of 300000 ms and the 5000 ms interval, that is 60 missed heartbeats. VERIFY_SUSPECT,
     * placed just above, then checks the suspect again before membership is changed.
     */
    private FD_ALL getFDAllProtocol() {

        FD_ALL all = new FD_ALL();
        all.enableStats(false);

        /*
         * Amount of time timeout peer - this should be considerably larger that the heartbeat interval
         */
        all.setValue("timeout", heartbeatTimeoutInMillis);

        /*
         * How often to send heartbeats and check last seen time
         */
        all.setValue("interval", 5000);

        return all;

    }

    private VERIFY_SUSPECT getVerifySuspectProtocol() {

        VERIFY_SUSPECT suspect = new VERIFY_SUSPECT();
        suspect.enableStats(false);

        return suspect;

    }

    private NAKACK2 getNakackProtocol() {

        NAKACK2 nakack = new NAKACK2();
        nakack.enableStats(false);

        return nakack;

    }

    private UNICAST3 getUnicastProtocol() {

        UNICAST3 unicast = new UNICAST3();
        unicast.enableStats(false);

        return unicast;

    }

    private STABLE getStableProtocol() {

        STABLE stable = new STABLE();

        stable.enableStats(false);

        return stable;

    }

    /**
     * Each joining node presents ClusterAPI.getAuthenticationID() as a SimpleToken, and the
     * coordinator rejects a join whose token value differs. All nodes must therefore return the
     * same ID.
     */
    private AUTH getAuthProtocol() throws CryptoException, UnsupportedEncodingException {

        AUTH auth = new AUTH();

        auth.enableStats(false);

        SimpleToken token = new SimpleToken();

        token.setAuthValue(ClusterAPI.getAuthenticationID());

        auth.setAuthToken(token);

        return auth;

    }

    /**
     * A join waits 3000 ms for the coordinator's response. Both setter spellings are used to stop
     * the local address being printed on connect.
     */
    private GMS getGMSProtocol() {

        GMS gms = new GMS();

        gms.enableStats(false);
        gms.setJoinTimeout(3000);

        gms.setPrintLocalAddr(false);
        gms.setPrintLocalAddress(false);

        return gms;

    }

    private MFC getMfcProtocol() {

        MFC mfc = new MFC();
        mfc.enableStats(false);

        return mfc;

    }

    private UFC getUfcProtocol() {

        UFC ufc = new UFC();
        ufc.enableStats(false);

        return ufc;

    }

    private FORK getForkProtocol() {

        FORK fork = new FORK();

        fork.enableStats(false);

        return fork;

    }

    private FRAG2 getFrag2Protocol() {

        FRAG2 frag = new FRAG2();
        frag.enableStats(false);

        return frag;

    }

    /**
     * Derives an AES key from the cluster name, KEY_GENERATION_PARAMETER and the salt that
     * ClusterAPI.getEncryptionKeySalt() returns. Every member must derive the same bytes, or
     * members cannot decrypt each other's messages, so the salt must match on all nodes.
     */
    private SYM_ENCRYPT getEncryptProtocol() throws NoSuchAlgorithmException, InvalidKeySpecException, CryptoException {

        SYM_ENCRYPT encrypt = new SYM_ENCRYPT();
        encrypt.enableStats(false);

        byte[] secretKeyBytes = CryptoUtilities.generateKey(CLUSTER_ID, KEY_GENERATION_PARAMETER, ClusterAPI.getEncryptionKeySalt());

        SecretKeySpec secretKey = new SecretKeySpec(secretKeyBytes, "AES");

        encrypt.setSecretKey(secretKey);

        return encrypt;

    }

    /**
     * Shuts down the view-change runtime first, then closes the lock fork before the main channel
     * it runs over, and stops the dispatcher last. Each reference is set to null, so a second
     * close() only repeats the runtime shutdown. lockService, myAddress and master keep their old
     * values.
     */
    public void close() {

        ViewChangeRuntime.getInstance()
                .shutdown();

        if (dispatcher != null || channel != null) {

            LOGGER.info(ClusterManagerMessages.getSystemString("info.clusterCloseStart"));

            if (lockChannel != null) {
                lockChannel.close();

                lockChannel = null;
            }

            if (channel != null) {

                channel.close();

                channel = null;

            }

            if (dispatcher != null) {

                dispatcher.stop();

                dispatcher = null;

            }

            LOGGER.info(ClusterManagerMessages.getSystemString("info.clusterCloseStop"));

        }

    }

    public void start() throws Exception {

        // No stored records arrives as NoDataFoundException, which is turned into an empty list so
        // the size checks below work unchanged.
        List<ActiveSystemVO> activeSystems = null;

        try {

            activeSystems = SystemAPI.getActiveSystems(new SystemSession(), true);

        } catch (NoDataFoundException nd) {

            activeSystems = new ArrayList<ActiveSystemVO>();

        }

        // When clustering is disabled, nothing joins and isConnected() stays false. Because master
        // starts as true, such a node later cleans up stale records itself and registers with the
        // coordinator role.
        if (SystemInfo.isClusterEnabled()) {

            LOGGER.info(ClusterManagerMessages.getSystemString("info.autoConnectingCluster"));

            // An unlicensed feature logs a message pointing to license requests and throws
            // LicenseException, so start() stops before any record is read for cleanup or written.
            if (!ProductLicenseAPI.isFeatureLicensed(ProductFeature.CLUSTERING)) {

                String errMsg = MessageFormat.format(ClusterManagerMessages.getSystemString("error.featureNotLicensed"),
                        ProductLicenseMessages.getRequestLicenseString());

                LOGGER.error(errMsg);

                throw new LicenseException(MessageFormat.format(
                        ClusterManagerMessages.getSystemString("error.featureNotLicensedError"),
                        FeatureType.CLUSTERING.getName()));

            }

            // Only records flagged active become discovery hosts. For example, with A active and B
            // inactive, only A is given to TCPPING.
            List<ActiveSystemVO> initialSystems = new ArrayList<ActiveSystemVO>();

            for (ActiveSystemVO sys : activeSystems) {

                if (sys.isActive()) {

                    initialSystems.add(sys);

                }

            }

            // getInstance() returns this same object, so this sets the list that connect() reads
            // next.
            ClusterManager.getInstance()
                    .setInitialMembers(initialSystems);

            ClusterManager.getInstance()
                    .connect();

            LOGGER.info(ClusterManagerMessages.getSystemString("info.clusterConnected"));

        }

        // Stale-record cleanup: when connected, only the master does it; when not clustered, this
        // node does it itself; participants leave the table alone. Records are handled in list
        // order. A record still flagged active aborts start() with its name, and any inactive
        // records before it have already been deleted by then.
        if (activeSystems.size() > 0) {

            if (isConnected()) {

                if (isMaster()) {

                    LOGGER.info(ClusterManagerMessages.getSystemString("info.removingActiveSystemsForCoordinator"));

                    for (ActiveSystemVO sys : activeSystems) {

                        if (sys.isActive()) {

                            throw new Exception(MessageFormat.format(
                                    ClusterManagerMessages.getSystemString("error.activeSystemAlreadyLoaded"),
                                    sys.getName()));

                        } else {

                            removeActiveSystem(sys);

                        }

                    }

                }

            } else {

                LOGGER.info(ClusterManagerMessages.getSystemString("info.removingActiveSystems"));

                for (ActiveSystemVO sys : activeSystems) {

                    if (sys.isActive()) {

                        throw new Exception(MessageFormat.format(
                                ClusterManagerMessages.getSystemString("error.activeSystemAlreadyLoaded"), sys.getName()));

                    } else {

                        removeActiveSystem(sys);

                    }

                }

            }

        }

        if (isConnected()) {

            /*
             * If we're connected, make sure that we can access critical shared
             * folders
             */
            boolean secureMailEnabled = SecureMailSettings.getInstance()
                    .isEnabled();

            // The three feature flags are read once and reused by the path checks and the
            // probe-file step, so both phases agree on which folders apply.
            boolean goDriveEnabled = GoDriveSettings.getInstance()
                    .isEnabled();

            boolean secureFormsEnabled = SecureFormsSettings.getInstance()
                    .isEnabled();

            /*
             * Make sure log directory is valid absolute folder path
             */
            validateAbsoluteFolderPath(false, false, false, false, false, "Logs Directory", LogManagerSettings.getInstance()
                    .getLogsDirectorySetting(), true);

            /*
             * Make sure packages directory is valid absolute path
             */
            if (secureMailEnabled) {

                // Checked only when secure mail is enabled. Of the optional path kinds, only agent
                // paths are allowed here.
                validateAbsoluteFolderPath(true, false, false, false, false, "Packages Directory",
                        DPASettings.getCurrentSettings()
                                .getPackagesDirectorySetting(),
                        true);

            }

            /*
             * Make sure documents directory is valid absolute path
             */
            validateAbsoluteFolderPath(false, false, false, false, false, "Documents Directory", DPASettings.getCurrentSettings()
                    .getDocumentsDirectorySetting(), true);

            /*
             * Make sure webdocs, projects and workspace directories are valid absolute paths
             */
            for (DomainVO domain : DomainAPI.getDomains()) {

                // WebDocs folders allow every optional path kind, while the projects and workspace
                // folders allow none. The description includes the domain name, so a failure
                // message says which domain is wrong.
                validateAbsoluteFolderPath(true, true, true, true, true,
                        "WebDocs Directory for '" + domain.getName() + "' domain", domain.getWebDocsSetting(), true);

                validateAbsoluteFolderPath(false, false, false, false, false,
                        "Projects Directory for '" + domain.getName() + "' domain", domain.getProjectsDirectorySetting(), true);

                validateAbsoluteFolderPath(false, false, false, false, false,
                        "Workspace Directory for '" + domain.getName() + "' domain", domain.getWorkspaceDirectorySetting(), true);

            }

            /*
             * Make sure godrive volume path is a valid absolute path
             */
            validateAbsoluteFolderPath(true, true, false, false, true, "GoDrive Volume",
                    GoDriveAPI.getVolume()
                            .getPath(),
                    goDriveEnabled);

            /*
             * Make sure index directory is valid absolute path
             */
            validateAbsoluteFolderPath(false, false, false, false, false, "Index Directory", DPASettings.getCurrentSettings()
                    .getIndexDirectorySetting(), true);

            /*
             * Make sure monitors directory is valid absolute path
             */
            validateAbsoluteFolderPath(false, false, false, false, false, "Monitors Directory", DPASettings.getCurrentSettings()
                    .getMonitorsDirectorySetting(), true);

            /*
             * Validate secure forms directory
             */
            if (secureFormsEnabled) {

                // Checked only when secure forms are enabled, with no optional path kinds allowed.
                validateAbsoluteFolderPath(false, false, false, false, false, "Secure Forms Directory", SecureFormsSettings.getInstance()
                        .getFormsDirectorySetting(), true);

            }

            /*
             * Check Addon Workspace Directory exists on ALL cluster members
             */
            if (!DPASettings.getCurrentSettings()
                    .getAddonWorkspaceDirectory()
                    .exists()) {

                // This folder is only checked for existence. A missing folder stops a
                // participant's start(), but the master only logs a warning and continues.
                String errorMessage = MessageFormat.format(ClusterManagerMessages.getSystemString("error.pathNotAccessible"),
                        "SMS Workspace Directory", DPASettings.getCurrentSettings()
                                .getAddonWorkspaceDirectorySetting());

                if (!isMaster()) {

                    throw new Exception(errorMessage);

                }

                LOGGER.warn(errorMessage);

            }

            /*
             * check Software Library
             */
            String libraryDir = SettingsAPI.getLibrarySettings()
                    .getLibraryDirectorySetting();

            // An empty library setting skips this check, and also skips the library probe file
            // written further down.
            if (!StringUtilities.isEmpty(libraryDir)) {

                validateAbsoluteFolderPath(true, false, false, false, false, "Software Library", libraryDir, true);

            }

            // Only participants write probe files, and the coordinator is asked to read them. The
            // base name is this node's trimmed name, an underscore, the current time in
            // milliseconds and ".tmp", for example node2_123456.tmp.
            if (!isMaster()) {

                /*
                 * Create temporary files in the shared folders and ask the
                 * cluster coordinator to confirm that it can access them. If
                 * the coordinator cannot access them, this generates an error.
                 */
                String tmpFilename = SystemInfo.getName()
                        .trim()
                        + "_" + System.currentTimeMillis() + ".tmp";

                // Each reference stays null until its file is written, so the finally block
                // deletes exactly the probes that were created, even when a later step throws.
                File tmpLogFile = null;
                BaseFile tmpPackageFile = null;
                File tmpDocumentsFile = null;
                List<BaseFile> tmpWebDocsFiles = new ArrayList<BaseFile>();
                File tmpIndexFile = null;
                BaseFile tmpGoDriveFile = null;
                List<File> tmpProjectFiles = new ArrayList<File>();
                List<File> tmpWorkspaceFiles = new ArrayList<File>();
                File tmpMonitorFile = null;
                File tmpSecureFormsFile = null;
                File tmpLibraryFile = null;

                // Each flag below is set true only after the matching probe has been written,
                // telling the coordinator which folders to look in.
                boolean validateGoDriveIndex = false;

                boolean validatePackages = false;
                boolean validateProjects = false;
                boolean validateWorkspaces = false;
                boolean validateGoDriveShare = false;
                boolean validateSecureForms = false;
                boolean validateLibrary = false;
                boolean validateMonitor = false;

                try {

                    // generateFile throws if a file of that name already exists or cannot be
                    // written. That aborts the handshake, and only the cleanup in finally runs.
                    tmpLogFile = generateFile(LogManagerSettings.getInstance()
                            .getLogsDirectorySetting(), tmpFilename);
                    boolean validateLogsFile = true;

                    if (secureMailEnabled) {

                        tmpPackageFile = generateNetworkSharesFile(DPASettings.getCurrentSettings()
                                .getPackagesDirectorySetting(), tmpFilename);
                        /*
                         * Have the coordinator check the packages directory
                         */
                        validatePackages = true;

                    }

                    tmpDocumentsFile = generateFile(DPASettings.getCurrentSettings()
                            .getDocumentsDirectorySetting(), tmpFilename);
                    boolean validateDocumentsFile = true;
                    // WebDocs validation starts true and is switched off by any one domain whose
                    // share produces no file. For example, with domains east and west where west
                    // is an agent path, the coordinator skips the WebDocs check for both domains.
                    boolean validateWebDocsFiles = true;

                    for (DomainVO domain : DomainAPI.getDomains()) {

                        // The domain name is put directly in front of the base name with no
                        // separator. Domain east thus writes eastnode2_123456.tmp, keeping each
                        // domain's probe distinct when folders are shared.
                        BaseFile tmpFile = generateNetworkSharesFile(domain.getWebDocsSetting(), domain.getName() + tmpFilename);

                        tmpWebDocsFiles.add(tmpFile);

                        // No file is created for agent paths or shares using
                        // the logged-in user's credentials, so skip validation
                        if (tmpFile == null)
                            validateWebDocsFiles = false;

                        // The projects and workspace flags become true as soon as one domain
                        // exists. With no domains they stay false and those folders are not
                        // checked.
                        tmpProjectFiles.add(generateFile(domain.getProjectsDirectorySetting(), domain.getName() + tmpFilename));

                        validateProjects = true;

                        tmpWorkspaceFiles.add(generateFile(domain.getWorkspaceDirectorySetting(), domain.getName() + tmpFilename));

                        validateWorkspaces = true;

                    }

                    // The share probe and the index probe are written only when that drive feature
                    // is enabled.
                    if (goDriveEnabled) {

                        tmpGoDriveFile = generateNetworkSharesFile(GoDriveAPI.getVolume()
                                .getPath(), tmpFilename);
                        validateGoDriveShare = true;

                        tmpIndexFile = generateFile(DPASettings.getCurrentSettings()
                                .getIndexDirectorySetting(), tmpFilename);
                        validateGoDriveIndex = true;

                    }

                    tmpMonitorFile = generateFile(DPASettings.getCurrentSettings()
                            .getMonitorsDirectorySetting(), tmpFilename);

                    validateMonitor = true;

                    if (secureFormsEnabled) {

                        tmpSecureFormsFile = generateFile(SecureFormsSettings.getInstance()
                                .getFormsDirectorySetting(), tmpFilename);

                        validateSecureForms = true;

                    }

                    // Uses the same empty-setting test as the library path check above, so the
                    // probe is written only when that check ran.
                    if (!StringUtilities.isEmpty(SettingsAPI.getLibrarySettings()
                            .getLibraryDirectorySetting())) {

                        tmpLibraryFile = generateFile(SettingsAPI.getLibrarySettings()
                                .getLibraryDirectorySetting(), tmpFilename);
                        validateLibrary = true;

                    }

                    // Only the base file name and the flags are sent. Domain probes carry the
                    // domain name in front of that base name.
                    WorkerResponse response = SystemWorkerDispatcher.sendValidateParticipantMessage(tmpFilename,
                            validatePackages, validateLogsFile, validateDocumentsFile, validateWebDocsFiles,
                            validateGoDriveShare, validateGoDriveIndex, validateProjects, validateWorkspaces, validateMonitor,
                            validateSecureForms, validateLibrary);

                    // An ERROR response that carries an exception rethrows it and aborts start().
                    // An ERROR without an exception falls through. Any other status logs the
                    // summary of the message, if one is present.
                    if (response.getStatus()
                            .equals(WorkerResponse.WorkerStatus.ERROR)) {

                        if (response.getException() != null) {

                            throw response.getException();

                        }

                    } else if (response.getMessage() != null) {

                        LOGGER.info(response.getMessage()
                                .getSummary());

                    }

                    /*
                     * At this point, we are connected, so query the existing
                     * members for their connected agents.
                     */
                    try {

                        // The agent and SAML lookups are best effort. A failure in either is
                        // logged and start() continues.
                        WorkerResponse wr = SystemWorkerDispatcher.getConnectedAgents();

                        List<ConnectedAgent> agents = (List<ConnectedAgent>) wr.getValue();

                        for (ConnectedAgent agent : agents) {

                            AgentConnectionManager.getInstance()
                                    .addConnectedAgent(agent);

                        }

                    } catch (Exception e) {

                        LOGGER.error("Error retrieving connected agents from other nodes", e);

                    }

                    /*
                     * Finally, let's populate the SAML cache. The coordinator
                     * is only asked for the caches that are enabled, and the
                     * call is skipped altogether if both are disabled.
                     */
                    boolean ensureAdminCache = !SystemProperty.DISABLE_ADMIN_SAML_ID_CACHING.isTrue();

                    // The coordinator is asked only for the caches not disabled by system
                    // properties. When both are disabled, no request is made.
                    boolean ensureWebCache = !SystemProperty.DISABLE_WEB_CLIENT_SAML_ID_CACHING.isTrue();

                    if (ensureAdminCache || ensureWebCache) {

                        try {

                            WorkerResponse wr = SystemWorkerDispatcher.populateSAMLIDCache(ensureAdminCache, ensureWebCache);

                            // The map holds admin assertions under key 0 and web-user assertions
                            // under key 1. A requested key with no list throws inside the try and
                            // is logged like any other failure.
                            Map<Integer, List<ExpiringAssertion>> cacheMap = (Map<Integer, List<ExpiringAssertion>>) wr.getValue();

                            if (ensureAdminCache) {

                                List<ExpiringAssertion> adminAssertions = cacheMap.get(0);

                                for (ExpiringAssertion ea : adminAssertions) {

                                    SAMLAssertionCache.getAdminInstance()
                                            .put(ea);

                                }

                            }

                            if (ensureWebCache) {

                                List<ExpiringAssertion> webAssertions = cacheMap.get(1);

                                for (ExpiringAssertion ea : webAssertions) {

                                    SAMLAssertionCache.getWebUserInstance()
                                            .put(ea);

                                }

                            }

                        } catch (Exception e) {

                            LOGGER.error("Error retrieving SAML Assertion ID Cache from coordinator", e);

                        }

                    }

                } finally {

                    // Runs whether the handshake succeeded or threw, logging and deleting each
                    // probe that was created. Null entries in the per-domain lists come from
                    // skipped shares.
                    String msg = ClusterManagerMessages.getSystemString("info.deletingTempFile");

                    if (tmpLogFile != null) {

                        String finalMsg = MessageFormat.format(msg, tmpLogFile.getPath());
                        LOGGER.info(finalMsg);
                        tmpLogFile.delete();

                    }

                    if (tmpPackageFile != null) {

                        String finalMsg = MessageFormat.format(msg, tmpPackageFile.getPath());
                        LOGGER.info(finalMsg);
                        tmpPackageFile.delete();

                    }

                    if (tmpDocumentsFile != null) {

                        String finalMsg = MessageFormat.format(msg, tmpDocumentsFile.getPath());
                        LOGGER.info(finalMsg);
                        tmpDocumentsFile.delete();

                    }

                    for (BaseFile bf : tmpWebDocsFiles) {

                        if (bf != null) {

                            String finalMsg = MessageFormat.format(msg, bf.getPath());
                            LOGGER.info(finalMsg);
                            bf.delete();

                        }

                    }

                    if (tmpGoDriveFile != null) {

                        String finalMsg = MessageFormat.format(msg, tmpGoDriveFile.getPath());
                        LOGGER.info(finalMsg);
                        tmpGoDriveFile.delete();

                    }

                    if (tmpIndexFile != null) {

                        String finalMsg = MessageFormat.format(msg, tmpIndexFile.getPath());
                        LOGGER.info(finalMsg);
                        tmpIndexFile.delete();

                    }

                    for (File f : tmpProjectFiles) {

                        if (f != null) {

                            String finalMsg = MessageFormat.format(msg, f.getPath());
                            LOGGER.info(finalMsg);
                            f.delete();

                        }

                    }

                    for (File f : tmpWorkspaceFiles) {

                        if (f != null) {

                            String finalMsg = MessageFormat.format(msg, f.getPath());
                            LOGGER.info(finalMsg);
                            f.delete();

                        }

                    }

                    if (tmpMonitorFile != null) {

                        String finalMsg = MessageFormat.format(msg, tmpMonitorFile.getPath());
                        LOGGER.info(finalMsg);
                        tmpMonitorFile.delete();

                    }

                    if (tmpSecureFormsFile != null) {

                        String finalMsg = MessageFormat.format(msg, tmpSecureFormsFile.getPath());
                        LOGGER.info(finalMsg);
                        tmpSecureFormsFile.delete();

                    }

                    if (tmpLibraryFile != null) {

                        String finalMsg = MessageFormat.format(msg, tmpLibraryFile.getPath());
                        LOGGER.info(finalMsg);
                        tmpLibraryFile.delete();

                    }

                }

            }

            /*
             * Switch to the global log file
             */
            String globalLogPath = Log4jInitializer.getGlobalLogFile(SystemInfo.getName())
                    .getPath();

            // Every connected node, master included, moves its logging to the global log file that
            // Log4jInitializer derives from this node's name.
            String msg = MessageFormat.format(ClusterManagerMessages.getSystemString("info.switchingGlobalLog"), globalLogPath);

            LOGGER.info(msg);

            Log4jInitializer.reloadFileSystemAppender(globalLogPath);

        }

        // This node's record is built with active set to false and the participant role. It
        // becomes coordinator when isMaster() is true, which includes nodes that never connected.
        ActiveSystemVO activeSystem = new ActiveSystemVO();

        activeSystem.setAddress(SystemInfo.getClusterBindAddress());
        activeSystem.setName(SystemInfo.getName());
        activeSystem.setPort(SystemInfo.getClusterBindPort());
        activeSystem.setActive(false);

        activeSystem.setRole(ActiveSystemRole.PARTICIPANT);

        if (isMaster()) {
            activeSystem.setRole(ActiveSystemRole.COORDINATOR);
        }

        /*
         * Get all active systems
         */
        List<ActiveSystemVO> servers = null;

        // The other records are read before this node's own record is inserted, so the list does
        // not contain it. As before, no rows becomes an empty list.
        try {

            servers = SystemAPI.getActiveSystems(new SystemSession(), false);

        } catch (NoDataFoundException te) {

            servers = new ArrayList<ActiveSystemVO>();

        }

        /*
         * Register this server role within the system
         */
        SystemAPI.insert(new SystemSession(), activeSystem);

        if (isConnected()) {

            // A connected master expects no remaining records after the cleanup above. If any
            // exist, it deletes the record it just inserted and throws, leaving the table as it
            // was found.
            if (isMaster()) {

                /*
                 * Make sure there are no other active systems at this point,
                 * otherwise remove the ActiveSystem that we just added and
                 * throw an exception
                 */
                if (servers.size() > 0) {

                    SystemAPI.delete(new SystemSession(), activeSystem);

                    throw new Exception(ClusterManagerMessages.getSystemString("error.unexpectedActiveSystem"));

                }

            }

        }

        // The record is handed to ActiveSystemLocker and execute() runs as the last step of
        // start().
        ActiveSystemLocker.getInstance()
                .setActiveSystem(activeSystem);

        ActiveSystemLocker.getInstance()
                .execute();

    }

    /**
     * Logs the start, deletes the record, then logs success. A failed delete logs a failure
     * message and rethrows the original exception, so start() stops at the first record that
     * cannot be removed.
     */
    private static void removeActiveSystem(ActiveSystemVO vo) throws Exception {

        String removingSystem = MessageFormat.format(ClusterManagerMessages.getSystemString("info.deleteActiveSystemStart"),
                vo.getName());

        LOGGER.info(removingSystem);

        try {

            SystemAPI.delete(new SystemSession(), vo);

        } catch (Exception e) {

            removingSystem = MessageFormat.format(ClusterManagerMessages.getSystemString("error.deleteActiveSystemFailed"),
                    vo.getName());

            LOGGER.error(removingSystem);

            throw e;

        }

        removingSystem = MessageFormat.format(ClusterManagerMessages.getSystemString("info.deleteActiveSystemSuccess"),
                vo.getName());

        LOGGER.info(removingSystem);

    }

    /**
     * Returns true when any member of the current view compares equal to the given address with
     * compareTo. Returns false when not connected.
     */
    public boolean isAddressActive(Address address) {

        if (isConnected()) {

            for (Address addr : channel.getView().getMembers()) {

                if (addr.compareTo(address) == 0) {

                    return true;

                }

            }

        }

        return false;

    }

    /**
     * Delegates the check to SystemUtilities.validateSharedFolder with the five allow flags and
     * returns quietly if it passes. A failure throws only on a participant with sharedRequired
     * set; otherwise it logs a warning. For example, the drive volume passes goDriveEnabled as
     * sharedRequired, so with that feature off even a participant only warns.
     */
    private void validateAbsoluteFolderPath(boolean allowAgentPath, boolean allowNetworkSharesPath, boolean allowLocalPath, boolean allowUNCPath,
            boolean allowRelativePaths, String sharedDescription, String sharedPath, boolean sharedRequired) throws Exception {

        if (SystemUtilities.validateSharedFolder(allowAgentPath, allowNetworkSharesPath, allowLocalPath, allowUNCPath, allowRelativePaths,
                sharedPath))
            return;

        /*
         * A required folder that fails validation is an error on participants
         * and only a warning on the coordinator
         */
        if (!isMaster() && sharedRequired) {

            String msg = MessageFormat.format(ClusterManagerMessages.getSystemString("error.pathNotAbsolute"), sharedDescription,
                    sharedPath);

            throw new Exception(msg);

        } else {

            String msg = MessageFormat.format(ClusterManagerMessages.getSystemString("warn.pathNotAbsolute"), sharedDescription,
                    sharedPath);

            LOGGER.warn(msg);

        }

    }

    /**
     * Never overwrites: an existing file of the same name throws. The content is a localized line
     * carrying this node's name, encoded with the platform default charset. An IOException is
     * rethrown wrapped with the file's path, and the stream is closed in finally.
     */
    private File generateFile(String directory, String name) throws Exception {

        File f = new File(directory, name);

        String log = MessageFormat.format(ClusterManagerMessages.getSystemString("info.creatingTempFile"), name, directory);

        LOGGER.info(log);

        if (f.exists()) {

            throw new Exception(MessageFormat.format(ClusterManagerMessages.getSystemString("error.tempFileAlreadyExists"), name, directory));

        }

        FileOutputStream fos = null;

        try {

            fos = new FileOutputStream(f);
            fos.write(MessageFormat.format(ClusterManagerMessages.getSystemString("text.tempFile"), SystemInfo.getName()).getBytes());

        } catch (IOException e) {

            throw new Exception(MessageFormat.format(ClusterManagerMessages.getSystemString("error.creatingTempFile"), f.getPath()), e);

        } finally {

            if (fos != null)
                fos.close();

        }

        return f;

    }

    /**
     * Returns null without writing for agent paths and for network-share resources set to use the
     * logged-in user's credentials; callers treat null as "skip this check". Any other directory
     * is resolved through FileSystemUtilities and gets the same probe text as generateFile. An
     * existing file still throws, and a write error names the parent folder.
     */
    private BaseFile generateNetworkSharesFile(String directory, String name) throws Exception {

        BaseFile f = null;

        if (FileSystemUtilities.isAgentPath(directory)) {

            String msg = MessageFormat.format(ClusterManagerMessages.getSystemString("warn.resolveAgentFile"), directory);

            LOGGER.warn(msg);

            return f;

        }

        if (FileSystemUtilities.isNetworkSharesPath(directory)) {

            SMBResource res = FileSystemUtilities.getResourceFromPath(directory, new int[] { -1 });

            boolean useCurrentUser = false;

            // An empty credentials setting counts as false, so only an explicit true value skips
            // the probe.
            if (!StringUtilities.isEmpty(res.getUseLoggedInUserCredentials())) {

                useCurrentUser = StringUtilities.parseBoolean(res.getUseLoggedInUserCredentials());

            }

            if (useCurrentUser) {

                String msg = MessageFormat.format(ClusterManagerMessages.getSystemString("info.skippingValidationTempFile"),
                        directory);

                LOGGER.info(msg);

                return f;

            }

        }

        String msg = MessageFormat.format(ClusterManagerMessages.getSystemString("info.creatingTempFile"), name, directory);

        LOGGER.info(msg);

        BaseFile parent = FileSystemUtilities.resolveFile(-1, directory, null);

        f = parent.resolve(name);

        if (f.exists()) {

            throw new Exception(MessageFormat.format(ClusterManagerMessages.getSystemString("error.tempFileAlreadyExists"), name, directory));

        }

        OutputStream fos = null;

        try {

            fos = f.getOutputStream();
            fos.write(MessageFormat.format(ClusterManagerMessages.getSystemString("text.tempFile"), SystemInfo.getName()).getBytes());

        } catch (IOException e) {

            throw new Exception(MessageFormat.format(ClusterManagerMessages.getSystemString("error.creatingTempFile"), parent.getPath()),
                    e);

        } finally {

            if (fos != null)
                fos.close();

        }

        return f;

    }

    /**
     * Treats null as local. A non-null address matches only this node's own channel address.
     */
    public boolean isLocalAddress(Address addr) {
        return addr == null || (channel != null && channel.getAddress() != null && addr.compareTo(channel.getAddress()) == 0);
    }

    /**
     * Locks come from the CENTRAL_LOCK protocol in the fork stack. lockService is null until
     * connect() has run, so calling this earlier throws NullPointerException.
     */
    public Lock getLock(String name) {

        return lockService.getLock(name);

    }

    /**
     * Exposes the lock that isMaster() reads under. Code elsewhere can hold its write lock while
     * handling view or master changes, and isMaster() callers wait until it is released.
     */
    protected ReentrantReadWriteLock getViewChangeLock() {

        return viewChangeLock;

    }

}
