/*
 * Plain holder for one blocked entry's display name and phone number, with public fields and
 * matching getters and setters.
 */
package com.mivevo.CallerId.BlockContact;

public class BlockContact {
    public String name;
    public String number;


    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
