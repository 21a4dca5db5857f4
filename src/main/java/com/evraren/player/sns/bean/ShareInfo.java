package com.evraren.player.sns.bean;

import java.io.Serializable;

/**
 * What to share and where to (SNSType, see ISNSShareManager).
 */
public class ShareInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public int SNSType;

	public int comeFrom;

	public int countID;

	public String title;

	public String text;

	public String titleUrl;

	public String imageUrl;

	public String imagePath;

	public String videoUrl;

	public String site;

	public String siteUrl;

	/** Comma-separated platforms the page allows, empty for all. */
	public String supportPlatform;

	public ShareInfo(int SNSType) {
		this.SNSType = SNSType;
	}
}
