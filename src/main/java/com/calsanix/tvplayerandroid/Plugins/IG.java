/*
 * Turns a downloaded data.xml of picture news items into page parameter strings for one of four
 * feeds and hands them out one per call in rotation. SetCurrentPlugin picks the slot and folder,
 * and a SAX handler collects title, description and image for each item. Each kept item is
 * formatted with the PLUGIN_IG string resource. Each slot's list is cached in parametersArray and
 * only rebuilt when the feed is flagged as downloaded again. arrayPositions holds each slot's next
 * index.
 */
package com.calsanix.tvplayerandroid.Plugins;


import com.calsanix.tvplayerandroid.MyUtils.DEFS;
import com.calsanix.tvplayerandroid.MyUtils.Utils;
import com.calsanix.tvplayerandroid.R;
import com.calsanix.tvplayerandroid.Structs.PluginStruct;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class IG
{
	private String pluginPath;
	/**
	 * Next index to return per slot, advanced on every call and wrapped to 0 after the last entry.
	 */
	private int[] arrayPositions = new int[4];
	/**
	 * Set once a slot's list is built, so the file is not parsed again until a new download is
	 * flagged.
	 */
	private boolean hasArrayList[] = new boolean[4];
	private ArrayList<ArrayList<String>> parametersArray = new ArrayList<ArrayList<String>>();	
	private int currentPlugin;

	public IG()
	{
		this.currentPlugin = 0;
		for( int i=0;i<4;i++)
			parametersArray.add(new ArrayList<String>());
	}

	public String GetPluginParameters(final int id )
	{		
		SetCurrentPlugin(id);		
		File pluginFile = new File(pluginPath, "data.xml");
		
		// Parses when the slot was never built and the file exists, or whenever a download is
		// flagged for this id. A flagged id with no file throws into the catch, and the flag stays
		// set, so every call retries.
		if( (!hasArrayList[currentPlugin] && pluginFile.exists() ) || Plugin.getInstance().ContainsPluginDownloaded(id) )
		{	
			try
			{
				// Cleared before parsing so that a failed parse leaves an empty list and the
				// default page is returned instead of old entries.
				parametersArray.get(currentPlugin).clear();
				arrayPositions[currentPlugin] = 0;			
				
				SAXParserFactory spf = SAXParserFactory.newInstance( );
				SAXParser sp = spf.newSAXParser( );
				sp.parse(pluginFile, 
						new DefaultHandler( )
				{
					public PluginStruct plugin = new PluginStruct();
					public ArrayList<PluginStruct> plugins = new ArrayList<PluginStruct>();
					public String str= null;

					@Override
					public InputSource resolveEntity(String publicId, String systemId)
					{
						// external entities are never loaded
						return new InputSource(new StringReader(""));
					}

					@Override
					public void characters( char[] ch, int start, int length )
					{
						// Appends, as SAX may split one text node across several callbacks; reset at
						// every startElement. endElement reads it for title, description and image.
						str += new String( ch, start, length );
					}
					
					@Override
					public void endElement(String uri, String localName, String qName)
					{
						if(qName.equals("title"))
						{
							if (str!=null)
								plugin.titulo = str;
						}

						if(qName.equals("description"))
						{
							if (str!=null)
								plugin.texto = str;
						}

						if(qName.equals("image"))
						{
							if (str!=null)
								plugin.imagem = str;
						}
					}

					@Override
					public void endDocument()
					{	
						// the last item has no next element to commit it
						startElement("", "", "", null);
						ArrayList<String> parameters = new ArrayList<String>();
						File imageFile;
						long imageSize;
						
						String format = Utils.GetMainActivity().getResources().getString(R.string.PLUGIN_IG);					
						
						for( PluginStruct item:plugins)
						{
							imageSize = 0;
							imageFile = new File(pluginPath, item.imagem );
							
							// The size is in whole kibibytes by integer division, so an image must
							// reach 6144 bytes to pass the > 5 test. For example, 6000 bytes gives
							// 5 and is skipped, while 6144 gives 6 and is kept.
							if( imageFile.exists() )							
								imageSize = imageFile.length()/1024;							
							
							if( imageSize > 5 )	
								parameters.add( String.format(format, item.texto, item.titulo, pluginPath, item.imagem ) );
						}
						
						
						parametersArray.set(currentPlugin, parameters);
						hasArrayList[currentPlugin] = true;
						Plugin.getInstance().RemovePluginDownloaded(id);
					}

					@Override
					public void startElement(String uri, String localName,String qName, Attributes attributes)
					{
						str = "";
						// the current item is closed only once it has an image
						if(!plugin.imagem.equals(""))
						{
							if( new File(pluginPath, plugin.imagem).exists() )
							{
								// An item is committed when the next element opens, or the
								// document ends, after its image name has been read. An item whose
								// image file is missing is dropped.
								plugin.FixParameter();
								plugins.add( plugin );
								plugin = new PluginStruct();
							}
							else
							{
								plugin = new PluginStruct();
							}
						}
					}

				} );			
			}
			catch(Exception e)
			{
				e.printStackTrace();
				
				StackTraceElement[] stackT = e.getStackTrace();
	    		String errorLog = null;
	    		
	    		for(StackTraceElement st : stackT) 
	    		{
	    			errorLog= errorLog + st.toString() + "\n";
	    		}
	    		
	    		Utils.SaveDataLocal(pluginPath, e.toString() + "\n" + errorLog, "ig_exception.txt");
			}
		}
		// An empty slot, whether from no file, a failed parse or no large enough image, returns
		// the blank template page.
		if( parametersArray.get(currentPlugin).isEmpty() )
			return "file:///android_asset/PluginRSS/new_plugin.html?titulo=";
		final String parameter = parametersArray.get(currentPlugin).get( arrayPositions[currentPlugin] );		
		
		// Round robin: with three entries and position 2, entry 2 is returned and the position
		// goes back to 0.
		if( arrayPositions[currentPlugin] < parametersArray.get(currentPlugin).size() -1  )
			arrayPositions[currentPlugin] += 1;
		else
			arrayPositions[currentPlugin] = 0;
		
		return parameter;
	}
	
	/**
	 * An unknown id returns early, leaving currentPlugin and pluginPath as the previous call set
	 * them.
	 */
	private void SetCurrentPlugin(int id)
	{
		String path = "";
		if( id == DEFS.PLUGIN_IG_ECONOMIA_ID )
		{
			currentPlugin = 0;
			path = DEFS.PATH_IG_ECONOMIA;
		}
		else if ( id == DEFS.PLUGIN_IG_ESPORTE_ID )
		{
			currentPlugin = 1;
			path = DEFS.PATH_IG_ESPORTE;
		}
		else if ( id == DEFS.PLUGIN_IG_GENTE_ID )
		{
			currentPlugin = 2;
			path = DEFS.PATH_IG_GENTE;
		}
		else if ( id == DEFS.PLUGIN_IG_ULTIMOSEGUNDO_ID )
		{
			currentPlugin = 3;
			path = DEFS.PATH_IG_ULTIMOSEGUNDO;
		}
		else
		{
			return;
		}
		
		this.pluginPath = path;
	}
}
