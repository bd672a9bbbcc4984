package elmevan.wjw.theboat.entity;

/**
 * A ride-hailing platform (online_cars[]): id and name; model is read only by the unused car-type picker.
 */
public class CarType {
    private String id;
    private String name;
    private String model;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }
}
