/*
 * Displays the current date and a clock inside a box placed as fractions of the screen. The caller
 * must set the four factor fields before the view is created, because onViewCreated turns them
 * into size and margins and then fills the date text.
 */
package com.calsanix.tvplayerandroid.Fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;

import com.calsanix.tvplayerandroid.MyUtils.DEFS;
import com.calsanix.tvplayerandroid.MyUtils.Utils;
import com.calsanix.tvplayerandroid.R;

import java.util.Locale;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class PainelSenhaData extends Fragment {
    public int id;
    /**
     * These are fractions of the usable screen width or height; if left at 0 they give a
     * zero-sized box at the top-left.
     */
    public float widthFactor;
    public float heightFactor;
    public float posXFactor;
    public float posYFactor;
    public TextView dateText;
    public TextClock timeText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fragment_painel_senha_data, container, false);
        dateText = layout.findViewById(R.id.date_text);
        timeText = layout.findViewById(R.id.time_text);


        return layout;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        Utils.GetMainActivity().getWindowManager().getDefaultDisplay().getRealMetrics(realDisplayMetrics);
        int heightPixels = realDisplayMetrics.heightPixels;
        int widthPixels = realDisplayMetrics.widthPixels;
        // Each bar takes 50 pixels off the usable height: a 1080-pixel screen with both bars
        // leaves 980, so a heightFactor of 0.25 gives 245 pixels.
        if(DEFS.HAS_BOTTOM_BAR)
            heightPixels = heightPixels - 50;

        if(DEFS.HAS_TOP_BAR)
            heightPixels = heightPixels - 50;
        int width = (int)(widthPixels * widthFactor);
        int height = (int)(heightPixels * heightFactor);
        int marginX = (int)(widthPixels * posXFactor);
        int marginY = (int)(heightPixels * posYFactor);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.leftMargin = marginX;
        params.topMargin = marginY;
        view.setLayoutParams(params);
        SetDate();
        SetTime();
    }

    public void SetTime(){
    }

    /**
     * Formats the current date with Portuguese (Brazil) names: the full weekday, a two-digit day,
     * the literal word 'de' and the full month name. Only onViewCreated calls it, so the text is
     * not updated as days pass.
     */
    public void SetDate(){
        Locale br = new Locale("pt", "BR");
        DateTimeFormatter dtf = DateTimeFormat.forPattern("EEEE, dd 'de' MMMM");
        dateText.setText(dtf.withLocale(br).print(Utils.GetCurrentDateTime()));
    }

}
