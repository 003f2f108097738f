/*
 * Sends one create-file request through WSConnector.CreateFile to the LocalServer stub, then
 * compares the fields the server decoded with what was set. The values carry &, ', <, >, quotes
 * and Thai text, so they only come back intact if the request escapes them. A field never set must
 * be absent rather than empty. Make, country code, application id and the async flag must be
 * filled in by the client. The reply is checked against the file id the server recorded.
 */
package com.melbenex.rsa.th.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.Gson;
import com.melbenex.rsa.th.vo.CreateFileRequestVO;
import com.melbenex.rsa.th.vo.CreateFileResponseVO;
import com.melbenex.rsa.th.vo.ProblemVO;
import com.melbenex.rsa.th.vo.ProfileVO;
import com.melbenex.rsa.th.vo.VehicleVO;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.LocalServer;

/** WSConnector.CreateFile: the request the gateway receives, and the reply read back. */
@RunWith(RobolectricTestRunner.class)
public class CreateFileRequestTest {

    @Test
    public void requestCarriesEachValueEscapedAndLeavesOutEmptyOnes() throws Exception {
        LocalServer.start();
        LocalServer.reset();
        CreateFileRequestVO request = new CreateFileRequestVO();
        ProfileVO profile = new ProfileVO();
        profile.setFirstname("Somchai & Sons");
        profile.setLastname("O'Neil");
        profile.setMobilePhone("+66812345678");
        request.setProfile(profile);
        VehicleVO vehicle = new VehicleVO();
        vehicle.setLicensePlate("1กข 1234");
        vehicle.setChassisNumber("MNAUMFF50JW000001");
        vehicle.setModel("Ranger <XL>");
        request.setVehicle(vehicle);
        // The problem is read from JSON with Gson; its category 1 and value 4 are expected as
        // RequestType and DamageID.
        request.setProblem(new Gson().fromJson("{\"category\":\"1\",\"value\":\"4\"}", ProblemVO.class));
        request.setLatitude("13.7563");
        request.setLongitude("100.5018");
        // A closing tag and quotes inside the note would break the Notes element unless the
        // request escapes them.
        request.setNote("Gate \"B\" </Notes>");
        request.setDeviceId("G-1");

        CreateFileResponseVO reply = WSConnector.CreateFile(request);

        Map<String, String> sent = LocalServer.lastCase();
        // The gateway names differ from the setters: firstname goes out as Name, lastname as
        // Surname, licensePlate as LicencePlate.
        assertEquals("Somchai & Sons", sent.get("Name"));
        assertEquals("O'Neil", sent.get("Surname"));
        assertEquals("+66812345678", sent.get("MobilePhone"));
        assertEquals("1กข 1234", sent.get("LicencePlate"));
        assertEquals("MNAUMFF50JW000001", sent.get("ChassisNumber"));
        assertEquals("Ranger <XL>", sent.get("Model"));
        // No colour was set on the vehicle, so the key must be missing altogether, not sent empty.
        assertFalse(sent.containsKey("Color"));
        assertEquals("1", sent.get("RequestType"));
        assertEquals("4", sent.get("DamageID"));
        assertEquals("13.7563", sent.get("Latitude"));
        assertEquals("100.5018", sent.get("Longitude"));
        assertEquals("Gate \"B\" </Notes>", sent.get("Notes"));
        // None of these four values is set on the request, so the client must add them itself.
        assertEquals("Ford", sent.get("Make"));
        assertEquals("THA", sent.get("CountryCode"));
        assertEquals("FRD", sent.get("ApplicationID"));
        assertEquals("G-1", sent.get("DeviceId"));
        assertEquals("true", sent.get("FlagForAsync"));
        assertEquals("000", reply.getErrorCode());
        // The reply's file id must match the FileID the server saw in the request it recorded.
        assertEquals(sent.get("FileID"), reply.getFileId());
    }
}
