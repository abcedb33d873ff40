/*
 * Plain holder for one message: id, title, text, type and time stamp, filled through setters and
 * read by the message adapter, which also changes the type when a message is opened.
 */
package com.MiroVan.xe_app.home.messages;

public class datamodel_messages {

    private String messages_id;
    private String messages_title;
    private String messages_text;
    /**
     * The adapter styles "0" as unread and "1" as read, and writes "1" when a message is opened.
     */
    private String messages_type;
    /**
     * Seconds since the epoch; the adapter multiplies by 1000 before formatting.
     */
    private long time_stmp;

    public long getTime_stmp() {
        return time_stmp;
    }

    public void setTime_stmp(long time_stmp) {
        this.time_stmp = time_stmp;
    }



    public String getMessages_id() {
        return messages_id;
    }

    public void setMessages_id(String messages_id) {
        this.messages_id = messages_id;
    }

    public String getMessages_title() {
        return messages_title;
    }

    public void setMessages_title(String messages_title) {
        this.messages_title = messages_title;
    }

    public String getMessages_text() {
        return messages_text;
    }

    public void setMessages_text(String messages_text) {
        this.messages_text = messages_text;
    }

    public String getMessages_type() {
        return messages_type;
    }

    public void setMessages_type(String messages_type) {
        this.messages_type = messages_type;
    }

}
