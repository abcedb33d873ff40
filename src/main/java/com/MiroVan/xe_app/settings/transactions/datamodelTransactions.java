/*
 * Carries one order's fields between the code that fills it and the code that shows it. Each field
 * has a plain getter and setter, with no checks, conversions or links between fields, so every
 * value comes back exactly as stored.
 */
package com.MiroVan.xe_app.settings.transactions;

/**
 * A havale order of the user.
 */
public class datamodelTransactions {

    /**
     * The only numeric field; it reads 0 until set, while every text field reads null.
     */
    private long id;
    private String number;
    /**
     * Amounts such as price are held as text, so whatever formatting they arrived with is kept,
     * and any arithmetic needs them parsed first.
     */
    private String price;
    private String name_family;
    /**
     * The buy_curr_ fields are set one by one; nothing keeps name, country, sign, value and wage
     * consistent with one another.
     */
    private String buy_curr_name;
    private String buy_curr_country;
    private String buy_curr_sign;
    private String buy_curr_value;
    private String buy_curr_wage;
    private String state;
    private String date;
    private String flag;
    /**
     * Bank details are stored without validation, so an empty or malformed iban or bic passes
     * through unchanged.
     */
    private String iban;
    private String bank;
    private String bank_address;
    private String bic;
    private String person_company;
    private String reference;
    /**
     * gift_value and payed_value are text like price, and no other field is derived from them.
     */
    private String gift_value;
    private String payed_value;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getName_family() {
        return name_family;
    }

    public void setName_family(String name_family) {
        this.name_family = name_family;
    }

    public String getBuy_curr_name() {
        return buy_curr_name;
    }

    public void setBuy_curr_name(String buy_curr_name) {
        this.buy_curr_name = buy_curr_name;
    }

    public String getBuy_curr_country() {
        return buy_curr_country;
    }

    public void setBuy_curr_country(String buy_curr_country) {
        this.buy_curr_country = buy_curr_country;
    }

    public String getBuy_curr_sign() {
        return buy_curr_sign;
    }

    public void setBuy_curr_sign(String buy_curr_sign) {
        this.buy_curr_sign = buy_curr_sign;
    }

    public String getBuy_curr_value() {
        return buy_curr_value;
    }

    public void setBuy_curr_value(String buy_curr_value) {
        this.buy_curr_value = buy_curr_value;
    }

    public String getBuy_curr_wage() {
        return buy_curr_wage;
    }

    public void setBuy_curr_wage(String buy_curr_wage) {
        this.buy_curr_wage = buy_curr_wage;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getIban() {
        return iban;
    }

    public void setIban(String iban) {
        this.iban = iban;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getBank_address() {
        return bank_address;
    }

    public void setBank_address(String bank_address) {
        this.bank_address = bank_address;
    }

    public String getBic() {
        return bic;
    }

    public void setBic(String bic) {
        this.bic = bic;
    }

    public String getPerson_company() {
        return person_company;
    }

    public void setPerson_company(String person_company) {
        this.person_company = person_company;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getGift_value() {
        return gift_value;
    }

    public void setGift_value(String gift_value) {
        this.gift_value = gift_value;
    }

    public String getPayed_value() {
        return payed_value;
    }

    public void setPayed_value(String payed_value) {
        this.payed_value = payed_value;
    }
}
