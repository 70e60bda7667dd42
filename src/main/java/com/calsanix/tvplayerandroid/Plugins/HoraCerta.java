/*
 * Builds the URL of the bundled clock page, with text, text colour, logo and background values
 * taken from the plugin's <id>.xml. The XML is parsed again on every call, with no cache: the
 * variable list is cleared, the SAX handler adds one entry per recognised element, and the list is
 * then joined into a query string. Image values become file URLs under the clock plugin directory.
 */
package com.calsanix.tvplayerandroid.Plugins;

import com.calsanix.tvplayerandroid.MyUtils.DEFS;
import com.calsanix.tvplayerandroid.MyUtils.StringHelper;
import com.calsanix.tvplayerandroid.MyUtils.Utils;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class HoraCerta {
    private static final HoraCerta ourInstance = new HoraCerta();
    /**
     * Rebuilt on every GetPluginParameters call; it holds the variables in the order in which
     * their elements close in the XML.
     */
    public ArrayList<Variable> listVariable = new ArrayList<Variable>();
    public String htmlFile = "file:///android_asset/HoraCerta/hora_certa.html";

    public static HoraCerta getInstance() {
        return ourInstance;
    }

    /**
     * Obtem a url do plugin do HoraCerta baseado em uma query string de parametros, conforme
     * arquivo de configuracao do HoraCerta
     *
     * @param nPlugin identificador do plugin
     * @return String contendo a url
     */
    public String GetPluginParameters(int nPlugin) {
        try {
            File fileXml = new File(DEFS.PATH_PLUGIN_HORA_CERTA, String.valueOf(nPlugin) + ".xml");
            if (fileXml.exists()) {
                // Clearing first keeps values from a previous call out of this URL.
                this.listVariable.clear();
                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser parser = factory.newSAXParser();
                parser.parse(fileXml, new DefaultHandler() {
                    public Variable oVariable = null;
                    public String str = null;

                    public void startElement(String uri, String localName, String qName, Attributes attributes) {
                        // The buffer restarts at every element, so on close it holds the text of
                        // that element alone when the element has no children.
                        this.str = "";
                    }

                    public void characters(char[] ch, int start, int length) {
                        this.str += new String(ch, start, length);
                    }

                    public void endElement(String uri, String localName, String qName) {
                        // texto and cortexto are added as plain text values even when empty.
                        if (qName.equals("texto") && this.str != null) {
                            this.oVariable = new Variable(false, qName, this.str);
                        } else if (qName.equals("cortexto") && this.str != null) {
                            this.oVariable = new Variable(false, qName, this.str);
                        } else if (qName.equals("logo") && this.str != null && !this.str.equals("")) {
                            this.oVariable = new Variable(true, qName, this.str);
                        } else {
                            if (!qName.equals("fundo") || this.str == null || this.str.equals("")) {
                                return;
                            }

                            this.oVariable = new Variable(true, qName, this.str);
                        }

                        HoraCerta.getInstance().listVariable.add(this.oVariable);
                    }

                    public void endDocument() {
                    }
                });
            } else {
                // A missing XML leaves the list empty, so only the page URL is returned.
                this.listVariable.clear();
            }

            String parameter = "";

            for (int nCont = 0; nCont < this.listVariable.size(); ++nCont) {
                parameter = (nCont == 0 ? "?" : parameter + "&") + (this.listVariable.get(nCont)).GetVariableQueyrStringFormat();
            }

            return this.htmlFile + parameter;
        } catch (Exception useException) {
            useException.printStackTrace();
            Utils.SaveExceptionLog("HoraCerta GetPluginParameters", useException);
            return "";
        }
    }

    public class Variable {
        public boolean isImage = false;
        public String name = "";
        public String value = "";

        public Variable() {
        }

        public Variable(boolean p_type, String p_name, String p_value) {
            this.isImage = p_type;
            this.name = p_name;
            this.value = p_value;
        }

        public String GetVariableQueyrStringFormat() {
            return this.name + (this.isImage ? "=file://" + DEFS.PATH_PLUGIN_HORA_CERTA + "/" : "=") + StringHelper.FixParameter(this.value);
        }
    }
}
