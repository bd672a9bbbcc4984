/*
 * Plain holder for one ranking entry. All four values are Strings that are null until set.
 */
package elmevan.wjw.theboat.entity;

/**
 * A ranking row: k is the rank shown.
 */
public class Ranking {
    private String k;
    private String username;
    private String amount;
    /**
     * Stored exactly as given, and this class does not join it to any base URL.
     */
    private String head_pic;

    public String getK() {
        return k;
    }

    public void setK(String k) {
        this.k = k;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getHead_pic() {
        return head_pic;
    }

    public void setHead_pic(String head_pic) {
        this.head_pic = head_pic;
    }
}
