/*
 * Binds a list of CircleData to the rows of a list in PatientCircleActivity. Each row shows the
 * circle's name, member count, photo and a five-icon grade, plus either a join button or a
 * selection check box, chosen by PreferenceUtils.isShowGuide(). In check-box mode, taps add or
 * remove entries in the selection map shared with the activity, then ask the activity to refresh
 * its join button and redraw the list. In button mode, a joined circle opens its group chat. For a
 * circle not yet joined, a confirm dialog leads to joinCircle, which joins the chat group on a
 * worker thread and then starts JoinCircleAsyncTask on the UI thread to register the join with the
 * server. On success the item is marked joined and the list is redrawn.
 */
package com.mi.mobile.patient.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.mi.library.roundimage.RoundedImageView;
import com.mi.library.umeng.UmengUtil;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.chat.ChatActivity;
import com.mi.mobile.patient.act.chat.GroupCardActivity;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.presenter.api.FcommonApi;
import com.mi.mobile.patient.presenter.data.CircleData;
import com.mi.mobile.patient.utils.imageloader.AnimateFirstDisplayListener;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.mi.mobile.patient.view.dialog.CommonDialog;
import com.mi.mobile.patient.view.dialog.WaitingDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PatientCircleAdapter extends BaseAdapter {
	/**
	 * Caches a row's child views so findViewById runs only once per inflated row; recycled rows
	 * get the holder back from the view tag.
	 */
	static class ViewHolder{
		public RelativeLayout topRl;
		public RoundedImageView photoIv;
		public ImageView grade1Iv;
		public ImageView grade2Iv;
		public ImageView grade3Iv;
		public ImageView grade4Iv;
		public ImageView grade5Iv;
		public TextView titleTv;
		public TextView memberNumTv;
		public Button joinBtn;
		public Button cbBtn;
	}

	private PatientCircleActivity mAct;
	
	/**
	 * The circle id and name are passed unchanged to joinCirclePost with every join request.
	 */
	private String mSCircleId;
	private String mSCircleName;
	/**
	 * Holds the caller's list object itself, so later changes the caller makes to it show up here
	 * once notifyDataSetChanged is called.
	 */
	private List<CircleData> mDataList;
	
	private LayoutInflater mInflater = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Created by joinCircle, then closed by either the failure path or onPostExecute; a second
	 * join replaces the reference.
	 */
	WaitingDialog waitingDlg = null;
	
	/**
	 * Maps remote id to circle; it is shared with the activity, so the entries added and removed
	 * here are what the activity reads as the current selection.
	 */
	private Map<String,CircleData> mSelectedHm;
	
	public PatientCircleAdapter(PatientCircleActivity act,String sCircleId,String sCircleName,List<CircleData> dataList,Map<String,CircleData> selectedHm) {
		this.mSCircleId = sCircleId;
		this.mSCircleName = sCircleName;
		this.mAct = act;
		mInflater = LayoutInflater.from(act);
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		if(dataList == null){
			mDataList = new ArrayList<CircleData>();
		}else{
			mDataList = dataList;
		}
		this.mSelectedHm = selectedHm;
	}
	
	@Override
	public int getCount() {
		return mDataList.size();
	}

	/**
	 * Returns the boxed position, not the CircleData at that position.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		// A null convertView means a fresh row: inflate it, look up its children once and store
		// the holder in the tag for later reuse.
		if (convertView == null) {
			holder=new ViewHolder();
			convertView = mInflater.inflate(R.layout.act_pcircle_list_item, null);
			holder.topRl = (RelativeLayout)convertView.findViewById(R.id.pcircle_item_rl);
			holder.photoIv = (RoundedImageView)convertView.findViewById(R.id.pcircle_item_left_iv);
			holder.grade1Iv = (ImageView)convertView.findViewById(R.id.pcircle_item_03_1_iv);
			holder.grade2Iv = (ImageView)convertView.findViewById(R.id.pcircle_item_03_2_iv);
			holder.grade3Iv = (ImageView)convertView.findViewById(R.id.pcircle_item_03_3_iv);
			holder.grade4Iv = (ImageView)convertView.findViewById(R.id.pcircle_item_03_4_iv);
			holder.grade5Iv = (ImageView)convertView.findViewById(R.id.pcircle_item_03_5_iv);
			holder.titleTv = (TextView)convertView.findViewById(R.id.pcircle_item_01_tv);
			holder.memberNumTv = (TextView)convertView.findViewById(R.id.pcircle_item_02_tv);
			holder.joinBtn = (Button)convertView.findViewById(R.id.pcircle_item_right_btn);
			holder.cbBtn = (Button)convertView.findViewById(R.id.pcircle_item_right_cb_btn);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		//初始化item
		final CircleData circle = mDataList.get(position);
		holder.titleTv.setText(""+circle.getCircleName());
		// The member count is followed by a localized suffix string from resources.
		holder.memberNumTv.setText(""+circle.getCircleMemberNum()+BaseApplication.getInstance().getResources().getString(R.string.item_str_2));
		// Cancels any load still bound to this recycled image view, so an image requested for an
		// earlier row cannot land in this one later.
		imageLoader.cancelDisplayTask(holder.photoIv);
		// Lookup order is the bitmap cached in BaseApplication.photoHm, then an async ImageLoader
		// load of the URL, and the default group logo when the URL is null or empty.
		if(circle.getCirclePhoto()!=null && !"".equals(circle.getCirclePhoto())){
			Bitmap bitmap = BaseApplication.photoHm.get(circle.getCirclePhoto());
			if(bitmap!=null){
				holder.photoIv.setImageBitmap(bitmap);
			}else{
				imageLoader.displayImage(circle.getCirclePhoto(), holder.photoIv, DisplayImageOptionConfig.optionInfo(), new AnimateFirstDisplayListener());
			}
		}else{
			holder.photoIv.setImageResource(R.drawable.group_logo);
		}
		//病友圈人图片详情
		holder.photoIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mAct,GroupCardActivity.class);
				intent.putExtra("emGroupId", circle.getHXGroupId());
				mAct.startActivity(intent);
			}
		});
		//病友圈等级
		switch (circle.getCircleGrade()) {
		case 0:
			holder.grade1Iv.setImageResource(R.drawable.p_circle_item_grade_2);
			holder.grade2Iv.setImageResource(R.drawable.p_circle_item_grade_2);
			holder.grade3Iv.setImageResource(R.drawable.p_circle_item_grade_2);
			holder.grade4Iv.setImageResource(R.drawable.p_circle_item_grade_2);
			holder.grade5Iv.setImageResource(R.drawable.p_circle_item_grade_2);
			break;
		case 1:
			holder.grade1Iv.setImageResource(R.drawable.p_circle_item_grade_1);
			holder.grade2Iv.setImageResource(R.drawable.p_circle_item_grade_2);
			holder.grade3Iv.setImageResource(R.drawable.p_circle_item_grade_2);
			holder.grade4Iv.setImageResource(R.drawable.p_circle_item_grade_2);
			holder.grade5Iv.setImageResource(R.drawable.p_circle_item_grade_2);
			break;
		case 2:
			holder.grade1Iv.setImageResource(R.drawable.p_circle_item_grade_1);
			holder.grade2Iv.setImageResource(R.drawable.p_circle_item_grade_1);
			holder.grade3Iv.setImageResource(R.drawable.p_circle_item_grade_2);
			holder.grade4Iv.setImageResource(R.drawable.p_circle_item_grade_2);
			holder.grade5Iv.setImageResource(R.drawable.p_circle_item_grade_2);
			break;
		case 3:
			holder.grade1Iv.setImageResource(R.drawable.p_circle_item_grade_1);
			holder.grade2Iv.setImageResource(R.drawable.p_circle_item_grade_1);
			holder.grade3Iv.setImageResource(R.drawable.p_circle_item_grade_1);
			holder.grade4Iv.setImageResource(R.drawable.p_circle_item_grade_2);
			holder.grade5Iv.setImageResource(R.drawable.p_circle_item_grade_2);
			break;
		case 4:
			holder.grade1Iv.setImageResource(R.drawable.p_circle_item_grade_1);
			holder.grade2Iv.setImageResource(R.drawable.p_circle_item_grade_1);
			holder.grade3Iv.setImageResource(R.drawable.p_circle_item_grade_1);
			holder.grade4Iv.setImageResource(R.drawable.p_circle_item_grade_1);
			holder.grade5Iv.setImageResource(R.drawable.p_circle_item_grade_2);
			break;
		case 5:
			holder.grade1Iv.setImageResource(R.drawable.p_circle_item_grade_1);
			holder.grade2Iv.setImageResource(R.drawable.p_circle_item_grade_1);
			holder.grade3Iv.setImageResource(R.drawable.p_circle_item_grade_1);
			holder.grade4Iv.setImageResource(R.drawable.p_circle_item_grade_1);
			holder.grade5Iv.setImageResource(R.drawable.p_circle_item_grade_1);
			break;
		default:
			break;
		}
		
		//根据guide是否显示，显示“多选”还是“进入群聊”
		if(PreferenceUtils.getInstance().isShowGuide()){
			//不显示“进入群聊”按钮
			holder.joinBtn.setVisibility(View.INVISIBLE);
			//显示“选择框”
			holder.cbBtn.setVisibility(View.VISIBLE);
			// Joined circles also show as checked, and the check-box listener ignores taps on
			// them, so they stay checked.
			if(circle.isJoined()||mSelectedHm.containsKey(circle.getRemoteId())){
				//加入过该病友圈或者已选择要加入，显示为选中状态
				holder.cbBtn.setBackgroundResource(R.drawable.cb_green_checked);
			}else{
				//没有加入该病友圈，显示未选中状态，可以选择
				holder.cbBtn.setBackgroundResource(R.drawable.cb_green_unchecked);
			}
		}else{
			holder.joinBtn.setVisibility(View.VISIBLE);
			holder.cbBtn.setVisibility(View.INVISIBLE);
			//病友圈按钮,判断是否已经加入该病友圈
			if(circle.isJoined()){
				holder.joinBtn.setText(BaseApplication.getInstance().getResources().getString(R.string.start_group_chat));
				holder.joinBtn.setBackgroundResource(R.drawable.p_circle_item_join);
			}else{
				holder.joinBtn.setText(BaseApplication.getInstance().getResources().getString(R.string.patientcircle_item_join));
				holder.joinBtn.setBackgroundResource(R.drawable.p_circle_item_join);
			}
		}
		
		// Listeners are set again on every bind and capture this row's circle and position, so a
		// recycled view acts on the item it currently shows.
		holder.joinBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override 
			public void onClick(View v) {
				//没有加入过，弹出对话框
				if(!circle.isJoined()){
					final CommonDialog warningDialog = new CommonDialog(mAct, 
							String.valueOf(BaseApplication.getInstance().getResources().getString(R.string.patientcircle_dlg_content)+circle.getCircleName()+ "?")); 
					warningDialog.setTitle(BaseApplication.getInstance().getResources().getString(R.string.patientcircle_dlg_title)); 
					warningDialog.setSureClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							warningDialog.dismiss();
							UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "group_apply");
							//发出加入病友圈请求
							joinCircle(position);
						} 
					});
					warningDialog.setCancelClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							warningDialog.dismiss();
						}
					});
					warningDialog.show();
				}else{
					//已经加入过，直接进入聊天页面
					UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "chat_group");
					Intent intent = new Intent(mAct,ChatActivity.class);
					// 2: 群聊
					intent.putExtra("chatType", 2);
					intent.putExtra("groupId", circle.getHXGroupId());
					mAct.startActivity(intent);
				}
				
			}
		}); 
		
		holder.cbBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//如果该病友圈没有加入
				if(!circle.isJoined()){
					// Toggles the selection, then refreshes the activity's join button and redraws
					// so the check box matches the map.
					if(mSelectedHm.containsKey(circle.getRemoteId())){
						//从list中移除
						mSelectedHm.remove(circle.getRemoteId());
					}else{
						//加入list中
						mSelectedHm.put(circle.getRemoteId(), circle);
					}
					//刷新“加入”按钮
					mAct.refreshJoinBtn();
					notifyDataSetChanged();
				}
			}
		});		
		return convertView;
	}
	
	/**
	 * 加入病友圈
	 * @param pos 列表位置
	 */
	private void joinCircle(final int pos){
		waitingDlg = new WaitingDialog(mAct,BaseApplication.getInstance().getResources().getString(R.string.waiting_dlg_loading_text));
		waitingDlg.showDlg();
		
		// joinGroup blocks on the network, so it runs off the UI thread; the AsyncTask is started
		// back on the UI thread through runOnUiThread.
		new Thread(new Runnable() {
			public void run() {
				try {
					String groupId = mDataList.get(pos).getHXGroupId();
					//加入环信群组
					EMGroupManager.getInstance().joinGroup(groupId);
					mAct.runOnUiThread(new Runnable() {
						public void run() {
							new JoinCircleAsyncTask().execute(new String[]{pos+""});
						}
					});
				} catch (EaseMobException e) {
					// If the chat-group join fails, the server step never runs: the dialog closes
					// and a toast shows a localized prefix plus the exception message.
					mAct.runOnUiThread(new Runnable() {
						public void run() {
							if(waitingDlg!=null){
								waitingDlg.closeDlg();
							}
							String failedStr = mAct.getResources().getString(R.string.falied_join_group);
							Toast.makeText(mAct, failedStr+e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Registers the join with the server by sending a one-element list holding the row's chat
	 * group id.
	 */
	private class JoinCircleAsyncTask extends AsyncTask<String,String,String>{
		
		FcommonApi fcommonApi = new FcommonApi();
		
		String groupId = "";
		int pos = 0;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// The position arrives as a String and is parsed back, then kept in a field so
			// onPostExecute can mark the same item.
			pos = Integer.valueOf(params[0]);
			List<String> list = new ArrayList<String>();
			groupId = mDataList.get(pos).getHXGroupId();
			list.add(groupId);
			return fcommonApi.joinCirclePost(mSCircleId,mSCircleName,list);
		}

		@Override
		protected void onPostExecute(String result) {
			if(waitingDlg!=null){
				waitingDlg.closeDlg();
			}
			// Only the exact text "Request Success" counts as success; any other returned string
			// is shown to the user as-is.
			if(result.equals("Request Success")){
				Toast.makeText(BaseApplication.getInstance(), BaseApplication.getInstance().getResources().getString(R.string.patientcircle_item_joined_success), Toast.LENGTH_SHORT).show();
				// Setting joined makes the redraw show the start-group-chat label, and a later tap
				// opens the chat.
				mDataList.get(pos).setJoined(true);
				notifyDataSetChanged();
			}else{
				Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
		
	}
	
}
