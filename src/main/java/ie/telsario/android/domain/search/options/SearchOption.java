/*
 * Holds one search option as a name, a display value and a count, all kept as strings and marked
 * with Gson's Expose so they are included in JSON. An advert start index is carried alongside but
 * plays no part in equality. Instances are Serializable and are never group headers.
 */
package ie.telsario.android.domain.search.options;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class SearchOption implements Serializable {
    @Expose
    private String name;
    @Expose
    private String value;
    @Expose
    private String count;
    @Expose
    private String advertStartIndex;

    /**
     * Public no-argument constructor that leaves every field null.
     */
    public SearchOption() {
    }

    public SearchOption(String name, String value, String count) {
        this.name = name;
        this.value = value;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public String getCount() {
        return count;
    }

    public String getValue() {
        return value;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getAdvertStartIndex() {
        return advertStartIndex;
    }

    public void setAdvertStartIndex(String advertStartIndex) {
        this.advertStartIndex = advertStartIndex;
    }

    /**
     * Plain options always answer false here.
     */
    public boolean isGroupHeader() { return false; }

    /**
     * Two options are equal when name, value and count all match, with two nulls counting as a
     * match. The instanceof check lets a subclass instance equal a plain option that has the same
     * three fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SearchOption)) return false;

        SearchOption that = (SearchOption) o;

        if (count != null ? !count.equals(that.count) : that.count != null) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        return value != null ? value.equals(that.value) : that.value == null;

    }

    /**
     * Combines the same three fields as equals, in the order name, value, count, with null
     * contributing 0.
     */
    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (value != null ? value.hashCode() : 0);
        result = 31 * result + (count != null ? count.hashCode() : 0);
        return result;
    }
}
