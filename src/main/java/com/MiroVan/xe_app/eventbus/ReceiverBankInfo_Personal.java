/*
 * Holds the same single iban_res string as ReceiverBankInfo_Company, as a separate type.
 */
package com.MiroVan.xe_app.eventbus;

public class ReceiverBankInfo_Personal {
public String iban_res;
    public ReceiverBankInfo_Personal(String iban_res) {
this.iban_res=iban_res;
    }
}
