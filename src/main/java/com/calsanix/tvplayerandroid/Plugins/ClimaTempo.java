/*
 * Turns a weather data.xml into the query string of a bundled forecast page. GetPluginParameters
 * parses the file with a SAX handler that appends numbered day values to the fragment fields. It
 * then joins them into one URL, saves it to parameter.txt, caches it, and clears either download
 * flag in the shared Plugin registry. Later calls return the cached URL until a new download is
 * flagged.
 */
package com.calsanix.tvplayerandroid.Plugins;

import com.calsanix.tvplayerandroid.MyUtils.DEFS;
import com.calsanix.tvplayerandroid.MyUtils.Utils;

import java.io.File;
import java.text.Normalizer;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class ClimaTempo
{
    /**
     * Query fragments filled during a parse. Each holds "key=value&" pairs numbered by the day's
     * position, except the city, which is a single "cidade=" pair.
     */
    private String cityParameter;
    private String icoParameter;
    private String lowParameter;
    private String highParameter;
    private String dtParameter;
    private String	parameter = null;

    /**
     * Resets the day fragments before a parse so a new file does not append to the old values. The
     * city is not reset, so it keeps its last value if the new file has no nome attribute.
     */
    private void clearAttr()
    {
        icoParameter = "";
        lowParameter = "";
        highParameter = "";
        dtParameter  = "";
    }

    private static String removeAcentos(String str) {
        str = Normalizer.normalize(str, Normalizer.Form.NFD);
        str = str.replaceAll("[^\\p{ASCII}]", "a");
        return str;
    }

    public String GetPluginParameters()
    {
        File xml = new File(DEFS.PATH_CLIMA_TEMPO, "data.xml");
        // Só cria um novo parametro  caso não exista ou
        // tenha sido feito o download de um novo xml
        if (parameter == null && xml.exists()
                || Plugin.getInstance().ContainsPluginDownloaded(DEFS.PLUGIN_CLIMA_TEMPO_ID)
                || Plugin.getInstance().ContainsPluginDownloaded(DEFS.PLUGIN_CLIMA_TEMPO_ID_HTML5))
        {
            try
            {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser parser = factory.newSAXParser();
                clearAttr();
                parser.parse(xml, new DefaultHandler() {
                    // Counts the cidade elements seen so far, giving each its 1-based key number.
                    // It starts at 0 on every parse because each parse makes a new handler.
                    int index = 0;
                    @Override
                    public void startElement(String uri, String localName, String qName,
                                             Attributes attributes) {
                        if (qName.equals("cidade"))
                        {
                            for(int i = 0; i < attributes.getLength(); i++)
                            {
                                if(attributes.getQName(i).equals("data"))  dtParameter +=  "dt"   + (index + 1) + "=" + attributes.getValue(i) + "&";
                                if(attributes.getQName(i).equals("low"))   lowParameter +=  "low"  + (index + 1) + "=" + attributes.getValue(i) + "&";
                                if(attributes.getQName(i).equals("high"))   highParameter +=  "hi"  + (index + 1) + "=" + attributes.getValue(i) + "&";
                                // Only the digits of the icon value are kept, so "n12a" on the
                                // first element gives "ico1=12&".
                                if(attributes.getQName(i).equals("ico")) icoParameter +=  "ico"  + (index + 1) + "=" + attributes.getValue(i).replaceAll("\\D+","") + "&";
                                if(attributes.getQName(i).equals("nome"))
                                {
                                    // With several cidade elements, the last nome wins.
                                    cityParameter = "cidade=" + attributes.getValue(i);
                                }
                            }
                            index++;
                        }
                    }
                });

                parameter = "file:///android_asset/plugin_tempo_sa.html?";
                // Keys are grouped by kind, not by day. For example, two elements give
                // "?ico1=..&ico2=..&low1=..&low2=..&hi1=..&hi2=..&dt1=..&dt2=..&cidade=Name".
                parameter += icoParameter + lowParameter + highParameter + dtParameter + cityParameter;
                Utils.SaveDataLocal(DEFS.PATH_CLIMA_TEMPO, parameter, "parameter.txt");
                if (Plugin.getInstance().ContainsPluginDownloaded(DEFS.PLUGIN_CLIMA_TEMPO_ID))
                    Plugin.getInstance().RemovePluginDownloaded(DEFS.PLUGIN_CLIMA_TEMPO_ID);
                if (Plugin.getInstance().ContainsPluginDownloaded(DEFS.PLUGIN_CLIMA_TEMPO_ID_HTML5))
                    Plugin.getInstance().RemovePluginDownloaded(DEFS.PLUGIN_CLIMA_TEMPO_ID_HTML5);
            }
            catch(Exception e)
            {
                e.printStackTrace();
                Utils.SaveDataLocal(DEFS.PATH_CLIMA_TEMPO, e.toString(),"xml_data_exception.txt");
                // The cached parameter is left as it was and the download flags stay set, so the
                // next call parses again.
                return null;
            }
        }
        return parameter;
    }
}
