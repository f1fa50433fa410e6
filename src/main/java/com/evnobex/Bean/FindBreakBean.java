/*
 * xUtils table mapping for a saved vehicle query: each field is a column of table break_carStr,
 * with id as the primary key. Serializable lets an instance be put into an Intent or Bundle extra.
 */
package com.evnobex.Bean;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "break_carStr")
public class FindBreakBean implements Serializable {

    @Column(isId = true, name = "id")
    private int id;
    @Column(name = "cityCode")
    private String cityCode;
    /**
     * The field and its column are both named "Str", so the accessors are getStr and setStr.
     */
    @Column(name = "Str")
    private String Str;
    @Column(name = "engineStr")
    private String engineStr;
    @Column(name = "carStr")
    private String carStr;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getStr() {
        return Str;
    }

    public void setStr(String str) {
        Str = str;
    }

    public String getEngineStr() {
        return engineStr;
    }

    public void setEngineStr(String engineStr) {
        this.engineStr = engineStr;
    }

    public String getCarStr() {
        return carStr;
    }

    public void setCarStr(String carStr) {
        this.carStr = carStr;
    }
}
