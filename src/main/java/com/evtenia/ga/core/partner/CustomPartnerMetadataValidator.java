/*
 * Checks user-defined metadata keys for syntax and for case-insensitive uniqueness, returning one
 * localized message per problem and an empty list when the map is empty.
 */
package com.evtenia.ga.core.partner;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class CustomPartnerMetadataValidator extends AbstractMetadataValidator
{
	/**
	 * At least one character, so an empty key does not match.
	 */
	private static final Pattern ID_PATTERN = Pattern.compile("[A-Za-z_0-9]+");
	
	public List<String> validate(PartnerMetadata baseMetadata, Locale locale)
	{
		List<String> errorList = new ArrayList<String>();
		Map<String, PartnerMetadataValue> metadataMap = baseMetadata.getMetadataMap();
		
		if( metadataMap.isEmpty() == false )
		{
			Set<String> uniqueKeySet = new HashSet<String>(metadataMap.size());
			
			for( PartnerMetadataValue value : metadataMap.values() )
			{
				if( isValidKeyName(value.getKey()) == false )
				{
					errorList.add(MessageFormat.format(getBundleString("error.invalidKey.syntax", locale), value.getKey()));
				}
				
				// Keys are compared lower-cased, so "Acct" and "acct" clash and whichever the
				// map's value iteration reaches second is reported; a key can get both a syntax
				// and a uniqueness error.
				if( uniqueKeySet.add(value.getKey().toLowerCase()) == false )
				{
					errorList.add(MessageFormat.format(getBundleString("error.invalidKey.unique", locale), value.getKey()));
				}
			}
		}
		
		return errorList;
	}

	/*
	 * Valid field names must not start with a number and must contain only
	 * alphanumeric and underscore characters.
	 */
	private boolean isValidKeyName(String fieldName)
	{
		if( ID_PATTERN.matcher(fieldName).matches() == false )
			return false;

		// The pattern guarantees at least one character, so charAt(0) is in range; e.g. "2ab"
		// passes the pattern but fails here, and "a-b" fails the pattern.
		if( Character.isDigit(fieldName.charAt(0)) == true )
			return false;
		
		return true;
	}
}
