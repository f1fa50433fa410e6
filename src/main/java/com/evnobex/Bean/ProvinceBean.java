/*
 * Plain holder for one province as read from the city list: its name, its code and its cities. The
 * code can be set but has no getter here, and nothing is checked or parsed.
 */
package com.evnobex.Bean;

import java.util.ArrayList;

/**
 * One province of cityProvice.json with its cities.
 */
public class ProvinceBean {

    private String province;
    private String province_code;
    /**
     * Stores the caller's list object itself, so later changes to that list show through getCitys.
     */
    private ArrayList<CitysBean> citys;

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setProvince_code(String province_code) {
        this.province_code = province_code;
    }

    public ArrayList<CitysBean> getCitys() {
        return citys;
    }

    public void setCitys(ArrayList<CitysBean> citys) {
        this.citys = citys;
    }
}
