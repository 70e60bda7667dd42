/*
 * Builds the URL of a bundled exchange-rate or stock-index page from a locally stored JSON file,
 * passing the figures as query-string parameters. GetPluginParameters reads contents.json, picks
 * the currency or the stock branch by plugin id, formats each number with Brazilian Portuguese
 * conventions and appends it to the page path. A failure while parsing or reading keys falls back
 * to the bare page URL, so the page still opens without figures. An unknown plugin id yields an
 * empty string.
 */
package com.calsanix.tvplayerandroid.Plugins;

import android.text.TextUtils;
import android.util.Log;

import com.calsanix.tvplayerandroid.MyUtils.DEFS;
import com.calsanix.tvplayerandroid.MyUtils.Utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONObject;

public class HGCambioCotacao {
    /**
     * Name of the JSON file read from the exchange/quotes plugin directory; both branches below
     * read the same file.
     */
    public static final String jsonFilename = "contents.json";

    /**
     * Obtem a url do plugin de cambio ou de cotacao de acoes, com os valores do arquivo json
     * como query string de parametros
     *
     * @param nPlugin identificador do plugin (13: cambio, 12: cotacao de acoes)
     * @return String contendo a url
     */
    public static String GetPluginParameters(int nPlugin) {
        try {
            StringBuilder parameter = new StringBuilder();
            String jsonString = Utils.ReadDataLocal(DEFS.PATH_PLUGIN_TVPLAYER_HG_CAMBIO_COTACAO, jsonFilename);
            Log.d("Debug_TvPlayer", "jsonString: " + jsonString);
            // Null or empty content ends early with an empty string, not with the fallback page
            // that the catch block returns.
            if (TextUtils.isEmpty(jsonString)) {
                return "";
            }

            JSONObject jsonResults = new JSONObject(jsonString);
            Log.d("Debug_TvPlayer", "jsonResults: " + jsonResults);
            if (nPlugin == DEFS.TIPO_PLUGIN_TVPLAYER.HG_CAMBIO) {
                // getJSONObject and getDouble throw when a key is missing, so the absence of any
                // of the five currencies or of a buy/variation field sends control to the catch
                // fallback.
                JSONObject jsonCurrencies = jsonResults.getJSONObject("results").getJSONObject("currencies");
                Log.d("Debug_TvPlayer", "jsonCurrencies: " + jsonCurrencies);
                JSONObject jsonObjectUSD = jsonCurrencies.getJSONObject("USD");
                JSONObject jsonObjectEUR = jsonCurrencies.getJSONObject("EUR");
                JSONObject jsonObjectGBP = jsonCurrencies.getJSONObject("GBP");
                JSONObject jsonObjectARS = jsonCurrencies.getJSONObject("ARS");
                JSONObject jsonObjectBTC = jsonCurrencies.getJSONObject("BTC");

                double doubleValueBuyUSD = jsonObjectUSD.getDouble("buy");
                double doubleValueVariationUSD = jsonObjectUSD.getDouble("variation");
                double doubleValueBuyEUR = jsonObjectEUR.getDouble("buy");
                double doubleValueVariationEUR = jsonObjectEUR.getDouble("variation");
                double doubleValueBuyGBP = jsonObjectGBP.getDouble("buy");
                double doubleValueVariationGBP = jsonObjectGBP.getDouble("variation");
                double doubleValueBuyARS = jsonObjectARS.getDouble("buy");
                double doubleValueVariationARS = jsonObjectARS.getDouble("variation");
                double doubleValueBuyBTC = jsonObjectBTC.getDouble("buy");
                double doubleValueVariationBTC = jsonObjectBTC.getDouble("variation");

                // The pt-BR locale makes %.3f use a comma as decimal separator, e.g. a buy rate of
                // 5.1234 becomes 5,123 in the query.
                Locale localeBR = new Locale("pt", "BR");
                DecimalFormatSymbols symbols = new DecimalFormatSymbols(localeBR);
                // Bitcoin buy prices also get thousands grouping: with pt-BR symbols 345678.9
                // formats to 345.678,900, which the %.3f patterns used for the other currencies
                // would not group.
                NumberFormat formatterBTC = new DecimalFormat("#,##0.000", symbols);

                // Each currency contributes a c-prefixed buy parameter and an unprefixed variation
                // parameter, in the order dollar, euro, pound, peso, bitcoin.
                parameter.append("file:///android_asset/cambio.html");
                parameter.append(String.format(localeBR, "?cdolar=%.3f&dolar=%.3f", doubleValueBuyUSD, doubleValueVariationUSD));
                parameter.append(String.format(localeBR, "&ceuro=%.3f&euro=%.3f", doubleValueBuyEUR, doubleValueVariationEUR));
                parameter.append(String.format(localeBR, "&clibra=%.3f&libra=%.3f", doubleValueBuyGBP, doubleValueVariationGBP));
                parameter.append(String.format(localeBR, "&cpeso=%.3f&peso=%.3f", doubleValueBuyARS, doubleValueVariationARS));
                parameter.append(String.format(localeBR, "&cbitcoin=%s&bitcoin=%.3f", formatterBTC.format(doubleValueBuyBTC), doubleValueVariationBTC));
                Log.d("Debug_TvPlayer", "parameter: " + parameter);
            } else if (nPlugin == DEFS.TIPO_PLUGIN_TVPLAYER.HG_COTACAO) {
                // Only the variation of each index is read; no buy values are used in this branch.
                JSONObject jsonStocks = jsonResults.getJSONObject("results").getJSONObject("stocks");
                Log.d("Debug_TvPlayer", "jsonStocks: " + jsonStocks);
                JSONObject jsonObjectIBOVESPA = jsonStocks.getJSONObject("IBOVESPA");
                JSONObject jsonObjectNASDAQ = jsonStocks.getJSONObject("NASDAQ");
                JSONObject jsonObjectCAC = jsonStocks.getJSONObject("CAC");
                JSONObject jsonObjectNIKKEI = jsonStocks.getJSONObject("NIKKEI");

                double doubleValueVariationIBOVESPA = jsonObjectIBOVESPA.getDouble("variation");
                double doubleValueVariationNASDAQ = jsonObjectNASDAQ.getDouble("variation");
                double doubleValueVariationCAC = jsonObjectCAC.getDouble("variation");
                double doubleValueVariationNIKKEI = jsonObjectNIKKEI.getDouble("variation");

                Locale localeBR = new Locale("pt", "BR");

                parameter.append("file:///android_asset/cotacao.html");
                // Two decimals here, so a variation of -0.456 becomes -0,46; NIKKEI comes first
                // and carries the ? separator.
                parameter.append(String.format(localeBR, "?nikkei=%.2f", doubleValueVariationNIKKEI));
                parameter.append(String.format(localeBR, "&bovespa=%.2f", doubleValueVariationIBOVESPA));
                parameter.append(String.format(localeBR, "&cac=%.2f", doubleValueVariationCAC));
                parameter.append(String.format(localeBR, "&nasdaq=%.2f", doubleValueVariationNASDAQ));
                Log.d("Debug_TvPlayer", "parameter: " + parameter);
            } else {
                return "";
            }
            return parameter.toString();
        } catch (Exception ignored) {
            if (nPlugin == DEFS.TIPO_PLUGIN_TVPLAYER.HG_CAMBIO) {
                return "file:///android_asset/cambio.html";
            } else if (nPlugin == DEFS.TIPO_PLUGIN_TVPLAYER.HG_COTACAO) {
                return "file:///android_asset/cotacao.html";
            } else {
                return "";
            }
        }
    }
}
