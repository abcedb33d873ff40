/*
 * Like ShowChartDigi with an added country string: final name, sign, country and picture id, plus
 * a mutable double curr_value. The constructor order is name, sign, country, picture, value.
 */
package com.MiroVan.xe_app.eventbus;

public class ShowChartHavale {
    public final String currency_name;
    public final String currency_sign;
    public final String country;
    public final String pic_id;
    public double curr_value;

    public ShowChartHavale(String token_name, String sign, String country, String token_pic, double value) {
        this.currency_name = token_name;
        this.currency_sign = sign;
        this.country = country;
        this.pic_id=token_pic;
        this.curr_value=value;
    }

}
