package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Stands for the SOAP client library's HttpTransportSE (ksoap2-android, not served): posts the
 * envelope's request to the service address as SOAP 1.1 over HttpURLConnection and reads the
 * answer back into the envelope. An HTTP error throws; a SOAP fault (HTTP 500) throws from the
 * envelope's getResponse(). Written from WebServiceCall's calls.
 */
public class HttpTransportSE {
    /** the service's address; protected in the library, read here by WebServiceCall */
    public String url;
    /** in ms, for connecting and for reading; protected in the library, read here by WebServiceCall */
    public int timeout;
    /** kept, nothing reads it */
    public boolean debug;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
        byte[] pedido = envelope.EscreverPedido();
        HttpURLConnection conexao = (HttpURLConnection) new URL(url).openConnection();
        try {
            conexao.setConnectTimeout(timeout);
            conexao.setReadTimeout(timeout);
            conexao.setDoOutput(true);
            conexao.setRequestMethod("POST");
            conexao.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            conexao.setRequestProperty("SOAPAction", soapAction);
            try (OutputStream saida = conexao.getOutputStream()) {
                saida.write(pedido);
            }
            int codigo = conexao.getResponseCode();
            if (codigo != HttpURLConnection.HTTP_OK && codigo != HttpURLConnection.HTTP_INTERNAL_ERROR) {
                throw new IOException("HTTP " + codigo + " from " + url);
            }
            try (InputStream entrada = codigo == HttpURLConnection.HTTP_OK ? conexao.getInputStream() : conexao.getErrorStream()) {
                envelope.LerResposta(entrada);
            }
        } finally {
            conexao.disconnect();
        }
    }
}
