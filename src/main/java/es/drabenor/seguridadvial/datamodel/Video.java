/*
 * Mutable holder for one training video, filled field by field by DownloaderHelper.videoList from
 * the server's JSON, with four independent strings and no checks on them.
 */
package es.drabenor.seguridadvial.datamodel;

/**
 * Training item: title, subtitle, thumbnail URL and video URL.
 */
public class Video {
	private String text = null;
	private String subtext = null;
	private String imageUrl = null;
	private String videoUrl = null;

	/**
	 * No-argument constructor: every field stays null until its setter runs, which
	 * DownloaderHelper.videoList does for all four.
	 */
	public Video() {

	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getSubtext() {
		return subtext;
	}

	public void setSubtext(String subtext) {
		this.subtext = subtext;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
}
