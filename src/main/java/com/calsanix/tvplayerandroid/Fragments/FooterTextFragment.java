/*
 * Drives a footer ticker that fades through a list of short texts, one about every 10 seconds, and
 * reloads the list each time it has been shown to the end. SetBar fills the list in one of three
 * ways: from locally cached RSS XML files, one channel per reload in turn; from a locally stored
 * JSON array of user texts, filtered by their date windows; or, for type 2, it just blanks the
 * bar. A loaded list replaces bottomTexts, and PostText starts mTextRunnable, which fades the text
 * out. The fade-out's end listener then shows the entry at currentTextIndex and advances it.
 * onCreateView must run before SetBar, since it inflates FooterView and creates both lists.
 */
package com.calsanix.tvplayerandroid.Fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.calsanix.tvplayerandroid.MyUtils.DEFS;
import com.calsanix.tvplayerandroid.MyUtils.Utils;
import com.calsanix.tvplayerandroid.R;

import java.io.Reader;
import java.io.StringReader;
import java.util.Date;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import scheduling.TextScheduler;

public class FooterTextFragment extends Fragment {

    /**
     * bottomTexts is the list being shown, while bottomTextsNew is filled during a load and
     * swapped in only when the load finishes. Keys run 0, 1, 2 in insertion order, so
     * currentTextIndex can look entries up by position.
     */
    private SparseArray<String> bottomTexts, bottomTextsNew;
    /**
     * Position of the next text to show; the fade-out listener advances it and mTextRunnable
     * resets it to 0 when it reaches the list size.
     */
    private int currentTextIndex;
    private int txtType = -1, speed = 5;
    private boolean isBuilt = false;
    /**
     * Which cached RSS file the next type-0 load reads; it cycles from 0 to RSSChannel.size()-1.
     */
    private int rssIndex = 0;
    public View FooterView;

    public void
    SetBar(int txtType, int speed)
    {
        // Only the first call records the type and speed; later calls, including the reload from
        // mTextRunnable, keep them. The branches below test the parameter, which matches the field
        // on reloads because mTextRunnable passes the stored values.
        if (!isBuilt)
        {
            this.txtType = txtType;
            this.speed = speed;
            isBuilt = true;
        }

        // 0 - RSS Feed
        // 1 - User Feed
        // 2 - Nenhum
        if (txtType == 0)
        {
            try {
                String backupFeed = Utils.ReadDataLocal(DEFS.PATH_FEED, "feed"+rssIndex+".xml");
                // The index moves on before parsing. Example with three channels: rssIndex 2 reads
                // feed2.xml and wraps to 0 for the next load.
                if (rssIndex < DEFS.RSSChannel.size()-1)
                    rssIndex++;
                else
                    rssIndex = 0;

                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser parser = factory.newSAXParser();

                // Clearing first drops any entries left by an earlier parse that threw before
                // endDocument.
                bottomTextsNew.clear();

                DefaultHandler handler = new DefaultHandler() {
                    int index = 0;
                    String text;
                    String titles = "";

                    public void endElement(String uri, String localName, String qName) {
                        if (qName.equals("title")) {
                            // Titles of 10 characters or fewer are skipped; kept ones get
                            // consecutive keys from index and are also collected into titles for
                            // titles.txt.
                            if (text.length() > 10) {
                                titles += text + "\n";
                                bottomTextsNew.put(index++, text);
                            }
                        }
                    }

                    public void endDocument ()
                    {
                        // The swap happens only when the whole document has parsed. A new list
                        // starts showing at once; an empty one is reloaded after 10 s.
                        bottomTexts.clear();
                        bottomTexts = bottomTextsNew;
                        bottomTextsNew = new SparseArray<>();
                        Utils.SaveDataLocal(DEFS.PATH_FEED, titles, "titles.txt");
                        PostText();
                    }

                    // SAX may hand an element's text over in pieces, for example at an entity.
                    public void startElement (String uri, String localName, String qName, Attributes attributes)
                    {
                        text = "";
                    }

                    public void characters (char ch[], int start, int length)
                    {
                        // Appending each piece means endElement sees the element's whole text.
                        text += new String(ch, start, length);
                    }
                };

                Reader reader = new StringReader(backupFeed);
                InputSource source = new InputSource(reader);

                parser.parse(source, handler);

            } catch (Exception e) {
                e.printStackTrace();
                StackTraceElement[] elements = e.getStackTrace();
                StringBuilder s = new StringBuilder();
                for (StackTraceElement f : elements) {
                    s.append(f.toString());
                    s.append("\n");
                }

                // Reposting keeps the rotation alive after a failure. A parse fails after rssIndex
                // has moved on, so the next reload tries the following channel. If no list was
                // ever loaded, the runnable sees size 0 and calls SetBar again after 10 s.
                PostText();
                Utils.SaveDataLocal(DEFS.PATH_BASE, e.toString() + s, "rss_exception.txt");
                Utils.SaveExceptionLog("SetBar", e);
            }
        }
        else if (txtType == 1)
        {
            bottomTextsNew.clear();

            try
            {
                String JSONFeed = Utils.ReadDataLocal(DEFS.PATH_FEED, "feed_user");

                // An empty or absent user feed returns here without swapping the list or posting
                // mTextRunnable.
                if (JSONFeed == null || JSONFeed.length() == 0)
                {
                    return;
                }

                int i=0;
                JSONArray arr = new JSONArray(JSONFeed);
                Date now = Utils.GetCurrentDateTime().toDate();
                String debug_text = "";
                for (int j=0; j<arr.length(); j++)
                {
                    JSONObject jObj = arr.getJSONObject(j);

                    // Dates arrive as strings like "/Date(N)/"; stripping the wrapper leaves N,
                    // read as milliseconds since the epoch. A null field leaves that side of the
                    // window open.
                    Date dataBegin = jObj.isNull("DataInicio") ? null :  new Date(Long.parseLong(jObj.getString("DataInicio").replace("/Date(", "").replace(")/","")));
                    Date dataEnd = jObj.isNull("DataFim") ? null :  new Date(Long.parseLong(jObj.getString("DataFim").replace("/Date(", "").replace(")/","")));

                    debug_text += "Index: " + j + " | dataBegin: " + dataBegin + " | dataEnd: " + dataEnd + "\n";

                    // A text is kept when now lies in its window: the start is inclusive
                    // (compareTo >= 0) and the end exclusive (before). With both dates null it is
                    // always kept.
                    if (dataBegin == null && dataEnd == null) {
                        bottomTextsNew.put(i++, jObj.getString("Texto"));
                        debug_text += "TextAdded: " + jObj.getString("Texto") + "\n\n";
                    }
                    else {
                        if (dataBegin == null) {
                            // Now deve ser menor que Data Fim
                            if (now.before(dataEnd)) {
                                bottomTextsNew.put(i++, jObj.getString("Texto"));
                                debug_text += "TextAdded: " + jObj.getString("Texto") + "\n\n";
                            }
                        } else {
                            if (dataEnd == null) {
                                // Now deve ser maior que Data Inicio
                                if (now.compareTo(dataBegin) >= 0) {
                                    bottomTextsNew.put(i++, jObj.getString("Texto"));
                                    debug_text += "TextAdded: " + jObj.getString("Texto") + "\n\n";
                                }
                            }
                            else {
                                // Now deve ser maior que Data Inicio
                                if (now.compareTo(dataBegin) >= 0)
                                {
                                    // Now deve ser menor que Data Fim
                                    if (now.before(dataEnd))
                                    {
                                        bottomTextsNew.put(i++, jObj.getString("Texto"));
                                        debug_text += "TextAdded: " + jObj.getString("Texto") + "\n\n";
                                    }
                                }
                            }
                        }
                    }
                }

                // The per-entry trace of parsed dates and kept texts is rewritten on each load.
                Utils.SaveDataLocal(DEFS.PATH_FEED, debug_text, "debug_user_feed.txt");

                // Same swap as the RSS branch; i gave the kept texts consecutive keys from 0.
                bottomTexts.clear();
                bottomTexts = bottomTextsNew;
                bottomTextsNew = new SparseArray<>();
                PostText();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                StackTraceElement[] elements = e.getStackTrace();
                StringBuilder s = new StringBuilder();
                for (StackTraceElement f : elements)
                {
                    s.append(f.toString());
                    s.append("\n");
                }

                // Unlike the RSS branch, this catch does not call PostText.
                Utils.SaveDataLocal(DEFS.PATH_FEED, e.toString() + s,"rss_user_exception.txt");
                Utils.SaveExceptionLog("SetBar", e);
            }
        }
        else if (txtType == 2)
        {
            TextView barText = FooterView.findViewById(R.id.footerText);
            if (barText != null)
                barText.setText("");
        }
    }

