/*
 * Holds one message's sender, recipient, body, id and time text, orders messages by their parsed
 * time, and turns a list of them into a JSON array of id and time pairs.
 */
package com.ralreno.oncon.api.core.im.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.LogTags;
import unnamed.Logger;

public class MessageForTxtFile implements Comparable<MessageForTxtFile> {
    public String body;
    public String from;
    public String to;
    public String messageId;
    public String time;

    /**
     * Parses time as "yyyy-MM-dd HH:mm:ss" and returns epoch milliseconds; if parsing fails, the
     * current moment from new Date() is returned, so such a message sorts as "now".
     */
    public long getTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        try {
            date = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    public void setTime(String time) {
        this.time = time;
    }

    public static JSONArray getReportMsgs(ArrayList<MessageForTxtFile> msgs) {
        JSONArray result = new JSONArray();
        try {
            // An exception stops the loop, and the objects added so far are still returned.
            for (MessageForTxtFile msg : msgs) {
                JSONObject obj = new JSONObject();
                obj.put("msgId", msg.messageId);
                obj.put("msgTime", msg.time);
                result.put(obj);
            }
        } catch (Throwable e) {
            Logger.error(LogTags.logTag, e.getMessage(), e);
        }

        return result;
    }

    @Override
    public int compareTo(MessageForTxtFile another) {
        // Gives ascending time order; both times are parsed again on every comparison.
        long time = getTime();
        long anotherTime = another.getTime();
        if (time > anotherTime)
            return 1;
        else if (time < anotherTime)
            return -1;
        return 0;
    }
}
