/*
 * Runs one chat room between the signed-in user and one partner, whose room key and profile arrive
 * as intent extras. Every server or local-database request is handed to a background helper
 * together with the shared handler and a numeric code, and the reply comes back as a Message whose
 * what value picks the branch to run. Opening the room chains several requests: the point lookup
 * (1500) builds the adapter and calls loadData, the database read (100) fills the list and calls
 * setMsgRead, its reply (200) starts the block checks, and 1000 leads on to 1100. Outgoing text is
 * added to the list and the local store first and then posted to the server. Incoming broadcasts
 * arrive through onMyEvent. The screen can also be saved as a PNG, in a way that depends on the
 * platform version.
 */
package com.pritelor.chinsotalk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.pritelor.chinsotalk.R;
import com.pritelor.chinsotalk.SuperApplication;
import com.pritelor.chinsotalk.adapter.ChatAdapter;
import com.pritelor.chinsotalk.db.DBao;
import com.pritelor.chinsotalk.nao.Nao;
import com.pritelor.chinsotalk.nao.NaoFile;
import com.pritelor.chinsotalk.nao.NaoJson;
import com.pritelor.chinsotalk.receiver.MessageReceiver;
import com.pritelor.chinsotalk.receiver.ReceiverEvent;
import com.pritelor.chinsotalk.util.DLog;
import com.pritelor.chinsotalk.util.Util;
import com.pritelor.chinsotalk.vo.ChatMsgVo;
import com.google.android.material.snackbar.Snackbar;
import com.jraska.falcon.Falcon;
import com.stfalcon.chatkit.messages.MessageInput;

import gun0912.tedbottompicker.TedBottomPicker;
import gun0912.tedbottompicker.TedBottomSheetDialogFragment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.simple.JSONObject;
import org.michaelbel.bottomsheet.BottomSheet;

/**
 * Listens for clicks on the three header buttons and, as a ReceiverEvent, gets message, delete and
 * block broadcasts from MessageReceiver through onMyEvent.
 */
public class ChatActivity extends AppCompatActivity implements View.OnClickListener, ReceiverEvent {

	private static final String DEBUG_TAG = "##ChatActivity";

	private SuperApplication superApp;
	private Context mContext;
	private Activity mActivity;
	/**
	 * Timestamp in yyyy-MM-dd HH:mm:ss, set again by each call to sendChatMessage and addMsg.
	 */
	private String nowTime = "";
	private ListView mListView;
	/**
	 * This same list object is handed to ChatAdapter, so it is changed in place (add, clear,
	 * addAll) and never reassigned once onCreate has set it.
	 */
	private ArrayList<ChatMsgVo> mDataList;
	private ChatAdapter chatAdapter;
	/**
	 * Holds the typed text while the point check (1400) is in flight, so the handler can send it
	 * when the balance is high enough.
	 */
	private String msgText;
	private MessageReceiver mReceiver;
	private BottomSheet.Builder plusBuilder;
	/**
	 * Room key from the "seq" extra, used as message_key or seq in the server calls and local
	 * database calls that involve the room.
	 */
	private String seq = "";
	private String to_user_id = "";
	private String to_user_name = "";
	private String to_user_gender = "";
	private String to_user_age = "";
	private String to_user_image = "";
	private TextView msg_block_text;
	private TextView chat_notice;
	private MessageInput msg_send_input;
	/**
	 * Cost per message as a numeric string. It stays "0" until a 1500 reply arrives, and branches
	 * 1400 and 1500 read it with Integer.parseInt.
	 */
	private String out_chat_point = "0";
	private String point_user_id;
	/**
	 * Passed as the "point" extra when branches 400 and 500 open PointCheckActivity.
	 */
	private String my_point = "0";
	private TextView chat_user_bbs_point;
	private BootstrapButton chat_black_btn;
	private String km = "? Km";
	/**
	 * Copy of out_chat_point taken in branch 1500 and forced to "0" there when the cost is zero or
	 * less.
	 */
	private String new_out_chat_point;
	/**
	 * Holds either a crop-thumbnail URL for the partner's picture or the gender marker "남" or "여",
	 * and is passed to the adapter under the key "file_name_url".
	 */
	private String file_name_url;
	private ArrayList resultList = null;
	private BootstrapEditText report_write_str;
	/**
	 * Checked in onSubmit: while it is true, sending is refused.
	 */
	private boolean isBlackList = false; // 상대가 블랙리스트 인지 여부
	/**
	 * Sets the block button's label and, after each handled message, whether the input or the
	 * blocked notice is visible.
	 */
	private boolean isMyBlackList = false; // 내가 블랙리스트 한 친구 인지 여부
	private Vibrator vibrator;

