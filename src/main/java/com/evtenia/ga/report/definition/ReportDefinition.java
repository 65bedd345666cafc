/*
 * Base for report definitions. A subclass constructor calls this constructor to get the defaults,
 * then registers its output columns, parameters, variables, title fields, input fields and access
 * rules through the add methods, and implements getData to supply the rows. The constructor seeds
 * a title input and a page-orientation input, a PDF detail layout, and default logo and footer
 * settings. It also adds a logo and a generatedOn parameter, plus a title field that shows
 * generatedOn as a timestamp. Getters return the live lists and setters replace them.
 * getParameterValues is an empty hook that subclasses override to put display values into a
 * ReportJob.
 */
package com.evtenia.ga.report.definition;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.ga.report.LogoChoice;
import com.evtenia.ga.report.ReportException;
import com.evtenia.ga.report.ReportInputMessages;
import com.evtenia.ga.report.ReportJob;
import com.evtenia.ga.report.ReportLayoutType;
import com.evtenia.ga.report.ReportMessages;
import com.evtenia.ga.report.ReportOutputFormat;
import com.evtenia.ga.report.designer.GRBarChart;
import com.evtenia.ga.report.designer.GRBaseColor;
import com.evtenia.ga.report.designer.GRColor;
import com.evtenia.ga.report.designer.GRHorizontalAlignment;
import com.evtenia.ga.report.designer.GRPageOrientation;
import com.evtenia.ga.report.designer.GRParameter;
import com.evtenia.ga.report.designer.GRPieChart;
import com.evtenia.ga.report.designer.GRVariable;
import com.evtenia.ga.report.designer.GRVariableCalculation;
import com.evtenia.ga.report.designer.ReportDesignerSettings;
import com.evtenia.ga.report.input.ReportInputField;
import com.evtenia.ga.report.input.ReportInputFieldBuilder;
import com.evtenia.ga.report.input.ReportInputSelectOneField;
import com.evtenia.ga.report.input.ReportInputStringField;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.sf.jasperreports.engine.JRDataSource;

public abstract class ReportDefinition  {

	protected String 									name 					= null;
	protected ReportOutputFormat						outputFormat 			= null;
	protected List<ReportColumnFieldDefinition>			outputColumnFields		= null;
	protected List<ReportColumnHeaderDefinition>		outputColumnHeaders		= null;
	protected List<ReportInputField>					inputFields				= null;
	/**
	 * The report title is kept as an input field, so getTitle and setTitle read and write that
	 * field's value rather than a plain string.
	 */
	protected ReportInputStringField					title					= null;
	protected ReportLayoutType							layout					= null;
	protected List<IAMAction>							authorizedActions		= null;
	protected ReportDesignerSettings					designerSettings		= null;
	protected List<GRParameter>							parameters				= null;
	protected List<ReportTitleField>					titleFields				= null;
	protected List<GRVariable>							variables				= null;
	protected GRBarChart								barChart				= null;
	protected GRPieChart								pieChart				= null;
	/**
	 * Holds the chosen orientation as a code string; getOrientation parses it back into a
	 * GRPageOrientation on each call.
	 */
	protected ReportInputSelectOneField 				orientation 			= null;
	/**
	 * Plain field declarations appended by addFieldDefinition, kept apart from the output columns,
	 * which carry their own field names.
	 */
	protected List<ReportFieldDefinition> 				fieldDefintions 		= null;
	protected GRBaseColor 								titleBackColor 			= null;
	protected String									password				= null;
	protected BaseFile									logo					= null;
	protected LogoChoice								logoChoice				= null;
	protected LogoChoice								footerChoice			= null;
	protected String									footerText				= null;
	protected Integer									logoWidth				= null;
	protected Integer									logoHeight				= null;
	protected List<String>								authorizedRoles			= null;
	protected Locale									locale					= null;
	
