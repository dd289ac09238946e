/*
 * Gives a contact value equality by email and phone, so two instances with the same pair compare
 * and hash alike.
 */
package sg.vallavio.config.contact;

import java.io.Serializable;
import java.util.Objects;

/**
 * How to reach a product's or station's team.
 */
public class Contact implements Serializable {
    private String email;
    private String phone;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Contact contact = (Contact) o;
        return Objects.equals(email, contact.email) && Objects.equals(phone, contact.phone);
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts null fields, so a contact with neither email nor phone still
        // hashes.
        return Objects.hash(email, phone);
    }
}
