package org.ksoap2.serialization;

/**
 * Stands for the SOAP client library's PropertyInfo (ksoap2-android, not served): one named value
 * of a SOAP request. Written from the members WebServiceCall uses.
 */
public class PropertyInfo {
    public String name;
    /** Integer.TYPE, String.class; the .NET style request needs no type */
    public Object type;
    /** a String, a number, a Boolean or a nested SoapObject */
    protected Object value;

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
