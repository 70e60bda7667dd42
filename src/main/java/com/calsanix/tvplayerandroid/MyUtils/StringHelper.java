package com.calsanix.tvplayerandroid.MyUtils;

public class StringHelper {

    public static boolean IsNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }

    //Converte "HH:mm:ss" em milissegundos.
    public static long ConvertTimeToMilli(String time) {
        String[] parts = time.split(":");
        long milli = 0;
        for (String part : parts) {
            milli = milli * 60 + Long.parseLong(part.trim());
        }
        return milli * 1000;
    }

    //Escapa o valor para ser usado como parametro de url, como PluginStruct.FixParameter.
    public static String FixParameter(String value) {
        return value.replace("%", "%25").replace("&amp;", "%26").replace("&", "%26").replace("#", "%23");
    }
}
