// Stand-in for com.skydoves.powerspinner.OnSpinnerItemSelectedListener (PowerSpinner; the served 1.1.9 has
// another signature): told the index and text of the item picked in a PowerSpinnerView.
package com.skydoves.powerspinner;

public interface OnSpinnerItemSelectedListener<T> {
    void onItemSelected(int position, T item);
}
