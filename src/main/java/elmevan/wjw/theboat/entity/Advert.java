/*
 * Plain data holder for one advert. Every field is a String with a getter and a setter, nothing is
 * parsed or checked, and each getter returns null until its setter has run.
 */
package elmevan.wjw.theboat.entity;

/**
 * An advert row (home list, receipt lists, my orders). goods_id is passed on as the "goods_id" extra.
 */
public class Advert {
    /**
     * Held as text, and this class does no numeric conversion, so an id with leading zeros keeps
     * them.
     */
    private String goods_id;
    private String goods_name;
    private String state;
    /**
     * on_time and down_time are plain strings, so their date format is whatever the setter was
     * given.
     */
    private String on_time;
    private String down_time;
    private String original_img;

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getOn_time() {
        return on_time;
    }

    public void setOn_time(String on_time) {
        this.on_time = on_time;
    }

    public String getDown_time() {
        return down_time;
    }

    public void setDown_time(String down_time) {
        this.down_time = down_time;
    }

    public String getOriginal_img() {
        return original_img;
    }

    public void setOriginal_img(String original_img) {
        this.original_img = original_img;
    }
}
