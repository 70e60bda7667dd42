/*
 * Keeps, per plugin id, a rotating queue of news items read from that plugin's rss_file JSON
 * array. On each call it turns the head item into a local HTML page URL that carries text, title,
 * header and image as query values. A single shared instance holds the queues, so repeated calls
 * from anywhere step through the same rotation. The downloaded flag in Plugin decides when a queue
 * is rebuilt from disk.
 */
package com.calsanix.tvplayerandroid.Plugins;

import android.util.Log;
import android.util.SparseArray;

import com.calsanix.tvplayerandroid.MyUtils.DEFS;
import com.calsanix.tvplayerandroid.MyUtils.Utils;
import com.calsanix.tvplayerandroid.Structs.PluginStruct;

import java.io.File;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RSS {

    /**
     * Created once, up front; getInstance hands out this one object, so rssMap and parameter are
     * shared by every caller.
     */
    private static final RSS ourInstance = new RSS();
    private String parameter;
    /**
     * One queue per plugin id; a missing key means the file has not been read yet for that id.
     */
    private SparseArray<LinkedList<PluginStruct>> rssMap = new SparseArray<>();

    public static RSS getInstance() {
        return ourInstance;
    }

    public String GetPluginParameters(int pluginId){
        final String pluginPath = DEFS.PATH_RSS + "/" + Integer.toString(pluginId);
        File file = new File(pluginPath, "rss_file");
        Integer index = rssMap.indexOfKey(pluginId);

        Log.d("Debug_TvPlayer", "currentIndex: " + index);

        // The queue is built from rss_file when this id has none yet, or rebuilt when the plugin is
        // flagged as downloaded with these two extra arguments.
        if((file.exists() && index<0)||Plugin.getInstance().ContainsPluginDownloaded(pluginId, DEFS.TIPO_MIDIA_ID.RSS, 0)){
            try {
                String json = Utils.ReadDataLocal(pluginPath,"rss_file");
                JSONArray jArray = new JSONArray(json);

                PluginStruct pluginStruct;
                LinkedList<PluginStruct> deque = new LinkedList<>();

                for (int i=0; i<jArray.length(); i++){
                    JSONObject jsonObject = jArray.getJSONObject(i);
                    pluginStruct = new PluginStruct();
                    // getString throws when a key is missing, which abandons the whole rebuild and
                    // leaves any older queue in place.
                    pluginStruct.cabecalho = jsonObject.getString("reader_rss");
                    pluginStruct.titulo = jsonObject.getString("title_rss");
                    pluginStruct.texto = jsonObject.getString("text_rss");
                    pluginStruct.imagem = jsonObject.getString("img_rss");
                    pluginStruct.FixParameter();
                    // addFirst stores items in reverse file order: entries A, B, C become the
                    // queue C, B, A, so C is shown first.
                    deque.addFirst(pluginStruct);
                }

                rssMap.put(pluginId, deque);

                // The flag is cleared only after a successful parse; if reading or parsing threw,
                // it stays set and the next call tries again.
                if(Plugin.getInstance().ContainsPluginDownloaded(pluginId, DEFS.TIPO_MIDIA_ID.RSS, 0))
                    Plugin.getInstance().RemovePluginDownloaded(pluginId, DEFS.TIPO_MIDIA_ID.RSS, 0);
            } catch (Exception e) {
                Utils.SaveExceptionLog("GetPluginParameters RSS",e);
            }
        }
        // The field is shared by all ids, so an id with no queue or an empty one returns "".
        if(rssMap.indexOfKey(pluginId)>=0) {
            if (rssMap.get(pluginId).size() > 0) {
                LinkedList<PluginStruct> array = rssMap.get(pluginId);
                // The head is taken and put back at the tail, so the queue C, B, A returns C and
                // leaves B, A, C.
                PluginStruct pluginStruct = array.pollFirst();
                parameter = "file:///android_asset/plugin_noticia.html?texto=" + pluginStruct.texto +
                        "&titulo=" + pluginStruct.titulo + "&cabecalho=" + pluginStruct.cabecalho +
                        "&imagem=file://" + pluginStruct.imagem;
                array.addLast(pluginStruct);
                rssMap.put(pluginId,array);

                // The URL returned is also written to parameter.txt in the plugin's folder.
                Utils.SaveDataLocal(pluginPath, parameter, "parameter.txt");
            }
            else
                parameter = "";
        }
        else
            parameter ="";

        return parameter;
    }
}
