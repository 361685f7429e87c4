package com.hk.gallara.services;

public enum RoomOrderType {
    CREATE_UTC("createUtc"),       // newest first
    TOTAL_JOINED("totalJoined");   // most joined first

    final String type;

    RoomOrderType(String type) {
        this.type = type;
    }
}
