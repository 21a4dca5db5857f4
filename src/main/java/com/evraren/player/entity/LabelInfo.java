/*
 * Plain holder for a label's id, name, type, URL and three flag strings.
 */
package com.evraren.player.entity;

public class LabelInfo {
    public String id;
    public String name;
    public String type;
    public String url;
    public String custom;
    public String isshow;
    public String isnew;
    
	public LabelInfo(){
		
	}
	/**
	 * Trims each argument, so any null argument throws NullPointerException; the no-argument
	 * constructor leaves every field null.
	 */
	public LabelInfo(String id, String name, String type, String url, String custom, String isshow, String isnew) {
		super();
		this.id = id.trim();
		this.name = name.trim();
		this.type = type.trim();
		this.url = url.trim();
		this.custom = custom.trim();
		this.isshow = isshow.trim();
		this.isnew = isnew.trim();
	}
	@Override
	public String toString() {
		// Shows only id, name, custom and isshow.
		return "LabelInfo [id=" + id + ", name=" + name + ", custom=" + custom + ", isshow=" + isshow + "]";
	}


	
}
