/*
 * Carries a datamodelHavale list plus a count and a state. Only the list is public and final; the
 * count and state are package-private.
 */
package com.MiroVan.xe_app.eventbus;

import com.MiroVan.xe_app.home.havale.datamodelHavale;

import java.util.List;

public class ApiHavaleBus {

    public final List<datamodelHavale> post;
    String state;
    int msg_count;

    public ApiHavaleBus(List<datamodelHavale> post,int count,String state) {
        this.post = post;
        this.msg_count=count;
        this.state=state;
    }
}
