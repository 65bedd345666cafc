package com.evtenia.ga.projects.tasks.reports;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.commons.license.ProductFeature;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.rowset.DataType;
import com.evtenia.dpa.rowset.RowSet;
import com.evtenia.ga.core.event.JobEventLogger;
import com.evtenia.ga.core.event.JobEventStatus;
import com.evtenia.ga.core.event.TaskAuditInfo;
import com.evtenia.ga.projects.ExecutionEvent;
import com.evtenia.ga.projects.LogLevel;
import com.evtenia.ga.projects.ProjectMessages;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.ga.projects.Task;
import com.evtenia.ga.projects.TaskContainer;
import com.evtenia.ga.projects.runtime.Job;
import com.evtenia.ga.report.LogoChoice;
import com.evtenia.ga.report.ReportException;
import com.evtenia.ga.report.WhenReportFileExists;
import com.evtenia.ga.report.definition.CustomReport;
import com.evtenia.ga.report.definition.DynamicColumn;
import com.evtenia.ga.report.definition.ReportTitleField;
import com.evtenia.ga.report.designer.GRBaseColor;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the rows of a row set variable as a PDF report: the chosen columns, an optional
 * information panel of text and summary fields, an optional chart, a title, logo and footer.
 */
public class WriteCustomReportTask extends Task
{
	private static final long serialVersionUID = 3853620052081669440L;

	public static final String TAG_NAME = "writeCustomReport";
	public static final String FRIENDLY_NAME = "Write Custom Report";

	public static final String ATTR_INPUT_ROWSET_VARIABLE = "inputRowSetVariable";
	public static final String ATTR_OUTPUT_FILE = "outputFile";
	public static final String ATTR_WHEN_FILE_EXISTS = "whenFileExists";
	public static final String ATTR_OUTPUT_FILE_VARIABLE = "outputFileVariable";
	public static final String ATTR_TITLE = "title";
	public static final String ATTR_PASSWORD = "password";
	public static final String ATTR_LOGO = "logo";
	public static final String ATTR_LOGO_FILE = "logoFile";
	public static final String ATTR_LOGO_WIDTH = "logoWidth";
	public static final String ATTR_LOGO_HEIGHT = "logoHeight";
	public static final String ATTR_FOOTER = "footer";
	public static final String ATTR_FOOTER_TEXT = "footerText";

	private String inputRowSetVariableAttribute = null;
	private String outputFileAttribute = null;
	private String whenFileExistsAttribute = null;
	private String outputFileVariableAttribute = null;
	private String titleAttribute = null;
	private String passwordAttribute = null;
	private String logoAttribute = null;
	private String logoFileAttribute = null;
	private String logoWidthAttribute = null;
	private String logoHeightAttribute = null;
	private String footerAttribute = null;
	private String footerTextAttribute = null;

	/**
	 * The order of the column elements is the order of the report's columns.
	 */
	private List<Column> columns = new ArrayList<Column>();
	private InformationPanel informationPanel = null;
	private Chart chart = null;

	/**
	 * This is set by execute() and is not serialized, so getInputRowSet() returns null until the
	 * task has run.
	 */
	private transient RowSet inputRowSet = null;

	public WriteCustomReportTask(TaskContainer parent)
	{
		super(parent);
		this.label = FRIENDLY_NAME;
	}

	public String getTagName()
	{
		return TAG_NAME;
	}

	public String getFriendlyName()
	{
		return FRIENDLY_NAME;
	}

	@Override
	public String getDisplayIcon()
	{
		return "report-icon";
	}

	@Override
	public ProductFeature getProductFeature()
	{
		return ProductFeature.REPORTING;
	}

	public String getInputRowSetVariableAttribute()
	{
		return this.inputRowSetVariableAttribute;
	}

	public void setInputRowSetVariableAttribute(String value)
	{
		this.inputRowSetVariableAttribute = value;
	}

	public String getOutputFileAttribute()
	{
		return this.outputFileAttribute;
	}

	public void setOutputFileAttribute(String value)
	{
		this.outputFileAttribute = value;
	}

	public String getWhenFileExistsAttribute()
	{
		return this.whenFileExistsAttribute;
	}

	public void setWhenFileExistsAttribute(String value)
	{
		this.whenFileExistsAttribute = value;
	}

	public String getOutputFileVariableAttribute()
	{
		return this.outputFileVariableAttribute;
	}

	public void setOutputFileVariableAttribute(String value)
	{
		this.outputFileVariableAttribute = value;
	}

