package com.dramenia.conversation;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import com.dramenia.util.JsonUtils;

/**
 * One message of a conversation: its sequence number and its date (milliseconds in "date").
 */
public class Message {
    public String sequenceNum;
    public Date date;

    /**
     * @throws JSONException when the message has no sequence number
     */
    public Message(JSONObject object) throws JSONException {
        sequenceNum = object.getString("sequence_num");
        String millis = JsonUtils.getString(object, "date");
        date = millis == null ? null : new Date(Long.parseLong(millis));
    }
}
