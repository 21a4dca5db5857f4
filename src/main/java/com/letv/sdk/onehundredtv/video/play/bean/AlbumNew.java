package com.letv.sdk.onehundredtv.video.play.bean;

import com.letv.http.bean.LetvBaseBean;

public class AlbumNew implements LetvBaseBean {
	private String subCategory;
	private String releaseDate;
	private String area;
	private int episode;
	private String directory;
	private String starring;

	public String getSubCategory() {
		return subCategory;
	}

	public String getReleaseDate() {
		return releaseDate;
	}

	public String getArea() {
		return area;
	}

	public int getEpisode() {
		return episode;
	}

	public String getDirectory() {
		return directory;
	}

	public String getStarring() {
		return starring;
	}
}
