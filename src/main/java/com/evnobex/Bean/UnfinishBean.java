/*
 * Carries one traffic violation record as seven text fields. Nothing is parsed or checked, so
 * points, fine and handled keep whatever text was set, and code can be set but has no getter in
 * this class.
 */
package com.evnobex.Bean;

/**
 * One traffic violation: date, place, act, code, points (fen), fine and whether it was handled.
 */
public class UnfinishBean {

    private String date;
    private String area;
    private String act;
    private String code;
    /**
     * Points as text; any caller that sums or compares them has to parse them first.
     */
    private String fen;
    private String money;
    /**
     * Handled state as a string rather than a boolean, so its values are whatever the code filling
     * it writes.
     */
    private String handled;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAct() {
        return act;
    }

    public void setAct(String act) {
        this.act = act;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getFen() {
        return fen;
    }

    public void setFen(String fen) {
        this.fen = fen;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getHandled() {
        return handled;
    }

    public void setHandled(String handled) {
        this.handled = handled;
    }
}
