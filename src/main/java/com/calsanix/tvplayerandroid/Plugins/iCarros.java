package com.calsanix.tvplayerandroid.Plugins;

import com.calsanix.tvplayerandroid.MyUtils.DEFS;
import com.calsanix.tvplayerandroid.MyUtils.Utils;
import com.calsanix.tvplayerandroid.Structs.PluginStruct;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds one page URL per car entry from data.xml, then hands them out in rotation on each call.
 */
public class iCarros {

	private ArrayList<String> parametersArray;
	private int arrayPosition = 0;
	private boolean hasArray = false;

	public iCarros() {

	}

	public String GetPluginParameters(boolean onlyFirstEntry) {
		File fileCarro = new File(DEFS.PATH_ICARROS, "data.xml");

		// Parses when no list exists yet and the file exists. A set download flag forces a reparse
		// even when a list is already built.
		if (!hasArray && fileCarro.exists() || Plugin.getInstance().ContainsPluginDownloaded(DEFS.PLUGIN_ICARROS_ID))
			try {

				/* Get a SAXParser from the SAXPArserFactory. */
				SAXParserFactory spf = SAXParserFactory.newInstance();
				// With external entities disabled, the parser does not load files or URLs that the
				// document references.
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				SAXParser sp = spf.newSAXParser();

				sp.parse(fileCarro, new DefaultHandler() {
					String text = null;
					PluginStruct current = new PluginStruct();
					ArrayList<PluginStruct> iCarrosArray = new ArrayList<>();

					@Override
					public void endDocument() {
						// The last entry has no opening tag after it, so it is committed here.
						startElement(null, null, null, null);
						parametersArray = new ArrayList<>();
						arrayPosition = 0;
						for (PluginStruct item : iCarrosArray) {
							File fileImage = new File(DEFS.PATH_ICARROS, item.imagem);
							long fileSize = 0;
							if (fileImage.exists())
								fileSize = fileImage.length() / 1024;

							// Size is whole kilobytes from integer division, so only images of at
							// least 6144 bytes pass. For example, 6144 bytes gives 6 and is kept,
							// while 6143 bytes gives 5 and is skipped.
							if (fileSize > 5)
								parametersArray.add("file:///android_asset/PluginRSS/new_plugin.html?texto=" + item.texto + "&imagem=file://" + DEFS.PATH_ICARROS + "/" + item.imagem);
						}
						hasArray = true;
						Plugin.getInstance().RemovePluginDownloaded(DEFS.PLUGIN_ICARROS_ID);
					}

					@Override
					public void characters(char[] buffer, int start, int length) {
						text += new String(buffer, start, length);
					}

					@Override
					public void endElement(String uri, String localName, String name) {
						if (name.equals("title") && text != null)
							current.texto = text;
						if (name.equals("image") && text != null)
							current.imagem = text;
					}

					// An entry is committed at the next opening tag (or at the end of the document) once
					// both title and image are set. It is kept only if its image file exists, and it is
					// discarded otherwise.
					@Override
					public void startElement(String uri, String localName, String name, Attributes atts) {
						text = "";
						if (current.texto.equals("") || current.imagem.equals(""))
							return;

						File fileImage = new File(DEFS.PATH_ICARROS, current.imagem);
						if (fileImage.exists()) {
							current.FixParameter();
							iCarrosArray.add(current);
							current = new PluginStruct();
						} else {
							current = new PluginStruct();
						}
					}

				});

			} catch (Exception e) {
				e.printStackTrace();
				Utils.SaveDataLocal(DEFS.PATH_ICARROS, e.toString(), "icarros_exception.txt");
			}

		// No list yet (no file, or the parse failed) or no entry kept: the empty page.
		if (parametersArray == null || parametersArray.isEmpty())
			return "file:///android_asset/PluginRSS/new_plugin.html?titulo=";

		String parameter = parametersArray.get(arrayPosition);
		Utils.SaveDataLocal(DEFS.PATH_ICARROS, parameter, "parameter.txt");
		// Advances the index and wraps to 0 after the last entry, e.g. with 3 entries: 0, 1, 2, 0.
		arrayPosition = arrayPosition < parametersArray.size() - 1 ? arrayPosition + 1 : 0;

		return parameter;
	}
}
