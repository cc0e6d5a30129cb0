/*
 * Gathers spec and feature entries into one list per Group, then turns them into ordered sections
 * for the technical specs page. Every add method goes through addToMap, which fetches or creates
 * the group's list in techSpecsMap, so a group exists only once something is added to it.
 * getTechSpecs is meant to run after all adds. It walks the groups in enum declaration order,
 * sorts each feature list in place by value, and wraps each stored list in a TechSpecSection
 * without copying it.
 */
package ie.telsario.android.domain.fpa.techspecs;

import ie.telsario.android.util.ATCollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TechSpecsFactory implements Serializable {

    /**
     * Holds one mutable list per group that has received entries. A group that was never added to
     * has no key and produces no section.
     */
    private Map<Group, List<TechSpecEntry>> techSpecsMap = new HashMap<>();

    private void addToMap(Group group, TechSpecEntry spec) {
        getTechSpecEntries(group).add(spec);
    }

    /**
     * Only lists that ATCollectionUtils.isNotEmpty accepts are appended, so a rejected list
     * creates no group. An accepted list is added after any entries the group already holds.
     */
    private void addToMap(Group group, List<TechSpecEntry> specs) {
        if (ATCollectionUtils.isNotEmpty(specs)) {
            getTechSpecEntries(group).addAll(specs);
        }
    }

    /**
     * Creates the list on first use so callers can always append. Repeated calls for the same
     * group return that same list.
     */
    private List<TechSpecEntry> getTechSpecEntries(Group featureGroup) {
        if (!techSpecsMap.containsKey(featureGroup)) {
            techSpecsMap.put(featureGroup, new ArrayList<TechSpecEntry>());
        }
        return techSpecsMap.get(featureGroup);
    }

    public void addVehicleSpec(VehicleSpec spec, String value) {
        addToMap(Group.VEHICLE, new TechSpecEntry(spec, value));
    }

    public void addPerformanceSpec(PerformanceSpec spec, String value) {
        addToMap(Group.PERFORMANCE, new TechSpecEntry(spec, value));
    }

    public void addDimensionsSpec(DimensionsSpec spec, String value) {
        addToMap(Group.DIMENSION, new TechSpecEntry(spec, value));
    }

    public void addExteriorFeatures(List<TechSpecEntry> exteriorFeatures) {
        addToMap(Group.EXTERIOR, exteriorFeatures);
    }

    public void addInteriorFeatures(List<TechSpecEntry> interiorFeatures) {
        addToMap(Group.INTERIOR, interiorFeatures);
    }

    public void addSafetySpecs(List<TechSpecEntry> safetyFeatures) {
        addToMap(Group.SAFETY, safetyFeatures);
    }

    public void addDriverConvenienceFeatures(List<TechSpecEntry> driverConvenienceFeatures) {
        addToMap(Group.DRIVER_CONVENIENCE, driverConvenienceFeatures);
    }

    public void addEntertainmentFeatures(List<TechSpecEntry> entertainmentFeatures) {
        addToMap(Group.ENTERTAINMENT, entertainmentFeatures);
    }

    public void addSecurityFeatures(List<TechSpecEntry> securityFeatures) {
        addToMap(Group.SECURITY, securityFeatures);
    }

    public void addPacksFeatures(List<TechSpecEntry> packsFeatures) {
        addToMap(Group.PACKS, packsFeatures);
    }

    public void addTechnicalFeatures(List<TechSpecEntry> technicalFeatures) {
        addToMap(Group.TECHNICAL, technicalFeatures);
    }

    public void addWheelsFeatures(List<TechSpecEntry> wheelsFeatures) {
        addToMap(Group.WHEELS, wheelsFeatures);
    }

    /**
     * Iterating Group.values() rather than the HashMap keys gives a fixed order: VEHICLE, then
     * PERFORMANCE, then DIMENSION, then the feature groups, whatever order the adds happened in.
     */
    public List<TechSpecSection> getTechSpecs() {
        List<TechSpecSection> result = new ArrayList<>();
        for (Group group : Group.values()) {
            if (techSpecsMap.containsKey(group)) {
                List<TechSpecEntry> detailList = techSpecsMap.get(group);
                if (Type.FEATURES == group.getType()) {
                    // Sorting changes the stored list itself, so later calls find it already
                    // sorted. Spec groups skip this step and keep their insertion order.
                    Collections.sort(detailList);
                }
                result.add(new TechSpecSection(group, detailList));
            }
        }
        return result;
    }

    /**
     * This enum represent the various titles and order that the grouped by details will displayed
     * in the technical specs page.
     */
    public enum Group {

        /**
         * The declaration order of these constants is the section order that getTechSpecs
         * produces. The type decides whether a group's entries get sorted and whether
         * TechSpecSection.hasFeatures can be true.
         */
        VEHICLE("Vehicle summary", Type.SPECS),
        PERFORMANCE("Performance & economy", Type.SPECS),
        DIMENSION("Dimensions", Type.SPECS),
        DRIVER_CONVENIENCE("Driver convenience", Type.FEATURES),
        ENTERTAINMENT("Entertainment", Type.FEATURES),
        EXTERIOR("Exterior features", Type.FEATURES),
        INTERIOR("Interior features", Type.FEATURES),
        PACKS("Packs", Type.FEATURES),
        SAFETY("Safety", Type.FEATURES),
        SECURITY("Security", Type.FEATURES),
        TECHNICAL("Technical", Type.FEATURES),
        WHEELS("Wheels", Type.FEATURES);

        private final String title;
        private final Type type;

        Group(String title, Type type) {
            this.title = title;
            this.type = type;
        }

        public String getTitle() {
            return title;
        }

        public Type getType() {
            return type;
        }
    }

    /**
     * This enum represent the two types of details that are grouped by.
     */
    protected enum Type {
        /**
         * FEATURES groups are sorted by value and can report hasFeatures, while SPECS groups keep
         * insertion order.
         */
        FEATURES, SPECS
    }

}
