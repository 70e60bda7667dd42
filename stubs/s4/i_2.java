package s4;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands for the SOAP client library's SoapObject (ksoap2-android, not served): a SOAP element with
 * its properties in order, either the request being built or an answer read by k_2. Written from
 * WebServiceCall's calls.
 */
public class i_2 {
    final String namespace;
    final String nome;
    final List<h_2> propriedades = new ArrayList<>();

    public i_2(String namespace, String nome) {
        this.namespace = namespace;
        this.nome = nome;
    }

    /** addProperty(PropertyInfo) */
    public void n(h_2 propriedade) {
        propriedades.add(propriedade);
    }

    /** addProperty(name, value) */
    public void m(String nome, Object valor) {
        h_2 propriedade = new h_2();
        propriedade.c = nome;
        propriedade.f = valor;
        n(propriedade);
    }

    /** addSoapObject: a nested element named as the object */
    public void o(i_2 objeto) {
        m(objeto.nome, objeto);
    }

    /** getProperty(index): the text of a simple item, or a nested i_2 */
    public Object e(int indice) {
        return propriedades.get(indice).f;
    }
}
