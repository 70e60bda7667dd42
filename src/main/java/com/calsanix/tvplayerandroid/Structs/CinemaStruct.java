/*
 * Plain holder of film listing text fields, each starting as empty text rather than null.
 */
package com.calsanix.tvplayerandroid.Structs;

public class CinemaStruct {
	
	public String nome = "";
	public String nota = "";
	public String sinopse = "";
	public String genero = "";
	public String direcao = "";
	public String data = "";
	public String duracao = "";
	public String classificacao = "";
	public String imagem = "";
	public String fundo = "";		

}
