// Replacement for the unserved lb.library list widgets: an image entry of the side bar (the app adds none).
package lb.library.scroller;

public class EasyImageSection {
}
