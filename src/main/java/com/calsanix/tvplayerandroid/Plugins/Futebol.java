/*
 * Builds the URL of a football page stored in the Futebol plugin folder, with the competition,
 * view type and row count in its query string. The settings come from a JSON configuration: its
 * ConfigPlugin object selects competition and type, and an optional ConfigTerminal object can
 * override the count. An empty or unreadable configuration falls back to the defaults.
 */
package com.calsanix.tvplayerandroid.Plugins;

import android.text.TextUtils;
import android.util.Log;

import com.calsanix.tvplayerandroid.MyUtils.DEFS;

import java.util.Locale;

import org.json.JSONObject;

public class Futebol {

    public static final String jsonFilename = "contents.js";

    /**
     * Defaults are the BSA standings with 10 rows. Example:
     * {"ConfigPlugin":{"Competition":"CL","Type":"matches"},"ConfigTerminal":{"clMatchesQtd":"6"}}
     * gives ".../football.html?comp=CL&type=matches&qtd=6".
     */
    public static String GetPluginParameters(int UID, String configuration){
        try {
            StringBuilder parameter = new StringBuilder();
            String competition = "BSA";
            String type = "standings";
            String qtd = "10";
            Log.d("Debug_TvPlayer", "configuracao: " + configuration);
            Locale ptBR = new Locale("pt", "BR");
            Log.d("Debug_TvPlayer", DEFS.PATH_PLUGIN_TVPLAYER_FUTEBOL + "/football.html");
            parameter.append("file://" + DEFS.PATH_PLUGIN_TVPLAYER_FUTEBOL + "/football.html");
            if (TextUtils.isEmpty(configuration)) {
                parameter.append(String.format(ptBR, "?comp=%s", competition));
                parameter.append(String.format(ptBR, "&type=%s", type));
                parameter.append(String.format(ptBR, "&qtd=%s", qtd));
            } else {
                JSONObject jsonObject = new JSONObject(configuration);
                JSONObject configTerminal = jsonObject.optJSONObject("ConfigTerminal");
                // ConfigPlugin and its Competition and Type keys are required, and a missing one
                // throws so the catch below returns the defaults. ConfigTerminal may be absent.
                JSONObject configPlugin = jsonObject.getJSONObject("ConfigPlugin");

                competition = configPlugin.getString("Competition");
                type = configPlugin.getString("Type");

                // Counts per competition are: BSA standings 10, matches 4, scorers 5; CL standings
                // 4, matches 4, scorers 5. Each can be overridden by the matching ConfigTerminal
                // key. Any other competition or type keeps the count 10 and is passed on as given.
                if (competition.equals("BSA")) {
                    if (type.equals("standings")) {
                        if (configTerminal == null) qtd = "10";
                        else qtd = configTerminal.optString("bsaStandingsQtd", "10");
                    } else if (type.equals("matches")) {
                        if (configTerminal == null) qtd = "4";
                        else qtd = configTerminal.optString("bsaMatchesQtd", "4");
                    } else if (type.equals("scorers")) {
                        if (configTerminal == null) qtd = "5";
                        else qtd = configTerminal.optString("bsaScorersQtd", "5");
                    }
                } else if (competition.equals("CL")) {
                    if (type.equals("standings")) {
                        if (configTerminal == null) qtd = "4";
                        else qtd = configTerminal.optString("clStandingsQtd", "4");
                    } else if (type.equals("matches")) {
                        if (configTerminal == null) qtd = "4";
                        else qtd = configTerminal.optString("clMatchesQtd", "4");
                    } else if (type.equals("scorers")) {
                        if (configTerminal == null) qtd = "5";
                        else qtd = configTerminal.optString("clScorersQtd", "5");
                    }
                }

                parameter.append(String.format(ptBR, "?comp=%s", competition));
                parameter.append(String.format(ptBR, "&type=%s", type));
                parameter.append(String.format(ptBR, "&qtd=%s", qtd));
                Log.d("Debug_TvPlayer", "parameter: " + parameter);
            }
            return parameter.toString();
        } catch (Exception e) {
            // Retrying with a null configuration takes the default branch, which parses no JSON,
            // so the recursion stops after one step.
            return GetPluginParameters(UID, null);
        }
    }
}
