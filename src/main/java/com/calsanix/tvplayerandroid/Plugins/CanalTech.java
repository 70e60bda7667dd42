/*
 * Turns locally downloaded Canaltech news feeds, one per numeric category, into URLs for a bundled
 * HTML page and hands one of them out at random. A category number maps through
 * CategoriasCanaltech to a name, which GetSaveFolder and GetServerFolderUrl append to "CTECH" to
 * get the local folder and the server path. GetParameters reads contents.json from that folder and
 * turns each item with a usable image into a query-string URL. It caches the list per category in
 * parameters and uses the shared Plugin registry's downloaded and built flags to decide when to
 * rebuild it.
 */
package com.calsanix.tvplayerandroid.Plugins;

import android.text.TextUtils;

import com.calsanix.tvplayerandroid.MyUtils.DEFS;
import com.calsanix.tvplayerandroid.MyUtils.Utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;


public class CanalTech
{
	/**
	 * Built page URLs per category number. Only GetParameters fills it, rebuilding an entry after
	 * a new download and otherwise reusing it.
	 */
	private HashMap<Integer, ArrayList<String>> parameters = new HashMap<Integer, ArrayList<String>>();
	public static final String JSON_FILENAME = "contents.json";
	private HashMap<Integer, Integer> hmCanalTechIndex = new HashMap<>();

	final public class ID
	{
		public static final int EVENTOS = 1;
		public static final int INOVACAO = 34;
		public static final int INFRA = 74;
		public static final int GOVERNO = 98;
		public static final int INTERNET = 35;
		public static final int CIENCIA = 29;
		public static final int SEGURANCA = 39;
		public static final int ENTRETENIMENTO = 16;

		public static final int GAMES = 11;
		public static final int PRODUTOS = 44;
		public static final int MERCADO = 80;

		public static final int CARREIRA = 95;
		public static final int SOFTWARE = 62;
		public static final int GESTAO = 91;
	}

	final public class FOLDER
	{
		public static final String EVENTOS = "CTECHEventos";
		public static final String INOVACAO= "CTECHInovacao";
		public static final String INTERNET= "CTECHInternet";
		public static final String CIENCIA= "CTECHCiencia";
		public static final String SEGURANCA= "CTECHSeguranca";
		public static final String ENTRETENIMENTO = "CTECHEntretenimento";
		public static final String GAMES = "CTECHGames";
		public static final String PRODUTOS = "CTECHProdutos";
		public static final String MERCADO = "CTECHMercado";
		public static final String CARREIRA = "CTECHCarreira";
		public static final String GESTAO = "CTECHGestao";
		public static final String SOFTWARE = "CTECHSoftware";
		public static final String GOVERNO = "CTECHGoverno";
		public static final String INFRA = "CTECHInfra";
	}

