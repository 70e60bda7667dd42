/*
 * Decides whether the player may run now, using a power schedule stored as a JSON array of
 * entries, each with a weekday, start and end times and a DesligarTerminal flag. CanRunPlayer
 * reloads the array when DEFS.HAS_NEW_POWERONOFF_FILE is set. UpdateDay picks the active day,
 * GetStartFinalDate parses that day's window, and CompareDate tests the current time against it.
 * currentDay, startDate and endDate persist in the shared instance, so the file is parsed again
 * only on a new file, a change of weekday, or, for a single entry, once its window has ended.
 */
package com.calsanix.tvplayerandroid.MyUtils;

import java.util.Calendar;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

public class PowerOnOff
{
    private JSONArray jsonPowerArray = new JSONArray();
    private boolean isDesligarTerminal;
    /**
     * The window for currentDay; endDate may fall on the following day.
     */
    private DateTime startDate, endDate;
    private int currentDay;

    private static PowerOnOff instance;

    public static PowerOnOff getInstance()
    {
        if(instance == null)
            instance = new PowerOnOff();
        return instance;
    }

    private void LoadJsonArray()
    {
        try
        {
            String json = Utils.ReadDataLocal(DEFS.PATH_SYSTEM_FILES,"poweronoff");
            // Before parsing, the raw text is copied to jsonPower.txt, and a null read is written
            // as "null". If parsing throws, the previous array is kept.
            Utils.SaveDataLocal(DEFS.PATH_BASE,String.valueOf(json),"jsonPower.txt");
            if(json != null)
                jsonPowerArray = new JSONArray(json);
            else
                jsonPowerArray = new JSONArray();
        }
        catch(Exception e)
        {
            Utils.SaveExceptionLog("power_load.txt",e);
        }
    }

    // A single entry is stored under day 0 and parsed again once its window has ended; otherwise
    // entries are per day of week
    private boolean UpdateDay()
    {
        if (jsonPowerArray.length() == 1 && (currentDay != 0 || Utils.GetCurrentDateTime().isAfter(endDate)))
        {
            currentDay = 0;
            return true;
        }
        else if(jsonPowerArray.length() > 1 && currentDay != Calendar.getInstance().get(Calendar.DAY_OF_WEEK))
        {
            currentDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            return true;
        }

        return false;
    }

    private void GetStartFinalDate()
    {
        try
        {
            for (int i = 0; i < jsonPowerArray.length(); i++)
            {
                JSONObject entry = jsonPowerArray.getJSONObject(i);
                // If several entries match, the last one wins. If none match, the previous
                // startDate and endDate stay.
                if(entry.getInt("DiaSemana") == currentDay)
                {
                    // A value such as "08:30-1" splits into hour, minute and a third field. The
                    // third field must be present or parsing throws into the log. Seconds and
                    // milliseconds are kept from the current time.
                    String[] hInicial = entry.getString("HoraInicial").split("[:-]");
                    String[] hFinal = entry.getString("HoraFinal").split("[:-]");
                    DateTime dt = Utils.GetCurrentDateTime().withHourOfDay(Integer.parseInt(hInicial[0])).withMinuteOfHour(Integer.parseInt(hInicial[1]));
                    DateTime dtFinal = Utils.GetCurrentDateTime().withHourOfDay(Integer.parseInt(hFinal[0])).withMinuteOfHour(Integer.parseInt(hFinal[1]));
                    // A third field of 2 means the end time falls on the next day
                    if(Integer.parseInt(hFinal[2]) == 2)
                        dtFinal = dtFinal.plusDays(1);
                    startDate = dt;
                    endDate = dtFinal;
                    isDesligarTerminal = entry.getBoolean("DesligarTerminal");
                }
            }

            // Cleared only when parsing finishes without an exception, so a failing file is
            // reloaded on every call.
            DEFS.HAS_NEW_POWERONOFF_FILE = false;
        }
        catch(Exception e)
        {
            Utils.SaveExceptionLog("power_exc.txt",e);
        }
    }

    private boolean CompareDate()
    {
        try
        {
            DateTime dt = Utils.GetCurrentDateTime();
            // Both bounds are strict, so a time exactly at the start or the end gives false. Any
            // exception also gives false.
            return dt.isAfter(startDate) && dt.isBefore(endDate);
        }
        catch(Exception x)
        {
            return false;
        }
    }

    /**
     * A new file forces a reload and parse whatever the day. Otherwise the file is parsed again
     * only when the day changes. Without a power schedule the player always runs.
     */
    public boolean CanRunPlayer()
    {
        if(DEFS.HAS_NEW_POWERONOFF_FILE)
        {
            LoadJsonArray();
            UpdateDay();
            GetStartFinalDate();
        }
        else if(UpdateDay())
        {
            GetStartFinalDate();
        }

        if (jsonPowerArray.length() == 0)
            return true;
        return CompareDate();
    }
}
