/*
 * Supplies a fixed, parenthesised SQL clause for upload commands with receipt_sent '0' and
 * receipt_type 'a'; the filter value is ignored and nothing is bound.
 */
package com.evtenia.ga.ui.admin.auditlogs;

import com.evtenia.commons.filters.CustomFilterQuery;
import com.evtenia.dpa.services.Command;

import java.sql.Connection;

public class ReceiptStatusQuery extends CustomFilterQuery
{
	public ReceiptStatusQuery()
	{
		super();
		overrideParameters = true;
	}
	
	public String getQuery(Connection con, Object value) 
	{
		StringBuffer buffer = new StringBuffer("(");
		buffer.append("receipt_sent='0' and receipt_type='a' and command = " + Command.UPLOAD.getCode());
		buffer.append(")");
		return buffer.toString();		
	}
}
