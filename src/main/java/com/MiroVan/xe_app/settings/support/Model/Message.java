package com.MiroVan.xe_app.settings.support.Model;

/**
 * One chat message. type: "0" text, "1" picture, "2" voice, "3" order; message holds the text,
 * the file's address or the order's fields. read: "0" pending, "1" sent, else seen.
 * tm_stmp: Unix seconds.
 */
public class Message {
    private String id;
    private String message;
    private String type;
    private String read;
    private User user;
    /**
     * A boxed Long, so it is null until set and unboxing it then throws.
     */
    private Long tm_stmp;

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRead() {
        return read;
    }

    public void setRead(String read) {
        this.read = read;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Long getTm_stmp() {
        return tm_stmp;
    }

    public void setTm_stmp(Long tm_stmp) {
        this.tm_stmp = tm_stmp;
    }
}
