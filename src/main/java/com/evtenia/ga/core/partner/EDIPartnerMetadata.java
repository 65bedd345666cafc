/*
 * Keeps EDI partner settings as string-valued entries in the inherited metadata map, registering a
 * fixed set of sixteen keys at construction so that each typed getter and setter can fetch its
 * entry directly. Typed accessors convert to and from text: the day count goes through Integer
 * parsing and the duplicate-control-number flag through Boolean parsing. The key names are the
 * stored identity of each field, so renaming one here but not in its accessors would leave them
 * without an entry.
 */
package com.evtenia.ga.core.partner;

import com.evtenia.commons.StringUtilities;

import java.util.ArrayList;
import java.util.List;

public class EDIPartnerMetadata extends PartnerMetadata
{
	/**
	 * Shared by the constructor and the accessors so the retention entries are registered and read
	 * under the same keys.
	 */
	private static final String DAYS_TO_KEEP_DOCUMENTS_OPTION = "daysToKeepDocsOption";
	private static final String DAYS_TO_KEEP_DOCUMENTS = "daysToKeepDocs";
	
	public EDIPartnerMetadata()
	{
		
		// Every accessor below looks up an entry registered here, so each key must be added before
		// the defaults are set; the control number is capped at 999999999.
		addMetadataValue("controlNumber", PartnerMetadataFieldType.INCREMENT_NUMBER).setMaxValue(999999999);
		addMetadataValue("segmentTerminator", PartnerMetadataFieldType.STRING);
		addMetadataValue("elementSeparator", PartnerMetadataFieldType.STRING);
		addMetadataValue("compositeElementSeparator", PartnerMetadataFieldType.STRING);
		addMetadataValue("repetitionSeparator", PartnerMetadataFieldType.STRING);
		addMetadataValue("authInfoQualifier", PartnerMetadataFieldType.STRING);
		addMetadataValue("authInfoID", PartnerMetadataFieldType.STRING);
		addMetadataValue("securityInfoQualifier", PartnerMetadataFieldType.STRING);
		addMetadataValue("securityInfoId", PartnerMetadataFieldType.STRING);
		addMetadataValue("tradingPartnerQualifier", PartnerMetadataFieldType.STRING);
		addMetadataValue("tradingPartnerId", PartnerMetadataFieldType.STRING);
		addMetadataValue("internalPartnerQualifier", PartnerMetadataFieldType.STRING);
		addMetadataValue("internalPartnerId", PartnerMetadataFieldType.STRING);
		addMetadataValue("validateDupCtrlNums", PartnerMetadataFieldType.STRING);
		addMetadataValue(DAYS_TO_KEEP_DOCUMENTS_OPTION, PartnerMetadataFieldType.STRING);
		addMetadataValue(DAYS_TO_KEEP_DOCUMENTS, PartnerMetadataFieldType.STRING);
		// Defaults: retention option "D" and 30 days, stored as the string "30".
		setDaysToKeepDocumentsOption("D");
		setDaysToKeepDocuments(30);
	}
	
	/**
	 * Returns the new value so the caller can adjust it further, as with setMaxValue on the
	 * control number.
	 */
	private PartnerMetadataValue addMetadataValue(String key, PartnerMetadataFieldType fieldType)
	{
		PartnerMetadataValue metadataValue = new PartnerMetadataValue(key, fieldType);
		metadataMap.put(key, metadataValue);
		return metadataValue;
	}

	/**
	 * EDI metadata declares no lookup keys; the list is empty rather than null.
	 */
	public List<String> getLookupKeys()
	{
		List<String> lookupKeys = new ArrayList<String>(1);
		return lookupKeys;
	}
	
	public void setControlNumber(String controlNumber)
	{
		metadataMap.get("controlNumber").setValue(controlNumber);
	}
	
	public String getControlNumber()
	{
		return metadataMap.get("controlNumber").getValue();
	}
	
	public void setSegmentTerminator(String segmentTerminator)
	{
		metadataMap.get("segmentTerminator").setValue(segmentTerminator);
	}
	
	public String getSegmentTerminator()
	{
		return metadataMap.get("segmentTerminator").getValue();
	}
	
	public void setElementSeparator(String elementSeparator)
	{
		metadataMap.get("elementSeparator").setValue(elementSeparator);
	}
	
	public String getElementSeparator()
	{
		return metadataMap.get("elementSeparator").getValue();
	}
	
