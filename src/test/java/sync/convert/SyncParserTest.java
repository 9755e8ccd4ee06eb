package sync.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.util3.AppContext;
import app.util3.TestApp;
import com.galmebex.readlib.backup.v2sync.model.Outer;

/** Reading stored sync records: the type code, or for notes the JSON's shape, picks list or map. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SyncParserTest {
    private static final String NOTE = "{\"c\":\"n1\",\"d\":3,\"e\":5,\"f\":9,\"g\":\"海風\",\"h\":\"好句\",\"j\":false,"
            + "\"l\":{\"c\":0.25,\"f\":2,\"g\":40,\"h\":6}}";

    private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();

    @Test
    @SuppressWarnings("unchecked")
    public void typeCodesPickAListOrAMapAndEveryFieldIsExpanded() throws Exception {
        ArrayList<Outer> list = (ArrayList<Outer>) SyncParser.convert(app, "l", "[" + NOTE + "]").value;
        Outer o = list.get(0);
        assertEquals("n1", o.id);
        assertEquals(3, o.elementIndex);
        assertEquals(5, o.startCharOffset);
        assertEquals(9, o.endCharOffset);
        assertEquals("海風", o.snippet);
        assertEquals("好句", o.content);
        assertEquals(Boolean.FALSE, o.isDisabled);
        assertEquals(0.25f, o.positionModel.locationRatio, 0f);
        assertEquals(2, o.positionModel.relativePageIndex);
        assertEquals(40, o.positionModel.absolutePageIndex);
        assertEquals(6, o.positionModel.chapterIndex);

        HashMap<String, Outer> map = (HashMap<String, Outer>) SyncParser.convert(app, "b", "{\"k1\":" + NOTE + ",\"k2\":null}").value;
        assertEquals(1, map.size());
        assertEquals("n1", map.get("k1").id);

        assertTrue(SyncParser.convert(app, "n", "  [{\"c\":\"n2\"}]").value instanceof ArrayList);
        HashMap<String, Outer> notes = (HashMap<String, Outer>) SyncParser.convert(app, "n", "{\"x\":{\"c\":\"n3\"}}").value;
        assertNull(notes.get("x").positionModel);
    }

    @Test
    public void unknownTypesAndEmptyDocumentsFail() {
        for (String[] c : new String[][]{{"z", "[]"}, {"l", ""}, {"n", "  "}, {"n", "\"x\""}}) {
            try {
                SyncParser.convert(app, c[0], c[1]);
                fail(c[0] + " " + c[1]);
            } catch (Exception expected) {
                // wrapped, as the callers expect
            }
        }
    }
}
