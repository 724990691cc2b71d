/*
 * Checks that SlidingPanel takes its fade duration from the duration attribute, with a fallback
 * value, and that SlidingPanel.SavedState writes and reads its int value through a Parcel.
 */
package com.renterex.suarahantuterseramterlengkapterbaru;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Parcel;
import android.view.AbsSavedState;
import android.view.View;
import android.view.animation.Animation;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SlidingPanelTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static Animation animationOf(SlidingPanel panel) throws Exception {
        // The panel keeps its fade animation in a private field named "animation", so the test
        // reads it by reflection.
        Field field = SlidingPanel.class.getDeclaredField("animation");
        field.setAccessible(true);
        return (Animation) field.get(panel);
    }

    @Test
    public void durationAttributeSetsTheFadeDuration() throws Exception {
        SlidingPanel panel = new SlidingPanel(context,
                Robolectric.buildAttributeSet().addAttribute(R.attr.duration, "500").build());
        assertEquals(500, animationOf(panel).getDuration());

        SlidingPanel plain = new SlidingPanel(context, Robolectric.buildAttributeSet().build());
        // With no duration attribute, the animation lasts 300 ms.
        assertEquals(300, animationOf(plain).getDuration());
    }

    @Test
    public void savedStateKeepsItsValueThroughAParcel() {
        Parcel source = Parcel.obtain();
        // The parcel is built as the creator reads it: the base saved state first, then the int
        // value.
        new View.BaseSavedState(AbsSavedState.EMPTY_STATE).writeToParcel(source, 0);
        source.writeInt(42);
        // Each parcel is rewound to position 0 before reading. Otherwise reading would start after
        // the data just written.
        source.setDataPosition(0);
        SlidingPanel.SavedState state = SlidingPanel.SavedState.CREATOR.createFromParcel(source);

        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Reading back the state's own output checks that writeToParcel keeps the same layout as
        // the creator.
        SlidingPanel.SavedState read = SlidingPanel.SavedState.CREATOR.createFromParcel(parcel);
        assertEquals(42, read.value);
    }
}
