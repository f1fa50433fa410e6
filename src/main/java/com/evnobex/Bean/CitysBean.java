/*
 * Holds one city's settings from the province and city data: its name and code, plus the fields
 * that describe how much of the engine and frame numbers must be entered. All values are kept as
 * strings, so rules such as "0" meaning "not needed" or "all digits" are compared as text by the
 * code that reads them.
 */
package com.evnobex.Bean;

/**
 * One city of cityProvice.json. "0" in engine or classa means the field is not needed;
 * engineno and classno give how many last digits to enter ("0" = all).
 */
public class CitysBean {

    private String city_name;
    private String city_code;
    private String abbr;
    /**
     * Holds "0" when this city needs no engine number; engineno then tells how many last digits
     * are required.
     */
    private String engine;
    private String engineno;
    /**
     * Holds "0" when this city needs no frame number; classno gives the count of last digits, with
     * "0" meaning the whole number.
     */
    private String classa;
    private String classno;
    private String regist;
    private String registno;

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getCity_code() {
        return city_code;
    }

    public void setCity_code(String city_code) {
        this.city_code = city_code;
    }

    public void setAbbr(String abbr) {
        this.abbr = abbr;
    }

    public String getEngine() {
        return engine;
    }

    public void setEngine(String engine) {
        this.engine = engine;
    }

    public String getEngineno() {
        return engineno;
    }

    public void setEngineno(String engineno) {
        this.engineno = engineno;
    }

    public String getClassa() {
        return classa;
    }

    public void setClassa(String classa) {
        this.classa = classa;
    }

    public String getClassno() {
        return classno;
    }

    public void setClassno(String classno) {
        this.classno = classno;
    }

    public void setRegist(String regist) {
        this.regist = regist;
    }

    public void setRegistno(String registno) {
        this.registno = registno;
    }
}
