package t4;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import s4.k_2;

/**
 * Stands for the SOAP client library's HttpTransportSE (ksoap2-android, not served): posts the
 * envelope's request to the service address as SOAP 1.1 over HttpURLConnection and reads the
 * answer back into the envelope. An HTTP error throws; a SOAP fault (HTTP 500) throws from the
 * envelope's e(). Written from WebServiceCall's calls.
 */
public class b_2 {
    /** url of the service */
    public String a;
    /** timeout in ms, for connecting and for reading */
    public int b;
    /** debug: kept, nothing reads it */
    public boolean c;

    public b_2(String url, int timeout) {
        this.a = url;
        this.b = timeout;
    }

    /** call(soapAction, envelope) */
    public void a(String soapAction, k_2 envelope) throws IOException {
        byte[] pedido = envelope.EscreverPedido();
        HttpURLConnection conexao = (HttpURLConnection) new URL(a).openConnection();
        try {
            conexao.setConnectTimeout(b);
            conexao.setReadTimeout(b);
            conexao.setDoOutput(true);
            conexao.setRequestMethod("POST");
            conexao.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            conexao.setRequestProperty("SOAPAction", soapAction);
            try (OutputStream saida = conexao.getOutputStream()) {
                saida.write(pedido);
            }
            int codigo = conexao.getResponseCode();
            if (codigo != HttpURLConnection.HTTP_OK && codigo != HttpURLConnection.HTTP_INTERNAL_ERROR) {
                throw new IOException("HTTP " + codigo + " from " + a);
            }
            try (InputStream entrada = codigo == HttpURLConnection.HTTP_OK ? conexao.getInputStream() : conexao.getErrorStream()) {
                envelope.LerResposta(entrada);
            }
        } finally {
            conexao.disconnect();
        }
    }
}
