package elmevan.wjw.theboat.entity;

import java.util.List;

/**
 * One month of the income history: date "yyyy-MM", the month total and its entries.
 */
public class Moneys {
    private String date;
    private String amount;
    private List<Money> lists;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public List<Money> getLists() {
        return lists;
    }

    public void setLists(List<Money> lists) {
        this.lists = lists;
    }
}
