/*
 * Exercises each of the app's four network paths against the test backend: a form post (Nao), a
 * file upload (NaoFile), a JSON post (NaoJson) and the Retrofit interface NaoService. Every result
 * is then checked with a separate call. The three task classes report back only through Messages
 * posted to a main-looper Handler. The handler copies each one into a list, and answer() drains
 * that list oldest first. Each test must therefore take exactly as many answers as it started
 * calls.
 */
package com.pritelor.chinsotalk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.JsonObject;
import com.pritelor.chinsotalk.nao.Nao;
import com.pritelor.chinsotalk.nao.NaoFile;
import com.pritelor.chinsotalk.nao.NaoJson;
import com.pritelor.chinsotalk.nao.NaoService;
import com.pritelor.chinsotalk.util.Util;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/** Issue 7: one call of each kind through the app's own network classes, against the stand-in. */
public class NaoTest extends AppTest {
    /**
     * Endpoint names are appended to this base, so it must keep its trailing slash.
     */
    private static final String URL = "http://203.0.113.1/api/talk/";
    /**
     * Filled by the handler on the main thread and emptied by answer(); at the end of a test it
     * should hold nothing that was not consumed.
     */
    private final List<Message> answers = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The looper recycles msg once handleMessage returns, so keeping the original would
            // leave its what and obj cleared; Message.obtain(msg) keeps a copy.
            answers.add(Message.obtain(msg));
        }
    };

    /** Waits for the one answer of a call: its what, and its body when it succeeded. */
    private Message answer() {
        // Blocks through waitFor until at least one message is queued; remove(0) then gives them
        // back in arrival order.
        waitFor(() -> !answers.isEmpty());
        return answers.remove(0);
    }

    @Test
    public void eachKindOfCall() throws Exception {
        String id = join("나오", "여"), name = name(id);

        // The 100 passed here comes back as the answer's what, which is how a caller tells its
        // calls apart; the question holds an ampersand and a question mark on purpose.
        new Nao(handler, URL + "insertQna.do", app, 100).execute(form("user_id", id, "question", "포인트 문의 & 환급?"));
        Message m = answer();
        assertEquals(100, m.what);
        assertEquals("01", Util.jsonParser(m.obj.toString(), "Result", "isSuccess"));
        // Reading the question back through qandaList shows the ampersand and question mark
        // survived the form encoding unchanged.
        JSONObject qna = (JSONObject) ((JSONArray) call("qandaList.json", "user_id", id).get("result")).get(0);
        assertEquals("포인트 문의 & 환급?", qna.get("question"));

        // NaoFile takes the file to send as a path in the user_file field, so a real file has to
        // exist on disk first.
        File photo = new File(app.getFilesDir(), "photo.jpg");
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        Files.write(photo.toPath(), bytes);
        new NaoFile(handler, URL + "myPhotoWrite.json", app, 200).execute(form("user_id", id, "user_file", photo.getPath()));
        assertEquals("01", Util.jsonParser(answer().obj.toString(), "Result", "isSuccess"));
        String img = ((JSONObject) ((JSONArray) call("getMyPhoto.json", "user_id", id).get("result")).get(0)).get("user_img").toString();
        assertEquals("photo.jpg", img);
        // The stored copy under the crop_ thumbnail path must equal the written bytes exactly,
        // which shows the upload sent the file unaltered.
        Request get = new Request.Builder().url(SuperApplication.HOME_URL + "upload/talk/" + id + "/thum/crop_" + img).build();
        assertArrayEquals(bytes, new OkHttpClient().newCall(get).execute().body().bytes());

        // NaoJson posts one JSON object, and the request parameters sit inside it under
        // clientPara.
        JSONObject para = new JSONObject(), json = new JSONObject();
        para.put("user_id", id);
        json.put("clientPara", para);
        new NaoJson(handler, URL + "getUser.json", app, 300).execute(json);
        m = answer();
        assertEquals(300, m.what);
        assertEquals(name, Util.jsonParser(m.obj.toString(), "Result", "user_name"));

        // The scalars converter comes before Gson so the String argument goes out as raw text,
        // while the reply still parses into a Gson JsonObject.
        NaoService service = new Retrofit.Builder().baseUrl("http://203.0.113.1/").addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create()).build().create(NaoService.class);
        JsonObject info = service.getUserInfo(json.toString()).execute().body();
        assertEquals(name, info.getAsJsonObject("Result").get("user_name").getAsString());
    }

    @Test
    public void failuresComeBackAsErrors() throws Exception {
        // Three failing calls are started at once: a missing page, an upload with no user_file
        // field, and an upload of a path that does not exist.
        new Nao(handler, "http://203.0.113.1/api/none.do", app, 100).execute(form("user_id", "x"));   // 404
        new NaoFile(handler, URL + "myPhotoWrite.json", app, 200).execute(form("user_id", "x"));   // no file to send
        new NaoFile(handler, URL + "myPhotoWrite.json", app, 200).execute(form("user_file", "/no/such.jpg"));
        // The three calls finish in no fixed order, but each is expected to give
        // TYPE_TARGET_ERROR, so their order does not matter.
        for (int i = 0; i < 3; i++) assertEquals(Nao.TYPE_TARGET_ERROR, answer().what);
        // The sleep and the looper idle let any late message arrive; an empty list then shows each
        // failed call sent only its one error.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, answers.size());   // no success message after an error
    }
}
