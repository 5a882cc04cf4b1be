package com.mivevo.iosdialpad.model;

/** A speed-dial slot, stored as JSON in TinyDB under "speedDial_<digit>". */
public class SpeedDialModel {

    public String name;
    public String number;

    /**
     * An empty slot is stored as a null model, not as one with empty fields.
     */
    public SpeedDialModel(String name, String number) {
        this.name = name;
        this.number = number;
    }
}
