/*
 * Reads a cached quotes XML file and builds a local asset page URL whose query string carries the
 * change percentage and the date for four markets, plus a background setting. The pull parser
 * remembers the latest text it saw. A name element switches which market is current, and the date
 * and change elements after it are stored for that market. The resulting URL is also saved to
 * parameter.txt. A parse failure is written to a file in the same folder instead of being thrown.
 */
package com.calsanix.tvplayerandroid.Plugins;

import com.calsanix.tvplayerandroid.MyUtils.DEFS;
import com.calsanix.tvplayerandroid.MyUtils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class UOLCotacao {

	public UOLCotacao() {

	}

	public String GetPluginParameters() {
		String parameter = "";
		File fileCotacao = new File(DEFS.PATH_UOL_BOLSA, "data.xml");
		String vBr = "";
		String vEua = "";
		String vRu = "";
		String vJp = "";

		String dataBr = "";
		String dataEua = "";
		String dataRu = "";
		String dataJp = "";
		// Parsing runs when the file exists or the plugin is marked as downloaded, and the mark is
		// cleared after a full parse. If the file is marked but absent, opening it throws, the
		// exception file is written and all values stay empty.
		if (fileCotacao.exists() || Plugin.getInstance().ContainsPluginDownloaded(DEFS.PLUGIN_UOL_BOLSA_ID)) {
			try (InputStream in_s = new FileInputStream(fileCotacao)) {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlPullParser xpp = factory.newPullParser();
				String nodeName = "";
				String value = null;

				boolean isBovespa = false;
				boolean isNasdaq = false;
				boolean isJapan = false;
				boolean isLondon = false;

				xpp.setInput(in_s, null);
				int eventType = xpp.getEventType();
				// value holds the text of the latest TEXT event, so at an END_TAG it is the
				// content of the element. For example, a change element with text "1,2%" stores
				// "1,2" for the current market.
				while (eventType != XmlPullParser.END_DOCUMENT) {
					nodeName = xpp.getName();
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
					case XmlPullParser.START_TAG:
						break;
					case XmlPullParser.TEXT:
						value = xpp.getText();
						break;
					case XmlPullParser.END_TAG:
						switch (nodeName) {
						case "Nome":
							// A recognised market name clears the other three flags, so the date
							// and change values that follow go to that market. An unrecognised
							// name keeps the previous market.
							if (value != null)
								switch (value) {
									case "Bovespa":
										isNasdaq = isJapan = isLondon = false;
										isBovespa = true;
										break;
									case "Nasdaq":
										isBovespa = isJapan = isLondon = false;
										isNasdaq = true;
										break;
									case "Londres":
										isBovespa = isNasdaq = isJapan = false;
										isLondon = true;
										break;
									case "Japão":
										isBovespa = isNasdaq = isLondon = false;
										isJapan = true;
										break;
									default:
										break;
								}
							break;
						case "Data":
							if (value != null) {
								if (isBovespa)
									dataBr = value;
								else if (isNasdaq)
									dataEua = value;
								else if (isJapan)
									dataJp = value;
								else if (isLondon)
									dataRu = value;
							}
							break;
						case "Variacao":
							if (value != null) {
								// The percent sign is stripped before the value goes into the URL.
								value = value.replace("%", "");
								if (isBovespa)
									vBr = value;
								else if (isNasdaq)
									vEua = value;
								else if (isJapan)
									vJp = value;
								else if (isLondon)
									vRu = value;
							}
							break;
						default:
							break;
						}
						break;
					default:
						break;
					}

					eventType = xpp.next();

				}
				Plugin.getInstance().RemovePluginDownloaded(DEFS.PLUGIN_UOL_BOLSA_ID);
			} catch (Exception e) {
				Utils.SaveDataLocal(DEFS.PATH_UOL_BOLSA, e.toString(), "uol_bolsa_exception.txt");
			}
		}
		try {
			// An empty background setting is set to "1" and written back to the shared DEFS field.
			if (DEFS.TERMINAL_FUNDO_COTACAO.isEmpty()) {
				DEFS.TERMINAL_FUNDO_COTACAO = "1";
			}
			// Values not found in the XML stay empty strings, so their keys appear with no value.
			parameter = "file:///android_asset/uol_cotacao_2.html?vbr=" + vBr + "&veua=" + vEua + "&vru=" + vRu + "&vjp=" + vJp + "&databr=" + dataBr + "&dataeua="
					+ dataEua + "&dataru=" + dataRu + "&datajp=" + dataJp + "&bg=" + DEFS.TERMINAL_FUNDO_COTACAO;

			Utils.SaveDataLocal(DEFS.PATH_UOL_BOLSA, parameter, "parameter.txt");
		} catch (Exception e) {
			// The stack trace is written one frame per line into the exception file.
			StackTraceElement[] stack = e.getStackTrace();
			String parameter_exception = "";
			for (StackTraceElement item : stack)
				parameter_exception += item.toString() + "\n";

			Utils.SaveDataLocal(DEFS.PATH_UOL_BOLSA, e.toString() + "\n" + parameter_exception, "parameter_exception.txt");
		}
		return parameter;
	}
}
