package com.ralreno.onloc.receiver;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The field-staff fix is shifted between WGS-84 and the Mars (GCJ-02) grid: the server's
 * "lon,lat;" lists go to the map grid, and a map-grid fix goes back to WGS-84 before it is sent.
 */
public class CoordinateShiftTest {

    @Test
    public void wgsListShiftsToMarsGridAndAFixShiftsBack() {
        assertEquals("116.36701,39.97827;121.47822,31.22846;",
                Wgs2Mars.latlon84To02("116.3608,39.9769;121.4737,31.2304;"));
        String[] back = Mars2Wgs.latlon02To84("116.36701282609569,39.97827255943667").split(",");
        assertEquals(116.3608, Double.parseDouble(back[0]), 2e-5);
        assertEquals(39.9769, Double.parseDouble(back[1]), 2e-5);
        assertEquals("", Mars2Wgs.latlon02To84(" "));
    }
}
