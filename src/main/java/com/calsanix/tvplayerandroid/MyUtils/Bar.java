/*
 * Caches the texts shown in a scrolling bar: titles parsed from local RSS XML files, kept per
 * channel index, and user messages from a local JSON file, filtered by their date window.
 * SetFeedRSS and SetFeedUser reload a cache at most once per readInterval minutes, checked through
 * the timestamps in lastReadRSSFeed and lastReadFeedUser. GetCurrentText reads the caches and
 * moves the cursor held in a caller's BarContent, so successive calls return successive texts.
 * Both loaders share textsNew as a scratch list, and one instance is reached through getInstance.
 */
package com.calsanix.tvplayerandroid.MyUtils;

import android.text.TextUtils;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public final class Bar{
    /**
     * Created eagerly and returned by getInstance.
     */
    private static final Bar ourInstance = new Bar();

    /**
     * Time of the last successful parse of each RSS index, read by IsReadUpdatedFeedRSS.
     */
    private ConcurrentHashMap<Integer, Date> lastReadRSSFeed = new ConcurrentHashMap<>();
    private Date                             lastReadFeedUser = null;
    /**
     * Each value is a fresh list copied in endDocument, so clearing textsNew never empties a
     * published list.
     */
    private ConcurrentHashMap<Integer, ArrayList<String>> feedRSS = new ConcurrentHashMap<>();
    /**
     * Keys run 0..n-1 in file order, so GetCurrentText can fetch user texts by position.
     */
    private ConcurrentHashMap<Integer, String> feedUser = new ConcurrentHashMap<>();
    /**
     * Scratch list for both loaders, cleared before and after each fill.
     */
    private ArrayList<String>   textsNew = new ArrayList<>();
    public  boolean             downloadFeedRSS = false;
    public  boolean             downloadFeedUser = false;
    private static final int readInterval = 10; //tempo de atualização da leitura em minutos

    /**
     * Values for BarContent.contentType; GetCurrentText has no branch for EMPTY, so that type
     * yields "".
     */
    public final class TIPO_CONTENT{
        public static final int RSS_FEED = 0;
        public static final int USER = 1;
        public static final int EMPTY = 2;
    }

    /**
     * Parses feed<rssIndex>.xml and stores its title texts for that index. A missing file or a
     * read within readInterval returns at once. On an exception the timestamp is not set, so the
     * next call tries again.
     */
    public void SetFeedRSS(final int rssIndex){
        try {
            if (IsReadUpdatedFeedRSS(rssIndex))
                return;
            if(!new File(DEFS.PATH_FEED, "feed" + rssIndex + ".xml").exists())
                return;
            String xml = Utils.ReadDataLocal(DEFS.PATH_FEED, "feed" + rssIndex + ".xml");
            if(TextUtils.isEmpty(xml)){
                // Deleting the empty file makes later calls stop at the exists check.
                Utils.DeleteFile(DEFS.PATH_FEED, "feed" + rssIndex + ".xml");
                return;
            }
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            textsNew.clear();

            DefaultHandler xmlHandler = new DefaultHandler() {
                public String text;
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    // external entities are never loaded
                    return new InputSource(new StringReader(""));
                }
                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) {
                    // Reset at each start tag, so a title keeps only the text after the last start
                    // tag before </title>.
                    text = "";
                }
                @Override
                public void characters(char[] ch, int start, int length) {
                    // Character data may arrive in several chunks, so it is appended.
                    text += new String(ch, start, length);
                }
                @Override
                public void endElement(String uri, String localName, String qName) {
                    if (qName.equals("title")) {
                        // Titles of 10 characters or fewer are dropped; for example "News" is
                        // skipped.
                        if(text.length() > 10)
                            textsNew.add(text);
                    }
                }
                @Override
                public void endDocument() {
                    ArrayList<String> texts = new ArrayList<>();
                    texts.addAll(textsNew);
                    feedRSS.put(rssIndex, texts);
                    textsNew.clear();
                }
            };
            InputSource inputSource  = new InputSource(new StringReader(xml));
            parser.parse(inputSource, xmlHandler);
            // Reached only if parsing did not throw.
            AddReadFeedRSS(rssIndex);
        }catch (Exception e){
            e.printStackTrace();
            String data = null;
            for(StackTraceElement element : e.getStackTrace()){
                data = data + element.toString() + "\n";
            }
            Utils.SaveDataLocal(DEFS.PATH_BASE, e.toString() + data, "rss_exception.txt");
            Utils.SaveExceptionLog("SetFeedRSS", e);
        }
    }

    /**
     * Loads the feed_user JSON array, whose objects hold Texto and optional DataInicio/DataFim. An
     * item is kept when now is not before its start and is before its end. For example, with start
     * 1000 and end 2000, now 1500 is kept and now 2000 is dropped.
     */
    public void SetFeedUser(){

        if(IsReadUpdatedFeedUser())
            return;

        textsNew.clear();

        try {

            String jsonString = Utils.ReadDataLocal(DEFS.PATH_FEED, "feed_user");
            if(jsonString == null || jsonString.length() == 0){
                return;
            }
            JSONArray jsonArray = new JSONArray(jsonString);
            Date dateCurrent = Utils.GetCurrentDateTime().toDate();
            String data = "";
            for(int i = 0; i < jsonArray.length(); i++){
                JSONObject object = jsonArray.getJSONObject(i);
                Date dataBegin = null;
                Date dataEnd = null;

                if(!object.isNull("DataInicio")){
                    // Strips the "/Date(...)/" wrapper to leave milliseconds; "/Date(1000)/"
                    // becomes 1000.
                    String date = object.getString("DataInicio").replace("/Date(", "").replace(")/", "");
                    dataBegin = new Date(Long.parseLong(date));
                }

                if(!object.isNull("DataFim")){
                    String date = object.getString("DataFim").replace("/Date(", "").replace(")/", "");
                    dataEnd = new Date(Long.parseLong(date));
                }

                // One debug line per item, saved to debug_user_feed.txt.
                data = data + "Index: " + i + " | " + "dataBegin: " + dataBegin + " | " + "dataEnd: " + dataEnd + "\n";

                if(dataBegin == null && dataEnd == null){
                    textsNew.add(object.getString("Texto"));
                    data = data + "TextAdded: " + object.getString("Texto");
                }else if(dataBegin == null){
                    if(dateCurrent.before(dataEnd)){
                        textsNew.add(object.getString("Texto"));
                        data = data + "TextAdded: " + object.getString("Texto");
                    }else {
                        continue;
                    }
                }else if(dataEnd == null){
                    // compareTo < 0 means now is before the start, so a start equal to now counts
                    // as begun.
                    if(dateCurrent.compareTo(dataBegin) < 0){
                        continue;
                    }else {
                        textsNew.add(object.getString("Texto"));
                        data = data + "TextAdded: " + object.getString("Texto");
                    }
                }else{
                    if(dateCurrent.compareTo(dataBegin) < 0)
                        continue;
                    if(dateCurrent.before(dataEnd)){
                        textsNew.add(object.getString("Texto"));
                        data = data + "TextAdded: " + object.getString("Texto");
                    }else {
                        continue;
                    }
                }
                data = data + "\n\n";
            }

            Utils.SaveDataLocal(DEFS.PATH_FEED, data, "debug_user_feed.txt");
            // feedUser is replaced only after every item is parsed; an exception leaves the old
            // texts and lastReadFeedUser unchanged.
            feedUser.clear();
            int i = 0;
            for(String text : textsNew){
                feedUser.put(i, text);
                i++;
            }
            textsNew.clear();
            lastReadFeedUser = Utils.GetCurrentDateTime().toDate();
        }catch (Exception e){
            e.printStackTrace();
            String data = null;
            for(StackTraceElement element : e.getStackTrace()){
                data = data + element.toString() + "\n";
            }
            Utils.SaveDataLocal(DEFS.PATH_FEED, e.toString() + data, "rss_user_exception.txt");
            Utils.SaveExceptionLog("SetFeedUser", e);
        }
    }

    public static Bar getInstance() {
        return ourInstance;
    }

    public void AddReadFeedRSS(int rssIndex){
        lastReadRSSFeed.put(rssIndex, Utils.GetCurrentDateTime().toDate());
    }

    /**
     * Returns the next text and advances barContent. For RSS it starts at currentRSSIndex and
     * skips channels that are missing, empty or used up, resetting currentTextIndex and wrapping
     * to channel 0 after the last. It returns "" if every try finds nothing. Example: channel 0
     * holds A and B and channel 1 holds C; calls return A, B, C, then A.
     */
    public String GetCurrentText(BarContent barContent) {
        try {
            if (barContent.contentType == TIPO_CONTENT.RSS_FEED) {
                ArrayList<String> texts;
                for (int i = 0; i <= DEFS.RSSChannel.size(); i++) {
                    texts = feedRSS.get(barContent.currentRSSIndex);
                    if (texts == null || texts.size() == 0) {
                        barContent.currentTextIndex = 0;
                        // Moves to the next channel, wrapping after the last index of
                        // DEFS.RSSChannel.
                        if (barContent.currentRSSIndex < DEFS.RSSChannel.size() - 1) {
                            barContent.currentRSSIndex++;
                        } else {
                            barContent.currentRSSIndex = 0;
                        }
                        continue;
                    }

                    if (barContent.currentTextIndex >= texts.size()) {
                        barContent.currentTextIndex = 0;
                        if (barContent.currentRSSIndex < DEFS.RSSChannel.size() - 1) {
                            barContent.currentRSSIndex++;
                        } else {
                            barContent.currentRSSIndex = 0;
                        }
                        continue;
                    }

                    // The post-increment points the next call at the following title.
                    return texts.get(barContent.currentTextIndex++);
                }
                return "";
            }

            if (barContent.contentType == TIPO_CONTENT.USER) {
                if(feedUser.size() == 0)
                    return "";

                // Restarts from the first user text after the last one.
                if (barContent.currentTextIndex >= feedUser.size()) {
                   barContent.currentTextIndex = 0;
                }

                return feedUser.get(barContent.currentTextIndex++);
            }
        }catch (Exception e){

        }
        // Reached for EMPTY, an unknown type, or any exception.
        return "";
    }

    /**
     * True when the index was parsed less than readInterval minutes ago. Integer division
     * truncates, so 9 min 59 s counts as 9 and is still fresh. Math.abs also treats a clock that
     * has gone back 10 or more minutes as stale.
     */
    public boolean IsReadUpdatedFeedRSS(int rssIndex){
        if(!lastReadRSSFeed.containsKey(rssIndex))
            return false;

        Date dateLastRead = lastReadRSSFeed.get(rssIndex);

        if(dateLastRead == null)
            return false;

        if(Math.abs(((Utils.GetCurrentDateTime().getMillis() - dateLastRead.getTime()) / 1000L / 60)) >= readInterval){
            return false;
        }else{
            return true;
        }
    }

    /**
     * Same freshness rule as IsReadUpdatedFeedRSS, applied to the user feed.
     */
    public boolean IsReadUpdatedFeedUser(){

        if(lastReadFeedUser == null)
            return false;

        if(Math.abs(((Utils.GetCurrentDateTime().getMillis() - lastReadFeedUser.getTime()) / 1000L / 60)) >= readInterval){
            return false;
        }else{
            return true;
        }
    }

    /**
     * Passing null makes the next SetFeedUser reload.
     */
    public void SetLastReadFeedUser(Date lastRead){
        lastReadFeedUser = lastRead;
    }

}
