/*
 * Holds the data for one exhibitor: names, description, address, phone, web and floor strings,
 * logos, booth and location, and sponsor level fields. The setters store values as given and the
 * getters return them. No field is derived from another, so name and displayName, or the three
 * sponsor level fields, hold only what was set into each. Strings start as null and ints as 0.
 */
package com.solnovik.confpal.c.model;

public class Exhibitor extends BaseBean {

    private String address;
    /**
     * The booth number is a String, not an int, so any text set here is kept as is.
     */
    private String boothNum;
    /**
     * Holds a user id only, 0 until set; this class does not load or check that user.
     */
    private int contactUserId;
    private String description;
    private String displayName;
    /**
     * floorUrl, logo and membershipLevelLogo are plain strings; this class neither checks nor
     * loads them.
     */
    private String floorUrl;
    /**
     * Kept as one int as given; this class does not read its bits or limit its range.
     */
    private int interests;
    /**
     * Holds only the location's id, not a Location object, so reading the location needs a
     * separate lookup by this number.
     */
    private int locationId;
    private String logo;
    private String membershipLevelLogo;
    private String name;
    private String phone;
    /**
     * sponsorLevel, sponsorLevelId and sponsorLevelName are separate fields; updating one leaves
     * the others unchanged.
     */
    private int sponsorLevel;
    private int sponsorLevelId;
    private String sponsorLevelName;
    /**
     * A raw int with no set of allowed values defined in this class.
     */
    private int type;
    private String url;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBoothNum() {
        return boothNum;
    }

    public void setBoothNum(String boothNum) {
        this.boothNum = boothNum;
    }

    public int getContactUserId() {
        return contactUserId;
    }

    public void setContactUserId(int contactUserId) {
        this.contactUserId = contactUserId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getFloorUrl() {
        return floorUrl;
    }

    public void setFloorUrl(String floorUrl) {
        this.floorUrl = floorUrl;
    }

    public int getInterests() {
        return interests;
    }

    public void setInterests(int interests) {
        this.interests = interests;
    }

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getMembershipLevelLogo() {
        return membershipLevelLogo;
    }

    public void setMembershipLevelLogo(String membershipLevelLogo) {
        this.membershipLevelLogo = membershipLevelLogo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getSponsorLevel() {
        return sponsorLevel;
    }

    public void setSponsorLevel(int sponsorLevel) {
        this.sponsorLevel = sponsorLevel;
    }

    public int getSponsorLevelId() {
        return sponsorLevelId;
    }

    public void setSponsorLevelId(int sponsorLevelId) {
        this.sponsorLevelId = sponsorLevelId;
    }

    public String getSponsorLevelName() {
        return sponsorLevelName;
    }

    public void setSponsorLevelName(String sponsorLevelName) {
        this.sponsorLevelName = sponsorLevelName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
