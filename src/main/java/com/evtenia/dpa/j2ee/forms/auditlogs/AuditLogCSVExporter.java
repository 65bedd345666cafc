/*
 * Subclass of CSVExporter that rewrites each raw cell from the base getData, swapping coded values
 * in known columns for readable text. Event ids are formatted when a system property is set, event
 * types and commands become labels, and domain ids become domain names. PeSIT transfer attributes
 * and error codes become their enum text. Columns are matched by name, ignoring case, and any
 * other column passes through unchanged.
 */
package com.evtenia.dpa.j2ee.forms.auditlogs;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.system.SystemAPI;
import com.evtenia.ga.core.system.SystemProperty;
import com.evtenia.ga.data.db.pesit.DataEncodingType;
import com.evtenia.ga.data.db.pesit.FileStructureType;
import com.evtenia.ga.data.db.pesit.PesitCompressionType;
import com.evtenia.ga.data.db.pesit.RecordFormatType;
import com.evtenia.ga.data.db.pesit.StorageUnitType;
import com.otonet_lab.interfaces.enums.TransferPriority;
import com.otonet_lab.interfaces.errors.PeSITErrorCode;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * CSV exporter override for Audit Logs.
 * Provides the ability to replace certain code values with human readable
 * descriptions.
 */
public class AuditLogCSVExporter extends CSVExporter {

	@Override
	public String getData(ResultSet rs, ResultSetMetaData rsmd, int i) throws SQLException {
		// The base class has already turned date columns into formatted text and every other
		// column into its string, so each branch below parses that text back into a code.
		String o = super.getData(rs,rsmd,i);
		
		// The id is only reformatted when the archive property is set; otherwise the raw number
		// falls through and is returned as it is.
		if ("event_id".equalsIgnoreCase(rsmd.getColumnName(i)) && 
				SystemProperty.FORMATTED_EVENT_ID_ARCHIVE.isTrue("true")) {
			return SystemAPI.formatEventId(Long.parseLong(o));
		}

		if ("event_type".equalsIgnoreCase(rsmd.getColumnName(i))) {
			return EventType.parse(Integer.parseInt(o)).getLabel();
		}

		if ("command".equalsIgnoreCase(rsmd.getColumnName(i))) {
			return Command.parse(Integer.parseInt(o)).getLabel();
		}

		if ("domain_id".equalsIgnoreCase(rsmd.getColumnName(i))) {
			return DomainAPI.getDomain(Integer.parseInt(o)).getName();
		}

		// The columns from here on are only mapped when a value is present, so empty or null
		// values are returned unchanged.
		if (!StringUtilities.isEmpty(o)) {

			if ("priority".equalsIgnoreCase(rsmd.getColumnName(i))) {
				return TransferPriority.parseByLetterCode(o).toString();
			}

			if ("data_encoding".equalsIgnoreCase(rsmd.getColumnName(i))) {
				return DataEncodingType.parse(o).toString();
			}

			if ("compression_type".equalsIgnoreCase(rsmd.getColumnName(i))) {
				return PesitCompressionType.parse(o).toString();
			}

			if ("storage_unit".equalsIgnoreCase(rsmd.getColumnName(i))) {
				return StorageUnitType.parse(o).toString();
			}

			if ("record_format".equalsIgnoreCase(rsmd.getColumnName(i))) {
				return RecordFormatType.parse(o).toString();
			}

			if ("local_file_structure".equalsIgnoreCase(rsmd.getColumnName(i))) {
				return FileStructureType.parse(o).toString();
			}

			if ("error_code".equalsIgnoreCase(rsmd.getColumnName(i))) {
				
				PeSITErrorCode ec = PeSITErrorCode.parse(Integer.parseInt(o));
				
				// A number that PeSITErrorCode.parse does not recognise gives null, and the raw
				// number is then returned instead.
				if (ec != null) {
					return ec.toString();
				}
			}
		}
		
		return o;
	}

	
}
