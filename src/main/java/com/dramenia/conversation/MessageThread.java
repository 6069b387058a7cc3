/*
 * Groups messages into a thread that tracks its first and last message and a sequence number, and
 * orders threads by the date of their last message. The array constructor parses each entry,
 * skipping those that raise JSONException. The object constructor builds a one-message thread and
 * reads its delivery state. compareTo hands off to compareDate so a sorted list of threads runs
 * newest first.
 */
package com.dramenia.conversation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.dramenia.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageThread implements Comparable {
    public String tag = MessageThread.class.getSimpleName();
    /**
     * The array constructor always sets Other; the object constructor sets a state only for
     * "sending" or "fail" and leaves it null otherwise.
     */
    public MessageState state;
    public String sequenceNum;
    public Message first;
    public Message last;
    public List messages = new ArrayList();

    public MessageThread(JSONArray arrays) throws Exception {
        state = MessageState.Other;
        for (int i = 0; i < arrays.length(); i++) {
            try {
                // A JSONException is printed and that entry skipped; other exceptions leave the
                // constructor.
                Message m = new Message(arrays.getJSONObject(i));
                messages.add(m);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // On an empty array first, last and sequenceNum stay null; compareDate counts such a thread
        // as undated.
        if (!messages.isEmpty()) {
            first = (Message) messages.get(0);
            last = (Message) messages.get(messages.size() - 1);
            sequenceNum = first.sequenceNum;
        }
    }

    public MessageThread(JSONObject object) throws Exception {
        String status = JsonUtils.getString(object, "state");
        // Status matching ignores case, so "SENDING" also gives PureSending.
        if ("sending".equalsIgnoreCase(status)) state = MessageState.PureSending;
        else if ("fail".equalsIgnoreCase(status)) state = MessageState.PureFail;
        first = new Message(object);
        last = first;
        messages.add(first);
        // Taken from this object's own "sequence_num"; the array constructor uses the first
        // message's.
        sequenceNum = JsonUtils.getString(object, "sequence_num") ;
    }

    public MessageThread addMessage(Message message) {
        this.messages.add(message);
        // Only last moves, and first stays as it was; returns this so calls can be chained.
        this.last = message;
        return this;
    }

    public void removeMessage(int index) {
        // Indexes outside 0..size-1 are ignored. Both ends are recomputed and become null once the
        // list empties, while sequenceNum is kept.
        if ((index >= 0) && (index <= messages.size() - 1)) {
            this.messages.remove(index);
            first = messages.isEmpty() ? null : (Message) messages.get(0);
            last = messages.isEmpty() ? null : (Message) messages.get(messages.size() - 1);
        }
    }

    public Message getMessage(int index) {
        // An out-of-range index returns null instead of throwing.
        if ((index >= 0) && (index <= messages.size() - 1)) {
            return (Message) this.messages.get(index);
        }
        return null;
    }

    /**
     * Sorts newest first: a later last date returns -1. Either date being null, or a thread having
     * no message, counts as equal.
     */
    public int compareDate(MessageThread o) {
        Date o1 = last == null ? null : last.date;
        Date o2 = o.last == null ? null : o.last.date;
        if ((o2 == null) || (o1 == null)) {
            return 0;
        }
        if (o1.equals(o2)) {
            return 0;
        }
        // If this thread's last message is later, the result is -1 and this thread sorts first.
        return o1.after(o2) ? -1 : 1;
    }

    @Override
    public int compareTo(Object another) {
        // Any argument that is not a MessageThread throws ClassCastException.
        return compareDate((MessageThread) another);
    }
}
