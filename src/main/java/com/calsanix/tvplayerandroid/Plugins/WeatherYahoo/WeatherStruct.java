/*
 * Holds one city's cached weather: the current condition, the forecasts and the location, tagged
 * with the city id. After Gson fills those fields, SetIconAndText must run once. It gives each
 * forecast a formatted date, and gives the condition and each forecast an icon ID and a pt-BR
 * text, all looked up by the numeric code. Dates are formatted in the location's time zone, so
 * location must be set before SetIconAndText or GetDatePart is called.
 */
package com.calsanix.tvplayerandroid.Plugins.WeatherYahoo;

import com.calsanix.tvplayerandroid.MyUtils.Utils;
import com.calsanix.tvplayerandroid.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;

public class WeatherStruct {

    /**
     * City ID the entry was loaded for; FillList uses it to replace an older entry for the same
     * city.
     */
    public int id;

    public Condition condition;

    public ArrayList<Forecast> forecasts;

    public Location location;

    public DateTime dateTest;

    /**
     * Values for GetDatePart's part argument; any other value makes it return an empty string.
     */
    public final class DATE_PART {
        public final static int DAY_OF_WEEK = 1;
        public final static int MONTH_FULL = 2;
        public final static int DAY_OF_MONTH = 3;
        public final static int MONTH = 4;
    }

    /**
     * Parses unixtimestamp as milliseconds since the epoch, with no seconds-to-milliseconds
     * scaling unlike the forecast loop below, and formats the chosen part in the location's time
     * zone; isBrazil picks the pt-BR locale.
     */
    private String GetDatePart(boolean isBrazil, String unixtimestamp, int part) {
        Locale locale;
        if (isBrazil) {
            locale = new Locale("pt", "BR");
        } else {
            locale = new Locale("us", "US");
        }

        DateFormat formatter;
        long res = Long.parseLong(unixtimestamp);
        Date date = new Date(res);
        if (part == DATE_PART.DAY_OF_MONTH)
            formatter = new SimpleDateFormat("dd", locale);
        else if (part == DATE_PART.DAY_OF_WEEK)
            formatter = new SimpleDateFormat("ddd", locale);
        else if (part == DATE_PART.MONTH_FULL)
            formatter = new SimpleDateFormat("MMMM", locale);
        else if (part == DATE_PART.MONTH)
            formatter = new SimpleDateFormat("MM", locale);
        else
            return "";

        // TimeZone.getTimeZone falls back to GMT for an unknown ID, so a bad timezone_id shifts
        // the result instead of throwing.
        formatter.setTimeZone(TimeZone.getTimeZone(location.timezone_id));
        return formatter.format(date);
    }


    public void SetIconAndText() {
        // Icon IDs indexed directly by the numeric condition code. There are 49 entries, so only
        // codes 0 to 48 are valid: any other number throws ArrayIndexOutOfBoundsException below,
        // and a non-numeric code throws NumberFormatException.
        String[] IDs_Climas =
                {
                        /* ID YAHOO / ID ICON */
                        "6", "6", "6", "6", "6", "8", "5", "8",
                        "5", "5", "5", "5", "5", "8", "8", "7",
                        "7", "5", "5", "3", "3", "3", "3", "3",
                        "2", "3", "3", "9", "9", "2", "2", "1",
                        "1", "2", "1", "5", "1", "4", "4", "4",
                        "4", "7", "8", "7", "9", "6", "7", "6",
                        "2"
                };


        // Descriptions are read with the same code index as IDs_Climas, so this resource array has
        // to line up with that table entry for entry.
        String[] descricao_climas = Utils.GetMainActivity().getResources().getStringArray(R.array.climate_conditions_pt_br);

        // condition must be non-null here; FillList assigns it before calling this method.
        condition.textBR = descricao_climas[Integer.valueOf(condition.code)];
        condition.icon = IDs_Climas[Integer.valueOf(condition.code)];


        for (Forecast forecast : forecasts) {
            // forecast.date is in seconds: 1700000000 becomes 1700000000000 ms before formatting.
            long res = Long.parseLong(forecast.date);

            // The US locale and the fixed MM/dd/yyyy pattern keep the date text sent to the page
            // the same whatever the device language.
            DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

            formatter.setTimeZone(TimeZone.getTimeZone(location.timezone_id));
            // the forecast date is in seconds
            forecast.dateFormat = formatter.format(new Date(res * 1000));
        }

        // Second pass over the same list; each forecast's textBR and icon come from its own code,
        // independent of the current condition.
        for (Forecast forecast : forecasts) {
            forecast.textBR = descricao_climas[Integer.valueOf(forecast.code)];
            forecast.icon = IDs_Climas[Integer.valueOf(forecast.code)];
        }
    }


    public void DebugAll(int _cityID) {
    }
}
