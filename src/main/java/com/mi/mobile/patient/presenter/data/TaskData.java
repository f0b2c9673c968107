/*
 * Mutable record of one item with an id, a title, an integer count, two boolean states and a web
 * URL, each passed through its getter and setter unchanged.
 */
package com.mi.mobile.patient.presenter.data;

public class TaskData {
    private String mRemoteId;

    public String getRemoteId() {
        return mRemoteId;
    }

    public void setRemoteId(String mRemoteId) {
        this.mRemoteId = mRemoteId;
    }

    private String mTitle;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    /**
     * Plain int defaulting to 0 with no range check, so negative values are stored as given.
     */
    private int mLoveBeanNum;

    public int getLoveBeanNum() {
        return mLoveBeanNum;
    }

    public void setLoveBeanNum(int mLoveBeanNum) {
        this.mLoveBeanNum = mLoveBeanNum;
    }

    /**
     * Both flags start false and are set independently; the class allows any combination of the
     * two.
     */
    private boolean isPicked;

    public boolean isPicked() {
        return isPicked;
    }

    public void setPicked(boolean isPicked) {
        this.isPicked = isPicked;
    }

    private boolean isFinished;

    public boolean isFinished() {
        return isFinished;
    }

    public void setFinished(boolean isFinished) {
        this.isFinished = isFinished;
    }

    private String mWebUrl;

    public String getWebUrl() {
        return mWebUrl;
    }

    public void setWebUrl(String mWebUrl) {
        this.mWebUrl = mWebUrl;
    }
}
