package com.evtenia.ga.data.db.adminlog;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.xml.bind.annotation.XmlTransient;

/**
 * Administrative Logging Detail Value Object
 *
 */
public class AdminLogDeflatedDetailVO {
    //Event ID, references AdminLogVO
    private int eventId = 0;
    //Detail Contents (DEFLATED)
    private byte[] detailXML = null;
    //Checksum used for corruption, manipulation detection
    private String checksum = null;

    /**
     * Default Constructor
     */
    public AdminLogDeflatedDetailVO() {
        super();
    }

    /**
     * Retrieve the Event ID
     *
     * @return Event ID
     */
    @XmlTransient
    public int getEventId() {
        return eventId;
    }

    /**
     * Set the Event ID
     *
     * @param eventId Event ID
     */
    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    /**
     * Retrieve the Detail XML
     *
     * @return XML Admin Audit Detail (DEFLATED)
     */
    public byte[] getDetailXML() {
        return detailXML;
    }

    /**
     * Set the Detail XML
     *
     * @param detailXML XML Admin Audit Detail (DEFLATED)
     */
    public void setDetailXML(byte[] detailXML) {
        this.detailXML = detailXML;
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
        // A checksum with a "ver:" prefix is checked against that version; a bare value is checked
        // against the current version. A null checksum throws here.
        if (getChecksum().contains(":")) {
            // A non-numeric prefix throws NumberFormatException rather than returning false.
            int ver = Integer.parseInt(getChecksum().split(":")[0]);
            // An unknown version yields "", so the check fails unless the stored checksum is also
            // empty.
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
        // Version 1 is the only version this class knows, so new checksums are always written as
        // "1:...".
        return (generateChecksum(1));
    }

    /**
     * Generates the checksum for the defined Checksum Version
     *
     * @param csv Checksum Version to Use
     * @return Generated Checksum
     */
    public String generateChecksum(int csv) {
        // Existing stored checksums must still verify, so a case's inputs and their order must
        // never change; new schemes need a new case number.
        switch (csv) {
            case 1:
                //v1 Checksum
                String sha1HashMaster = "CHECKSUM_SALT_PLACEHOLDER";
                String sha1Hash = "SHA-512";
                // The event ID is joined straight onto the detail bytes, decoded as UTF-8, the
                // charset they are stored in. For example, event 7 with bytes "ab" hashes "7ab". A
                // null detail throws here.
                String sha1Data = getEventId() + new String(getDetailXML(), StandardCharsets.UTF_8);

                try {
                    MessageDigest md = MessageDigest.getInstance(sha1Hash);
                    //Update Checksum with Master Key and Data to Hash
                    md.update((sha1HashMaster + sha1Data).getBytes(StandardCharsets.UTF_8));
                    // SHA-512 gives 64 bytes, which Base64 encodes as 88 characters, so a v1 value
                    // is "1:" plus 88 characters.
                    byte[] theDigest = md.digest();
                    //base64 for simple comparison
                    String base64 = new String(Base64.getEncoder().encode(theDigest));
                    return ("1" + ":" + base64);
                } catch (NoSuchAlgorithmException nsae) {
                    // An empty result can never match a real "1:" checksum, so a missing algorithm
                    // makes validation fail.
                    return ("");
                }
            default:
                return ("");
        }
    }
}
