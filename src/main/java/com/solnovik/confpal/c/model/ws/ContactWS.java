/*
 * Contact list reply whose postProcessOneBean hook sets each Contact's user from getOneUser. That
 * call yields null when the contact's JSON has no "user" object.
 */
package com.solnovik.confpal.c.model.ws;

import com.solnovik.confpal.c.model.Contact;

import org.json.JSONObject;

/**
 * Contacts list; each contact's nested "user" object becomes its user.
 */
public class ContactWS extends GenericWS<Contact> {

    public ContactWS(String url, String root, Class<Contact> classType, int tsId) {
        super(url, root, classType, tsId);
    }

    @Override
    protected void postProcessOneBean(JSONObject sObj, Contact bean) {
        bean.setUser(getOneUser(sObj));
    }
}
