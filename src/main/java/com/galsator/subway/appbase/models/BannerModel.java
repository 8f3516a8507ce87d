/*
 * Holds two int fields and five String fields as a plain data object reached through getters and
 * setters, with no logic beyond resetting them.
 */
package com.galsator.subway.appbase.models;

public class BannerModel {
	
	int adid;
	int adsel;
	String title;
	String url;
	String img;
	String clkurl;
	String expurl;
	
	public BannerModel() {
		this.adid = 0;
		this.adsel = 0;
		this.title = null;
		this.url = null;
		this.img = null;
		this.clkurl = null;
		this.expurl = null;
		
		this.clearData();
	}
	
	/**
	 * Puts every field back to 0 or null, the same state the constructor leaves, so one instance
	 * can be reused instead of creating a new one.
	 */
	public void clearData() {
		this.adid = 0;
		this.adsel = 0;
		this.title = null;
		this.url = null;
		this.img = null;
		this.clkurl = null;
		this.expurl = null;
	}
	
	public int getAdid() {
		return adid;
	}

	public void setAdid(int adid) {
		this.adid = adid;
	}

	public int getAdsel() {
		return adsel;
	}

	public void setAdsel(int adsel) {
		this.adsel = adsel;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getClkurl() {
		return clkurl;
	}

	public void setClkurl(String clkurl) {
		this.clkurl = clkurl;
	}

	public String getExpurl() {
		return expurl;
	}

	public void setExpurl(String expurl) {
		this.expurl = expurl;
	}

}
