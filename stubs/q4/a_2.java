package q4;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Base64;

/**
 * Stands for the Base64 codec bundled with the SOAP client library (ksoap2-android, not served),
 * handing on to java.util.Base64. Decoding skips line breaks and other characters outside the
 * alphabet. Written from DES_Encryption's calls.
 */
public class a_2 {
    /** encode */
    public static String c(byte[] dados) {
        return Base64.getEncoder().encodeToString(dados);
    }

    /** decode into a stream */
    public static void b(String texto, OutputStream saida) throws IOException {
        saida.write(Base64.getMimeDecoder().decode(texto));
    }
}
