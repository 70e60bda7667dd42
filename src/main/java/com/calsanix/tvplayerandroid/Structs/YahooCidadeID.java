/*
 * Holds a single integer city id.
 */
package com.calsanix.tvplayerandroid.Structs;

public class YahooCidadeID {

	public int CidadeYahooID;
}
