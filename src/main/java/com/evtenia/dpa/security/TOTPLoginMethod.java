/*
 * Checks six-digit time-based one-time codes against a Base32 shared secret and builds the otpauth
 * URI an authenticator app scans to enroll. init stores the label and secret; generateQRCode and
 * both login methods read them, so init must be called first. Each login method takes the
 * submitted password and passes it to validateCode, which recomputes the expected code with
 * generateCode for each 30-second step it checks. generateSecret is static and produces new
 * secrets without touching instance state.
 */
package com.evtenia.dpa.security;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.system.SystemProperty;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.BitSet;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base32;
import org.apache.commons.codec.net.URLCodec;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TOTPLoginMethod implements TwoFactorLoginModule {
    private static final Logger LOGGER = LoggerFactory.getLogger(TOTPLoginMethod.class);
    /**
     * Lengths are counted in Base32 characters; each character carries 5 bits, so 32 characters
     * decode to 20 key bytes and 16 to 10.
     */
    private static int SECRET_LENGTH = 32;
    private static int LEGACY_SECRET_LENGTH = 16;
    private static String ALGORITHM = "HmacSHA1";
    /**
     * At zero only the current 30-second step is accepted; a positive value adds steps before and
     * after it.
     */
    private static int WINDOW_MS = 0;
    private static final int TIME_STEP_SECONDS = 30;
    /**
     * Byte values that urlEncode leaves unencoded, filled by the static block at the end of the
     * class.
     */
    private static final BitSet URL_SAFE_DEFAULT = new BitSet(256);
    private String displayName = null;
    private String totpSecret = null;

    public void init(String display, String secret) {
        displayName = display;
        totpSecret = secret;
    }

    public String generateQRCode(String accountName) {
        String _appLabel = urlEncode(displayName);
        // The secret is inserted unencoded; generated secrets contain only A–Z and 2–7. A null
        // displayName makes urlEncode throw NullPointerException, so init must run first.
        return "otpauth://totp/" + _appLabel + ":" + urlEncode(accountName) + "?secret=" + totpSecret + "&issuer=" + _appLabel;
    }

    @Override
    public void loginUser(AdminClientLoginContext context) throws LoginException {
        String otp = context.getPassword();
        if (StringUtilities.isEmpty(otp)) {
            throw new FailedLoginException("Verification code cannot be blank with Time-based One-Time Password Authentication");
        } else {
            try {
                // validateCode throws NumberFormatException for non-numeric input, which the catch
                // below turns into its own failure message.
                boolean valid = validateCode(otp);
                if (!valid)
                    throw new FailedLoginException("Access Denied");
            } catch (NumberFormatException ne) {
                throw new FailedLoginException("Verification code must be a number with Time-based One-Time Password Authentication");
            } catch (GeneralSecurityException e) {
                // Failures such as an unusable HMAC algorithm or key are reported as unexpected
                // errors, not as a wrong code.
                throw new UnexpectedLoginException(e);
            }
        }
    }

    @Override
    public void loginWebUser(WebClientLoginContext context) throws LoginException, DAOException {
        // Same checks as loginUser; the web user carried by the context is not consulted.
        String otp = context.getPassword();
        if (StringUtilities.isEmpty(otp)) {
            throw new FailedLoginException("Verification code cannot be blank with Time-based One-Time Password Authentication");
        } else {
            try {
                boolean valid = validateCode(otp);
                if (!valid)
                    throw new FailedLoginException("Access Denied");
            } catch (NumberFormatException ne) {
                throw new FailedLoginException("Verification code must be a number with Time-based One-Time Password Authentication");
            } catch (GeneralSecurityException e) {
                throw new UnexpectedLoginException(e);
            }
        }
    }

    public static String generateSecret() {
        int length = SECRET_LENGTH;
        if (SystemProperty.USE_LEGACY_TOTP_SECRET_LENGTH.isTrue())
            length = LEGACY_SECRET_LENGTH;
        StringBuilder sb = new StringBuilder(length);
        Random rnd = null;
        try {
            // Any failure to get the provider-specific generator falls back to the platform
            // default SecureRandom.
            rnd = SecureRandom.getInstance("DEFAULT", SystemInfo.getProviderName());
        } catch (Exception e) {
            rnd = new SecureRandom();
        }
        for (int i = 0; i < length; i++) {
            // Maps 0–31 onto the Base32 alphabet: 0→'A', 25→'Z', 26→'2', 31→'7'.
            int c = rnd.nextInt(32);
            if (c < 26)
                sb.append((char) ('A' + c));
            else
                sb.append((char) ('2' + (c - 26)));
        }
        return sb.toString();
    }

    private long generateCode(long time) throws GeneralSecurityException {
        Base32 codec = new Base32();
        byte[] key = codec.decode(totpSecret);
        byte[] data = new byte[8];
        // Convert epoch time to time windows
        long value = time / 1000L / TIME_STEP_SECONDS;
        // Writes the step counter big-endian into the last bytes: 90,000 ms gives step 3, so
        // data[7]=3 and the rest stay zero.
        for (int i = 7; value > 0; i--) {
            data[i] = (byte) (value & 255);
            value >>= 8;
        }

        SecretKeySpec spec = new SecretKeySpec(key, ALGORITHM);
        Mac mac = Mac.getInstance(ALGORITHM);
        mac.init(spec);

        byte[] hash = mac.doFinal(data);
        // The low four bits of the last byte pick an offset 0–15; SHA-1 yields 20 bytes, so
        // offset+3 is at most 18 and stays in range.
        int offset = hash[hash.length - 1] & 15;

        long truncatedHash = 0;
        for (int i = offset; i < offset + 4; ++i) {
            truncatedHash <<= 8;
            truncatedHash |= (hash[i] & 255);
        }

        // Clears the sign bit, then keeps six decimal digits: 0x50EF7F19 = 1357872921 becomes
        // 872921.
        truncatedHash &= 0x7FFFFFFF;
        truncatedHash %= 1000000;

        return truncatedHash;
    }

    private boolean validateCode(String otp) throws NumberFormatException, GeneralSecurityException {
        // parseLong drops leading zeros, so "012345" matches a computed code of 12345.
        long code = Long.parseLong(otp);
        long currentTime = System.currentTimeMillis();
        long start = currentTime, end = currentTime;
        if (WINDOW_MS > 0) {
            start = start - WINDOW_MS;
            end = end + WINDOW_MS;
        }
        long timeStepInMillisconds = TIME_STEP_SECONDS * 1000;
        // With WINDOW_MS at zero, start equals end and the loop runs exactly once.
        for (long i = start; i <= end; i += timeStepInMillisconds) {
            if (generateCode(i) == code)
                return true;
        }
        return false;
    }

    private String urlEncode(String s) {
        try {
            return new String(URLCodec.encodeUrl(URL_SAFE_DEFAULT, s.getBytes("UTF-8")), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LOGGER.error(e.getMessage(), e);
            // Falls back to the platform default charset if UTF-8 is reported unsupported.
            return new String(URLCodec.encodeUrl(URL_SAFE_DEFAULT, s.getBytes()));
        }
    }

    static {
        // Characters left unencoded in URLs
        for (int i = 'a'; i <= 'z'; i++) {
            URL_SAFE_DEFAULT.set(i);
        }
        for (int i = 'A'; i <= 'Z'; i++) {
            URL_SAFE_DEFAULT.set(i);
        }
        for (int i = '0'; i <= '9'; i++) {
            URL_SAFE_DEFAULT.set(i);
        }
        // Every other byte is percent-encoded, e.g. ':' becomes %3A.
        URL_SAFE_DEFAULT.set('-');
        URL_SAFE_DEFAULT.set('_');
        URL_SAFE_DEFAULT.set('.');
        URL_SAFE_DEFAULT.set('*');
    }
}
