/*
 * Badge record with dname, sname, icon and iconFilePath strings, plus id and status from BaseBean.
 */
package com.solnovik.confpal.c.model;

public class Badges extends BaseBean {

    private String dname;
    /**
     * icon and iconFilePath are independent strings; setting one leaves the other unchanged.
     */
    private String icon;
    private String iconFilePath;
    private String sname;

    public String getDname() {
        return dname;
    }

    public void setDname(String dname) {
        this.dname = dname;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIconFilePath() {
        return iconFilePath;
    }

    public void setIconFilePath(String iconFilePath) {
        this.iconFilePath = iconFilePath;
    }

    public String getSname() {
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }
}
