// Replacement for the unserved lb.library list widgets: one letter of the side bar.
package lb.library.scroller;

public class EasySection {
    public final String letter;
    /** Index of the section in the list's section array; -1 = none. */
    public int pos = -1;

    public EasySection(String letter, int pos) {
        this.letter = letter;
        this.pos = pos;
    }
}
