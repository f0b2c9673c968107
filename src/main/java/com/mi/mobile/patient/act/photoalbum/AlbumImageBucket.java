/*
 * Holds one named album bucket: its image count and image items.
 */
package com.mi.mobile.patient.act.photoalbum;

import java.util.List;

public class AlbumImageBucket {
	public String bucketName = null;
	public int count = 0;
	public List<AlbumImageItem> imageList;
}
