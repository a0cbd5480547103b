/*
 * Renders a chat conversation in a ListView, using one of two row layouts per message: type 0 rows
 * show the other user's avatar, name, time and message, and type 1 rows show the local user's time
 * and message. The constructor reads the partner's details from a map once, and getView reuses
 * them for every incoming row. A recycled row keeps its ViewHolder as the view tag. Each bind
 * re-sets every visibility and click listener it touches, so nothing from an earlier message
 * carries over. Messages containing "[FILE]" become image rows, and messages containing "@@##$$|"
 * become gift rows drawn through mGiftGetter.
 */
package com.pritelor.chinsotalk.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapLabel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pritelor.chinsotalk.R;
import com.pritelor.chinsotalk.SuperApplication;
import com.pritelor.chinsotalk.util.DLog;
import com.pritelor.chinsotalk.util.Util;
import com.pritelor.chinsotalk.view.ChatPhotoViewActivity;
import com.pritelor.chinsotalk.vo.ChatMsgVo;

import java.util.ArrayList;
import java.util.HashMap;

public class ChatAdapter extends ArrayAdapter {
    private static final String DEBUG_TAG = "##ChatAdapter";

    private Context mContext=null;
    private ProgressDialog dialog = null;
    private LayoutInflater layoutinflater=null;
    private ArrayList<ChatMsgVo> items = null;

    private String seq = null;
    private String to_user_id = null;
    private String to_user_name = null;
    private String to_user_gender = null;
    private String to_user_img = null;
    private String out_chat_point = null;
    private String point_user_id = null;
    private Handler mHandler = null;
    private ViewHolder viewHolder = null;
    private SuperApplication superApp = null;

    /**
     * Resolves the img tag in gift messages for both row types; it answers only the source "gift".
     */
    private Html.ImageGetter mGiftGetter;

    /**
     * Every adapterMap value is cast to String, so a non-String value throws ClassCastException,
     * and an absent key leaves the field null. data is kept by reference in items, which the type
     * and bind lookups read.
     */
    public ChatAdapter(Context context, Handler mHandler, int type_listview, ArrayList data, HashMap adapterMap) {
        super(context,type_listview,data);

        mContext = context;
        superApp = ((SuperApplication) context.getApplicationContext());

        this.mHandler=mHandler;
        this.items=data;
        layoutinflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        seq = (String) adapterMap.get("seq");
        to_user_id = (String) adapterMap.get("to_user_id");
        to_user_name = (String) adapterMap.get("to_user_name");
        to_user_gender = (String) adapterMap.get("to_user_gender");
        to_user_img = (String) adapterMap.get("file_name_url");
        out_chat_point = (String) adapterMap.get("out_chat_point");
        point_user_id = (String) adapterMap.get("point_user_id");

        // This single Drawable instance is shared by every gift row, and the getter resets its
        // bounds on each call.
        final Drawable giftDrawable = context.getResources().getDrawable(R.drawable.gift);

        this.mGiftGetter = new Html.ImageGetter() {
            public Drawable getDrawable(String source) {
                if (source.equals("gift")) {

                    // The gift is scaled 1.5 times and truncated by the int cast; for example, an
                    // intrinsic 21x20 gives 31x30.
                    final int width = (int)(giftDrawable.getIntrinsicWidth() * 1.5);
                    final int height = (int)(giftDrawable.getIntrinsicHeight() * 1.5);

                    giftDrawable.setBounds(0, 0, width, height);
                    return giftDrawable;
                }

                // Any other img source gets no drawable.
                return null;
            }
        };

    }

    /**
     * Holds views from both layouts, but only the fields of the row's own type are assigned; the
     * rest stay null.
     */
    private static class ViewHolder {
        ImageView img_you, msg_img_you, msg_img_my;
        TextView msg_my,msg_you,time_my,time_you,name_you;
        BootstrapLabel txt_chat_top_day_my, txt_chat_top_day_you;
        LinearLayout txt_chat_top_day_view_you, txt_chat_top_day_view_my;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the range of ChatMsgVo.getType(): ListView expects getItemViewType to return
        // 0 or 1 here, and it recycles a convertView only into a row of the same type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        int type = getItemViewType(position);

