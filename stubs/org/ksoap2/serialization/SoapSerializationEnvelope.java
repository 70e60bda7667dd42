package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stands for the SOAP client library's SoapSerializationEnvelope (ksoap2-android, not served):
 * writes the request bodyOut as a SOAP 1.1 envelope in the .NET (document/literal) style and reads
 * the answer, whose single result getResponse() returns. Written from WebServiceCall's calls.
 */
public class SoapSerializationEnvelope {
    private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    /** the request is always written in the .NET style this flag asks for */
    public boolean dotNet;
    /** the request, a SoapObject */
    public Object bodyOut;

    private Object resposta;
    private String falha;

    /** The text of a simple result, a SoapObject of the result's items, or null; a SOAP fault throws. */
    public Object getResponse() throws IOException {
        if (falha != null) {
            throw new IOException("SOAP fault: " + falha);
        }
        return resposta;
    }

    /** The request as the transport sends it. */
    public byte[] EscreverPedido() {
        SoapObject pedido = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(SOAP_ENV).append("\"><soap:Body>")
                .append('<').append(pedido.name).append(" xmlns=\"").append(pedido.namespace).append("\">");
        for (PropertyInfo propriedade : pedido.properties) {
            Escrever(xml, propriedade.name, propriedade.getValue());
        }
        xml.append("</").append(pedido.name).append("></soap:Body></soap:Envelope>");
        return xml.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void Escrever(StringBuilder xml, String nome, Object valor) {
        xml.append('<').append(nome).append('>');
        if (valor instanceof SoapObject) {
            for (PropertyInfo item : ((SoapObject) valor).properties) {
                Escrever(xml, item.name, item.getValue());
            }
        } else {
            xml.append(String.valueOf(valor).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        }
        xml.append("</").append(nome).append('>');
    }

    /** Reads the answer the transport received: the first element of the MethodResponse, or a fault. */
    public void LerResposta(InputStream entrada) throws IOException {
        try {
            DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
            fabrica.setNamespaceAware(true);
            Element envelope = fabrica.newDocumentBuilder().parse(entrada).getDocumentElement();
            Element corpo = PrimeiroFilho(envelope);
            while (corpo != null && !"Body".equals(corpo.getLocalName())) {
                corpo = Proximo(corpo);
            }
            Element metodo = corpo == null ? null : PrimeiroFilho(corpo);
            if (metodo == null) {
                throw new IOException("SOAP answer without a body");
            }
            if ("Fault".equals(metodo.getLocalName())) {
                Node texto = metodo.getElementsByTagNameNS("*", "faultstring").item(0);
                falha = (texto != null ? texto : metodo).getTextContent().trim();
                return;
            }
            Element resultado = PrimeiroFilho(metodo);
            resposta = resultado == null ? null : Valor(resultado);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static Object Valor(Element elemento) {
        if ("true".equals(elemento.getAttributeNS(XSI, "nil"))) {
            return null;
        }
        Element filho = PrimeiroFilho(elemento);
        if (filho == null) {
            return elemento.getTextContent();
        }
        SoapObject objeto = new SoapObject(elemento.getNamespaceURI(), elemento.getLocalName());
        for (; filho != null; filho = Proximo(filho)) {
            objeto.addProperty(filho.getLocalName(), Valor(filho));
        }
        return objeto;
    }

    private static Element PrimeiroFilho(Element elemento) {
        Node no = elemento.getFirstChild();
        while (no != null && no.getNodeType() != Node.ELEMENT_NODE) {
            no = no.getNextSibling();
        }
        return (Element) no;
    }

    private static Element Proximo(Element elemento) {
        Node no = elemento.getNextSibling();
        while (no != null && no.getNodeType() != Node.ELEMENT_NODE) {
            no = no.getNextSibling();
        }
        return (Element) no;
    }
}
