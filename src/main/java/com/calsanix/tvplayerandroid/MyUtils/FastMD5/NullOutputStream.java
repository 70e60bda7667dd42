package com.calsanix.tvplayerandroid.MyUtils.FastMD5;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A writable stream that swallows up all data passed to it.
 */
public class NullOutputStream extends OutputStream {
	
	/**
	 * Once set, it is never cleared. close may be called repeatedly, and every later write or
	 * flush throws IOException.
	 */
	private boolean closed = false;

	private void _throwClosed() throws IOException {
		throw new IOException("This OutputStream has been closed");
	}
	
	/**
	 * Close this OutputStream, subsequent calls to write will throw an IOException
	 */
	public void close() {
		closed = true;
	}
	
	/*
	 * Does nothing
	 * @throws  IOException  if this OutputStream has been closed
	 */
	public void flush() throws IOException {
		if( closed ) {
			_throwClosed();
		}
	}
	
	/**
	 * Swallows up the given byte.
	 * @throws  IOException  if this OutputStream has been closed
	 */
	public void write(int b) throws IOException {
		// While open, the byte is discarded without being stored or counted.
		if( closed ) {
			_throwClosed();
		}
	}
	
	/**
	 * Swallows up the given bytes.
	 * @throws  IOException  if this OutputStream has been closed
	 */
	public void write(byte[] buf) throws IOException {
		if( closed ) {
			_throwClosed();
		} 
	}
	
	/**
	 * Swallows up the given bytes.
	 * @throws  IOException  if this OutputStream has been closed
	 */
	public void write(byte[] buf, int off, int len) throws IOException {
		if( closed ) {
			_throwClosed();
		}
	}
}
