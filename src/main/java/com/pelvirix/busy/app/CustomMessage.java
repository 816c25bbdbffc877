/*
 * A plain data holder for one custom-message row: the database id, the contact's name and number,
 * and the text sent to that number. MainActivity fills it from the contact picker with id 0 before
 * storing it.
 */
package com.pelvirix.busy.app;

/**
 * A row of the custommessage table: the message that one contact gets instead of the stored one.
 */
public class CustomMessage {
    int id;
    String name;
    String number;
    String message;

    /**
     * Leaves every field at its default: id 0 and null strings.
     */
    public CustomMessage() {
    }

    public CustomMessage(int id, String name, String number, String message) {
        this.id = id;
        this.name = name;
        this.number = number;
        this.message = message;
    }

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

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
