/*
 * Holds the basic vehicle details for a vrm (make, model, colour, engine size) together with a
 * list of checklist strings. It is filled through setters and addToCheckList. isValid checks only
 * make and checklist.
 */
package ie.telsario.android.domain.vpc;

import ie.telsario.android.util.ATCollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

/**
 * Neither this class nor ApprovedCheck overrides equals, so VpcReport.equals compares these checks
 * by identity.
 */
@SuppressWarnings("serial")
public class BasicCheck implements Serializable {
	private String vrm;
	private String make;
	private String model;
	private String colour;
	private Integer engineSizeCC;
	private boolean userDetailsRequired;

	private List<String> checklist = new ArrayList<String>();

	/**
	 * The vrm, model, colour and engine size are not needed for validity; a blank make or an empty
	 * checklist makes the check invalid.
	 */
	public boolean isValid() {
		return StringUtils.isNotBlank(make) && ATCollectionUtils.isNotEmpty(checklist);
	}

	public String getVrm() {
		return this.vrm;
	}

	public String getMake() {
		return make;
	}

	public String getModel() {
		return model;
	}

	public String getColour() {
		return colour;
	}

	public Integer getEngineSize() {
		return engineSizeCC;
	}

	/**
	 * Returns the live list, so changes made by the caller alter this check.
	 */
	public List<String> getChecklist() {
		return checklist;
	}

	public boolean areUserDetailsRequired() {
		return userDetailsRequired;
	}

	public void setMake(String make) {
		this.make = make;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setColour(String colour) {
		this.colour = colour;
	}

	public void setEngineSizeCC(Integer engineSizeCC) {
		this.engineSizeCC = engineSizeCC;
	}

	/**
	 * Appends the unit to the number, so 1600 gives "1600cc". A null engine size gives an empty
	 * string rather than "nullcc".
	 */
	public String getEngineSizeText() {
		return engineSizeCC != null ? engineSizeCC + "cc" : "";
	}

	public void setVrm(String vrm) {
		this.vrm = vrm;
	}

	public void setUserDetailsRequired(boolean userDetailsRequired) {
		this.userDetailsRequired = userDetailsRequired;
	}

	/**
	 * Appends at the end. Duplicates and null entries are not filtered out.
	 */
	public void addToCheckList(String item) {
		checklist.add(item);
	}

	@Override
	public String toString() {
		return ReflectionToStringBuilder.toString(this);
	}

}
