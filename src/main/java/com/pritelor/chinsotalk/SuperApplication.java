/*
 * Process-wide application object that installs MultiDex, sets up the icon font and preference
 * libraries, fills the current user's id and mail, opens the shared DBManager and registers a
 * notification channel on Android 8.0 and later. Other code reads its public fields through the
 * application context as shared session state, as BlockAdapter does with myUserId, while the
 * static fields hold point values and flags for the whole process.
 */
package com.pritelor.chinsotalk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.beardedhen.androidbootstrap.TypefaceProvider;
import com.pritelor.chinsotalk.db.DBManager;
import com.pritelor.chinsotalk.util.DeviceUuidFactory;
import com.pritelor.chinsotalk.util.Util;
import com.preference.PowerPreference;

public class SuperApplication extends MultiDexApplication {
	private static final String DEBUG_TAG = "##SupperApplication";
    public DBManager mDbManager;

    public static final String HOME_URL = "http://203.0.113.10/";
    public static final String APP_TYPE = "CS";
	public static final String MARKET_TYPE = "G";

    public String myUserId = "";
    public String myUserName = "";
    public String myUserPoint = "";
    public String myUserMail = "";
    public String myUserSex = "";
    public String myUserArea = "";
    public String myUserAge = "";
    public String myUserBbsPoint = "0";
    public String myNewMsg = "0";
    public String myPushYn = "A";					//A:전체 Y: 푸쉬만 N:푸쉬, 피어 모두 안함
	public String myConnectPush = "N";				//접속시 푸쉬
	public String myInappCount = "0";
	public String myGpsYn = "N";
	public String myLat = "";
	public String myLng = "";
	public String myMemo = "";						//유저의 메모
	public String myTalkMemo = "";					//1:1 대화 메모
	public static String MY_SMS_AUTH = "N";		//본인인증 여부 Y/N

	public int iconBadgeCount = 0;

    public static final String ACTION_GPS = "com.pritelor.chinsotalk.GPS";
    public static final String ACTION_MESSAGE = "com.pritelor.chinsotalk.MESSAGE";
    public static final String ACTION_BADGE = "com.pritelor.chinsotalk.BADGE";
    public static final String ACTION_BLOCK = "com.pritelor.chinsotalk.BLOCK";
    public static final String ACTION_DELETE = "com.pritelor.chinsotalk.DELETE";

    /* 검색에 필요한 변수 */
    public String searchSex = "";
    public String searchArea = "전체";
    public String searchAge = "";
    public String searchOrder = "new";

	/* 사진검색에 필요한 변수 */
	public String photoSearchSex = "";
	public String photoSearchOrder = "최신";
	public String photoSearchMode = "ALL"; // ALL, GPS

	/* 랭킹에 필요한 변수 */
	public String rankingSex = "";

	/**
	 * Point values are kept as decimal strings starting at "0", and they are static, so every
	 * reader in the process shares one copy.
	 */
	public static String TALK_DAY_POINT = "0"; // 1:1톡 포인트
	public static String MY_POINT = "0"; // 나의 포인트
	public static String DAY_LOGIN_POINT = "0"; // 출석포인트
	public static String DAY_LIMIT_POINT = "0"; // 한도 포인트
	public static String OUT_POINT = "0"; // 회원탈퇴시 차감포인트

	public static String MY_PHOTO_SEQ = "0"; // 대표사진 seq
	public String netType = "-1";

	public static String FILTER = "바보|멍청이|카톡|카똑|라인|까톡|까똑|카토|ㅋㅌ|catok|ㅋㅏ|ㅋ ㅏ|카뚝|캬뚝|";
	public static String STRPACKAGENAME;

	public boolean isBlock = false;

	/**
	 * Full-alpha ARGB value; textColor below parses to opaque white, 0xFFFFFFFF.
	 */
	public int actionBarColor = 0xFFF361DC;
    public int textColor = Color.parseColor("#FFFFFF");

	public NotificationChannel notificationChannel = null;
	public String channelId = "CS";
	public String channelName = "CS";
	public String channelDescription = "CS";
    public boolean isExtra = false;

    /**
     * MultiDex.install runs here, before onCreate, so code kept in secondary dex files can load on
     * releases without native multidex support.
     */
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * The libraries are set up before anything else. STRPACKAGENAME is assigned only here, so it
     * stays null until onCreate has run.
     */
    public void onCreate() {
        super.onCreate();

        TypefaceProvider.registerDefaultIconSets();
		PowerPreference.init(this);

        this.myUserId = new DeviceUuidFactory(this.getApplicationContext()).getDeviceUuid().toString();

        this.myUserMail = Util.getEmail(this);
        // On this first call instanceDBmanager finds the field null and builds the DBManager, and
        // the assignment stores that same object again.
        mDbManager = instanceDBmanager();

		STRPACKAGENAME = this.getPackageName();

		// NotificationChannel exists only from API 26, so the guard keeps older devices away from
		// it; changing the channel fields after this point does not alter the registered channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager =
					(NotificationManager) getSystemService(NOTIFICATION_SERVICE);

			 notificationChannel =
					new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
			notificationChannel.setDescription(channelDescription);

			notificationManager.createNotificationChannel(notificationChannel);
		}
	}
   
    public void onTerminate() {
        super.onTerminate();

    }

    /**
     * DB관리자 객체를 생성 및 반환한다.
     */
    public DBManager instanceDBmanager() {
        // The manager is built on the first call and the same instance is returned afterwards, so
        // onCreate and later callers share one DBManager.
        if (mDbManager == null) {
            mDbManager = new DBManager(this);
        }
        return mDbManager;

    }
}
