/*
 * Supplies one shared Comparator that orders items by status, with RED before AMBER, AMBER before
 * GREEN and GREEN before NONE; equal statuses compare as 0.
 */
package ie.telsario.android.util;

import ie.telsario.android.domain.vpc.Item;
import ie.telsario.android.domain.vpc.Status;

import java.util.Comparator;

public class StatusComparator {
	
	private static final Comparator<Item> COMPARATOR = new Comparator<Item>() {

		@Override
		public int compare(Item i1, Item i2) {
			Status s1 = i1.getStatus();
			Status s2 = i2.getStatus();

			if(s1 == Status.RED && s2 == Status.RED) return 0;
			if(s1 == Status.AMBER && s2 == Status.AMBER) return 0;
			if(s1 == Status.AMBER && s2 == Status.RED) return 1;
			if(s1 == Status.GREEN && s2 == Status.GREEN) return 0;
			if(s1 == Status.GREEN && s2 == Status.RED) return 1;
			if(s1 == Status.GREEN && s2 == Status.AMBER) return 1;
			if(s1 == Status.NONE && s2 == Status.NONE) return 0;
			if(s1 == Status.NONE && s2 == Status.RED) return 1;
			if(s1 == Status.NONE && s2 == Status.AMBER) return 1;
			if(s1 == Status.NONE && s2 == Status.GREEN) return 1;

			// Any pair not matched above, such as RED against AMBER, returns -1.
			return -1;
		}
	};
	
	public static Comparator<Item> getComparator() {
		return COMPARATOR;
	}
}
