package com.evtenia.ga.data.db.adminlog;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.util.Base64;

/**
 * Administrative Log Value Object used to audit administrative actions performed through the administration interface.
 *
 */
public class AdminLogVO implements Serializable {
    //Serial Version UID
    private static final long serialVersionUID = 2974760490636665563L;
    //Audit ID
    private int id = 0;
    //Action Performed On Component
    private AdminActionType action = null;
    //Component Type
    private ComponentType componentType = null;
    //Submitted from
    private SubmittedFromType submittedFrom = null;
    //Component ID
    private int componentId = 0;
    //Component Name
    private String name = null;
    //Admin User ID
    private int adminUserId = 0;
    //Admin User Name
    private String adminUser = null;
    //Created On
    private Timestamp createdOn = null;
    //Component Definition Object
    private byte[] componentDefinition = null;
    //Domain ID
    private int domainId = 0;
    //Override Message
    private String overrideMessage = null;
    //Unique ID for the component
    private String componentUuid = null;
    //Checksum used for corruption, manipulation detection
    private String checksum = null;

    //Local IP Address
    private String localIPAddress = null;
    //Local Port
    private int localPort = 0;
    //Remote IP Address
    private String remoteIPAddress = null;
    //Remote Port
    private int remotePort = 0;
    //Tracking ID
    private String trackingId = null;


    /**
     * Default Constructor
     */
    public AdminLogVO() {
        super();
    }

    /**
     * Returns the Audit ID
     *
     * @return Audit ID
     */
    public int getId() {
        return (id);
    }

    /**
     * Set the Audit ID
     *
     * @param id Audit ID
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Retrieve the Action performed on the component
     *
     * @return Action performed on the component
     */
    public AdminActionType getAction() {
        return action;
    }

    /**
     * Set the Action performed on the component
     *
     * @param action the Action performed on the component
     */
    public void setAction(AdminActionType action) {
        this.action = action;
    }

    /**
     * Return the Component Type (1: SCHEDULE, 2: RESOURCE, 3: MONITOR, 4: WEBUSER, etc)
     *
     * @return Component Type
     */
    public ComponentType getComponentType() {
        return componentType;
    }

    /**
     * Set the Component Type
     *
     * @param componentType Component Type
     */
    public void setComponentType(ComponentType componentType) {
        this.componentType = componentType;
    }

    /**
     * Retrieve the Submitted From Type
     *
     * @return Submitted From or Null if not set
     */
    public SubmittedFromType getSubmittedFrom() {
        return submittedFrom;
    }

    /**
     * Set the Submitted From
     *
     * @param submittedFrom Submitted From to set
     */
    public void setSubmittedFrom(SubmittedFromType submittedFrom) {
        this.submittedFrom = submittedFrom;
    }

    /**
     * Return the Component ID
     *
     * @return Component ID
     */
    public int getComponentId() {
        return componentId;
    }

    /**
     * Set the Component ID
     *
     * @param componentId Component ID
     */
    public void setComponentId(int componentId) {
        this.componentId = componentId;
    }

    /**
     * Return the Component Name
     *
     * @return Component Name
     */
    public String getName() {
        return name;
    }

    /**
     * Set the Component Name
     *
     * @param name Component Name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Retrieve the Admin User ID
     *
     * @return Admin User ID
     */
    public int getAdminUserId() {
        return adminUserId;
    }

    /**
     * Set the Admin User ID
     *
     * @param adminUserId Admin User ID
     */
    public void setAdminUserId(int adminUserId) {
        this.adminUserId = adminUserId;
    }

    /**
     * Retrieve the Admin User's Name
     *
     * @return Admin User's Name
     */
    public String getAdminUser() {
        return adminUser;
    }

    /**
     * Set the Admin User's Name
     *
     * @param adminUser Admin User's Name
     */
    public void setAdminUser(String adminUser) {
        this.adminUser = adminUser;
    }

    /**
     * Retrieve the Timestamp the record was created
     *
     * @return Timestamp the record was Created
     */
    public Timestamp getCreatedOn() {
        return createdOn;
    }