        if(v == null){
            viewHolder = new ViewHolder();

            // A type other than 0 or 1 leaves v null, so the setTag call below throws
            // NullPointerException.
            switch(type) { // Type별로 새롭게 inflate
                case 0:
                    v = layoutinflater.inflate(R.layout.chat_row1, null);
                    viewHolder.msg_you = (TextView) v.findViewById(R.id.txt_chat_msg_you);
                    viewHolder.time_you = (TextView) v.findViewById(R.id.text_time_you);
                    viewHolder.name_you = (TextView) v.findViewById(R.id.chat_name_you);
                    viewHolder.img_you = (ImageView) v.findViewById(R.id.image_chat_you);
                    viewHolder.msg_img_you = (ImageView) v.findViewById(R.id.txt_chat_img_you);
                    viewHolder.txt_chat_top_day_you = (BootstrapLabel) v.findViewById(R.id.txt_chat_top_day_you);
                    viewHolder.txt_chat_top_day_view_you = (LinearLayout) v.findViewById(R.id.txt_chat_top_day_view_you);
                    break;
                case 1:
                    v = layoutinflater.inflate(R.layout.chat_row2, null);
                    viewHolder.msg_my = (TextView) v.findViewById(R.id.txt_chat_msg_my);
                    viewHolder.msg_img_my = (ImageView) v.findViewById(R.id.txt_chat_img_my);
                    viewHolder.time_my = (TextView) v.findViewById(R.id.text_time_my);
                    viewHolder.txt_chat_top_day_my = (BootstrapLabel) v.findViewById(R.id.txt_chat_top_day_my);
                    viewHolder.txt_chat_top_day_view_my = (LinearLayout) v.findViewById(R.id.txt_chat_top_day_view_my);
                    break;
            }

            v.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) v.getTag();
        }

