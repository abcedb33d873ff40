/*
 * Carries a token's name, sign and picture id as final strings, plus a current value as a mutable
 * double. token_name and token_pic are stored as currency_name and pic_id.
 */
package com.MiroVan.xe_app.eventbus;

public class ShowChartDigi {
    public final String currency_name;
    public final String currency_sign;
    public final String pic_id;
    public double curr_value;

    public ShowChartDigi(String token_name, String sign,String token_pic, double value) {
        this.currency_name = token_name;
        this.currency_sign = sign;
        this.pic_id=token_pic;
        this.curr_value=value;
    }

}
