// Stand-in for the borealis number picker (a widget library no registry serves): a plain
// stand-in with only the members the app calls.
package biz.borealis.numberpicker;

public interface OnValueChangeListener {
    void onValueChanged(int newValue);
}
