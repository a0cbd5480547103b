/*
 * RecyclerView adapter that lists blocked users, one HashMap per row. onBindViewHolder reads each
 * map, loads a round avatar with Glide, builds an HTML title with name, sex, age and a flag image,
 * and wires the delete button to BlockListActivity.getDelete. The context must be a
 * BlockListActivity, because the click handlers cast it, and its application must be a
 * SuperApplication, whose myUserId marks the current user's own row.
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
import com.pritelor.chinsotalk.view.BlockListActivity;
import com.pritelor.chinsotalk.view.PhotoViewActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class BlockAdapter extends RecyclerView.Adapter<BlockAdapter.ViewHolder> {
	private static final String DEBUG_TAG = "##BlockAdapter";

	Context mContext;

	ArrayList<HashMap> msgList;

	SuperApplication app = null;

	//데이터를 전달 받는 생성자
	public BlockAdapter(Context context, ArrayList<HashMap> msgList)
	{
		this.mContext = context;

		this.msgList = msgList;

		// This cast throws unless the application class is SuperApplication; the cached object
		// supplies myUserId to the click handlers.
		app = (SuperApplication) context.getApplicationContext();
	}

	@Override
	public int getItemCount() {
		// The adapter reads the caller's live list, so rows follow changes to it once the adapter
		// is notified.
		return msgList.size();
	}

	@Override
	public BlockAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.block_list_item, parent, false);

		return new ViewHolder(v);
	}



	@Override
	public void onBindViewHolder(final BlockAdapter.ViewHolder holder, int position) {

		HashMap map = msgList.get(position);

		final String user_img = Util.trim(map.get("user_file"));

		// Appending "" turns a missing key into the text "null", not an empty string. With no
		// locale_name key, locale_name becomes "null", so the "기타국가" substitution below is
		// skipped.
		final String black_user_id = map.get("black_user_id") + "";
		final String user_name = map.get("user_name") + "";
		final String user_id = map.get("user_id") + "";
		final String user_sex = map.get("user_sex") + "";
		final String user_age = map.get("user_age") + "";
		final String locale = map.get("locale") + "";
		String locale_name = map.get("locale_name") + "";
		final String title = map.get("title") + "";
		final String user_bbs_point = map.get("user_bbs_point") + "";
		final String lat = map.get("lat") + "";
		String km = map.get("km") + "";
		DLog.d(DEBUG_TAG, "## lat : " + lat);
		DLog.d(DEBUG_TAG, "## km : " + km);

		if("100.0".equals(lat) || "".equals(Util.trim(lat))) {
		}

		DLog.d(DEBUG_TAG, "## user_img : " + user_img);

		// The woman drawable is the placeholder for every load, male rows included.
		RequestOptions options = new RequestOptions();
		options.placeholder(R.drawable.woman);
		if("".equals(user_img)) {
			// 재사용된 뷰에 이전 항목의 클릭 리스너가 남지 않도록 한다
			holder.msg_image_view.setOnClickListener(null);
			if("여".equals(user_sex)) {
				Glide.with(mContext).load(R.drawable.woman).apply(options.fitCenter().circleCrop()).into(holder.msg_image_view);
			} else {
				Glide.with(mContext).load(R.drawable.man).apply(options.fitCenter().circleCrop()).into(holder.msg_image_view);
			}
		} else {
			// The path joins the blocked user's id and the file name: black_user_id "a1" with
			// user_img "p.jpg" gives HOME_URL + "upload/talk/a1/thum/crop_p.jpg".
			final String user_img_url = SuperApplication.HOME_URL + "upload/talk/" + black_user_id + "/thum/crop_" + user_img;

			DLog.d(DEBUG_TAG, "## user_img_url : " + user_img_url);
			Glide.with(mContext).load(user_img_url).apply(options.fitCenter().circleCrop()).into(holder.msg_image_view);
			holder.msg_image_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DLog.d(DEBUG_TAG, "## OnClick iv_image");

					Intent intent = new Intent(mContext, PhotoViewActivity.class);

					intent.putExtra("user_id", user_id);
					intent.putExtra("file_name", user_img_url);

					// overridePendingTransition after this call needs an Activity context, and the
					// cast throws for any other context.
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(R.anim.fadein, R.anim.fadeout);  //애니메이션 설정
				}
			});
		}

		String locale_html = "";

		if("".equals(locale_name) || "기타".equals(locale_name)) {
			locale_name = "기타국가";
		}

		// Each value is escaped with htmlEncode, so a name containing < or & shows as text instead
		// of altering the markup. GlideImageGetter fetches the flag image into msg_tv_title.
		String img_html = "<img src='" + SuperApplication.HOME_URL + "resources/nation_flag/"+ TextUtils.htmlEncode(locale) + ".gif'/> ";
		// The value "여" gets a red tag, and every other value, "null" included, gets a blue one.
		if("여".equals(user_sex)) {
			locale_html = "<b>" +
					"<font color='#000000'>" + TextUtils.htmlEncode(user_name) + "</font>" +
					"</b> <font color='#FF0000'>[" + TextUtils.htmlEncode(user_sex) + " " + TextUtils.htmlEncode(user_age) + "]</font> " + img_html + " " + TextUtils.htmlEncode(locale_name);
		} else {
			locale_html = "<b>" +
					"<font color='#000000'>" + TextUtils.htmlEncode(user_name) + "</font>" +
					"</b> <font color='#0100FF'>[" + TextUtils.htmlEncode(user_sex) + " " + TextUtils.htmlEncode(user_age) + "]</font> " + img_html + " " + TextUtils.htmlEncode(locale_name);
		}

		Spanned spanned = Html.fromHtml(locale_html, new GlideImageGetter(mContext, holder.msg_tv_title), null);
		holder.msg_tv_title.setText(spanned);

		String content_html = "<font color='#000000'>" + TextUtils.htmlEncode(title) + "</font>";

		holder.msg_tv_name.setText(Html.fromHtml(content_html));

		/**
		 * 삭제버튼을 클릭한 시점
		 */
		holder.btn_delete_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DLog.d(DEBUG_TAG, "## OnClick btn_delete_view");
				// The ids captured at bind time are used here. The current user's own row only
				// shows a toast; any other row asks BlockListActivity to delete the pair user_id
				// and black_user_id.
				if(app.myUserId.equals(black_user_id)) {
					Toast.makeText(mContext, "본인입니다", Toast.LENGTH_SHORT).show();
				} else {
					((BlockListActivity) mContext).getDelete(user_id, black_user_id);
				}
			}
		});

		//메시지 부분을 클릭한 시점
		holder.block_msg_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the row body does nothing, except on the current user's own row, which
				// shows the same toast.
				if(app.myUserId.equals(black_user_id)) {
					Toast.makeText(mContext, "본인입니다", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	//아이템 뷰를 저장하는 뷰 홀더 클래스.
	public class ViewHolder extends RecyclerView.ViewHolder {
		TextView msg_tv_title;
		TextView msg_tv_name;

		ImageView msg_image_view;
		LinearLayout block_msg_ll;
		BootstrapButton btn_delete_view;

		/**
		 * The child views of block_list_item are looked up once per holder, so binding does not
		 * search the view tree again.
		 */
		public ViewHolder(View v) {
			super(v);
			msg_tv_title = (TextView) v.findViewById(R.id.block_tv_title);

			msg_tv_name = (TextView) v.findViewById(R.id.block_tv_name);
			msg_image_view = (ImageView) v.findViewById(R.id.block_imgview);

			btn_delete_view = (BootstrapButton) v.findViewById(R.id.btn_block_delete);
			block_msg_ll = (LinearLayout) v.findViewById(R.id.block_msg_ll);
		}
	}
}
