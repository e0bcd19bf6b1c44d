/*
 * Maps raw result strings, such as a SQLite UNIQUE constraint message, to a numeric code and the
 * text shown to the user. initMessages fills a shared static list from the given Context, and both
 * find methods search it by exact serverMessage text, falling back to the first entry.
 */
package com.dalvifen.fadi.easyaccounting;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ServerMessage {

    public final Integer code;
    public String serverMessage;
    public String language;
    public String localizedText;

    public ServerMessage(Integer code, String serverMessage, String language, String localizedText) {
        this.code = code;
        this.serverMessage = serverMessage;
        this.language = language;
        this.localizedText = localizedText;
    }


    /**
     * The first element, code -1 for "error", is the fallback of both find methods, so
     * initMessages must keep it at index 0.
     */
    public static List messages = new ArrayList();

    /**
     * Linear search with equals, so matching is exact and case-sensitive. With the list still
     * empty, before initMessages runs, get(0) throws IndexOutOfBoundsException.
     */
    public static ServerMessage findMessage(String msg) {
        for (Object message : messages) {
            ServerMessage s = (ServerMessage) message;
            if (s.serverMessage.equals(msg)) return s;
        }
        return (ServerMessage) messages.get(0);
    }

    /**
     * Returns the matching entry or the first one, as findMessage does.
     */
    public static ServerMessage findMessageForContext(String msg, Context c) {
        for (Object message : messages) {
            ServerMessage s = (ServerMessage) message;
            if (s.serverMessage.equals(msg)) {
                if (s.code==5){
                }else  if (s.code==6){
                }
                return s;
            }
        }
        return (ServerMessage) messages.get(0);
    }

    /**
     * Clearing first means repeated calls rebuild the list instead of appending duplicates.
     * Entries 2 to 4 carry fixed text rather than string resources, so they do not follow the
     * Context's locale.
     */
    static public void initMessages(Context c) {
        messages.clear();
        messages.add(new ServerMessage(-1, "error", "ar", c.getString(R.string.operation_failed)));
        messages.add(new ServerMessage(0, "done", "ar", c.getString(R.string.saved_successfully)));
        messages.add(new ServerMessage(1, "UNIQUE constraint failed: tbl_mat.Name", "ar", c.getString(R.string.repeated_name)));
        messages.add(new ServerMessage(2, "UNIQUE constraint failed: tbl_mat.u1_barcode", "ar", "باركود الوحدة الأولى موجود مسبقا"));
        messages.add(new ServerMessage(3, "UNIQUE constraint failed: tbl_mat.u2_barcode", "ar", "باركود الوحدة الثانية موجود مسبقا"));
        messages.add(new ServerMessage(4, "UNIQUE constraint failed: tbl_mat.u3_barcode", "ar", "باركود الوحدة الثالثة موجود مسبقا"));
        messages.add(new ServerMessage(5, "all", "ar", ""));
        messages.add(new ServerMessage(6, "ms", "ar", "ييي"));

    }
}
