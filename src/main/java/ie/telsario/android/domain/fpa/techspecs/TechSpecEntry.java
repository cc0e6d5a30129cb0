/*
 * Holds one row of the technical specs page: either a named spec paired with its value, or a bare
 * feature text with no spec. Equality and hashing use both parts, while ordering looks only at the
 * value text.
 */
package ie.telsario.android.domain.fpa.techspecs;

import java.io.Serializable;

/**
 * This class represents a spec or feature object that can be either added to a group of specs or
 * feature sections.
 */
public class TechSpecEntry implements Serializable, Comparable<TechSpecEntry> {
    private static final long serialVersionUID = -3879600769274891814L;

    private final SpecDetail detail;

    private final String value;

    /**
     * Used for features: detail stays null and the text becomes the value, so getDetail returns
     * null for these entries.
     */
    public TechSpecEntry(String title) {
        this.detail = null;
        this.value = title;
    }

    public TechSpecEntry(SpecDetail detail, String value) {
        this.detail = detail;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public SpecDetail getDetail() {
        return detail;
    }

    /**
     * Orders by value with String.compareTo, for example Alarm before Bluetooth because A precedes
     * B. The detail is not considered, and feature sections are sorted by this order.
     */
    @Override
    public int compareTo(TechSpecEntry entry) {
        int result = -1;
        if (entry != null && entry.value != null) {
            result = value == null ? 1 : value.compareTo(entry.value);
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TechSpecEntry that = (TechSpecEntry) o;

        if (detail != null ? !detail.equals(that.detail) : that.detail != null) return false;
        return value != null ? value.equals(that.value) : that.value == null;

    }

    @Override
    public int hashCode() {
        int result = detail != null ? detail.hashCode() : 0;
        result = 31 * result + (value != null ? value.hashCode() : 0);
        return result;
    }
}