	/**
	 * Category numbers as used in the feed. The numbering has gaps (no 79, 86, 87 or 100, among
	 * others), so lookups go by value, not by ordinal.
	 */
	public enum CategoriasCanaltech
	{
		Eventos        		(1),
		BGS        			(2),
		CampusParty   		(3),
		CES     			(4),
		CIAB   				(5),
		Computex   			(6),
		E3   				(7),
		GoogleIO   			(8),
		IFA   				(9),
		WWDC   				(10),
		Games 				(11),
		Consoles        	(12),
		ESports				(13),
		JogosMobile       	(14),
		JogosparaPC      	(15),
		Entretenimento   	(16),
		Series				(17),
		Cinema				(18),
		Quadrinhos			(19),
		Musica				(20),
		Virais				(21),
		Bizarro				(22),
		Curiosidades		(23),
		Arte				(24),
		Memes				(25),
		Comportamento		(26),
		Livros				(27),
		Esportes			(28),
		Ciencia				(29),
		Espaco				(30),
		Saude				(31),
		Meioambiente		(32),
		Robotica			(33),
		Inovacao			(34),
		Internet			(35),
		Redessociais		(36),
		Navegadores			(37),
		Pirataria			(38),
		Seguranca			(39),
		Hacker				(40),
		Espionagem			(41),
		Legislacao			(42),
		InternetdasCoisas   (43),
		Produtos   			(44),
		Smartphone	   		(45),
		Tablet				(46),
		Desktop		   		(47),
		Notebook	   		(48),
		Smartwatch			(49),
		Wearable			(50),
		TV					(51),
		FonedeOuvido		(52),
		Camera				(53),
		Acessorios	   		(54),
		EReader		   		(55),
		Carros				(56),
		Conceito		    (57),
		Drones		   		(58),
		Casaconectada		(59),
		Hardware			(60),
		Gadgets				(61),
		Software			(62),
		Android				(63),
		iOS					(64),
		WindowsMobile		(65),
		macOS				(66),
		Windows				(67),
		Antivirus			(68),
		Plugins				(69),
		Utilitarios			(70),
		Apps				(71),
		RVRA				(72),
		Linux				(73),
		Infra				(74),
		Computacaonanuvem	(75),
		Virtualizacao		(76),
		Telecom				(77),
		DataCenter			(78),
		Mercado				(80),
		Empreendedorismo	(81),
		Startup				(82),
		ECommerce			(83),
		Resultadosfinanceiros(84),
		Negocios			(85),
		BolsadeValores		(88),
		Publicidade			(89),
		Juridico			(90),
		Gestao				(91),
		BusinessIntelligence(92),
		Marketing			(93),
		Lideranca			(94),
		Carreira			(95),
		Empregos			(96),
		Cursos				(97),
		Governo				(98),
		Canaltech			(99),
		BigData				(101),
		InteligenciaArtificial(103),
		Futurecom			 (106),
		GMIC				 (108),
		Criptomoedas		 (110),
		MWC					 (112),
		Blockchain			 (114),
		BlackFriday	 		(115),
		GeekCity			(119),
		Educacao			(120),
		Veiculos			(121),
		VeiculosAutonomos	(122),
		Avioes				(123),
		MobilidadeUrbana	(124);

		private int value;

		private CategoriasCanaltech(int value) {
			this.value = value;
		}

		/**
		 * Scans every constant in turn and returns the name of the match, so 34 gives "Inovacao".
		 * Returns null when no constant has that number.
		 */
		public static String getEnumByValue(int value) {
			for (CategoriasCanaltech category : values()) {
				if (category.value == value) return category.name();
			}
			return null;
		}
	}

	/**
	 * The local folder for a category is the base path plus "/CTECH" plus the enum name, so 34
	 * gives ".../CTECHInovacao", which matches FOLDER.INOVACAO. A number with no constant appends
	 * the text "null".
	 */
	public static String GetSaveFolder(int id)
	{
		String sub = DEFS.PATH_CANALTECH_BASE;
		sub+="/CTECH";
		sub+=CategoriasCanaltech.getEnumByValue(id);
		return sub;
	}

	/**
	 * Uses the same naming as GetSaveFolder, but under the plugin download URL, so the server and
	 * local folder names stay in step.
	 */
	public static String GetServerFolderUrl(int id)
	{
		String sub = DEFS.DOWNLOAD_PLUGIN_URL + "Canaltech/CTECH";
		sub+=CategoriasCanaltech.getEnumByValue(id);
		return sub;
	}

	/**
	 * Gson fills these fields from each object of the feed's "item" array, matching by field name.
	 */
	public class NodeJSON
	{
		public String title;
		public String description;
		public String image;
		public String category;

		public String GetTitle() { return title;}
		public String GetDescription() { return description;}
		public String GetImage() { return image;}
		public String GetCategory() { return category;}

		/**
		 * Percent-encodes characters that would break the query string built in GetParameters. "%"
		 * goes first so that the "%26" and "%23" added afterwards are not encoded again. "&amp;"
		 * goes before "&" so the entity becomes a single "%26" rather than "%26amp;". Example: "A
		 * & B #1" becomes "A %26 B %231". A null title or description throws here, and
		 * GetParameters catches it.
		 */
		public void FixParameter()
		{
			title = title.replace("%", "%25"); description = description.replace("%", "%25");
			title = title.replace("&amp;", "%26"); description = description.replace("&amp;", "%26");
			title = title.replace("&", "%26"); description = description.replace("&", "%26");
			title = title.replace("#", "%23"); description = description.replace("#", "%23");
		}
	}

