package elmevan.wjw.theboat.entity;

/**
 * One picture of an advert detail (detail.img[]); image is relative to Constant.IMAG_URL.
 */
public class Banner {
    private String image;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
