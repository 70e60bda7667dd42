package com.calsanix.tvplayerandroid.Plugins;

import com.calsanix.tvplayerandroid.MyUtils.DEFS;
import com.calsanix.tvplayerandroid.MyUtils.Utils;
import com.calsanix.tvplayerandroid.Structs.PluginStruct;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds page parameters from data.xml in PATH_TVFOCO and returns one per call, cycling through
 * them.
 */
public class TvFoco {

    private ArrayList<String> parametersArray;
    private int arrayPosition = 0;
    private boolean hasArray = false;

    public String GetPluginParameters() {
        File file = new File(DEFS.PATH_TVFOCO, "data.xml");

        // Parsing runs once per instance, guarded by hasArray. It runs again only when plugin
        // 11277 is flagged as downloaded again.
        if ((!hasArray && file.exists()) || Plugin.getInstance().ContainsPluginDownloaded(DEFS.PLUGIN_TVFOCO_ID)) {
            // Constroi a fábrica de parsers SAX
            SAXParserFactory ParserPadrao = SAXParserFactory.newInstance();
            // Turns off external entities and external DTD loading, so parsing data.xml reads
            // nothing else. Features a parser does not support are left at their default.
            setFeatureIfSupported(ParserPadrao, "http://xml.org/sax/features/external-general-entities", false);
            setFeatureIfSupported(ParserPadrao, "http://xml.org/sax/features/external-parameter-entities", false);
            setFeatureIfSupported(ParserPadrao, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            try {
                // obtemos um parseador SAX
                SAXParser Parser = ParserPadrao.newSAXParser();
                // definimos qual o arquivo XML a ser parseado e quem irá "ler" o mesmo
                Parser.parse(file, new DefaultHandler() {
                    public ArrayList<PluginStruct> tvFocoArray = new ArrayList<>();
                    public String str = null;
                    public PluginStruct object = new PluginStruct();

                    @Override
                    public void characters(char[] ch, int start, int length) {
                        // Appends, as SAX may split one text node across several callbacks; reset at
                        // every startElement.
                        str += new String(ch, start, length);
                    }

                    @Override
                    public void endDocument() {
                        // The last item has no element after it, so it is committed here.
                        startElement(null, null, null, null);
                        parametersArray = new ArrayList<>();
                        arrayPosition = 0;

                        File imageFile;

                        long imageSize;

                        for (PluginStruct tvfoco : tvFocoArray) {
                            imageFile = new File(DEFS.PATH_TVFOCO, tvfoco.imagem);

                            if (imageFile.exists()) {
                                imageSize = imageFile.length() / 1024;
                                if (imageSize > 5)
                                    parametersArray.add("file:///android_asset/PluginRSS/new_plugin.html?texto=" + tvfoco.texto + "&imagem=file://" + DEFS.PATH_TVFOCO + "/" + tvfoco.imagem);
                            }
                        }

                        // Marks the data as parsed and clears the download flag, so later calls
                        // skip parsing until a new download.
                        hasArray = true;
                        Plugin.getInstance().RemovePluginDownloaded(DEFS.PLUGIN_TVFOCO_ID);
                    }

                    @Override
                    public void endElement(String uri, String localName, String qName) {
                        if (qName.equals("title") && str != null) {
                            object.texto = str;
                        } else if (qName.equals("image") && str != null)
                            object.imagem = str;
                    }

                    @Override
                    public void startElement(String uri, String localName, String qName, Attributes attributes) {
                        str = "";
                        // An item is committed at the start of the next element (or at the end of the
                        // document) once both text and image are set. This relies on a fresh
                        // PluginStruct having non-null fields.
                        if (!object.texto.equals("") && !object.imagem.equals("")) {
                            File file = new File(DEFS.PATH_TVFOCO, object.imagem);

                            // Items whose image file is not on disk are discarded, and a new item
                            // is started either way.
                            if (file.exists()) {
                                object.FixParameter();
                                tvFocoArray.add(object);
                                object = new PluginStruct();
                            } else
                                object = new PluginStruct();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                StackTraceElement[] stack = e.getStackTrace();
                String out = "";

                for (StackTraceElement stackTraceElement : stack)
                    out += stackTraceElement.toString() + "\n";

                Utils.SaveDataLocal(DEFS.PATH_TVFOCO, e.toString() + "\n" + out, "tv_foco_exception.txt");
            }
        }

        // No list yet (no file, or the parse failed) or no item kept: the empty page.
        if (parametersArray == null || parametersArray.isEmpty())
            return "file:///android_asset/PluginRSS/new_plugin.html?titulo=";

        String parameter = parametersArray.get(arrayPosition);

        Utils.SaveDataLocal(DEFS.PATH_TVFOCO, parameter, "parameter.txt");

        // Wraps to 0 after the last entry. With 3 entries the positions are 0, 1, 2, 0.
        if (arrayPosition < parametersArray.size() - 1) arrayPosition++;
        else arrayPosition = 0;

        return parameter;
    }

    /**
     * Applies a parser feature only where the implementation accepts it. A rejection is ignored,
     * not thrown.
     */
    private static void setFeatureIfSupported(SAXParserFactory factory, String feature, boolean value) {
        try {
            factory.setFeature(feature, value);
        } catch (Exception ignored) {
            // feature not available in this parser implementation
        }
    }
}
