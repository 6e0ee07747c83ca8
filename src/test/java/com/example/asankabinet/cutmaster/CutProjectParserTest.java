/*
 * Checks that CutProjectParser.read turns a JSON reply into a filled SheetSpec and a CutPiece list
 * whose old contents are replaced. It also checks that a reply with ok false is rejected with
 * JSONException.
 */
package com.example.asankabinet.cutmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.example.asankabinet.cutmaster.model.CutPiece;
import com.example.asankabinet.cutmaster.model.SheetSpec;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CutProjectParserTest {
    @Test
    public void readsSheetAndPiecesInOrder() throws Exception {
        // The reply uses unquoted keys and single quotes, which org.json accepts. Numbers arrive
        // both as strings and as numbers, and the quantity uses a Persian digit.
        JSONObject body = new JSONObject("{ok:true, project:{nameproject:'A', dimansionsheet:'280*207',"
                + " sheet_unit:'cm', sheet:'MDF', ticknesssheet:16, ticknessedge:null}, items:["
                + "{id:7, part_name:'بدنه', len:'72', wid:'56', dimension_unit:'cm', num:'۲', trun:1, gazor:'0',"
                + " grain_mode:1, sl1:1, sl2:'2', sw1:5, sw2:0, groove_info:'8mm', note:' x '},"
                + "{id:'9', part_name:'', len:700, wid:60, num:1, trun:'2'}]}");
        SheetSpec sheet = new SheetSpec();
        List<CutPiece> items = new ArrayList<>();
        // A leftover piece goes in first, so a final size of two shows that the list is cleared
        // before it is filled.
        items.add(new CutPiece());
        CutProjectParser.read(body, sheet, items);

        // The sheet string 280*207 in cm becomes 2800 by 2070 mm.
        assertEquals(2800, sheet.widthMm);
        assertEquals(2070, sheet.heightMm);
        assertEquals("MDF", sheet.material);
        assertEquals("16", sheet.thickness);
        // A null edge thickness reads as an empty string, not as null.
        assertEquals("", sheet.edgeThickness);
        assertEquals(2, items.size());
        CutPiece a = items.get(0), b = items.get(1);
        // Codes are numbered P-001, P-002 by row position, while itemId keeps the id field as
        // text.
        assertEquals("P-001", a.code);
        assertEquals("7", a.itemId);
        // len 72 and wid 56 in cm give 720 by 560 mm, and the length lands in widthMm.
        assertEquals(720, a.widthMm);
        assertEquals(560, a.heightMm);
        assertEquals(2, a.quantity);
        // trun 1 allows rotation, and gazor '0' leaves hingeCup false.
        assertTrue(a.allowRotate);
        assertFalse(a.hingeCup);
        assertEquals(1, a.grainMode);
        assertEquals(5, a.edgeW1);
        // The note ' x ' is trimmed.
        assertEquals("x", a.note);
        assertNull(a.inputIssue);
        // The second row has no unit (legacy guess flags the project) and an invalid turn code.
        assertEquals("P-002", b.code);
        // An empty part name gets a generated name that ends in the row number.
        assertEquals("قطعه 2", b.name);
        // With no unit, 60 is at most 600 and is read as cm, giving 600 mm. 700 stays in mm.
        assertEquals(700, b.widthMm);
        assertEquals(600, b.heightMm);
        assertFalse(b.allowRotate);
        // The bad turn code leaves rotation off and is reported in inputIssue; it does not throw.
        assertEquals("مقدار چرخش یا گازور نامعتبر است.", b.inputIssue);
        assertTrue(sheet.legacyUnitsAssumed);
    }

    @Test
    public void refusesAReplyThatIsNotOk() {
        // A reply with ok false throws instead of filling the sheet or the list.
        assertThrows(JSONException.class, () -> CutProjectParser.read(
                new JSONObject("{ok:false, message:'x'}"), new SheetSpec(), new ArrayList<>()));
    }
}
