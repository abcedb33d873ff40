package com.MiroVan.xe_app.settings.cards;

/**
 * The Iranian banks, found from a card number's first six digits (the bank's card prefix). The
 * constant's name is sent as the card's bank and names its logo file; Na is an unknown bank.
 */
public enum BankEnum {
    /**
     * Lookup returns the first constant, in this order, that has a matching prefix. A new prefix
     * that overlaps an existing one therefore depends on where its constant is placed.
     */
    Sepah("بانک سپه", "589210"),
    PostBank("پست بانک", "627760"),
    Tejarat("بانک تجارت", "627353", "585983"),
    Saman("بانک سامان", "621986"),
    RefahWorkers("بانک رفاه کارگران", "589463"),
    Maskan("بانک مسکن", "628023"),
    Saderat("بانک صادرات", "603769"),
    ImproveCredential("موسسه اعتباری توسعه", "628157"),
    Pasrgad("بانک پاسارگاد", "502229", "639347"),
    /**
     * With no prefixes, lookup never returns Tat; it can only be named directly.
     */
    Tat("بانک تات"), // merged into Ayande: its cards carry Ayande's prefix
    Ghavamin("بانک قوامین", "639599"),
    Mellat("بانک ملت", "610433", "991975"),
    Resalat("بانک رسالت", "504172"),
    Ayande("بانک آینده", "636214"),
    Industry("بانک صنعت و معدن", "627961"),
    EgtesadNovin("بانک اقتصاد نوین", "627412"),
    Sina("بانک سینا", "639346"),
    Hekmat("بانک حکمت ایرانیان", "636949"),
    Dey("بانک دی", "502938"),
    Entrepreneur("بانک کارآفرین", "627488", "502910"),
    CooperationImprove("بانک توسعه تعاون", "502908"),
    MeherIran("بانک مهر ایران", "606373"),
    Ansar("بانک انصار", "627381"),
    Capital("بانک سرمایه", "639607"),
    City("بانک شهر", "502806", "504706"),
    Parsian("بانک پارسیان", "622106", "639194", "627884"),
    IranZamin("بانک ایران زمین", "505785"),
    SaderatImprove("بانک توسعه صادرات", "627648", "207177"),
    MehrEghtesad("بانک مهر اقتصاد", "639370"),
    Agricultural("بانک کشاورزی", "603770", "639217"),
    Travel("بانک گردشگری", "505416"),
    Kosar("موسسه اعتباری کوثر", "505801"),
    Melli("بانک ملی", "603799"),
    /**
     * Na has no prefixes and is returned only as the fallback.
     */
    Na("بانک نامشخص");

    private final String name;
    private final String[] prefixes;

    BankEnum(String name, String... prefixes) {
        this.name = name;
        this.prefixes = prefixes;
    }

    /** The bank of a card number, formatted ("6037 99...") or not; Na when no prefix matches. */
    public static BankEnum getBankEnumByCardNumber(String cardNumber) {
        // [0-9] matches ASCII digits only. A number typed with Persian digits loses them all and
        // gives Na, and so does an empty string. A null cardNumber throws.
        String digits = cardNumber.replaceAll("[^0-9]", "");
        for (BankEnum bank : values()) {
            for (String prefix : bank.prefixes) {
                if (digits.startsWith(prefix)) return bank;
            }
        }
        return Na;
    }

    /** The bank's Persian name. */
    public static String getBankNameByBankEnum(BankEnum bank) {
        // A null bank throws.
        return bank.name;
    }
}
