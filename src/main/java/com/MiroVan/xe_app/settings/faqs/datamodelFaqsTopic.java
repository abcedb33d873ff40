/*
 * Plain holder for one FAQ topic. Its id is the value stored under id_post, and it also carries
 * the topic name and the two ints quiz_num and main_section. database_faqs_topic.listposts fills
 * it, and asynctask_faqs_topic reads it when writing rows.
 */
package com.MiroVan.xe_app.settings.faqs;

public class datamodelFaqsTopic {
    /**
     * The id is a primitive long, so an unset id reads as 0 rather than null.
     */
    private long id;
    private String topic;
    private int quiz_num;
    private int main_section;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getQuiz_num() {
        return quiz_num;
    }

    public void setQuiz_num(int quiz_num) {
        this.quiz_num = quiz_num;
    }

    public int getMain_section() {
        return main_section;
    }

    public void setMain_section(int main_section) {
        this.main_section = main_section;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }
}
