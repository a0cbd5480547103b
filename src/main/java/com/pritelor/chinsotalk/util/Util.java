/*
 * Stateless static helpers used across the app: JSON lookups, string and date helpers, bitmap
 * cropping and resizing, and queries on Android system services. Many of them catch any exception,
 * log it through DLog and return "", an empty array, a build-time value or false. Callers
 * therefore test for those values instead of catching.
 */
package com.pritelor.chinsotalk.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.exifinterface.media.ExifInterface;

import com.pritelor.chinsotalk.BuildConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class Util {
    private static final String DEBUG_TAG = "##Util";

    /**
     * {"Result":{key2:value}} 에서 값을 글자로 꺼낸다 (숫자도 글자로). 없거나 오류면 "".
     */
    public static String jsonParser(String json, String key1, String key2) {
        try {
            // getJSONObject throws when key1 is absent or is not an object, which lands in the
            // catch; an absent key2 gives null from opt. Numbers pass through toString, so
            // {"Result":{"n":5}} with key2 n gives "5".
            Object value = new JSONObject(json).getJSONObject(key1).opt(key2);
            return value == null || value == JSONObject.NULL ? "" : value.toString();
        } catch (Exception e) {
            DLog.e(DEBUG_TAG, "jsonParser : " + e.getMessage());
            return "";
        }
    }

    /**
     * {"Result":{key2:[...]}} 의 배열. 없거나 오류면 빈 배열.
     */
    public static JSONArray jsonArrayParser(String json, String key1, String key2) {
        try {
            // optJSONArray gives null when key2 is absent or holds something other than an array;
            // both cases fall through to a new empty array.
            JSONArray array = new JSONObject(json).getJSONObject(key1).optJSONArray(key2);
            if (array != null) {
                return array;
            }
        } catch (Exception e) {
            DLog.e(DEBUG_TAG, "jsonArrayParser : " + e.getMessage());
        }
        return new JSONArray();
    }

    /** null은 "", 그 외는 앞뒤 공백 제거 ("null" 글자는 그대로) */
    public static String trim(Object o) {
        return o == null ? "" : o.toString().trim();
    }

    public static String getCurrentDate(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    /** 구분자를 글자 그대로 써서 나눈다 */
    public static String[] split(String s, String delim) {
        // The limit of -1 keeps trailing empty fields: split("a||", "|") gives ["a", "", ""],
        // where a plain split would give ["a"].
        return s.split(Pattern.quote(delim), -1);
    }

    /** filter("바보|멍청이|...|")의 단어를 text에서 * 로 가린다 */
    public static String filterText(String filter, String text) {
        if (text == null) {
            return "";
        }
        if (filter == null) {
            return text;
        }
        // Words are replaced in the order they appear in filter, literally and case-sensitively.
        // Once a word is starred, a later word that overlaps it can no longer match.
        for (String word : filter.split(Pattern.quote("|"))) {
            if (!word.isEmpty()) {
                // new char[n] is filled with '\0', so replacing '\0' with '*' gives a run of n
                // asterisks.
                text = text.replace(word, new String(new char[word.length()]).replace('\0', '*'));
            }
        }
        return text;
    }

    /** 날짜의 요일 (일, 월, 화 ...) */
    public static String getDateDay(String date, String pattern) {
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new SimpleDateFormat(pattern, Locale.getDefault()).parse(date));
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so value - 1 indexes the
            // seven-character string; a Wednesday (4) gives substring(3, 4). A date that does not
            // fit the pattern throws and returns "".
            return "일월화수목금토".substring(cal.get(Calendar.DAY_OF_WEEK) - 1, cal.get(Calendar.DAY_OF_WEEK));
        } catch (Exception e) {
            DLog.e(DEBUG_TAG, "getDateDay : " + e.getMessage());
            return "";
        }
    }

    /** 파일 경로나 URL의 확장자 (점 없이), 없으면 "" */
    public static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        // A dot before the last slash belongs to a directory, so "dir.v2/file" gives "". The
        // result keeps its case: "a/b.JPG " gives "JPG".
        return dot < 0 || dot < path.lastIndexOf('/') ? "" : path.substring(dot + 1).trim();
    }

    /** 가운데를 원으로 잘라낸 비트맵 */
    public static Bitmap getCircularBitmap(Bitmap src) {
        // The circle's diameter is the shorter side, and left and top centre that square in the
        // source: a 300x200 bitmap gives size 200, left 50, top 0.
        int size = Math.min(src.getWidth(), src.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // SRC_IN keeps source pixels only where the circle was already drawn, so the corners stay
        // transparent; the circle must be drawn before the bitmap.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (src.getWidth() - size) / 2;
        int top = (src.getHeight() - size) / 2;
        canvas.drawBitmap(src, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }

    /**
     * 이 앱이 화면에 떠 있을 때 맨 위 액티비티의 클래스 이름 (패키지 포함). 아니면 "".
     */
    public static String getTopActivity(Context context, String packageName) {
        try {
            ActivityManager.RunningAppProcessInfo me = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(me);
            if (me.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return "";
            }
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Reached only while this process has foreground importance; the package check makes
            // sure the top task's top activity belongs to packageName.
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
                    && tasks.get(0).topActivity.getPackageName().equals(packageName)) {
                return tasks.get(0).topActivity.getClassName();
            }
        } catch (Exception e) {
            DLog.e(DEBUG_TAG, "getTopActivity : " + e.getMessage());
        }
        return "";
    }

    public static String getVersionCode(Context context) {
        try {
            // Reads versionCode from the installed package; if the lookup throws, the BuildConfig
            // value is used. Either way the result is text.
            return "" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return "" + BuildConfig.VERSION_CODE;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return BuildConfig.VERSION_NAME;
        }
    }

    /** 연결된 네트워크 종류 (ConnectivityManager.TYPE_*), 없으면 -1 */
    public static int netCheck(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    /** 기기의 구글 계정 이메일, 모르거나 권한이 없으면 "" */
    public static String getEmail(Context context) {
        try {
            // When several Google accounts exist, only the first is used. A missing permission or
            // any other failure is caught and gives "".
            Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
            if (accounts.length > 0) {
                return accounts[0].name;
            }
        } catch (Exception e) {
            DLog.e(DEBUG_TAG, "getEmail : " + e.getMessage());
        }
        return "";
    }

    /**
     * 이미지를 긴 변이 size 이하가 되게 줄여 (회전 정보 반영) outPath에 JPEG로 저장한다.
     * 저장을 마친 뒤에 돌아간다.
     */
    public static boolean resizeImageSave(Context context, Uri uri, int size, String outPath) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass only fills outWidth and outHeight, so the size is known without
            // loading the pixels.
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int sample = 1;
            // The sample doubles while half the long side still reaches size. For a 4000-pixel
            // side and size 1000 it goes 1, 2, 4: 4000/4 = 1000 passes, then 4000/8 = 500 stops.
            // The decode is therefore about 1000 pixels, and the matrix does the rest.
            while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= size) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap;
            // The stream is reopened for each pass because a decode or an EXIF read consumes it.
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            int degrees = 0;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                degrees = new ExifInterface(in).getRotationDegrees();
            } catch (Exception e) {
                DLog.d(DEBUG_TAG, "resizeImageSave exif : " + e.getMessage());
            }

            // scale never exceeds 1, so smaller images are not enlarged; a 1200-pixel decode with
            // size 1000 gives 1000/1200 ≈ 0.83.
            float scale = Math.min(1f, (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            matrix.postRotate(degrees);
            Bitmap resized = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            try (OutputStream out = new FileOutputStream(outPath)) {
                resized.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return true;
        } catch (Exception e) {
            DLog.e(DEBUG_TAG, "resizeImageSave : " + e.getMessage());
            return false;
        }
    }

    /** 키보드 감추기 (포커스가 없어도 된다) */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