	/**
	 * Built with the no-argument Handler constructor while the activity is being constructed, so
	 * handleMessage runs on the main thread. That is why each branch can touch views directly.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// 100 is the DBao reply from loadData, and msg.obj holds the room's rows. setMsgRead
			// is called first, so its server reply (200) sets off the block checks and the scroll.
			if(msg.what == 100) {
                //텍스트 메세지 및 조회 데이터 세팅
				setMsgRead();

                resultList = (ArrayList)msg.obj;
                DLog.d(DEBUG_TAG, "resultList : "+resultList.size());

                // Clearing and refilling the adapter's own list, and not swapping in resultList,
                // keeps the adapter bound to the data that notifyDataSetChanged reports.
                mDataList.clear();
                mDataList.addAll(resultList);
                chatAdapter.notifyDataSetChanged();

			} else if(msg.what == 200) {
                //호출이후
				getBlackList();
				// Scrolls only after the read update comes back, so the list already holds the
				// rows loaded by branch 100.
				scrollMyListViewToBottom();

            } else if(msg.what == 300) {
			    //친구 등록 완료
				Toast.makeText(mContext, "찜등록완료!!", Toast.LENGTH_SHORT).show();

            } else if(msg.what == 400) {
				//일반 남여 메세지 전송시
				String isSuccess = Util.jsonParser(msg.obj.toString(), "Result", "isSuccess");
				// Only the failure reply "00" is acted on here, because the message was already
				// shown and stored locally by sendChatMessage. Error "0002" means the balance is
				// too low, and the user is sent to PointCheckActivity.
				if("00".equals(isSuccess)) {
					String errorCode = Util.jsonParser(msg.obj.toString(), "Result", "errorCode");
					Log.e(DEBUG_TAG, "@@@@errorCode : "+errorCode);
					if("0002".equals(errorCode)) {
						Toast.makeText(mContext, "포인트 부족 포인트를 충전하세요!!", Toast.LENGTH_SHORT).show();
						Intent go_point_pay = new Intent(mContext, PointCheckActivity.class);
						go_point_pay.putExtra("point", my_point);
						go_point_pay.putExtra("out_point", out_chat_point);
						startActivity(go_point_pay);
					}
				}

            } else if(msg.what == 500) {
				//파일 발송 후
				String isSuccess = Util.jsonParser(msg.obj.toString(), "Result", "isSuccess");
				Log.e(DEBUG_TAG, "isSuccess : "+isSuccess);
				// On "01" the server's file_name becomes a thumbnail URL under the sender's
				// folder. The stored memo is the marker "[FILE]" followed by that URL.
				if("01".equals(isSuccess)) {
					String fileName = Util.jsonParser(msg.obj.toString(), "Result", "file_name");
					DLog.d(DEBUG_TAG, "########fileName : "+fileName);

					String url = "http://203.0.113.10//"+"upload/talk/"+superApp.myUserId+"/thum/thum_"+fileName;
					String sendFile = "[FILE]"+url;
					if(!"".equals(sendFile)) {
						ChatMsgVo cmv = new ChatMsgVo();
						cmv.setMessage_key(seq);
						cmv.setType((byte)1);
						cmv.setMemo(sendFile);
						cmv.setFrom_user_id(superApp.myUserId);
						cmv.setReg_date(Util.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
						cmv.setTo_user_id(to_user_id);
						cmv.setRead_yn("Y");
						// loadData then reads the room back from the database (100), and that read
						// clears and refills mDataList, so the row saved here reaches the screen
						// from storage.
						mDataList.add(cmv);
						superApp.mDbManager.setMessage(cmv);
						loadData();
					}
				} else if("02".equals(isSuccess)) {
					//삭제된 대화방 입니다
					Toast.makeText(mContext, "삭제된 대화방 입니다!!", Toast.LENGTH_SHORT).show();
					// "02" means the room no longer exists on the server. The caller receives
					// result "msg_delete", and finish keeps that value because the extra is
					// already set.
					Intent intent = getIntent();
					intent.putExtra("result","msg_delete");
					setResult(RESULT_OK, intent);
					finish();
				} else if("00".equals(isSuccess)) {
					//포인트 부족
					String errorCode = Util.jsonParser(msg.obj.toString(), "Result", "errorCode");
					Log.e(DEBUG_TAG, "errorCode : "+errorCode);
					if("0002".equals(errorCode)) {
						Toast.makeText(mContext, "포인트 부족 포인트를 충전하세요!!", Toast.LENGTH_SHORT).show();
						Intent go_point_pay = new Intent(mContext, PointCheckActivity.class);
						go_point_pay.putExtra("point", my_point);
						go_point_pay.putExtra("out_point", out_chat_point);
						startActivity(go_point_pay);
					}
				}

            } else if(msg.what == 600) {
                //대화방 전체 삭제 호출 후
				String isSuccess = Util.jsonParser(msg.obj.toString(), "Result", "isSuccess");
				if("01".equals(isSuccess)) {
					Toast.makeText(mContext, "모든 대화가 삭제됨!!", Toast.LENGTH_SHORT).show();
					// The local rows for this room and the user entries for both directions are
					// removed only after the server confirms with "01". Any other reply leaves the
					// screen open.
					superApp.mDbManager.updateMsg(seq);
					superApp.mDbManager.deleteMsg(seq);
					superApp.mDbManager.deleteMsgUser1(to_user_id, superApp.myUserId);
					superApp.mDbManager.deleteMsgUser2(to_user_id, superApp.myUserId);

					Intent intent = getIntent();
					intent.putExtra("result","msg_delete");
					setResult(RESULT_OK, intent);
					finish();
				}

            } else if(msg.what == 700) {
				String isSuccess = Util.jsonParser(msg.obj.toString(), "Result", "isSuccess");
				// Any isSuccess other than "00" is treated as a completed report.
				if(!"00".equals(isSuccess)) {
					Toast.makeText(mContext, "신고 완료", Toast.LENGTH_SHORT).show();
				}

            } else if(msg.what == 1000) {
                //NaoJson BlackList 체크
				String isSuccess = Util.jsonParser(msg.obj.toString(), "Result", "isSuccess");
				// 1000 answers whether the partner has blocked me. Whatever the answer, it chains
				// to getMyBlackList, so the two flags are refreshed one after the other.
				if("01".equals(isSuccess)) {
					isBlackList = true;
				} else {
					isBlackList = false;
				}
				//내 블랙리스트 체크
				getMyBlackList();

            } else if(msg.what == 1100) {
                //NaoJson myBlackList 체크
				String isSuccess = Util.jsonParser(msg.obj.toString(), "Result", "isSuccess");
				if("01".equals(isSuccess)) {
					isMyBlackList = true;
					chat_black_btn.setText("차단해제");
				} else {
					isMyBlackList = false;
					chat_black_btn.setText("차단");
				}

			} else if(msg.what == 1200) {
                //Nao 블랙리스트 등록
				if(!isMyBlackList) {
					chat_black_btn.setText("차단");
				} else {
					chat_black_btn.setText("차단해제");
				}
            } else if(msg.what == 1400) {
				//포인트 비교
				String isSuccess = Util.jsonParser(msg.obj.toString(), "Result", "isSuccess");
				// Compares my balance with the cost per message. For example, point "30" and cost
				// "50" gives 30 < 50, so PointCheckActivity opens; point "80" sends msgText. A
				// non-numeric value makes parseInt throw.
				if("01".equals(isSuccess)) {

					String point = Util.jsonParser(msg.obj.toString(), "Result", "point");
					if(Integer.parseInt(point) < Integer.parseInt(out_chat_point)) {
						Toast.makeText(mContext, "포인트 부족 포인트를 충전하세요!!", Toast.LENGTH_SHORT).show();
						Intent go_point_pay = new Intent(mContext, PointCheckActivity.class);
						go_point_pay.putExtra("point", point);
						go_point_pay.putExtra("out_point", out_chat_point);
						startActivity(go_point_pay);
					} else {
						sendChatMessage(msgText);
					}
				}
			} else if(msg.what == 1500) {
				//포인트 조회
				DLog.d(DEBUG_TAG, "########## msg.what2: "+msg.what);

				String isSuccess = Util.jsonParser(msg.obj.toString(), "Result", "isSuccess");
				// The adapter is created only in this success path, so chatAdapter stays null
				// until the first 1500 reply with "01".
				if("01".equals(isSuccess)) {
					String point = Util.jsonParser(msg.obj.toString(), "Result", "chat_point");
					out_chat_point = point;
					new_out_chat_point = out_chat_point;

					DLog.d(DEBUG_TAG, "########## point: "+point);
					DLog.d(DEBUG_TAG, "########## out_chat_point: "+out_chat_point);
					DLog.d(DEBUG_TAG, "########## new_out_chat_point: "+new_out_chat_point);

					// Male users see the cost in points (P). Everyone else sees the same value as
					// stars earned (S).
					if("남".equals(superApp.myUserSex)) {
						chat_user_bbs_point.setText("소모포인트 : "+out_chat_point+"P");
					} else {
						chat_user_bbs_point.setText("적립별 : "+out_chat_point+"S");
					}
					HashMap adapterMap = new HashMap();
					adapterMap.put("seq", seq);
					adapterMap.put("to_user_id", to_user_id);
					adapterMap.put("to_user_name", to_user_name);
					adapterMap.put("to_user_gender", to_user_gender);
					adapterMap.put("to_user_image", to_user_image);
					adapterMap.put("file_name_url", file_name_url);
					adapterMap.put("out_chat_point", out_chat_point);
					adapterMap.put("point_user_id", point_user_id);

					DLog.d(DEBUG_TAG, "########## adapterMap : "+adapterMap);

					// A new adapter is built on every 1500 reply. getChatPoint runs in both
					// onCreate and onResume, so this happens on opening and again on each resume.
					chatAdapter = new ChatAdapter(mContext, handler, R.layout.chat_row1, mDataList, adapterMap);
					mListView.setAdapter(chatAdapter);

					// For example, a cost of "0" or "-5" sets new_out_chat_point to "0". A
					// positive cost leaves it equal to out_chat_point.
					if(Integer.parseInt(out_chat_point)<=0) {
						new_out_chat_point = "0";
					}
					// Loads the rows only once an adapter exists, so branch 100 has an adapter to
					// notify.
					loadData();
				}
			}

			// Runs after every message, whatever its what value, so the blocked notice and the
			// input are always shown the opposite way round.
			if(isMyBlackList) {
				msg_block_text.setVisibility(View.VISIBLE);
				msg_send_input.setVisibility(View.GONE);
			} else {
				msg_block_text.setVisibility(View.GONE);
				msg_send_input.setVisibility(View.VISIBLE);
			}
		};
	};

	/**
	 * 메세지 읽음 처리
	 */
	public void setMsgRead(){
		// Marks the room read on the server under message_key. The reply with code 200 starts the
		// block checks and the scroll.
		String server_url = "http://203.0.113.10/"+"api/talk/chatMsgUpdate.do";
		HashMap paraMap = new HashMap();
		paraMap.put("message_key", seq);
		new Nao(handler, server_url, this, 200).execute(paraMap);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before any content is added, which is why this
		// call comes before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE); //해당 액션 바가 안 나오게 됩니다.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);

		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE); //캡쳐시 검은 화면으로 처리.

