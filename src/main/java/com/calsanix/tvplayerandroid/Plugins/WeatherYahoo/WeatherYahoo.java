/*
 * Builds the local asset URL, with query parameters, for the weather page. GetPluginParameters
 * first passes each city to FillList if it is not yet marked built and its cached JSON file
 * exists; FillList adds the city to the static params queue. It then reads display options from
 * the terminal config and takes the next city in round-robin order. From that city it encodes
 * either a four-day summary or a single day's forecast. The static firstID and day advance the
 * single-day view each time the rotation returns to the first city, and the result is null while
 * no city is loaded.
 */
package com.calsanix.tvplayerandroid.Plugins.WeatherYahoo;

import android.util.Log;

import com.calsanix.tvplayerandroid.MyUtils.DEFS;
import com.calsanix.tvplayerandroid.MyUtils.StringHelper;
import com.calsanix.tvplayerandroid.MyUtils.Utils;
import com.calsanix.tvplayerandroid.Plugins.Plugin;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherYahoo {
    /**
     * Queue of loaded cities, at most one per city ID, rotated on each call so that successive
     * calls cycle through them.
     */
    private static LinkedList<WeatherStruct> params = new LinkedList<WeatherStruct>();

    /**
     * Without a ConfigTerminal entry in conf, the defaults are pt-BR text, Celsius, the four-day
     * layout and modelo 1.
     */
    public static String GetPluginParameters(String conf) throws JSONException {
        boolean BRL = true;
        // true when the values must be converted to Celsius
        boolean CELSIUS = true;
        boolean BIG_IMAGES = false;
        String idioma = "ptbr";
        String modelo = "1";

        // The built mark set at the end of FillList makes later calls skip a loaded city, and a
        // city without a file is retried on the next call; a JSONException from FillList ends this
        // method before any URL is built.
        for (int cityID : DEFS.WeatherID) {
            if (!Plugin.getInstance().ContainsPluginBuilt(DEFS.TIPO_PLUGIN_TVPLAYER.CLIMA_YAHOO, DEFS.TIPO_MIDIA_ID.PLUGINS_TVPLAYER, cityID)) {
                File climaFile = new File(DEFS.PATH_CLIMA_TEMPO, String.valueOf(cityID));
                if (climaFile.exists()) {
                    FillList(cityID);
                }
            }
        }

        try {
            // contains is a plain substring test, so the JSON is parsed only when the key text
            // appears somewhere in conf.
            if (StringHelper.IsNullOrEmpty(conf) || !conf.contains("ConfigTerminal"))
                BRL = true;
            else {
                JSONObject jsonObj = new JSONObject(conf);
                String strConfigTerminal = jsonObj.optString("ConfigTerminal", "");
                Log.e("Debug_TvPlayer", "strConfigTerminal:" + strConfigTerminal.length());

                // optString returns an object's JSON text, so this is false whenever
                // ConfigTerminal holds any non-empty value; a value that is not an object then
                // makes getJSONObject throw into the catch.
                BRL = StringHelper.IsNullOrEmpty(strConfigTerminal);

                if (!BRL) {
                    JSONObject jsonObjConfig = jsonObj.getJSONObject("ConfigTerminal");
                    BIG_IMAGES = jsonObjConfig.optString("tipo", "4_dia").equals("1_dia");
                    // modelo defaults to 4 when ConfigTerminal exists but has no modelo, but to 1
                    // when there is no ConfigTerminal at all.
                    modelo = jsonObjConfig.optString("modelo", "4");

                    String unidadeImperial = jsonObjConfig.optString("unidade", "c");
                    CELSIUS = !unidadeImperial.equals("f");

                    idioma = jsonObjConfig.optString("idioma", "ptbr");
                    // Only the exact value eng selects the source text; any other language keeps
                    // textBR.
                    BRL = !idioma.equals("eng");
                }
            }
        } catch (Exception e) {
            // Only BRL is reset here; BIG_IMAGES, modelo, CELSIUS and idioma keep whatever was
            // read before the exception.
            BRL = true;
            Log.e("Debug_TvPlayer", "GetPluginParameters_conf_yahoo conf:" + conf);
            Utils.SaveExceptionLog("GetPluginParameters_conf_yahoo", e);
        }


        String paramYahoo = null;
        if (params.size() > 0) {
            String forecast_data = "dt=";
            String forecast_max = "max=";
            String forecast_min = "min=";
            String forecast_clima = "clima=";

            String modelo_clima = "&modelo=".concat(modelo);
            String _idioma = "&idioma=".concat(idioma);

            // The head moves to the tail, so with cities A, B and C successive calls show A, B, C,
            // A, and so on.
            WeatherStruct p = params.pollFirst();
            params.addLast(p);

            // Gives cidade=<city>, <region>& from the Location fields as they are.
            String place = "cidade=" + p.location.city + ", ";
            place += p.location.region + "&";

            // firstID 0 means unset, so the first city shown becomes the reference point and day
            // advances by one on each return to it. With cities A and B the calls run A(0), B(0),
            // A(1), B(1), A(2), B(2), A(3), B(3), then A resets day to 0.
            if (firstID == 0)
                firstID = p.id;
            else if (firstID == p.id)
                if (day < 3)
                    day++;
                else
                    day = 0;

            if (!BIG_IMAGES) {
                String code = "yc=";
                // Each list takes one value and a comma per forecast, for at most four forecasts,
                // so four forecasts give dt=d1,d2,d3,d4,& with a trailing comma before the
                // separator.
                final int DAYS_FORECAST = 4;
                int i = 0;
                for (Forecast forecast : p.forecasts) {
                    if (i >= DAYS_FORECAST)
                        break;

                    forecast_data += forecast.dateFormat + ",";


                    // Source temperatures are in Fahrenheit; they pass through unchanged when the
                    // unit is f and are converted otherwise.
                    if (!CELSIUS)
                        forecast_min += forecast.low + ",";
                    else
                        forecast_min += convertToCelsius(forecast.low) + ",";

                    if (!CELSIUS)
                        forecast_max += forecast.high + ",";
                    else
                        forecast_max += convertToCelsius(forecast.high) + ",";

                    String clima = BRL ? forecast.textBR : forecast.text;
                    forecast_clima += clima + ",";
                    code += forecast.code + ",";
                    i++;
                }

                // clima gets no & here because modelo_clima already starts with one.
                forecast_data = forecast_data + "&";
                forecast_min = forecast_min + "&";
                forecast_max = forecast_max + "&";
                code = code + "&";

                paramYahoo = "file:///android_asset/clima4d.html?";
                // Parameter order: yc, cidade, dt, max, min, clima, modelo, idioma.
                paramYahoo += code + place + forecast_data + forecast_max + forecast_min + forecast_clima + modelo_clima + _idioma;
            }
            else
            {
                // day runs from 0 to 3, so this layout needs at least day + 1 forecasts; with
                // fewer, get throws IndexOutOfBoundsException.
                String codeYahoo = "y_code=" + p.forecasts.get(day).code + "&";
                String dataDia = "dt=" + p.forecasts.get(day).dateFormat + "&";

                String rangeMax;
                if (!CELSIUS)
                    rangeMax = "max=" + p.forecasts.get(day).high + "&";
                else
                    rangeMax = "max=" + convertToCelsius(p.forecasts.get(day).high) + "&";

                String rangeMin;
                if (!CELSIUS)
                    rangeMin = "min=" + p.forecasts.get(day).low + "&";
                else
                    rangeMin = "min=" + convertToCelsius(p.forecasts.get(day).low) + "&";

                String clima_desc;
                // The description comes from the current condition, while the code, date and
                // temperatures come from forecast number day.
                if (BRL)
                    clima_desc = "clima=" + p.condition.textBR;
                else
                    clima_desc = "clima=" + p.condition.text;

                paramYahoo = "file:///android_asset/clima.html?";
                paramYahoo+= codeYahoo + place + dataDia  + rangeMax + rangeMin + clima_desc + modelo_clima + _idioma;
            }
        }

        // null when params is empty, meaning no city file has been loaded yet.
        return paramYahoo;
    }


    /**
     * Rounds to the nearest whole degree: for 75, 43 / 1.8 = 23.9 is returned as 24; a non-numeric
     * valor throws NumberFormatException.
     */
    private static String convertToCelsius(String valor) {
        /*
        a fórmula é => (°F - 32) / 1,8
          */

        float x = Float.valueOf(valor);
        x -= 32;
        long res = Math.round(x / 1.8);
        Log.d("Debug_TvPlayer", "convertToCelsius fahrenheit: " + valor + " - res: " + res);
        return String.valueOf(res);
    }


    /**
     * The cached JSON must hold location, current_observation.condition and forecasts, or
     * getJSONObject or getJSONArray throws. Gson maps each object onto the classes by matching
     * field names and leaves absent fields null.
     */
    private static void FillList(int cityID) throws JSONException {
        String result = Utils.ReadDataLocal(DEFS.PATH_CLIMA_TEMPO, String.valueOf(cityID));

        JSONObject jsonObject = new JSONObject(result);

        JSONObject location = jsonObject.getJSONObject("location");
        JSONObject current_observation = jsonObject.getJSONObject("current_observation");
        JSONObject condition = current_observation.getJSONObject("condition");
        JSONArray forecasts = jsonObject.getJSONArray("forecasts");

        Gson mapper = new Gson();

        WeatherStruct p = new WeatherStruct();
        p.condition = mapper.fromJson(condition.toString(), Condition.class);
        p.location = mapper.fromJson(location.toString(), Location.class);
        p.id = cityID;

        ArrayList<Forecast> fc_res = new ArrayList<Forecast>();
        for (int i = 0; i < forecasts.length(); i++) {
            fc_res.add(i, mapper.fromJson(forecasts.getJSONObject(i).toString(), Forecast.class));

        }



        Log.d("Debug_TvPlayer", "SetIconAndText: ");
        p.forecasts = fc_res;
        // Runs after forecasts is assigned, because it iterates the forecasts and indexes both
        // lookup arrays by code.
        p.SetIconAndText();
        Log.d("Debug_TvPlayer", "SetIconAndText out: ");

        p.DebugAll(cityID);
        Log.d("Debug_TvPlayer", "DebugAll out: ");

        // Drops any earlier entry for this city so that a reload replaces it, and the new entry
        // joins the tail of the rotation.
        for (Iterator<WeatherStruct> it = params.iterator(); it.hasNext(); ) {
            WeatherStruct item = it.next();
            if (item.id == cityID)
                it.remove();
        }

        params.addLast(p);

        // Marks the city built so that GetPluginParameters does not load its file again on later
        // calls.
        Plugin.getInstance().AddPluginBuilt(DEFS.TIPO_PLUGIN_TVPLAYER.CLIMA_YAHOO, DEFS.TIPO_MIDIA_ID.PLUGINS_TVPLAYER, cityID);
    }

    /**
     * firstID is the city ID the rotation is measured from, with 0 as unset, and day is the
     * forecast index from 0 to 3 used by the single-day layout; both persist across calls.
     */
    public static int firstID = 0;
    public static int day = 0;
}
