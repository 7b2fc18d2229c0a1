// Stand-in for AndroidPicker WheelPicker 4.x (not served here): OptionPicker's answer, the picked
// position and item.
package com.github.gzuliyujiang.wheelpicker.contract;

public interface OnOptionPickedListener {
    void onOptionPicked(int position, Object item);
}
