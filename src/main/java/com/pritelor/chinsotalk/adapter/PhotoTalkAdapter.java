/*
 * Shows a paged list of other users' photo posts through PagedListAdapter, which supplies rows
 * through getItem and diffs page updates with DIFF_CALLBACK. Each bind fills the caption with
 * name, sex and age, loads the poster's thumbnail with a sex-specific placeholder, and shows the
 * image count in a BadgeView pinned to the thumbnail. Tapping a thumbnail shows a toast when the
 * post is the signed-in user's own, and otherwise opens UserAllViewActivity for a result with code
 * 2. getItemCount is inherited from PagedListAdapter, so the count follows the submitted paged
 * list.
 */
package com.pritelor.chinsotalk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pritelor.chinsotalk.R;
import com.pritelor.chinsotalk.SuperApplication;
import com.pritelor.chinsotalk.fragment.PhotoTalkFragment;
import com.pritelor.chinsotalk.util.DLog;
import com.pritelor.chinsotalk.util.Util;
import com.pritelor.chinsotalk.view.UserAllViewActivity;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.HashMap;

public class PhotoTalkAdapter extends PagedListAdapter<HashMap, PhotoTalkAdapter.ViewHolder> {
  private static final String DEBUG_TAG = "##PhotoTalkAdapter";
  private Context mContext;
  private PhotoTalkFragment mFragment;

  private SuperApplication superApp;

  public PhotoTalkAdapter(Context context, PhotoTalkFragment fragment) {
    // DIFF_CALLBACK is a static field, initialised when the class loads, so it is ready before
    // this call.
    super(DIFF_CALLBACK);

    superApp = (SuperApplication)context.getApplicationContext();

    mContext = context;
    mFragment = fragment;

    DLog.d(DEBUG_TAG, "## PhotoTalkAdapter");
  }

  /**
   * Two rows are the same item when their user_id values match, with two null ids counting as
   * equal; their contents match only when every map entry is equal, so any changed field causes a
   * rebind.
   */
  public static DiffUtil.ItemCallback<HashMap> DIFF_CALLBACK = new DiffUtil.ItemCallback<HashMap>() {
      @Override public boolean areItemsTheSame(HashMap oldItem, HashMap newItem) {
          Object oldId = oldItem.get("user_id");
          Object newId = newItem.get("user_id");
          return (oldId == null ? newId == null : oldId.equals(newId));
      }

      @Override public boolean areContentsTheSame(HashMap oldItem, HashMap newItem) {
          return oldItem.equals(newItem);
      }
  };

  public class ViewHolder extends RecyclerView.ViewHolder{
    TextView  tv_title;
    TextView  tv_imageView_cnt;
    ImageView tv_image;

    BadgeView badge;

    public ViewHolder(View v) {
      super(v);
        tv_title = (TextView)v.findViewById(R.id.photo_tv_title);
        tv_imageView_cnt = (TextView)v.findViewById(R.id.photo_tv_imageView_cnt);
        tv_image = (ImageView) v.findViewById(R.id.photo_tv_imageView);

      // One badge is created per holder and reused across binds; it is attached to tv_image.
      badge = new BadgeView(mContext, tv_image); //this is a TextView
    }
  }

  @Override
  public PhotoTalkAdapter.ViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
    View v =
        LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_talk_list_item, null);

    return new ViewHolder(v);
  }

  @Override public void onBindViewHolder (final PhotoTalkAdapter.ViewHolder holder, int position)  {

    // getItem also tells the paged list which position was accessed, so it can load nearby pages.
    HashMap map = getItem(position);

      String file_name  = Util.trim(map.get("file_name"));
      String user_name  = Util.trim(map.get("user_name"));
      String user_bbs_point  = Util.trim(map.get("user_bbs_point"));
      // Concatenating with "" turns a missing key into the text "null" instead of throwing.
      final String user_id = "" + map.get("user_id");
      final String sex = "" + map.get("user_sex");
      String good_cnt      = "" + map.get("good_cnt");
      String locale = "" + map.get("locale");
      String locale_name = "" + map.get("locale_name");
      // good_cnt is shown after an emoji written as a surrogate-pair escape.
      holder.tv_imageView_cnt.setText("\uD83D\uDC97 " + good_cnt);

      final String user_age     = "" + map.get("user_age");
      // Unlike the own-photo list, the URL uses the row's user_id, so each thumbnail comes from
      // its poster's folder; e.g. user_id "u7" and file_name "a.jpg" give
      // .../talk/u7/thum/thum_a.jpg.
      final String user_img_url = "http://203.0.113.10/upload/talk/" +
              user_id + "/thum/thum_"+file_name;

      String img_cnt        = "" + map.get("img_cnt");
      final String seq = "" + map.get("seq");

      holder.badge.setBadgeBackgroundColor(Color.parseColor("#FF4848"));

      // "여" marks a female poster, whose caption is yellow; every other value, including a missing
      // sex shown as "null", gets white text.
      if("여".equals(sex)) {
          holder.tv_title.setText(Html.fromHtml("<font color='#FFE400'>" + user_name + "(" + sex + ", " + user_age + ")" + "</font>"));
      }else{
          holder.tv_title.setText(Html.fromHtml("<font color='#FFFFFF'>" + user_name + "(" + sex + ", " + user_age + ")" + "</font>"));
      }

      //Glide 사용
      if ("여".equals(sex)) {
          // skipMemoryCache(true) makes Glide bypass its memory cache, so each bind decodes the
          // image again from the disk cache or the network.
          Glide.with(mContext)
                  .load(user_img_url)
                  .placeholder(R.drawable.woman)
                  .error(R.drawable.woman)
                  .centerCrop()
                  .skipMemoryCache(true)
                  .into(holder.tv_image);
      } else {
          Glide.with(mContext)
                  .load(user_img_url)
                  .placeholder(R.drawable.man)
                  .error(R.drawable.man)
                  .centerCrop()
                  .skipMemoryCache(true)
                  .into(holder.tv_image);
      }


      holder.badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
      holder.badge.setBadgeMargin(10, 75);
      holder.badge.setTextSize(12);

      // img_cnt is shown as it is, which is the text "null" when the key is absent.
      holder.badge.setText(img_cnt);

      holder.badge.show();

    //아이템뷰 클릭 시 발생 이벤트 정의 

      holder.tv_image.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
              // equals is called on the application's myUserId, so it must be set before a tap; it
              // is compared with the stringified row user_id.
              if(superApp.myUserId.equals(user_id)){
                  Toast.makeText(mContext, "본인입니다", Toast.LENGTH_SHORT).show();
              }else{
                  Intent intent = new Intent(mContext, UserAllViewActivity.class);
                  intent.putExtra("user_id", user_id);
                  intent.putExtra("mode", "photo");
                  ((Activity) mContext).startActivityForResult(intent, 2);
              }
          }
      });
  }

}
