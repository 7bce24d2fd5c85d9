package es.drabenor.seguridadvial.datamodel;

/**
 * Category of training videos; its id is the key for DownloaderHelper.videoList.
 */
public class VideoCategory {
	/**
	 * DownloaderHelper.videoList sends it URL-encoded as the "categoria" query value.
	 */
	private String categoryId = null;
	private String name = null;

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
