/*
 * Represents one refinement from search results: its name and a list of options, each with a name,
 * count, selected and forced value. Every option value, even the count, is a string as received,
 * and options is null when missing.
 */
package ie.telsario.android.service.parser.json.gson;

import java.util.List;

/**
 * Class represents the refinement json node (contained in search results json)
 */
public class GsonRefinements {
    private String name;
    private List<Option> options;

    public String getName() {
        return name;
    }

    public List<Option> getOptions() {
        return options;
    }

    public static class Option {
        private String name;
        private String count;
        private String selected;
        private String forced;

        public String getName() {
            return name;
        }

        public String getCount() {
            return count;
        }

        public String getSelected() {
            return selected;
        }

        public String getForced() {
            return forced;
        }
    }
}