		superApp = (SuperApplication)getApplicationContext();
		mContext = this;
		mActivity = this;
		mListView = (ListView) findViewById(R.id.chat_list);

		// getExtras() must not be null. The activity has to be started with the extras read below,
		// or these lines throw.
		seq = getIntent().getExtras().getString("seq");
		to_user_id = getIntent().getExtras().getString("to_user_id");
		to_user_name = getIntent().getExtras().getString("to_user_name");
		to_user_gender = getIntent().getExtras().getString("to_user_sex");
		to_user_age = getIntent().getExtras().getString("to_user_age");
		to_user_image = getIntent().getExtras().getString("fileName");
		point_user_id = getIntent().getExtras().getString("point_user_id");

		file_name_url = "여";
		// A non-blank picture name becomes the partner's crop_ thumbnail URL. With no picture, a
		// male partner gets "남" and anyone else gets "여".
		if(!"".equals(Util.trim(to_user_image))) {
			file_name_url = "http://203.0.113.10/"+"upload/talk/"+to_user_id+"/thum/crop_"+to_user_image;

		} else {
			if("남".equals(to_user_gender)) {
				file_name_url = "남";
			} else {
				file_name_url = "여";
			}
		}

		// The partner's name is passed through SuperApplication.FILTER before it appears in the
		// title.
		String to_user_name_conp = Util.filterText(SuperApplication.FILTER, to_user_name);

