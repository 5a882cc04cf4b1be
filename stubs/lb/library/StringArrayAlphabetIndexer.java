// Replacement for the unserved lb.library list widgets: section index over a list of names.
package lb.library;

import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Groups names, in the order given (already sorted), by their upper-case first letter; each run
 * of equal letters is one section.
 */
public class StringArrayAlphabetIndexer implements SectionIndexer {

    public static class AlphaBetSection {
        private final String name;
        private final int startPosition;

        AlphaBetSection(String name, int startPosition) {
            this.name = name;
            this.startPosition = startPosition;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private final AlphaBetSection[] sections;
    private final int count;

    /**
     * @param otherUnderHash true: names not starting with a letter go under "#"; false: under
     *                       their own first character.
     */
    public StringArrayAlphabetIndexer(String[] names, boolean otherUnderHash) {
        ArrayList<AlphaBetSection> list = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            String title = titleOf(names[i], otherUnderHash);
            if (list.isEmpty() || !list.get(list.size() - 1).name.equals(title)) {
                list.add(new AlphaBetSection(title, i));
            }
        }
        sections = list.toArray(new AlphaBetSection[0]);
        count = names.length;
    }

    private static String titleOf(String name, boolean otherUnderHash) {
        String trimmed = name == null ? "" : name.trim();
        if (trimmed.isEmpty()) return "#";
        int first = trimmed.codePointAt(0);
        if (Character.isLetter(first) || !otherUnderHash) {
            return new String(Character.toChars(first)).toUpperCase(Locale.getDefault());
        }
        return "#";
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        if (sections.length == 0) return 0;
        if (sectionIndex >= sections.length) return count;
        return sections[Math.max(sectionIndex, 0)].startPosition;
    }

    @Override
    public int getSectionForPosition(int position) {
        int section = 0;
        for (int i = 0; i < sections.length && sections[i].startPosition <= position; i++) {
            section = i;
        }
        return section;
    }
}
