/*
 * Checks the delivery plug-ins. Audit either sends direct bills to the module delivery service or
 * pushes module consumes from the linked order. Unaudit sends the module deliveries or consumes
 * tied to the bills to the generic unaudit-and-delete service.
 */
package kd.scm.scp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.common.helper.multisystemjoint.param.ScMultiParamArgs;

/**
 * The delivery (sales out) plug-ins: audit creates module deliveries and consumes, unaudit deletes them.
 */
public class SalOutJointPluginTest extends JobTestBase {

    /**
     * A bill counts as direct when any of its rows has mftdirect, so 500 qualifies with one direct
     * row and 501 does not.
     */
    private static final String DELIVERIES = "scp_saloutstock:["
            + "{id:500,billno:'DO-500',materialentry:[{mftdirect:true},{mftdirect:false}]},"
            + "{id:501,billno:'DO-501',materialentry:[{mftdirect:false}]},{id:502,billno:'DO-502',materialentry:[{mftdirect:true}]}]";

    @Test
    public void auditCreatesModuleDeliveriesForDirectBillsOnly() throws Exception {
        assertEquals("scm/pur IPurSalOutAuditAutoModuleDeliveryService.autoCreateModuleDeliveryService GATHERMAP {\"ids\":[500,502]}",
                request(joint("ScpSalOutAuditCreateModuleDeliveryForSelfPlugin", "scp_saloutstock", "[500,501,502]", DELIVERIES)));
    }

    /**
     * Delivery 500 consumes order sub-rows 111 and 112 with its own quantities; order row 113 is
     * not consumed.
     */
    private static final String CONSUME = "botp_convertrule:[{id:2000881926105430016,source:'scp_order',target:'scp_moduleconsume'}],"
            + "scp_order:[{id:100,billno:'PO-100',materialentry:[{id:11,material:'M1',subentryentity:["
            + "{id:111,subqty:5},{id:112,subqty:6},{id:113,subqty:9}]}]}],"
            + "scp_saloutstock:[{id:500,billno:'DO-500',materialentry:[{id:51,subentryentity:["
            + "{id:511,subsrcbillid:100,subsrcbillentryid:111,curconsumesubqty:2,curconsumesubbaseqty:2.5},"
            + "{id:512,subsrcbillid:100,subsrcbillentryid:112,curconsumesubqty:3,curconsumesubbaseqty:3}]}]}]";

    @Test
    public void auditCreatesAuditedModuleConsumesFromTheOrder() throws Exception {
        run(joint("ScpSalOutAuditCreateModuleConsumeForSelfPlugin", "scp_saloutstock", "[500]", CONSUME));
        List<DynamicObject> consumes = Store.loadAll("scp_moduleconsume");
        assertEquals(1, consumes.size());
        // The pushed consume is audited and stored as C.
        assertEquals("C", consumes.get(0).getString("billstatus"));
        // Only the two consumed sub-rows are carried over, not 113.
        List<DynamicObject> subRows = consumes.get(0).getDynamicObjectCollection("materialentry").get(0).getDynamicObjectCollection("subentryentity");
        assertEquals(2, subRows.size());
        DynamicObject first = subRows.get(0);
        // subqty 5 comes from order row 111 and the consumed quantities from delivery row 511,
        // while the source fields now point at delivery 500 and its sub-row 511 rather than at the
        // order.
        assertEquals("5 2 2.5 500 DO-500 scp_saloutstock 511", first.getString("subqty") + " " + first.getString("curconsumesubqty") + " "
                + first.getString("curconsumesubbaseqty") + " " + first.getString("subsrcbillid") + " " + first.getString("subsrcbillno") + " "
                + first.getString("subsrcbilltype") + " " + first.getString("subsrcbillentryid"));
        assertEquals("3 512", subRows.get(1).getString("curconsumesubqty") + " " + subRows.get(1).getString("subsrcbillentryid"));
    }

    @Test
    public void aConfiguredConsumeRuleIdIsUsedOverTheDefault() throws Exception {
        // With the only rule renamed to 42 and the config row backconsumemomentbotp set to 42, the
        // request carries 42 and the push still finds its rule.
        ScMultiParamArgs request = (ScMultiParamArgs) run(joint("ScpSalOutAuditCreateModuleConsumeForSelfPlugin", "scp_saloutstock", "[500]",
                CONSUME.replace("2000881926105430016", "42") + ",pur_updateparamconfig:[{paramkey:'backconsumemomentbotp',paramvalue:'42'}]"));
        assertEquals(42L, request.getParamMap().get("botpNumber"));
        assertEquals(1, Store.loadAll("scp_moduleconsume").size());
    }

    @Test
    public void unauditDeletesTheLinkedModuleDeliveries() throws Exception {
        // Of the three links only 500 to module delivery 800 is sent; 801 is a receipt, and 802,
        // linked from 501, is left out.
        String links = DELIVERIES + ",botp_link:[{sourceentity:'pur_saloutstock',sourceid:500,targetentity:'pur_moduledelivery',targetid:800},"
                + "{sourceentity:'pur_saloutstock',sourceid:500,targetentity:'pur_receipt',targetid:801},"
                + "{sourceentity:'pur_saloutstock',sourceid:501,targetentity:'pur_moduledelivery',targetid:802}]";
        assertEquals("scm/pur IBillGenericService.unAuditAndDeleteBill GATHERMAP {\"entityName\":\"pur_moduledelivery\",\"ids\":[800]}",
                request(joint("ScpSalOutUnAuditDeleteModuleDeliveryForSelfPlugin", "scp_saloutstock", "[500,501]", links)));
        // Empty data loads no bill, so nothing is sent.
        assertNull(request(joint("ScpSalOutUnAuditDeleteModuleDeliveryForSelfPlugin", "scp_saloutstock", "[502]", "")));
    }

    @Test
    public void unauditDeletesTheModuleConsumesPointingBack() throws Exception {
        // Consumes are found through subsaloutid: 900 matches both bills yet is sent once, 902
        // matches 501, and 901 points at a bill outside pkIds.
        String consumes = DELIVERIES + ",pur_moduleconsume:[{id:900,materialentry:[{subentryentity:[{subsaloutid:500},{subsaloutid:501}]}]},"
                + "{id:901,materialentry:[{subentryentity:[{subsaloutid:777}]}]},{id:902,materialentry:[{subentryentity:[{subsaloutid:501}]}]}]";
        assertEquals("scm/pur IBillGenericService.unAuditAndDeleteBill GATHERMAP {\"entityName\":\"pur_moduleconsume\",\"ids\":[900,902]}",
                request(joint("ScpSalOutUnAuditDeleteModuleConsumeForSelfPlugin", "scp_saloutstock", "[500,501]", consumes)));
        assertNull(request(joint("ScpSalOutUnAuditDeleteModuleConsumeForSelfPlugin", "scp_saloutstock", "[502]", "")));
    }
}
