/*
 * Checks the request each order plug-in builds from the same three bills. The plain route takes
 * bill 1 and sends its order ids with a status to the pm supplier service. The By-Om route takes
 * bills 2 and 3 and sends their ids, with the entity name, to the om purchase order service.
 * Change confirm and repulse follow each bill's source order, and routes with no matching bills or
 * with blank parameters send nothing.
 */
package kd.scm.scp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The order plug-ins: ordinary bills go to the pm order service, outsourcing bills (OM01, OM02) to
 * the om order service.
 */
public class OrderJointPluginTest extends JobTestBase {

    /**
     * Bill 1 lists 5001 twice and one blank id, which the plain route reduces to 5001 and 5002;
     * bills 2 and 3 give 6001 to 6003.
     */
    private static final String ORDERS = "scp_order:["
            + "{id:1,businesstype:{id:11,number:'110'},materialentry:[{pobillid:'5001'},{pobillid:'5001'},{pobillid:' '},{pobillid:'5002'}]},"
            + "{id:2,businesstype:{id:12,number:'OM01'},materialentry:[{pobillid:'6001'},{pobillid:'6002'}]},"
            + "{id:3,businesstype:{id:13,number:'OM02'},materialentry:[{pobillid:'6003'}]}]";

    private static final String OM = "scmc/pm OmPurOrderOpmService.writeBackStatus GATHERMAP ";

    private static String order(String plugin) throws Exception {
        return request(joint(plugin, "scp_order", "[1,2,3]", ORDERS));
    }

    @Test
    public void confirmSendsEachOrderOnceToItsService() throws Exception {
        // Ids go out as numbers parsed from the pobillid strings, and a bad one fails, as the last
        // test shows.
        assertEquals("scmc/pm PmSupColService.upOrderConfirmStatus GATHERMAP {\"ids\":[5001,5002],\"status\":\"B\"}",
                order("ScpOrderConfirmForSelfCosmicStdPlugin"));
        // Both the OM01 and the OM02 bill feed the same request, with one id list for all three
        // rows.
        assertEquals(OM + "{\"confirmstatus\":\"B\",\"entity\":\"pm_om_purorderbill\",\"ids\":[6001,6002,6003]}",
                order("ScpOrderConfirmForSelfCosmicStdByOmPlugin"));
    }

    @Test
    public void rejectSendsStatusC() throws Exception {
        assertEquals("scmc/pm PmSupColService.upOrderConfirmStatus GATHERMAP {\"ids\":[5001,5002],\"status\":\"C\"}",
                order("ScpOrderRejectForSelfCosmicStdPlugin"));
        assertEquals(OM + "{\"confirmstatus\":\"C\",\"entity\":\"pm_om_purorderbill\",\"ids\":[6001,6002,6003]}",
                order("ScpOrderRejectForSelfCosmicStdByOmPlugin"));
    }

    @Test
    public void unconfirmSendsStatusA() throws Exception {
        assertEquals("scmc/pm PmSupColService.upOrderConfirmStatus GATHERMAP {\"ids\":[5001,5002],\"status\":\"A\"}",
                order("ScpOrderUnConfirmForCosmicStdPlugin"));
        assertEquals(OM + "{\"confirmstatus\":\"A\",\"entity\":\"pm_om_purorderbill\",\"ids\":[6001,6002,6003]}",
                order("ScpOrderUnConfirmForCosmicStdByOmPlugin"));
    }

    @Test
    public void unconfirmLogisticsClearsTheLogisticsStatus() throws Exception {
        // Unconfirming logistics sends an empty status on both routes.
        assertEquals("scmc/pm PmSupColService.upLogisticsStatus GATHERMAP {\"ids\":[5001,5002],\"status\":\"\"}",
                order("ScpOrderUnConfirmLogisticsForCosmicStdPlugin"));
        assertEquals(OM + "{\"entity\":\"pm_om_purorderbill\",\"ids\":[6001,6002,6003],\"logisticsstatus\":\"\"}",
                order("ScpOrderUnConfirmLogisticsForCosmicStdByOmPlugin"));
    }