	public String getTitleAttribute()
	{
		return this.titleAttribute;
	}

	public void setTitleAttribute(String value)
	{
		this.titleAttribute = value;
	}

	public String getPasswordAttribute()
	{
		return this.passwordAttribute;
	}

	public void setPasswordAttribute(String value)
	{
		this.passwordAttribute = value;
	}

	public String getLogoAttribute()
	{
		return this.logoAttribute;
	}

	public void setLogoAttribute(String value)
	{
		this.logoAttribute = value;
	}

	public String getLogoFileAttribute()
	{
		return this.logoFileAttribute;
	}

	public void setLogoFileAttribute(String value)
	{
		this.logoFileAttribute = value;
	}

	public String getLogoWidthAttribute()
	{
		return this.logoWidthAttribute;
	}

	public void setLogoWidthAttribute(String value)
	{
		this.logoWidthAttribute = value;
	}

	public String getLogoHeightAttribute()
	{
		return this.logoHeightAttribute;
	}

	public void setLogoHeightAttribute(String value)
	{
		this.logoHeightAttribute = value;
	}

	public String getFooterAttribute()
	{
		return this.footerAttribute;
	}

	public void setFooterAttribute(String value)
	{
		this.footerAttribute = value;
	}

	public String getFooterTextAttribute()
	{
		return this.footerTextAttribute;
	}

	public void setFooterTextAttribute(String value)
	{
		this.footerTextAttribute = value;
	}

	public Column createColumnElement()
	{
		Column c = new Column(this);
		this.columns.add(c);
		return c;
	}

	public void removeColumnElement(Column c)
	{
		this.columns.remove(c);
	}

	public List<Column> getColumnElements()
	{
		return this.columns;
	}

	/**
	 * Only one information panel is kept; creating another replaces the first.
	 */
	public InformationPanel createInformationPanelElement()
	{
		this.informationPanel = new InformationPanel(this);
		return this.informationPanel;
	}

	/**
	 * The panel is cleared only when the same instance is passed, so removing a replaced panel
	 * leaves the current one.
	 */
	public void removeInformationPanelElement(InformationPanel panel)
	{
		if (this.informationPanel == panel)
			this.informationPanel = null;
	}

	/**
	 * As with the panel, only the last chart created is kept.
	 */
	public Chart createChartElement()
	{
		this.chart = new Chart(this);
		return this.chart;
	}

	public void removeChartElement(Chart c)
	{
		if (this.chart == c)
			this.chart = null;
	}

	/**
	 * The row set being reported, once the task runs.
	 */
	public RowSet getInputRowSet()
	{
		return this.inputRowSet;
	}

	/**
	 * The Java class the report uses for values of a row set column type.
	 */
	public String getClassString(DataType type)
	{
		if (type == null)
			return "java.lang.String";
		switch (type)
		{
			case BIGINT:
				return "java.lang.Long";
			case INTEGER:
			case SMALLINT:
			case TINYINT:
				return "java.lang.Integer";
			case DECIMAL:
			case NUMERIC:
				return "java.math.BigDecimal";
			case DOUBLE:
			case FLOAT:
				return "java.lang.Double";
			case REAL:
				return "java.lang.Float";
			case DATE:
				return "java.sql.Date";
			case TIME:
				return "java.sql.Time";
			case TIMESTAMP:
				return "java.sql.Timestamp";
			case BIT:
			case BOOLEAN:
				return "java.lang.Boolean";
			default:
				return "java.lang.String";
		}
	}

