/*
 * Draws the rows of the recommended-group list and lets the user join a group from a row. Each
 * BottleData is drawn either as a type 5 tip row that opens NewGroupActivity or as a group row
 * with name, member count, description, avatar and a join button. Joining runs in three steps: a
 * confirm CommonDialog, then a blocking EMGroupManager.joinGroup call on a plain thread, then a
 * JoinCircleAsyncTask that posts the join through FcommonApi. On success that task marks the row's
 * GroupData as joined and redraws. The list is the same object the activity fills, so changes from
 * either side show after notifyDataSetChanged.
 */
package com.mi.mobile.patient.act.chat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.mi.library.roundimage.RoundedImageView;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.hxutils.SmileUtils;
import com.mi.mobile.patient.presenter.api.FcommonApi;
import com.mi.mobile.patient.presenter.data.BottleData;
import com.mi.mobile.patient.presenter.data.GroupData;
import com.mi.mobile.patient.utils.imageloader.AnimateFirstDisplayListener;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.mi.mobile.patient.view.dialog.CommonDialog;
import com.mi.mobile.patient.view.dialog.WaitingDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**推荐群组页面
 * 列表适配
 *
 */
public class GroupRecomAdapter extends ArrayAdapter<BottleData> {
	private LayoutInflater inflater;
	/**
	 * Same list instance the activity changes; the positions handed to the join task index into
	 * it.
	 */
	private List<BottleData> bottleList;
	private GroupRecomActivity mAct;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Shared by joinCircle and JoinCircleAsyncTask so that either the failure path or the task's
	 * onPostExecute can close the dialog.
	 */
	WaitingDialog waitingDlg = null; // for waiting join group dialog
	
	private static class ViewHolder {
		TextView bottleTitleTv; //标题
		TextView bottleMoreTv;  //没有找到合适的群, 点击创建
		RelativeLayout bottle_user_item_layout;
		RelativeLayout bottle_group_item_layout;
		RoundedImageView groupAvatar;
		TextView groupName;
		TextView message;
		ImageView groupAddBtn;
		
		TextView lineTv;
	}

	public GroupRecomAdapter(GroupRecomActivity act,
			List<BottleData> objects) {
		super(act, 1, objects);

		this.mAct = act;
		this.bottleList = objects;
		inflater = LayoutInflater.from(mAct);
	}


	@Override
	public int getItemViewType(int position) {
		return bottleList.get(position).getMenuType();
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public View getView(final int mPosition, View convertView, ViewGroup parent) {
		// find the position view
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.bottle_list_item, parent, false);
		}

		// A fresh holder is built and every view is looked up on each call, recycled or not; the
		// tag is set but not read back here.
		final ViewHolder holder = new ViewHolder();
		holder.bottleTitleTv = (TextView) convertView.findViewById(R.id.bottleTitleTv);
		holder.bottleMoreTv = (TextView) convertView.findViewById(R.id.bottleMoreTv);		
		holder.bottle_user_item_layout = (RelativeLayout) convertView.findViewById(R.id.bottle_user_item_layout);
		holder.bottle_group_item_layout = (RelativeLayout) convertView.findViewById(R.id.bottle_group_item_layout);
		holder.groupName = (TextView) convertView.findViewById(R.id.group_name);
		holder.message = (TextView) convertView.findViewById(R.id.message);
		holder.groupAvatar = (RoundedImageView) convertView.findViewById(R.id.group_avatar);
		holder.groupAddBtn = (ImageView) convertView.findViewById(R.id.groupAddBtn);
		
		holder.lineTv = (TextView) convertView.findViewById(R.id.line_tv);
		convertView.setTag(holder);

		// Every section is hidden first because a recycled view may still show the layout of the
		// row it last displayed; the branch below then turns on only what this row needs.
		holder.lineTv.setVisibility(View.VISIBLE);
		holder.bottleTitleTv.setVisibility(View.GONE);
		holder.bottleMoreTv.setVisibility(View.GONE);
		holder.bottle_user_item_layout.setVisibility(View.GONE);
		holder.bottle_group_item_layout.setVisibility(View.GONE);

		final BottleData bottleData = bottleList.get(mPosition);
		if (bottleData.getType() == 5) {			
			holder.bottleMoreTv.setVisibility(View.VISIBLE);//显示"没有合适群,点击创建"
			Spannable span = SmileUtils.getSmiledText(mAct, "没有找到合适的群, 点击创建");
			// Colours the last four characters, the 点击创建 part of the text, so only the call to
			// action stands out.
			span.setSpan(new ForegroundColorSpan(Color.parseColor("#73c7b7")), span.length()-4, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);			 
			holder.bottleMoreTv.setText(span, TextView.BufferType.SPANNABLE);

		}
		else
		{
			holder.bottle_group_item_layout.setVisibility(View.VISIBLE);					
			GroupData groupData = bottleData.getGroupData();
			if(groupData != null) {			
				// Example: circle name A with count 12 gives the title A(12人).
				String title = groupData.getCircleName() + "(" + groupData.getCount() + "人)";
				holder.groupName.setText(title);
				holder.groupAvatar.setImageResource(R.drawable.group_logo);
				holder.message.setText(groupData.getDescription());
				
				// A joined group shows a disabled icon so it cannot be joined again; the else
				// branch re-enables the button, because a recycled view may come from a joined
				// row.
				if(groupData.isJoin())
				{
					holder.groupAddBtn.setImageResource(R.drawable.bottle_group);
					holder.groupAddBtn.setEnabled(false);
				}
				else
				{
					holder.groupAddBtn.setImageResource(R.drawable.bottle_add_group);
					holder.groupAddBtn.setEnabled(true);
				}
			}
			String url = groupData.getGroupPhoto();
			// Cancels any image load still bound to this reused avatar view, so an earlier row's
			// picture cannot land on it after this row is drawn.
			imageLoader.cancelDisplayTask(holder.groupAvatar);
			if(url != null && !"".equals(url)) {
				// The application-wide photoHm map is checked first; only a miss starts an
				// ImageLoader request, configured with group_logo through
				// DisplayImageOptionConfig.
				Bitmap bLogo = BaseApplication.photoHm.get(url);
				if (bLogo != null)
					holder.groupAvatar.setImageBitmap(bLogo);
				else {
					imageLoader.displayImage(url, holder.groupAvatar, DisplayImageOptionConfig.optionInfoImage(R.drawable.group_logo),
							new AnimateFirstDisplayListener());
				}

			} else {
				holder.groupAvatar.setImageResource(R.drawable.group_logo);
			}
		}

