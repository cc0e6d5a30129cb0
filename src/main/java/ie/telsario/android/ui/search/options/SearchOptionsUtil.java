/*
 * Supports the options drawer: it builds the heading text, names which refinement is grouped, and
 * turns a flat option list into sections keyed by first letter.
 */
package ie.telsario.android.ui.search.options;

import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.domain.search.SearchRefinement;
import ie.telsario.android.domain.search.options.GroupedSearchOption;
import ie.telsario.android.domain.search.options.GroupedSearchOptionList;
import ie.telsario.android.domain.search.options.SearchOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class SearchOptionsUtil {

	public static String getHeading(SearchRefinement refinement, Channel channel) {
		String heading = "";
		// The only case is default, so every refinement yields "Select a " plus its lowercased
		// label, e.g. label "Make" gives "Select a make".
		switch (refinement) {
			default:
				heading = "Select a " + getLabel(refinement, channel);
				break;
		}
		return heading;
	}

	private static String getLabel(SearchRefinement refinement, Channel channel) {
		return StringUtils.lowerCase(refinement.getLabel(channel));
	}

	/**
	 * The first time a first character appears, a header row is added and indexer records its
	 * position in accum. For example, Audi, Alfa, BMW gives [A, Audi, Alfa, B, BMW] and {A:0,
	 * B:3}. Groups follow input order, so only input sorted by name gives contiguous sections.
	 */
	public static GroupedSearchOptionList group(List<SearchOption> searchOptionList) {
		Map<String, Integer> indexer = new HashMap<String, Integer>();
		List<GroupedSearchOption> accum = new ArrayList<GroupedSearchOption>();
		if (searchOptionList != null) {
			for (SearchOption searchOption : searchOptionList) {
				// Options with a null name fall into the "A" section. Matching is case-sensitive,
				// so "audi" and "Audi" form separate sections.
				String firstChar = searchOption.getName() != null ? searchOption.getName().substring(0, 1) : "A";
				if (!indexer.containsKey(firstChar)) {
					indexer.put(firstChar, accum.size());
					// The header carries the count of the first option in its section only.
					accum.add(new GroupedSearchOption(firstChar, firstChar, searchOption.getCount(), true));
				}
				accum.add(new GroupedSearchOption(searchOption.getName(), searchOption.getValue(), searchOption.getCount(), false));
			}
		}
		return new GroupedSearchOptionList(indexer, accum);
	}

	public static boolean isGroupedRefinement(SearchRefinement refinement) {
		return refinement == SearchRefinement.MAKE;
	}
}
