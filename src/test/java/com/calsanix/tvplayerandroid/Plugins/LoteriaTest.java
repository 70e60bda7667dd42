/*
 * Checks the lottery pages Plugin builds from Loterias/data.xml. Each test writes one XML with a
 * draw for every game and records a download with AddPluginDownloaded. It then asks
 * GetPluginParameters for each game's plugin id and checks the asset URL and its query values. The
 * second test writes a new draw number and expects every game to show it. So nothing read from the
 * first file may outlive a new download.
 */
package com.calsanix.tvplayerandroid.Plugins;

import static org.junit.Assert.assertFalse;

import com.calsanix.tvplayerandroid.MyUtils.DEFS;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The lottery games, all read from the one Loterias/data.xml. */
@RunWith(RobolectricTestRunner.class)
public class LoteriaTest extends PluginFixture {

    @Before
    public void Loterica() {
        // These DEFS fields are static, so they are set again before each test to point at that
        // test's own temp folder.
        DEFS.PATH_LOTERIA = Pasta("Loterias");
        DEFS.TERMINAL_LOTERIA_NOME = "Casa da Sorte";
    }

    /**
     * Writes the same draw number into every game, so one value can be checked across all pages.
     * It then records a download under id 123123; each call records it again.
     */
    private void Baixado(String concurso) throws Exception {
        Salvar(DEFS.PATH_LOTERIA, "data.xml", "<loterias><megasena><concurso>" + concurso + "</concurso><data_proximo>04/05</data_proximo>"
                + "<premio>R$ 3 milhões</premio><acumulada>sim</acumulada><numeros>05</numeros><numeros>12</numeros><numeros>33</numeros></megasena>"
                + "<federal><concurso>" + concurso + "</concurso><bilhete1>012345</bilhete1><valor1>500.000</valor1><bilhete2>054321</bilhete2>"
                + "<valor2>27.000</valor2></federal><lotogol><concurso>" + concurso + "</concurso><time1>S&#227;o Paulo</time1><time2>Vasco</time2>"
                + "<placar1>1</placar1><placar2>2</placar2><data>01/05</data></lotogol><diadesorte><concurso>" + concurso + "</concurso>"
                + "<numeros>7</numeros><mes_da_sorte>Maio</mes_da_sorte></diadesorte><supersete><concurso>" + concurso + "</concurso>"
                + "<numeros>4</numeros></supersete><quina><concurso>" + concurso + "</concurso><premio>R$ 700 mil</premio><acumulada></acumulada>"
                + "</quina></loterias>");
        Plugin.getInstance().AddPluginDownloaded(123123);
    }

    @Test
    public void EachGameGivesItsPageWithItsResult() throws Exception {
        Baixado("2700");
        Plugin plugin = Plugin.getInstance();
        // The three numeros elements join as numbers=05,12,33. data_proximo is wrapped in
        // parentheses, and acumulada "sim" becomes acumulada=1.
        AssertPagina(plugin.GetPluginParameters(20391, 0, null), "megasena.html?numbers=05,12,33&dt=(04/05)&premio=R$ 3 milhões",
                "concurso=Concurso nº 2700", "loterica=Casa da Sorte", "acumulada=1");
        AssertPagina(plugin.GetPluginParameters(20387, 0, null), "federal.html?", "b1=012345&v1=500.000&b2=054321&v2=27.000&");
        // In data.xml the team name uses a numeric character reference, so this expects it decoded
        // to "São Paulo" before it enters the query.
        AssertPagina(plugin.GetPluginParameters(20389, 0, null), "lotogol.html?", "jogo1=São Paulo,Vasco,1,2,01/05&");
        AssertPagina(plugin.GetPluginParameters(124904, 0, null), "diadesorte.html?numbers=7&", "mesSorte=Maio");
        AssertPagina(plugin.GetPluginParameters(200464, 0, null), "supersete.html?numbers=4&");
        String quina = plugin.GetPluginParameters(20392, 0, null);
        AssertPagina(quina, "quina.html?", "premio=R$ 700 mil");
        // Quina's acumulada element is empty, and the test expects the parameter left out entirely
        // rather than sent blank.
        assertFalse(quina, quina.contains("acumulada"));
        // These games have no entry in this data.xml, so they are checked only for having their
        // page among the assets.
        for (String jogo : new String[] {"duplasena", "lotofacil", "timemania", "lotomania"})
            AssertAsset(jogo + ".html");
    }

    @Test
    public void NewDownloadRefreshesEveryGame() throws Exception {
        Baixado("2700");
        Plugin plugin = Plugin.getInstance();
        for (int id : new int[] {20391, 124904, 200464})
            AssertPagina(plugin.GetPluginParameters(id, 0, null), "Concurso nº 2700");

        // The draw changes from 2700 to 2701, and megasena, dia de sorte and super sete must each
        // show the new number.
        Baixado("2701");
        for (int id : new int[] {20391, 124904, 200464})
            AssertPagina(plugin.GetPluginParameters(id, 0, null), "Concurso nº 2701");
    }
}
