package com.ixvenor.wzb.bean;

import java.util.List;

/**
 * A province in the older area format read with Gson: {"name": "...", "city": [{"name": "...",
 * "area": ["district", ...]}]}.
 */
public class JsonBean {
    private String name;
    private List<CityBean> city;

    public String getName() {
        return name;
    }

    public List<CityBean> getCityList() {
        return city;
    }

    public static class CityBean {
        private String name;
        private List<String> area;

        public String getName() {
            return name;
        }

        public List<String> getArea() {
            return area;
        }
    }
}
