// Stand-in for the segmented radio group the app carried as outside code (widget.SegmentedRadioGroup):
// a plain RadioGroup.
package com.evtenor.playtuber.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

public class SegmentedRadioGroup extends RadioGroup {
	public SegmentedRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
