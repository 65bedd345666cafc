/*
 * Lists the services that content scanning can cover, each with a distinct power-of-two code.
 * Because of that, a set of services packs into one int bitmap through encode and unpacks through
 * decode, and parse maps one single-bit code back to its constant.
 */
package com.evtenia.dpa.services.contentscan;

import java.util.ArrayList;
import java.util.List;

public enum GlobalContentScanService {

    SECURE_FOLDERS((short) 1, "secureFolders"),
    SECURE_MAIL((short) 2, "secureMail"),
    SECURE_FORMS((short) 4, "secureForms"),
    AS2((short) 8, "as2"),
    /**
     * Marked unsupported, but encode and decode still handle it like every other constant; only
     * isSupported reports the difference.
     */
    AS4((short) 16, "as4", false),
    PESIT((short) 32, "pesit"),
    SFTP((short) 64, "sftp"),
    FTP((short) 128, "ftp"),
    FTPS((short) 256, "ftps"),
    GOFAST((short) 512, "gofast"),
    GODRIVE((short) 1024, "godrive");

    /**
     * decode tests bits 1 through 2048 (i below 1 << 12); bits above that are ignored.
     */
    private static final int MAX_BITS = 12;

    private short code = 0;
    private String label = null;
    private boolean supported = true;

    GlobalContentScanService(short code, String label) {
        this.code = code;
        this.label = label;
    }

    GlobalContentScanService(short code, String label, boolean supported) {
        this(code, label);
        this.supported = supported;
    }

    public short getCode() {
        return this.code;
    }

    public String getLabel() {
        return this.label;
    }

    public boolean isSupported() {
        return this.supported;
    }

    public static int getMaxBits() {
        return MAX_BITS;
    }

    public static GlobalContentScanService parse(short code) {
        for (GlobalContentScanService e : GlobalContentScanService.values()) {
            if (e.getCode() == code)
                return e;
        }

        throw new IllegalArgumentException("Invalid Service: " + code);
    }

    /**
     * Adds the codes, which equals a bitwise OR when each service appears once. For example,
     * SECURE_MAIL (2) and SFTP (64) give 66. A repeated service is added twice. A null or empty
     * list gives 0.
     */
    public static int encode(List<GlobalContentScanService> list) {
        if (list == null || list.isEmpty())
            return 0;
        else {
            int result = 0;
            for (GlobalContentScanService service : list) {
                result += service.getCode();
            }
            return result;
        }
    }

    /**
     * Results come out in ascending code order; 66 decodes to [SECURE_MAIL, SFTP]. A set bit with
     * no matching constant makes parse throw.
     */
    public static List<GlobalContentScanService> decode(int bitmap) {
        List<GlobalContentScanService> list = new ArrayList<GlobalContentScanService>();
        // check each single-bit code from the lowest bit upwards
        int max = (1 << getMaxBits());
        for (int i = 1; i < max; i = (i * 2)) {
            if ((bitmap & i) >= 1) {
                list.add(parse((short) i));
            }
        }

        return list;
    }
}
