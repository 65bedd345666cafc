/*
 * Holds a partner's metadata values in a map keyed by metadata key. Each subclass supplies its own
 * lookup keys and type. A static helper reads localized text from the partner resource bundle.
 */
package com.evtenia.ga.core.partner;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Class to hold metadata values for partners, keyed by metadata key. This base class is the foundation for
 * concrete classes.
 */
public abstract class PartnerMetadata
{
    protected Map<String, PartnerMetadataValue> metadataMap = null;
    
    public PartnerMetadata()
    {
        metadataMap = new HashMap<String, PartnerMetadataValue>();
    }    
    
    /**
     * Returns the live map, so entries put through it change this object.
     */
    public Map<String, PartnerMetadataValue> getMetadataMap()
    {
        return metadataMap;
    }
    
    /**
     * A view backed by the map, not a copy.
     */
    public Collection<PartnerMetadataValue> getMetadataValues()
    {
        return metadataMap.values();
    }
    
    public void setMetadataMap(Map<String, PartnerMetadataValue> metadataMap)
    {
        this.metadataMap = metadataMap;
    }
    
    /**
     * Returns null when the key is absent.
     */
    public PartnerMetadataValue getMetadatavalue(String key)
    {
        return metadataMap.get(key);
    }
    
    public abstract List<String> getLookupKeys();
    
    public abstract PartnerMetadataType getType();

    protected static String getBundleString(String key, Locale locale)
    {
        // Throws MissingResourceException if the bundle or the key cannot be found.
        ResourceBundle resource = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.partner.PartnerMessages", locale);
        return resource.getString(key);
    }
}
