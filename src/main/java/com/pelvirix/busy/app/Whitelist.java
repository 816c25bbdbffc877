/*
 * A mutable row of the whitelist table with only the default constructor. The id starts at 0, and
 * name and number start at null until set.
 */
package com.pelvirix.busy.app;

/**
 * A row of the whitelist table: a contact whose calls and SMS get no reply.
 */
public class Whitelist {
    int id;
    String name;
    String number;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
