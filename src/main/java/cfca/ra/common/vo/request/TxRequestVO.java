package cfca.ra.common.vo.request;

/**
 * Root of a transaction request: the transaction code selects the layouts, and the locale, such as
 * "en_US" or "zh_CN", the language of error texts (null means the default locale).
 */
public class TxRequestVO {

    private String txCode;

    /**
     * The locale is written as language_country, for example "en_US"; null gives the default
     * locale.
     */
    private String locale;

    public String getTxCode() {
        return txCode;
    }

    public void setTxCode(String txCode) {
        this.txCode = txCode;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

}