    public void
    StopTextBar()
    {
        // Cancels pending runnable posts and blanks the bar; currentTextIndex and the lists keep
        // their values.
        textScheduler.removeAllCallbacks();
        TextView barText = FooterView.findViewById(R.id.footerText);
        if (barText != null)
            barText.setText("");
    }

    /**
     * One-second fade-in and fade-out, with durations set in onCreateView; the fade-out's listener
     * swaps in the next text.
     */
    private Animation in = new AlphaAnimation(0f, 1f);
    private Animation out = new AlphaAnimation(1f, 0f);
    private final TextScheduler textScheduler = new TextScheduler();

    /** A new list starts showing at once; an empty one is reloaded after the normal 10 s. */
    private void PostText() {
        textScheduler.postDelayed(mTextRunnable, bottomTexts.size() == 0 ? 10 * 1000 : 0L);
    }

    private final Runnable mTextRunnable = new Runnable() {

        @Override
        public void run() {

            // Once the whole list has been shown, rewind and reload; SetBar posts this runnable
            // again. An empty list is reloaded every 10 s.
            if (currentTextIndex == bottomTexts.size()) {
                currentTextIndex = 0;
                SetBar(txtType, speed);
            } else {
                // Each pass fades out and reposts itself after 10 s, and the text itself changes
                // in the fade-out listener. Example with three texts: passes one to three show
                // entries 0, 1 and 2 and leave currentTextIndex at 3, so the fourth pass reloads.
                TextView barText = FooterView.findViewById(R.id.footerText);
                if (barText != null) {
                    barText.startAnimation(out);
                }
                textScheduler.postDelayed(this, 10 * 1000);
            }
        }
    };

    @Override
    public View
    onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        FooterView = inflater.inflate(R.layout.footer_text_layout, container,false);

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
                    // A missing entry leaves both the shown text and currentTextIndex unchanged.
                    if (bottomTexts != null && bottomTexts.get(currentTextIndex) != null)
                    {
                        TextView barText = FooterView.findViewById(R.id.footerText);
                        if (barText != null) {
                            barText.setText(bottomTexts.get(currentTextIndex++));
                            barText.startAnimation(in);
                        }
                    }
                } catch (Exception e) {
                    Utils.SaveExceptionLog("onAnimationEnd", e);
                }
            }
        });

        // Recreating the view starts again from empty lists and the first position.
        bottomTexts = new SparseArray<>();
        bottomTextsNew = new SparseArray<>();
        currentTextIndex = 0;

        return FooterView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending posts, so mTextRunnable stops rotating and reloading once the fragment is
        // destroyed.
        textScheduler.removeAllCallbacks();
    }
}