	/**
	 * Every list is created here before any add method runs. addParameter and addTitleField
	 * dereference parameters and titleFields, so those assignments must stay ahead of the calls
	 * that follow them.
	 */
	public ReportDefinition(Locale locale) {
		this.locale 			= locale;
		logoChoice 				= LogoChoice.DEFAULT;
		footerChoice 			= LogoChoice.DEFAULT;
		logoWidth 				= 130;
		logoHeight				= 28;
		footerText 				= "GoAnywhere - Title";
		outputColumnHeaders 	= new ArrayList<>();
		outputColumnFields 		= new ArrayList<>();
		fieldDefintions		 	= new ArrayList<>();
		// Created before the builder calls below, which are handed this definition while it is
		// still being constructed.
		inputFields 			= new ArrayList<>();
		// Title input named title, with a localized label; 100 and a localized default title text
		// are passed to the builder.
		title 					= ReportInputFieldBuilder.createStringInput(this, "title", ReportInputMessages.getBundleString("label.reportTitle", locale), 100, ReportMessages.getBundleString("text.defaultTitle", locale), true);
		String[] orientationOptions = {GRPageOrientation.PORTRIAT.getCode(), GRPageOrientation.LANDSCAPE.getCode()};
		// The options are the two orientation codes from GRPageOrientation, and the literal
		// portrait is given as the default value along with the option.orientation. prefix.
		orientation 			= ReportInputFieldBuilder.createSelectOneInput(this, "orientation", ReportInputMessages.getBundleString("label.orientation", locale), "portrait", orientationOptions, "option.orientation.", false);
		layout 					= ReportLayoutType.DETAIL;
		authorizedRoles			= new ArrayList<>();
		authorizedActions 		= new ArrayList<>();
		designerSettings 		= new ReportDesignerSettings();
		outputFormat 			= ReportOutputFormat.PDF;
		parameters 				= new ArrayList<>();
		// Every report gets these two parameters: a Renderable named logo, and a Long named
		// generatedOn that the title field below shows through $P{generatedOn} with the timestamp
		// format.
		addParameter("logo", "net.sf.jasperreports.renderers.Renderable");
		addParameter("generatedOn", Long.class.getName());
		titleFields 			= new ArrayList<>();
		// The label is the localized title.generatedOn text; removeGeneratedOn later matches on
		// that same text to drop this field.
		addTitleField(ReportMessages.getBundleString("title.generatedOn", locale), "$P{generatedOn}", ReportColumnType.TEXT_FIELD, "timestamp");
		variables 				= new ArrayList<>();
		titleBackColor 			= GRColor.INPUT_BLUE;	
	}
	
	/**
	 * Empty hook taking a role ID; a subclass may override it, and the same holds for
	 * initializeActions below.
	 */
	public void initializeRoleComponents(int roleID) {
		//nothing to do here
	}
	
	public void initializeActions(int roleID) {
		//nothing to do here
	}

	public String getName(){ return name; }
	public void setName(String name){ this.name = name; }

	public ReportOutputFormat getOutputFormat(){ return outputFormat; }
	public void setOutputFormat(ReportOutputFormat outputFormat){ this.outputFormat=outputFormat; }
	
	public String getTitle() { return title.getValue(); }
	public void setTitle(String title) {this.title.setValue(title); }
	
	public GRPageOrientation getOrientation() { return GRPageOrientation.parse(orientation.getValue()); }
	public void setOrientation(GRPageOrientation value) { orientation.setValue(value.getCode()); }
	
	public ReportLayoutType getLayout(){ return layout; }
	public void setLayout(ReportLayoutType layout){ this.layout=layout; }

	/**
	 * Shortest overload, using left alignment and TEXT_FIELD. Each overload in the chain below
	 * fills one more default until the full version is reached.
	 */
	public void addOutputColumn(String fieldName, String fieldClass, String columnName, int columnWidth){
		addOutputColumn(fieldName, fieldClass, columnName, columnWidth, GRHorizontalAlignment.LEFT, ReportColumnType.TEXT_FIELD);
	}
	
	public void addOutputColumn(String fieldName, String fieldClass, String columnName, int columnWidth, GRHorizontalAlignment alignment){
		addOutputColumn(fieldName, fieldClass, columnName, columnWidth, alignment, ReportColumnType.TEXT_FIELD);
	}
	
