/*
 * Builds the viewer.html URL for HTML5 plugins, with the plugin's JavaScript file and template
 * values as query-string parameters. The one-argument overload only names the script; the other
 * two parse the plugin's <id>.xml with SAX, turning each templateItem into one query string and
 * caching the resulting list per plugin id. Later calls rotate through the cached list, returning
 * one item per call. The three-argument overload resolves template values as JsonPath expressions
 * against a JSON data file. The handlers use the singleton's listVariable as a scratch list and
 * update the Plugin registry's built and downloaded flags once a file is parsed.
 */
package com.calsanix.tvplayerandroid.Plugins;

import android.text.TextUtils;
import android.util.Log;

import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Option;

import com.calsanix.tvplayerandroid.MyUtils.DEFS;
import com.calsanix.tvplayerandroid.MyUtils.StringHelper;
import com.calsanix.tvplayerandroid.MyUtils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class HTML5 {
    private static final HTML5 ourInstance = new HTML5();
    /**
     * Cached query strings per plugin id, each beginning with ?; both XML-driven overloads use the
     * same map, so a list built by one is returned by the other.
     */
    private HashMap<Integer, LinkedList<String>> parameters = new HashMap<Integer, LinkedList<String>>();
    /**
     * Scratch list holding the variables of the templateItem currently being parsed; it is cleared
     * at each templateItem end.
     */
    public ArrayList<Variable> listVariable = new ArrayList<Variable>();
    /**
     * Viewer page inside the HTML5 plugin source directory; every non-empty URL returned by this
     * class starts with it.
     */
    public String htmlFile = "file://" + DEFS.PATH_PLUGIN_HTML5_SRC + "/viewer.html";

    public static HTML5 getInstance() {
        return ourInstance;
    }

    /**
     * Obtem a url do plugin do Html5 com o arquivo js do plugin como parametro
     *
     * @param filenameJS nome do arquivo js do plugin
     * @return String contendo a url
     */
    public String GetPluginParameters(String filenameJS) {
        try {
            // The script is looked up as <filenameJS>.js; without it the method returns an empty
            // string rather than the viewer URL.
            File fileJavascript = new File(DEFS.PATH_PLUGIN_HTML5_SRC, filenameJS + ".js");
            if (!fileJavascript.exists()) {
                return "";
            } else {
                Variable oVariableInput = new Variable(false, "jsfile", filenameJS);
                // The URL that is returned is also written to <filenameJS>_param.txt under the
                // HTML5 plugin directory.
                Utils.SaveDataLocal(DEFS.PATH_PLUGIN_HTML5, htmlFile + "?" + oVariableInput.GetVariableQueyrStringFormat() + "&vType=pa", filenameJS + "_param.txt");
                return htmlFile + "?" + oVariableInput.GetVariableQueyrStringFormat() + "&vType=pa";
            }
        } catch (Exception useException) {
            useException.printStackTrace();
            Utils.SaveExceptionLog("HTML5 GetPluginParameters", useException);
            return "";
        }
    }

    /**
     * Obtem a url do plugin do Html5 baseado em uma query string de parametros, conforme
     * arquivo de configuracao do Html5
     *
     * @param filename  nome do arquivo js do plugin
     * @param nPlugin   identificador do plugin
     * @return String contendo a url
     */
    public String GetPluginParameters(String filename, final int nPlugin) {
        try {
            File fileJavascript = new File(DEFS.PATH_PLUGIN_HTML5_SRC, filename + ".js");
            File fileXml = new File(DEFS.PATH_PLUGIN_HTML5_SRC, String.valueOf(nPlugin) + ".xml");
            // Parsing needs both the script and the XML; if either is missing, the cache check
            // below still runs, so a list built earlier keeps being served.
            if (fileJavascript.exists() && fileXml.exists()) {
                // The XML is re-parsed when the plugin was freshly downloaded, was never marked
                // built, or has no cached list; otherwise the cached list is reused without
                // reading the file.
                if (Plugin.getInstance().ContainsPluginDownloaded(nPlugin, DEFS.TIPO_MIDIA_ID.PLUGIN_TEMPLATE_HTML5, 0) || !Plugin.getInstance().ContainsPluginBuilt(nPlugin, DEFS.TIPO_MIDIA_ID.PLUGIN_TEMPLATE_HTML5, 0) || !this.parameters.containsKey(nPlugin)) {
                    SAXParserFactory factory = SAXParserFactory.newInstance();
                    SAXParser parser = factory.newSAXParser();
                    final String finalFilename = filename;
                    parser.parse(fileXml, new DefaultHandler() {
                        public String str = null;
                        public Variable oVariable = null;
                        public LinkedList<String> params = new LinkedList<String>();

                        public void startElement(String uri, String localName, String qName, Attributes attributes) {
                            // Each element start resets the text buffer, so for leaf elements such
                            // as varNome, str holds exactly that element's text when it closes.
                            this.str = "";
                            if (qName.equalsIgnoreCase("templateContent")) {
                                this.oVariable = new Variable();
                            } else if (qName.equals("templateItem")) {
                                Variable oVariable = new Variable(false, "jsfile", finalFilename);
                                HTML5.getInstance().listVariable.add(oVariable);
                            }

                        }

                        public void characters(char[] ch, int start, int length) {
                            // SAX may deliver an element's text in several chunks, so chunks are
                            // appended rather than assigned.
                            this.str += new String(ch, start, length);
                        }

                        public void endElement(String uri, String localName, String qName) {
                            if (qName.equalsIgnoreCase("templateContent")) {
                                HTML5.getInstance().listVariable.add(this.oVariable);
                            } else {
                                if (qName.equals("varNome") && this.str != null) {
                                    this.oVariable.name = this.str;
                                } else {
                                    if (qName.equals("varType") && this.str != null) {
                                        // A varType of "1" sets isImage false; any other text sets
                                        // it true.
                                        this.oVariable.isImage = this.str.equals("1") ? false : true;
                                    } else {
                                        if (qName.equals("varContent") && this.str != null) {
                                            this.oVariable.value = this.str;
                                        } else {
                                            // Closing a templateItem joins the collected variables
                                            // into one query string, e.g. jsfile followed by a
                                            // variable named city gives
                                            // ?jsfile=<script>&city=<value>, each value passed
                                            // through StringHelper.FixParameter.
                                            if (qName.equals("templateItem")) {
                                                String parameter = "";

                                                for(int nCont = 0; nCont < HTML5.getInstance().listVariable.size(); ++nCont) {
                                                    parameter = (nCont == 0 ? "?" : parameter + "&") + (HTML5.getInstance().listVariable.get(nCont)).GetVariableQueyrStringFormat();
                                                }

                                                this.params.addLast(parameter);
                                                // Clearing here keeps the variables of one
                                                // templateItem out of the next.
                                                HTML5.getInstance().listVariable.clear();
                                            }

                                        }
                                    }
                                }
                            }
                        }

                        public void endDocument() {
                            // The new list replaces any cached one only after the whole document
                            // is parsed; marking it built and clearing the downloaded flag stops
                            // the next call from parsing again.
                            HTML5.this.parameters.put(nPlugin, this.params);
                            Plugin.getInstance().AddPluginBuilt(nPlugin, DEFS.TIPO_MIDIA_ID.PLUGIN_TEMPLATE_HTML5, 0);
                            Plugin.getInstance().RemovePluginDownloaded(nPlugin, DEFS.TIPO_MIDIA_ID.PLUGIN_TEMPLATE_HTML5, 0);
                        }
                    });
                }
            }

            if (this.parameters.containsKey(nPlugin)) {
                // An XML with no templateItem leaves an empty list, which yields the bare viewer
                // URL.
                if (this.parameters.get(nPlugin).size() <= 0) {
                    return this.htmlFile;
                }

                // Round-robin: the head is taken and re-added at the tail, so with items A, B, C
                // successive calls return A, B, C, A and so on.
                String parameter = (this.parameters.get(nPlugin)).pollFirst();
                (this.parameters.get(nPlugin)).add(parameter);
                // The chosen URL is saved to parameter.txt before being returned.
                Utils.SaveDataLocal(DEFS.PATH_PLUGIN_HTML5, this.htmlFile + parameter + "&vType=pa", "parameter.txt");
                Log.e("Debug_TvPlayer", "htmlFile + parameter + &vType=pa: " + this.htmlFile + parameter + "&vType=pa");
                return this.htmlFile + parameter + "&vType=pa";
            } else {
                return this.htmlFile;
            }
        } catch (Exception useException) {
            // Any failure, including malformed XML, returns an empty string after being recorded
            // through SaveExceptionLog.
            useException.printStackTrace();
            Utils.SaveExceptionLog("HTML5 GetPluginParameters", useException);
            return "";
        }
    }

    /**
     * Obtem a url do plugin do Html5 baseado em uma query string de parametros, conforme
     * arquivo de configuracao do Html5
     *
     * @param filename  nome do arquivo js do plugin
     * @param nPlugin   identificador do plugin
     * @param json      json contendo BGColor e AndroidPath
     * @return String contendo a url
     */
    public String GetPluginParameters(String filename, final int nPlugin, String json) {
        try {
            File fileJavascript = new File(DEFS.PATH_PLUGIN_HTML5_SRC, filename + ".js");
            File fileXml = new File(DEFS.PATH_PLUGIN_HTML5_SRC, String.valueOf(nPlugin) + ".xml");
            String jsonString = "";
            String bgColor = "";
            // The json argument must mention AndroidPath; its value is a path under PATH_BASE
            // whose file supplies the data the template reads. BGColor is optional and stays empty
            // when absent.
            if (!TextUtils.isEmpty(json) && json.contains("AndroidPath")) {
                JSONObject childObject = new JSONObject(json);
                String AndroidPath = childObject.optString("AndroidPath", "");
                jsonString = com.calsanix.tvplayerandroid.MyUtils.Utils.ReadDataLocalSB(DEFS.PATH_BASE + "/" + AndroidPath);

                if (json.contains("BGColor"))
                    bgColor = childObject.optString("BGColor", "");
            }

            // An empty or unreadable data file skips parsing, but a list cached earlier for this
            // plugin is still returned below.
            if (fileJavascript.exists() && fileXml.exists() && !TextUtils.isEmpty(jsonString)) {
                // Same rebuild rule as the two-argument overload; a change in the data file alone
                // does not trigger a new parse.
                if (Plugin.getInstance().ContainsPluginDownloaded(nPlugin, DEFS.TIPO_MIDIA_ID.PLUGIN_TEMPLATE_HTML5, 0) || !Plugin.getInstance().ContainsPluginBuilt(nPlugin, DEFS.TIPO_MIDIA_ID.PLUGIN_TEMPLATE_HTML5, 0) || !this.parameters.containsKey(nPlugin)) {
                    SAXParserFactory factory = SAXParserFactory.newInstance();
                    SAXParser parser = factory.newSAXParser();
                    final String finalFilename = filename;
                    final String finalJsonString = jsonString;
                    final String finalBgColor = bgColor;
                    parser.parse(fileXml, new DefaultHandler() {
                        public String str = null;
                        public Variable oVariable = null;
                        public LinkedList<String> params = new LinkedList<String>();
                        // The data JSON is parsed once per handler and then queried for every
                        // varContent.
                        public Object document = Configuration.defaultConfiguration().addOptions(Option.SUPPRESS_EXCEPTIONS).jsonProvider().parse(finalJsonString);

                        public void startElement(String uri, String localName, String qName, Attributes attributes) {
                            this.str = "";
                            if (qName.equalsIgnoreCase("templateContent")) {
                                this.oVariable = new Variable();
                            } else if (qName.equals("templateItem")) {
                                Variable oVariable = new Variable(false, "jsfile", finalFilename);
                                HTML5.getInstance().listVariable.add(oVariable);
                            }

                        }

                        public void characters(char[] ch, int start, int length) {
                            this.str += new String(ch, start, length);
                        }

                        public void endElement(String uri, String localName, String qName) {
                            if (qName.equalsIgnoreCase("templateContent")) {
                                HTML5.getInstance().listVariable.add(this.oVariable);
                            } else {
                                if (qName.equals("varNome") && this.str != null) {
                                    this.oVariable.name = this.str;
                                } else {
                                    if (qName.equals("varType") && this.str != null) {
                                        this.oVariable.isImage = !this.str.equals("1") ;
                                    } else {
                                        if (qName.equals("varContent") && this.str != null) {
                                            // The placeholder @PlayerNome takes
                                            // TERMINAL_LOTERIA_NOME, or TERMINAL_ALIAS when that
                                            // is empty, instead of a JSON lookup.
                                            if (this.str.equals("@PlayerNome")) {
                                                this.oVariable.value = DEFS.TERMINAL_LOTERIA_NOME.isEmpty() ? DEFS.TERMINAL_ALIAS : DEFS.TERMINAL_LOTERIA_NOME;
                                            } else {
                                                try {
                                                    // Any other content is a JSON path from the root,
                                                    // e.g. weather.temp reads $.weather.temp; a null
                                                    // result or any exception leaves the value empty.
                                                    Object jsonValue = JsonPath.read(document, "$." + this.str);
                                                    Log.d("jsonValue", "jsonValue: " + jsonValue);

                                                    if (jsonValue != null) {
                                                        this.oVariable.value = jsonValue.toString();
                                                    } else {
                                                        this.oVariable.value = "";
                                                    }
                                                } catch (Exception ex) {
                                                    this.oVariable.value = "";
                                                }
                                            }
                                        } else {
                                            if (qName.equals("templateItem")) {
                                                StringBuilder parameter = new StringBuilder();

                                                for(int nCont = 0; nCont < HTML5.getInstance().listVariable.size(); ++nCont) {
                                                    parameter.append((nCont == 0 ? "?" : "&")
                                                                    + (HTML5.getInstance().listVariable.get(nCont)).GetVariableQueyrStringFormat());
                                                }

                                                // BGColor is appended to every item, even when
                                                // empty; jsfile always comes first, so the ? is
                                                // already present.
                                                parameter.append("&BGColor=" + StringHelper.FixParameter(finalBgColor));

                                                this.params.addLast(parameter.toString());
                                                HTML5.getInstance().listVariable.clear();
                                            }

                                        }
                                    }
                                }
                            }
                        }

                        public void endDocument() {
                            HTML5.this.parameters.put(nPlugin, this.params);
                            Plugin.getInstance().AddPluginBuilt(nPlugin, DEFS.TIPO_MIDIA_ID.PLUGIN_TEMPLATE_HTML5, 0);
                            Plugin.getInstance().RemovePluginDownloaded(nPlugin, DEFS.TIPO_MIDIA_ID.PLUGIN_TEMPLATE_HTML5, 0);
                        }
                    });
                }
            }

            if (this.parameters.containsKey(nPlugin)) {
                if (this.parameters.get(nPlugin).size() <= 0) {
                    return this.htmlFile;
                }

                String parameter = (this.parameters.get(nPlugin)).pollFirst();
                (this.parameters.get(nPlugin)).add(parameter);
                Utils.SaveDataLocal(DEFS.PATH_PLUGIN_HTML5, this.htmlFile + parameter + "&vType=pa", "parameter.txt");
                Log.e("Debug_TvPlayer", "htmlFile + parameter + &vType=pa: " + this.htmlFile + parameter + "&vType=pa");
                return this.htmlFile + parameter + "&vType=pa";
            } else {
                return this.htmlFile;
            }

        } catch (Exception useException) {
            useException.printStackTrace();
            Utils.SaveExceptionLog("HTML5 GetPluginParameters", useException);
            return "";
        }
    }

    /**
     * Name/value pair for one query parameter; isImage is set from varType but plays no part in
     * GetVariableQueyrStringFormat.
     */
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
            // Produces name=value with the value passed through StringHelper.FixParameter; the
            // name is used as given.
            return this.name + "=" + StringHelper.FixParameter(this.value);
        }
    }
}
