package servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the signage server (its web service and its file server), which is not part of
 * this project: a small HTTP server on 127.0.0.1 for runs and tests.
 * <ul>
 * <li>POST (SOAP 1.1, dispatched on the Body element's name): answered from the data folder's
 * {@code soap/<Method>.<first parameter>.txt} when present (an answer for one inventory key or
 * terminal), else {@code soap/<Method>.txt}; with neither, a SOAP fault. An empty file answers
 * with no result. For the methods that answer several strings the file is a JSON array of them
 * (a JSON string item is sent as its text, any other item as its JSON). {@code {host}} in an
 * answer becomes this server's host:port. SelectTerminalAndroid5 always answers LicencaAtiva
 * false, whatever the file says.</li>
 * <li>GET: the data folder's file at the path (videos/collection/, audio/collection/, RSS/,
 * videos/..., tvplayer/updateandroid/), the query ignored; a "bytes=N-" Range is honoured.</li>
 * <li>Every SOAP call is recorded ({@link #Chamadas()}): its method and parameters, an array
 * parameter as its items joined with ",".</li>
 * </ul>
 * Sample data: {@link #DADOS_EXEMPLO}. Start: {@code new ServidorSinalizacao(new File(DADOS_EXEMPLO)).Iniciar(0)}
 * gives "127.0.0.1:port", the value for DEFS.SERVER_HOST.
 */
public class ServidorSinalizacao {

    public static final String DADOS_EXEMPLO = "stubs/servidor/dados";

    private static final Set<String> LISTAS = Set.of("SelectTerminalAndroid5", "ReturnScheduler_3_20_28_Android",
            "ReturnSchedulerPlaylistAndroid", "ReturnPluginHTML5AndFlashPlugin_Android", "GetCommandsSetKeepAliveRedeAndroid2");

    /** One SOAP call the player made. */
    public static class Chamada {
        public final String Metodo;
        public final Map<String, String> Parametros;

        Chamada(String metodo, Map<String, String> parametros) {
            Metodo = metodo;
            Parametros = parametros;
        }

        @Override
        public String toString() {
            return Metodo + " " + Parametros;
        }
    }

    private final File dados;
    private final List<Chamada> chamadas = Collections.synchronizedList(new ArrayList<>());
    private HttpServer http;

    public ServidorSinalizacao(File dados) {
        this.dados = dados;
    }

    /** Starts on 127.0.0.1 (port 0: any free port) and returns "127.0.0.1:port". */
    public String Iniciar(int porta) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        http.createContext("/", troca -> {
            try {
                if ("POST".equals(troca.getRequestMethod())) {
                    ResponderSoap(troca);
                } else {
                    EnviarArquivo(troca);
                }
            } catch (Exception e) {
                Enviar(troca, 500, e.toString().getBytes(StandardCharsets.UTF_8), "text/plain");
            } finally {
                troca.close();
            }
        });
        http.start();
        return Endereco();
    }

    public String Endereco() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    public void Parar() {
        http.stop(0);
    }

    /** The calls received so far, in order. */
    public List<Chamada> Chamadas() {
        synchronized (chamadas) {
            return new ArrayList<>(chamadas);
        }
    }

    private void ResponderSoap(HttpExchange troca) throws Exception {
        DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
        fabrica.setNamespaceAware(true);
        Element corpo = (Element) fabrica.newDocumentBuilder().parse(troca.getRequestBody())
                .getDocumentElement().getElementsByTagNameNS("*", "Body").item(0);
        Element pedido = Filhos(corpo).get(0);
        String metodo = pedido.getLocalName();
        Map<String, String> parametros = new LinkedHashMap<>();
        for (Element parametro : Filhos(pedido)) {
            List<String> itens = new ArrayList<>();
            for (Element item : Filhos(parametro)) {
                itens.add(item.getTextContent());
            }
            parametros.put(parametro.getLocalName(), itens.isEmpty() ? parametro.getTextContent() : String.join(",", itens));
        }
        chamadas.add(new Chamada(metodo, parametros));

        File arquivo = new File(dados, "soap/" + metodo + "." + parametros.values().stream().findFirst().orElse("") + ".txt");
        if (!arquivo.isFile()) {
            arquivo = new File(dados, "soap/" + metodo + ".txt");
        }
        if (!arquivo.isFile()) {
            EnviarEnvelope(troca, 500, "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>"
                    + Escapar("sem resposta para " + metodo) + "</faultstring></soap:Fault>");
            return;
        }
        String texto = Files.readString(arquivo.toPath()).trim().replace("{host}", Endereco());
        StringBuilder resposta = new StringBuilder("<" + metodo + "Response xmlns=\"http://tempuri.org/\">");
        if (LISTAS.contains(metodo)) {
            JsonArray itens = JsonParser.parseString(texto).getAsJsonArray();
            if (metodo.equals("SelectTerminalAndroid5")) {
                for (JsonElement terminal : itens.get(0).getAsJsonArray()) {
                    terminal.getAsJsonObject().addProperty("LicencaAtiva", false);
                }
            }
            resposta.append("<" + metodo + "Result>");
            for (JsonElement item : itens) {
                String valor = item.isJsonPrimitive() ? item.getAsString() : item.toString();
                resposta.append("<string>").append(Escapar(valor)).append("</string>");
            }
            resposta.append("</" + metodo + "Result>");
        } else if (!texto.isEmpty()) {
            resposta.append("<" + metodo + "Result>").append(Escapar(texto)).append("</" + metodo + "Result>");
        }
        EnviarEnvelope(troca, 200, resposta.append("</" + metodo + "Response>").toString());
    }

    private void EnviarArquivo(HttpExchange troca) throws IOException {
        File arquivo = new File(dados, troca.getRequestURI().getPath());
        if (!arquivo.isFile()) {
            Enviar(troca, 404, new byte[0], "text/plain");
            return;
        }
        long inicio = 0;
        String faixa = troca.getRequestHeaders().getFirst("Range");
        if (faixa != null && faixa.startsWith("bytes=") && faixa.endsWith("-")) {
            inicio = Long.parseLong(faixa.substring(6, faixa.length() - 1));
        }
        byte[] conteudo = new byte[(int) Math.max(0, arquivo.length() - inicio)];
        try (RandomAccessFile leitor = new RandomAccessFile(arquivo, "r")) {
            leitor.seek(Math.min(inicio, arquivo.length()));
            leitor.readFully(conteudo);
        }
        Enviar(troca, inicio > 0 ? 206 : 200, conteudo, "application/octet-stream");
    }

    private static void EnviarEnvelope(HttpExchange troca, int codigo, String corpo) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + corpo + "</soap:Body></soap:Envelope>";
        Enviar(troca, codigo, xml.getBytes(StandardCharsets.UTF_8), "text/xml; charset=utf-8");
    }

    private static void Enviar(HttpExchange troca, int codigo, byte[] corpo, String tipo) throws IOException {
        troca.getResponseHeaders().set("Content-Type", tipo);
        troca.sendResponseHeaders(codigo, corpo.length == 0 ? -1 : corpo.length);
        try (OutputStream saida = troca.getResponseBody()) {
            saida.write(corpo);
        }
    }

    private static String Escapar(String texto) {
        return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static List<Element> Filhos(Element elemento) {
        List<Element> filhos = new ArrayList<>();
        for (Node no = elemento.getFirstChild(); no != null; no = no.getNextSibling()) {
            if (no.getNodeType() == Node.ELEMENT_NODE) {
                filhos.add((Element) no);
            }
        }
        return filhos;
    }
}
