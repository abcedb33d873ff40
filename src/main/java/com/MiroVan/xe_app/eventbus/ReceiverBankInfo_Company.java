/*
 * Carries a public, non-final iban_res string, set by the constructor.
 */
package com.MiroVan.xe_app.eventbus;

public class ReceiverBankInfo_Company {
    public String iban_res;
    public ReceiverBankInfo_Company(String iban_res) {
        this.iban_res=iban_res;
    }
}
