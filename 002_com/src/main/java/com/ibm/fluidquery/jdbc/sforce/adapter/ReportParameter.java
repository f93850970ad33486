package com.ibm.fluidquery.jdbc.sforce.adapter;

import java.sql.Types;
import java.util.LinkedHashMap;
import java.util.Map;

import com.ibm.fluidquery.sforcephoenix.api.metadata.ProcedureParameter;

/**
 * A parameter of a report, read from the report's page: the form field (key) it is sent as, its
 * current value, and for a choice its options (label to value). Its values are written as text.
 */
class ReportParameter extends ProcedureParameter
{
    final SForceValueConverter<?> converter = StringAccessor.ACCESSOR;

    private final String key;

    private String value;

    private final Map<String, String> options = new LinkedHashMap<String, String>();

    ReportParameter(String key, String name, String value, boolean required)
    {
        super(name, Types.VARCHAR, required);
        this.key = key;
        this.value = value;
    }

    String getKey()
    {
        return key;
    }

    String getValue()
    {
        return value;
    }

    void setValue(String value)
    {
        this.value = value;
    }

    void addOption(String label, String optionValue)
    {
        options.put(label, optionValue);
    }

    int getOptionCount()
    {
        return options.size();
    }

    /** The value of the option with the label or value given (case ignored), or null. */
    String resolveOption(String text)
    {
        for (Map.Entry<String, String> e : options.entrySet())
            if (e.getKey().equalsIgnoreCase(text) || e.getValue().equalsIgnoreCase(text))
                return e.getValue();
        return null;
    }
}