        ChatMsgVo chatMsg = items.get(position);
        if (chatMsg != null) {

            if (type == 0) {

                String memo = Util.trim(chatMsg.getMemo());
                String temp_time = chatMsg.getReg_date();
                String temp_time_key = Util.trim(temp_time);
                // The time label shows element 1 of reg_date split on a space, so reg_date must
                // contain a space-separated time part, as in "yyyy-MM-dd HH:mm:ss".
                String[] temp_array_time = Util.split(temp_time, " ");
                String toNickname = Util.trim(to_user_name);
                // The partner's nickname is trimmed and then passed through Util.filterText with
                // SuperApplication.FILTER before display.
                toNickname = Util.filterText(SuperApplication.FILTER, toNickname);

                viewHolder.time_you.setText(temp_array_time[1]);
                viewHolder.name_you.setText(toNickname);

                RequestOptions options = new RequestOptions();
                // Glide shows this drawable while the avatar loads.
                options.placeholder(R.drawable.woman);

                // The date banner appears only when top_day is "Y". It shows the first 10
                // characters of reg_date plus Util.getDateDay's result in parentheses, so reg_date
                // needs at least 10 characters. It is set to GONE otherwise because a recycled row
                // may still show it.
                if ("Y".equals(chatMsg.getTop_day())) {
                    viewHolder.txt_chat_top_day_view_you.setVisibility(View.VISIBLE);
                    viewHolder.txt_chat_top_day_you.setText(
                            temp_time_key.substring(0, 10) + " (" + Util.getDateDay(temp_time_key.substring(0, 10), "yyyy-MM-dd") + ")"
                    );
                } else {
                    viewHolder.txt_chat_top_day_view_you.setVisibility(View.GONE);
                }

                // to_user_img doubles as a selector: "남" and "여" load bundled drawables, and any
                // other value goes to Glide as the image source.
                if ("남".equals(to_user_img)) {
                    Glide.with(mContext).load(R.drawable.man)
                            .apply(options.fitCenter().circleCrop())
                            .into(viewHolder.img_you);
                } else if ("여".equals(to_user_img)) {
                    Glide.with(mContext).load(R.drawable.woman)
                            .apply(options.fitCenter().circleCrop())
                            .into(viewHolder.img_you);
                } else {
                    Glide.with(mContext).load(to_user_img)
                            .apply(options.fitCenter().circleCrop())
                            .into(viewHolder.img_you);
                }

                DLog.d(DEBUG_TAG, "########## memo : " + memo);

                // 실제 메시지 출력
                if (memo.indexOf("[FILE]") >= 0) {
                    String fileMsg = memo.replace("[FILE]", "");
                    final String finalFileMsg = fileMsg;
                    DLog.d(DEBUG_TAG, "########## fileMsg : " + fileMsg);

                    // Uppercasing lets "jpg" and "JPG" both match. Other extensions, such as png,
                    // fall to the else branch and show the location as plain text.
                    String getExt = (Util.getExtension(finalFileMsg)).toUpperCase();

                    if ("JPG".equals(getExt)) {
                        viewHolder.msg_you.setVisibility(View.GONE);
                        viewHolder.msg_img_you.setVisibility(View.VISIBLE);

                        Glide.with(mContext).load(finalFileMsg).into(viewHolder.msg_img_you);

                        // The listener is reassigned on each bind, so a tap opens
                        // ChatPhotoViewActivity with this row's file, not the file of a row this
                        // view showed before.
                        viewHolder.msg_img_you.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mContext, ChatPhotoViewActivity.class);
                                intent.putExtra("fileName", finalFileMsg);
                                mContext.startActivity(intent);
                            }
                        });
                    } else {
                        viewHolder.msg_you.setVisibility(View.VISIBLE);
                        viewHolder.msg_img_you.setVisibility(View.GONE);
                        viewHolder.msg_you.setText(finalFileMsg);
                    }
                } else {
                    // Both visibilities are set because the recycled row may have been an image
                    // row.
                    viewHolder.msg_you.setVisibility(View.VISIBLE);
                    viewHolder.msg_img_you.setVisibility(View.GONE);

                    // The gift marker is removed wherever it appears. The remaining text is
                    // HTML-encoded, so characters like < display literally and only the leading
                    // img tag is parsed and resolved by mGiftGetter.
                    if (memo.indexOf("@@##$$|") >= 0) {
                        String giftMsg = memo.replace("@@##$$|", "");

                        viewHolder.msg_you.setText(Html.fromHtml("<img src='gift'> "+TextUtils.htmlEncode(giftMsg), this.mGiftGetter, null));
                    } else {
                        viewHolder.msg_you.setText(memo);
                    }
                }
            }

            if (type == 1) {
                // myself
                viewHolder.msg_img_my.setVisibility(View.GONE);
                String memo = Util.trim(chatMsg.getMemo());
                String temp_time = chatMsg.getReg_date();
                String temp_time_key = Util.trim(temp_time);
                String[] temp_array_time = Util.split(temp_time, " ");

                // Same time extraction as the incoming branch, so reg_date needs a space-separated
                // time part here too.
                viewHolder.time_my.setText(temp_array_time[1]);

                // Same date banner logic as the incoming branch, with the same 10-character
                // requirement on reg_date.
                if ("Y".equals(chatMsg.getTop_day())) {
                    viewHolder.txt_chat_top_day_view_my.setVisibility(View.VISIBLE);
                    viewHolder.txt_chat_top_day_my.setText(
                            temp_time_key.substring(0, 10) + " (" + Util.getDateDay(temp_time_key.substring(0, 10), "yyyy-MM-dd") + ")"
                    );
                } else {
                    viewHolder.txt_chat_top_day_view_my.setVisibility(View.GONE);
                }

                // Unlike incoming rows, an own "[FILE]" message is always shown as an image,
                // whatever its extension.
                if (memo.indexOf("[FILE]") >= 0) {
                    String fileMsg = memo.replace("[FILE]", "");
                    final String finalFileMsg = fileMsg;
                    viewHolder.msg_my.setVisibility(View.GONE);
                    viewHolder.msg_img_my.setVisibility(View.VISIBLE);

                    RequestOptions options = new RequestOptions();
                    options.placeholder(R.drawable.woman);
                    Glide.with(mContext).load(finalFileMsg).apply(options).into(viewHolder.msg_img_my);

                    // A tap opens ChatPhotoViewActivity with the stripped file location under the
                    // "fileName" extra.
                    viewHolder.msg_img_my.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, ChatPhotoViewActivity.class);
                            intent.putExtra("fileName", fileMsg);
                            mContext.startActivity(intent);
                        }
                    });
                } else {
                    viewHolder.msg_my.setVisibility(View.VISIBLE);
                    viewHolder.msg_img_my.setVisibility(View.GONE);

                    // Gift rendering matches the incoming branch: marker removed, text encoded,
                    // icon resolved by mGiftGetter.
                    if (memo.indexOf("@@##$$|") >= 0) {
                        String giftMsg = memo.replace("@@##$$|", "");

                        viewHolder.msg_my.setText(Html.fromHtml("<img src='gift'> "+TextUtils.htmlEncode(giftMsg), this.mGiftGetter, null));
                    } else {
                        viewHolder.msg_my.setText(memo);
                    }
                }
            }
        }
        return v;
    }
}
