/*
 * Plain holder for one feature file: its name, source url, md5 value, local path and optional
 * loaded bytes, all public and mutable.
 */
package com.doodlemobile.gamecenter.storage;

public final class FeatureFile {
	public String name;
	public String url;
	public String md5;
	public String path;
	public byte[] content = null;
	
	public FeatureFile(String name, String url, String md5, String path, byte[] content){
		this.name = name;
		this.url = url;
		this.md5 = md5;
		this.path = path;
		this.content = content;
	}
}
