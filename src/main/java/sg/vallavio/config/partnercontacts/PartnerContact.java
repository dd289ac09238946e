/*
 * Holds one partner contact in one language; it is valid only with a non-empty id, and language,
 * name, phone and email are not checked.
 */
package sg.vallavio.config.partnercontacts;

import sg.vallavio.config.Validatable;

/**
 * A partner's contact, in one language.
 */
public class PartnerContact implements Validatable {
    private String id;
    private String language;
    private String name;
    private String phone;
    private String email;

    public String getId() {
        return id;
    }

    @Override
    public boolean isValid() {
        return id != null && !id.isEmpty();
    }
}
