/*
 * Holds process-wide settings as static state: JVM and operating-system facts read from system
 * properties once when the class loads, plus mutable flags and values that other code sets through
 * the setters and reads back through the getters. These include the FIPS and restricted modes,
 * cluster binding and log level, system name, clock offset, start time, key validity, event
 * counter and GSS manager. The platform check isOS400 gates the environment-variable lookups
 * below. getNextEventId depends on setEventId having run first, because the counter starts out
 * null.
 */
package com.evtenia.dpa.util;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.PasswordHashAlgorithm;
import com.evtenia.dpa.jgroups.ClusterLogLevel;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import org.ietf.jgss.GSSManager;

/**
 * <p>Title: SystemInfo</p>
 * <p>Description: This class caches constants from system properties</p>
 *
 */
public class SystemInfo {

    /**
     * The system property that names the installation's home folder.
     */
    public static final String HOME_PROPERTY = "goanywhere.home";

    /**
     * Each of these constants is read once during class initialization in this textual order, so a
     * later System.setProperty call does not change them; the home-folder getter can use
     * HOME_PROPERTY because that compile-time constant is declared above.
     */
    public static final String OS_NAME = getOSName();
    public static final String OS_VERSION = getOSVersion();
    public static final String OS_ARCH = getOSArch();
    public static final String JAVA_VERSION = getJavaVersion();
    public static final String JAVA_VENDOR = getJavaVendor();
    public static final String JAVA_HOME = getJavaHome();
    public static final String TOMCAT_HOME = getTomcatHome();
    public static final String GOANYWHERE_HOME = getGoAnywhereHome();
    public static final String NEW_LINE = getNewLine();

    private static boolean RESTRICTED_MODE = false;
    private static boolean BC_FIPS_MODE = false;
    private static boolean RSA_FIPS_MODE = false;
    /**
     * Fixed value returned by getProviderName; nothing in this class changes it, whichever FIPS
     * flag is set.
     */
    private static String PROVIDER_NAME = "BCFIPS";
    private static String SYSTEM_NAME = "Default";
    private static String CLUSTER_BIND_ADDRESS = null;
    private static int CLUSTER_BIND_PORT = 0;
    private static boolean CLUSTER_ENABLED = false;
    /**
     * Starts at INFO, for which both cluster logging checks below return false.
     */
    private static ClusterLogLevel CLUSTER_LOG_LEVEL = ClusterLogLevel.INFO;
    private static GSSManager gssManager = null;
    private static final PasswordHashAlgorithm PASSWORD_HASH_ALGORITHM = PasswordHashAlgorithm.PBKDF2;
    private static final Locale ADMIN_INTERFACE_LOCALE = new Locale("en", "", "");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    private static boolean MASTER_ENCRYPTION_KEYS_VALID = true;
    /**
     * Milliseconds that currentTimeMillis adds to the system clock; zero until setTimestampOffset
     * is called.
     */
    private static long TIMESTAMP_OFFSET = 0;
    // Date representing the start time of GA Server
    private static long systemStartTime = 0;

    /**
     * Null until setEventId creates the counter, so setEventId must run before getNextEventId.
     */
    private static AtomicLong eventId = null;

    private static final String getOSName() {
        return System.getProperty("os.name");
    }

    private static final String getOSVersion() {
        return System.getProperty("os.version");
    }

    private static final String getOSArch() {
        return System.getProperty("os.arch");
    }

    private static final String getJavaVersion() {
        return System.getProperty("java.version");
    }

    private static final String getJavaVendor() {
        return System.getProperty("java.vendor");
    }

    private static final String getJavaHome() {
        return System.getProperty("java.home");
    }

    private static final String getTomcatHome() {
        return System.getProperty("catalina.home");
    }

    private static final String getGoAnywhereHome() {
        return System.getProperty(HOME_PROPERTY);
    }

    private static final String getNewLine() {
        return System.getProperty("line.separator");
    }

    public static boolean isOS400() {
        // Case-sensitive prefix match, unlike the Windows and Linux checks below, which lower-case
        // the name and look for the word anywhere in it.
        return OS_NAME.startsWith("OS/400");
    }

    public static boolean isWindows() {
        return OS_NAME.toLowerCase().contains("windows");
    }

    public static boolean isLinux() {
        return OS_NAME.toLowerCase().contains("linux");
    }

    public static boolean isIBMJVM() {
        // Prefix test on java.vendor, so a vendor string that contains IBM only later in the text
        // gives false.
        if (JAVA_VENDOR.startsWith("IBM")) {
            return true;
        }
        return false;
    }

    /**
     * On OS/400 reads GAS_SERIAL_NUMBER, falling back to GA_SERIAL_NUMBER when the first is empty
     * by StringUtilities.isEmpty; the result is trimmed and becomes an empty string when neither
     * is set. Other platforms get null, so null means not OS/400 and an empty string means OS/400
     * with no value.
     */
    public static String getSerialNumber() {
        if (isOS400()) {

            String sn = System.getenv("GAS_SERIAL_NUMBER"); //$NON-NLS-1$
            if (StringUtilities.isEmpty(sn)) {
                sn = System.getenv("GA_SERIAL_NUMBER"); //$NON-NLS-1$
            }
            return sn == null ? "" : sn.trim(); //$NON-NLS-1$
        } else {
            return null;
        }
    }

