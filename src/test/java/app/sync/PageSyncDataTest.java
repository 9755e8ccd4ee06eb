/*
 * Writes a reading position to the server through AccountTest's sync calls and reads it back with
 * a select. It then converts the newest active record into PageSyncData and checks every field.
 * The second test builds a record by hand whose end location has too few parts and expects the
 * conversion to throw.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.json2.Account;
import app.json2.AccountTest;
import com.galmebex.readlib.v3.sync.model.base.AbsCloudData;

/** A reading position stored on the server and read back into the reader's position. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PageSyncDataTest {
    private static final String BOOK = "type=p&items_id=200104";

    @Test
    public void aPositionComesBackFromItsSyncRecord() throws Exception {
        // login resets the server first, so only the record synced below is listed for this book.
        AccountTest.login();
        // The end location joins the position's parts with _sep_; the parts 12, 3, 5, 9, 250 and
        // 0.25 come back below as index 12, element id NO_ID_3, start 5, end 9 and ratio 0.25.
        String sid = new JSONObject(AccountTest.sync(BOOK,
                "action=sync&timestamp=250&start_location=&end_location=12_sep_3_sep_5_sep_9_sep_250_sep_0.25&book_content=p13")).getString("s_id");
        Account a = new Account();
        a.fromJson(new JSONObject(AccountTest.sync(BOOK, "action=select&lastupdate_time=0")));

        PageSyncData p = new PageSyncData();
        p.fromSelSyncResult(a.dataList.getLatestActive());
        assertEquals(sid, p.sid);
        // The record's timestamp 250 is read back multiplied by 1000.
        assertEquals(250_000L, p.modifiedTime);
        assertFalse(p.deleted);
        assertEquals(12, p.index);
        // The element id part 3 comes back with NO_ID_ in front of it.
        assertEquals("NO_ID_3", p.elemId);
        assertEquals(5, p.startPos);
        assertEquals(9, p.endPos);
        assertEquals(0.25, p.ratio, 0);
        assertEquals("p13", p.remark);
    }

    @Test
    public void aRecordWithTooFewPartsIsRefused() throws Exception {
        Account.Entry e = new Account.Entry();
        // The end location here has three parts, where the record above had six.
        e.fromJson(new JSONObject("{\"s_id\":\"1\",\"app_timestamp\":\"5\",\"lastupdate_time\":\"5\",\"disable\":\"N\","
                + "\"start_location\":\"x\",\"end_location\":\"1_sep_2_sep_3\",\"book_content\":\"\",\"user_content\":\"\"}"));
        try {
            // Too few parts must throw rather than fill in a partial position.
            new PageSyncData().fromSelSyncResult(e);
            fail();
        } catch (AbsCloudData.ConvertSyncSelResultException expected) {
            // the reader keeps its own position
        }
    }
}
