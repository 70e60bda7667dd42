/*
 * Identifies a plugin by id, media type and param1; two instances are equal only when all three
 * match.
 */
package com.calsanix.tvplayerandroid.Structs;

public class PluginData {

	private int tipoMidiaID;
	private int param1;
	private String configuracao;
	private int id;
	
	public PluginData(int id, int tipoMidiaID, int param1) {
		this.id = id;
		this.tipoMidiaID = tipoMidiaID;
		this.param1 = param1;
	}
	
	/**
	 * Defaults tipoMidiaID to 1 and param1 to 0, so PluginData(5) equals PluginData(5, 1, 0).
	 */
	public PluginData(int id) {
		this.id = id;
		this.tipoMidiaID = 1;
		this.param1 = 0;
	}
	
	@Override
	public boolean equals(Object obj) {
		final PluginData otherObject = (PluginData) obj;
		if (id == otherObject.id && tipoMidiaID == otherObject.tipoMidiaID && param1 == otherObject.param1)
			return true;
		else
			return false;
	}
	
	public int ID() {
		return id;
	}
	
	public int Param1() {
		return param1;
	}
	
	public int TipoMidiaID() {
		return tipoMidiaID;
	}
}