		// Attached on every row, but the text is visible only on type 5 rows.
		holder.bottleMoreTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mAct, NewGroupActivity.class);
				mAct.startActivity(intent);
			}
		});

		// 点击查看群名片，后续点击加群...
		holder.bottle_group_item_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
								
				GroupData groupData = bottleData.getGroupData();
				
				Intent intent = new Intent(mAct, GroupCardActivity.class);
				// GroupCardActivity receives the group's chat-server id under the emGroupId key.
				intent.putExtra("emGroupId", groupData.getEmGroupId());
				mAct.startActivity(intent);
			}
		});

				
		holder.groupAddBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
								
				final GroupData groupData = bottleData.getGroupData();
				final CommonDialog warningDialog = new CommonDialog(mAct, BaseApplication
						.getInstance().getResources().getString(R.string.patientcircle_dlg_content)+groupData.getCircleName()+"?");
				warningDialog.setTitle(BaseApplication.getInstance().getResources().getString(R.string.patientcircle_dlg_title));
				warningDialog.setSureClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						warningDialog.dismiss();
						// mPosition is captured here and carried through to JoinCircleAsyncTask,
						// which uses it to find the row to mark as joined.
						joinCircle(mPosition, groupData);
					}
				});
				warningDialog.setCancelClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						warningDialog.dismiss();

					}
				});
				warningDialog.show();
			}
		});
		
		return convertView;
	}
	
	/**
	 * 加入群组
	 */
	private void joinCircle(final int pos, final GroupData groupData)
	{
		waitingDlg = new WaitingDialog(mAct, BaseApplication.getInstance().getResources().getString(R.string.waiting_dlg_loading_text));
		waitingDlg.showDlg();
	
		// joinGroup blocks, so it runs on its own thread; both outcomes return to the UI thread
		// through runOnUiThread before touching dialogs or starting the AsyncTask, which must be
		// started from the UI thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					EMGroupManager.getInstance().joinGroup(groupData.getEmGroupId());// 需异步处理
					mAct.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Argument order is fixed by doInBackground: chat group id, circle
							// _id, circle name, then the position as text.
							new JoinCircleAsyncTask().execute(groupData.getEmGroupId(), groupData.get_id(), groupData.getCircleName(), pos+"");
						}
					});
				} catch (final EaseMobException e) {
					// On failure the server-side join call is skipped, so the waiting dialog is
					// closed here rather than in the task.
					mAct.runOnUiThread(new Runnable() {
						public void run() {
							
							if(waitingDlg != null)
								waitingDlg.closeDlg();
							
							String failedMsg = mAct.getResources().getString(R.string.falied_join_group);
							Toast.makeText(mAct, failedMsg + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * 加群api操作
	 */
	private class JoinCircleAsyncTask extends AsyncTask<String, String, String> {

		FcommonApi fcommonApi = new FcommonApi();
		String groupId = "";
		int pos = 0;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			
			List<String> id = new ArrayList<String>();
			
			groupId = params[0];			
			String circleId = params[1];
			String circleName = params[2];
			// The row position arrives as text from joinCircle, e.g. "4" becomes 4.
			pos =  Integer.valueOf(params[3]);
			
			id.add(groupId);
			// FcommonApi takes a list of chat group ids; here it holds just this one.
			return fcommonApi.joinCirclePost(circleId, circleName, id);
		}

		@Override
		protected void onPostExecute(String result) {
			
			if(waitingDlg != null)
				waitingDlg.closeDlg();
			
			// Only the exact text Request Success counts as success; any other returned string
			// becomes the error toast.
			if (result.equals("Request Success")) {
				Toast.makeText(BaseApplication.getInstance(), BaseApplication.getInstance().getResources().getString(R.string.patientcircle_item_joined_success), Toast.LENGTH_SHORT).show();
				
				// 修改状态为true
				BottleData bData = bottleList.get(pos);
				// The type 3 and message type 2 check makes sure the position points to a group
				// row, not the tip row, before setting the joined flag, which getView then draws
				// as a disabled button.
				if(bData.getType() == 3 && bData.getMessageType() == 2)
				{
					GroupData gData = bData.getGroupData();
					gData.setJoin(true);
				}
				
				notifyDataSetChanged();
				
			} else {
				Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
}
