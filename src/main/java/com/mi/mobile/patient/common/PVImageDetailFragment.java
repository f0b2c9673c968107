/*
 * Shows one image from a URL with zoom through PVPhotoViewAttacher. newInstance stores the URL in
 * the arguments, onCreate reads it back, and onCreateView builds the image view, the attacher and
 * the progress bar. onActivityCreated then fills the image from the photo cache or loads it,
 * showing progress and a toast on failure. Tapping the photo finishes the host activity.
 */
package com.mi.mobile.patient.common;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.mi.library.photoview.PVPhotoViewAttacher;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 缩放Fragment
 */
public class PVImageDetailFragment extends Fragment {
    private String mImageUrl; // 图片Url
    private ImageView mImageView; // 图片View
    private PVPhotoViewAttacher mAttacher; // 缩放框架
    private ProgressBar progressBar; // 加载进度条

    /**
     * 照片预览器
     */
    public static PVImageDetailFragment newInstance(String imageUrl) {
        final PVImageDetailFragment f = new PVImageDetailFragment();

        final Bundle args = new Bundle();
        // Kept in the arguments bundle, which Android restores when the fragment is re-created,
        // rather than in a field.
        args.putString("url", imageUrl);
        f.setArguments(args);

        return f;
    }

    /**
     * 照片预览器
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mImageUrl = getArguments() != null ? getArguments().getString("url") : null;
    }

    /**
     * 照片预览器
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //初始化控件
        final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        mImageView = (ImageView) v.findViewById(R.id.image);
        // The attacher is built here, before any image is set, because onActivityCreated calls
        // update on it.
        mAttacher = new PVPhotoViewAttacher(mImageView);

        // 图片点击效果
        mAttacher.setOnPhotoTapListener(new PVPhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                // A tap closes the whole host activity, not just this page.
                getActivity().finish();
            }
        });

        //进度条
        progressBar = (ProgressBar) v.findViewById(R.id.loading);

        return v;
    }

    /**
     * 照片预览器
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the views and the attacher already exist.
        Bitmap bitmap = BaseApplication.photoHm.get(mImageUrl);
        if (bitmap != null) {
            mImageView.setImageBitmap(bitmap);
            // The attacher is updated whenever the image changes, here and on load completion.
            mAttacher.update();
        } else {
            ImageLoader.getInstance().displayImage(mImageUrl, mImageView, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // Used for any failure type the switch does not list.
                    String message = "加载失败";
                    switch (failReason.getType()) {
                        case IO_ERROR:
                            message = "下载错误";
                            break;
                        case DECODING_ERROR:
                            message = "图片无法显示";
                            break;
                        case NETWORK_DENIED:
                            message = "网络有问题，无法下载";
                            break;
                        case OUT_OF_MEMORY:
                            message = "图片太大无法显示";
                            break;
                        case UNKNOWN:
                            message = "未知的错误";
                            break;
                    }
                    // The toast uses the application instance as its context.
                    Toast.makeText(BaseApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The progress bar is hidden on both completion and failure; cancellation is
                    // not overridden.
                    progressBar.setVisibility(View.GONE);
                    mAttacher.update();
                }
            });
        }
    }
}
