package com.ibm.fluidquery.sforcephoenix.api.zephyr;

import com.ibm.fluidquery.sforcephoenix.api.type.SqlTypeKind;
import com.ibm.fluidquery.sforcephoenix.api.type.TypeSpec;
import com.ibm.fluidquery.sforcephoenix.api.zephyr.type.KeyType;
import com.ibm.fluidquery.sforcephoenix.api.zephyr.type.StringType2;

import java.util.HashMap;

/**
 * ZephyrColumnType parses the type specification of a Zephyr column.
 *
 * It prints as TypeName[(length[,scale])].
 */
public class ZephyrColumnType extends SqlTypeKind
{
	/**
	 * 0xFF is 255 and 0xFFFFFF is 16777215. A declared length equal to MAX_LENGTH_LIMIT prints as
	 * (MAX).
	 */
	public static final int SMALL_LENGTH_LIMIT = 0x000000FF;
	public static final int MAX_LENGTH_LIMIT = 0X00FFFFFF;
    private final boolean lengthFlag;
    private final boolean aFlag;
    private final boolean hFlag;
    private final boolean gFlag;
    private final String rawSpec;
    private String[] enumValues;
    private HashMap<String, Integer> enumIndex;

    /**
     * @param owner the column
     * @param rawSpec the specification of the column type
     */
    public ZephyrColumnType(ZephyrColumn owner,
        TypeSpec rawSpec)
    {
        super(owner, rawSpec);
        // Tabs are removed and the text is split into at most 8 comma fields, so the eighth field
        // keeps any further commas. Field 3 holds the flag letters, and field 4 the parameters or
        // the enum list.
        String[] props = rawSpec.getText().trim().
            replace("\t", "").split(",", 8);
        aFlag = props.length > 3 && props[3].
            contains("a");
        gFlag = props.length > 3 && props[3].
            contains("g");
        // 'h' is ignored whenever 'a' is also present.
        hFlag = props.length > 3 && props[3].
            contains("h") && !aFlag;
        // A key-typed column is always not-null, with or without 'j'.
        notNull = 
            (props.length > 3 && props[3].contains("j")) 
            || getBaseType() == KeyType.INSTANCE;
        lengthFlag = props.length > 3 && props[3].
           contains("l");
        // A string-type spec must have at least five fields, because field 4 is read without a
        // length check.
        if (getBaseType() == StringType2.INSTANCE)
        {
            // Spaces are removed and the list is split on '|'. Each name maps to its 0-based
            // position, and a repeated name keeps its last one: "A|B|A" maps A to 2.
            enumValues = props[4].trim().replace(" ", "").split("\\|");
            enumIndex = new HashMap<String, Integer>(enumValues.length);
            for (String enumName: enumValues)
            {
            	enumIndex.put(enumName, enumIndex.size());
            }
        }
        else
        {
        	enumValues = null;
        	enumIndex = null;

        	// Other types take field 4 as their parameters, or "" when it is absent.
        	setParameters(props.length > 4 ? 
                props[4] : "");
        }
        this.rawSpec = rawSpec.getText();
    }

    public String toSpecString()
    {
        // Capacity 9 covers ",,," (3), up to five flags and one comma. Flags a and j with
        // parameters "10,2" give ",,,aj,10,2".
        final StringBuilder result = new StringBuilder
            (9 + (getParameters() == null ? 
            0 : getParameters().length()));
        result.append(",,,");
        if (aFlag)
            result.append('a');
        if (gFlag)
            result.append('g');
        if (hFlag)
            result.append('h');
        if (notNull)
            result.append('j');
        if (lengthFlag)
            result.append('l');
        result.append(',');
        if (getParameters() != null)
            result.append(getParameters());
        return result.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSpec()
    {
        return rawSpec;
    }
    
    /**
     * Returns either the length or precision, depending on data type.
     * @return the length
     */
    public int getPrecision()
    {
        return getDeclaredLength();
    }
    
    /**
     * Returns the scale.
     * @return the scale
     */
    @Override
    public int getScale()
    {
        return getDeclaredScale();
    }

    /**
     * Returns the scale or null if none specified
     * @return the scale or null if none specified
     */
    @Override
    public Integer getNullableScale() 
    {
        return hasScale() ?
            super.getNullableScale() : null;
    }
        
    /**
     * @return <code>true</code>
     */
    @Override
    public boolean hasLength()
    {
        return true;
    }
    
    /**
     * @return whether the spec carries the 'l' flag
     */
    @Override
    public boolean isByteLength()
    {
        return lengthFlag;
    }
    
    /**
     * @return whether the spec carries the 'a' flag
     */
    @Override
    public boolean isCaseSensitive()
    {
        return aFlag;
    }
    
    /**
     * @return whether the spec carries the 'h' flag without the 'a' flag
     */
    @Override
    public boolean isReadOnly()
    {
        return hFlag;
    }
    
    /**
     * @return whether the spec carries the 'j' flag or the type is a key type
     */
    @Override
    public boolean isNotNull()
    {
        return notNull;
    }
    
    /**
     * Returns the enumeration value for a 1-based index.
     */
    public String getEnumValue(int index)
    {
        // For enum types only, since enumValues is null otherwise. With list "x|y", 1 gives x,
        // while 0 and 3 give null.
        if (index < 1  || index > enumValues.length)
        {
            return null;
        }
        else
        {
            return enumValues[index - 1];
        }
    }
    
    /**
     * Returns the 1-based index of an enumeration value, or 0 if unknown.
     */
    public int getEnumIndex(String name)
    {
        Integer result = enumIndex.get(name);
        // The map is 0-based and the result 1-based, with 0 meaning unknown. With list "x|y", "y"
        // gives 2.
        return result == null ? 0 : result.intValue() + 1;
    }
    
    /**
	 * @return whether the spec carries the 'g' flag
	 */
    @Override
    public boolean isAutoIncrement()
    {
        return gFlag;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
    	final StringBuilder result = new StringBuilder(getTypeName());
    	// Style 1 prints the length and any scale, e.g. Name(10,2). Style 2 prints the length
    	// alone or (MAX). Other styles print only the name.
    	switch (getParameterStyle())
    	{
    	case 1:
    		result.append('(').append(getDeclaredLength());

            if (hasScale())
            {
                result.append(',').append(getDeclaredScale());
            }
            result.append(')');
            break;
    	case 2:
    		if (getDeclaredLength() == MAX_LENGTH_LIMIT)
    		{
    			result.append("(MAX)");
    		}
    		else
    		{
    			result.append('(').append(getDeclaredLength()).
                   append(')');
    		}
    		break;
    	default:
    		break;
    	}
    	
    	return result.toString();
    }
}
