package com.calsanix.tvplayerandroid.MyUtils.FastMD5;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An OutputStream that calculates the MD5 hash of all data written to it
 */
public class MD5OutputStream extends FilterOutputStream {
	
	private MD5 md5 = new MD5();
	
	public MD5OutputStream(OutputStream out) { 
		super(out);
	}
	
	/**
	 * Prints the hex hash, two spaces, then the file name. The data goes to NullOutputStream, so
	 * only the hash is computed.
	 */
	public static void main(String[] args) {
		try {
			MD5OutputStream fos = new MD5OutputStream(new NullOutputStream());
			InputStream is = new BufferedInputStream(new FileInputStream(args[0]));
			
			int bytesRead;
			byte[] buf = new byte[65536];
			while( (bytesRead = is.read(buf)) != -1 ) {
				fos.write(buf, 0, bytesRead);
			}
			System.out.println(MD5.asHex(fos.hash()) + "  " + args[0]);
			is.close();
			fos.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public MD5 getMD5() {
		return md5;
	}
	
	/**
	 * Returns the MD5 hash of all data written so far.
	 * @return  <code>byte[16]</code> containing the hash.
	 */
	public byte[] hash() {
		return md5.Final();
	}
	
	/**
	 * Writes the specified byte to this output stream and updates the MD5.
	 * @override write in class FilterOutputStream
	 */
	public void write(int b) throws IOException {
		// Forwarding first means a write that throws leaves the hash unchanged. The hash covers
		// only bytes the target accepted.
		out.write(b);
		md5.Update((byte)b);
	}
	
	/**
	 * Writes len bytes from the specified byte array starting at offset off to this
	 * output stream and updates the MD5 process.
	 * @override write in class FilterOutputStream
	 */
	public void write(byte[] b, int offset, int len) throws IOException {
		// FilterOutputStream routes write(byte[]) here, so whole-array writes are hashed exactly
		// once.
		out.write(b, offset, len);
		md5.Update(b, offset, len);
	}
}
