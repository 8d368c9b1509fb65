/*
 * Unit tests for the coordinate shift, fence colours and point-string parsing in GoogleMapUtil.
 */
package com.cydaria.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

public class GoogleMapUtilTest {
    @Test
    public void gcjShiftsPositionsInChinaOnly() {
        // in Beijing GCJ-02 lies about 150 m north and 530 m east of WGS-84
        LatLng gcj = GoogleMapUtil.transformFromWGSToGCJ(new LatLng(39.908692, 116.397477));
        // A tolerance of 0.0002 degrees, roughly 22 m, covers the series formula.
        assertEquals(39.908692 + 0.0014, gcj.latitude, 0.0002);
        assertEquals(116.397477 + 0.0062, gcj.longitude, 0.0002);
        LatLng tokyo = new LatLng(35.7572195, 139.7047106);
        // Tokyo's longitude of 139.70 is past the 137.8347 bound, so the very same object comes
        // back.
        assertSame(tokyo, GoogleMapUtil.transformFromWGSToGCJ(tokyo));
    }

    @Test
    public void fenceColoursFollowTheFillRatioWithEmptyFencesFull() {
        assertEquals(Color.GREEN, GoogleMapUtil.getFenceStrokeColor(0.49));
        // The comparisons are strict, so exactly 0.5 is already yellow and exactly 0.8 is red.
        assertEquals(Color.YELLOW, GoogleMapUtil.getFenceStrokeColor(0.5));
        assertEquals(Color.RED, GoogleMapUtil.getFenceStrokeColor(0.8));
        assertEquals(Color.RED, GoogleMapUtil.getFenceStrokeColor(Double.POSITIVE_INFINITY));
        // NaN fails both comparisons and falls through to red.
        assertEquals(Color.RED, GoogleMapUtil.getFenceStrokeColor(Double.NaN));
        // Masking with 0x40FFFFFF keeps the colour and sets the alpha to 0x40.
        assertEquals(0x40, Color.alpha(GoogleMapUtil.getFenceFillColor(0.3)));
    }

    @Test
    public void pointStringsThatCannotBeParsedGiveNull() {
        assertEquals(3, GoogleMapUtil.parsePointStr("1,2;3,4;5,6").size());
        // The empty string splits into one empty field, which Double.parseDouble rejects.
        assertNull(GoogleMapUtil.parsePointStr(""));
        // "3" has no second field, so the index exception also becomes null.
        assertNull(GoogleMapUtil.parsePointStr("1,2;3"));
        assertNull(GoogleMapUtil.parsePointStr("1,x"));
    }
}
