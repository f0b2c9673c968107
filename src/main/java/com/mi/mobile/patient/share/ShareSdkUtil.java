/*
 * Shares a ShareModel to one social platform through ShareSDK. share must run first on each use:
 * it initializes the SDK, copies the model into mShareParams, then picks a branch by an exact,
 * case-sensitive match on typeName. An unmatched name shares nothing. The QZone and QQ branches
 * build fresh parameter objects from mShareParams, while the WeChat and Weibo branches send
 * mShareParams itself. Each branch attaches a new SharePlatformActionListener named after its
 * platform, which reports the outcome.
 */
package com.mi.mobile.patient.share;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.mi.mobile.patient.utils.StringUtil;

public class ShareSdkUtil {
	private Context mContext;
	
	private Platform.ShareParams mShareParams;

	/**
	 * 初始化第三方平台分享
	 * @param context
	 * @param typeName
	 * @param mShareModel
	 */
	public void share(Context context, String typeName,ShareModel mShareModel){
		this.mContext = context;
		
		ShareSDK.initSDK(mContext);
		// A null model leaves mShareParams as an earlier call set it, or null if there was none,
		// and the branches below still read it.
		initShareParams(mShareModel);
		
		if ("Qzone".equals(typeName)) {
			qzoneShare();

		} else if ("WechatMoments".equals(typeName)) {

			// 微信朋友圈
			Platform circle = ShareSDK.getPlatform(mContext,
					WechatMoments.NAME);
			circle.setPlatformActionListener(new SharePlatformActionListener(
					mContext, WechatMoments.NAME));
			circle.share(mShareParams);

		} else if ("sinaWeibo".equals(typeName)) {

			// 新浪微博
			Platform sinaweibo = ShareSDK.getPlatform(mContext,
					SinaWeibo.NAME);
			sinaweibo.setPlatformActionListener(new SharePlatformActionListener(
					mContext, SinaWeibo.NAME));
			// Weibo gets text built from the link when the model has none. For example, empty text
			// with url u becomes "[分享链接]u".
			if(StringUtil.isEmpty(mShareParams.getText())){
				mShareParams.setText("[分享链接]"+mShareParams.getUrl());
			}
			sinaweibo.share(mShareParams);

		} else if ("QQ".equals(typeName)) {

			// QQ
			qqShare();

		}  else if ("Wechat".equals(typeName)) {

			// 微信好友
			Platform circle = ShareSDK.getPlatform(mContext,
					Wechat.NAME);
			circle.setPlatformActionListener(new SharePlatformActionListener(
					mContext, Wechat.NAME));
			circle.share(mShareParams);

		}
	}

	
	public void initShareParams(ShareModel mShareModel){
		if(mShareModel!=null) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(1);
		sp.setShareType(4);
		sp.setTitle(mShareModel.getTitle());
		sp.setText(mShareModel.getText());
		sp.setUrl(mShareModel.getUrl());
		sp.setImageUrl(mShareModel.getImageUrl());
		this.mShareParams = sp;
		}
	}
	
	/**
	 * QZone分享
	 */
	private void qzoneShare() {
		Platform.ShareParams sp = new Platform.ShareParams();
		// The title loses its spaces. A title of 200 or more characters is cut to its first 190,
		// so a 250-character title becomes 190 characters while one of 199 stays whole.
		if(StringUtil.isEmpty(mShareParams.getTitle())){
			sp.setTitle("来自示例应用的分享");
		}else {
			String correntTitle = StringUtil.removeChar(mShareParams.getTitle(),' ');
			if(correntTitle.length() >= 200){
				sp.setTitle(correntTitle.substring(0,190));
			}else{
				sp.setTitle(correntTitle);
			}
		}
		sp.setTitleUrl(mShareParams.getUrl());
		// Empty text falls back to the original title, with its spaces kept. Text of 600 or more
		// characters is then cut to 590.
		if(StringUtil.isEmpty(mShareParams.getText())){
			sp.setText(mShareParams.getTitle());
		}else{
			sp.setText(mShareParams.getText());
		}
		if(sp.getText() != null && (sp.getText().length() >= 600)){
			sp.setText(sp.getText().substring(0,590));
		}
		sp.setImageUrl(mShareParams.getImageUrl());
		sp.setComment("我对此分享内容的评论");
		sp.setSite("示例应用");
		sp.setSiteUrl("www.share-site.example");
		Platform qzone = ShareSDK.getPlatform(mContext, "QZone");
		qzone.setPlatformActionListener(new SharePlatformActionListener(
				mContext, "QZone"));
		qzone.share(sp);
	}

	/**
	 * QQ分享
	 */
	private void qqShare() {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(mShareParams.getTitle());
		sp.setTitleUrl(mShareParams.getUrl());
		sp.setText(mShareParams.getText());
		sp.setImageUrl(mShareParams.getImageUrl());
		sp.setComment("我对此分享内容的评论");
		sp.setSite(mShareParams.getTitle());
		sp.setSiteUrl(mShareParams.getUrl());
		Platform qq = ShareSDK.getPlatform(mContext, "QQ");
		qq.setPlatformActionListener(new SharePlatformActionListener(mContext,
				"QQ"));
		qq.share(sp);
	}
	
	/**
	 * 短信分享
	 */
	private void shortMessageShare() {
		// Builds an SMS share whose text joins the model text and url. Like qzoneShare, it reads
		// mShareParams, so share must have run first.
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setAddress("");
		sp.setText(mShareParams.getText() + "这是网址《"
				+ mShareParams.getUrl() + "》很给力哦！");
		Platform circle = ShareSDK.getPlatform(mContext, "ShortMessage");
		circle.setPlatformActionListener(new SharePlatformActionListener(
				mContext, "ShortMessage"));
		circle.share(sp);
	}
}
