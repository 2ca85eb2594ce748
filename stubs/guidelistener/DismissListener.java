/* Stand-in for an outside guide-dialog library that is not served. */
package guidelistener;

public interface DismissListener {
    void onDismiss();
}
