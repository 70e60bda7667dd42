/*
 * Shows the four most recent values of a panel in text slots, with the newest in textPwd1, and
 * places its root view at a size and position given as fractions of the screen. The caller must
 * set the four factor fields before the view is created, because onViewCreated reads them once. On
 * creation the slots are filled from the file painel_data. After that, SetLastPwd(atm, recep)
 * pushes each new value in at the top and drops the oldest, and ResetPwd blanks all four.
 */
package com.calsanix.tvplayerandroid.Fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsanix.tvplayerandroid.MyUtils.DEFS;
import com.calsanix.tvplayerandroid.MyUtils.Utils;
import com.calsanix.tvplayerandroid.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

public class PainelSenhaLog extends Fragment
{
    public int id;
    /**
     * Fractions of the usable screen: widthFactor 0.5 on a 1920-pixel-wide screen gives a
     * 960-pixel width, and posYFactor 0.1 on 1080 usable pixels gives a top margin of 108.
     */
    public float widthFactor;
    public float heightFactor;
    public float posXFactor;
    public float posYFactor;
    public TextView textPwd1;
    public TextView textPwd2;
    public TextView textPwd3;
    public TextView textPwd4;

    public PainelSenhaLog()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        View v = inflater.inflate(R.layout.fragment_painel_senha_log, container, false);
        textPwd1 = v.findViewById(R.id.text_pwd1);
        textPwd2 = v.findViewById(R.id.text_pwd2);
        textPwd3 = v.findViewById(R.id.text_pwd3);
        textPwd4 = v.findViewById(R.id.text_pwd4);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        DisplayMetrics realScreenDimension = new DisplayMetrics();
        // getRealMetrics gives the full display size, including the areas taken by system bars, so
        // the bars are subtracted by hand below.
        Utils.GetMainActivity().getWindowManager().getDefaultDisplay().getRealMetrics(realScreenDimension);
        int screenWidth = realScreenDimension.widthPixels;
        int screenHeight = realScreenDimension.heightPixels;

        // Each configured bar removes 50 pixels from the height used for sizing, so 1080 with both
        // bars leaves 980.
        if (DEFS.HAS_BOTTOM_BAR)
            screenHeight -= 50;
        if (DEFS.HAS_TOP_BAR)
            screenHeight -= 50;

        // The casts truncate: 980 * 0.33 = 323.4 becomes 323.
        int width = (int)(screenWidth * widthFactor);
        int height = (int)(screenHeight * heightFactor);
        int marginLeft = (int)(screenWidth * posXFactor);
        int marginTop = (int)(screenHeight * posYFactor);
        // These are RelativeLayout params, so the margins take effect only when the fragment sits
        // in a RelativeLayout.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        lp.leftMargin = marginLeft;
        lp.topMargin = marginTop;
        view.setLayoutParams(lp);

        try
        {
            // A missing or malformed file is only logged, and the slots keep whatever text they
            // already have.
            SetLastPwd();
        }
        catch (Exception ex)
        {
            Utils.SaveExceptionLog("PainelSenhaLog_onViewCreated", ex);
        }
    }

    public void ResetPwd()
    {
        textPwd1.setText("--");
        textPwd2.setText("--");
        textPwd3.setText("--");
        textPwd4.setText("--");
    }

    public void SetLastPwd(String atm, String recep)
    {
        // Shift from the bottom up so each slot is copied before it is overwritten; in the
        // opposite order, textPwd1 would end up in every slot.
        textPwd4.setText(textPwd3.getText().toString());
        textPwd3.setText(textPwd2.getText().toString());
        textPwd2.setText(textPwd1.getText().toString());

        // Equal values show once, and different ones show on two lines, e.g. atm "12" and recep
        // "7" give "12\n7".
        if(atm.equals(recep))
            textPwd1.setText(String.format("%s", atm));
        else
            textPwd1.setText(String.format("%s\n%s", atm, recep));
    }

    public void SetLastPwd() throws IOException
    {
        // Opening throws FileNotFoundException, an IOException, when the file is missing, before
        // any slot changes.
        File fileLastPwd = new File(DEFS.PATH_BASE, "painel_data");

        String lastPwds;
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(fileLastPwd);
            // Decodes the file with the platform default charset.
            Reader reader = new InputStreamReader(stream, Charset.defaultCharset());
            StringBuilder builder = new StringBuilder();
            char[] buffer = new char[4096];
            int read;
            while ((read = reader.read(buffer)) != -1)
                builder.append(buffer, 0, read);
            lastPwds = builder.toString();
        } finally {
            // The stream is closed in finally so it is released even when reading fails; a failure
            // to close is ignored because the content has already been read.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                    // fechamento silencioso
                }
            }
        }
        if(lastPwds != null) {
            // Fields 4 to 7 go to slots 1 to 4, and fields 0 to 3 are not used here, so
            // "a;b;c;d;e;f;g;h" shows e, f, g, h. Fewer than eight fields throws
            // ArrayIndexOutOfBoundsException after the earlier slots are set. split drops trailing
            // empty fields, so "a;b;c;d;e;f;g;" counts as only seven.
            final String[] lastPwdsSplit = lastPwds.split(";");
            textPwd1.setText(lastPwdsSplit[4]);
            textPwd2.setText(lastPwdsSplit[5]);
            textPwd3.setText(lastPwdsSplit[6]);
            textPwd4.setText(lastPwdsSplit[7]);
        }

    }
}
