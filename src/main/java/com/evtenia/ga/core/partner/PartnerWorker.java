package com.evtenia.ga.core.partner;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.partner.PartnerMetadataVO;
import com.evtenia.ga.data.db.partner.PartnerVO;

import java.util.ArrayList;
import java.util.List;

/**
 * Partner worker class used to manipulate partner domain and VO data in business logic
 *
 */
public class PartnerWorker
{
    /**
     * Expand an instance of the DatabaseVO into a list of concrete subclasses of the PartnerMetadata parent class.
     * This makes it easier to access fields stored as metadata when handling partners.
     * 
     * @param partnerVO DatabaseVO to expand
     * @return List of PartnerMetadata
     * @throws DAOException if a metadata definition cannot be parsed
     */
    public static List<PartnerMetadata> expandMetadata(PartnerVO partnerVO) throws DAOException
    {
        // One entry is added per metadata row on the VO, so the result is empty when the VO has no
        // metadata.
        List<PartnerMetadata> expanded = new ArrayList<PartnerMetadata>(2);
        
        try
        {
            for (PartnerMetadataVO metadataVO : partnerVO.getMetadata())
            {
                // An unknown prefix throws IllegalArgumentException, which is not wrapped in
                // DAOException and aborts the whole expansion.
                PartnerMetadataType type = PartnerMetadataType.parseByPrefix(metadataVO.getKeyPrefix());
                PartnerMetadata partnerMetadata = null;
                
                // Every enum constant has a case, so partnerMetadata is never null below; a new
                // type needs a case here and in getMetadataForType.
                switch (type)
                {
                    case EDI:
                        partnerMetadata = new EDIPartnerMetadata();
                        break;
                    case CUSTOM:
                        partnerMetadata = new CustomPartnerMetadata();
                        break;
                }
                
                applyMetadata(partnerMetadata, metadataVO.getMetadataDef());
                
                expanded.add(partnerMetadata);
            }
        }
        catch (JsonProcessingException jpe)
        {
            // JSON errors are rethrown as DAOException, keeping the cause, so callers see one
            // checked exception type.
            throw new DAOException(jpe.getMessage(), jpe);
        }
        
        return expanded;
    }
    
    /**
     * Find the metadata of the given type in the DatabaseVO and expand it into its concrete PartnerMetadata class
     * 
     * @param partnerVO DatabaseVO to search
     * @param type Metadata type to look for
     * @return PartnerMetadata of the given type, or null if the VO has none
     * @throws JsonProcessingException
     */
    public static PartnerMetadata getMetadataForType(PartnerVO partnerVO, PartnerMetadataType type) throws JsonProcessingException
    {
        for (PartnerMetadataVO metadataVO : partnerVO.getMetadata())
        {
            // Every row is parsed, so an unknown prefix throws even when it is not the requested
            // type.
            PartnerMetadataType pType = PartnerMetadataType.parseByPrefix(metadataVO.getKeyPrefix());
            if (pType != type)
                continue;
            
            PartnerMetadata partnerMetadata = null;
            
            switch (pType)
            {
                case EDI:
                    partnerMetadata = new EDIPartnerMetadata();
                    break;
                case CUSTOM:
                    partnerMetadata = new CustomPartnerMetadata();
                    break;
            }
            
            applyMetadata(partnerMetadata, metadataVO.getMetadataDef());
            
            // Only the first row of the requested type is returned; later rows of that type are
            // ignored.
            return partnerMetadata;
        }
        
        return null;
    }
    
    /**
     * Get the metadata from JSON text and populate them into the given partnerMetadata object
     * 
     * @param partnerMetadata Metadata object to populate
     * @param metadataDef JSON definition of the metadata
     * @throws JsonProcessingException
     */
    private static void applyMetadata(PartnerMetadata partnerMetadata, String metadataDef) throws JsonProcessingException
    {
        MetadataWrapper wrapper = jsonToMetadata(metadataDef);

        for (PartnerMetadataValue value : wrapper.getValues())
        {
            // A key already in the map keeps its existing value object and only its value is
            // updated, so values stay shared with anyone holding them; new keys insert the parsed
            // object itself.
            PartnerMetadataValue existing = partnerMetadata.getMetadataMap().get(value.getKey());
            if (existing != null)
                existing.setValue(value.getValue());
            else
                partnerMetadata.getMetadataMap().put(value.getKey(), value);
        }       
    }

    /**
     * Read a JSON string into a MetadataWrapper instance.
     * 
     * @param json JSON string to read
     * @return MetadataWrapper instance
     * @throws JsonProcessingException
     */
    private static MetadataWrapper jsonToMetadata(String json) throws JsonProcessingException
    {
        // A new mapper per call keeps the method free of shared state at the cost of building one
        // each time.
        ObjectMapper mapper = new ObjectMapper();
        return mapper.readValue(json, MetadataWrapper.class);
    } 
}