    @Test
    public void uploadFileSendsTheAttachmentsOnBothRoutes() throws Exception {
        // attachmentList is itself a JSON string and orderBillId is the text '1'; both arrive in
        // parameter as parsed values, the list as objects and the id as the number 1.
        String params = ",customParams:{orderBillId:'1',type:'add',attachmentList:\"[{name:'a.pdf'}]\"}";
        String parameter = " PARAMLIST {\"parameter\":{\"attachmentList\":[{\"name\":\"a.pdf\"}],\"orderBillId\":1,\"type\":\"add\"}}";
        assertEquals("scmc/pm PurOrderService.changeOrderBillAttachment" + parameter,
                request(joint("ScpOrderUploadFileForCosmicStdPlugin", "scp_order", "[1,2]", ORDERS, params)));
        assertEquals("scmc/pm OmPurOrderOpmService.writebackAttachment" + parameter,
                request(joint("ScpOrderUploadFileForCosmicStdByOmPlugin", "scp_order", "[1,2]", ORDERS, params)));
    }

    /**
     * Bills 1 and 2, OM01 and OM02, lead through sourcebillid to orders 900 and 901 and their rows
     * 7001 to 7003; ordinary bill 3 leads to 7009, which must stay out.
     */
    private static final String CHANGES = "scp_order:["
            + "{id:1,sourcebillid:900,businesstype:{id:12,number:'OM01'}},{id:2,sourcebillid:901,businesstype:{id:13,number:'OM02'}},"
            + "{id:3,sourcebillid:902,businesstype:{id:11,number:'110'}}],"
            + "pur_order:[{id:900,materialentry:[{srcbillid:'7001'},{srcbillid:'7002'}]},{id:901,materialentry:[{srcbillid:'7003'}]},"
            + "{id:902,materialentry:[{srcbillid:'7009'}]}]";

    private static final String WX = "scmc/pm OmWxPurOrderBillService.updateWxPurOrderBillConfirmStatus GATHERMAP ";

    @Test
    public void orderChangeConfirmSendsTheOutsourcingOrdersSourceIds() throws Exception {
        // These ids stay strings, unlike the numeric ids of the other routes.
        assertEquals(WX + "{\"confirmstatus\":\"B\",\"entry\":\"pm_om_wxpurorderbill\",\"ids\":[\"7001\",\"7002\",\"7003\"]}",
                request(joint("ScpOrderChangeConfirmForSelfCosmicByOmStdPlugin", "scp_order", "[1,2,3]", CHANGES)));
    }

    @Test
    public void orderChangeRepulseSendsStatusC() throws Exception {
        assertEquals(WX + "{\"confirmstatus\":\"C\",\"entry\":\"pm_om_wxpurorderbill\",\"ids\":[\"7001\",\"7002\",\"7003\"]}",
                request(joint("ScpOrderChangeRepulseForSelfCosmicByOmStdPlugin", "scp_order", "[1,2,3]", CHANGES)));
    }

    @Test
    public void nothingIsSentWithoutRowsForTheRoute() throws Exception {
        String ordinary = "scp_order:[{id:1,sourcebillid:902,businesstype:{id:11,number:'110'},materialentry:[{pobillid:'5001'}]}]";
        // An ordinary bill gives the By-Om route no rows, and pkId 404 loads no bill at all.
        assertNull(request(joint("ScpOrderConfirmForSelfCosmicStdByOmPlugin", "scp_order", "[1]", ordinary)));
        assertNull(request(joint("ScpOrderRejectForSelfCosmicStdPlugin", "scp_order", "[404]", ordinary)));
        // Change confirm skips the bill because it is neither OM01 nor OM02, and the By-Om upload
        // skips it likewise even with parameters present.
        assertNull(request(joint("ScpOrderChangeConfirmForSelfCosmicByOmStdPlugin", "scp_order", "[1]", ordinary)));
        assertNull(request(joint("ScpOrderUploadFileForCosmicStdByOmPlugin", "scp_order", "[1]", ordinary,
                ",customParams:{orderBillId:'1',attachmentList:'[]'}")));
    }

    @Test
    public void blankAttachmentParametersSendNothing() throws Exception {
        // A blank order id sends nothing, and so does a missing attachmentList on an OM01 bill.
        assertNull(request(joint("ScpOrderUploadFileForCosmicStdPlugin", "scp_order", "[1]", ORDERS,
                ",customParams:{orderBillId:' ',attachmentList:'[]'}")));
        assertNull(request(joint("ScpOrderUploadFileForCosmicStdByOmPlugin", "scp_order", "[2]", ORDERS,
                ",customParams:{orderBillId:'2'}")));
    }

    @Test(expected = NumberFormatException.class)
    public void aNonNumericOrderIdFails() throws Exception {
        // The letter O in 50O1 makes the number parse fail, and the exception reaches the test.
        request(joint("ScpOrderUnConfirmForCosmicStdPlugin", "scp_order", "[1]",
                "scp_order:[{id:1,businesstype:{id:11,number:'110'},materialentry:[{pobillid:'50O1'}]}]"));
    }
}
