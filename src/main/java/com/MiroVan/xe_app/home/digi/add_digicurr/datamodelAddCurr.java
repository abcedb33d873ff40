/*
 * A plain holder for one offered digital currency: id, name and logo URL, with accessors.
 */
package com.MiroVan.xe_app.home.digi.add_digicurr;

/**
 * A digital currency offered for adding: id, name and logo.
 */
public class datamodelAddCurr {

    private String id;
    private String name;
    private String logo_url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public void setLogo_url(String logo_url) {
        this.logo_url = logo_url;
    }
}
