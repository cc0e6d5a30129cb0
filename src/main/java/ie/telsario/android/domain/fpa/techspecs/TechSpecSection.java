/*
 * Pairs one Group with the entries collected for it, which gives a heading and its rows. The list
 * is kept as passed, so the sections that TechSpecsFactory.getTechSpecs builds share their lists
 * with the factory.
 */
package ie.telsario.android.domain.fpa.techspecs;

import ie.telsario.android.util.ATCollectionUtils;

import java.io.Serializable;
import java.util.List;

public class TechSpecSection implements Serializable {

    private final TechSpecsFactory.Group specGroup;

    private List<TechSpecEntry> specs;

    public TechSpecSection(TechSpecsFactory.Group specGroup, List<TechSpecEntry> specs) {
        this.specGroup = specGroup;
        this.specs = specs;
    }

    public String getHeading() {
        return specGroup.getTitle();
    }

    public List<TechSpecEntry> getSpecs() {
        return specs;
    }

    /**
     * True only for groups of type FEATURES that hold at least one entry. A specs group such as
     * Dimensions gives false however many rows it has.
     */
    public boolean hasFeatures() {
        return specGroup.getType() == TechSpecsFactory.Type.FEATURES
                && ATCollectionUtils.isNotEmpty(specs);
    }

    public TechSpecsFactory.Group getSpecGroup() {
        return specGroup;
    }
}
