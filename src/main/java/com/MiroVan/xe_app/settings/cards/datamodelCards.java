/*
 * Plain mutable bean for one bank card. The ids, names, number, bank and shaba code are strings
 * and status is an int, all read and written through accessors with no validation.
 */
package com.MiroVan.xe_app.settings.cards;

/**
 * A bank card of the user.
 */
public class datamodelCards {

    private String card_id;
    private String card_name;
    private String card_family;
    /**
     * The number is stored exactly as given, spaces or other formatting included, because nothing
     * here normalizes it.
     */
    private String card_number;
    private String card_bank;
    private String shaba_code;
    /**
     * status stays 0 until setStatus is called, and no set of allowed values is enforced here.
     */
    private int status;

    public String getCard_id() {
        return card_id;
    }

    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }

    public String getCard_name() {
        return card_name;
    }

    public void setCard_name(String card_name) {
        this.card_name = card_name;
    }

    public String getCard_family() {
        return card_family;
    }

    public String getCard_number() {
        return card_number;
    }

    public void setCard_number(String card_number) {
        this.card_number = card_number;
    }

    public String getCard_bank() {
        return card_bank;
    }

    public void setCard_bank(String card_bank) {
        this.card_bank = card_bank;
    }

    public String getShaba_code() {
        return shaba_code;
    }

    public void setShaba_code(String shaba_code) {
        this.shaba_code = shaba_code;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