	@Override
	public void validateAttributes() throws ValidationException
	{
		List<Message> messages = new ArrayList<Message>();
		try
		{
			// The parent's errors are collected with this task's own, so every problem is reported
			// in one ValidationException.
			super.validateAttributes();
		}
		catch (ValidationException e)
		{
			messages.addAll(e.getMessages());
		}
		ProjectUtilities.validatePropertyReference(this, TAG_NAME, ATTR_INPUT_ROWSET_VARIABLE, this.inputRowSetVariableAttribute, true,
				messages);
		ProjectUtilities.validateFile(this, TAG_NAME, ATTR_OUTPUT_FILE, this.outputFileAttribute, true, messages);
		ProjectUtilities.validateEnum(this, TAG_NAME, ATTR_WHEN_FILE_EXISTS, this.whenFileExistsAttribute, false,
				WhenReportFileExists.class, messages);
		ProjectUtilities.validateIdentifier(this, this, TAG_NAME, ATTR_OUTPUT_FILE_VARIABLE, this.outputFileVariableAttribute, false,
				messages);
		ProjectUtilities.validateString(this, TAG_NAME, ATTR_TITLE, this.titleAttribute, false, true, messages);
		ProjectUtilities.validateEnum(this, TAG_NAME, ATTR_LOGO, this.logoAttribute, false, LogoChoice.class, messages);
		ProjectUtilities.validateEnum(this, TAG_NAME, ATTR_FOOTER, this.footerAttribute, false, LogoChoice.class, messages);
		// The logo sizes are checked whenever they are given, although at run time they are used
		// only with a custom logo.
		ProjectUtilities.validateIntTooLow(this, TAG_NAME, ATTR_LOGO_WIDTH, this.logoWidthAttribute, false, 1, messages);
		ProjectUtilities.validateIntTooLow(this, TAG_NAME, ATTR_LOGO_HEIGHT, this.logoHeightAttribute, false, 1, messages);
		// A report needs at least one column element.
		if (this.columns.isEmpty())
			messages.add(ProjectMessages.getAttributeRequiredError(getLabel(), TAG_NAME, Column.TAG_NAME));
		if (!messages.isEmpty())
			throw new ValidationException(messages);
	}

	public void execute() throws ExecutionException
	{
		if (!shouldRun())
			return;
		fireExecutionStarted(new ExecutionEvent(this));
		if (this.logLevel.compareTo(LogLevel.NORMAL) >= 0)
			fireInfo(this, ProjectMessages.getTaskStartedMessage(this));

		// The variable must hold a RowSet; any other value, including null, fails and names the
		// attribute.
		Object value = project.resolveVariableReference(this.inputRowSetVariableAttribute);
		if (!(value instanceof RowSet))
			throw new ExecutionException(ProjectMessages.getInvalidAttributeValueErrorString(getLabel(), TAG_NAME,
					ATTR_INPUT_ROWSET_VARIABLE, this.inputRowSetVariableAttribute));
		this.inputRowSet = (RowSet) value;

		BaseFile outputFile = ProjectUtilities.internalValidateLocalOrNetworkFile(this, TAG_NAME, ATTR_OUTPUT_FILE, this.outputFileAttribute);
		// Defaults are RENAME for an existing file and DEFAULT for the logo and the footer.
		WhenReportFileExists whenFileExists = this.whenFileExistsAttribute == null ? WhenReportFileExists.RENAME
				: ProjectUtilities.internalValidateEnum(this, TAG_NAME, ATTR_WHEN_FILE_EXISTS, this.whenFileExistsAttribute,
						WhenReportFileExists.class);
		String title = this.titleAttribute == null ? null : ProjectUtilities.internalValidateString(this, TAG_NAME, ATTR_TITLE,
				this.titleAttribute, true);
		String password = this.passwordAttribute == null ? null : ProjectUtilities.internalValidatePassword(this, TAG_NAME,
				ATTR_PASSWORD, this.passwordAttribute, false, true);
		LogoChoice logo = this.logoAttribute == null ? LogoChoice.DEFAULT : ProjectUtilities.internalValidateEnum(this, TAG_NAME,
				ATTR_LOGO, this.logoAttribute, LogoChoice.class);
		LogoChoice footer = this.footerAttribute == null ? LogoChoice.DEFAULT : ProjectUtilities.internalValidateEnum(this, TAG_NAME,
				ATTR_FOOTER, this.footerAttribute, LogoChoice.class);
		String footerText = this.footerTextAttribute == null ? null : ProjectUtilities.internalValidateString(this, TAG_NAME,
				ATTR_FOOTER_TEXT, this.footerTextAttribute, true);
		BaseFile logoFile = null;
		Integer logoWidth = null;
		Integer logoHeight = null;
		// The logo file is required only for a custom logo. Width and height stay null unless
		// given, each at least 1.
		if (logo == LogoChoice.CUSTOM)
		{
			logoFile = ProjectUtilities.internalValidateLocalOrNetworkFile(this, TAG_NAME, ATTR_LOGO_FILE, this.logoFileAttribute);
			if (this.logoWidthAttribute != null)
				logoWidth = Integer.valueOf(ProjectUtilities.internalValidateIntTooLow(this, TAG_NAME, ATTR_LOGO_WIDTH,
						this.logoWidthAttribute, 1));
			if (this.logoHeightAttribute != null)
				logoHeight = Integer.valueOf(ProjectUtilities.internalValidateIntTooLow(this, TAG_NAME, ATTR_LOGO_HEIGHT,
						this.logoHeightAttribute, 1));
		}

		List<DynamicColumn> dynamicColumns = new ArrayList<DynamicColumn>(this.columns.size());
		// Columns are expanded against the row set on every run, before the report is built, and
		// keep their element order.
		for (Column c : this.columns)
		{
			c.expandColumn(this.inputRowSet);
			dynamicColumns.add(c.getColumn());
		}
		List<ReportTitleField> titleFields = new ArrayList<ReportTitleField>();
		GRBaseColor backColor = null;
		if (this.informationPanel != null)
		{
			this.informationPanel.expandFields();
			for (AbstractField f : this.informationPanel.getFields())
				titleFields.add(f.getField());
			backColor = this.informationPanel.getBackgroundColor();
		}
		if (this.chart != null)
			this.chart.expandChart();

		// The start time is taken before handling an existing file, so the logged duration
		// includes any delete or rename.
		long start = System.currentTimeMillis();
		try
		{
			// This runs inside the try so that a FileSystemException from a delete or rename is
			// turned into an ExecutionException.
			outputFile = handleWhenFileExists(outputFile, whenFileExists);
			CustomReport report = new CustomReport(this.inputRowSet, title, titleFields, dynamicColumns, backColor, this.chart,
					password, logo, footer, footerText, logoFile, logoHeight, logoWidth, project.getLocale());
			Job job = (Job) project.getJob();
			ReportProjectRuntime.runProject(report, outputFile, job, job.getUserVO().getDomains(), project);
			// Only a ReportException logs a FAILED write event. A FileSystemException is rethrown
			// without a write event.
			JobEventLogger.logWriteEvent(start, project, outputFile, JobEventStatus.SUCCESS, TaskAuditInfo.COMPLETED_JOB);
		}
		catch (ReportException e)
		{
			JobEventLogger.logWriteEvent(start, project, outputFile, JobEventStatus.FAILED, TaskAuditInfo.COMPLETED_JOB);
			throw new ExecutionException(e.getMessage(), e);
		}
		catch (FileSystemException e)
		{
			throw ProjectUtilities.getExecutionException(this, e);
		}
		// The variable receives the file actually written, which may be the renamed one.
		if (this.outputFileVariableAttribute != null)
			project.createOrReplaceVariable(this.outputFileVariableAttribute, outputFile);
		if (this.logLevel.compareTo(LogLevel.VERBOSE) >= 0)
			fireInfo(this, MessageFormat.format(ReportTaskMessages.getString("info.report.completed"), outputFile.getPath()));
		if (this.logLevel.compareTo(LogLevel.NORMAL) >= 0)
			fireInfo(this, ProjectMessages.getTaskFinishedMessage(this));
		fireExecutionFinished(new ExecutionEvent(this));
	}

