/*
 * Holds a running MD5 computation: the four-word chaining state, the byte count and a 64-byte
 * block buffer. The copy constructor copies into new arrays, so later changes to either object
 * never affect the other.
 */
package com.calsanix.tvplayerandroid.MyUtils.FastMD5;

class MD5State {
	public MD5State() {
		state = new int[4];
		
		state[0] = 0x67452301;
		state[1] = 0xefcdab89;
		state[2] = 0x98badcfe;
		state[3] = 0x10325476;

		count = 0L;

		buffer = new byte[64];
	}

	public MD5State (MD5State from) {
		this();
		for (int i = 0; i < buffer.length; i++)
			buffer[i] = from.buffer[i];

		for (int i = 0; i < state.length; i++)
			state[i] = from.state[i];

		count = from.count;
	}

	public int state[];
	public long count;
	public byte buffer[];
}
