/*
 * Holds the current weather observation that Gson fills from a city's cached JSON; SetIconAndText
 * later sets icon and textBR from code.
 */
package com.calsanix.tvplayerandroid.Plugins.WeatherYahoo;

public class Condition {
    public String temperature;

    public String code;

    public String icon;

    public String text;

    public String textBR;

    public String pubDate;
}
