/*
 * Plain holder of one fund movement. All four fields are Strings that are null until set, and no
 * arithmetic is done here.
 */
package elmevan.wjw.theboat.entity;

/**
 * A fund-detail row; money carries its sign ("+12.00" / "-5.00"). Also the entry type of Moneys.lists.
 */
public class Money {
    /**
     * The sign is part of this text and is not stored anywhere else, so income and spending can
     * only be told apart from the string itself.
     */
    private String money;
    private String desc;
    private String change_time;
    private String balance;

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getChange_time() {
        return change_time;
    }

    public void setChange_time(String change_time) {
        this.change_time = change_time;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }
}
