/*
 * Holds the city, region, country and time zone ID of a weather entry, filled by Gson; timezone_id
 * sets the zone for every date WeatherStruct formats.
 */
package com.calsanix.tvplayerandroid.Plugins.WeatherYahoo;

public class Location {

    public String country;

    public String city;

    public String region;

    public String timezone_id;
}
