/*
 * Builds page parameter URLs for Jovem Pan categories from a downloaded contents.json and returns
 * one of them at random. GetParameters reads the file from the folder that GetSaveFolder derives
 * from the CategoriasJovemPan name. It turns each entry with a large enough local image into a
 * new_plugin.html query and caches the list per category id. The Plugin singleton's downloaded and
 * built marks decide when the cache is rebuilt. A rebuild clears the downloaded mark and sets the
 * built mark.
 */
package com.calsanix.tvplayerandroid.Plugins;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.calsanix.tvplayerandroid.MyUtils.DEFS;
import com.calsanix.tvplayerandroid.MyUtils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class JovemPan 
{
	public static final String JSON_FILENAME = "contents.json"; 
	/**
	 * An empty list is stored when no entry qualifies, and that empty list forces a rebuild on the
	 * next call.
	 */
	private HashMap<Integer, ArrayList<String>> parameters = new HashMap<Integer, ArrayList<String>>();
	private HashMap<Integer, Integer> hmJovemPanIndex = new HashMap<>();
	
	public JovemPan()
	{
	}
	
	public String GetParameters(int tipoID, boolean firstTime)
	{
		try
		{
			String parameter = "";
			File pluginFile = new File(GetSaveFolder(tipoID), JSON_FILENAME);			
			Log.e("Debug_TvPlayer", "JovemPan GetParameters GetSaveFolder(tipoID): " + GetSaveFolder(tipoID));
			Log.e("Debug_TvPlayer", "JovemPan GetParameters pluginFile.exists(): " + pluginFile.exists());
			
			// Rebuilds only if the file exists and either a download is flagged, the category is
			// not marked built, or the cache is empty.
			if( pluginFile.exists() && ( 
										Plugin.getInstance().ContainsPluginDownloaded(DEFS.TIPO_PLUGIN_TVPLAYER.JOVEM_PAN, DEFS.TIPO_MIDIA_ID.PLUGINS_TVPLAYER, tipoID) ||
										!Plugin.getInstance().ContainsPluginBuilt(DEFS.TIPO_PLUGIN_TVPLAYER.JOVEM_PAN, DEFS.TIPO_MIDIA_ID.PLUGINS_TVPLAYER, tipoID) ||
										this.parameters.get(tipoID) == null ||
										this.parameters.get(tipoID).size() == 0 
										)
				)
			{
				String strJson = Utils.ReadDataLocalSB(GetSaveFolder(tipoID), JSON_FILENAME);
				Log.e("Debug_TvPlayer", "JovemPan GetParameters strJson: " + strJson);
				// An empty file or a bare [] leaves the cache and marks untouched. Otherwise the
				// top level is cast to JsonObject and the value of its first member is read as the
				// item array. Any other shape throws into the catch, and the method returns null.
				if(!TextUtils.isEmpty(strJson) && !strJson.equals("[]"))
				{						
					JsonObject jsonObject = (JsonObject) JsonParser.parseString(strJson);
					JsonElement je = jsonObject.entrySet().iterator().next().getValue();
					                    
					Gson gson = new Gson();
					ArrayList<NodeJSON> objList = gson.fromJson(je, new TypeToken<ArrayList<NodeJSON>>(){}.getType());
									
					if(objList != null && objList.size() > 0 )
					{
						ArrayList<String> listParameters = new ArrayList<>();
						for( NodeJSON j: objList )
						{	
							Log.e("Debug_TvPlayer", "JovemPan GetParameters GetTitle: " + j.GetTitle());
							Log.e("Debug_TvPlayer", "JovemPan GetParameters GetDescription: " + j.GetDescription());
							Log.e("Debug_TvPlayer", "JovemPan GetParameters GetImage: " + j.GetImage());
							if( j.GetImage() != null  )
							{
								File imageFile = new File(GetSaveFolder(tipoID), j.GetImage() );
								// Entries with no image name, a missing file, or a file of 5000
								// bytes or less are left out.
								if( imageFile.exists() && ( imageFile.length() > 5000 ) )
								{								
									j.FixParameter();
									
									String param = "file:///android_asset/PluginRSS/new_plugin.html?&titulo=" +
									j.GetTitle() +
									"&texto=" + 
									j.GetDescription() +
									"&imagem=file://" +
									GetSaveFolder(tipoID) +
									"/" +
									j.GetImage();
									
									listParameters.add(param);
								}
							}
						}
						
						this.parameters.put( tipoID, listParameters );
						Plugin.getInstance().RemovePluginDownloaded(DEFS.TIPO_PLUGIN_TVPLAYER.JOVEM_PAN, DEFS.TIPO_MIDIA_ID.PLUGINS_TVPLAYER, tipoID);
						Plugin.getInstance().AddPluginBuilt(DEFS.TIPO_PLUGIN_TVPLAYER.JOVEM_PAN, DEFS.TIPO_MIDIA_ID.PLUGINS_TVPLAYER, tipoID);
					}
				}
			}
				
				
			if( this.parameters.get( tipoID ) != null && this.parameters.get( tipoID ).size() > 0 )
			{
				// Picks a cached entry at random with the bounds 0 and size - 1, so consecutive
				// calls may repeat an entry.
				int rand = Utils.randInt(0, this.parameters.get(tipoID).size() - 1);
				parameter = this.parameters.get(tipoID).get(rand);
			}
			else
			{
				parameter = "file:///android_asset/PluginRSS/new_plugin.html?titulo=";
			}
								
			return parameter;
		} 
		catch (Exception e) 
		{
			Log.e("Debug_TvPlayer", "JovemPan GetParameters Exception: " + e);
			Utils.SaveExceptionLog("ReadJSON", e);
		}
		
		return null;
	}
	
	public class NodeJSON
	{
		public String category;
		public String description;
		public String image;
		public String title;
		
		/**
		 * The order matters. % goes first so that the later %26 and %23 are not escaped again, and
		 * &amp; goes before & so the entity becomes one %26 rather than %26amp;. For example,
		 * A&amp;B 5% becomes A%26B 5%25.
		 */
		public void FixParameter()
		{
			title = title.replace("%", "%25");
			description = description.replace("%", "%25");
			
			title = title.replace("&amp;", "%26");
			description = description.replace("&amp;", "%26");

			title = title.replace("&", "%26");
			description = description.replace("&", "%26");

			title = title.replace("#", "%23");
			description = description.replace("#", "%23");			
		}

		public String GetCategory()
		{
			return category;
		}
		
		public String GetDescription()
		{
			return description;
		}

		public String GetImage()
		{
			return image;
		}
		
		public String GetTitle()
		{
			return title;
		}		
	}	
	
	public enum CategoriasJovemPan
	{
	    Brasil(111), Economia(112), Entretenimento(113), Esportes(114), Mundo(115), Politica(116);

	    private int value;

	    CategoriasJovemPan( int v ){ value = v; }

	    /**
	     * Linear search over the constants, returning null for any value other than 111 to 116.
	     */
	    public static String getEnumByValue( int i ) 
		{
			for( CategoriasJovemPan e : values()  ) 
			{
				if ( e.value == i ) 
					return e.name();
			}
			return null;
		}	    
	}
	
	/**
	 * For example, 114 gives PATH_JOVEM_PAN_BASE + /JPEsportes. An unknown id concatenates null,
	 * so the folder ends in JPnull.
	 */
	public static String GetSaveFolder( int tipoID )
	{
		Log.e("Debug_TvPlayer", "JovemPan GetPlugin id: " + tipoID);
		String saveFolder = "";
		
		saveFolder = DEFS.PATH_JOVEM_PAN_BASE + "/JP" +CategoriasJovemPan.getEnumByValue(tipoID);
		
		return saveFolder;
	}
	
	/**
	 * Uses the same JP-plus-name folder as the local copy, appended directly after
	 * DOWNLOAD_PLUGIN_URL and JovemPan/.
	 */
	public static String GetServerFolderUrl( int tipoID )
	{
		String serverFolder = "";
		
		serverFolder = DEFS.DOWNLOAD_PLUGIN_URL + "JovemPan/JP" + CategoriasJovemPan.getEnumByValue(tipoID);
		
		return serverFolder;
	}
	
}
