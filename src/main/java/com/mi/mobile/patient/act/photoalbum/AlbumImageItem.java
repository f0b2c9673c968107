/*
 * Serializable record of one album image: thumbnail and original paths, id, selection flag.
 */
package com.mi.mobile.patient.act.photoalbum;

import java.io.Serializable;

public class AlbumImageItem implements Serializable{
	public String thumbnailPath;		//缩略图URL 
	public String imagePath;		//原始图URL
	public String imageId;		//原始图ID
	public boolean isSelected = false;
}