	public void setCompositeElementSeparator(String compositeElseparator)
	{
		metadataMap.get("compositeElementSeparator").setValue(compositeElseparator);
	}
	
	public String getCompositeElementSeparator()
	{
		return metadataMap.get("compositeElementSeparator").getValue();
	}
	
	public void setRepetitionSeparator(String repetitionSeparator)
	{
		metadataMap.get("repetitionSeparator").setValue(repetitionSeparator);
	}
	
	public String getRepetitionSeparator()
	{
		return metadataMap.get("repetitionSeparator").getValue();
	}
	
	public String getAuthInfoQualifier()
	{
		return metadataMap.get("authInfoQualifier").getValue();
	}
	
	public void setAuthInfoQualifier(String value)
	{
		metadataMap.get("authInfoQualifier").setValue(value);
	}
	
	/**
	 * The stored key is "authInfoID" with a capital D, unlike the accessor names.
	 */
	public String getAuthInfoId()
	{
		return metadataMap.get("authInfoID").getValue();
	}
	
	public void setAuthInfoId(String value)
	{
		metadataMap.get("authInfoID").setValue(value);
	}
	
	public String getSecurityInfoQualifier()
	{
		return metadataMap.get("securityInfoQualifier").getValue();
	}
	
	public void setSecurityInfoQualifier(String value)
	{
		metadataMap.get("securityInfoQualifier").setValue(value);
	}
	
	public String getSecurityInfoId()
	{
		return metadataMap.get("securityInfoId").getValue();
	}
	
	public void setSecurityInfoId(String value)
	{
		metadataMap.get("securityInfoId").setValue(value);
	}
	
	public String getTradingPartnerQualifier()
	{
		return metadataMap.get("tradingPartnerQualifier").getValue();
	}
	
	public void setTradingPartnerQualifier(String value)
	{
		metadataMap.get("tradingPartnerQualifier").setValue(value);
	}
	
	public String getTradingPartnerId()
	{
		return metadataMap.get("tradingPartnerId").getValue();
	}
	
	public void setTradingPartnerId(String value)
	{
		metadataMap.get("tradingPartnerId").setValue(value);
	}
	public String getInternalPartnerQualifier()
	{
		return metadataMap.get("internalPartnerQualifier").getValue();
	}
	
	public void setInternalPartnerQualifier(String value)
	{
		metadataMap.get("internalPartnerQualifier").setValue(value);
	}
	public String getInternalPartnerId()
	{
		return metadataMap.get("internalPartnerId").getValue();
	}
	
	public void setInternalPartnerId(String value)
	{
		metadataMap.get("internalPartnerId").setValue(value);
	}
	
	public String getDaysToKeepDocumentsOption()
	{
		return metadataMap.get(DAYS_TO_KEEP_DOCUMENTS_OPTION).getValue();
	}
	
	public void setDaysToKeepDocumentsOption(String value)
	{
		metadataMap.get(DAYS_TO_KEEP_DOCUMENTS_OPTION).setValue(value);
	}

	/**
	 * Empty text yields 0; otherwise Integer.valueOf parses it, so "30" gives 30 but "30d" throws
	 * NumberFormatException.
	 */
	public int getDaysToKeepDocuments()
	{
		String daysToKeepDocumentsString = metadataMap.get(DAYS_TO_KEEP_DOCUMENTS).getValue();
		
		if( StringUtilities.isNotEmpty(daysToKeepDocumentsString) )
			return Integer.valueOf(daysToKeepDocumentsString);
		else
			return 0;
	}
	
	/**
	 * Written as decimal text, e.g. 45 becomes "45", which the getter parses back.
	 */
	public void setDaysToKeepDocuments(int value)
	{
		metadataMap.get(DAYS_TO_KEEP_DOCUMENTS).setValue(String.valueOf(value));
	}

	/**
	 * Boolean.valueOf returns true only for "true" in any letter case; null, empty or any other
	 * text reads as false.
	 */
	public boolean isValidateDuplicateControlNumbers() 
	{
		return Boolean.valueOf(metadataMap.get("validateDupCtrlNums").getValue());
	}

	/**
	 * Stored as "true" or "false" so the getter reads it back unchanged.
	 */
	public void setValidateDuplicateControlNumbers(boolean value) 
	{
		metadataMap.get("validateDupCtrlNums").setValue(Boolean.toString(value));
	}

	public PartnerMetadataType getType()
	{
		return PartnerMetadataType.EDI;
	}
}
