/*
 * Reads the exchange-rate feed in data.xml with a pull parser and builds one local HTML page URL.
 * The URL carries the Compra, Venda and Variacao values for the Dolar comercial, Dolar turismo and
 * Euro entries, plus a background setting. The text of each Nome element selects which entry the
 * following Compra, Venda and Variacao closing tags fill, and Variacao ends that selection. The
 * URL is rebuilt on every call, saved to parameter.txt and returned; nothing is kept between
 * calls.
 */
package com.calsanix.tvplayerandroid.Plugins;

import com.calsanix.tvplayerandroid.MyUtils.DEFS;
import com.calsanix.tvplayerandroid.MyUtils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class UOLCambio {

    public String GetPluginParameters(){
        File file = new File(DEFS.PATH_UOL_CAMBIO, "data.xml");

        // value holds the latest text event, and each closing tag takes it as its own value. Any
        // value not found stays "" and is sent as an empty parameter.
        String value = null,
                dolarComercialCompra = "",
                dolarTurismoCompra = "",
                euroCompra = "",
                dolarComercialVenda = "",
                dolarTurismoVenda = "",
                euroVenda = "",
                dolarComercialVariacao = "",
                dolarTurismoVariacao = "",
                euroVariacao = "";

        // When the download flag is set but data.xml is missing, opening the stream throws, the
        // error is logged and the flag stays set.
        if((file.exists()) || (Plugin.getInstance().ContainsPluginDownloaded(DEFS.PLUGIN_UOL_CAMBIO_ID))){
            try(InputStream inputStream = new FileInputStream(file)){
                // At most one of these is true at a time; it marks the entry whose values are
                // being read.
                boolean alt_dolarComercial = false;
                boolean alt_dolarTurismo = false;
                boolean alt_euro = false;

                XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
                XmlPullParser myParser = xmlFactoryObject.newPullParser();
                myParser.setInput(inputStream, null);

                // The parser starts at START_DOCUMENT, and the loop handles events until
                // END_DOCUMENT.
                int event = myParser.getEventType();

                while (event != XmlPullParser.END_DOCUMENT){
                    // The name is only used under END_TAG, where it is the closing tag's name.
                    String name = myParser.getName();
                    switch (event){
                        case XmlPullParser.START_TAG:
                            break;
                        case XmlPullParser.TEXT:
                            // Whitespace between tags is also a TEXT event and replaces value, so
                            // a closing tag takes the text that came right before it.
                            value = myParser.getText();
                            break;
                        case XmlPullParser.END_TAG:
                            if(name.equals("Nome") && value != null) {
                                // Nome texts other than these three match no case and change no
                                // flag.
                                switch (value) {
                                    case "Dolar comercial":
                                        alt_dolarComercial = true;
                                        alt_dolarTurismo = false;
                                        alt_euro = false;
                                        break;
                                    case "Dolar turismo":
                                        alt_dolarComercial = false;
                                        alt_dolarTurismo = true;
                                        alt_euro = false;
                                        break;
                                    case "Euro":
                                        alt_dolarComercial = false;
                                        alt_dolarTurismo = false;
                                        alt_euro = true;
                                        break;
                                }
                            }
                            else if(name.equals("Compra") && value != null){
                                if(alt_dolarComercial) dolarComercialCompra = value;
                                else if(alt_dolarTurismo) dolarTurismoCompra = value;
                                else if(alt_euro) euroCompra = value;
                            }
                            else if(name.equals("Venda") && value != null){
                                if(alt_dolarComercial) dolarComercialVenda = value;
                                else if(alt_dolarTurismo) dolarTurismoVenda = value;
                                else if(alt_euro) euroVenda = value;
                            }
                            else if(name.equals("Variacao") && value != null){
                                // Variacao is taken as the last value of an entry: it clears every
                                // flag, so Compra or Venda tags before the next Nome are ignored.
                                if(alt_dolarComercial){
                                    dolarComercialVariacao = value;
                                    alt_dolarComercial = false;
                                }
                                else if(alt_dolarTurismo){
                                    dolarTurismoVariacao = value;
                                    alt_dolarTurismo = false;
                                }
                                else if(alt_euro){
                                    euroVariacao = value;
                                    alt_euro = false;
                                }
                            }
                            break;
                    }
                    event = myParser.next();
                }

                // Cleared only after the whole document was read without an exception.
                Plugin.getInstance().RemovePluginDownloaded(DEFS.PLUGIN_UOL_CAMBIO_ID);
            } catch (Exception e) {
                Utils.SaveDataLocal(DEFS.PATH_UOL_CAMBIO, e.toString(), "uol_cambio_exception.txt");
            }
        }

        String parameter = "";

        try {
            // An empty background setting is replaced by "1" in the shared DEFS field itself, so
            // later readers see "1" too.
            if (DEFS.TERMINAL_FUNDO_CAMBIO.isEmpty())
                DEFS.TERMINAL_FUNDO_CAMBIO = "1";
            // Values go into the query as read; any not found in the file is sent empty, for
            // example eV= when no Euro Venda was read.
            parameter = "file:///android_asset/uol_cambio_2.html" +
                    "?dCC=" + dolarComercialCompra +
                    "&dCV=" + dolarComercialVenda +
                    "&dCVr=" + dolarComercialVariacao +
                    "&dTC=" + dolarTurismoCompra +
                    "&dTV=" + dolarTurismoVenda +
                    "&dTVr=" + dolarTurismoVariacao +
                    "&eC=" + euroCompra +
                    "&eV=" + euroVenda +
                    "&eVr=" + euroVariacao +
                    "&bg=" + DEFS.TERMINAL_FUNDO_CAMBIO;

            Utils.SaveDataLocal(DEFS.PATH_UOL_CAMBIO, parameter, "parameter.txt");
        } catch(Exception e){
            // If building or saving fails, the trace goes to parameter_exception.txt; parameter
            // stays "" only when the failure came before the assignment.
            StackTraceElement[] stack = e.getStackTrace();
            String out = "";

            for (StackTraceElement stackTraceElement : stack)
                out += stackTraceElement.toString() + "\n";

            Utils.SaveDataLocal(DEFS.PATH_UOL_CAMBIO, e.toString() + "\n" + out, "parameter_exception.txt");
        }

        // Returns "" when building the URL failed.
        return parameter;
    }
}
