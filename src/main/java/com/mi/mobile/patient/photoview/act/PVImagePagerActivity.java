package com.mi.mobile.patient.photoview.act;

/**
 * 旧包名的图片浏览界面，与 common.PVImagePagerActivity 相同（同样的 "image_urls"、"image_index"）。
 */
public class PVImagePagerActivity extends com.mi.mobile.patient.common.PVImagePagerActivity {
}
