/*
 * Shows attachments as square cells in a grid and opens or plays one when it is tapped. A cell
 * whose voice URL is empty shows a thumbnail, taken from the in-memory photo cache or loaded by
 * the image loader; any other cell shows a fixed voice icon. Tapping a picture opens
 * PVImagePagerActivity with the big URLs of every picture item and the index of the tapped one
 * among them. Tapping a voice cell stops the animation on the previously tapped voice view, then
 * starts playback on the new one. The voice view field carries that state from one tap to the
 * next.
 */
package com.mi.mobile.patient.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.presenter.data.FileData;
import com.mi.mobile.patient.service.PlayVoiceAsyncTask;
import com.mi.mobile.patient.utils.DensityUtil;
import com.mi.mobile.patient.utils.ScreenUtils;
import com.mi.mobile.patient.utils.imageloader.AnimateFirstDisplayListener;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 附件列表显示
 */
public class AttachGridAdapter extends BaseAdapter {

    private Context mContext;

    private List<FileData> mFileDatas;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Side length in pixels of every cell, computed once in the constructor.
     */
    private int imgWidth = 0;

    /**
     * Last voice cell that was tapped, kept so the next voice tap can stop its animation; null
     * until the first voice tap.
     */
    private ImageView voiceImageView;


    /**
     * 点击事件
     */
    private View.OnClickListener attachClickEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the position set in getView and indexes mFileDatas. For pictures it is
            // then remapped to the index within the picture-only list: for items [picture A,
            // voice, picture B], tapping B (position 2) ends with attachPos 1.
            int attachPos = (Integer) v.getTag();
            FileData file = mFileDatas.get(attachPos);
            if (TextUtils.isEmpty(file.getVoiceUrl())) {
                List<FileData> picList = getNonVoiceList();
                String[] urls = new String[picList.size()];
                for (int i = 0; i < picList.size(); i++) {
                    urls[i] = picList.get(i).getBigUrl();
                    // The loop does not break, so with duplicate big URLs the last match wins; a
                    // null big URL leaves attachPos at the full-list position.
                    if (file.getBigUrl() != null && file.getBigUrl().equals(picList.get(i).getBigUrl()))
                        attachPos = i;
                }
                Intent intent = new Intent(mContext, PVImagePagerActivity.class);
                intent.putExtra("image_urls", urls);
                intent.putExtra("image_index", attachPos);
                mContext.startActivity(intent);
            } else {
                //停止播放动画
                BaseApplication.getInstance().stopAnim(voiceImageView);
                // The new cell becomes the current voice view before playback starts, so the next
                // tap stops this one.
                voiceImageView = (ImageView) v;
                new PlayVoiceAsyncTask(voiceImageView).execute(new String[]{file.getVoiceUrl()});
            }
        }
    };

    /**
     * 附件Adapter 构造方法
     * @param context
     * @param fileDatas
     */
    public AttachGridAdapter(Context context, List<FileData> fileDatas) {
        this.mContext = context;
        this.mFileDatas = fileDatas;
        int screenWidth = ScreenUtils.getScreenWidth(mContext);
        // 100dp is held back and the rest is split into three. Example: a 1080 px screen at
        // density 3 gives 1080 - 300 = 780, so each cell is 260 px.
        int imgWidthAll = screenWidth - DensityUtil.dp2px(mContext, 100);
        imgWidth = imgWidthAll / 3;

    }

    @Override
    public int getCount() {
        return mFileDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mFileDatas.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AbsListView.LayoutParams mParams;
        // convertView is ignored, so every call builds a new ImageView.
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mParams = new AbsListView.LayoutParams(imgWidth, imgWidth);
        imageView.setLayoutParams(mParams);
        FileData fileData = (FileData) getItem(position);
        if (TextUtils.isEmpty(fileData.getVoiceUrl())) {
            // The photo cache is keyed by the mid-size URL; on a miss, the image loader fetches
            // the same URL with an empty-photo placeholder.
            Bitmap bitmap = BaseApplication.photoHm.get(fileData.getMidUrl());
            if (bitmap != null)
                imageView.setImageBitmap(bitmap);
            else
                imageLoader.displayImage(fileData.getMidUrl(), imageView, DisplayImageOptionConfig
                        .optionInfoImage(R.drawable.empty_photo), new AnimateFirstDisplayListener());
        } else {
            imageView.setImageResource(R.drawable.attach_voice);
        }
        // The click listener reads this tag back as the index into mFileDatas.
        imageView.setTag(position);
        imageView.setOnClickListener(attachClickEvent);
        return imageView;
    }

    /**
     * 获取 List<FileData>中 语音数据
     * @return 语音List
     */
    public List<FileData> getVoiceList() {
        // Returns null, not an empty list, when there are no files.
        List<FileData> list = null;
        if (mFileDatas != null && mFileDatas.size() != 0) {
            list = new ArrayList<FileData>();
            for (int i = 0; i < mFileDatas.size(); i++) {
                // A voice URL of 1 to 6 characters matches neither this list nor getNonVoiceList,
                // so such an item appears in neither.
                if (mFileDatas.get(i).getVoiceUrl() != null && !mFileDatas.get(i).getVoiceUrl().equals("") && mFileDatas
                        .get(i).getVoiceUrl().length() > 6) {
                    list.add(mFileDatas.get(i));
                }
            }
        }
        return list;
    }

    /**
     * 获取 List<FileData>中 图片数据
     * @return 图片List
     */
    public List<FileData> getNonVoiceList() {
        // Returns null when there are no files. The click handler calls this only after reading an
        // item, so there it is never null.
        List<FileData> list = null;
        if (mFileDatas != null && mFileDatas.size() != 0) {
            list = new ArrayList<FileData>();
            for (int i = 0; i < mFileDatas.size(); i++) {
                // This condition matches the TextUtils.isEmpty test used in onClick and getView,
                // so both split items in the same way.
                if (mFileDatas.get(i).getVoiceUrl() == null || mFileDatas.get(i).getVoiceUrl().equals("")) {
                    list.add(mFileDatas.get(i));
                }
            }
        }
        return list;
    }
}
