/*
 * Three nested holders form the region tree: a PrvBean lists its CityBean cities, and each
 * CityBean lists its AreaBean districts. Each level has the same region_id and region_name pair,
 * matching the keys of the tree shown below. A district is reached as
 * province.getCity().get(i).getArea().get(j).
 */
package elmevan.wjw.theboat.entity;

import java.util.List;

/**
 * A province of the region tree {"data":[{region_id, region_name, city:[{region_id, region_name, area:[{region_id, region_name}]}]}]}.
 */
public class PrvBean {
    private String region_id;
    private String region_name;
    /**
     * Starts null and is replaced, not copied, by setCity. The getter returns that same list
     * object, so changing it changes the province.
     */
    private List<CityBean> city;

    public String getRegion_id() {
        return region_id;
    }

    public void setRegion_id(String region_id) {
        this.region_id = region_id;
    }

    public String getRegion_name() {
        return region_name;
    }

    public void setRegion_name(String region_name) {
        this.region_name = region_name;
    }

    public List<CityBean> getCity() {
        return city;
    }

    public void setCity(List<CityBean> city) {
        this.city = city;
    }

    /** A city of a province. */
    public static class CityBean {
        private String region_id;
        private String region_name;
        /**
         * Works the same way as city one level up: it is null until setArea runs, and the list
         * that was set is the one returned.
         */
        private List<AreaBean> area;

        public String getRegion_id() {
            return region_id;
        }

        public void setRegion_id(String region_id) {
            this.region_id = region_id;
        }

        public String getRegion_name() {
            return region_name;
        }

        public void setRegion_name(String region_name) {
            this.region_name = region_name;
        }

        public List<AreaBean> getArea() {
            return area;
        }

        public void setArea(List<AreaBean> area) {
            this.area = area;
        }
    }

    /** A district of a city. */
    public static class AreaBean {
        private String region_id;
        private String region_name;

        public String getRegion_id() {
            return region_id;
        }

        public void setRegion_id(String region_id) {
            this.region_id = region_id;
        }

        public String getRegion_name() {
            return region_name;
        }

        public void setRegion_name(String region_name) {
            this.region_name = region_name;
        }
    }
}
