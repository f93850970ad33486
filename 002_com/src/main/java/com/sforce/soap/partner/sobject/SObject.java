package com.sforce.soap.partner.sobject;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Binding of the sObject type of partner.wsdl (namespace urn:sobject.partner.soap.sforce.com).
 * The build generates every other class of the partner WSDL and leaves this package to the
 * classes kept here. A record carries its object type, its Id, the fields to set to null and one
 * element per field value (any).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sObject", propOrder = {
    "type",
    "fieldsToNull",
    "id",
    "any"
})
public class SObject {

    @XmlElement(required = true)
    protected String type;
    @XmlElement(nillable = true)
    protected List<String> fieldsToNull;
    @XmlElement(name = "Id", required = true, nillable = true)
    protected String id;
    @XmlAnyElement(lax = true)
    protected List<Object> any;

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

    public List<String> getFieldsToNull() {
        if (fieldsToNull == null) {
            fieldsToNull = new ArrayList<String>();
        }
        return this.fieldsToNull;
    }

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

    /**
     * The field values, each a DOM Element named after the field, its text the value.
     */
    public List<Object> getAny() {
        if (any == null) {
            any = new ArrayList<Object>();
        }
        return this.any;
    }

}
