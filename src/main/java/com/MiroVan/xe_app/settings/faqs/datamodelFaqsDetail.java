/*
 * Mutable bean for one FAQ entry: a long id plus topic name, title and description text, read and
 * written through plain accessors.
 */
package com.MiroVan.xe_app.settings.faqs;

public class datamodelFaqsDetail {
    /**
     * id starts at 0 and the strings start as null until their setters run.
     */
    private long id;
    private String topic_name;
    private String title;
    private String description;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTopic_name() {
        return topic_name;
    }

    public void setTopic_name(String topic_name) {
        this.topic_name = topic_name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
