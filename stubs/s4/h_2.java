package s4;

/**
 * Stands for the SOAP client library's PropertyInfo (ksoap2-android, not served): one named value
 * of a SOAP request. Written from the fields WebServiceCall sets.
 */
public class h_2 {
    /** name */
    public String c;
    /** value: a String, a number, a Boolean or a nested i_2 */
    public Object f;
    /** type (Integer.TYPE, String.class); the .NET style request needs no type */
    public Object g;
}
