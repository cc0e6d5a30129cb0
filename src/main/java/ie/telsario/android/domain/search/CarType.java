/*
 * Describes three car conditions, each with a display name and an sssName code, and turns text
 * into them. A static map keyed by sssName is filled once at class load for getBySSSName, while
 * getByName and translate scan every constant ignoring case.
 */
package ie.telsario.android.domain.search;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum CarType {
    NEW("New", "brandnew"),
    NEARLY_NEW("Nearly New", "nearlynew"),
    USED("Used", "used");

    private static final Map<String, CarType> lookup = new HashMap<>();

    static {
        for (final CarType type : CarType.values()) {
            lookup.put(type.sssName, type);
        }
    }

    private final String name;
    private final String sssName;

    CarType(final String name, final String sssName) {
        this.name = name;
        this.sssName = sssName;
    }

    public String getName() {
        return name;
    }

    /**
     * Null or blank input means all three types. Otherwise each comma-separated token goes through
     * getByName and unmatched tokens are dropped. For example, "new,Used" gives [NEW, USED], but
     * "new, used" gives only NEW because the tokens are not trimmed.
     */
    public static List<CarType> translate(final String carType) {
        if (carType == null || carType.trim().equals("")) {
            return Arrays.asList(CarType.NEW, CarType.NEARLY_NEW, CarType.USED);
        }

        final List<CarType> types = new ArrayList<>();
        for (final String type : carType.split(",")) {
            final CarType matchedType = CarType.getByName(type);
            if (matchedType != null) {
                types.add(matchedType);
            }
        }

        return types;

    }

    /**
     * Exact, case-sensitive key lookup: "nearlynew" gives NEARLY_NEW, while "NearlyNew", null or
     * an unknown code gives USED.
     */
    public static CarType getBySSSName(final String name) {
        final CarType carType = CarType.lookup.get(name);
        if (carType != null) {
            return carType;
        }

        return CarType.USED;
    }

    /**
     * Returns null, not a default, when neither name matches.
     */
    public static CarType getByName(final String name) {
        for (final CarType type : CarType.values()) {
            if (type.getName().equalsIgnoreCase(name) ||
                    type.sssName.equalsIgnoreCase(name)) {
                return type;
            }
        }

        return null;
    }
}