	/**
	 * Returns one built page URL for the category, chosen at random, or null if anything throws.
	 */
	public String GetParameters(int ID, boolean chDiff)
	{
		try
		{
			// Without contents.json nothing is rebuilt, and an earlier list for the category is
			// still served.
			if (new File(GetSaveFolder(ID), CanalTech.JSON_FILENAME).exists())
			{
				// Rebuilds when a fresh download is flagged for this category, when the category
				// was never marked built, or when its cached list is missing or empty. Otherwise
				// the cached list is reused and the file is not read.
				if (Plugin.getInstance().ContainsPluginDownloaded(DEFS.TIPO_PLUGIN_TVPLAYER.CANALTECH, DEFS.TIPO_MIDIA_ID.PLUGINS_TVPLAYER, ID)
						|| (!Plugin.getInstance().ContainsPluginBuilt(DEFS.TIPO_PLUGIN_TVPLAYER.CANALTECH, DEFS.TIPO_MIDIA_ID.PLUGINS_TVPLAYER, ID)
						|| parameters.get(ID) == null
						|| parameters.get(ID).size() == 0))
				{
					String json = Utils.ReadDataLocalSB(GetSaveFolder(ID), CanalTech.JSON_FILENAME);
					// An empty file or a bare "[]" leaves the cache and flags untouched. A
					// top-level value that is not a JSON object throws on the cast below and is
					// logged.
					if (!TextUtils.isEmpty(json) && !json.equals("[]"))
					{
						Gson gson = new Gson();
						JsonObject jsonObject = (JsonObject) JsonParser.parseString(json);
						JsonArray jsonTree = jsonObject.getAsJsonArray("item");

						Type nodeListType = new TypeToken<ArrayList<NodeJSON>>(){}.getType();
						ArrayList<NodeJSON> nodes = gson.fromJson(jsonTree, nodeListType);
						// With no items the old list stays and the flags are not changed, so the
						// next call tries again.
						if (nodes != null && nodes.size() > 0)
						{
							ArrayList<String> arrUrls = new ArrayList<>();
							for (NodeJSON node : nodes)
							{
								if (node.GetImage() != null) {
									File theFile = new File(GetSaveFolder(ID), node.GetImage());
									// Missing image files and files of 5000 bytes or less are
									// skipped, so their items never reach the list.
									if (theFile.exists() && theFile.length() > 5000) {
										node.FixParameter();
										// Each kept item becomes a query string with titulo, texto
										// and imagem. Only the title and text pass through
										// FixParameter; the image path is appended as it is.
										String sub = "file:///android_asset/PluginRSS/new_plugin.html?" + "&";
										sub += "titulo=" + node.GetTitle() + "&";
										sub += "texto=" + node.GetDescription() + "&";
										sub += "imagem=file://" + GetSaveFolder(ID) + "/" + node.GetImage();
										arrUrls.add(sub);
									}
								}
							}
							// The list is replaced even when no item passed the image check. The
							// downloaded flag is then cleared and the built flag set, so later
							// calls reuse the list until the next download.
							parameters.put(ID, arrUrls);
							Plugin.getInstance().RemovePluginDownloaded(DEFS.TIPO_PLUGIN_TVPLAYER.CANALTECH, DEFS.TIPO_MIDIA_ID.PLUGINS_TVPLAYER, ID);
							Plugin.getInstance().AddPluginBuilt(DEFS.TIPO_PLUGIN_TVPLAYER.CANALTECH, DEFS.TIPO_MIDIA_ID.PLUGINS_TVPLAYER, ID);
						}
					}
				}
			}

			// When the category has no usable items, this falls back to the page with an empty
			// titulo.
			if (parameters.get(ID) != null && parameters.get(ID).size() > 0)
			{
				int rand = Utils.randInt(0, parameters.get(ID).size() - 1);
				return parameters.get(ID).get(rand);
			}
			else return "file:///android_asset/PluginRSS/new_plugin.html?" + "titulo=";
		}
		catch (Exception e)
		{
			Utils.SaveExceptionLog("ReadJSON", e);
		}
		return null;
	}
}