    /**
     * Set the Timestamp the record was Created
     *
     * @param createdOn Timestamp the record was created
     */
    public void setCreatedOn(Timestamp createdOn) {
        this.createdOn = createdOn;
    }

    /**
     * Retrieve the Component Definition
     *
     * @return Serialized Object
     */
    public byte[] getComponentDefinition() {
        return componentDefinition;
    }

    /**
     * Set the Component Definition
     *
     * @param componentDefinition Serialized Object
     */
    public void setComponentDefinition(byte[] componentDefinition) {
        this.componentDefinition = componentDefinition;
    }

    /**
     * Retrieve the Local IP Address that made the connection
     *
     * @return Local IP Address that made the connection
     */
    public String getLocalIPAddress() {
        return localIPAddress;
    }

    /**
     * Set the Local IP Address that made the connection
     *
     * @param localIPAddress Local IP Address that made the connection
     */
    public void setLocalIPAddress(String localIPAddress) {
        this.localIPAddress = localIPAddress;
    }

    /**
     * Retrieve the Local Port used to make the connection
     *
     * @return Local port used to make the connection
     */
    public int getLocalPort() {
        return localPort;
    }

    /**
     * Set the Local port used to make the connection
     *
     * @param localPort Local port used to make the connection
     */
    public void setLocalPort(int localPort) {
        this.localPort = localPort;
    }

    /**
     * Retrieve the Remote IP Address that made the connection
     *
     * @return Remote IP Address that made the connection
     */
    public String getRemoteIPAddress() {
        return remoteIPAddress;
    }

    /**
     * Set the Remote IP Address that made the connection
     *
     * @param remoteIPAddress Remote IP Address that made the connection
     */
    public void setRemoteIPAddress(String remoteIPAddress) {
        this.remoteIPAddress = remoteIPAddress;
    }

    /**
     * Return the Remote Port used
     *
     * @return remotePort Remote Port used
     */
    public int getRemotePort() {
        return remotePort;
    }

    /**
     * Set the Remote Port used
     *
     * @param remotePort Remote Port used
     */
    public void setRemotePort(int remotePort) {
        this.remotePort = remotePort;
    }

    /**
     * Retrieve the Tracking ID
     *
     * @return Tracking ID
     */
    public String getTrackingId() {
        return trackingId;
    }

    /**
     * Set the Tracking ID
     *
     * @param trackingId Tracking ID
     */
    public void setTrackingId(String trackingId) {
        this.trackingId = trackingId;
    }

    /**
     * Retrieve the Domain ID
     *
     * @return Domain ID
     */
    public int getDomainId() {
        return domainId;
    }

    /**
     * Set the Domain ID
     *
     * @param domainId Domain ID
     */
    public void setDomainId(int domainId) {
        this.domainId = domainId;
    }

    /**
     * Retrieve the Override Message.
     *
     * @return Override Message
     */
    public String getOverrideMessage() {
        return overrideMessage;
    }

    /**
     * Set the override Message.
     *
     * @param overrideMessage Override Message
     */
    public void setOverrideMessage(String overrideMessage) {
        this.overrideMessage = overrideMessage;
    }

    /**
     * Retrieve the Component UUID
     *
     * @return Component UUID
     */
    public String getComponentUuid() {
        return componentUuid;
    }

    /**
     * Set the Component UUID
     *
     * @param componentUuid Component UUID
     */
    public void setComponentUuid(String componentUuid) {
        this.componentUuid = componentUuid;
    }

    /**
     * Retrieve the checksum
     *
     * @return Checksum
     */
    public String getChecksum() {
        return checksum;
    }

    /**
     * Set the Checksum
     *
     * @param checksum Checksum
     */
    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    /**
     * Validates the Value Objects Data through the checksum
     *
     * @return true if the checksum matches the values, false otherwise
     */
    public boolean isValid() {
        // A checksum with a "ver:" prefix is checked with that version, so older records keep
        // validating after the default moves on. An unprefixed value is compared with the current
        // version, and a null checksum throws.
        if (getChecksum().contains(":")) {
            // A non-numeric prefix throws NumberFormatException instead of returning false.
            int ver = Integer.parseInt(getChecksum().split(":")[0]);
            // An unknown version yields "", which matches nothing except an empty stored checksum.
            return (getChecksum().equals(generateChecksum(ver)));
        } else {
            return (getChecksum().equals(generateChecksum()));
        }
    }