	/**
	 * Applies the whenFileExists setting to an existing output file: fail, overwrite, or write a
	 * new file with a free name.
	 */
	private BaseFile handleWhenFileExists(BaseFile file, WhenReportFileExists whenFileExists) throws FileSystemException,
			ExecutionException
	{
		if (!file.exists())
			return file;
		switch (whenFileExists)
		{
			case ERROR:
				throw new ExecutionException(MessageFormat.format(ReportTaskMessages.getString("error.whenFileExists.error"), getLabel(),
						file.getName()));
			case OVERWRITE:
				if (this.logLevel.compareTo(LogLevel.NORMAL) >= 0)
					fireWarning(this, MessageFormat.format(ReportTaskMessages.getString("warn.whenFileExists.overwrite"), file.getPath()));
				// Overwrite deletes the old file first, so the report is written to a fresh file
				// of the same name.
				file.delete();
				return file;
			default:
				// The old name is kept for the message, because autoRename returns a different
				// file.
				String name = file.getName();
				// Every choice other than ERROR and OVERWRITE, including RENAME, falls through to
				// a free name.
				BaseFile renamed = FileUtilities.autoRename(file);
				if (this.logLevel.compareTo(LogLevel.VERBOSE) >= 0)
					fireInfo(this, MessageFormat.format(ReportTaskMessages.getString("info.whenFileExists.rename"), name,
							renamed.getName()));
				return renamed;
		}
	}


	@Override
	public boolean isAgentComponent()
	{
		return false;
	}
}
