/*
 * Tests the module consume push, called with a map of source and target entity, rule id, bill
 * status, quantities and order rows, as the sales-out audit sends it. The answer's succed, data
 * and message keys report the created consume ids or the failure.
 */
package kd.scm.scp.service.scpsaloutstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.scm.scp.service.ServiceFactory;

/**
 * The module consume service, reached by its service name as the platform's micro-service call does.
 */
public class ScpSalOutAuditAutoModuleConsumeServiceTest {

    @Before
    public void putOrder() {
        Store.clear();
        // Each test starts from order 100 with sub-rows 111 to 113 and no conversion rule.
        Store.putAll(JSON.parseObject("{scp_order:[{id:100,billno:'PO-100',materialentry:[{id:11,subentryentity:[{id:111},{id:112},{id:113}]}]}]}"));
    }

    private static void putRule() {
        Store.putAll(JSON.parseObject("{botp_convertrule:[{id:42,source:'scp_order',target:'scp_moduleconsume'}]}"));
    }

    /**
     * Each push asks to consume sub-rows 111 and 112 of orderId and sets row 111's current
     * quantity to 4.
     */
    private static Map<String, Object> push(Object botpNumber, Object billStatus, long orderId) {
        Map<String, Object> map = new HashMap<>();
        map.put("sourceEntity", "scp_order");
        map.put("targetEntity", "scp_moduleconsume");
        map.put("botpNumber", botpNumber);
        map.put("billStatus", billStatus);
        // Keyed as field name, underscore, order sub-row id.
        map.put("paramMap", Collections.singletonMap("curconsumesubqty_111", "4"));
        // Same shape as ScpModuleConsumeHelper.buildPurOrderData fills: an order id mapped to its
        // sub-entry ids.
        map.put("pushOrderData", Collections.singletonMap(orderId, Arrays.asList(111L, 112L)));
        ScpSalOutAuditAutoModuleConsumeService service =
                (ScpSalOutAuditAutoModuleConsumeService) ServiceFactory.getService("IScpSalOutAuditAutoModuleConsumeService");
        return service.autoCreateModuleConsumeService(map);
    }

    private static String consumeStatuses() {
        StringBuilder statuses = new StringBuilder();
        Store.loadAll("scp_moduleconsume").forEach(bill -> statuses.append(bill.getString("billstatus")));
        return statuses.toString();
    }

    @Test
    public void aRuleIdPushesAnAuditedConsume() {
        putRule();
        // A null bill status gives an audited consume.
        Map<String, Object> result = push(42L, null, 100L);
        assertEquals(Boolean.TRUE, result.get("succed"));
        List<DynamicObject> consumes = Store.loadAll("scp_moduleconsume");
        // data holds the ids of the consumes created, here one.
        assertEquals(Collections.singleton(consumes.get(0).getLong("id")), result.get("data"));
        assertEquals("C", consumeStatuses());
        List<DynamicObject> subRows = consumes.get(0).getDynamicObjectCollection("materialentry").get(0).getDynamicObjectCollection("subentryentity");
        assertEquals(2, subRows.size());
        assertEquals("4", subRows.get(0).getString("curconsumesubqty"));
        // Row 112 had no quantity in paramMap, so its field stays null.
        assertEquals(null, subRows.get(1).getString("curconsumesubqty"));
    }

    @Test
    public void withoutARuleIdARuleBetweenTheEntitiesIsNeeded() {
        try {
            // With no rule id and no rule between scp_order and scp_moduleconsume, the call throws
            // rather than returning a failed answer; once a rule exists, the same call succeeds.
            push(null, "C", 100L);
            throw new AssertionError("pushed with no rule");
        } catch (KDException e) {
            assertEquals("无可用的转换规则，自动下推失败。", e.getMessage());
        }
        putRule();
        assertEquals(Boolean.TRUE, push(null, "C", 100L).get("succed"));
        assertEquals("C", consumeStatuses());
    }

    @Test
    public void aMissingSourceBillFailsThePush() {
        putRule();
        // Order 404 does not exist, so the answer fails with the fixed prefix, names the entity
        // and id, and nothing is stored.
        Map<String, Object> result = push(42L, "C", 404L);
        assertEquals(Boolean.FALSE, result.get("succed"));
        assertTrue(result.get("message").toString().startsWith("采购订单下推单据异常。"));
        assertTrue(result.get("message").toString().contains("scp_order 404"));
        assertEquals("", consumeStatuses());
    }

    @Test
    public void billStatusASavesAndBSubmits() {
        putRule();
        push(42L, "A", 100L);
        push(42L, "B", 100L);
        // A and B match the save and submit codes of BillStatus.
        assertEquals("AB", consumeStatuses());
    }
}
