/*
 * Describes one report column through string attributes and turns it into a DynamicColumn bound to
 * a RowSet. validateAttributes checks the raw strings up front. expandColumn runs later with the
 * real RowSet: it finds the column position from index or name, reads the type and default heading
 * from the row set metadata, and then applies the optional attributes on top. The owning
 * WriteCustomReportTask gives the label for messages and the class string for each DataType.
 * getColumn returns the result of the latest expandColumn call, and null before any call.
 */
package com.evtenia.ga.projects.tasks.reports;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.rowset.DataType;
import com.evtenia.dpa.rowset.RowSet;
import com.evtenia.dpa.rowset.RowSetException;
import com.evtenia.dpa.rowset.RowSetMetaData;
import com.evtenia.ga.projects.DataFormatConstants;
import com.evtenia.ga.projects.ProjectComponent;
import com.evtenia.ga.projects.ProjectMessages;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.ga.projects.tasks.converters.Trim;
import com.evtenia.ga.report.definition.DynamicColumn;
import com.evtenia.ga.report.designer.GRHorizontalAlignment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Column extends ProjectComponent{

    private static final long serialVersionUID = 8899972308189573807L;
    
    /**
     * Returned by getTagName and passed to every validation helper alongside the attribute name.
     */
    public static final String TAG_NAME="column";
    
    public static final String FRIENDLY_NAME="Column";
    
    /**
     * Attribute names, passed with each raw value to the validation helpers.
     */
    public static final String ATTR_INDEX="index";
    
    public static final String ATTR_NAME="name";
    
    public static final String ATTR_ALIGNMENT="alignment";
    
    public static final String ATTR_WIDTH="width";
    
    public static final String ATTR_HEADING="heading";
    
    public static final String ATTR_HEADING_ALIGNMENT="headingAlignment";
    
    public static final String ATTR_DATA_TYPE="dataType";
    
    public static final String ATTR_PATTERN="pattern";
    
    public static final String ATTR_TRIM="trim";
    
    public static final String ATTR_NULL_SUBSTITUTE="nullSubstitute";
    
    public static final String ATTR_LOCALE="locale";
    
    /**
     * Raw attribute strings as set from the definition; each stays null when its attribute is
     * absent, and expandColumn converts them to typed values.
     */
    private String indexAttribute=null;
    private String nameAttribute=null;
    private String alignmentAttribute=null;
    private String widthAttribute=null;
    private String headingAttribute=null;
    private String headingAlignmentAttribute=null;
    private String dataTypeAttribute=null;
    private String patternAttribute=null;
    private String trimAttribute=null;
    private String nullSubstituteAttribute=null;
    private String localeAttribute=null;
    
    /**
     * Owning task, kept as the context for every validation call and to map a DataType to its
     * class string.
     */
    private WriteCustomReportTask task=null;
    /**
     * Built afresh by each expandColumn call, replacing the previous one.
     */
    private DynamicColumn column=null;
    
    public Column(WriteCustomReportTask task) {
        super(task);
        this.task=task;
    }

    
    
    @Override
    public String getTagName() {
        return TAG_NAME;
    }



    @Override
    public String getDisplayString() {
        return FRIENDLY_NAME;
    }



    /**
     * Collects every problem into one list and throws a single ValidationException at the end, so
     * all errors show together instead of only the first. Index is checked against a lower bound
     * of 1 and width against 0, and every attribute is passed as optional.
     */
    @Override
    public void validateAttributes() throws ValidationException {
        List<Message> messages=new ArrayList<Message>();
        
        // Only the case where both are empty is rejected; when both are set nothing is reported
        // here, and expandColumn then uses index.
        if(StringUtilities.isEmpty(indexAttribute)&&StringUtilities.isEmpty(nameAttribute)==true)
        {
            messages.add(ProjectMessages.getOneOfTwoAttributesRequiredError(task.getLabel(),TAG_NAME,
                    ATTR_INDEX,ATTR_NAME));
        }//if
        
        ProjectUtilities.validateIntTooLow(task,TAG_NAME,ATTR_INDEX,indexAttribute,
                false,1,messages);
        
        ProjectUtilities.validateString(task,TAG_NAME,ATTR_NAME,nameAttribute,
                false,true,messages);
        
        ProjectUtilities.validateEnum(task,TAG_NAME,ATTR_ALIGNMENT,alignmentAttribute,
                false,GRHorizontalAlignment.class,messages);
        
        ProjectUtilities.validateIntTooLow(task,TAG_NAME,ATTR_WIDTH,widthAttribute,
                false,0,messages);
        
        ProjectUtilities.validateString(task,TAG_NAME,ATTR_HEADING,headingAttribute,
                false,true,messages);
        
        ProjectUtilities.validateEnum(task,TAG_NAME,ATTR_HEADING_ALIGNMENT,headingAlignmentAttribute,
                false,GRHorizontalAlignment.class,messages);
        
        ProjectUtilities.validateEnum(task,TAG_NAME,ATTR_DATA_TYPE,dataTypeAttribute,
                false,DataType.class,messages);
        
        ProjectUtilities.validateString(task,TAG_NAME,ATTR_PATTERN,patternAttribute,
                false,false,messages);
        
        ProjectUtilities.validateEnum(task,TAG_NAME,ATTR_TRIM,trimAttribute,
                false,Trim.class,messages);
        
        ProjectUtilities.validateLocale(task, TAG_NAME, ATTR_LOCALE, localeAttribute, false, messages);
        
        // An empty list means every check passed and the method returns normally.
        if(messages.size()>0)
            throw(new ValidationException(messages));
    }
    
    /**
     * Resolves this column against rs in a fixed order: position, metadata type, class string and
     * heading first, then each optional attribute. Example: with index "3" and no other
     * attributes, the column takes position 3, the metadata type and class string of position 3,
     * that column's metadata name as heading, and DataFormatConstants.DEFAULT_LOCALE.
     */
    public void expandColumn(RowSet rs) throws ExecutionException
    {
        int colIndex=0;
        column=new DynamicColumn();
        
        try
        {
            RowSetMetaData rsmd=rs.getMetaData();
            
            // A non-empty index takes priority over name; findColumn is used only when index is
            // empty.
            if(StringUtilities.isEmpty(indexAttribute)==false)
            {
                colIndex=ProjectUtilities.internalValidateIntTooLow(task, TAG_NAME,ATTR_INDEX, 
                        indexAttribute, 1);
            }//if
            else
            {
               colIndex=rsmd.findColumn(ProjectUtilities.internalValidateString(task, TAG_NAME, ATTR_NAME, nameAttribute,
                       false)); 
            }
            
            column.setColIndex(colIndex);
            
            //get type
            DataType type=rsmd.getColumnType(colIndex);
            column.setType(type);
            
            // The class string follows the metadata type here and is recomputed below when a
            // dataType attribute overrides the type.
            column.setClassString(task.getClassString(type));
            
            //default header
            column.setHeading(rsmd.getColumnName(colIndex));
        }
        catch(RowSetException e)
        {
           // Any RowSetException from the metadata calls above is wrapped as an ExecutionException
           // tied to the task.
           throw(ProjectUtilities.getExecutionException(task,e));
        }
        
        //alignment
        if(StringUtilities.isEmpty(alignmentAttribute)==false)
        {
           GRHorizontalAlignment alignment=ProjectUtilities.internalValidateEnum(task, TAG_NAME, ATTR_ALIGNMENT,
                   alignmentAttribute, GRHorizontalAlignment.class);
           column.setAlignment(alignment);
        }
        
        //width
        if(StringUtilities.isEmpty(widthAttribute)==false)
        {
            int w=ProjectUtilities.internalValidateIntTooLow(task, TAG_NAME, ATTR_WIDTH,
                    widthAttribute, 0);
            column.setWidth(w);
        }
        
        //heading 
        if(StringUtilities.isEmpty(headingAttribute)==false)
        {
            // Replaces the metadata column name set as the default heading inside the try block.
            String headingValue=ProjectUtilities.internalValidateString(task, TAG_NAME, ATTR_HEADING,
                    headingAttribute, false);
            column.setHeading(headingValue);
        }
        
        //headingAlignment
        if(StringUtilities.isEmpty(headingAlignmentAttribute)==false)
        {
            // Without its own attribute, heading alignment copies column.getAlignment(), so it
            // follows the alignment attribute when that one was given.
            GRHorizontalAlignment headingAlignment=ProjectUtilities.internalValidateEnum(task, TAG_NAME, ATTR_HEADING_ALIGNMENT,
                    headingAlignmentAttribute, GRHorizontalAlignment.class);
            column.setHeadingAlignment(headingAlignment);
        }
        else
            column.setHeadingAlignment(column.getAlignment());
        
        //data type
        if(dataTypeAttribute!=null)
        {
            // This block and the ones after it test only for null, unlike the blocks above, so an
            // empty string still goes to the validation helper. A given data type replaces both
            // the type and the class string taken from metadata.
            DataType type=ProjectUtilities.internalValidateEnum(task, 
                    TAG_NAME, ATTR_DATA_TYPE, dataTypeAttribute,DataType.class);
            column.setClassString(task.getClassString(type));
            column.setType(type);
        }
        //pattern
        if(patternAttribute!=null)
        {
            String p=ProjectUtilities.internalValidateString(task, TAG_NAME, ATTR_PATTERN, patternAttribute, true);
            column.setPattern(p);
        }
        
        //trim
        if(trimAttribute!=null)
        {
            Trim trim=ProjectUtilities.internalValidateEnum(task, TAG_NAME, ATTR_TRIM, 
                    trimAttribute, Trim.class);
            column.setTrim(trim);
        }
        
        //null substitute
        if(nullSubstituteAttribute!=null)
        {
           String ns=ProjectUtilities.internalValidateString(task, TAG_NAME, ATTR_NULL_SUBSTITUTE,
                   nullSubstituteAttribute, true);
           column.setNullSubstitute(ns);
        }
        
        //locale
        if(localeAttribute!=null)
        {
           // Without a locale attribute the column falls back to
           // DataFormatConstants.DEFAULT_LOCALE.
           Locale locale =ProjectUtilities.internalValidateLocale(task, TAG_NAME, 
                   ATTR_LOCALE, localeAttribute);
           column.setLocale(locale);
        }
        else
            column.setLocale(DataFormatConstants.DEFAULT_LOCALE);
        
    }

    


    /**
     * Runs the same checks as validateAttributes by calling it directly.
     */
    public void validate() throws ValidationException {
        this.validateAttributes();
    }



    public String getIndexAttribute() {
        return indexAttribute;
    }



    public void setIndexAttribute(String indexAttribute) {
        this.indexAttribute = indexAttribute;
    }



    public String getNameAttribute() {
        return nameAttribute;
    }



    public void setNameAttribute(String nameAttribute) {
        this.nameAttribute = nameAttribute;
    }



    public String getAlignmentAttribute() {
        return alignmentAttribute;
    }



    public void setAlignmentAttribute(String alignmentAttribute) {
        this.alignmentAttribute = alignmentAttribute;
    }



    public String getWidthAttribute() {
        return widthAttribute;
    }



    public void setWidthAttribute(String widthAttribute) {
        this.widthAttribute = widthAttribute;
    }



    public String getHeadingAttribute() {
        return headingAttribute;
    }



    public void setHeadingAttribute(String headingAttribute) {
        this.headingAttribute = headingAttribute;
    }



    public String getHeadingAlignmentAttribute() {
        return headingAlignmentAttribute;
    }



    public void setHeadingAlignmentAttribute(String headingAlignmentAttribute) {
        this.headingAlignmentAttribute = headingAlignmentAttribute;
    }



    public String getDataTypeAttribute() {
        return dataTypeAttribute;
    }



    public void setDataTypeAttribute(String dataTypeAttribute) {
        this.dataTypeAttribute = dataTypeAttribute;
    }



    public String getPatternAttribute() {
        return patternAttribute;
    }



    public void setPatternAttribute(String patternAttribute) {
        this.patternAttribute = patternAttribute;
    }



    public String getTrimAttribute() {
        return trimAttribute;
    }



    public void setTrimAttribute(String trimAttribute) {
        this.trimAttribute = trimAttribute;
    }

    public String getNullSubstituteAttribute() {
        return nullSubstituteAttribute;
    }



    public void setNullSubstituteAttribute(String nullSubstituteAttribute) {
        this.nullSubstituteAttribute = nullSubstituteAttribute;
    }



    public String getLocaleAttribute() {
        return localeAttribute;
    }



    public void setLocaleAttribute(String localeAttribute) {
        this.localeAttribute = localeAttribute;
    }

    
    /**
     * Null until expandColumn has run. After that it is the column built by the latest call.
     */
    public DynamicColumn getColumn() {
        return column;
    }
    
    
    
}
