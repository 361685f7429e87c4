/*
 * Receives a room list; list is null when the request failed.
 */
package com.hk.gallara.services.room.callback;

import com.hk.gallara.services.room.bean.RoomInfo;

import java.util.List;

public interface RoomInfoCallback {
    void onCallback(int code, String msg, List<RoomInfo> list);
}