		mDataList = new ArrayList<>();
		((TextView) findViewById(R.id.chat_user_name)).setText(to_user_name_conp+" ["+to_user_gender+to_user_age+"]님과 채팅");
		chat_user_bbs_point = (TextView) findViewById(R.id.chat_user_bbs_point);
		msg_block_text = (TextView)findViewById(R.id.msg_block_text);
		chat_notice = (TextView)findViewById(R.id.chat_notice);

		(findViewById(R.id.all_delete_btn)).setOnClickListener(this);
		chat_black_btn = findViewById(R.id.chat_black_btn);
		chat_black_btn.setOnClickListener(this);

		(findViewById(R.id.chat_save_btn)).setOnClickListener(this);

		// The notice is hidden for male users and shown for everyone else.
		if("남".equals(superApp.myUserSex)) {
			chat_notice.setVisibility(View.GONE);
		} else {
			chat_notice.setVisibility(View.VISIBLE);
		}

		msg_send_input = (MessageInput)findViewById(R.id.msg_send_input);
		// An empty submit shows a toast. If the partner has blocked me, sending is refused. A male
		// user with a non-zero cost checks the balance first (1400), which sends later; otherwise
		// the text is sent at once. Returning true lets the input clear its text.
		msg_send_input.setInputListener(new MessageInput.InputListener() {
			@Override
			public boolean onSubmit(CharSequence input) {
				DLog.d(DEBUG_TAG, "msg_send_input click : "+input);
				msgText = input.toString();

				if("".equals(msgText)) {
					Toast.makeText(mContext, "메세지를 입력 하세요!!", Toast.LENGTH_SHORT).show();
				} else {
					if(!isBlackList) {
						// 메시지 전송
						if("남".equals(superApp.myUserSex)) {
							if("0".equals(out_chat_point)) {
								sendChatMessage(msgText);
							} else {
								getStarChatPoint();
							}
						} else {
							sendChatMessage(msgText);
						}
					} else {
						Toast.makeText(mContext, "상대가 차단 했습니다!!", Toast.LENGTH_SHORT).show();
					}
				}

				// mContext is this activity, so the cast holds.
				hideKeyboard((Activity )mContext);
				return true;
			}
		});

