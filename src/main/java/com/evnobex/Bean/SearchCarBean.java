package com.evnobex.Bean;

/**
 * One drive strategy of the find-car screen and whether it is the chosen one.
 */
public class SearchCarBean {

    private String name;
    private boolean check;

    public SearchCarBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
