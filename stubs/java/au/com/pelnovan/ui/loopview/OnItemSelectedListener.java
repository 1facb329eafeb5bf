// Stand-in for the copied-in wheel picker's listener (ui.loopview.OnItemSelectedListener), which
// no registry serves. Own code written from its caller, CompanySelectionDialog.
package au.com.pelnovan.ui.loopview;

public interface OnItemSelectedListener {
    /**
     * @param index the position, in the list given to LoopView.setItems, of the item the wheel
     *              settled on
     */
    void onItemSelected(int index);
}
