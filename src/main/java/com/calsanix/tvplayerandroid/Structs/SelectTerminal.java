/*
 * Plain data holder of one terminal's settings, with public fields only and no behavior.
 */
package com.calsanix.tvplayerandroid.Structs;

public class SelectTerminal {
	public String Alias;
	public boolean LicencaAtiva;
	public boolean ActivationEnabled;
	public String HardwareID;
	public int CidadeInpeID;
	public boolean Volume;
	public String ServerBase;
	public String LoteriaNome;
	public boolean AnimacaoAndroid;
	public String RSSChannel;
	public int OrientacaoVideo;
	public int TipoTelaBloqueioID;
	public String TelaBloqueio;
	public boolean BloqueioDoCliente;
	public String TemplateMensageiro;
	public String TipoTelaBloqueio;
	public int TempoInstagram;
	public boolean AlertaOffline;
	public int DuracaoTemplateBloqueio;
	/**
	 * A boxed Boolean, unlike the primitive flags, so it is null when no value was assigned, and
	 * unboxing it then throws.
	 */
	public Boolean Rendering;
	public boolean APIPlayer;
	public int TerminalTipoID;
	public boolean TerminalWhiteLabel;
	public String FundoCotBolsa;
	public String FundoCotCambio;
	public int WhiteLabelID;
	/**
	 * Also boxed, so it may be null.
	 */
	public Boolean AlertaSonoroMensageiro;
	public int AnoCorrente;
	public int ID;
	public boolean VerificarAtualizacao;
	public int GrupoTI;
}
