/*
 * Holds lottery result text fields, all starting as empty text rather than null.
 */
package com.calsanix.tvplayerandroid.Structs;

public class LoteriaStruct {

	public String acumulada = "";
	public String dataProximo = "";
	public String concurso = "";
	public String premio = "";
	public String timeCoracao = "";
	public String numeros = "";
	public String bilhete = "";
	public String valor = "";
	public String time = "";
	public String placar = "";
	public String lotogol = "";
	public String mesSorte = "";
	
	/**
	 * Drops the final character of numeros, so "01-02-" becomes "01-02"; an empty value is left as
	 * is.
	 */
	public void FixNumberLastChar() {
		if(numeros.length()>0)
			numeros = numeros.substring(0, numeros.length()-1);
	}

}
