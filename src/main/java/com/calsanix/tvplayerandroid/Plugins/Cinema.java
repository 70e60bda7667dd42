/*
 * Builds rotating page parameters for a film listing from data.xml in the cinema folder.
 * GetPluginParameters parses the file with a SAX handler only when no list exists yet or the
 * shared Plugin registry flags a new download. It turns each Feed record into a string formatted
 * from the PLUGIN_CINEMA resource. It then returns the entries one per call in order, wrapping to
 * the start. The list, cursor and built flag live in the instance, so the rotation advances only
 * while the same Cinema object is reused.
 */
package com.calsanix.tvplayerandroid.Plugins;

import com.calsanix.tvplayerandroid.MyUtils.DEFS;
import com.calsanix.tvplayerandroid.MyUtils.Utils;
import com.calsanix.tvplayerandroid.R;
import com.calsanix.tvplayerandroid.Structs.CinemaStruct;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class Cinema {
    /**
     * Index of the entry the next call returns; it goes back to 0 whenever the list is rebuilt.
     */
    private int arrayPosition = 0;
    /**
     * Set only after a parse reaches the end of the document, so a failed parse is retried on the
     * next call.
     */
    private boolean hasArray = false;
    private ArrayList<String> parametersArray;

    public String GetPluginParameters(){
        File file = new File(DEFS.PATH_CINEMA, "data.xml");
        // A flagged download forces a reparse even after the list exists. If the file is then
        // missing, the parse throws and is logged below.
        if ((!hasArray && file.exists()) || Plugin.getInstance().ContainsPluginDownloaded(DEFS.PLUGIN_CINEMA_ID)) {
            try {
                SAXParserFactory.newInstance().newSAXParser().parse(file, new DefaultHandler() {
                    private String str = null;
                    private CinemaStruct object = new CinemaStruct();
                    private ArrayList<CinemaStruct> cinemaArray = new ArrayList<>();

                    @Override
                    public void startElement(String uri, String localName, String qName, Attributes attributes) {
                        // Text is collected per element: it is reset at each opening tag and
                        // appended to in characters, since the parser may deliver one text node in
                        // several pieces.
                        str = "";
                    }

                    @Override
                    public void characters(char[] ch, int start, int length) {
                        str += new String(ch, start, length);
                    }

                    @Override
                    public void endElement(String uri, String localName, String qName) {
                        if (qName.equals("Nome") && str != null) {
                            object.nome = str;
                        } else if (qName.equals("Nota") && str != null) {
                            object.nota = str;
                        } else if (qName.equals("Sinopse") && str != null) {
                            object.sinopse = str;
                        } else if (qName.equals("Genero") && str != null) {
                            object.genero = str;
                        } else if (qName.equals("Direcao") && str != null) {
                            object.direcao = str;
                        } else if (qName.equals("Data") && str != null) {
                            object.data = str;
                        } else if (qName.equals("Duracao") && str != null) {
                            object.duracao = str;
                        } else if (qName.equals("Classificacao") && str != null) {
                            object.classificacao = str;
                        } else if (qName.equals("Imagem") && str != null) {
                            object.imagem = str;
                        } else if (qName.equals("Fundo") && str != null) {
                            object.fundo = str;
                        } else if (qName.equals("Feed")) {
                            if (new File(DEFS.PATH_CINEMA, object.imagem).exists()) {
                                cinemaArray.add(object);
                                object = new CinemaStruct();
                            } else object = new CinemaStruct();
                        }
                    }

                    @Override
                    public void endDocument() {
                        // The whole list is replaced, not appended to, and its rotation restarts.
                        parametersArray = new ArrayList<>();
                        arrayPosition = 0;
                        String param = Utils.GetMainActivity().getResources().getString(R.string.PLUGIN_CINEMA);
                        for (CinemaStruct filme : cinemaArray) {
                            File imgFile = new File(DEFS.PATH_CINEMA, filme.imagem);
                            File imgBackgroundFile = new File(DEFS.PATH_CINEMA, filme.fundo);
                            long fileSizeImg, fileSizeImgBackground;
                            fileSizeImg = imgFile.exists() ? imgFile.length() / 1024 : 0;
                            fileSizeImgBackground = imgBackgroundFile.exists() ? imgBackgroundFile.length() / 1024 : 0;
                            // Sizes are in whole kilobytes, so a 6000-byte image gives 5 and is
                            // dropped, while 6144 bytes gives 6 and is kept. Both the poster and
                            // the background must pass.
                            if (fileSizeImg > 5 && fileSizeImgBackground > 5) {
                                // The argument order must match the placeholders of the
                                // PLUGIN_CINEMA string resource. The cinema path is passed twice,
                                // once before the poster name and once before the background name.
                                parametersArray.add(String.format(param, filme.nome, DEFS.PATH_CINEMA, filme.imagem, filme.sinopse, filme.genero, filme.nota, filme.classificacao, filme.direcao, filme.duracao, filme.data, DEFS.PATH_CINEMA, filme.fundo));
                            }
                        }
                        hasArray = true;
                        // Clearing the flag makes later calls rotate the built list instead of
                        // parsing again.
                        Plugin.getInstance().RemovePluginDownloaded(DEFS.PLUGIN_CINEMA_ID);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                Utils.SaveDataLocal(DEFS.PATH_CINEMA, e.toString(), "cinema_exception.txt");
            }
        }
        // No list yet (no file, or the parse failed) or no film kept: the empty page.
        if (parametersArray == null || parametersArray.isEmpty())
            return "file:///android_asset/PluginRSS/new_plugin.html?titulo=";
        // Every returned entry is also saved to parameter.txt in the cinema folder.
        String parameter = parametersArray.get(arrayPosition);
        Utils.SaveDataLocal(DEFS.PATH_CINEMA, parameter, "parameter.txt");
        // With three entries, successive calls return indexes 0, 1, 2, 0 and so on.
        arrayPosition = arrayPosition < parametersArray.size() - 1 ? arrayPosition + 1 : 0;
        return parameter;
    }
}
