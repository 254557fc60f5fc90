package com.ixvenor.wzb.bean;

import java.util.List;

/**
 * One entry of the three-level pickers read with Gson from assets: area.json (province, city,
 * district) and cate.json (work categories). JSON: {"name": "...", "children": [ same shape ]};
 * the last level has no "children".
 */
public class AreaBean {
    private String name;
    private List<AreaBean> children;

    public String getName() {
        return name;
    }

    public List<AreaBean> getChildrenList() {
        return children;
    }

    /** The text the picker shows for this entry. */
    public String getPickerViewText() {
        return name;
    }
}