		msg_send_input.setAttachmentsListener(new MessageInput.AttachmentsListener() {
			@Override
			public void onAddAttachments() {
				DLog.d(DEBUG_TAG, "msg_send_input onAddAttachments");

				// Menu positions: 0 adds the partner as a friend, 1 picks and sends an image, 2
				// opens the report screen.
				plusBuilder = new BottomSheet.Builder(mContext);

				plusBuilder.setMenu(R.menu.menu_plus, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						DLog.d(DEBUG_TAG, "BottomSheet which : "+which);

						if(which == 0) {
							//* 친구 등록 *
							if(superApp.myUserId.equals(to_user_id)) {
								Toast.makeText(mContext, "본인입니다", Toast.LENGTH_SHORT).show();
							} else {
								setFriend();
							}

						} else if(which == 1) {
							//* 이미지 전송 *
							TedBottomPicker.with(ChatActivity.this)
								.setTitle("이미지 선택 전송")
								.setEmptySelectionText("이미지가 선택되지 않았습니다")
								.show(new TedBottomSheetDialogFragment.OnImageSelectedListener() {
									@Override
									public void onImageSelected(Uri uri) {
										DLog.d(DEBUG_TAG, "#### TedBottomPicker uri : "+uri);

										// The picked image is resized into the app's internal
										// files directory under a timestamped JPEG name. That
										// local path is then sent as user_file.
										File file = getFilesDir();
										String filesDir = file.getPath();
										DLog.d(DEBUG_TAG, "#### TedBottomPicker filesDir : "+filesDir);

										String JPEG_name = "JPEG_"+Util.getCurrentDate("yyyyMMddHHmmssS")+".jpg";
										String img_file = filesDir+"/"+JPEG_name;
										Util.resizeImageSave(mContext, uri, 300, img_file);

										try {
											// The upload reply comes back as code 500, which saves
											// the file message locally or handles the deleted-room
											// or low-point cases.
											String server_url = "http://203.0.113.10/"+"api/talk/insertChatMsg.json";
											HashMap naoUpFileMap = new HashMap();
											naoUpFileMap.put("message_key", seq);
											naoUpFileMap.put("from_user_id", superApp.myUserId);
											naoUpFileMap.put("to_user_id", to_user_id);
											naoUpFileMap.put("memo", "FILE전송");
											naoUpFileMap.put("user_file", img_file);
											naoUpFileMap.put("point_user_id", point_user_id);
											naoUpFileMap.put("out_chat_point", out_chat_point);
											naoUpFileMap.put("user_point", SuperApplication.OUT_POINT);

											new NaoFile(handler, server_url, mContext, true, 500).execute(naoUpFileMap);
										} catch (Exception e) {
											Log.e(DEBUG_TAG, "send image msg error : "+e.getMessage());
										}
									}
								});

						} else if(which == 2) {
							//* 신고하기 *
							Intent intent = new Intent(mContext, ReportWriteActivity.class);
							intent.putExtra("to_user_id", to_user_id);
							intent.putExtra("to_user_name", to_user_name);
							intent.putExtra("memo_type", "대화내용");
							startActivity(intent);
							// The chat closes once the report screen is opened.
							finish();
						}
						dialog.dismiss();
					}
				}).setDividers(true)
					.setDarkTheme(false)
					.setIconColor(Color.YELLOW)
					.setContentType(2);

				plusBuilder.show();
			}
		});

		//채팅데이터 읽음 처리
		superApp.mDbManager.updateMsg(seq);

		FrameLayout send_msg = findViewById(R.id.send_msg);
		DLog.d(DEBUG_TAG, "####to_user_id : "+to_user_id);

		// First point lookup. Its reply builds the adapter and loads the messages.
		getChatPoint();

		vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
	}

	@Override
	public void onResume() {
		DLog.d(DEBUG_TAG, "########## onResume()");
		// The null check keeps repeated resumes from registering the receiver twice. finish
		// unregisters it and sets the field back to null.
		if(mReceiver==null) {
			mReceiver = new MessageReceiver(this);

			IntentFilter mFilter = new IntentFilter("com.pritelor.chinsotalk.MESSAGE");
			mFilter.addAction("com.pritelor.chinsotalk.DELETE");
			mFilter.addAction("com.pritelor.chinsotalk.BLOCK");
			registerReceiver(mReceiver, mFilter);
		}
		getChatPoint();
		super.onResume();
	}

	/**
	 * 키보드 감추기
	 * @param activity
	 */
	public static void hideKeyboard(Activity activity) {
		// When nothing has focus, a new unattached View is used, so getWindowToken can still be
		// called.
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
		View currentFocusedView = activity.getCurrentFocus();
		if(currentFocusedView==null){
			currentFocusedView = new View(activity);
		}
		inputMethodManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
	}

	/**
	 * 해당 대화방에 데이터 가져오기
	 */
	private void loadData (){
		try{
			HashMap callParaMap = new HashMap();
			callParaMap.put("message_key", seq);
			// Unlike the network helpers, DBao receives the reply code as the string "100"; the
			// handler reads it as what 100.
			new DBao(handler, mContext, "100").execute(callParaMap);

		} catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DLog.d(DEBUG_TAG, "########## onActivityResult() : "+requestCode+" / "+resultCode);
		// A RESULT_OK result for request 0 carrying "all_delete" deletes the local rows and
		// returns "chat_out" to this screen's caller.
		if(requestCode == 0){
			if( resultCode == RESULT_OK ){
				if(data != null) {
					String resultStr = data.getStringExtra("result");
					DLog.d(DEBUG_TAG, "########## resultStr : "+resultStr);
					if("all_delete".equals(resultStr)) {
						superApp.mDbManager.deleteMsg(seq);
						Intent intent = getIntent();
						intent.putExtra("result","chat_out");
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			}
		}
	}

	/**
	 * 대화방 삭제 팝업
	 * @param to_user_id
	 * @param seq
	 */
	private void createMessage(final String to_user_id, final String seq) {
		// The parameters shadow the fields of the same names, and the click listener uses the
		// captured final values. Confirming posts messageDelete with code 600.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("대화삭제");
		builder.setMessage("모든 대화가 삭제 됩니다");

		builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				String server_url = "http://203.0.113.10/"+"api/talk/messageDelete.do";
				HashMap paraMap = new HashMap();
				paraMap.put("seq", seq);
				paraMap.put("to_user_id", to_user_id);
				new Nao(handler, server_url, mContext, 600).execute(paraMap);
			}
		});

		builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.create();
		builder.show(); // 여기서 보이기
	}

	@Override
	public void onClick(View v) {
		// msgText is cleared on every button click.
		msgText = "";
		switch(v.getId()) {
			case R.id.all_delete_btn: //대화방 전체 삭제
				DLog.d(DEBUG_TAG, "all_delete_btn click");
				createMessage(to_user_id, seq);
				break;
			case R.id.chat_black_btn: // 차단
				DLog.d(DEBUG_TAG, "chat_black_btn click : "+isMyBlackList);
				// The flag and the toast change at once, before the server answers. The 1200 reply
				// only refreshes the label from the flag.
				if(isMyBlackList) {
					isMyBlackList = false;
					deleteBlackList();
					Toast.makeText(mContext, "차단 해제 완료!!", Toast.LENGTH_SHORT).show();
				} else {
					isMyBlackList = true;
					setBlackList();
					Toast.makeText(mContext, "차단 완료!!", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.chat_save_btn: // 대화 저장
				// From Android 10 (Q) the image goes into MediaStore Pictures. Older versions
				// write into a fun_cam folder, and the dialog text names the matching place.
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
					screenshotMessage("대화저장", "대화 내용을 Pictures 폴더에 저장 합니다");
				} else {
					screenshotMessage("대화저장", "대화 내용을 fun_cam 폴더에 저장 합니다");
				}
				break;
		}
	}

	//화면 캡쳐 확인 팝업
	private void screenshotMessage(String title, String msg) {
		androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(msg);

		builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();

				takeScreenshot();
            }
		});

		builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		builder.setCancelable(false);
		builder.create();
		builder.show(); // 여기서 보이기
	}

	/**
	 * 화면 캡쳐
	 */
	public void takeScreenshot() {
		// Falcon writes a screenshot into an app-specific file. Only that file's name is reused
		// for the public copy, which is drawn again from the decor view's drawing cache.
		File screenshotFile = getScreenshotFile();
		DLog.d(DEBUG_TAG, "##### screenshotFile : "+screenshotFile.getName());
		Falcon.takeScreenshot(this, screenshotFile);

		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
			saveScreenshot(screenshotFile.getName());
			DLog.d(DEBUG_TAG, "##### screenshotFile1 : "+screenshotFile.getName());
		} else {
			DLog.d(DEBUG_TAG, "##### screenshotFile2 : "+screenshotFile.getName());
			saveScreenshotP(screenshotFile.getName());
		}
    }

	//Build.VERSION_CODES.P 이하
	private void saveScreenshotP(String fileName) {
		// Used below Android 10. The PNG is written into a fun_cam folder at the root of external
		// storage.
		View view = mActivity.getWindow().getDecorView(); //현재 보이는 화면 View 얻기

        //파일 경로 얻기
        String ex_storage = Environment.getExternalStorageDirectory().getAbsolutePath();
        ex_storage += "/"+"fun_cam";
        DLog.d(DEBUG_TAG, "##### strFolderPath : "+ex_storage);

        File file = new File(ex_storage);

        //현재 폴더에 해당 디렉토리가 없을 경우 디렉터리를 만든다
        if (!file.exists()) { // 원하는 경로에 폴더가 있는지 확인
            file.mkdirs();
        }

        String strFilePath = ex_storage + "/";

        OutputStream out = null;
        try {
            File fileCacheItem = new File(strFilePath+fileName);
            fileCacheItem.createNewFile();
            out = new FileOutputStream(fileCacheItem);

            // The drawing cache must be enabled before getDrawingCache returns a bitmap of the
            // view.
            view.setDrawingCacheEnabled(true);

            Bitmap screenBitmap = view.getDrawingCache();

            screenBitmap.compress(Bitmap.CompressFormat.PNG, 100, out); //비트맵 저장부분 (화면캡쳐)

            //갤러리에 반영
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(fileCacheItem))); //full path

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        Toast.makeText(this, "저장되었습니다", Toast.LENGTH_LONG).show();

    }


	/**
	 * The name is the app label, "_" and a date-time in yyyy-MM-dd_HH-mm-ss, then ".png". The
	 * label is put into the SimpleDateFormat pattern, and any failure is rethrown unchecked.
	 */
	protected File getScreenshotFile() {
		String fileNameV;
		File imageDir;

		try {
			imageDir = getScreenshotsDirectory(getApplicationContext());
			PackageManager packageManager = mContext.getPackageManager();
			PackageInfo info = packageManager.getPackageInfo(mContext.getPackageName(), 0);
			String title = "" + info.applicationInfo.loadLabel(packageManager);
			fileNameV = title + "_";

		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(fileNameV+"yyyy-MM-dd_HH-mm-ss", Locale.getDefault());
		Date date = new Date();

		String fileName = simpleDateFormat.format(date)+".png";

		return new File(imageDir, fileName);
	}

	/**
	 * Uses the app's external Pictures directory when external storage is mounted, or the private
	 * "screens" directory when it is not. Either way the folder is ymy/screenshots_<package>, and
	 * an exception is thrown if it cannot be created.
	 */
	private static File getScreenshotsDirectory(Context context) throws IllegalAccessException {
		File pictureDir;

		String folderName = "screenshots_" + context.getPackageName();

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			pictureDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			DLog.d(DEBUG_TAG, "##### getScreenshotsDirectory1 : "+pictureDir.getAbsolutePath());
		} else {
			// in case SD Card image is not mounted, return app private data
			pictureDir = context.getDir("screens", Context.MODE_PRIVATE);
			DLog.d(DEBUG_TAG, "##### getScreenshotsDirectory2 : "+pictureDir.getAbsolutePath());
		}

		File dir = new File(pictureDir + "/ymy/", folderName);
		if (!dir.exists()
			&& !dir.mkdirs()) {
			throw new IllegalAccessException("Unable to create screenshot directory " + dir.getAbsolutePath());
		}

		return dir;
	}

	//Android Q(안드로이드 10) 이상: MediaStore 에 저장
	private void saveScreenshot(String fileName) {
		View view = mActivity.getWindow().getDecorView();

		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
		values.put(MediaStore.Images.Media.IS_PENDING, 1);

		ContentResolver resolver = getContentResolver();
		Uri uri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);

		try {
			ParcelFileDescriptor pdf = resolver.openFileDescriptor(uri, "w", null);
			DLog.d(DEBUG_TAG, "##### pdf : "+pdf.getFileDescriptor().toString());
			if (pdf != null) {
				InputStream input = getImageInputStram(view);
				byte[] inputData = getBytes(input);

				FileOutputStream fos = new FileOutputStream(pdf.getFileDescriptor());
				fos.write(inputData);
				fos.close();
				input.close();
				pdf.close();

				// This update still carries IS_PENDING 1. The entry is published only by the
				// update after values.clear().
				resolver.update(uri, values, null, null);
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) { e.printStackTrace(); }

		values.clear();
		values.put(MediaStore.Images.Media.IS_PENDING, 0);
		resolver.update(uri, values, null, null);

		Toast.makeText(this, "저장되었습니다", Toast.LENGTH_LONG).show();
	}

	/**
	 * Compresses the decor view's drawing cache to PNG in memory. For PNG the quality value 100
	 * has no effect, because the format is lossless.
	 */
	private InputStream getImageInputStram(View view) {
		view.setDrawingCacheEnabled(true);

		Bitmap screenBitmap = view.getDrawingCache();

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		screenBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		byte[] imageInByte = stream.toByteArray();

		return new ByteArrayInputStream(imageInByte);
	}

	/**
	 * Reads in 1024-byte chunks until read returns -1 and returns all the bytes gathered.
	 */
	public byte[] getBytes(InputStream inputStream) throws IOException {
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

		int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];

		int len = 0;
		while ((len = inputStream.read(buffer)) != -1) {
			byteBuffer.write(buffer, 0, len);
		}
		return byteBuffer.toByteArray();
	}

	/**
     * 텍스트 메세지 전송
     * @param msg
     */
    public void sendChatMessage (String msg) {
    	try{
    		DLog.d(DEBUG_TAG, "sendMsg :"+msg);
			nowTime = Util.getCurrentDate("yyyy-MM-dd HH:mm:ss");

			ChatMsgVo cmv = new ChatMsgVo();
			cmv.setMessage_key(seq);
			cmv.setType((byte)1);
			cmv.setMemo(msg);
			cmv.setFrom_user_id(superApp.myUserId);
			cmv.setReg_date(nowTime);
			cmv.setTo_user_id(to_user_id);
			cmv.setRead_yn("Y");

			mDataList.add(cmv);
			DLog.d(DEBUG_TAG, "vo :"+cmv);

			superApp.mDbManager.setMessage(cmv); //채팅데이터 저장

			scrollMyListViewToBottom();

			// 전송
			if(chatAdapter != null) chatAdapter.notifyDataSetChanged();

			String server_url = "http://203.0.113.10/"+"api/talk/insertChatMsg.do";
			HashMap paraMap = new HashMap();
			paraMap.put("message_key", seq);
			paraMap.put("from_user_id", superApp.myUserId);
			paraMap.put("to_user_id", to_user_id);
			paraMap.put("point_user_id", point_user_id);
			paraMap.put("out_chat_point", out_chat_point);
			paraMap.put("file_name", "");
			paraMap.put("memo", msg);
			new Nao(handler, server_url, this, 400).execute(paraMap);

    	} catch (Exception e){
    		Log.e(DEBUG_TAG, "send msg error : "+e.getMessage());
    	}
    }

    /**
     * 해당 대화에 사용자가 보낸 메세지가 아닐경우 추가
     * @param from_user_id
     * @param msg
     */
    public void addMsg (String from_user_id, String msg) {
    	try{
			nowTime = Util.getCurrentDate("yyyy-MM-dd HH:mm:ss");

			ChatMsgVo cmv = new ChatMsgVo();
			cmv.setType((byte)0);
			cmv.setMemo(msg);
			cmv.setFrom_user_id(superApp.myUserId);
			cmv.setReg_date(nowTime);
			cmv.setTo_user_id(from_user_id);
			cmv.setRead_yn("Y");

			mDataList.add(cmv);

			scrollMyListViewToBottom();
			chatAdapter.notifyDataSetChanged();

    	} catch (Exception e){
    		Log.e(DEBUG_TAG, "send msg error : "+e.getMessage());
    	}
    }

    @Override
    protected void onDestroy() {
        Log.d(DEBUG_TAG, "#### onDestroy");
        super.onDestroy();
    }

    @Override
    public void finish() {
    	Log.d(DEBUG_TAG, "#### finish");
        if(mReceiver!=null){
			try{
				unregisterReceiver(mReceiver);
				mReceiver = null;
				Util.hideKeyboard(this);
			}
			catch (IllegalArgumentException e){
				
			}
		}

		if (getCallingActivity().getPackageName().equals("com.pritelor.chinsotalk") && !getIntent().hasExtra("result")){
		    Intent intent = getIntent();
		    intent.putExtra("result","chat_out");
			setResult(RESULT_OK, intent);
		}

        super.finish();
    }



    @Override
    public void onPause() {
    	super.onPause();
    }

	//* 대화방 나가기 *
	@Override public void onBackPressed() {
		new AlertDialog.Builder(this)
				.setMessage("대화를 종료합니다")
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						setMsgRead();
						finish();
					}
				})
				.setNegativeButton("취소", null)
				.show();
	}

	//* 상대가 차단 했는지 확인 *
	public void getBlackList() {
		try{
			JSONObject retData = new JSONObject();
			JSONObject clientPara = new JSONObject();
			String server_url = "http://203.0.113.10/"+"api/talk/getBlackList.json";

			clientPara.put("user_id", to_user_id);
			clientPara.put("black_user_id", superApp.myUserId);
			retData.put("clientPara", clientPara);
			new NaoJson(handler, server_url, this, false, 1000).execute(retData);

		}catch (Exception e){

		}
	}

	//* 내가 차단 했는지 확인 *
	public void getMyBlackList() {
		try{
			JSONObject retData = new JSONObject();
			JSONObject clientPara = new JSONObject();
			String server_url = "http://203.0.113.10/"+"api/talk/getBlackList.json";

			clientPara.put("user_id", superApp.myUserId);
			clientPara.put("black_user_id", to_user_id);
			retData.put("clientPara", clientPara);
			new NaoJson(handler, server_url, this, false, 1100).execute(retData);

		}catch (Exception e){

		}
	}

	//* 블랙리스트 추가 *
	public void setBlackList() {
		try{
			String server_url = "http://203.0.113.10/"+"api/talk/insertBlackList.do";
			HashMap paraMap = new HashMap();
			paraMap.put("user_id", superApp.myUserId);
			paraMap.put("black_user_id", to_user_id);
			paraMap.put("message_key", seq);
			new Nao(handler, server_url, mContext, 1200).execute(paraMap);

		}catch (Exception e){
			e.printStackTrace();
		}
	}

	//* 블랙리스트 삭제 *
	public void deleteBlackList() {
		try{
			String server_url = "http://203.0.113.10/"+"api/talk/deleteBlackList.do";
			HashMap paraMap = new HashMap();
			paraMap.put("user_id", superApp.myUserId);
			paraMap.put("black_user_id", to_user_id);
			new Nao(handler, server_url, mContext, 1200).execute(paraMap);

		}catch (Exception e){
			e.printStackTrace();
		}
	}

	//* 친구등록 *
	public void setFriend() {
		try{
			String server_url = "http://203.0.113.10/"+"api/talk/insertMyFriend.do";
			HashMap paraMap = new HashMap();
			paraMap.put("my_id", superApp.myUserId);
			paraMap.put("user_id", to_user_id);
			paraMap.put("user_name", to_user_name);
			new Nao(handler, server_url, mContext, 300).execute(paraMap);

		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onMyEvent(HashMap msgMap) {
		DLog.d(DEBUG_TAG, "msgMap = "+msgMap);
		String type = (String) msgMap.get("type");
		DLog.d(DEBUG_TAG, "type = "+type);
		String msgUser = (String)msgMap.get("msgUser");

		if("DELETE".equals(type)) {
			finish();
			Toast.makeText(mContext, "상대방이 대화를 삭제했습니다!!", Toast.LENGTH_SHORT).show();
		} else if("BLOCK".equals(type)) {
			finish();
			Toast.makeText(mContext, "상대방이 대화를 차단했습니다!!", Toast.LENGTH_SHORT).show();

		} else {
			if(to_user_id.equals(msgUser)) {
				addMsg(msgUser, (String)msgMap.get("msgText"));
			} else {
				Snackbar snackbar = Snackbar.make(findViewById(R.id.chat_user), "다른 대화방에 새로운 메세지가 도착했습니다.", Snackbar.LENGTH_LONG);

				View snackView = snackbar.getView();
				FrameLayout.LayoutParams parms = (FrameLayout.LayoutParams)snackView.getLayoutParams();

				// The snackbar is moved to the top centre of the screen and given a dark blue
				// background.
				parms.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
				snackView.setLayoutParams(parms);

				snackView.setBackgroundColor(Color.parseColor("#002266"));

				snackbar.show();
			}
		}
	}

	/**
	 * 메세지 목록을 마지막 항목으로 스크롤
	 */
	private void scrollMyListViewToBottom() {
		// Waits 1500 ms so the list can take in the new rows before the last one is selected. On
		// an empty list the index is -1.
		mListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mListView.setSelection(mListView.getCount() - 1);
			}
		}, 1500);
	}

	//* 메세지 등록시 포인트 부족여부 check *
	private void getStarChatPoint() {
		// Asks for my current balance. Branch 1400 compares it with out_chat_point and then either
		// sends msgText or opens the top-up screen.
		try{
			JSONObject retData = new JSONObject();
			JSONObject clientPara = new JSONObject();
			String server_url = "http://203.0.113.10/"+"api/talk/getPoint.json";

			clientPara.put("user_id", superApp.myUserId);
			retData.put("clientPara", clientPara);
			new NaoJson(handler, server_url, this, false, 1400).execute(retData);

		}catch (Exception e){
			e.printStackTrace();
		}
	}

	//* 채팅시 보내는 쪽 포인트 조회 *
	public void getChatPoint() {
		try{
			JSONObject retData = new JSONObject();
			JSONObject clientPara = new JSONObject();
			String server_url = "http://203.0.113.10/"+"api/talk/getChatPoint.json";

			clientPara.put("seq", seq);
			clientPara.put("user_id", to_user_id);
			retData.put("clientPara", clientPara);
			new NaoJson(handler, server_url, this, true, 1500).execute(retData);
		}catch (Exception e){

		}
	}
}
