/*
 * Carries a card's number, name, family, bank, shaba code, and background and text colours, all as
 * final strings.
 */
package com.MiroVan.xe_app.eventbus;

public class CardsFragBus {
    public final String num;
    public final String name;
    public final String family;
    public final String bank;
    public final String shaba_code;
    public final String bg_color;
    public final String txt_color;

    /**
     * The shaba argument is stored as shaba_code. bg_color and txt_color are kept as given, with
     * no parsing or checking.
     */
    public CardsFragBus(String num, String name, String family, String bank,String shaba,String bg_color,String txt_color) {
        this.num = num;
        this.name = name;
        this.family = family;
        this.bank = bank;
        this.shaba_code=shaba;
        this.bg_color=bg_color;
        this.txt_color=txt_color;
    }
}
