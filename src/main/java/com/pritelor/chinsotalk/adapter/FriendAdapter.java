/*
 * Binds a list of friend records, one HashMap each, into RecyclerView rows showing an avatar, a
 * colored name/gender/age title and a subtitle. onBindViewHolder reads the row's map, derives the
 * avatar source and a distance label, then sets three click targets. The avatar opens the photo
 * viewer, the delete button calls back into FriendListActivity with the record's seq, and the row
 * opens the user's profile. Both the delete and the profile actions show a toast instead when the
 * row's user_id equals the application's myUserId.
 */
package com.pritelor.chinsotalk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pritelor.chinsotalk.R;
import com.pritelor.chinsotalk.SuperApplication;
import com.pritelor.chinsotalk.util.DLog;
import com.pritelor.chinsotalk.util.GlideImageGetter;
import com.pritelor.chinsotalk.util.Util;
import com.pritelor.chinsotalk.view.FriendListActivity;
import com.pritelor.chinsotalk.view.PhotoViewActivity;
import com.pritelor.chinsotalk.view.UserAllViewActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class FriendAdapter extends RecyclerView.Adapter<FriendAdapter.ViewHolder> {
    private static final String DEBUG_TAG = "##FriendAdapter";

    /**
     * The hosting context must be an Activity for the avatar transition and a FriendListActivity
     * for the delete button, because both handlers cast it.
     */
    Context mContext;
    ArrayList<HashMap> msgList;
    SuperApplication app = null;

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView msg_tv_title;
        TextView msg_tv_name;
        ImageView msg_image_view;
        LinearLayout friend_msg_ll;
        BootstrapButton btn_delete_view;

        public ViewHolder(View v) {
            super(v);
            msg_tv_title = (TextView) v.findViewById(R.id.friend_tv_title);
            msg_tv_name = (TextView) v.findViewById(R.id.friend_tv_name);

            msg_image_view = (ImageView)v.findViewById(R.id.friend_imgview);
            btn_delete_view = (BootstrapButton)v.findViewById(R.id.btn_friend_delete);
            friend_msg_ll = (LinearLayout)v.findViewById(R.id.friend_msg_ll);
        }
    }

    /**
     * msgList is held by reference, and getItemCount reads its size. Changes to the list become
     * visible only after the RecyclerView is notified.
     */
    public FriendAdapter(Context context, ArrayList<HashMap> msgList) {
        super();
        this.mContext = context;
        this.msgList = msgList;
        this.app = (SuperApplication)(context).getApplicationContext();
    }

    @Override
    public FriendAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false applies the parent's layout params while letting
        // RecyclerView attach the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.friend_list_item, parent, false);

        return new FriendAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FriendAdapter.ViewHolder holder, int position) {

        final HashMap map = msgList.get(position);

        String user_file = Util.trim(map.get("user_file"));
        // String concatenation turns a missing key into the text "null", not an empty string; only
        // user_file goes through Util.trim instead.
        String my_id = ""+map.get("my_id");
        String user_name = ""+map.get("user_name");

        final String user_id = ""+map.get("user_id");
        String user_sex = ""+map.get("user_sex");
        String user_age = ""+map.get("user_age");
        String title = ""+map.get("title");
        String user_bbs_point = ""+map.get("user_bbs_point");
        String lat = ""+map.get("lat");

        String km = ""+map.get("km");

        DLog.d(DEBUG_TAG, "## lat : "+lat);
        DLog.d(DEBUG_TAG, "## km : "+km);

        // km becomes "?" when lat is exactly "100.0" or trims to empty; km_str carries the result
        // into the row click handler.
        if ("100.0".equals(lat)) {
            km = "?";
        }

        if ("".equals(Util.trim(lat))) {
            km = "?";
        }

        final String km_str = km;
        final String seq = ""+map.get("seq");

        DLog.d(DEBUG_TAG, "## user_img : "+user_file);
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.warning);

        // With no user_file, the avatar is a bundled drawable: woman for "여", otherwise man. The
        // listener is cleared so a recycled holder does not open an earlier row's photo.
        if ("".equals(user_file)) {
            if ("여".equals(user_sex)) {
                Glide.with(mContext).load(R.drawable.woman)
                        .apply(options.fitCenter().circleCrop())
                        .into(holder.msg_image_view);
            } else {
                Glide.with(mContext).load(R.drawable.man)
                        .apply(options.fitCenter().circleCrop())
                        .into(holder.msg_image_view);
            }
            holder.msg_image_view.setOnClickListener(null);
        } else {
            // The thumbnail URL is built from the user_id folder and the file name prefixed with
            // "crop_".
            final String user_img_url = "http://203.0.113.10/upload/talk/"+user_id+"/thum/crop_"+user_file;
            DLog.d(DEBUG_TAG, "## user_img_url : "+user_img_url);
            Glide.with(mContext).load(user_img_url)
                    .apply(options.fitCenter().circleCrop())
                    .into(holder.msg_image_view);

            // A tap opens PhotoViewActivity with the user_id and the thumbnail URL, then casts
            // mContext to Activity to apply the fade transition.
            holder.msg_image_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DLog.d(DEBUG_TAG, "## OnClick iv_image");

                    Intent intent = new Intent(mContext, PhotoViewActivity.class);
                    intent.putExtra("user_id", user_id);
                    intent.putExtra("file_name", user_img_url);
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                }
            });
        }

        // 성별표시
        Spanned result = null;
        // The name is bold black and the bracketed "[sex age]" is red for "여", otherwise blue.
        // Every value is HTML-encoded, so user text cannot add tags.
        if ("여".equals(user_sex)) {
            result = Html.fromHtml("<b><font color='#000000'>"+TextUtils.htmlEncode(user_name)+"</font></b> <font color='#FF0000'>["+TextUtils.htmlEncode(user_sex)+" "+TextUtils.htmlEncode(user_age)+"]"+"</font> ", new GlideImageGetter(mContext, holder.msg_tv_title), null);
        } else {
            result = Html.fromHtml("<b><font color='#000000'>"+TextUtils.htmlEncode(user_name)+"</font></b> <font color='#0100FF'>["+TextUtils.htmlEncode(user_sex)+" "+TextUtils.htmlEncode(user_age)+"]"+"</font> ", new GlideImageGetter(mContext, holder.msg_tv_title), null);
        }

        holder.msg_tv_title.setText(result);
        holder.msg_tv_name.setText(Html.fromHtml("<font color='#000000'>"+TextUtils.htmlEncode(title)+"</font>"));

        // For someone else's row, deletion is delegated to FriendListActivity.getDelete with the
        // row's seq; for the local user's own row, only a toast is shown.
        holder.btn_delete_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DLog.d(DEBUG_TAG, "## OnClick btn_delete_view");

                if (app.myUserId.equals(user_id)) {
                    Toast.makeText(mContext, "본인입니다", Toast.LENGTH_SHORT).show();
                } else {
                    ((FriendListActivity) mContext).getDelete(seq);
                }
            }
        });

        // A row tap opens UserAllViewActivity with the user_id, the derived km label and mode
        // "talk", unless the row is the local user's own.
        holder.friend_msg_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (app.myUserId.equals(user_id)) {
                    Toast.makeText(mContext, "본인입니다", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(mContext, UserAllViewActivity.class);
                    intent.putExtra("user_id", user_id);
                    intent.putExtra("km", km_str);
                    intent.putExtra("mode", "talk");
                    mContext.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return msgList.size();
    }
}
