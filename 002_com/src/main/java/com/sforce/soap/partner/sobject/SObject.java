package com.sforce.soap.partner.sobject;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * Binding of the sObject type of partner.wsdl (namespace urn:sobject.partner.soap.sforce.com).
 * The build generates every other class of the partner WSDL and leaves this package to the
 * classes kept here. A record carries its object type, its Id, the fields to set to null and one
 * element per field value (any). A query that selects Id answers it twice: as the record's own
 * Id element and as a field in select order; the second one is kept among the fields.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sObject", propOrder = {
    "type",
    "fieldsToNull",
    "idElement",
    "any"
})
public class SObject {

    @XmlElement(required = true)
    protected String type;
    @XmlElement(nillable = true)
    protected List<String> fieldsToNull;
    @XmlTransient
    protected String id;
    @XmlTransient
    private boolean idRead;
    @XmlTransient
    private List<Object> leadingIds;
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

    @XmlElement(name = "Id", required = true, nillable = true)
    private String getIdElement() {
        return id;
    }

    private void setIdElement(String value) {
        if (!idRead) {
            idRead = true;
            id = value;
            return;
        }
        try {
            org.w3c.dom.Element e = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .newDocument().createElementNS("urn:sobject.partner.soap.sforce.com", "sf:Id");
            e.setTextContent(value);
            // The field list is cleared when its first element is read: an Id before it waits.
            if (any != null && !any.isEmpty()) {
                any.add(e);
            } else {
                if (leadingIds == null) {
                    leadingIds = new ArrayList<Object>();
                }
                leadingIds.add(e);
            }
        } catch (javax.xml.parsers.ParserConfigurationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    @SuppressWarnings("unused")
    private void afterUnmarshal(javax.xml.bind.Unmarshaller u, Object parent) {
        if (leadingIds != null) {
            getAny().addAll(0, leadingIds);
            leadingIds = null;
        }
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
