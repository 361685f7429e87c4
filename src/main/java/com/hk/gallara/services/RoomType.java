/*
 * Room categories. category is the value RoomService sends as the type query parameter.
 */
package com.hk.gallara.services;

public enum RoomType {
    SHOW_LIVE("mlvb-show-live"),
    VIDEO("video"),
    RECORD("record");

    final String category;

    RoomType(String category) {
        this.category = category;
    }
}
