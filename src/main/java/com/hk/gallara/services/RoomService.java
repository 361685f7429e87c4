/*
 * Fetches rooms from the room server with HTTP GET and hands the parsed results back on the main
 * thread. getRoomDetail and the list methods build an HttpUrl from BASE_URL and pass it to get.
 * get enqueues the request on the shared OkHttpClient, parses the body into a Result of code,
 * message and raw data, and posts onResult to the main-looper Handler. Each public method then
 * turns data into a RoomInfo or a RoomInfo list with Gson. BASE_URL is read on every request, so
 * changing it affects only later calls.
 */
package com.hk.gallara.services;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.hk.gallara.services.room.bean.RoomInfo;
import com.hk.gallara.services.room.callback.RoomDetailCallback;
import com.hk.gallara.services.room.callback.RoomInfoCallback;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Client of the room server. Callbacks arrive on the main looper.
 */
public class RoomService {
    /** Address of the room server. */
    public static String BASE_URL = "http://127.0.0.1:8090";

    private static RoomService  sInstance;
    private final OkHttpClient  mClient  = new OkHttpClient();
    private final Gson          mGson    = new Gson();
    private final Handler       mHandler = new Handler(Looper.getMainLooper());

    /**
     * Every response body is parsed into this shape. data stays an unparsed JsonElement until the
     * caller knows its type.
     */
    private static class Result {
        int         code;
        String      message;
        JsonElement data;
    }

    private interface ResultCallback {
        void onResult(int code, String message, JsonElement data);
    }

    public static synchronized RoomService getInstance() {
        if (sInstance == null) {
            sInstance = new RoomService();
        }
        return sInstance;
    }

    public void getRoomDetail(String roomId, final RoomDetailCallback callback) {
        // roomId goes in as its own path segment, so OkHttp percent-encodes it; for example, room
        // "a/b" becomes rooms/a%2Fb.
        HttpUrl url = HttpUrl.get(BASE_URL).newBuilder().addPathSegment("rooms").addPathSegment(roomId).build();
        get(url, (code, message, data) -> callback.onCallback(code, message, mGson.fromJson(data, RoomInfo.class)));
    }

    public void getRoomList(RoomOrderType orderType, RoomInfoCallback callback) {
        // Sends no type, keyword or paging, so the only query is orderType; for example,
        // TOTAL_JOINED gives ?orderType=totalJoined.
        getRoomListByPage(null, null, orderType, null, null, callback);
    }

    /**
     * Rooms of the given type (all when null) whose name contains keyword (any when null), in
     * orderType's order; page counts from 1, and a null page or pageSize gives all of them.
     */
    public void getRoomListByPage(RoomType roomType, String keyword, RoomOrderType orderType, Integer page, Integer pageSize, final RoomInfoCallback callback) {
        HttpUrl.Builder url = HttpUrl.get(BASE_URL).newBuilder().addPathSegment("rooms")
                .addQueryParameter("orderType", orderType.type);
        if (roomType != null) {
            url.addQueryParameter("type", roomType.category);
        }
        if (keyword != null) {
            url.addQueryParameter("keyword", keyword);
        }
        // Both values must be present. A page without a pageSize is dropped, and the whole list is
        // requested.
        if (page != null && pageSize != null) {
            url.addQueryParameter("page", page.toString()).addQueryParameter("pageSize", pageSize.toString());
        }
        get(url.build(), (code, message, data) -> callback.onCallback(code, message,
                mGson.<List<RoomInfo>>fromJson(data, new TypeToken<List<RoomInfo>>() {}.getType())));
    }

    private void get(HttpUrl url, final ResultCallback callback) {
        mClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure reports code -1 with the exception message and null data. Gson
                // turns that null data into a null room or list for the callback.
                mHandler.post(() -> callback.onResult(-1, e.getMessage(), null));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on OkHttp's worker thread; only the delivery is posted to the
                // main looper.
                Result result = mGson.fromJson(response.body().string(), Result.class);
                mHandler.post(() -> callback.onResult(result.code, result.message, result.data));
            }
        });
    }
}
