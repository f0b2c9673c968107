/*
 * Binds TaskData items to task rows and lets the user claim the reward of a finished task. Each
 * row shows the title, a "+N" bean count and one of three states. A finished, unclaimed task shows
 * only the pick button. Tapping it starts TaskPickGetAsyncTask with the task id and the row
 * position. On success the task is marked picked in the shared list, a LoveBeanGetDialog shows the
 * bean count, and the list redraws so the row shows the claimed state.
 */
package com.mi.mobile.patient.act.more;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.presenter.api.TaskApi;
import com.mi.mobile.patient.presenter.data.TaskData;
import com.mi.mobile.patient.view.dialog.LoveBeanGetDialog;

import java.util.List;

public class TaskListAdapter extends BaseAdapter {
	private Activity mAct;
	/**
	 * This is the list object the activity fills, and the adapter never copies it, so getCount
	 * follows the activity's changes.
	 */
	private List<TaskData> mDataList;
	/**
	 * Used only as the anchor view for centring the reward dialog.
	 */
	private RelativeLayout mParentRl;
	
	public TaskListAdapter(Activity act, List<TaskData>dataList, RelativeLayout parentRl){
		mAct = act;
		mDataList = dataList;
		mParentRl = parentRl;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mAct).inflate(R.layout.act_task_list_item, null);
			holder.titleTv = (TextView) convertView.findViewById(R.id.task_item_title_tv);
			holder.lovebeanNumTv = (TextView) convertView.findViewById(R.id.task_item_sigle_count_tv);
			holder.statusTv = (TextView) convertView.findViewById(R.id.task_item_status_tv);
			holder.pickTv = (TextView) convertView.findViewById(R.id.task_item_pick_tv);
			holder.arrowIv = (ImageView) convertView.findViewById(R.id.task_item_arrow_tv);
			
			convertView.setTag(holder);
		} else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		final TaskData data = this.getItem(position);
		holder.titleTv.setText(new StringBuilder(String.valueOf(data.getTitle())).toString());
		holder.lovebeanNumTv.setText(new StringBuilder("+").append(data.getLoveBeanNum()).toString());
		holder.lovebeanNumTv.setTextColor(Color.parseColor("#f7b567"));
		// Visibility is reset on every bind because row views are reused; without this, a reused
		// row from an unclaimed task would keep its status and arrow hidden.
		holder.pickTv.setVisibility(View.GONE);
		holder.statusTv.setVisibility(View.VISIBLE);
		holder.arrowIv.setVisibility(View.VISIBLE);
		
		// An unfinished task shows its status text. A finished and picked task shows a grey
		// status. A finished but unpicked task hides status and arrow and shows only the pick
		// button.
		if(data.isFinished()){
			if(data.isPicked()){
				holder.statusTv.setText("已完成");
				holder.statusTv.setTextColor(Color.parseColor("#666666"));
			}else{
				holder.arrowIv.setVisibility(View.GONE);
				holder.statusTv.setVisibility(View.GONE);
				holder.pickTv.setVisibility(View.VISIBLE);
			}
		}else{
			holder.statusTv.setText("未完成");
			holder.statusTv.setTextColor(Color.parseColor("#00bbd3"));
		}
		
		// The listener is replaced at each bind so it captures this row's data and position; the
		// position travels as a string and is parsed back in doInBackground.
		holder.pickTv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				//领取乐豆
				new TaskPickGetAsyncTask().execute(data.getRemoteId(), new StringBuilder(String.valueOf(position)).toString());
			}});
		
		return convertView;
	}
	
	private class TaskPickGetAsyncTask extends AsyncTask<String,String,String> {
		TaskApi restApi = new TaskApi();
		int pos = 0;
		@Override
		protected void onPreExecute() {
		    super.onPreExecute();
		    BaseApplication.getInstance().showDialog(mAct, 
					BaseApplication.getInstance().resourceString(R.string.tips_loading));
		}
		
		@Override
		protected String doInBackground(String... params) {
			String taskId = params[0];
			pos = Integer.valueOf(params[1]);
			return restApi.taskPickGet(taskId);
		}
		
		@Override
		protected void onPostExecute(String result) {
			BaseApplication.getInstance().dismissDialog();
			// On success the item at the captured position supplies the bean count and is then
			// marked picked; notifyDataSetChanged makes that row take the finished-and-picked
			// branch.
			if(result.equals("Request Success")){
				//乐豆领取层
				LoveBeanGetDialog dialog = new LoveBeanGetDialog(mAct);
				dialog.setLovebeanNum(mDataList.get(pos).getLoveBeanNum());
				dialog.showAtLocation(mParentRl, Gravity.CENTER, 0, 0);
				
				//处理本地UI
				mDataList.get(pos).setPicked(true);
				notifyDataSetChanged();
			}else{
				Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public TaskData getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private static class ViewHolder{
		TextView titleTv, lovebeanNumTv, statusTv, pickTv;
		ImageView arrowIv;
	}
}
