/*
 * Backs a list of user search results in which each row shows a user's nick and avatar, opens
 * ContactCardActivity when tapped, and offers an add button unless the user's object id is already
 * a key in the application's contact list. Avatars come from BaseApplication's bitmap map when
 * present and are otherwise loaded by Universal Image Loader. Rows are recycled through a
 * ViewHolder kept in the view's tag. The add action itself is handed back to the owning
 * AddContactActivity.
 */
package com.mi.mobile.patient.act.contacts;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mi.library.umeng.UmengUtil;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.presenter.data.UserData;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.mi.mobile.patient.utils.imageloader.HeaderFirstDisplayListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AddContactAdapter extends BaseAdapter {


    private AddContactActivity mAct;
    /**
     * Holds the caller's list by reference, so the caller can change it and call
     * notifyDataSetChanged to show the new rows; a null list is replaced by an empty one so
     * getCount returns 0.
     */
    private List<UserData> mDataList;

    private LayoutInflater mInflater = null;
    protected ImageLoader imageLoader = ImageLoader.getInstance();


    public AddContactAdapter(AddContactActivity act, List<UserData> dataList) {
        mAct = act;
        mInflater = LayoutInflater.from(act);
        if (dataList == null) {
            mDataList = new ArrayList<UserData>();
        } else {
            mDataList = dataList;
        }
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // Only the name, avatar and row container are cached in the holder; the add button and the
        // already-added text are looked up again on every bind.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(
                    R.layout.act_contact_search_item, null);
            holder.nameTv = (TextView) convertView.findViewById(R.id.name);
            holder.photoIv = (ImageView) convertView.findViewById(R.id.avatar);
            holder.itemLL = (LinearLayout) convertView.findViewById(R.id.ll_user);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final UserData info = mDataList.get(position);
        // StringBuilder.append turns a null nick into the text "null" instead of throwing.
        holder.nameTv.setText(new StringBuilder().append(info.getNick()).toString());

        String photo = info.getAvatar();
        // A recycled ImageView may still have a load pending for the row it showed before, and
        // cancelling it stops that older image from landing on this row.
        imageLoader.cancelDisplayTask(holder.photoIv);
        if (!StringUtil.isEmpty(photo)) {
            // The map is keyed by the avatar URL string; a hit is shown directly and no loader
            // task is started.
            Bitmap bitmap = BaseApplication.photoHm.get(photo);
            if (bitmap != null) {
                holder.photoIv.setImageBitmap(bitmap);
            } else {
                imageLoader.displayImage(
                        photo,
                        holder.photoIv,
                        DisplayImageOptionConfig
                                .optionInfoImage(R.drawable.default_avatar),
                        new HeaderFirstDisplayListener()
                );
            }
        } else {
            holder.photoIv.setImageResource(R.drawable.default_avatar);
        }

        // A fresh listener is set on every bind so that it captures this position's info; on a
        // recycled row the previous user's listener is replaced.
        holder.itemLL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mAct, ContactCardActivity.class);
                intent.putExtra("key", info.getUserObjId());
                mAct.startActivity(intent);
            }
        });

        final Button addBtn = (Button) convertView.findViewById(R.id.indicator);
        final TextView addAlready = (TextView) convertView.findViewById(R.id.indicator_tv);
        // Both branches set the visibility of both views, because a recycled row keeps whatever
        // state its previous user left. In the already-added branch the button keeps any older
        // listener, but it is GONE and cannot be tapped.
        if (BaseApplication.getInstance().getContactList().containsKey(info.getUserObjId())) {
            addBtn.setVisibility(View.GONE);
            addAlready.setVisibility(View.VISIBLE);
        } else {
            addBtn.setVisibility(View.VISIBLE);
            addAlready.setVisibility(View.GONE);
            addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "friend_add");
                    // The button is passed along so the activity can change it once the add
                    // completes.
                    mAct.addContact(info, addBtn);
                }
            });
        }

        return convertView;
    }

    static class ViewHolder {
        public TextView nameTv;
        public ImageView photoIv;
        public LinearLayout itemLL;
    }


}
