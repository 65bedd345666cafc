package com.evtenia.ga.core.partner;

import java.util.Arrays;
import java.util.Objects;

/**
 * Partner Lookup Key.
 *
 */
public class PartnerLookupKey {
    /**
     * Partner ID.
     */
    protected int partnerId = 0;
    /**
     * Lookup Keys.
     */
    private Object[] keys = null;

    /**
     * Creates a new Key for looking up a Partner.
     *
     * @param partnerId A Valid Partner ID.
     * @param type The type of keys being used.
     * @param values Values or a key.
     */
    public PartnerLookupKey(final int partnerId, final LookupKeyType type, final Object...values) {
        // The type is added as the last key element, so a METADATA key and a DOCUMENT key with the
        // same values never match.
        this.partnerId = partnerId;
        Object[] current = Arrays.copyOf(values, values.length + 1);
        current[current.length - 1] = type;
        this.keys = current;
    }

    /**
     * Gets the Partner ID.
     *
     * @return Partner ID.
     */
    public int getPartnerId() {
        return partnerId;
    }

    /**
     * Gets the Lookup keys.
     *
     * @return Lookup keys.
     */
    public Object[] getKeys() {
        return keys;
    }

    @Override
    public int hashCode() {
        // The hash covers only the keys, not partnerId, so keys with ID 0 used as a wildcard hash
        // the same as the stored ones.
        return Objects.hash(this.keys);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PartnerLookupKey)) {
            return false;
        }
        PartnerLookupKey other = (PartnerLookupKey) o;
        // Allow for partnerId to be skipped
        if (other.getPartnerId() > 0 && this.partnerId > 0 && this.partnerId != other.getPartnerId()) {
            return false;
        }

        if (other.getKeys().length != this.keys.length) {
            return false;
        }

        for (int i = 0; i < this.keys.length; i++) {
            // A null element in keys, for example when an EDI qualifier is null, matches only
            // another null element.
            if (!Objects.equals(this.keys[i], other.getKeys()[i])) {
                return false;
            }
        }

        return true;
    }

    /**
     * Metadata Lookup Types.
     *
     */
    public enum LookupKeyType {
        METADATA,
        DOCUMENT;
    }
}