    /**
     * Same GAS_-then-GA_ lookup as getSerialNumber, for the processor group variables, with the
     * same empty-string and null results.
     */
    public static String getProcessorGroup() {

        if (isOS400()) {
            String sn = System.getenv("GAS_PROCESSOR_GROUP"); //$NON-NLS-1$
            if (StringUtilities.isEmpty(sn)) {
                sn = System.getenv("GA_PROCESSOR_GROUP"); //$NON-NLS-1$
            }
            return sn == null ? "" : sn.trim(); //$NON-NLS-1$
        } else {
            return null;
        }
    }

    /**
     * Same lookup again, for the installation library variables.
     */
    public static String getInstallationLibrary() {

        if (isOS400()) {
            String sn = System.getenv("GAS_INSTALL_LIBRARY"); //$NON-NLS-1$
            if (StringUtilities.isEmpty(sn)) {
                sn = System.getenv("GA_INSTALL_LIBRARY"); //$NON-NLS-1$
            }
            return sn == null ? "" : sn.trim(); //$NON-NLS-1$
        } else {
            return null;
        }
    }

    public static boolean isFipsMode(){
        // True when either flag is set; the two setters are independent, so both flags can be true
        // at once.
        return RSA_FIPS_MODE || BC_FIPS_MODE;
    }

    public static void setRSAFipsMode(boolean fipsMode){
        RSA_FIPS_MODE = fipsMode;
    }

    public static boolean isRSAFipsMode(){
        return RSA_FIPS_MODE;
    }

    public static void setBCFipsMode(boolean fipsMode){
        BC_FIPS_MODE = fipsMode;
    }

    public static boolean isBCFipsMode(){
        return BC_FIPS_MODE;
    }

    public static String getProviderName(){
        return PROVIDER_NAME;
    }

    public static boolean isRestrictedMode() {
        return RESTRICTED_MODE;
    }

    public static void setRestrictedMode(boolean restrictedMode) {
        RESTRICTED_MODE = restrictedMode;
    }

    public static String getName() {
        return SYSTEM_NAME;
    }

    public static void setName(String name) {
        SYSTEM_NAME = name;
    }

    public static String getClusterBindAddress() {
        return CLUSTER_BIND_ADDRESS;
    }

    public static void setClusterBindAddress(String address) {
        CLUSTER_BIND_ADDRESS = address;
    }

    public static int getClusterBindPort() {
        return CLUSTER_BIND_PORT;
    }

    public static void setClusterBindPort(int port) {
        CLUSTER_BIND_PORT = port;
    }

    public static boolean isClusterEnabled() {
        return CLUSTER_ENABLED;
    }

    public static void setClusterEnabled(boolean clusterEnabled) {
        CLUSTER_ENABLED = clusterEnabled;
    }

    public static void setClusterLogLevel(ClusterLogLevel level) {
        CLUSTER_LOG_LEVEL = level;
    }

    public static boolean isClusterLoggingVerboseEnabled() {
        // DEBUG counts as verbose too, so DEBUG turns on both checks while VERBOSE turns on only
        // this one; a null level turns both off.
        return CLUSTER_LOG_LEVEL == ClusterLogLevel.VERBOSE || CLUSTER_LOG_LEVEL == ClusterLogLevel.DEBUG;
    }

    public static boolean isClusterLoggingDebugEnabled() {
        return CLUSTER_LOG_LEVEL == ClusterLogLevel.DEBUG;
    }

    public static long getTimestampOffset() {
        return TIMESTAMP_OFFSET;
    }

    public static void setTimestampOffset(long timestampOffset) {
        TIMESTAMP_OFFSET = timestampOffset;
    }

    public static long currentTimeMillis() {
        // With an offset of 5000 and a system clock of 1,000,000 ms this returns 1,005,000; a
        // negative offset moves the result back.
        return System.currentTimeMillis() + TIMESTAMP_OFFSET;
    }

    public static PasswordHashAlgorithm getPasswordHashAlgorithm() {
        return PASSWORD_HASH_ALGORITHM;
    }

    public static Locale getAdminInterfaceLocale() {
        return ADMIN_INTERFACE_LOCALE;
    }

    public static long getSystemStartTime() {
        return systemStartTime;
    }

    public static void setSystemStartTime(long systemStartTime) {
        SystemInfo.systemStartTime = systemStartTime;
    }

    public static boolean isMasterEncryptionKeysValid() {
        return MASTER_ENCRYPTION_KEYS_VALID;
    }

    public static void setMasterEncryptionKeysValid(boolean masterEncryptionKeysValid) {
        MASTER_ENCRYPTION_KEYS_VALID = masterEncryptionKeysValid;
    }

    public static long getNextEventId() {
        // Atomically adds one and returns the new value, so after setEventId(100) the first call
        // yields 101.
        return eventId.incrementAndGet();
    }

    public static void setEventId(long startId) {
        // Replaces the whole counter, so ids restart from startId + 1 after each call.
        eventId = new AtomicLong(startId);
    }

    public static GSSManager getGSSManager() {
        return gssManager;
    }

    public static void setGSSManager(GSSManager manager) {
        gssManager = manager;
    }
}
