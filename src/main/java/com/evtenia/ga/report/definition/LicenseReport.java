/*
 * Reports the product license: the constructor fetches the license once through a system session
 * and shows its mode, type, server ID, organization and dates as static title fields, and getData
 * turns each license feature into a row. Rows are ReportFeature beans whose getters match the
 * declared output columns, and they are passed to JasperReports as a bean collection.
 */
package com.evtenia.ga.report.definition;

import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.core.license.ProductLicenseAPI;
import com.evtenia.ga.core.license.ProductLicenseBE;
import com.evtenia.ga.core.license.ProductLicenseFeatureBE;
import com.evtenia.ga.report.ReportException;
import com.evtenia.ga.report.ReportJob;
import com.evtenia.ga.report.list.Reports;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

public class LicenseReport extends ReportDefinition
{
	/**
	 * Set once in the constructor, so the report reflects the license as it was when this object
	 * was built.
	 */
	private ProductLicenseBE license = null;
	
	public LicenseReport(Locale locale)
	{
		super(locale);

		setName(Reports.LICENSE.getName());
		setTitle(Reports.LICENSE.getTitle(locale));

		addOutputColumn("name","java.lang.String","Name",20);
		addOutputColumn("description","java.lang.String","Description",60);
		addOutputColumn("expirationDate","java.lang.String","Expiration",20);
		
		// Must run before the title fields below, since getLicenseMode, getLicenseType and the
		// license getters all read this field.
		license = ProductLicenseAPI.getLicense(new SystemSession());
		
		addTitleField("Mode", getLicenseMode(), ReportColumnType.TEXT_STATIC);
		addTitleField("Type", getLicenseType(), ReportColumnType.TEXT_STATIC);
		addTitleField("Server ID", license.getServerId(), ReportColumnType.TEXT_STATIC);
		addTitleField("Organization", license.getOrganization(), ReportColumnType.TEXT_STATIC);
		addTitleField("Activated On", formatDate(license.getActivatedOn()), ReportColumnType.TEXT_STATIC);
		addTitleField("Activated By", license.getActivatedBy(), ReportColumnType.TEXT_STATIC);
		addTitleField("Created On", formatDate(license.getCreatedOn()), ReportColumnType.TEXT_STATIC);
		addTitleField("Expired On", formatDate(license.getExpiresOn()), ReportColumnType.TEXT_STATIC);
	}

	@Override
	public JRDataSource getData(ReportJob job)
			throws ReportException
	{
		try
		{
			// Sized to the feature count; a license with no features yields an empty data source
			// rather than an error.
			List<ReportFeature> features = new ArrayList<ReportFeature>(license.getFeatures().size());
			for (ProductLicenseFeatureBE feature: license.getFeatures())
				features.add(new ReportFeature(feature,formatDate(feature.getExpiresOn())));
			
			return new JRBeanCollectionDataSource(features);
		}
		catch(Exception e)
		{
			// Any exception while building the rows is rethrown as a ReportException with the same
			// message and the original as its cause.
			throw new ReportException(e.getMessage(),e);
		}
	}
	
	/**
	 * Row bean whose getters supply the name, description and expirationDate columns by property
	 * name.
	 */
	public class ReportFeature implements Serializable
	{
		private static final long serialVersionUID = -263787145785390895L;
		
		private ProductLicenseFeatureBE productLicenseFeature = null;
		private String expirationDate = null;
		
		public ReportFeature(ProductLicenseFeatureBE  productLicenseFeature,String expirationDate)
		{
			this.productLicenseFeature = productLicenseFeature;
			this.expirationDate = expirationDate;
		}
		
		public String getName()
		{
			return productLicenseFeature.getName();
		}
		
		public String getDescription()
		{
			return productLicenseFeature.getDescription();
		}
		
		public String getExpirationDate()
		{
			return expirationDate;
		}
	}
	
	/**
	 * Maps the license type to its localized label; a type outside the five listed cases yields
	 * null.
	 */
	private String getLicenseType()
	{
		switch (license.getLicenseType())
		{
		case UNLICENSED:
			return getBundleString("license.type.unlicensed",locale);
			
		case EVALUATION:
			return getBundleString("license.type.evaluation",locale);
			
		case FREE:
			return getBundleString("license.type.free",locale);
			
		case PAID:
			return getBundleString("license.type.paid",locale);
			
		case LIMITED_FREE_TRIAL:
			return getBundleString("license.type.lft",locale);
			
		default:
			return null;
		}	
	}
	
	/**
	 * Same lookup for the mode, but an unlisted mode yields an empty string.
	 */
	private String getLicenseMode()
	{
		switch (license.getLicenseMode())
		{
		case STANDARD:
			return getBundleString("license.mode.standard",locale);
						
		case ONLINE:
			return getBundleString("license.mode.online",locale);
						
		case OFFLINE:
			return getBundleString("license.mode.offline",locale);
			
		default:
			return "";
		}
	}
	
	/**
	 * Uses the date format of the settings current at call time; a null date becomes an empty
	 * string, so a license without an expiry shows a blank Expired On field.
	 */
	private String formatDate(Date time)
	{
		if (time == null)
			return "";
		else
			return DPASettings.getCurrentSettings().getDateFormat().format(time);
	}
	
	private static String getBundleString(String key, Locale locale)
	{
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.reports.LicenseReport",locale).getString(key);		
	}

}
