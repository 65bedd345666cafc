/*
 * Holds one name and value pair that is passed to a called project as a property. validate checks
 * the raw name and value strings, and internalValidate resolves them at run time into name and
 * value, which the owning action reads through getName and getValue.
 */
package com.evtenia.ga.core.monitors;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.core.monitors.runtime.MonitorRunnable;
import com.evtenia.ga.data.db.monitors.MonitorVO;

import java.util.ArrayList;
import java.util.List;

public class CallProjectVariable extends Action
{
    public static final String TAG_NAME      = "variable";
    private static final String ATTR_NAME    = "name";
    private static final String ATTR_VALUE   = "value";

    private String  nameAttribute          = null;
    private String  valueAttribute         = null;
    private String  descriptionAttribute   = null;
    /**
     * Project default this variable was loaded from. A null value marks a variable not taken from
     * a project file, which loadProperties keeps without matching it.
     */
    private String  originalValueAttribute = null;

    /**
     * Results of internalValidate; both stay null until it runs.
     */
    private String  name                   = null;
    private Object  value                  = null;

    public String getTagName()
    {
        return TAG_NAME;
    }

    public String getNameAttribute()
    {
        return nameAttribute;
    }

    public void setNameAttribute( String nameAttribute )
    {
        this.nameAttribute = nameAttribute;
    }

    public String getValueAttribute()
    {
        return valueAttribute;
    }

    public void setValueAttribute( String valueAttribute )
    {
        this.valueAttribute = valueAttribute;
    }

    public String getDescriptionAttribute() {
        return descriptionAttribute;
    }

    public void setDescriptionAttribute( String descriptionAttribute )
    {
        this.descriptionAttribute = descriptionAttribute;
    }

    public String getOriginalValueAttribute()
    {
        return originalValueAttribute;
    }

    public void setOriginalValueAttribute( String originalValueAttribute )
    {
        this.originalValueAttribute = originalValueAttribute;
    }

    public String getName()
    {
        return name;
    }

    public Object getValue()
    {
        return value;
    }

    /**
     * The name is stripped of variable markup before being resolved. A value written whole as
     * ${...} is resolved as an object, so a reference such as ${monitor.fileList} can stay a
     * non-string value. Any other text is resolved as a string with the final flag set to true,
     * whereas the name lookup passes false.
     */
    public void internalValidate( MonitorRunnable runnable ) throws ExecutionException
    {
        name = MonitorUtilities.internalValidateString( this, runnable, "name",
                                                        StringUtilities.stripVariable( nameAttribute ), false );
        if ( valueAttribute.startsWith( "${" ) && valueAttribute.endsWith( "}" ) )
        {
            value = MonitorUtilities.internalValidateObject( this, runnable, "value", valueAttribute );
        }
        else
        {
            value = MonitorUtilities.internalValidateString( this, runnable, "value", valueAttribute, true );
        }
    }

    /**
     * Does nothing, because the variable only supplies data to the action that owns it.
     */
    public void execute( MonitorRunnable runnable ) throws Exception {
    }

    /**
     * Both the name and the value are required. All problems are gathered and thrown together in
     * one ValidationException.
     */
    public void validate( MonitorVO monitor ) throws ValidationException
    {
        List<Message> messages = new ArrayList<>();
        prepareAttributes();

        MonitorUtilities.validateIdentifier( "Variable Name", nameAttribute, true, messages );
        MonitorUtilities.validateString    ( "Variable Value", valueAttribute, true, true, messages );

        if( messages.size() > 0 )
        {
            throw new ValidationException( messages );
        }
    }

    /**
     * Turns empty strings into null so the required checks in validate treat blank and missing
     * input the same way.
     */
    private void prepareAttributes()
    {
        if ( StringUtilities.isEmpty( nameAttribute  ) )  { nameAttribute  = null; }
        if ( StringUtilities.isEmpty( valueAttribute ) )  { valueAttribute = null; }
    }
}
