/*
 * Exercises DBController directly on Robolectric's application context, without screens or a
 * server. A profile is read back as null before any save, and after two saves it reads back the
 * second save's values. An MDC message is saved and read back as the latest row. Vehicles get
 * increasing ids on save; saving the same object again updates its row instead of adding one, and
 * rows can be found by VIN and deleted.
 */
package com.melbenex.rsa.th.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.melbenex.rsa.th.vo.MessageVO;
import com.melbenex.rsa.th.vo.ProfileVO;
import com.melbenex.rsa.th.vo.VehicleVO;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The profile and vehicle tables behind registration and settings, and the kept MDC message. */
@RunWith(RobolectricTestRunner.class)
public class DBControllerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final DBController db = new DBController();

    /**
     * Brand, model, year and colour are fixed, so only VIN, plate and province differ between the
     * vehicles built here.
     */
    private static VehicleVO vehicle(String vin, String plate, String province) {
        VehicleVO v = new VehicleVO();
        v.setBrand("Siam Motor");
        v.setModel("Fah Hybrid");
        v.setYear("2019");
        v.setChassisNumber(vin);
        v.setColor("White");
        v.setLicensePlate(plate);
        v.setProvince(province);
        return v;
    }

    @Test
    public void theProfileIsOneRowThatLaterSavesOverwrite() throws Exception {
        // With no profile row the result is null, not an empty object; this relies on the database
        // starting empty.
        assertNull(db.getProfile(context));
        ProfileVO first = new ProfileVO();
        first.setFirstname("Somchai");
        first.setMobilePhone("0812345678");
        first.setEmail("somchai@mail.co.th");
        DBController.SaveProfile(context, first);
        ProfileVO edited = new ProfileVO();
        edited.setFirstname("Somchai");
        edited.setLastname("Jaidee");
        edited.setMobilePhone("0899999999");
        edited.setEmail("s.jaidee@mail.co.th");
        DBController.SaveProfile(context, edited);

        ProfileVO stored = db.getProfile(context);
        assertEquals("Jaidee", stored.getLastname());
        // The value set with setMobilePhone is read back with getPhoneNumber.
        assertEquals("0899999999", stored.getPhoneNumber());
        assertEquals("s.jaidee@mail.co.th", stored.getEmail());
    }

    @Test
    public void theLatestMdcMessageKeepsItsProviderAndStatus() throws Exception {
        MessageVO mdc = new MessageVO();
        mdc.setMessageid("M-0007");
        mdc.setFileId("TH0000008");
        mdc.setProviderId("PRV-42");
        mdc.setStatusMsg("Provider on the way");
        db.SaveMDCMessage(context, mdc);

        MessageVO latest = db.getMDCMsgLatestRow(context);
        assertEquals("PRV-42", latest.getProviderId());
        assertEquals("Provider on the way", latest.getStatusMsg());
    }

    @Test
    public void vehiclesAreAddedEditedFoundAndDeletedById() throws Exception {
        VehicleVO first = vehicle("MNAUMFF50JW000001", "1กข1234", "10");
        DBController.SaveVehicle(context, first);
        VehicleVO second = vehicle("MNAUMFF50JW000002", "2กค5678", "50");
        DBController.SaveVehicle(context, second);
        // SaveVehicle writes the new row's id back into the object, and the second id is larger
        // than the first.
        assertTrue(first.getId() > 0 && second.getId() > first.getId());

        first.setColor("Red");
        // first now carries its id, so saving it again updates that row: the count stays at two
        // and its create time is unchanged.
        DBController.SaveVehicle(context, first);
        assertEquals(2, db.getNumOfVehicleRows(context));
        VehicleVO found = db.getVehicleByVin(context, "MNAUMFF50JW000001");
        assertEquals("Red", found.getColor());
        assertEquals("1กข1234", found.getLicensePlate());
        assertEquals("10", found.getProvince());
        assertEquals(first.getCreateDatetime(), found.getCreateDatetime());

        assertTrue(db.deleteVehicle(context, first));
        List<VehicleVO> left = db.GetAllVehicles(context);
        assertEquals(1, left.size());
        assertEquals("MNAUMFF50JW000002", left.get(0).getChassisNumber());
        // After the delete the remaining vehicle, with province "50", is also the first row.
        assertEquals("50", db.getVehicleFirstRow(context).getProvince());
    }
}
