/*
 * Public-field record of a video's id, size, duration, title and path.
 */
package com.mi.mobile.patient.presenter.data;

public class VideoEntity{
	public int ID;
	public int size;
	public int duration;
	public String title;
	public String filePath;	
}