    /**
     * Generates a checksum for the administrative log value object, using the current
     * checksum version.
     *
     * @return Checksum for the generated log value object
     */
    public String generateChecksum() {
        // Version 2 is current and adds the tracking, origin and connection fields to the hashed
        // data. Version 1 is kept only so older records can still be validated.
        return (generateChecksum(2));
    }

    /**
     * Generates the checksum for the defined Checksum Version
     *
     * @param csv Checksum Version to Use
     * @return Generated Checksum
     */
    public String generateChecksum(int csv) {
        String sha1HashMaster = null;
        String sha1Hash = null;
        String sha1Data = null;

        // Each case hashes a fixed concatenation. Adding, removing or reordering a field in an
        // existing case would make every stored checksum of that version fail, so a change needs a
        // new case and an update of the default version.
        switch (csv) {
            case 1:
                //v1 Checksum
                sha1HashMaster = "CHECKSUM_SALT_PLACEHOLDER";
                sha1Hash = "SHA-512";
                // Fields are joined with no separator, and null fields appear as the text "null".
                // For example, id 5, action X and component type 2 give "5X2...". A null component
                // type throws a NullPointerException.
                sha1Data = Integer.toString(getId()) +
                        getAction() +
                        getComponentType().getCodeInt() +
                        getComponentId() +
                        getName() +
                        getAdminUserId() +
                        getAdminUser() +
                        ((getComponentDefinition() != null) ? (new String(getComponentDefinition(), StandardCharsets.UTF_8)) : null) +
                        getDomainId() +
                        getOverrideMessage() +
                        getComponentUuid();
                try {
                    MessageDigest md = MessageDigest.getInstance(sha1Hash);
                    //Update Checksum with Master Key and Data to Hash
                    md.update((sha1HashMaster + sha1Data).getBytes(StandardCharsets.UTF_8));
                    // SHA-512 gives 64 bytes, which Base64 encodes as 88 characters.
                    byte[] theDigest = md.digest();
                    //base64 for simple comparison
                    String base64 = new String(Base64.getEncoder().encode(theDigest));
                    // The version prefix is what isValid parses to pick the matching case.
                    return ("1" + ":" + base64);
                } catch (NoSuchAlgorithmException nsae) {
                    // An empty result never matches a real checksum, so a missing algorithm makes
                    // validation fail.
                    return ("");
                }
            case 2:
                //v2 Checksum
                sha1HashMaster = "CHECKSUM_SALT_PLACEHOLDER";
                sha1Hash = "SHA-512";
                // This is the v1 field list unchanged, followed by the v2 fields. The shared
                // prefix must stay identical to case 1.
                sha1Data = Integer.toString(getId()) +
                        getAction() +
                        getComponentType().getCodeInt() +
                        getComponentId() +
                        getName() +
                        getAdminUserId() +
                        getAdminUser() +
                        ((getComponentDefinition() != null) ? (new String(getComponentDefinition(), StandardCharsets.UTF_8)) : null) +
                        getDomainId() +
                        getOverrideMessage() +
                        getComponentUuid() +
                        //v2 Fields
                        getTrackingId() +
                        ((getSubmittedFrom() != null) ? (getSubmittedFrom().getCode()) : null) +
                        getLocalIPAddress() +
                        Integer.toString(getLocalPort()) +
                        getRemoteIPAddress() +
                        Integer.toString(getRemotePort());
                try {
                    MessageDigest md = MessageDigest.getInstance(sha1Hash);
                    //Update Checksum with Master Key and Data to Hash
                    md.update((sha1HashMaster + sha1Data).getBytes(StandardCharsets.UTF_8));
                    byte[] theDigest = md.digest();
                    //base64 for simple comparison
                    String base64 = new String(Base64.getEncoder().encode(theDigest));
                    // The "2:" prefix routes these records to this case during isValid.
                    return ("2" + ":" + base64);
                } catch (NoSuchAlgorithmException nsae) {
                    return ("");
                }
            default:
                return ("");
        }
    }
}
