/*
 * Saves each data source's file in a fresh folder, points DEFS at it and compares the page URL the
 * plugin code builds with the values in the file. IDs 399, 594 and 595 go through
 * Plugin.GetPluginParameters; the others go through their own classes' static methods. After the
 * quote and exchange files are read, the process's open descriptors are scanned to require that
 * none is still open on them.
 */
package com.calsanix.tvplayerandroid.Plugins;

import static org.junit.Assert.assertEquals;

import com.calsanix.tvplayerandroid.MyUtils.DEFS;
import com.calsanix.tvplayerandroid.Plugins.WeatherYahoo.WeatherYahoo;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Weather and market pages: ClimaTempo, UOL quotes and exchange, HG Finance, weather, football. */
@RunWith(RobolectricTestRunner.class)
public class CotacoesClimaTest extends PluginFixture {

    @Test
    public void LegacyIdsGiveWeatherQuotesAndExchangeFromTheirFiles() throws Exception {
        DEFS.PATH_CLIMA_TEMPO = Pasta("ClimaTempo");
        // Two cidade entries give the first and second day. Their ico values lose the i prefix, so
        // i12 and i3 become ico1=12 and ico2=3.
        Salvar(DEFS.PATH_CLIMA_TEMPO, "data.xml", "<selo><cidade nome=\"Campinas\" data=\"01/05\" low=\"15\" high=\"27\" ico=\"i12\"/>"
                + "<cidade nome=\"Campinas\" data=\"02/05\" low=\"16\" high=\"28\" ico=\"i3\"/></selo>");
        Plugin.getInstance().AddPluginDownloaded(399);
        DEFS.PATH_UOL_BOLSA = Pasta("UOLBolsa");
        Salvar(DEFS.PATH_UOL_BOLSA, "data.xml", "<cotacoes><item><Nome>Bovespa</Nome><Data>01/05</Data><Variacao>-1,25%</Variacao></item>"
                + "<item><Nome>Japão</Nome><Data>30/04</Data><Variacao>0,50%</Variacao></item></cotacoes>");
        DEFS.PATH_UOL_CAMBIO = Pasta("UOLCambio");
        Salvar(DEFS.PATH_UOL_CAMBIO, "data.xml", "<cambio><item><Nome>Dolar comercial</Nome><Compra>5,01</Compra><Venda>5,02</Venda>"
                + "<Variacao>0,3</Variacao></item><item><Nome>Euro</Nome><Compra>5,40</Compra><Venda>5,45</Venda><Variacao>-0,1</Variacao></item></cambio>");

        Plugin plugin = Plugin.getInstance();
        AssertPagina(plugin.GetPluginParameters(399, 0, null), "plugin_tempo_sa.html?ico1=12&ico2=3&low1=15&low2=16&hi1=27&hi2=28&dt1=01/05&dt2=02/05&cidade=Campinas");
        // Bovespa fills the br values and Japão the jp values, with the % dropped from Variacao:
        // -1,25% becomes vbr=-1,25.
        AssertPagina(plugin.GetPluginParameters(594, 0, null), "vbr=-1,25&", "vjp=0,50&", "databr=01/05&", "datajp=30/04&");
        // Dolar comercial fills the dC prefix and Euro the e prefix. Compra, Venda and Variacao
        // become the C, V and Vr suffixes.
        AssertPagina(plugin.GetPluginParameters(595, 0, null), "dCC=5,01&dCV=5,02&dCVr=0,3&", "eC=5,40&eV=5,45&eVr=-0,1&");
        assertEquals(0, Abertos(DEFS.PATH_UOL_BOLSA) + Abertos(DEFS.PATH_UOL_CAMBIO));
    }

