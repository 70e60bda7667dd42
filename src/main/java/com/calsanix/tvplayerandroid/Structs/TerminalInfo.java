/*
 * Holds a terminal's settings and can dump them to a local text file for inspection.
 */
package com.calsanix.tvplayerandroid.Structs;

import com.calsanix.tvplayerandroid.MyUtils.DEFS;
import com.calsanix.tvplayerandroid.MyUtils.Utils;

public class TerminalInfo {
	public String Alias;
	public boolean LicencaAtiva;
	public boolean ActivationEnabled;
	public String HardwareID;
	public int CidadeInpeID;
	public boolean Volume;
	public String ServerBase;
	public int TempoKeepAlive;
	public int TempoRecuperaProgramacao;
	public String LoteriaNome;
	public boolean AnimacaoAndroid;
	public String RSSChannel;
	public int AnoCorrente;
	public boolean VerificarAtualizacao;
	public boolean APIPlayer;
	public int FundoCotBolsa;
	public int FundoCotCambio;
	public int ID;
	
	public void DebugAll() {
		String pathBase = DEFS.PATH_BASE;
		String fileName = "selectTerminal_object.txt";
		// Writes one value per line in the order given here, which puts AnoCorrente last and
		// leaves out ID. Readers of the file must follow this order rather than the field order.
		String stringToWrite = Alias + "\n" + LicencaAtiva + "\n" + ActivationEnabled + "\n" + HardwareID + "\n" +
				CidadeInpeID + "\n" + Volume + "\n" + ServerBase + "\n" + TempoKeepAlive + "\n" + TempoRecuperaProgramacao + "\n" +
				LoteriaNome + "\n" + AnimacaoAndroid + "\n" + RSSChannel + "\n" +  VerificarAtualizacao + "\n" +
				APIPlayer + "\n" + FundoCotBolsa + "\n" + FundoCotCambio + "\n" + AnoCorrente;
		// Saves under DEFS.PATH_BASE with the fixed name selectTerminal_object.txt.
		Utils.SaveDataLocal(pathBase, stringToWrite, fileName);
	}
}
