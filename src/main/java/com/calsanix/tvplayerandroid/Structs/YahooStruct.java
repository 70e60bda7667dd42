/*
 * Holds a type string, a model number and an ID, with no behavior.
 */
package com.calsanix.tvplayerandroid.Structs;

public class YahooStruct {
	public String tipo;
	public int modelo;
	public int ID;
}
