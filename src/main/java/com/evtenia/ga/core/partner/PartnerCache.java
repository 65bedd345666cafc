package com.evtenia.ga.core.partner;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.UpdatePartnerCacheMessage;
import com.evtenia.dpa.system.workers.WorkerResponse;
import com.evtenia.ga.core.PartnerException;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.partner.PartnerVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton in-memory index of partners, kept in four maps keyed by partner ID or lookup key.
 * addPartner and removePartner must touch all four maps so that they stay consistent with one
 * another.
 */
public class PartnerCache {
    private static final Logger LOGGER = LoggerFactory.getLogger(PartnerCache.class);

    // Data Index
    private Map<Integer, Map<String, PartnerMetadata>> partnerToMetadataMap      = null;
    private Map<Integer, List<Integer>>                partnerToDomainMap        = null;
    private Map<PartnerLookupKey, Integer>             keyToPartnerMap           = null;
    private Map<Integer, List<PartnerLookupKey>>       partnerToKeyMap           = null;

    private PartnerCache() {
        init();
    }

    /**
     * Partner Cache Holder.
     *
     */
    private static class PartnerCacheHolder {
        public static final PartnerCache INSTANCE = new PartnerCache();
    }

    /**
     * Gets the current instance of the Partner Cache.
     *
     * @return The current instance of the Partner Cache.
     */
    public static PartnerCache getInstance() {
        // The holder idiom means the instance is built on the first call, so init (and its
        // database read) runs then and not at class load.
        return PartnerCacheHolder.INSTANCE;
    }

