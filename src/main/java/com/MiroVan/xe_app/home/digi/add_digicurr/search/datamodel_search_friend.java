/*
 * Holds one user search result in public fields that the adapter reads directly.
 */
package com.MiroVan.xe_app.home.digi.add_digicurr.search;

public class datamodel_search_friend {
    public Integer user_id;
    public String user_name;
    public Integer user_score;
    public Integer user_section;
    public String profile_pic;
    public String field;
}
