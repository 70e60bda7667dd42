package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands for the SOAP client library's SoapObject (ksoap2-android, not served): a SOAP element with
 * its properties in order, either the request being built or an answer read by
 * SoapSerializationEnvelope. Written from WebServiceCall's calls.
 */
public class SoapObject {
    final String namespace;
    final String name;
    final List<PropertyInfo> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(PropertyInfo propertyInfo) {
        properties.add(propertyInfo);
        return this;
    }

    public SoapObject addProperty(String name, Object value) {
        PropertyInfo propertyInfo = new PropertyInfo();
        propertyInfo.name = name;
        propertyInfo.setValue(value);
        return addProperty(propertyInfo);
    }

    /** A nested element named as the object. */
    public SoapObject addSoapObject(SoapObject soapObject) {
        return addProperty(soapObject.name, soapObject);
    }

    /** The text of a simple item, or a nested SoapObject. */
    public Object getProperty(int index) {
        return properties.get(index).getValue();
    }
}
