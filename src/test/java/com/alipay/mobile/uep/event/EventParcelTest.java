/*
 * Round-trips events through an Android Parcel under Robolectric and checks that states never set
 * arrive as their None constants while set fields such as the message survive.
 */
package com.alipay.mobile.uep.event;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Events cross processes as parcels, also those whose states were never set. */
@RunWith(RobolectricTestRunner.class)
public class EventParcelTest {

    private static <T extends Parcelable> T roundTrip(T event, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            event.writeToParcel(parcel, 0);
            // Rewinds to the start, since otherwise the creator would read past the data just
            // written.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            // The parcel is recycled in finally, also when writing or reading throws.
            parcel.recycle();
        }
    }

    @Test
    public void eventsWithoutTheirStatesSetCrossAsTheirNoneStates() {
        // Only the timestamp and message are set; the verify state never is.
        UEPVerifyEvent verify = roundTrip(new UEPVerifyEvent.Builder(1000L).msg("ok").build(), UEPVerifyEvent.CREATOR);
        assertEquals(UEPVerifyEvent.VerifyState.VerifyStateNone, verify.getVerifyState());
        assertEquals("ok", verify.getVerifyMsg());
        // A default-constructed scroll event has neither its scroll state nor its offset type set.
        UEPScrollEvent scroll = roundTrip(new UEPScrollEvent(), UEPScrollEvent.CREATOR);
        assertEquals(UEPScrollEvent.ScrollState.ScrollStateNone, scroll.getScrollState());
        assertEquals(UEPScrollEvent.OffsetType.OffsetTypeNone, scroll.getOffsetType());
    }
}
