/*
 * Lists system properties as key/value rows. getData fetches the property map from SystemAPI using
 * a new SystemSession and wraps each entry in a SystemPropertyVO, whose getters feed the "key" and
 * "value" columns.
 */
package com.evtenia.ga.report.definition;

import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.core.system.SystemAPI;
import com.evtenia.ga.report.ReportException;
import com.evtenia.ga.report.ReportJob;
import com.evtenia.ga.report.list.Reports;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

public class SystemPropertyReport extends ReportDefinition {
	
	public SystemPropertyReport(Locale locale) {
		super(locale);
		setName(Reports.SYSTEM_PROPERTIES.getName());
		setTitle(Reports.SYSTEM_PROPERTIES.getTitle(locale));
		addOutputColumn("key", "java.lang.String", getBundleString("column.key", locale), 50);
		addOutputColumn("value", "java.lang.String", getBundleString("column.value", locale), 50);
	}

	@Override
	public JRDataSource getData(ReportJob reportJob) throws ReportException {
		try {
			Map systemProperties = SystemAPI.getSystemProperties(new SystemSession());
			// The JVM's System.getProperties() size is only a capacity hint, and the list grows if
			// the fetched map is larger.
			List<SystemPropertyVO> response = new ArrayList<SystemPropertyVO>(System.getProperties().size());
			// The raw map's keys and values are cast to String. A ClassCastException from a
			// non-String entry is caught below and wrapped.
			for(String key : (Set<String>) systemProperties.keySet()) {
				String value = (String) systemProperties.get(key);
				response.add(new SystemPropertyVO(key, value));
			}
			return new JRBeanCollectionDataSource(response);
		}catch(Exception t) {
			throw new ReportException(t.getMessage(), t);
		}
	}
	
	
	/**
	 * Inner bean read by JRBeanCollectionDataSource, which maps getKey and getValue to the "key"
	 * and "value" fields.
	 */
	public class SystemPropertyVO implements Serializable {
		private static final long serialVersionUID = -263787145785390895L;
		private String key = null;
		private String value = null;
		
		public SystemPropertyVO(String key,String value) {
			this.key = key;
			this.value = value;
		}

		public String getKey() {
			return key;
		}
		
		public String getValue() {
			return this.value;
		}
	}
	
	/**
	 * Reads from this report's own bundle. A missing key throws MissingResourceException.
	 */
	private static String getBundleString(String key,Locale locale) {
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.reports.SystemPropertyReport",locale).getString(key);
	}
}
