/*
 * Carries two counts as strings: message_num and chat_msg_num, taken from msg_num and chat_num.
 */
package com.MiroVan.xe_app.eventbus;

public class MessagesNumInHome {
    public final String message_num;
    public final String chat_msg_num;

    public MessagesNumInHome(String msg_num, String chat_num) {
        this.message_num = msg_num;
        this.chat_msg_num = chat_num;
    }
}
