package org.ksoap2;

/**
 * Stands for the SOAP client library's SoapEnvelope (ksoap2-android, not served): the request to
 * write. Written from WebServiceCall's calls; only SOAP 1.1 is written.
 */
public class SoapEnvelope {
    public static final int VER11 = 110;

    /** the request, a SoapObject */
    public Object bodyOut;

    public SoapEnvelope(int version) {
    }
}
