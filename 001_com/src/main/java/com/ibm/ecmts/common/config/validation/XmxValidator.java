package com.ibm.ecmts.common.config.validation;

import com.ibm.ecmts.common.config.api.CFG;
import com.ibm.ecmts.common.config.api.Repository;
import com.ibm.ecmts.common.config.meta.CFGAnnotation;
import com.ibm.es.nuvo.common.Message;

import java.lang.reflect.Method;
import java.util.regex.Pattern;

/**
 * Validates that the -Xmx option is valid. The correct values
 * for xmx are N where N is a natural number with an optional
 * qualifier in the set: [mgkMGK]
 */
public class XmxValidator implements Validator
{

    /**
     * 
     * @see com.ibm.ecmts.common.config.validation.Validator#getDescription()
     */
    public String getDescription()
    {
        return new Message("D0123E.MEM_INVALID_VAL").getFormattedText();  
    }

    /**
     * 
     * @see com.ibm.ecmts.common.config.validation.Validator#validate(com.ibm.ecmts.common.config.meta.CFGAnnotation,
     *      com.ibm.ecmts.common.config.api.Repository, java.lang.Object, java.lang.reflect.Method)
     */
    public void validate(CFGAnnotation annotations, Repository repository, Object value, Method method)
        throws ValidationException
    {
        // Matches one or more digit runs, each with an optional unit letter. matches() requires
        // the whole value to fit, so 512m passes while 512mb and -512m fail.
        Pattern regex = Pattern.compile("((\\d)+[m|g|k|M|G|K]?)+");
        // A null value is accepted without any check. The reported property name drops the first
        // three characters of the getter name, so getXmx is reported as Xmx.
        if ((value != null) && !regex.matcher(value.toString()).matches())
        {
            // if test fails then throw exception
            throw new ValidationException(new Message("D0119E.INVALID_VAL", new String[]
            {
                value.toString(), method.getName().substring(3), getDescription()
            }), CFG.getLocale());
        }
    }
}
