/*
 * A Robolectric shadow for AbsSpinner that hands both setSelection overloads to the framework's
 * own code. It applies only to tests whose Robolectric config lists it among their shadows.
 */
package com.jalrolix.dmscore.view.main;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAdapterView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Test host setting: a spinner's setSelection behaves as on a phone (the selection is reported
 * after layout), not as the host's default, which reports it at once from setSelection.
 */
@Implements(AbsSpinner.class)
public class PhoneSpinnerShadow extends ShadowAdapterView {

    /**
     * Robolectric injects here the spinner instance this shadow belongs to.
     */
    @RealObject
    private AbsSpinner realSpinner;

    @Implementation
    protected void setSelection(int position) {
        reflector(AbsSpinnerReflector.class, realSpinner).setSelection(position);
    }

    @Implementation
    protected void setSelection(int position, boolean animate) {
        reflector(AbsSpinnerReflector.class, realSpinner).setSelection(position, animate);
    }

    @ForType(AbsSpinner.class)
    interface AbsSpinnerReflector {
        @Direct
        void setSelection(int position);

        @Direct
        void setSelection(int position, boolean animate);
    }
}
