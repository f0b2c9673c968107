/*
 * A plain holder for one video's ID, title, duration, size and file path.
 */
package com.mi.mobile.patient.data;

public class VideoEntity {

	public int ID;
	public String title;
	public int duration;
	public int size;
	public String filePath;
	
	public VideoEntity(){
		
	}
}
