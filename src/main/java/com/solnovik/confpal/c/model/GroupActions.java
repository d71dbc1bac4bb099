/*
 * Pairs an action code with a group id and a name. The action is a raw int; this class defines no
 * list of its values and checks none.
 */
package com.solnovik.confpal.c.model;

public class GroupActions extends BaseBean {

    private int action;
    private int groupId;
    private String name;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
