/*
 * Holds a station's identity, streams, branding, languages and contact data. Validity needs a
 * non-empty id and a non-empty streams array, and getStream relies on both. Getters return the
 * arrays and objects as held, so a caller that changes them changes this station.
 */
package sg.vallavio.config.stations;

import sg.vallavio.config.Colours;
import sg.vallavio.config.Identifiable;
import sg.vallavio.config.Image;
import sg.vallavio.config.Validatable;
import sg.vallavio.config.contact.Contact;

/**
 * A radio station of a product. Valid with an id and at least one stream; the first stream is the
 * one played.
 */
public class Station implements Validatable, Identifiable {
    private String id;
    private String name;
    private String description;
    /**
     * Order matters: only index 0 is read, through getStream.
     */
    private Stream[] streams;
    private Image[] logos;
    private String website;
    private Colours colours;
    private Contact contact;
    private String[] languages;
    private String facebook;

    public Station(String id, String name, String description, Stream[] streams, Image[] logos, String website,
                   Colours colours, Contact contact, String[] languages, String facebook) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.streams = streams;
        this.logos = logos;
        this.website = website;
        this.colours = colours;
        this.contact = contact;
        this.languages = languages;
        this.facebook = facebook;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Stream getStream() {
        // Precondition is isValid(): a null streams array throws NullPointerException here, and an
        // empty one throws ArrayIndexOutOfBoundsException.
        return streams[0];
    }

    public Image[] getLogos() {
        return logos;
    }

    public String getWebsite() {
        return website;
    }

    public Colours getColours() {
        return colours;
    }

    public Contact getContact() {
        return contact;
    }

    public String[] getLanguages() {
        return languages;
    }

    public String getFacebook() {
        return facebook;
    }

    @Override
    public boolean isValid() {
        // With an id, streams = {s} passes and streams = {} fails; logos, colours and contact may
        // be null either way.
        return id != null && !id.isEmpty() && streams != null && streams.length > 0;
    }
}
