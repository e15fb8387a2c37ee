/*
 * Plain bean for a response's transaction code, result code and result message; each is null until
 * set, and RAClientExample prints all three after a process call.
 */
package cfca.ra.common.vo.response;

/**
 * Root of a transaction response. A resultCode of "0000" means success.
 */
public class TxResponseVO {

    private String txCode;

    private String resultCode;

    private String resultMessage;

    public String getTxCode() {
        return txCode;
    }

    public void setTxCode(String txCode) {
        this.txCode = txCode;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

}
