/*
 * Pairs an image name with its data held as a String; the constructor takes the name first.
 */
package com.calsanix.tvplayerandroid.Structs;

public class ThumbnailStruct {

	public String imageBytes;
	public String imageName;
	
	public ThumbnailStruct(String name, String bytes) {
		this.imageBytes = bytes;
		this.imageName = name;
	}
}