    /**
     * Initializes the cache.
     */
    private void init() {
        // If loading partners fails, the exception is only logged and the cache stays empty.
        //Preparing indexed data structures
        keyToPartnerMap = new ConcurrentHashMap<>();
        partnerToMetadataMap = new ConcurrentHashMap<>();
        partnerToKeyMap = new ConcurrentHashMap<>();
        partnerToDomainMap = new ConcurrentHashMap<>();

        try {
            final List<PartnerVO> partners = PartnerAPI.getAllPartners();

            // A partner that fails inside addPartner with an unchecked exception aborts the loop,
            // and the partners after it are not indexed.
            for (PartnerVO partner: partners) {
                addPartner(partner);
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Adds a new Partner to the Cache.
     *
     * @param partnerVO Partner to add.
     */
    public void addPartner(final PartnerVO partnerVO) {
        final Map<String, PartnerMetadata> partnerMetadataMap = new HashMap<>();
        // The metadata map is registered before it is filled. A reader running concurrently can
        // see a partner whose metadata map is still empty or only partly filled.
        partnerToMetadataMap.put(partnerVO.getId(), partnerMetadataMap);

        final List<Integer> domainIds = new ArrayList<>();
        for (DomainVO domain: partnerVO.getDomains()) {
            domainIds.add(domain.getId());
        }

        partnerToDomainMap.put(partnerVO.getId(), domainIds);

        // A capacity of 2 only sizes the list at the start. The list still grows by one key per
        // non-empty lookup value, plus one per EDI metadata entry.
        final List<PartnerLookupKey> partnerKeys = new ArrayList<>(2);
        partnerToKeyMap.put(partnerVO.getId(), partnerKeys);

        // The name key is added before the metadata is expanded. If expandMetadata fails, the
        // partner stays findable by "partner.name" but has no metadata entries.
        createPartnerMetaData(partnerVO, partnerKeys, partnerMetadataMap);

        // Adding all metadata to the cache
        try {
            final List<PartnerMetadata> metadataList = PartnerAPI.expandMetadata(partnerVO);
            for (final PartnerMetadata metadata: metadataList) {
                // Only one metadata object is stored per prefix; a later entry with the same
                // prefix replaces the earlier one in this map.
                partnerMetadataMap.put(metadata.getType().getPrefix(), metadata);
                final List<String> lookupKeys = metadata.getLookupKeys();

                if (lookupKeys != null) {
                    for (String metadataName: lookupKeys) {
                        final PartnerMetadataValue value = metadata.getMetadatavalue(metadataName);
                        // Empty values are skipped, so a blank field never becomes a lookup key. A
                        // value object that is null for a listed lookup key would throw here.
                        if (StringUtilities.isNotEmpty(value.getValue())) {
                            final PartnerLookupKey lookupKey = createMetadataLookupKey(metadata.getType().getPrefix(),
                                    metadataName, value.getValue(), partnerVO.getId());
                            // Lookup keys that are equal regardless of partner ID overwrite each
                            // other here. The partner added last wins, and the other partner loses
                            // the index entry while still listing the key in partnerToKeyMap.
                            keyToPartnerMap.put(lookupKey, partnerVO.getId());
                            partnerKeys.add(lookupKey);
                        }
                    }
                }

                // EDI metadata always adds a DOCUMENT key, even when some of its four qualifier
                // and ID parts are empty.
                if (metadata.getType() == PartnerMetadataType.EDI) {
                    final EDIPartnerMetadata ediMetadata = (EDIPartnerMetadata) metadata;
                    final PartnerLookupKey lookupKey = createEdiMetadataLookupKey(metadata.getType().getPrefix(), partnerVO.getId(),
                        ediMetadata.getInternalPartnerQualifier(), ediMetadata.getInternalPartnerId(),
                        ediMetadata.getTradingPartnerQualifier(), ediMetadata.getTradingPartnerId());
                    keyToPartnerMap.put(lookupKey, partnerVO.getId());
                    partnerKeys.add(lookupKey);
                }
            }
        } catch (DAOException e) {
            // DAOException is logged and swallowed, so a partner with corrupt metadata stays
            // partly cached under its name key.
            LOGGER.error("Error adding partner " + partnerVO.getName() + " to metadata cache due to corrupted metadata");
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Adds core partner metadata to the cache.
     *
     * @param partnerVO Partner information.
     * @param partnerKeys  The Partners Key indexes.
     * @param partnerMetadataMap The partners metadata map.
     */
    private void createPartnerMetaData(final PartnerVO partnerVO, final List<PartnerLookupKey> partnerKeys, final Map<String, PartnerMetadata> partnerMetadataMap) {
        // Adding Partner name and description as a metadata that can be referenced with partner.name and partner.description
        final CustomPartnerMetadata partnerMetadata = new CustomPartnerMetadata();
        //Adding name
        final PartnerLookupKey lookupKey = new PartnerLookupKey(partnerVO.getId(), PartnerLookupKey.LookupKeyType.METADATA, "partner.name", partnerVO.getName().toLowerCase());
        // The key is lowercased, so lookups by name are case-insensitive, for example "Acme" and
        // "ACME" map to the same key. A null partner name throws here.
        partnerKeys.add(lookupKey);
        keyToPartnerMap.put(lookupKey, partnerVO.getId());

        partnerMetadata.setMetadata(new PartnerMetadataValue("name", PartnerMetadataFieldType.STRING, partnerVO.getName()));
        partnerMetadata.setMetadata(new PartnerMetadataValue("description", PartnerMetadataFieldType.STRING, partnerVO.getDescription()));
        // The "partner" prefix exposes name and description as partner.name and
        // partner.description. A metadata type whose prefix is also "partner" would replace this
        // entry when the metadata is expanded.
        partnerMetadataMap.put("partner", partnerMetadata);
    }

    /**
     * Removes a Partner from the internal Cache.
     *
     * @param partnerId The Partner ID.
     */
    public void removePartner(final int partnerId) {
        // The keys are removed first, using the per-partner key list. Without that list, the
        // partner's entries in keyToPartnerMap could not be found and would stay behind.
        final List<PartnerLookupKey> keys = partnerToKeyMap.get(partnerId);
        if (keys != null) {
            for (PartnerLookupKey key: keys) {
                // The remove uses PartnerLookupKey.equals, which also matches keys with the same
                // values that belong to another partner. If two partners share a key, removing one
                // can drop the other's entry.
                keyToPartnerMap.remove(key);
            }
        }
        partnerToMetadataMap.remove(partnerId);
        partnerToKeyMap.remove(partnerId);
        partnerToDomainMap.remove(partnerId);
    }

    /**
     * Creates a Partner Metadata Lookup Key.
     *
     * @param prefix Metadata Prefix.
     * @param key Metadata Key.
     * @param value Metadata Value.
     * @param partnerId Partner ID.
     * @return A fully created Lookup Key.
     */
    private PartnerLookupKey createMetadataLookupKey(final String prefix, String key, final String value, final int partnerId) {
        // With a prefix "edi" and key "Id", the stored key becomes "edi.id"; with an empty prefix
        // the key stays as it is. Both key and value are lowercased.
        if (StringUtilities.isNotEmpty(prefix)) {
            key = prefix + "." + key;
        }

        return new PartnerLookupKey(partnerId, PartnerLookupKey.LookupKeyType.METADATA, key.toLowerCase(), value.toLowerCase());
    }

    /**
     * Creates an EDI Partner Metadata Lookup Key.
     *
     * @param prefix Metadata Prefix.
     * @param partnerId Partner Id.
     * @param internalPartnerQualifier The Internal Partner Qualifier.
     * @param internalPartnerId The Internal Partner ID.
     * @param tradingPartnerQualifier The Trading Partner Qualifier.
     * @param tradingPartnerId The Trading Partner ID.
     * @return A fully created Lookup Key.
     */
    private PartnerLookupKey createEdiMetadataLookupKey(final String prefix, final int partnerId, final String internalPartnerQualifier,
                                                        final String internalPartnerId, final String tradingPartnerQualifier, final String tradingPartnerId) {
        // The parts go in the order internal qualifier, internal ID, trading qualifier, trading
        // ID. getPartnerIdByLookupKey must build its key in this same order, or the lookup will
        // not match. No lowercasing is applied, so EDI matches are case-sensitive.
        return new PartnerLookupKey(partnerId, PartnerLookupKey.LookupKeyType.DOCUMENT, internalPartnerQualifier, internalPartnerId,
                tradingPartnerQualifier, tradingPartnerId);
    }

    /**
     * Updates a Value in the cache.
     *
     * @param partnerId The Partner ID.
     * @param prefix The Value Prefix.
     * @param name The Partner Value.
     * @param value The new value.
     * @throws PartnerException Thrown when the Partner Value is not found.
     */
    public void refreshPartnerValue(int partnerId, String prefix, String name, String value) throws PartnerException {
        // Only the in-memory value changes; nothing is persisted or dispatched here.
        final PartnerMetadataValue valueObj = getValueObject(partnerId, prefix, name);
        valueObj.setValue(value);
    }

    /**
     * Returns a Value for a Partner.
     *
     * @param partnerId The Partner ID.
     * @param prefix The Value Prefix.
     * @param name The Partner Value.
     * @return The value of the Partner Value.
     * @throws PartnerException Thrown when the Partner Value is not found.
     */
    public String getValue(int partnerId, String prefix, String name) throws PartnerException {
        // The four-argument form with fullUpdate true consumes an INCREMENT_NUMBER value, so every
        // call advances the counter.
        return getValue(partnerId, prefix, name, true);
    }

    /**
     * Gets a Partner Value.
     *
     * @param partnerId The Partner ID.
     * @param prefix The Value Prefix.
     * @param name The Partner Value.
     * @param fullUpdate If the update will be done on the database and Cache.
     * @return The value of the Partner Value.
     * @throws PartnerException Thrown when there is an error getting the Partner Value.
     */
    public String getValue(int partnerId, String prefix, String name, boolean fullUpdate) throws PartnerException {
        final PartnerMetadataValue valueObj = getValueObject(partnerId, prefix, name);

        // INCREMENT_NUMBER values act as counters. Only the fullUpdate path advances them. The
        // other path asks the system worker for the value instead of reading the local copy.
        if (valueObj.getMetadataType() == PartnerMetadataFieldType.INCREMENT_NUMBER) {
            if (fullUpdate) {
                synchronized (valueObj) {
                String nextValue = valueObj.getValue();
                int nextIntValue = 1;
                if (!StringUtilities.isEmpty(nextValue)) {
                    // A stored value that is not an integer throws NumberFormatException, which is
                    // unchecked and not wrapped in PartnerException.
                    nextIntValue = Integer.valueOf(valueObj.getValue());
                } else {
                    nextValue = "1";
                }

                nextIntValue++;

                // If the value is greater than the max
                if (valueObj.getMaxValue() != null && nextIntValue > valueObj.getMaxValue()) {
                    // The counter wraps at the maximum. For example, with a max of 5 and a stored
                    // 5, the next value becomes 6, exceeds the max, and resets to 1. The caller
                    // still gets 5.
                    nextIntValue = 1;
                }

                final String updatedValue = String.valueOf(nextIntValue);

                // We process the change at database level
                UpdatePartnerCacheMessage message = new UpdatePartnerCacheMessage(partnerId, prefix, name, updatedValue);

                // The read, increment and write here are synchronized on the value object, so
                // concurrent callers get distinct values.
                final String previousValue = valueObj.getValue();
                valueObj.setValue(updatedValue);

                try {
                    // The new value is set on the object before this call, so the metadata
                    // written to the database holds it. updatedValue reaches
                    // other nodes only through the dispatched message.
                    PartnerAPI.updatePartnerMetadata(partnerId, prefix, getMetadata(partnerId, prefix));
                } catch (DAOException ex) {
                    LOGGER.error(ex.getMessage(), ex);
                    // On a database failure the in-memory value is restored, so the counter
                    // does not advance.
                    valueObj.setValue(previousValue);
                    throw new PartnerException(ex.getMessage(), ex);
                }

                // Dispatching Partner Updated Message.
                SystemWorkerDispatcher.updatePartnerCache(message);

                // The caller gets the value before the increment. An empty counter yields "1" and
                // stores 2.
                return nextValue;
                }
            } else {
                final WorkerResponse response = SystemWorkerDispatcher.getPartnerValue(partnerId, prefix, name);

                if (response.getStatus() == WorkerResponse.WorkerStatus.ERROR) {
                    throw new PartnerException(response.getException().getMessage(), response.getException());
                } else {
                    // A null worker value is returned as an empty string rather than as null.
                    return response.getValue() != null ? response.getValue().toString() : "";
                }
            }
        } else {
            return valueObj.getValue();
        }
    }

    /**
     * Gets a Value by a Lookup Value.
     *
     * @param metadataPath The Metadata Path to the value.
     * @param lookupKey The Lookup Key to look for.
     * @param lookupValue The Lookup Value.
     * @return The value.
     * @throws PartnerException Thrown when there is an error getting the value.
     */
    public String getValue(final String metadataPath, final String lookupKey, final String lookupValue, final int domainId) throws PartnerException {
        // Throws PartnerException if no partner matches the key, or if the partner is outside the
        // domain.
        final Integer partnerId = getPartnerId(lookupKey, lookupValue, domainId);
        final int prefixIndex = metadataPath.indexOf('.');
        String prefix = "";
        // A path without a dot uses the empty prefix, with the whole path as the value name. For
        // example, "edi.id" splits into the prefix "edi" and the name "id".
        if (prefixIndex > -1) {
            prefix = metadataPath.substring(0, prefixIndex);
        }
        final String value = metadataPath.substring(prefixIndex + 1);

        // fullUpdate is false here, so lookups by path never advance counters.
        return getValue(partnerId, prefix, value, false);
    }

    private void checkDomain(final int partnerId, final int domainId) throws PartnerException {
        // A domainId of -1 turns off the domain check. Any other ID must appear in the partner's
        // cached domain list.
        if (domainId != -1) {
            final List<Integer> domainIDs = partnerToDomainMap.get(partnerId);
            // A partner with no domain list cached, for example one removed concurrently, throws a
            // NullPointerException here.
            if (!domainIDs.contains(domainId)) {
                throw new PartnerException("Partner is not a member of domain '" + DomainWorker.getDomain(domainId).getName() + "'.");
            }
        }
    }


    /**
     * Gets a Partner ID by a Lookup Value.
     *
     * @param lookupKey The Lookup Key to look for.
     * @param lookupValue The Lookup Value.
     * @return The Partner ID, or null if not found.
     */
    private Integer getPartnerId(final String lookupKey, final String lookupValue) {
        // workaround to change lookup to accept case insensitive
        final PartnerLookupKey key = new PartnerLookupKey(0, PartnerLookupKey.LookupKeyType.METADATA, lookupKey.toLowerCase(), lookupValue.toLowerCase());

        // Partner ID 0 acts as a wildcard in PartnerLookupKey.equals, so this key matches an entry
        // for any partner.
        return keyToPartnerMap.get(key);
    }

    /**
     * Gets a Partner ID by a Lookup Value.
     *
     * @param lookupKey The Lookup Key to look for.
     * @param lookupValue The Lookup Value.
     * @return The Partner ID.
     * @throws PartnerException Thrown when there is an error getting the Partner ID.
     */
    public int getPartnerId(final String lookupKey, final String lookupValue, final int domainId) throws PartnerException {
        final Integer partnerId = getPartnerId(lookupKey, lookupValue);

        if (partnerId == null) {
            throw new PartnerException("Partner not found");
        }

        checkDomain(partnerId, domainId);

        return partnerId;
    }

    /**
     * Get a Metadata Content for a partner by its prefix.
     *
     * @param partnerId The Partner ID.
     * @param prefix The Metadata Prefix.
     * @return The found Metadata.
     * @throws PartnerException Thrown when the Metadata is not found.
     */
    public PartnerMetadata getMetadata(int partnerId, String prefix) throws PartnerException {
        final Map<String, PartnerMetadata> metadata = partnerToMetadataMap.get(partnerId);

        if (metadata != null) {
            final PartnerMetadata result = metadata.get(prefix);

            if (result != null) {
                return result;
            } else {
                throw new PartnerException("Could not find a value for the partner.");
            }
        } else {
            throw new PartnerException("Could not find a value for the partner.");
        }
    }

    /**
     * Gets a Partner Value Object stored in memory.
     *
     * @param partnerId A Partner ID.
     * @param prefix The Prefix that the Partner Value uses.
     * @param name Partner Value name.
     * @return A Partner Value if found.
     * @throws PartnerException Thrown when there is an error getting the Metadata Value.
     */
    private PartnerMetadataValue getValueObject(int partnerId, String prefix, String name) throws PartnerException {
        final PartnerMetadata metadata = getMetadata(partnerId, prefix);
        final PartnerMetadataValue valueObject = metadata.getMetadatavalue(name);

        if (valueObject == null) {
            throw new PartnerException("Could not find a value for the partner.");
        }

        return valueObject;
    }

    /**
     * Gets a Partner ID using a Lookup Value.
     * @param tradingQualifier The Trading Partner Qualifier.
     * @param tradingId The Trading Partner ID.
     * @param internalQualifier The Internal Partner Qualifier.
     * @param internalId The Internal Partner ID.
     * @return A Partner ID or null if not found.
     */
    public Integer getPartnerIdByLookupKey(final String tradingQualifier, final String tradingId, final String internalQualifier,
            final String internalId, int domainId) {
        final PartnerLookupKey key = new PartnerLookupKey(0, PartnerLookupKey.LookupKeyType.DOCUMENT,
            internalQualifier, internalId, tradingQualifier, tradingId);
        // The 0 partner ID makes this key match whichever partner holds these four EDI values.
        final Integer partnerId = keyToPartnerMap.get(key);

        if (partnerId == null) {
            return null;
        }

        try {
            checkDomain(partnerId, domainId);
            return partnerId;
        } catch (PartnerException e) {
            // A domain mismatch is reported the same way as "not found", as null.
            return null;
        }
    }
}
