/*
 * Serializable holder for a contact's number, name, id and an integer type, reachable both as
 * public fields and through matching getters and setters, which read and write the same fields.
 */
package com.mivevo.iosdialpad.adapter.Contact;

import java.io.Serializable;

public class Contact implements Serializable {

    public String number, name, id;
    public int type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
