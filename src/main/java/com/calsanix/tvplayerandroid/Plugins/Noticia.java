/*
 * Builds the URL of a bundled HTML page that shows one news item from a downloaded CustomRSS
 * plugin, moving to the next item on each call for the same plugin id. GetPluginParameters parses
 * the plugin's data.xml with SAX. The anonymous handler collects items whose image file exists
 * and, at document end, picks the item at currentIndex and stores the next index in
 * listIndexNoticia. pluginPath, currentIndex and parameter are instance fields that the handler
 * reads and writes during the parse.
 */
package com.calsanix.tvplayerandroid.Plugins;

import android.net.Uri;

import com.calsanix.tvplayerandroid.MyUtils.DEFS;
import com.calsanix.tvplayerandroid.MyUtils.Utils;
import com.calsanix.tvplayerandroid.Structs.PluginStruct;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class Noticia {
    /**
     * Next item index per plugin id, kept across calls; an id seen for the first time starts at 0.
     */
    public HashMap<Integer, Integer> listIndexNoticia = new HashMap<>();
    public Integer currentIndex;
    private static final Noticia ourInstance = new Noticia();
    private String pluginPath;

    private String parameter;

    public static Noticia getInstance() {
        return ourInstance;
    }

    /**
     * Returns a page URL for the current item and writes it to parameter.txt in the plugin folder.
     * If the file is missing or no item qualifies, "" is returned and saved.
     */
    public String GetPluginParameters(final int pluginNoticiaID, boolean forceUpdate) {
        parameter = "";
        String pathPlugin = DEFS.PATH_PLUGIN + "/CustomRSS/" + String.valueOf(pluginNoticiaID) + "/data.xml";

        File f = new File(pathPlugin);
        pluginPath = DEFS.PATH_PLUGIN + "/CustomRSS/" + String.valueOf(pluginNoticiaID);

        currentIndex = listIndexNoticia.get(pluginNoticiaID);
        if (currentIndex == null) {
            listIndexNoticia.put(pluginNoticiaID, 0);
            currentIndex = 0;
        }

        if (f.exists()) {
            try {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                // Do not resolve external entities from the downloaded XML
                try {
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (Exception ignored) {
                }
                factory.newSAXParser().parse(f, new DefaultHandler() {

                    // Item being filled by endElement; startElement either moves it into arrayList
                    // or discards it.
                    public PluginStruct oPluginSS = new PluginStruct();
                    public ArrayList<PluginStruct> arrayList = new ArrayList<>();

                    // Text of the current element, reset at each start tag. characters appends to
                    // it because SAX may deliver one text node in several calls.
                    public String str = null;

                    @Override
                    public void characters(char[] ch, int start, int length) {
                        str += new String(ch, start, length);
                    }

                    @Override
                    public void endElement(String uri, String localName, String qName) {
                        // Empty text leaves the field unchanged, so an empty tag does not erase a
                        // value set earlier.
                        if (qName.equals("TextoTitulo")) {
                            if (str == null || str.equals(""))
                                return;
                            oPluginSS.titulo = str;

                            return;

                        } else if (qName.equals("TextoConteudo")) {
                            if (str == null || str.equals(""))
                                return;
                            oPluginSS.texto = str;

                            return;

                        } else if (qName.equals("linkfoto")) {
                            if (str == null || str.equals(""))
                                return;
                            oPluginSS.imagem = str;

                            return;

                        } else if (qName.equals("TextoCabecalho")) {
                            if (str == null || str.equals(""))
                                return;
                            oPluginSS.cabecalho = str;

                            return;
                        }
                    }

                    @Override
                    public void startElement(String uri, String localName, String qName, Attributes attributes) {
                        str = "";
                        // An item is committed only when a later element starts, or the document
                        // ends, after its linkfoto is set. Items whose image file is not in the
                        // plugin folder are dropped, and a new item is started.
                        if (!oPluginSS.imagem.equals("")) {
                            // The image name is resolved inside the plugin folder.
                            File file = new File(pluginPath, oPluginSS.imagem);
                            if (file.exists()) {
                                arrayList.add(oPluginSS);
                                oPluginSS = new PluginStruct();
                            } else {
                                oPluginSS = new PluginStruct();
                            }
                        }
                    }

                    @Override
                    public void endDocument() {
                        // the last item has no later element to commit it
                        startElement("", "", "", null);
                        // Wraps the rotation: with 3 items, a stored index of 3 selects item 0.
                        if (currentIndex >= arrayList.size())
                            currentIndex = 0;

                        for (int i = 0; i < arrayList.size(); i++) {
                            // Only the item at currentIndex is tried; the others are passed over.
                            if (i == currentIndex) {
                                File file = new File(pluginPath, arrayList.get(i).imagem);
                                long size = 0;
                                if (file.exists()) {
                                    size = file.length();
                                }
                                // An image of 5 bytes or less leaves parameter empty and does not
                                // advance the index, so the next call tries the same item.
                                if (size > 5) {
                                    // Text fields are fully percent-encoded, while the image URL
                                    // keeps '/' and ':'; an image named "a b.jpg" ends in
                                    // "/a%20b.jpg".
                                    parameter = "file:///android_asset/PluginRSS/new_plugin.html?rssNome=" + Uri.encode(arrayList.get(i).cabecalho) + "&texto=" + Uri.encode(arrayList.get(i).texto) + "&titulo=" + Uri.encode(arrayList.get(i).titulo) + "&imagem=" + Uri.encode("file://" + pluginPath + "/" + arrayList.get(i).imagem, "/:");
                                    // The stored index may equal the list size; the next call
                                    // wraps it to 0.
                                    currentIndex++;
                                    listIndexNoticia.put(pluginNoticiaID, currentIndex);
                                    return;
                                }
                            }
                        }
                    }
                });
            } catch (Exception ex) {
                // Parse failures are logged, then the empty or already built parameter is still
                // saved and returned.
                Utils.SaveExceptionLog("GetPluginParameters Noticia", ex);
            }
        }

        Utils.SaveDataLocal(pluginPath, parameter, "parameter.txt");

        return parameter;
    }
}
