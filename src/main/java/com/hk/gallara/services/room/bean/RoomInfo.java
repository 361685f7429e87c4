/*
 * Serializable room record that Gson fills from the room server's JSON by field name, so each
 * field name must match the server's key.
 */
package com.hk.gallara.services.room.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class RoomInfo implements Serializable {
    public String            roomId;
    public String            roomName;
    public String            category;
    public String            ownerId;
    public String            ownerName;
    public String            ownerAvatar;
    public String            coverUrl;
    public String            pullurl;
    public String            description;
    public ArrayList<String> items;
}