	public void addOutputColumn(String fieldName, String fieldClass, String columnName, int columnWidth, GRHorizontalAlignment alignment, ReportColumnType type) {
		addOutputColumn(fieldName, fieldClass, columnName, columnWidth, alignment, type, null);
	}
	
	/**
	 * Passes dynamic as false.
	 */
	public void addOutputColumn(String fieldName, String fieldClass, String columnName, int columnWidth, GRHorizontalAlignment alignment, ReportColumnType type, String format){
		addOutputColumn(fieldName, fieldClass, columnName, columnWidth, alignment, type, format, false);
	}
	
	/**
	 * The header alignment defaults to the cell alignment.
	 */
	public void addOutputColumn(String fieldName, String fieldClass, String columnName, int columnWidth, GRHorizontalAlignment alignment, ReportColumnType type, String format, boolean dynamic) {
		addOutputColumn(fieldName, fieldClass, columnName, columnWidth, alignment, type, format, dynamic, alignment);
	}
	
	/**
	 * Each call appends one entry to outputColumnFields and one to outputColumnHeaders, so the two
	 * lists stay index-aligned as long as columns are only added here. fieldName and fieldClass go
	 * only to the field entry, columnName only to the header, and both get the same width.
	 */
	public void addOutputColumn(String fieldName, String fieldClass, String columnName, int columnWidth, GRHorizontalAlignment alignment, ReportColumnType type, String format, boolean dynamic, GRHorizontalAlignment headerAlignment) {
		ReportColumnFieldDefinition fieldColumn = new ReportColumnFieldDefinition();
		fieldColumn.setFieldName(fieldName);
		fieldColumn.setFieldClass(fieldClass);
		fieldColumn.setColumnWidth(columnWidth);
		fieldColumn.setAlignment(alignment);
		fieldColumn.setType(type);
		fieldColumn.setFormat(format);
		outputColumnFields.add(fieldColumn);
		
		ReportColumnHeaderDefinition headerColumn = new ReportColumnHeaderDefinition();
		headerColumn.setValue(columnName);
		headerColumn.setColumnWidth(columnWidth);
		headerColumn.setAlignment(headerAlignment);
		// Only the header carries the dynamic flag.
		headerColumn.setDynamic(dynamic);
		outputColumnHeaders.add(headerColumn);
	}
	
	public List<ReportInputField> getInputFields() { return inputFields; }
	/**
	 * Replaces the list object itself, so later addInputField calls go to the new list; with null
	 * they would throw NullPointerException.
	 */
	public void setInputFields(List<ReportInputField> fields) {this.inputFields = fields; }
	
	public void addInputField(ReportInputField field) {
		inputFields.add(field);
	}
	
	/**
	 * Subclasses build the row source here from their own input values and the job.
	 */
	public abstract JRDataSource getData(ReportJob params) throws ReportException;
	
	public void addAuthorizedAction(IAMAction action) {
		authorizedActions.add(action);
	}
	
	public void addAuthorizedRole(String role) {
		authorizedRoles.add(role);
	}
	
	public ReportDesignerSettings getDesignerSettings() { return designerSettings; }
	
	public List<IAMAction> getAuthorizedActions(){ return authorizedActions; }
	public List<String> getAuthorizedRoles() {return authorizedRoles; }

	public List<ReportColumnFieldDefinition> getOutputColumnFields() {return outputColumnFields; }
	public void setOutputColumnFields(List<ReportColumnFieldDefinition> outputColumnFields) {this.outputColumnFields = outputColumnFields; }

	public List<ReportColumnHeaderDefinition> getOutputColumnHeaders() { return outputColumnHeaders; }
	public void setOutputColumnHeaders(List<ReportColumnHeaderDefinition> outputColumnHeaders) {this.outputColumnHeaders = outputColumnHeaders; }
	
	public List<GRParameter> getParameters() { return parameters; }
	public void setParameters(List<GRParameter> parameters) {this.parameters = parameters; }
	
