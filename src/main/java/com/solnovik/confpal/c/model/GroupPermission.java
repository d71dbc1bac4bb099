/*
 * Holds a permission value for a group on one object, named by objectType and objectId, together
 * with an action code. All five values are plain ints stored as given. This class neither
 * interprets the permission value nor checks it against the action.
 */
package com.solnovik.confpal.c.model;

public class GroupPermission extends BaseBean {

    private int action;
    private int groupId;
    /**
     * objectId and objectType are separate fields, so code that names one object through this
     * class must read both.
     */
    private int objectId;
    private int objectType;
    private int permission;

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getObjectId() {
        return objectId;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public int getObjectType() {
        return objectType;
    }

    public void setObjectType(int objectType) {
        this.objectType = objectType;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }
}
