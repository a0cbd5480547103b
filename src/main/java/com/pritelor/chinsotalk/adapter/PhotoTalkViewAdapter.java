/*
 * Binds a list of image maps to thumbnails sized to 30% of the screen in each direction, choosing
 * a woman or man error image from to_user_sex. The size is measured once in the constructor from
 * the default display, so a later rotation does not resize rows. Clicks compare to_user_sex with
 * the application's myUserSex and pass allowed taps to openPhotoViewer, which starts
 * PhotoViewActivity with the thumbnail URL. board_key, to_user_id and to_user_name are overwritten
 * on each bind, so they hold the values of whichever row was bound last.
 */
package com.pritelor.chinsotalk.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pritelor.chinsotalk.R;
import com.pritelor.chinsotalk.SuperApplication;
import com.pritelor.chinsotalk.util.DLog;
import com.pritelor.chinsotalk.util.Util;
import com.pritelor.chinsotalk.view.PhotoViewActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows a user's photo-talk images. Tapping one opens the full-size viewer, but only when the
 * viewer's sex differs from the row's to_user_sex.
 */
public class PhotoTalkViewAdapter extends RecyclerView.Adapter<PhotoTalkViewAdapter.ViewHolder> {
  private static final String DEBUG_TAG = "##PhotoTalkViewAdapter";
  private Context mContext;
  private ArrayList<HashMap> photoList;

  private SuperApplication app = null;
  public PhotoTalkViewAdapter(Context context, ArrayList<HashMap> photoList) {
    DLog.d(DEBUG_TAG, "## PhotoTalkViewAdapter");
    mContext    = context;
    this.photoList = photoList;

    app = (SuperApplication)context.getApplicationContext();

    Display d = ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    // On a 1080x1920 display this gives 324x576 pixels; the int casts truncate toward zero.
    imageWidth  = (int)(d.getWidth() * 0.3);
    imageHeight = (int)(d.getHeight() * 0.3);
  }

  private String board_key;
  private String to_user_id;
  private String to_user_name;
  /**
   * Declared after the constructor but still set by it, because field initialisers run before the
   * constructor body; these zeros are replaced during construction.
   */
  private int imageWidth = 0;
  private int imageHeight = 0;

  public class ViewHolder extends RecyclerView.ViewHolder{
    ImageView tv_image;

    public ViewHolder(View v) {
      super(v);
        tv_image = (ImageView)v.findViewById(R.id.photo_view_tv_imageView);
    }
  }

  @Override
  public PhotoTalkViewAdapter.ViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
    View v =
        LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_talk_view_item, null);

    return new ViewHolder(v);
  }

  @Override public void onBindViewHolder (final PhotoTalkViewAdapter.ViewHolder holder, final int position)  {

    HashMap map = photoList.get(position);

      String file_name   = Util.trim(map.get("img_name"));
      final String user_id  = "" + map.get("user_id");
      final String end_date  = "" + map.get("end_date");
      board_key = Util.trim(map.get("board_key"));
      to_user_id = "" + map.get("to_user_id");
      to_user_name = "" + map.get("to_user_name");
      final String to_user_sex = "" + map.get("to_user_sex");

      DLog.d(DEBUG_TAG, "## end_date : " + end_date);

      RequestOptions options = new RequestOptions();
      // Glide resizes to imageWidth x imageHeight, and centerCrop on the same options then fills
      // that box.
      options.override(imageWidth, imageHeight);
      options.error(R.drawable.woman);

      final String user_img = "http://203.0.113.10/upload/talk/" +
              user_id + "/thum/thum_"+file_name;

      // Both branches load the same URL and differ only in the error image: later apply calls win,
      // so the woman branch keeps woman from both sources, while the man branch's trailing
      // errorOf(man) replaces the woman error set in options.
      if("여".equals(to_user_sex)){
          Glide.with(mContext).load(user_img)
                  .apply(RequestOptions.errorOf(R.drawable.woman))
                  .apply(options.centerCrop())
                  .into(holder.tv_image);
      }else{
          Glide.with(mContext).load(user_img)
                  .apply(options.centerCrop())
                  .apply(RequestOptions.errorOf(R.drawable.man))
                  .into(holder.tv_image);
      }

      //아이템뷰 클릭 시 발생 이벤트 정의 
    holder.tv_image.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
          DLog.d(DEBUG_TAG, "## @@@@viewInt : " + position);
          DLog.d(DEBUG_TAG, "## @@@@end_date : " + end_date);
          // The same sex shows a toast and blocks the viewer; any other value, including a missing
          // to_user_sex stored as "null", opens it.
          if(to_user_sex.equals(app.myUserSex)){
              Toast.makeText(mContext, "같은 성별은 크게 보기가 불가능 합니다!!", Toast.LENGTH_SHORT).show();
          }else {
              openPhotoViewer(position, end_date, user_img);
          }
      }
    });
    
  }

  //이미지 클릭시 이미지 뷰어가 나오도록 함 
  public void openPhotoViewer(int position, String end_date, String user_img) {

      // Only file_name is put on the intent.
      Intent intent = new Intent(mContext, PhotoViewActivity.class);
      intent.putExtra("file_name", user_img);

      // Uses startActivity, so no result comes back to the caller.
      mContext.startActivity(intent);
  }
  
  @Override  
  public int getItemCount() {
    return photoList.size();
  }
  
}
