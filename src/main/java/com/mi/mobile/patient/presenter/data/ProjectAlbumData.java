/*
 * Mutable album entry filled by setters. type is set but not read here, and each entry carries
 * whichever of fileData or videoUrl its kind uses.
 */
package com.mi.mobile.patient.presenter.data;

/**
 * 互助项目相册项：图片（fileData）或视频（videoUrl）
 */
public class ProjectAlbumData {
	private int type;
	private String videoUrl;
	private FileData fileData;
	private String title;

	public void setType(int type) {
		this.type = type;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public FileData getFileData() {
		return fileData;
	}

	public void setFileData(FileData fileData) {
		this.fileData = fileData;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
