/*
 * Shows the logged-in user's uploaded photos from galleryList rows. Each photo is labelled
 * verified or pending, and the representative profile image gets an extra marker. Tapping a
 * verified photo opens PhotoSaveActivity for result with request code 2, passing the seq, the user
 * id, the file name and the save type given to the constructor. Tapping an unverified photo only
 * shows a toast. The mContext must be an Activity, because the tap path casts it to start the
 * activity and set the fade transition.
 */
package com.pritelor.chinsotalk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pritelor.chinsotalk.R;
import com.pritelor.chinsotalk.SuperApplication;
import com.pritelor.chinsotalk.util.DLog;
import com.pritelor.chinsotalk.util.Util;
import com.pritelor.chinsotalk.view.MyPhotoActivity;
import com.pritelor.chinsotalk.view.PhotoSaveActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class MyPhotoAdapter extends RecyclerView.Adapter<MyPhotoAdapter.ViewHolder> {
    private static final String DEBUG_TAG = "##MyPhotoAdapter"; // 로그
    private Context mContext;
    private ArrayList<HashMap> galleryList;
    /**
     * Passed through unchanged to PhotoSaveActivity as the image_check_type extra.
     */
    private String image_check_type; // 사진첩 구분
    private MyPhotoActivity mActivity = null;
    private SuperApplication app = null;

    // 데이터 설정
    public MyPhotoAdapter(Context context, ArrayList<HashMap> galleryList, MyPhotoActivity activity, String saveType){
        mActivity = activity;
        mContext = context;
        this.galleryList = galleryList;
        app = (SuperApplication) context.getApplicationContext();
        this.image_check_type = saveType;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgPhoto;
        public TextView imgPhotoViewYn;
        public TextView my_photo_status;

        public ViewHolder(View v) {
            super(v);
            // itemView is the v passed to super, so this lookup is the same as v.findViewById.
            imgPhoto = (ImageView)itemView.findViewById(R.id.imgChoicePhoto);
            imgPhotoViewYn = (TextView)v.findViewById(R.id.imgChoicePhotoViewYn);
            my_photo_status = (TextView) v.findViewById(R.id.my_photo_status);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null root, the inflater builds no layout params from the item root's layout_*
        // attributes, so RecyclerView applies its own defaults.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_photo_list_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // 해당 위치 아이템을 가져옴
        HashMap item = galleryList.get(position);

        // Every field is trimmed through Util.trim, and the values are captured as finals for the
        // click listener.
        final String user_img = Util.trim(item.get("user_img"));
        final String seq = Util.trim(item.get("seq"));
        final String view_yn = Util.trim(item.get("view_yn"));
        final String profileReservation = Util.trim(item.get("image_profile_reservation"));

        // The URL uses the logged-in user's id rather than a value from the row, plus the "thum_"
        // prefix. The woman drawable stands in while the image loads.
        final String user_img_url = "http://203.0.113.1/upload/talk/" + app.myUserId + "/thum/thum_" + user_img;
        DLog.d(DEBUG_TAG, "## user_img : " + user_img);
        RequestOptions options = new RequestOptions().placeholder(R.drawable.woman);
        Glide.with(mContext).load(user_img_url).apply(options).into(holder.imgPhoto);
        // The representative marker is shown only for a photo that is both verified and has
        // image_profile_reservation "Y". Every branch sets the marker's visibility, so a recycled
        // holder never keeps an old state.
        if("Y".equals(view_yn)) {
            holder.imgPhotoViewYn.setText(Html.fromHtml("<font color='#DB3A00'>" + "검증완료" + "</font>"));

            if("Y".equals(profileReservation)) {
                holder.my_photo_status.setVisibility(View.VISIBLE);
                holder.my_photo_status.setText(Html.fromHtml("<font color='#FF0000'>" + "대표이미지" + "</font>"));
            } else {
                holder.my_photo_status.setVisibility(View.GONE);
            }
        } else {
            holder.my_photo_status.setVisibility(View.GONE);
            holder.imgPhotoViewYn.setText(Html.fromHtml("<font color='#FFFFFF'>" + "검증중" + "</font>"));
        }

        // 상세사진
        holder.imgPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DLog.d(DEBUG_TAG, "## OnClick imgPhoto : " + seq + "/" + user_img_url);
                DLog.d(DEBUG_TAG, "## OnClick view_yn : " + view_yn);
                // The verification value captured at bind time decides whether the photo can be
                // opened.
                if("Y".equals(view_yn)) {
                    Intent intent = new Intent(mContext, PhotoSaveActivity.class);
                    // SINGLE_TOP reuses PhotoSaveActivity if it is already at the top of the task,
                    // instead of stacking a copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("seq", seq);
                    intent.putExtra("user_id", app.myUserId);
                    intent.putExtra("file_name", user_img);
                    // The result returns to the hosting Activity under request code 2, and a fade
                    // animation replaces the default transition.
                    intent.putExtra("image_check_type", image_check_type);

                    ((Activity)mContext).startActivityForResult(intent, 2);
                    ((Activity)mContext).overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                } else {
                    Toast.makeText(mContext, "검증완료 후 등록 삭제 보기가 가능 합니다!!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override public int getItemCount() {
        // Follows the caller's list; the caller must notify the adapter after changing it.
        return galleryList.size();
    }
}
