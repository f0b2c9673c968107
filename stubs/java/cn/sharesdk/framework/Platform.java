// Stand-in for ShareSDK: a share target. Nothing is sent; every share is reported to the listener as complete,
// on the main looper, with this platform.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
    private static final int ACTION_SHARE = 1;
    private final String mName;
    private PlatformActionListener mListener;

    Platform(String name) {
        mName = name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    /**
     * Each call also appends the name, title and URL to ShareSDK.SHARED for tests to read;
     * ShareSDK's own Platform keeps no such list.
     */
    public void share(ShareParams params) {
        ShareSDK.SHARED.add(mName + " " + params.getTitle() + " " + params.getUrl());
        final PlatformActionListener listener = mListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(Platform.this, ACTION_SHARE,
                    new HashMap<String, Object>()));
        }
    }

    public static class ShareParams {
        private int shareType;
        private String title, text, url, imageUrl, titleUrl, comment, site, siteUrl, address;

        public void setShareType(int shareType) { this.shareType = shareType; }
        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public String getText() { return text; }
        public void setText(String text) { this.text = text; }
        public String getUrl() { return url; }
        public void setUrl(String url) { this.url = url; }
        public String getImageUrl() { return imageUrl; }
        public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
        public void setTitleUrl(String titleUrl) { this.titleUrl = titleUrl; }
        public void setComment(String comment) { this.comment = comment; }
        public void setSite(String site) { this.site = site; }
        public void setSiteUrl(String siteUrl) { this.siteUrl = siteUrl; }
        public void setAddress(String address) { this.address = address; }
    }
}
