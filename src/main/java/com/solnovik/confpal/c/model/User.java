/*
 * Profile bean for one user: name parts, postal address parts, phone, email and social fields,
 * organizations and titles, a photo reference, a bio and an int interests value.
 * WSBean.getOneUserDirectly and LoginResultWS create instances with new User() and pass them, with
 * a JSON object, to JSONUtil.setMethodsValue. None of the setters here is called by name in those
 * parsers. All strings default to null and interests to 0 until set.
 */
package com.solnovik.confpal.c.model;

public class User extends BaseBean {

    /**
     * The postal address is split into city, country, state, two street lines and a zip code. Each
     * is an independent string with no format check, so any part may be null while the others are
     * set.
     */
    private String addrCity;
    private String addrCountry;
    private String addrState;
    private String addrStreet1;
    private String addrStreet2;
    private String addrZip;
    private String bio;
    /**
     * cellphone and phone are separate strings that are stored as given; neither is normalised or
     * validated, and either can be null.
     */
    private String cellphone;
    private String credentials;
    /**
     * email, email1 and email2 are three independent strings; duplicates are allowed and no setter
     * checks the address format.
     */
    private String email;
    private String email1;
    private String email2;
    /**
     * facebook, linkedin, twitter and url are free-form strings, and no link or handle format is
     * enforced on any of them.
     */
    private String facebook;
    private String firstName;
    /**
     * The only non-string field here; it defaults to 0 and the setter accepts any int value.
     */
    private int interests;
    private String lastName;
    private String linkedin;
    private String middleName;
    /**
     * name is held apart from firstName, middleName and lastName. No code in this class builds it
     * from the others, so the full name and its parts can disagree.
     */
    private String name;
    /**
     * organization/organization2 and title/title2 come in pairs of independent strings; the second
     * of each pair is never derived from the first.
     */
    private String organization;
    private String organization2;
    private String phone;
    /**
     * Held only as a string. ProfilePhotoWS reports a server file name after an upload, but
     * nothing in this class sets photo from it.
     */
    private String photo;
    private String suffix;
    private String title;
    private String title2;
    private String twitter;
    private String url;

    public String getAddrCity() {
        return addrCity;
    }

    public void setAddrCity(String addrCity) {
        this.addrCity = addrCity;
    }

    public String getAddrCountry() {
        return addrCountry;
    }

    public void setAddrCountry(String addrCountry) {
        this.addrCountry = addrCountry;
    }

    public String getAddrState() {
        return addrState;
    }

    public void setAddrState(String addrState) {
        this.addrState = addrState;
    }

    public String getAddrStreet1() {
        return addrStreet1;
    }

    public void setAddrStreet1(String addrStreet1) {
        this.addrStreet1 = addrStreet1;
    }

    public String getAddrStreet2() {
        return addrStreet2;
    }

    public void setAddrStreet2(String addrStreet2) {
        this.addrStreet2 = addrStreet2;
    }

    public String getAddrZip() {
        return addrZip;
    }

    public void setAddrZip(String addrZip) {
        this.addrZip = addrZip;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getCellphone() {
        return cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public String getCredentials() {
        return credentials;
    }

    public void setCredentials(String credentials) {
        this.credentials = credentials;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail1() {
        return email1;
    }

    public void setEmail1(String email1) {
        this.email1 = email1;
    }

    public String getEmail2() {
        return email2;
    }

    public void setEmail2(String email2) {
        this.email2 = email2;
    }

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public int getInterests() {
        return interests;
    }

    public void setInterests(int interests) {
        this.interests = interests;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getLinkedin() {
        return linkedin;
    }

    public void setLinkedin(String linkedin) {
        this.linkedin = linkedin;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getOrganization2() {
        return organization2;
    }

    public void setOrganization2(String organization2) {
        this.organization2 = organization2;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle2() {
        return title2;
    }

    public void setTitle2(String title2) {
        this.title2 = title2;
    }

    public String getTwitter() {
        return twitter;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
