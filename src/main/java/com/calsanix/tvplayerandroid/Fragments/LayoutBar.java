/*
 * Fills a bar view with a clock, a date or terminal alias, a logo and a rotating text line. SetBar
 * sets up the text source once through the shared Bar instance and then starts mTextRunnable,
 * which fades the text out every 10 s. The fade-out's end listener asks Bar for the current text
 * for barContent and fades it back in. onCreateView must run first, since it creates the scheduler
 * and inflates barView.
 */
package com.calsanix.tvplayerandroid.Fragments;

import android.app.Fragment;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;

import com.calsanix.tvplayerandroid.MyUtils.Bar;
import com.calsanix.tvplayerandroid.MyUtils.BarContent;
import com.calsanix.tvplayerandroid.MyUtils.DEFS;
import com.calsanix.tvplayerandroid.MyUtils.Utils;
import com.calsanix.tvplayerandroid.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

import scheduling.TextScheduler;

public class LayoutBar extends Fragment
{
    public View barView;
    public TextClock bar_clock;
    public TextView bar_text_date, custom_bar_clock;
    public ImageView logo_bar;
    public RelativeLayout frame_layout_bar;
    public TextView barText;
    public BarContent barContent;

    private Animation in = new AlphaAnimation(0f, 1f);
    private Animation out = new AlphaAnimation(1f, 0f);

    /**
     * Created in onCreateView; SetBar and StopTextBar use it without a null check.
     */
    private TextScheduler textHandler;

    public void
    SetBar(int txtType)
    {
        // Only the first call creates barContent and starts feed setup, so later calls with
        // another txtType keep the first content. For RSS, each channel index from 0 to
        // RSSChannel.size()-1 goes to SetFeedRSS.
        if (barContent == null) {
            barContent = new BarContent(txtType);
            if (txtType == 0) {
                Bar.getInstance().downloadFeedRSS = true;
                for (int i=0; i< DEFS.RSSChannel.size(); i++)
                    Bar.getInstance().SetFeedRSS(i);
            }
            else if (txtType == 1) {
                Bar.getInstance().downloadFeedUser = true;
                Bar.getInstance().SetFeedUser();
            }
        }

        // 0 - RSS Feed
        // 1 - User Feed
        if (txtType == 0 || txtType == 1)
        {
            // Cancelling first leaves one pending post, so repeated SetBar calls do not stack
            // rotations; the first text change comes after 5 s.
            textHandler.removeAllCallbacks();
            textHandler.postDelayed(mTextRunnable, 5 * 1000);
        }
        else
        {
            TextView barText = barView.findViewById(R.id.barText);
            if (barText != null)
                barText.setText("");
        }
    }

    public void
    SetDate()
    {
        Locale locale = new Locale("pt", "BR");
        // Gives the full weekday name, the two-digit day, the literal "de" and the full month
        // name, in Brazilian Portuguese.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, dd 'de' MMMM", locale);
        String dateFormat = sdf.format(Utils.GetCurrentDateTime().toDate());
        TextView bar_text_date = barView.findViewById(R.id.bar_text_date);
        if (bar_text_date != null)
            bar_text_date.setText(dateFormat);
    }

    public void
    SetID()
    {
        // Writes into the same view as SetDate, so whichever of the two runs last is shown.
        TextView bar_text_date = barView.findViewById(R.id.bar_text_date);
        if (bar_text_date != null)
            bar_text_date.setText(DEFS.TERMINAL_ALIAS);
    }

    public void
    SetLogoImage(boolean TvModeOff)
    {
        ImageView logo_bar = barView.findViewById(R.id.logo_bar);
        Uri filePath = Uri.parse(DEFS.PATH_BASE + "/logo.png");

        if (logo_bar != null) {
            logo_bar.setFocusable(false);
            logo_bar.setClickable(false);
            logo_bar.setWillNotDraw(false);

            // With TV mode off, the bundled logo drawable is shown; otherwise logo.png under
            // PATH_BASE is loaded.
            if (TvModeOff)
                logo_bar.setImageBitmap(BitmapFactory.decodeResource(Utils.GetMainActivity().getResources(), R.drawable.logomarca));
            else
                logo_bar.setImageURI(filePath);
        }
    }

    public void
    StopTextBar()
    {
        textHandler.removeAllCallbacks();
        TextView barText = barView.findViewById(R.id.barText);
        if (barText != null)
            barText.setText("");
    }

    private final Runnable mTextRunnable = new Runnable() {

        @Override
        public void run() {
            TextView barText = barView.findViewById(R.id.barText);
            if (barText != null) {
                barText.startAnimation(out);
            }
            // Clearing before reposting keeps a single pending run, as in SetBar.
            textHandler.removeAllCallbacks();
            textHandler.postDelayed(mTextRunnable, 10 * 1000);
        }
    };

    @Override
    public View
    onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (textHandler == null)
            textHandler = new TextScheduler();

        barView = inflater.inflate(R.layout.bar_layout, container, false);
        // The fields are filled here, though the methods above look the views up again through
        // barView.
        bar_clock = barView.findViewById(R.id.bar_clock);
        custom_bar_clock = barView.findViewById(R.id.custom_bar_clock);
        bar_text_date = barView.findViewById(R.id.bar_text_date);
        logo_bar = barView.findViewById(R.id.logo_bar);
        barText = barView.findViewById(R.id.barText);
        frame_layout_bar = barView.findViewById(R.id.frame_layout_bar);

        in.setDuration(1000);
        out.setDuration(1000);

        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                try {
                    TextView barText = barView.findViewById(R.id.barText);
                    if (barText != null) {
                        barText.setText(Bar.getInstance().GetCurrentText(barContent));
                        barText.startAnimation(in);
                    }

                } catch (Exception e) {
                    Utils.SaveExceptionLog("onAnimationEnd", e);
                }
            }
        });

        return barView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before onCreateView has created the
        // scheduler.
        if (textHandler != null)
            textHandler.removeAllCallbacks();
    }
}
