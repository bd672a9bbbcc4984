package elmevan.wjw.theboat.entity;

/**
 * A city of the receipt-tab filter; choose marks the one picked in the popup (client side only).
 */
public class City {
    private String city_id;
    private String city_name;
    private boolean choose;

    public String getCity_id() {
        return city_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }
}
