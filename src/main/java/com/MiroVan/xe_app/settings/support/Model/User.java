package com.MiroVan.xe_app.settings.support.Model;

/**
 * The sender of a chat message: the user's id (or the guest's Validate_id), or a supporter's role id.
 */
public class User {
    private String id;

    /**
     * name is accepted but not kept. Only id is stored.
     */
    public User(String id, String name) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
