/*
 * Plain holder for one install station. Every field is a String that stays null until set, except
 * choose, which starts at "0" so a newly built station reads as not chosen.
 */
package elmevan.wjw.theboat.entity;

/**
 * An install station (pickups[]). choose ("1" chosen, "0" not) is set on the client.
 */
public class Servers {
    private String pickup_id;
    private String pickup_name;
    private String pickup_address;
    /**
     * Coordinates and distance are kept as text, so anything that measures or sorts by them must
     * parse them first.
     */
    private String latitude;
    private String longitude;
    private String distance;
    /**
     * This is the only field with an initial value. A setter call with null or any other string
     * replaces it without a check.
     */
    private String choose = "0";

    public String getPickup_id() {
        return pickup_id;
    }

    public void setPickup_id(String pickup_id) {
        this.pickup_id = pickup_id;
    }

    public String getPickup_name() {
        return pickup_name;
    }

    public void setPickup_name(String pickup_name) {
        this.pickup_name = pickup_name;
    }

    public String getPickup_address() {
        return pickup_address;
    }

    public void setPickup_address(String pickup_address) {
        this.pickup_address = pickup_address;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getChoose() {
        return choose;
    }

    public void setChoose(String choose) {
        this.choose = choose;
    }
}
