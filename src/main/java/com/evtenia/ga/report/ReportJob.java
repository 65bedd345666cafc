/*
 * Runs one report through JasperReports in three steps that must come in order. compile checks
 * access, unless that is turned off, and builds the compiled report from the definition.
 * prepareData fills it with data and parameters, and writeData exports the filled result as PDF to
 * the destination stream. Each step stores its result in a field that the next step reads, so a
 * skipped step leaves a null for the following one. The definition is handed the job before the
 * fill, so values it adds through addParameter reach the report.
 */
package com.evtenia.ga.report;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.license.ProductFeature;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.license.ProductLicenseAPI;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.report.ReportDataSourceAdapter;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.report.definition.ReportDefinition;
import com.evtenia.ga.report.designer.ReportGeneratorUtilities;
import com.evtenia.ga.report.designer.ReportImages;
import com.evtenia.license.gen2.LicenseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleOutputStreamExporterOutput;
import net.sf.jasperreports.export.SimplePdfExporterConfiguration;
import net.sf.jasperreports.renderers.SimpleDataRenderer;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportJob {
	
	private static Logger LOGGER;

	static {
		LOGGER = LoggerFactory.getLogger(ReportJob.class);
	}
	
	private ReportDefinition report = null;
	private OutputStream destinationStream = null;
	private UserVO runUser = null;
	private UserSession runUserSession = null;
	private JasperReport jasperReport = null;
	private Map<String, Object> parameterValues = null;
	private JasperPrint jasperPrint = null;
	private List<DomainVO> domains = null;
	/**
	 * Set to true by the two-argument constructor. When false, compile skips the license and
	 * permission checks.
	 */
	private boolean verifyAuthorization = false;
	
	public ReportJob(ReportDefinition report, List<DomainVO> domains)
	{
		super();
		
		this.report = report;
		this.parameterValues = new HashMap<String, Object>();
		// Copies the list so that later changes to the caller's list do not affect this job, and a
		// null list throws NullPointerException.
		this.domains = new ArrayList<>(domains);
		this.verifyAuthorization = true;
	}
	
	public ReportJob(ReportDefinition report, List<DomainVO> domains, boolean verifyAuthorization)
	{
		this(report, domains);
		
		this.verifyAuthorization = verifyAuthorization;
	}
	
	public void setVerifyAuthorization(boolean verifyAuthorization)
	{
		this.verifyAuthorization = verifyAuthorization;
	}
	
	public ReportDefinition getReport()
	{
		return this.report;
	}
	
	public void setReport(ReportDefinition report)
	{
		this.report = report;
	}
	
	public OutputStream getDestinationStream()
	{
		return this.destinationStream;
	}
	
	public void setDestinationStream(OutputStream os)
	{
		this.destinationStream = os;
	}
	
	public void setRunUser(UserVO user)
	{
		this.runUser = user;
	}
	
	public UserVO getRunUser()
	{
		return this.runUser;
	}
	
	public UserSession getRunUserSession() {
		return runUserSession;
	}

	public void setRunUserSession(UserSession runUserSession) {
		this.runUserSession = runUserSession;
	}

	public List<DomainVO> getDomains() {
		return domains;
	}
	
	/**
	 * Runs as a given user without a live session by building a minimal session that holds only
	 * the user's id, name and the admin interface locale.
	 */
	public void compile(UserVO user)
	throws ReportException
	{
		this.runUser = user;
		
		UserSession session = new UserSession(null, null, user.getId(), 
											  user.getName(), 
											  null, 
											  0, null, 0, SystemInfo.getAdminInterfaceLocale());
		
		compile(session);
	}
	
	public void compile(UserSession session)
	throws ReportException
	{	
		// Stored before the check because verifyAuthorization looks the user up through this
		// session when runUser is null.
		this.runUserSession = session;
		
		// Only JRException and LicenseException are wrapped here, so a ReportException from the
		// check propagates unchanged.
		try
		{			
			if(this.verifyAuthorization)
				verifyAuthorization(session.getLocale());
			
			this.jasperReport = ReportGeneratorUtilities.buildReport(this.report);
		}
		catch(JRException e)
		{
			throw new ReportException("Failed to create report", e);
		} catch (LicenseException e) {
			throw new ReportException("Failed to create report", e);
		}		
	}
	

	@SuppressWarnings("incomplete-switch")
	public void prepareData()
	throws ReportException
	{			
		// A ReportDataSourceAdapter is connected just before the fill and closed in the finally
		// block even when connecting or filling fails. Every such failure, runtime errors
		// included, becomes a ReportException.
		JRDataSource ds = this.report.getData(this);
		
		// A custom logo is read fully into memory and wrapped as a renderer, the built-in logo
		// uses its stored renderer, and NONE stores an explicit null.
		switch (report.getLogoChoice()) {
		case CUSTOM:
			Object renderer = null;
			InputStream is = null;
			
			try
			{			
				is = this.report.getLogo().getInputStream();
				renderer = SimpleDataRenderer.getInstance(IOUtils.toByteArray(is));
			}
			catch(IOException e)
			{
				throw new ReportException("Failed to open the logo file.", e);
			}
			finally
			{
				com.evtenia.commons.io.IOUtils.closeQuietly(is);
			}

			parameterValues.put("logo", renderer);
			break;
			
		case DEFAULT:
			parameterValues.put("logo", ReportImages.GOANYWHERE_LOGO.getRenderer());
			break;
		
		case NONE:
			parameterValues.put("logo", null);
			break;
		}
		
		// Fill time in epoch milliseconds, available to the report as generatedOn.
		this.parameterValues.put("generatedOn", System.currentTimeMillis());
							
		// Called after the logo and time are set, so anything it adds through addParameter is in
		// the map passed to the fill.
		this.report.getParameterValues(this);
		try
		{
			if(ds instanceof ReportDataSourceAdapter)
			{
				ReportDataSourceAdapter adapter = (ReportDataSourceAdapter) ds;
				
				adapter.connect();
			}
			
			this.jasperPrint = JasperFillManager.fillReport(this.jasperReport, 
															this.parameterValues, 
															ds);
		}
		catch(Throwable e)
		{
			throw new ReportException("Failed to create report", e);
		}
		finally
		{
			if(ds instanceof ReportDataSourceAdapter)
			{
				ReportDataSourceAdapter adapter = (ReportDataSourceAdapter) ds;
				
				adapter.close();
			}
		}
	}
	
	/**
	 * Exports the print stored by prepareData. A non-empty report password turns on 128-bit
	 * encryption, with that password used as both the user and the owner password. The destination
	 * stream is closed in every case, and any failure is rethrown as a ReportException.
	 */
	public void writeData()
	throws ReportException
	{	
		try
		{
			SimplePdfExporterConfiguration configuration= new SimplePdfExporterConfiguration();
			
			if(!StringUtilities.isEmpty(this.report.getPassword()))
			{
				configuration.setEncrypted(true);
				configuration.set128BitKey(true);
				configuration.setUserPassword(this.report.getPassword());
				configuration.setOwnerPassword(this.report.getPassword());
			}
			
			JRPdfExporter pdfExporter = new JRPdfExporter();
			SimpleOutputStreamExporterOutput exportOutput = new SimpleOutputStreamExporterOutput(this.destinationStream);

			pdfExporter.setExporterInput(new SimpleExporterInput(this.jasperPrint));
			pdfExporter.setExporterOutput(exportOutput);
			pdfExporter.setConfiguration(configuration);
			pdfExporter.exportReport();
		}
		catch(Throwable e)
		{
			throw new ReportException("Failed to write the report", e);
		}
		finally
		{
			com.evtenia.commons.io.IOUtils.closeQuietly(this.destinationStream);
		}		
	}
	
	/**
	 * Checks run in order. First, the reporting feature must be licensed. Next, a missing run user
	 * is looked up by the session's user name, which needs runUserSession. A report with no
	 * authorized actions is open to everyone, and otherwise the user needs the generate-reports
	 * action plus at least one listed action. For example, with listed actions A and B and a user
	 * holding generate and B, the loop returns at B.
	 */
	public void verifyAuthorization(Locale ml)
	throws ReportException, LicenseException
	{
		if(!ProductLicenseAPI.isFeatureLicensed(ProductFeature.REPORTING))
			throw new LicenseException(ReportMessages.getBundleString("error.userNotAuthorized", ml));
	
		try
		{
			if(this.runUser == null)
				this.runUser = UserAPI.findUser(this.runUserSession, 
												this.runUserSession.getUserName(), true);
		
			if(this.report.getAuthorizedActions().size() == 0)
				return;
			
			AuthorizationContext context = new AuthorizationContext(runUser.getId());
				
			boolean allowed = 
				AuthorizationAPI.isActionAllowed(IAMAction.REPORTS_GENERATE, 
												 context);
			if(allowed)
			{
				for(IAMAction action : this.report.getAuthorizedActions())
				{
					allowed = AuthorizationAPI.isActionAllowed(action, context);
					if(allowed)
						return;
				}
			}
			
			// Reached when the user lacks the generate action or every listed action.
			throw new ReportException(ReportMessages.getBundleString("error.userNotAuthorized", ml));
		}
		catch(DAOException e)
		{
			// The data access error is logged with its detail, and the caller gets a generic
			// localized message without the cause.
			LOGGER.error(e.getMessage(), e);
			throw new ReportException(ReportMessages.getBundleString("error.unknownError", ml));
		}		
	}

	/**
	 * Adds or replaces a named value in the map passed to the fill in prepareData.
	 */
	public void addParameter(String key, Object value)
	{
		this.parameterValues.put(key, value);
	}
}
