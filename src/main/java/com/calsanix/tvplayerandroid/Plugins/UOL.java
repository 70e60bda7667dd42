/*
 * Turns a UOL feed's data.xml into a rotating list of local HTML page URLs, one list per feed.
 * SetCurrentPlugin first maps the plugin id to a slot number and a data folder. Both fields are
 * then read by the SAX handler and the rotation code, so it must run before anything else in
 * GetPluginParameters. The handler collects title, description and image text into items and keeps
 * those that qualify. At the end of the document it replaces the slot's list and updates Plugin's
 * built and downloaded flags. Each call then returns the list's head and moves it to the tail.
 */
package com.calsanix.tvplayerandroid.Plugins;

import com.calsanix.tvplayerandroid.MyUtils.DEFS;
import com.calsanix.tvplayerandroid.MyUtils.Utils;
import com.calsanix.tvplayerandroid.Structs.PluginStruct;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class UOL {

    /**
     * Keyed by the slot from SetCurrentPlugin (0 to 10), not by the plugin id.
     */
    private HashMap<Integer,LinkedList<String>> parameters = new HashMap<>();
    /**
     * currentPlugin and pluginPath keep their previous values when SetCurrentPlugin gets an id it
     * does not match.
     */
    private int currentPlugin;
    private String pluginPath;

    public String GetPluginParameters(final int pluginId, boolean getByPlayList){
        SetCurrentPlugin(pluginId);

        File file = new File(pluginPath, "data.xml");

        // The file is parsed again when a download was flagged, the feed was never marked built,
        // or its list is missing or empty; without data.xml the existing list is used as is.
        if(file.exists()&&(Plugin.getInstance().ContainsPluginDownloaded(pluginId)||
                !Plugin.getInstance().ContainsPluginBuilt(pluginId)||
                parameters.get(currentPlugin)==null||
                parameters.get(currentPlugin).size()==0)){

            // Constroi a fábrica de parsers SAX
            final SAXParserFactory ParserPadrao = SAXParserFactory.newInstance();
            // These turn off external entities and external DTD loading; a parser that lacks one
            // of these features keeps its default and parsing goes on.
            setFeatureIfSupported(ParserPadrao, "http://xml.org/sax/features/external-general-entities", false);
            setFeatureIfSupported(ParserPadrao, "http://xml.org/sax/features/external-parameter-entities", false);
            setFeatureIfSupported(ParserPadrao, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            try {
                // obtemos um parseador SAX
                SAXParser Parser = ParserPadrao.newSAXParser();
                // definimos qual o arquivo XML a ser parseado e quem irá "ler" o mesmo
                Parser.parse(file, new DefaultHandler() {
                    // Item being filled; endElement sets its fields, and startElement either
                    // commits it or drops it.
                    public PluginStruct object = new PluginStruct();
                    public ArrayList<PluginStruct> arrayList= new ArrayList<>();
                    // Text seen since the last start tag; characters may arrive in several pieces,
                    // so they are appended.
                    public String str="";

                    @Override
                    public void characters(char[] ch, int start, int length) {
                        str += new String(ch, start, length);
                    }

                    @Override
                    public void endDocument(){
                        // The last item has no start tag after it, so it is committed here.
                        startElement(null, null, null, null);
                        // Only items passing the filter below reach this list, which then replaces
                        // the slot's old list whole.
                        LinkedList<String> list = new LinkedList<>();
                        for(PluginStruct uol:arrayList){
                            File imageFile = new File(pluginPath, uol.imagem);
                            long imageSize = 0;

                            if (imageFile.exists()){
                                // Size in whole KiB by integer division: 6000 bytes gives 5, which
                                // fails the > 5 test below, while 6144 bytes gives 6 and passes.
                                imageSize = imageFile.length() / 1024;
                            }

                            String parameter = null;

                            // Horoscope entries need no image file; the title becomes the
                            // horoscopo value and the page title is fixed.
                            if(pluginId == DEFS.PLUGIN_UOL_HOROSCOPO_ID){
                                parameter = "file:///android_asset/PluginRSS/new_plugin.html?";
                                parameter +="horoscopo=" + GetHoroscopoParam(uol.titulo);
                                parameter +="&titulo=Horóscopo";
                                parameter +="&texto="+uol.texto;
                                parameter +="&imagem=";
                            }
                            else if(imageSize>5) {
                                parameter = "file:///android_asset/PluginRSS/new_plugin.html?";
                                parameter +="&titulo="+uol.titulo;
                                parameter +="&texto="+uol.texto;
                                parameter +="&imagem=file://"+pluginPath+"/"+uol.imagem;
                            }

                            // Non-horoscope items with a missing or small image produce no entry.
                            if(parameter!=null)
                                list.add(parameter);
                        }

                        parameters.put(currentPlugin,list);

                        // These flags change only when the document was read through; a parse
                        // failure skips endDocument and leaves the flags and the old list as they
                        // were.
                        Plugin.getInstance().AddPluginBuilt(pluginId);
                        Plugin.getInstance().RemovePluginDownloaded(pluginId);
                    }

                    @Override
                    public void endElement(String uri, String localName, String qName){
                        // A tag whose text is empty leaves the field as it was, so an earlier
                        // value is not wiped.
                        if(qName.equals("title")&&!str.isEmpty())
                            object.titulo = str;
                        else if(qName.equals("description")&&!str.isEmpty())
                            object.texto = str;
                        else if(qName.equals("image")&&!str.isEmpty()){
                            object.imagem = str;
                        }
                    }

                    @Override
                    public void startElement(String uri, String localName, String qName, Attributes attributes){

                        // Slot 7 is the horoscope feed: an item is committed once it has text,
                        // with no title or image check.
                        if(currentPlugin == 7){
                            if(!object.texto.equals("")) {
                                object.FixParameter();
                                arrayList.add(object);
                                object = new PluginStruct();
                            }
                        }
                        else if(!object.imagem.equals("") && !object.titulo.equals("") && !object.texto.equals("")){
                            File file = new File(pluginPath,object.imagem);
                            if(file.exists()) {
                                object.FixParameter();
                                arrayList.add(object);
                                object = new PluginStruct();
                            }
                            else
                                object = new PluginStruct();
                        }
                        // Reset after the commit check, so endElement sees only the text since the
                        // latest start tag.
                        str = "";
                    }
                });
            }
            catch(Exception e){
                StackTraceElement[] stack = e.getStackTrace();
                String out = "";

                for (StackTraceElement stackTraceElement : stack)
                    out += stackTraceElement.toString() + "\n";

                // The exception text and its stack trace go to uol_exception.txt in the feed
                // folder.
                Utils.SaveDataLocal(pluginPath,e.toString() + out,"uol_exception.txt");
            }
        }

        // With list [A, B, C] the call returns A and leaves [B, C, A].
        if(parameters.get(currentPlugin)!=null&&parameters.get(currentPlugin).size()>0){
            String parameter = parameters.get(currentPlugin).pollFirst();
            parameters.get(currentPlugin).add(parameter);

            // The URL returned is also saved to parameter.txt.
            Utils.SaveDataLocal(pluginPath, parameter, "parameter.txt");
            return parameter;
        }

        else return "file:///android_asset/PluginRSS/new_plugin.html?titulo=";
    }

    /**
     * Any error from setFeature is swallowed, so an unsupported feature never stops parsing.
     */
    private static void setFeatureIfSupported(SAXParserFactory factory, String feature, boolean value){
        try {
            factory.setFeature(feature, value);
        } catch (Exception ignored) {
            // feature not available in this parser implementation
        }
    }

    /**
     * Maps each of twelve exact sign names, accents included, to a fixed number string; any other
     * title yields null.
     */
    private String GetHoroscopoParam(String signo){
        switch(signo){
            case "Peixes":
                return "9";
            case "Touro":
                return "11";
            case "Gêmeos":
                return "6";
            case "Câncer":
                return "3";
            case "Leão":
                return "7";
            case "Virgem":
                return "12";
            case "Libra":
                return "8";
            case "Escorpião":
                return "5";
            case "Sagitário":
                return "10";
            case "Capricórnio":
                return "4";
            case "Aquário":
                return "1";
            case "Áries":
                return "2";
            default:
                return null;
        }
    }

    /**
     * Assigns one of eleven slots, 0 to 10, plus the matching data folder to the known UOL plugin
     * ids; the horoscope id gets slot 7, which startElement checks.
     */
    private void SetCurrentPlugin(int pluginID){
        if(pluginID == DEFS.PLUGIN_UOL_BOLSA_ID){
            currentPlugin = 0;
            pluginPath = DEFS.PATH_UOL_BOLSA;
        }
        else if(pluginID == DEFS.PLUGIN_UOL_CAMBIO_ID){
            currentPlugin = 1;
            pluginPath = DEFS.PATH_UOL_CAMBIO;
        }
        else if(pluginID == DEFS.PLUGIN_UOL_CELEBRIDADES_ID){
            currentPlugin = 2;
            pluginPath = DEFS.PATH_UOL_CELEBRIDADES;
        }
        else if(pluginID == DEFS.PLUGIN_UOL_COTIDIANO_ID){
            currentPlugin = 3;
            pluginPath = DEFS.PATH_UOL_COTIDIANO;
        }
        else if(pluginID == DEFS.PLUGIN_UOL_ECONOMIA_ID){
            currentPlugin = 4;
            pluginPath = DEFS.PATH_UOL_ECONOMIA;
        }
        else if(pluginID == DEFS.PLUGIN_UOL_ENTRETENIMENTO_ID){
            currentPlugin = 5;
            pluginPath = DEFS.PATH_UOL_ENTRETENIMENTO;
        }
        else if(pluginID == DEFS.PLUGIN_UOL_ESPORTE_ID){
            currentPlugin = 6;
            pluginPath = DEFS.PATH_UOL_ESPORTE;
        }
        else if(pluginID == DEFS.PLUGIN_UOL_HOROSCOPO_ID){
            currentPlugin = 7;
            pluginPath = DEFS.PATH_UOL_HOROSCOPO;
        }
        else if(pluginID == DEFS.PLUGIN_UOL_INTERNACIONAL_ID){
            currentPlugin = 8;
            pluginPath = DEFS.PATH_UOL_INTERNACIONAL;
        }
        else if(pluginID == DEFS.PLUGIN_UOL_POLITICA_ID){
            currentPlugin = 9;
            pluginPath = DEFS.PATH_UOL_POLITICA;
        }
        else if(pluginID == DEFS.PLUGIN_UOL_TELEVISAO_ID){
            currentPlugin = 10;
            pluginPath = DEFS.PATH_UOL_TELEVISAO;
        }
    }
}
