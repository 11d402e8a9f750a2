/*
 * Tests the unaudit plug-ins of module consumes and module receipts. Each plug-in sends the om
 * bill ids of its rows to the om delete service, grouped by bill type. It then reads the answer
 * and clears the downstream fields of just the rows whose bills were deleted, or raises the joined
 * or generic error.
 */
package kd.scm.scp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.scm.common.helper.multisystemjoint.MultiDataHandleResult;
import kd.scm.scp.service.jointplugin.ScpModuleConsumeUnAuditForSelfPlugin;

/**
 * Module consume and module receipt unaudit: the om bills downstream are deleted, and the answer
 * clears the downstream fields of the rows that pointed at them.
 */
public class DownstreamDeleteJointPluginTest extends JobTestBase {

    /**
     * Expected whenever a failed answer gives no usable message, the answer lacks deleted bill
     * ids, or there is no answer at all.
     */
    private static final String GENERIC_ERROR = "删除下游单据出现异常，请稍后再试或联系系统管理员。";

    /** Downstream ids are real-size ids: the answer's ids are read as longs. */
    private static String subRow(String id) {
        // With id 301 the sub-row points at bill 19000000000000301, number MO-301, entry 1, of
        // type om_mftorder.
        return "{downstreambilltype:'om_mftorder',downstreambillid:'19000000000000" + id + "',downstreambillno:'MO-" + id + "',downstreambillentryid:'1'}";
    }

    /**
     * Joins type, id and number with bars, so a cleared row shows whatever blank values the
     * plug-in writes back.
     */
    private static String downstream(DynamicObject row) {
        return row.getString("downstreambilltype") + "|" + row.getString("downstreambillid") + "|" + row.getString("downstreambillno");
    }

    @Test
    public void moduleConsumeUnauditDeletesDownstreamAndClearsTheRows() throws Exception {
        // Only bill 900 is unaudited, so bill 901 and its row pointing at 399 must come out
        // untouched.
        String data = "pur_moduleconsume:[{id:900,materialentry:[{subentryentity:[" + subRow("301") + "," + subRow("302") + "]}]},"
                + "{id:901,materialentry:[{subentryentity:[" + subRow("399") + "]}]}]";
        assertEquals("mmc/om OmForSrmService.deleteOmBill GATHERMAP {\"om_mftorder\":[19000000000000301,19000000000000302]}",
                request(joint("ScpModuleConsumeUnAuditForSelfPlugin", "pur_moduleconsume", "[900]", data,
                        ",response:{om_mftorder:{isSuccess:true,successBillIds:[19000000000000301,19000000000000302]}}")));
        DynamicObject cleared = Store.load("pur_moduleconsume", 900).getDynamicObjectCollection("materialentry").get(0);
        // Consume sub-rows are cleared to an empty type with a single space as id and number,
        // which reads as bar, space, bar, space.
        assertEquals("| | ", downstream(cleared.getDynamicObjectCollection("subentryentity").get(0)));
        assertEquals("| | ", downstream(cleared.getDynamicObjectCollection("subentryentity").get(1)));
        DynamicObject kept = Store.load("pur_moduleconsume", 901).getDynamicObjectCollection("materialentry").get(0);
        assertEquals("om_mftorder|19000000000000399|MO-399", downstream(kept.getDynamicObjectCollection("subentryentity").get(0)));
    }

    @Test
    public void moduleConsumeUnauditSendsEachTypeAndClearsTheDeletedRowsOnly() throws Exception {
        // Adds one row of a second type and one already cleared row that is not sent, so the
        // request holds two keys and three ids.
        String feedRow = subRow("303").replace("om_mftorder", "om_mftfeedorder");
        String clearedRow = "{downstreambilltype:'',downstreambillid:' ',downstreambillno:' ',downstreambillentryid:' '}";
        String data = "pur_moduleconsume:[{id:900,materialentry:[{subentryentity:[" + subRow("301") + "," + subRow("302") + "]},"
                + "{subentryentity:[" + feedRow + "," + clearedRow + "]}]}]";
        // Keys and ids appear sorted because the request helper sorts them, not because the
        // plug-in does.
        assertEquals("mmc/om OmForSrmService.deleteOmBill GATHERMAP "
                + "{\"om_mftfeedorder\":[19000000000000303],\"om_mftorder\":[19000000000000301,19000000000000302]}",
                request(joint("ScpModuleConsumeUnAuditForSelfPlugin", "pur_moduleconsume", "[900]", data, ",response:{"
                        + "om_mftorder:{isSuccess:true,successBillIds:[19000000000000301]},"
                        + "om_mftfeedorder:{isSuccess:true,successBillIds:[19000000000000303]}}")));
        // The answer deleted 301 and 303 but not 302, so only 302's row keeps its downstream
        // values.
        DynamicObjectCollection rows = Store.load("pur_moduleconsume", 900).getDynamicObjectCollection("materialentry");
        assertEquals("| | ", downstream(rows.get(0).getDynamicObjectCollection("subentryentity").get(0)));
        assertEquals("om_mftorder|19000000000000302|MO-302", downstream(rows.get(0).getDynamicObjectCollection("subentryentity").get(1)));
        assertEquals("| | ", downstream(rows.get(1).getDynamicObjectCollection("subentryentity").get(0)));
    }

    @Test
    public void moduleReceiptUnauditClearsTheDeletedRowsOnly() throws Exception {
        String data = "pur_modulereceipt:[{id:1,cfmstatus:'B',materialentry:[" + subRow("401") + "," + subRow("402") + "]}]";
        assertEquals("mmc/om OmForSrmService.deleteOmBill GATHERMAP {\"om_mftorder\":[19000000000000401,19000000000000402]}",
                request(joint("ScpModuleReceiptUnAuditForSelfPlugin", "pur_modulereceipt", "[1]", data,
                        ",response:{om_mftorder:{isSuccess:true,successBillIds:[19000000000000401]}}")));
        DynamicObject receipt = Store.load("pur_modulereceipt", 1);
        // Receipt rows sit directly in materialentry and are cleared to empty strings, so the join
        // reads two bars with no spaces.
        assertEquals("||", downstream(receipt.getDynamicObjectCollection("materialentry").get(0)));
        assertEquals("om_mftorder|19000000000000402|MO-402", downstream(receipt.getDynamicObjectCollection("materialentry").get(1)));
    }

    private static void assertAnswerFails(String answer, String message) {
        try {
            // A fresh plug-in reads the answer alone, with no request built first, so the answer
            // by itself must cause the error.
            new ScpModuleConsumeUnAuditForSelfPlugin().callBack(new MultiDataHandleResult(answer));
            fail("no error for " + answer);
        } catch (KDBizException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void moduleConsumeUnauditAnswersThatFail() {
        // Non-null messages are joined by commas in answer order, and the null one under x is
        // skipped.
        assertAnswerFails("{om_mftorder:{isSuccess:false,errorMsg:{'301':'已审核',x:null,'302':'已关闭'}}}", "已审核,已关闭");
        // An empty message map, no map, a success with no deleted ids, and no answer all give the
        // generic error.
        assertAnswerFails("{om_mftorder:{isSuccess:false,errorMsg:{}}}", GENERIC_ERROR);
        assertAnswerFails("{om_mftorder:{isSuccess:false}}", GENERIC_ERROR);
        assertAnswerFails("{om_mftorder:{isSuccess:true,successBillIds:[]}}", GENERIC_ERROR);
        assertAnswerFails(null, GENERIC_ERROR);
    }
}
