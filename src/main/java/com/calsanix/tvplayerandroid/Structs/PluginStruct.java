/*
 * Holds plugin text fields. FixParameter percent-escapes %, & and # in titulo, texto and
 * cabecalho, and leaves imagem untouched.
 */
package com.calsanix.tvplayerandroid.Structs;

public class PluginStruct {

	public String titulo = "";
	public String texto = "";
	public String imagem = "";
	public String cabecalho = "";
	
	public void FixParameter() {
		// % is escaped first so the %26 and %23 added below are not escaped again; for example,
		// "A&B #1" ends as "A%26B %231".
		titulo = titulo.replace("%", "%25");
		texto = texto.replace("%", "%25");
		cabecalho = cabecalho.replace("%", "%25");
		
		// &amp; goes before &, or it would become %26amp;.
		titulo = titulo.replace("&amp;", "%26");
		texto = texto.replace("&amp;", "%26");
		cabecalho = cabecalho.replace("&amp;", "%26");
		
		titulo = titulo.replace("&", "%26");
		texto = texto.replace("&", "%26");
		cabecalho = cabecalho.replace("&", "%26");
		
		titulo = titulo.replace("#", "%23");
		texto = texto.replace("#", "%23");
		cabecalho = cabecalho.replace("#", "%23");
	}

}
