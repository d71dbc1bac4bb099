/*
 * Conference record of plain fields with one derived accessor, getFromDateDate, which parses the
 * start date through TimeUtil. The start is stored as the fromDate string and the length as
 * numDays, and nothing here computes an end date. The place is held both as text (city,
 * conventionCenter) and as latitude and longitude doubles.
 */
package com.solnovik.confpal.c.model;

import com.solnovik.confpal.c.util.TimeUtil;

import java.util.Date;

public class Conference extends BaseBean {

    private String banner;
    /**
     * cid is a string, separate from the int id inherited from BaseBean.
     */
    private String cid;
    private String city;
    private String conventionCenter;
    /**
     * dataVersion is a plain int, 0 until set; nothing here compares versions.
     */
    private int dataVersion;
    /**
     * Held as a plain string, exactly as set.
     */
    private String defaultPasswd;
    private String description;
    /**
     * The four survey ids (exhibit, general, program and speaker) are independent ints, 0 when
     * unset.
     */
    private int exhibitSurveyId;
    /**
     * Stored as text; getFromDateDate parses it again on every call, and nothing is cached.
     */
    private String fromDate;
    private int generalSurveyId;
    /**
     * Coordinates default to 0.0 when never set, which cannot be told apart from a real zero.
     */
    private double latitude;
    private String logo;
    private double longitude;
    private String name;
    private int numDays;
    private int programSurveyId;
    private String server;
    private int speakerSurveyId;
    /**
     * The time zone is kept as a name string, and nothing here applies it to fromDate.
     */
    private String tzname;

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getConventionCenter() {
        return conventionCenter;
    }

    public void setConventionCenter(String conventionCenter) {
        this.conventionCenter = conventionCenter;
    }

    public int getDataVersion() {
        return dataVersion;
    }

    public void setDataVersion(int dataVersion) {
        this.dataVersion = dataVersion;
    }

    public String getDefaultPasswd() {
        return defaultPasswd;
    }

    public void setDefaultPasswd(String defaultPasswd) {
        this.defaultPasswd = defaultPasswd;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getExhibitSurveyId() {
        return exhibitSurveyId;
    }

    public void setExhibitSurveyId(int exhibitSurveyId) {
        this.exhibitSurveyId = exhibitSurveyId;
    }

    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public int getGeneralSurveyId() {
        return generalSurveyId;
    }

    public void setGeneralSurveyId(int generalSurveyId) {
        this.generalSurveyId = generalSurveyId;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNumDays() {
        return numDays;
    }

    public void setNumDays(int numDays) {
        this.numDays = numDays;
    }

    public int getProgramSurveyId() {
        return programSurveyId;
    }

    public void setProgramSurveyId(int programSurveyId) {
        this.programSurveyId = programSurveyId;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public int getSpeakerSurveyId() {
        return speakerSurveyId;
    }

    public void setSpeakerSurveyId(int speakerSurveyId) {
        this.speakerSurveyId = speakerSurveyId;
    }

    public String getTzname() {
        return tzname;
    }

    public void setTzname(String tzname) {
        this.tzname = tzname;
    }

    /**
     * The first day (the "yyyy-MM-dd" part of fromDate), or null.
     */
    public Date getFromDateDate() {
        // The null check keeps a null fromDate from ever reaching TimeUtil.getDateShort.
        return fromDate == null ? null : TimeUtil.getDateShort(fromDate);
    }
}
