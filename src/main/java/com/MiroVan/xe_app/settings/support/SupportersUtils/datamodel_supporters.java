/*
 * Holds one supporter's fields for the supporters grid with no checks or conversions: every getter
 * returns what its setter stored, and text that was never set reads as null.
 */
package com.MiroVan.xe_app.settings.support.SupportersUtils;

/**
 * A supporter in the supporters list: role_id is the chat's address, state "1" online, pic the
 * picture's address, unread_msg the messages the user has not seen yet.
 */
public class datamodel_supporters {
    /**
     * The id has a setter but no getter, so nothing outside this class can read it back.
     */
    private String id;
    private String name;
    private String family;
    private String role;
    private String role_id;
    private String state;
    private String pic;
    /**
     * Defaults to 0 until set, which keeps the unread badge hidden in adapter_supporters.
     */
    private int unread_msg;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFamily() {
        return family;
    }

    public void setFamily(String family) {
        this.family = family;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getUnread_msg() {
        return unread_msg;
    }

    public void setUnread_msg(int unread_msg) {
        this.unread_msg = unread_msg;
    }
}
