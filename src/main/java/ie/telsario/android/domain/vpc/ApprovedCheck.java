/*
 * Holds the result of an approved check for a vrm: an overall status plus a list of items, each
 * with its own status. Callers fill it through setters and addItems, then read counts per colour
 * or a status-sorted copy of the items. isValid is the gate that VpcReport uses to decide whether
 * a report is usable.
 */
package ie.telsario.android.domain.vpc;

import ie.telsario.android.util.ATCollectionUtils;
import ie.telsario.android.util.StatusComparator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

public class ApprovedCheck implements Serializable {
	private String vrm;
	private Status status;
	/**
	 * Starts as an empty list and only grows, through addItems.
	 */
	private List<Item> items = new ArrayList<Item>();
	private String emailTemplateLink;

	/**
	 * Needs all three parts: a non-blank vrm, a parsed status, and at least one item.
	 */
	public boolean isValid() {
		return (StringUtils.isNotBlank(vrm) && status != null && ATCollectionUtils.isNotEmpty(items));
	}

	/**
	 * Sorts a copy, so the order of the list returned by getItems is left unchanged.
	 */
	public List<Item> getSortedItems() {
		List<Item> result = new ArrayList<Item>(items);
		Collections.sort(result, StatusComparator.getComparator());

		return result;
	}

	public int getTotalCleanItems() {
		return countStatus(Status.GREEN);
	}

	public int getTotalCautionItems() {
		return countStatus(Status.AMBER);

	}

	public int getTotalWarningItems() {
		return countStatus(Status.RED);

	}

	/**
	 * Enum constants are singletons, so == is enough for the comparison. Items whose status is
	 * NONE are not counted by any of the three totals.
	 */
	private int countStatus(Status status) {
		int count = 0;

		for (Item item : items) {
			if (item.getStatus() == status) {
				count++;
			}
		}

		return count;
	}

	public String getVrm() {
		return vrm;
	}

	public Status getStatus() {
		return status;
	}

	public List<Item> getItems() {
		return items;
	}

	public String getEmailTemplateLink() {
		return emailTemplateLink;
	}

	public void setVrm(String vrm) {
		this.vrm = vrm;
	}

	/**
	 * Takes a status name rather than a Status value. An unknown name becomes NONE instead of
	 * null.
	 */
	public void setStatus(String statusName) {
		this.status = Status.getEnum(statusName);
	}

	/**
	 * Appends to the existing items rather than replacing them. Lists that
	 * ATCollectionUtils.isNotEmpty rejects are skipped.
	 */
	public void addItems(List<Item> items) {
		if (ATCollectionUtils.isNotEmpty(items)) {
			this.items.addAll(items);
		}
	}

	public void setEmailTemplateLink(String emailTemplateLink) {
		this.emailTemplateLink = emailTemplateLink;
	}

	@Override
	public String toString() {
		return new ReflectionToStringBuilder(this).toString();
	}

}
