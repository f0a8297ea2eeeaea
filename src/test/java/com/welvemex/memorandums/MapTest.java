/*
 * Checks the path from a memo's address to a map page, with Robolectric's Geocoder replaced by
 * TokyoGeocoder for the whole class through @Config. On the show screen, the address link of a
 * memo whose address is Tokyo must open a MapActivity that loads the shadow's latitude and
 * longitude. On the edit screen, an address the shadow cannot resolve must end with an error toast
 * and a map screen that finishes itself. Every Geocoder lookup the app makes during these tests
 * reaches this shadow.
 */
package com.welvemex.memorandums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.welvemex.memorandums.db.NpgDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapTest.TokyoGeocoder.class)
public class MapTest extends AppScreens {

    /** The device's geocoder, which knows one address. */
    @Implements(Geocoder.class)
    public static class TokyoGeocoder {
        /**
         * Always answers true, so code that checks Geocoder.isPresent() before looking up a name
         * sees a working service.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            // Any name other than exactly Tokyo yields an empty list, and max is ignored; the
            // Atlantis half of the test relies on that empty result.
            List<Address> found = new ArrayList<>();
            if (name.equals("Tokyo")) {
                Address tokyo = new Address(Locale.JAPAN);
                tokyo.setLatitude(35.68);
                tokyo.setLongitude(139.76);
                found.add(tokyo);
            }
            return found;
        }
    }

    @Test
    public void addressLinkAndMapButtonShowTheFoundPointOrSayNotFound() {
        NpgDb home = memo(160, "home");
        home.setZipCode("100-0001");
        home.setAddress("Tokyo");
        // ShowActivity is started directly rather than from a list row, so the form type it reads
        // from InputType is written by hand first (a list tap writes it, as MemoTest shows).
        prefs().edit().putInt("InputType", 15).commit();
        ShowActivity show = start(ShowActivity.class, new Intent().putExtra("t_memorandums", home));
        // The address label carries a clickable span, and clicking the first span acts as the
        // user's tap on the address.
        TextView address = show.findViewById(R.id.addressLabel);
        ((Spanned) address.getText()).getSpans(0, address.length(), ClickableSpan.class)[0].onClick(address);
        MapActivity map = next(show, MapActivity.class);
        WebView page = (WebView) ((ViewGroup) map.findViewById(android.R.id.content)).getChildAt(0);
        // The query holds the shadow's 35.68 and 139.76 unchanged, so the map is built from the
        // geocoded point and not from the address text.
        assertEquals("http://maps.google.com/maps?q=35.68,139.76", shadowOf(page).getLastLoadedUrl());

        prefs().edit().putString("Group_key", "160").commit();
        // RegistActivity gets no extras, so the group it edits for is the one Group_key names.
        RegistActivity edit = start(RegistActivity.class, null);
        ((EditText) edit.findViewById(R.id.addressText)).setText("Atlantis");
        // Atlantis has no match in the shadow, so the map screen receives an empty result.
        edit.findViewById(R.id.mapButton).performClick();
        MapActivity none = next(edit, MapActivity.class);
        assertEquals(none.getString(R.string.error_address), ShadowToast.getTextOfLatestToast());
        // On an empty result the map screen shows the error toast and finishes instead of loading
        // a page.
        assertTrue(none.isFinishing());
    }
}