	/**
	 * Appends without checking names, so adding the same name twice yields two entries.
	 */
	public void addParameter(String name, String clazz) {
		parameters.add(new GRParameter(name, clazz));
	}
	
	/**
	 * Empty here; subclasses override it to add display values for their own parameters to the
	 * job.
	 */
	public void getParameterValues(ReportJob job) { }
	
	public List<ReportTitleField> getTitleFields() { return titleFields; }
	public void setTitleFields(List<ReportTitleField> titleFields) {this.titleFields = titleFields; }
	
	public void addTitleField(String text, String value, ReportColumnType columnType) {
		addTitleField(text, value, columnType, null);
	}
	
	/**
	 * The format is optional; the three-argument overload passes null.
	 */
	public void addTitleField(String text, String value, ReportColumnType columnType, String format) {
		ReportTitleField titleField = new ReportTitleField();
		titleField.setLabel(text);
		titleField.setValue(value);
		titleField.setValueType(columnType);
		titleField.setFormat(format);
		titleFields.add(titleField);
	}
	
	/**
	 * Looks the label up with the current locale at call time, so if setLocale changed the locale
	 * after construction the text may no longer match and nothing is removed. Every title field
	 * with that exact label is removed, not only the first.
	 */
	public void removeGeneratedOn() {
		titleFields.removeIf(t->ReportMessages.getBundleString("title.generatedOn", locale).equals(t.getLabel()));
	}
	
	public List<GRVariable> getVariables() { return variables; }
	public void setVariables(List<GRVariable> variables) {this.variables = variables; }
	
	public void addVariable(String name, String type, GRVariableCalculation calculation, String expression, Object initialValue) {
		GRVariable variable = new GRVariable(name, type, calculation, expression, initialValue);
		variables.add(variable);
	}
	
	public GRPieChart getPieChart() { return pieChart; }
	public void setPieChart(GRPieChart pieChart) {this.pieChart = pieChart; }
	
	public GRBarChart getBarChart() { return barChart; }
	public void setBarChart(GRBarChart barChart) {this.barChart = barChart; }
	
	/**
	 * Usable width is the orientation's page width minus the left and right margins from
	 * designerSettings; for example, a width of 800 with margins of 20 and 20 gives 760.
	 */
	public int getColumnWidth() { return getOrientation().getWidth() - (designerSettings.getLeftMargin() + designerSettings.getRightMargin()); }
	
	/**
	 * Appends one name and class pair with no check for duplicates or for a matching output
	 * column.
	 */
	public void addFieldDefinition(String name, String clazz) {
		ReportFieldDefinition def = new ReportFieldDefinition();
		def.setFieldName(name);
		def.setFieldClass(clazz);
		fieldDefintions.add(def);
	}
	
	public List<ReportFieldDefinition> getFieldDefinitions() { return fieldDefintions; }
	
	public GRBaseColor getTitleBackColor() { return titleBackColor; }
	public void setTitleBackColor(GRBaseColor titleBackColor) { this.titleBackColor = titleBackColor; }

	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	
	public BaseFile getLogo() { return logo; }
	public void setLogo(BaseFile logo) { this.logo = logo; }
	
	public LogoChoice getLogoChoice() { return logoChoice; }
	public void setLogoChoice(LogoChoice logoChoice) { this.logoChoice = logoChoice; }
	
	public LogoChoice getFooterChoice() { return footerChoice; }
	public void setFooterChoice(LogoChoice choice) { this.footerChoice = choice; }
	
	public String getFooterText() { return footerText; }
	public void setFooterText(String footerText) { this.footerText = footerText; }

	public Integer getLogoWidth() { return logoWidth; }
	public void setLogoWidth(Integer logoWidth) { this.logoWidth = logoWidth; }
	
	public Integer getLogoHeight() { return logoHeight; }
	public void setLogoHeight(Integer logoHeight) { this.logoHeight = logoHeight; }
	
	/**
	 * Changing the locale does not re-localize strings the constructor already fetched, such as
	 * the default title and the generatedOn label.
	 */
	public void setLocale(Locale locale) { this.locale = locale; }
	public Locale getLocale() { return this.locale; }
}