    /** Descriptors this process still holds open on files of the folder. */
    private static long Abertos(String pasta) throws IOException {
        // Each entry in /proc/self/fd is a link to a file the process holds open, which ties this
        // check to Linux. Links are compared with the folder's real path, because the temporary
        // path may run through symlinks. Entries that cannot be read count as not open.
        try (Stream<Path> abertos = Files.list(Paths.get("/proc/self/fd"))) {
            return abertos.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).startsWith(Paths.get(pasta).toRealPath());
                } catch (IOException e) {
                    return false;
                }
            }).count();
        }
    }

    @Test
    public void PlayerCallsGiveHgFinanceWeatherAndFootballPages() throws Exception {
        DEFS.PATH_PLUGIN_TVPLAYER_HG_CAMBIO_COTACAO = Pasta("HGFinance");
        Salvar(DEFS.PATH_PLUGIN_TVPLAYER_HG_CAMBIO_COTACAO, "contents.json", "{\"results\":{\"currencies\":{"
                + "\"USD\":{\"buy\":5.1234,\"variation\":0.5},\"EUR\":{\"buy\":5.5,\"variation\":-0.25},\"GBP\":{\"buy\":6.4,\"variation\":0},"
                + "\"ARS\":{\"buy\":0.006,\"variation\":1},\"BTC\":{\"buy\":310000.5,\"variation\":2.5}},"
                + "\"stocks\":{\"IBOVESPA\":{\"variation\":1.2},\"NASDAQ\":{\"variation\":-0.8},\"CAC\":{\"variation\":0.1},\"NIKKEI\":{\"variation\":0.33}}}}");
        // Buy prices and variations get three decimals, a comma for decimals and a dot for
        // thousands: 5.1234 gives 5,123 and 310000.5 gives 310.000,500.
        AssertPagina(HGCambioCotacao.GetPluginParameters(13), "cambio.html?cdolar=5,123&dolar=0,500&ceuro=5,500&euro=-0,250", "cbitcoin=310.000,500&bitcoin=2,500");
        // Stock variations get two decimals instead, 1.2 giving 1,20. They are listed nikkei,
        // bovespa, cac, nasdaq, whatever the JSON order.
        AssertPagina(HGCambioCotacao.GetPluginParameters(12), "cotacao.html?nikkei=0,33&bovespa=1,20&cac=0,10&nasdaq=-0,80");

        DEFS.PATH_CLIMA_TEMPO = Pasta("ClimaTempo");
        // WeatherID is static, so it is cleared before adding the one location whose file, named
        // by that ID, is saved next.
        DEFS.WeatherID.clear();
        DEFS.WeatherID.add(455827);
        Salvar(DEFS.PATH_CLIMA_TEMPO, "455827", "{\"location\":{\"city\":\"Campinas\",\"region\":\"SP\",\"country\":\"Brasil\","
                + "\"timezone_id\":\"America/Sao_Paulo\"},\"current_observation\":{\"condition\":{\"code\":\"32\",\"text\":\"Sunny\",\"temperature\":\"80\"}},"
                + "\"forecasts\":[{\"date\":\"1714564800\",\"code\":\"32\",\"high\":\"77\",\"low\":\"50\",\"text\":\"Sunny\"}]}");
        // Temperatures are converted from Fahrenheit: 77 gives (77−32)×5/9 = 25 and 50 gives 10.
        // The condition text Sunny is shown as Ensolarado.
        AssertPagina(WeatherYahoo.GetPluginParameters(null), "clima4d.html?yc=32,&cidade=Campinas, SP&dt=05/01/2024,&max=25,&min=10,&clima=Ensolarado,");

        DEFS.PATH_PLUGIN_TVPLAYER_FUTEBOL = Pasta("Football");
        // comp and type come from ConfigPlugin, and qtd comes from the terminal's clScorersQtd
        // setting.
        String futebol = Futebol.GetPluginParameters(11, "{\"ConfigPlugin\":{\"Competition\":\"CL\",\"Type\":\"scorers\"},\"ConfigTerminal\":{\"clScorersQtd\":\"7\"}}");
        assertEquals("file://" + DEFS.PATH_PLUGIN_TVPLAYER_FUTEBOL + "/football.html?comp=CL&type=scorers&qtd=7", futebol);
        AssertAsset("Futebol/football.html");
    }
}
