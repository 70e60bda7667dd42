/*
 * Builds the query URL for one lottery game's result page from a shared data.xml and caches it per
 * game. GetPluginParameters picks the game's slot, XML element and HTML page through
 * SetCurrentPlugin, then blanks every cached URL when a lottery download is flagged. It parses the
 * file only while the game's slot is empty. The SAX handler reads only elements inside the game's
 * element into a LoteriaStruct, and endDocument assembles the URL from it. Every call also writes
 * the returned value to parameter.txt.
 */
package com.calsanix.tvplayerandroid.Plugins;

import android.text.TextUtils;

import com.calsanix.tvplayerandroid.MyUtils.DEFS;
import com.calsanix.tvplayerandroid.MyUtils.Utils;
import com.calsanix.tvplayerandroid.Structs.LoteriaStruct;

import java.io.File;
import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class Loteria 
{
	
	private int currentPlugin;
	private String currentXmlTag;
	private String htmlPage;
	private String pluginPath;
	/**
	 * The constructor fills slots 0 to 9 with empty strings. Slot 10 gets an entry only once a
	 * download reset runs, so its lookup returns null before that.
	 */
	private HashMap<Integer, String> parameters = new HashMap<Integer, String>();
	
	public Loteria()
	{
		for( int i=0;i<10;i++)
			parameters.put( i , "");
	}

	public String GetPluginParameters(int id )
	{		
		SetCurrentPlugin(id);		
		File pluginFile = new File(pluginPath, "data.xml");
				
		// A new download invalidates all eleven slots at once, so each game is reparsed on its
		// next request. The flag is cleared here, before any parse.
		if( Plugin.getInstance().ContainsPluginDownloaded(DEFS.PLUGIN_LOTERIA) )
		{
			for( int i=0; i<11;i++)
				this.parameters.put(i, "");
			Plugin.getInstance().RemovePluginDownloaded(DEFS.PLUGIN_LOTERIA);
		}
				
		
		// TextUtils.isEmpty treats null like an empty string, so an unset slot is parsed too. A
		// filled slot is returned without reading the file, and a failed parse leaves the slot
		// empty so the next call retries.
		if( pluginFile.exists() && TextUtils.isEmpty(this.parameters.get(currentPlugin)) )
		{	
			try
			{
				SAXParserFactory spf = SAXParserFactory.newInstance( );
				SAXParser sp = spf.newSAXParser( );
				sp.parse(pluginFile, 
						new DefaultHandler( )
				{
					public String str = null;
					public boolean saveData = false;
					
					public LoteriaStruct loteriaStoreStructure = new LoteriaStruct();
					// A new handler is created for each parse, so these counters start at 1 for
					// every file.
					public int bilheteIndex = 1;
					public int valorIndex = 1;
					public int jogoIndex = 1;

					@Override
					public InputSource resolveEntity(String publicId, String systemId)
					{
						// external entities are never loaded
						return new InputSource(new StringReader(""));
					}

					@Override
					public void characters( char[] ch, int start, int length )
					{
						str += new String( ch, start, length );
					}
					
					@Override
					public void endElement(String uri, String localName, String qName)
					{								
						// Checked before the field branches, so the game's own closing tag ends
						// collection and its text is ignored.
						if(qName.equals(currentXmlTag))
							this.saveData = false;
						
						if( this.saveData )
						{
							if(qName.equals("acumulada"))
							{
								if (str!=null && !str.matches("^\\s*$")  )
									this.loteriaStoreStructure.acumulada = str;
							}
							else if(qName.equals("data_proximo"))
							{
								if (str!=null)
									this.loteriaStoreStructure.dataProximo = str;
							}
							else if(qName.equals("concurso"))
							{
								if (str!=null)
									this.loteriaStoreStructure.concurso = str;
							}
							else if(qName.equals("premio"))
							{
								if (str!=null)
									this.loteriaStoreStructure.premio = str;
							}
							else if(qName.equals("time_coracao"))
							{
								if (str!=null)
									this.loteriaStoreStructure.timeCoracao = str;
							}
							else if(qName.equals("numeros"))
							{
								if (str!=null)
									this.loteriaStoreStructure.numeros = this.loteriaStoreStructure.numeros + str + ",";
							}
							else if( 	qName.equals("bilhete1") || 
										qName.equals("bilhete2") ||
										qName.equals("bilhete3") ||
										qName.equals("bilhete4") ||
										qName.equals("bilhete5")
								)
							{
								if (str!=null)
								{
									// Tickets and values share the bilhete string as query pairs.
									// For example, bilhete1=7 and valor1=2 give b1=7&v1=2&. The
									// index counts the elements seen, not the digit in the tag
									// name.
									this.loteriaStoreStructure.bilhete = this.loteriaStoreStructure.bilhete + "b" + this.bilheteIndex + "=" + str + "&";
									this.bilheteIndex++;
								}
							}
							else if( 	qName.equals("valor1") || 
										qName.equals("valor2") ||
										qName.equals("valor3") ||
										qName.equals("valor4") ||
										qName.equals("valor5")
								)
							{
								// values are appended to the same query part as the tickets
								if (str!=null)
								{
									this.loteriaStoreStructure.bilhete = this.loteriaStoreStructure.bilhete + "v" + this.valorIndex + "=" + str + "&";
									this.valorIndex++;
								}
							}
							else if( 	qName.equals("time1") || 
										qName.equals("time2")
								)
							{
								if (str!=null)
									this.loteriaStoreStructure.time = this.loteriaStoreStructure.time + str + ",";
							}
							else if( 	qName.equals("placar1") || 
										qName.equals("placar2")
								)
							{
								if (str!=null)
									this.loteriaStoreStructure.placar = this.loteriaStoreStructure.placar + str + ",";
							}
							else if( 	qName.equals("data") 
								)
							{
								if (str!=null)
								{
									// A data element closes one lotogol game. With time1 A, time2
									// B, placar1 1, placar2 0 and data X, it appends
									// jogo1=A,B,1,0,X& and resets the team and score buffers for
									// the next game.
									this.loteriaStoreStructure.lotogol = this.loteriaStoreStructure.lotogol + "jogo" + jogoIndex + "=" + this.loteriaStoreStructure.time + this.loteriaStoreStructure.placar + str + "&";
									jogoIndex++;
									this.loteriaStoreStructure.time = "";
									this.loteriaStoreStructure.placar = "";
								}
							}
							else if(qName.equals("mes_da_sorte"))
							{
								if (str!=null)
									this.loteriaStoreStructure.mesSorte = str;
							}
						}
					}

					@Override
					public void endDocument()
					{	

						this.loteriaStoreStructure.FixNumberLastChar();
						
						// The ticket, value and game parts are appended without a separator
						// because each of their pairs already ends with &. acumulada=1 is added
						// only when acumulada is non-empty. The shop name falls back to
						// TERMINAL_ALIAS when TERMINAL_LOTERIA_NOME is empty.
						String parameter = "file:///android_asset/" + htmlPage + ".html?" +
								"numbers=" + this.loteriaStoreStructure.numeros +
								"&dt=(" + this.loteriaStoreStructure.dataProximo + ")" +
								"&premio=" + this.loteriaStoreStructure.premio +
								"&concurso=Concurso nº " + this.loteriaStoreStructure.concurso +
								"&loterica=" + (DEFS.TERMINAL_LOTERIA_NOME.isEmpty()? DEFS.TERMINAL_ALIAS : DEFS.TERMINAL_LOTERIA_NOME) +
								"&time=" + this.loteriaStoreStructure.timeCoracao +
								(this.loteriaStoreStructure.acumulada.isEmpty()? "" : "&acumulada=1") +
								"&" + this.loteriaStoreStructure.bilhete + this.loteriaStoreStructure.valor +
								this.loteriaStoreStructure.lotogol +								
								"&mesSorte=" + this.loteriaStoreStructure.mesSorte;
						
						parameters.put(currentPlugin, parameter);
					}

					@Override
					public void startElement(String uri, String localName,String qName, Attributes attributes)
					{
						str = "";
						// str is cleared at every start tag, so each field sees only its own text.
						if( qName.equals(currentXmlTag) )
							this.saveData = true;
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
				
				Utils.SaveDataLocal(pluginPath, e.toString() + errorLog, "loteria_exception.txt");
			}
		}
		
		// The value is an empty string when nothing was built, or null for slot 10 before any
		// download reset.
		String parameter = parameters.get(currentPlugin);
		Utils.SaveDataLocal(pluginPath, parameter, "parameter.txt");
		
		return parameter;
	}

	private void SetCurrentPlugin(int id)
	{
		if( id == DEFS.PLUGIN_LOTERIA_DUPLASENA_ID )
		{
			currentPlugin = 0;
			currentXmlTag = "duplasena";
			htmlPage = "duplasena";
		}
		else if ( id == DEFS.PLUGIN_LOTERIA_LOTOFACIL_ID )
		{
			currentPlugin = 1;
			currentXmlTag = "lotofacil";
			htmlPage = "lotofacil";
		}
		else if ( id == DEFS.PLUGIN_LOTERIA_TIMEMANIA_ID )
		{
			currentPlugin = 2;
			currentXmlTag = "timemania";
			htmlPage = "timemania";
		}
		else if ( id == DEFS.PLUGIN_LOTERIA_LOTERIA_ID )
		{
			// This id sets only the slot; currentXmlTag and htmlPage keep the values from the
			// previous call.
			currentPlugin = 3;
		}
		else if ( id == DEFS.PLUGIN_LOTERIA_QUINA_ID )
		{
			currentPlugin = 4;
			currentXmlTag = "quina";
			htmlPage = "quina";
		}
		else if ( id == DEFS.PLUGIN_LOTERIA_MEGASENA_ID )
		{
			currentPlugin = 5;
			currentXmlTag = "megasena";
			htmlPage = "megasena";
		}
		else if ( id == DEFS.PLUGIN_LOTERIA_LOTOMANIA_ID )
		{
			currentPlugin = 6;
			currentXmlTag = "lotomania";
			htmlPage = "lotomania";
		}
		else if ( id == DEFS.PLUGIN_LOTERIA_LOTOGOL_ID )
		{
			currentPlugin = 7;
			currentXmlTag = "lotogol";
			htmlPage = "lotogol";
		}
		else if ( id == DEFS.PLUGIN_LOTERIA_FEDERAL_ID )
		{
			currentPlugin = 8;
			currentXmlTag = "federal";
			htmlPage = "federal";
		}
		else if ( id == DEFS.PLUGIN_LOTERIA_DIADESORTE_ID )
		{
			currentPlugin = 9;
			currentXmlTag = "diadesorte";
			htmlPage = "diadesorte";
		}
		else if ( id == DEFS.PLUGIN_LOTERIA_SUPERSETE_ID )
		{
			currentPlugin = 10;
			currentXmlTag = "supersete";
			htmlPage = "supersete";
		}
		
		// All games read this one folder and data.xml and differ only in the element and page
		// chosen above. An id matching no game keeps the previous slot.
		pluginPath = DEFS.PATH_LOTERIA;
	}
}
