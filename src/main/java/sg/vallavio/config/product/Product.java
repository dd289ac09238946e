/*
 * Holds one product's display data (name, description, colours, images, tags, contact,
 * configuration, privacy-policy link and text) as a serializable value with an id. Equality and
 * hashing cover all eleven fields and compare arrays element by element, so two products built
 * from equal parts match. isValid checks only that the id is non-empty and the core fields and
 * arrays are present. isContentEnabled looks the key up among the configuration's enabled-content
 * keys.
 */
package sg.vallavio.config.product;

import java.io.Serializable;
import java.net.URL;
import java.util.Arrays;

import sg.vallavio.config.Colours;
import sg.vallavio.config.Identifiable;
import sg.vallavio.config.Image;
import sg.vallavio.config.Validatable;
import sg.vallavio.config.contact.Contact;

public class Product implements Validatable, Serializable, Identifiable  {
    private String id;
    private String name;
    private String description;
    private Colours colours;
    private Image[] backgroundImages;
    private Image[] logos;
    private ProductConfiguration configuration;
    private Contact contact;
    private String[] tags;
    private URL privacyPolicyLink;
    private String privacyPolicyDisplayText;

    /**
     * Fills the text fields with empty strings and the objects with empty defaults, but leaves
     * tags, privacyPolicyLink and privacyPolicyDisplayText null; because id is empty and tags is
     * null, isValid returns false for an instance built this way.
     */
    @SuppressWarnings("UnusedDeclaration")
    public Product() {
        this.id = "";
        this.name = "";
        this.description = "";
        this.colours = new Colours();
        this.backgroundImages = new Image[0];
        this.logos = new Image[0];
        this.configuration = new ProductConfiguration();
        this.contact = new Contact();
    }

    /**
     * Stores every argument as given, arrays included, with no null checks or copies; a caller
     * that later changes an array it passed in changes this product's equals and hashCode results.
     */
    @SuppressWarnings("NullableProblems")
    public Product(final String id, final String name, final String description, final Colours colours, final Image[] backgroundImages,
                   final Image[] logos, final String[] tags, final ProductConfiguration configuration, final Contact contact,
                   final URL privacyPolicyLink, final String privacyPolicyDisplayText) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.colours = colours;
        this.backgroundImages = backgroundImages;
        this.logos = logos;
        this.tags = tags;
        this.configuration = configuration;
        this.contact = contact;
        this.privacyPolicyLink = privacyPolicyLink;
        this.privacyPolicyDisplayText = privacyPolicyDisplayText;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Product product = (Product) o;

        // Each reference field is compared null-safely: two nulls match, while one null and one
        // value do not.
        if (id != null ? !id.equals(product.id) : product.id != null) return false;
        if (name != null ? !name.equals(product.name) : product.name != null) return false;
        if (description != null ? !description.equals(product.description) : product.description != null)
            return false;
        if (colours != null ? !colours.equals(product.colours) : product.colours != null)
            return false;
        // Arrays.equals compares element by element and in order, so tags {"a","b"} and {"b","a"}
        // differ, while two null arrays are equal.
        if (!Arrays.equals(backgroundImages, product.backgroundImages))
            return false;
        if (!Arrays.equals(logos, product.logos)) return false;
        if (!Arrays.equals(tags, product.tags)) return false;
        if (configuration != null ? !configuration.equals(product.configuration) : product.configuration != null)
            return false;
        if (contact != null ? !contact.equals(product.contact) : product.contact != null)
            return false;
        if (privacyPolicyLink != null ? !privacyPolicyLink.equals(product.privacyPolicyLink) : product.privacyPolicyLink != null)
            return false;
        return (privacyPolicyDisplayText != null) ? privacyPolicyDisplayText.equals(product.privacyPolicyDisplayText) : product.privacyPolicyDisplayText == null;
    }

    /**
     * Returns the stored array itself, so writing to its elements alters this product's equality
     * and hash.
     */
    public Image[] getBackgroundImages() {
        return backgroundImages;
    }

    public Colours getColours() {
        return this.colours;
    }

    public ProductConfiguration getConfiguration() {
        return this.configuration;
    }

    public Contact getContact() {
        return this.contact;
    }

    public String getDescription() {
        return this.description;
    }

    @Override
    public String getId() {
        return this.id;
    }

    public Image[] getLogos() {
        return this.logos;
    }

    public String getName() {
        return this.name;
    }

    public URL getPrivacyPolicy() {
        return this.privacyPolicyLink;
    }

    public String getPrivacyPolicyDisplayText() {
        return this.privacyPolicyDisplayText;
    }

    /**
     * Gives a real null rather than the text "null" when no link is set.
     */
    public String getPrivacyPolicyLinkString() {
        return  (this.privacyPolicyLink == null) ? null : this.privacyPolicyLink.toString();
    }

    public String[] getTags() {
        return this.tags;
    }

    @Override
    public int hashCode() {
        // Uses the same eleven fields as equals, in the same order, and folds in each further
        // field by multiplying by 31, so equal products hash alike; Arrays.hashCode yields 0 for a
        // null array.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (colours != null ? colours.hashCode() : 0);
        result = 31 * result + Arrays.hashCode(backgroundImages);
        result = 31 * result + Arrays.hashCode(logos);
        result = 31 * result + Arrays.hashCode(tags);
        result = 31 * result + (configuration != null ? configuration.hashCode() : 0);
        result = 31 * result + (contact != null ? contact.hashCode() : 0);
        result = 31 * result + (privacyPolicyLink != null ? privacyPolicyLink.hashCode() : 0);
        result = 31 * result + (privacyPolicyDisplayText != null ? privacyPolicyDisplayText.hashCode() : 0);
        return result;
    }

    /**
     * Linear, case-sensitive scan of the enabled keys, returning false when none match;
     * configuration must be non-null here, or this throws NullPointerException.
     */
    public boolean isContentEnabled(final String contentKey){
        for(String key: this.configuration.getEnabledContent()){
            if(key.equals(contentKey)) return true;
        }
        return false;
    }

    @Override
    public boolean isValid() {
        // Contact, configuration and both privacy-policy fields are optional; an empty name or
        // description still passes, and only an empty or null id fails among the strings.
        return id != null &&
                ! id.isEmpty() &&
                name != null &&
                description != null &&
                colours != null &&
                backgroundImages != null &&
                logos != null &&
                tags!= null;
    }
}
