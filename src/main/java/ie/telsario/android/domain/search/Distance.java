/*
 * Lists the selectable search radii, each pairing a display label with the mile count as text,
 * while NATIONAL has a null distance. translate maps a distance string to a constant, and
 * distanceOf maps a label back to its distance; both fall back to NATIONAL.
 */
package ie.telsario.android.domain.search;

import org.apache.commons.lang3.StringUtils;

public enum Distance {
    ONE_MILE("1 mile", "1"),
    FIVE_MILES("5 miles", "5"),
    TEN_MILES("10 miles", "10"),
    FIFTEEN_MILES("15 miles", "15"),
    TWENTY_MILES("20 miles", "20"),
    TWENTY_FIVE_MILES("25 miles", "25"),
    THIRTY_MILES("30 miles", "30"),
    THIRTY_FIVE_MILES("35 miles", "35"),
    FORTY_MILES("40 miles", "40"),
    FORTY_FIVE_MILES("45 miles", "45"),
    FIFTY_MILES("50 miles", "50"),
    FIFTY_FIVE_MILES("55 miles", "55"),
    SIXTY_MILES("60 miles", "60"),
    SEVENTY_MILES("70 miles", "70"),
    EIGHTY_MILES("80 miles", "80"),
    NINETY_MILES("90 miles", "90"),
    ONE_HUNDRED_MILES("100 miles", "100"),
    TWO_HUNDRED_MILES("200 miles", "200"),
    NATIONAL("National", null);

    private String distance;
    private String name;

    Distance(final String name, final String distance) {
        this.name = name;
        this.distance = distance;
    }

    public String getDistance() {
        return distance;
    }

    public String getName() {
        return name;
    }

    /**
     * Trims the input and compares it to each distance ignoring case. For example, " 25 " gives
     * TWENTY_FIVE_MILES. Null, "12" or text with no match falls through to NATIONAL, since
     * equalsIgnoreCase against NATIONAL's null distance is false.
     */
    public static Distance translate(final String distance) {
        if (distance != null) {
            for (final Distance dist : Distance.values()) {
                if (distance.trim().equalsIgnoreCase(dist.distance)) {
                    return dist;
                }
            }
        }

        return NATIONAL;
    }

    /**
     * The label match is exact and case-sensitive. Both an unknown label and "National" yield
     * null, NATIONAL's distance.
     */
    public static String distanceOf(final String name) {
        for (final Distance distance : values()) {
            if (StringUtils.equals(distance.name, name)) {
                return distance.distance;
            }
        }

        return NATIONAL.distance;
    }
}
