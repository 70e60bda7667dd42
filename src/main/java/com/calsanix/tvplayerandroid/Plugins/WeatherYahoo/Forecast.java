/*
 * Holds one day's forecast filled by Gson from the cached JSON; SetIconAndText later sets
 * dateFormat, icon and textBR from date and code.
 */
package com.calsanix.tvplayerandroid.Plugins.WeatherYahoo;

public class Forecast {

    public String dateFormat;

    public String code;

    public String high;

    public String low;

    public String text;

    public String date;

    public String icon;

    public String textBR;
}
