/*
 * Receives one room; roomInfo is null when the request failed.
 */
package com.hk.gallara.services.room.callback;

import com.hk.gallara.services.room.bean.RoomInfo;

public interface RoomDetailCallback {
    void onCallback(int code, String msg, RoomInfo roomInfo);
}
