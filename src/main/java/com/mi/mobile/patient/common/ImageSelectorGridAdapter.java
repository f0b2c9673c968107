/*
 * Shows the files chosen for a post as a grid, with one extra trailing "add" cell, and deletes an
 * item when its delete icon is tapped. Deleting also removes the item's matching entry from the
 * selected-path list (pictures) or the voice list (other types). setAllFileList must be called
 * before the grid asks for its count. When the static mLinkUrl is non-empty, every cell shows a
 * forward-link icon, and deleting clears mLinkUrl instead of removing files. After any delete,
 * refreshGridViewHeight resizes the grid and the adapter is notified.
 */
package com.mi.mobile.patient.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.presenter.data.FileData;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.utils.imageloader.AnimateFirstDisplayListener;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * 图片选择器的adapter
 */
public class ImageSelectorGridAdapter extends BaseAdapter {

    private List<FileData> mAllFileList;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    private Context mContext;

    private LayoutInflater inflater;

    private GridView mNoScrollgridview;

    /**
     * Local paths of the selected pictures, kept in step with picture items of mAllFileList on
     * delete.
     */
    private List<String> mSelectPath;

    /**
     * Voice items, matched to grid items by local path on delete.
     */
    private List<FileData> mVoiceList;

    /**
     * 判断是从外链接转发过来的
     */
    public static String mLinkUrl = "";

    /**
     * @param context
     * @param noScrollgridview 显示图片的 GridView
     */
    public ImageSelectorGridAdapter(Context context, GridView noScrollgridview) {
        mContext = context;
        mNoScrollgridview = noScrollgridview;
        inflater = LayoutInflater.from(context);
    }

    /**
     * The three lists are kept by reference, so deletes made here also change the caller's lists.
     */
    public void setAllFileList(List<FileData> fileList, List<FileData> voiceList, List<String> selectPath) {
        this.mAllFileList = fileList;
        this.mSelectPath = selectPath;
        this.mVoiceList = voiceList;
    }

    @Override
    public int getCount() {
        // One more than the file count, for the trailing add cell.
        return mAllFileList.size() + 1;
    }

    @Override
    public Object getItem(int arg0) {
        // getItem and getItemId return placeholders; getView reads mAllFileList directly by
        // position.
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A fresh layout is inflated on every call, so the holder set as tag is never reused.
        convertView = inflater.inflate(R.layout.album_item_published_grida, parent, false);

        ViewHolder holder = new ViewHolder();

        holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
        holder.delIv = (ImageView) convertView.findViewById(R.id.item_grida_image_del);

        convertView.setTag(holder);

        if (StringUtil.isEmpty(mLinkUrl)) {//若不是外界传递过来的，就执行下面操作
            if (position == mAllFileList.size()) {
                holder.image.setImageResource(com.mi.mobile.patient.R.drawable.icon_addpic_unfocused);
                holder.delIv.setVisibility(View.GONE);
                // With exactly 9 files the add cell is hidden, so no more can be added from the
                // grid.
                if (position == 9) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                holder.delIv.setVisibility(View.VISIBLE);
                // Type 0 is a picture; any other type shows the voice icon.
                if (mAllFileList.get(position).getType() == 0) {
                    // Server files go through the photo cache, then the image loader, both keyed
                    // by local path. Local files are decoded from disk by Picasso at 100 x 100
                    // with centre crop.
                    if (mAllFileList.get(position).isFromServer()) {
                        Bitmap bitmap = BaseApplication.photoHm.get(mAllFileList.get(position).getLocalPath());
                        if (bitmap != null)
                            holder.image.setImageBitmap(bitmap);
                        else
                            imageLoader.displayImage(mAllFileList.get(position).getLocalPath(), holder.image,
                                    DisplayImageOptionConfig.optionInfoImage(R.drawable.signin_local_gallry),
                                    new AnimateFirstDisplayListener());
                    } else {
                        Picasso.with(mContext).load(new File(mAllFileList.get(position).getLocalPath()))
                                .placeholder(R.drawable.default_image).resize(100, 100).centerCrop().into
                                (holder.image);
                    }
                } else {
                    holder.image.setImageResource(R.drawable.attach_voice);
                }
            }
        } else {
            // In link mode getCount is still size + 1, so every cell, including the last, shows
            // the link icon and a delete icon.
            holder.delIv.setVisibility(View.VISIBLE);
            holder.image.setImageResource(R.drawable.forward_link);
        }

        holder.delIv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    if (StringUtil.isEmpty(mLinkUrl)) {
                        if (mAllFileList.get(position).getType() == 0) {
                            FileData data = mAllFileList.get(position);
                            // If no selected path matches, picPos stays 0 and the first path is
                            // removed. If the list is empty, remove throws, the catch skips
                            // removing the grid item, and the grid is still refreshed.
                            int picPos = 0;
                            for (int i = 0; i < mSelectPath.size(); i++) {
                                if (data.getLocalPath() != null && data.getLocalPath().equals(mSelectPath.get(i))) {
                                    picPos = i;
                                    break;
                                }
                            }
                            mSelectPath.remove(picPos);
                        } else {
                            FileData data = mAllFileList.get(position);
                            int picPos = 0;
                            for (int i = 0; i < mVoiceList.size(); i++) {
                                if (data.getLocalPath() != null && data.getLocalPath().equals(mVoiceList.get(i).getLocalPath())) {
                                    picPos = i;
                                    break;
                                }
                            }
                            mVoiceList.remove(picPos);
                        }
                        // The grid item is removed last so that position stays valid for the
                        // lookups above.
                        mAllFileList.remove(position);
                    } else {
                        mLinkUrl = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The height is recomputed from the new file count before the grid redraws.
                refreshGridViewHeight();
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * 按条目数重新计算 GridView 的高度
     */
    public void refreshGridViewHeight() {
        int memberSize = mAllFileList.size();

        int maxHeight = 0;

        // The thresholds count files only, not the add cell: 0-3 files give 70dp, 4-7 give 145dp,
        // and 8 or more give 220dp.
        if (memberSize < 4) {
            maxHeight = dip2px(mContext, 70);
        } else if (memberSize < 8) {
            maxHeight = dip2px(mContext, 145);
        } else {
            maxHeight = dip2px(mContext, 220);
        }

        android.view.ViewGroup.LayoutParams layoutParams = mNoScrollgridview.getLayoutParams();
        layoutParams.height = maxHeight;
        mNoScrollgridview.setLayoutParams(layoutParams);
    }

    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 70dp at density 2.0 gives 140.5, which truncates
        // to 140.
        return (int) (dpValue * scale + 0.5f);
    }

    public class ViewHolder {
        public ImageView image;
        public ImageView delIv;
    }
}
