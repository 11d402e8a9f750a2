/*
 * Runs two upgrade services the way the host runner does. One writes the isNewChangeLogic
 * parameter according to whether purchase orders exist. The other appends change-order permission
 * items to roles and fails with a warning when a mapping cannot be read.
 */
package kd.scm.scp.service.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.service.upgrade.UpgradeResult;
import kd.scm.scp.service.JobTestBase;

/**
 * The upgrade services, run after their SQL as the upgrade tool does.
 */
public class UpgradeServiceTest extends JobTestBase {

    @After
    public void defaultDatabase() {
        // Clears db.url after each test, so later tests use the default database.
        System.clearProperty("db.url");
    }

    private static String isNewChangeLogic(String database, String sql) throws Exception {
        // Each call gets its own named in-memory H2 database; DB_CLOSE_DELAY=-1 keeps it alive
        // after the runner's connections close, so the query below still sees what the upgrade
        // wrote.
        String url = "jdbc:h2:mem:" + database + ";DB_CLOSE_DELAY=-1";
        System.setProperty("db.url", url);
        String upgrade = "{upgrade:'kd.scm.scp.service.upgrade.AppendXKChangeUpgradeParameters'";
        // The first run loads the schema and any extra statements before the upgrade; the second
        // runs the upgrade alone.
        assertTrue(((UpgradeResult) run(upgrade + ",sql:['src/main/resources/pur_schema.sql'" + sql + "]}")).isSuccess());
        // A rerun leaves one row.
        assertTrue(((UpgradeResult) run(upgrade + "}")).isSuccess());
        try (Connection connection = DriverManager.getConnection(url);
             ResultSet rows = connection.createStatement().executeQuery(
                     "SELECT COUNT(*), MAX(FPARAMVALUE) FROM t_pur_updateparamconfig WHERE FPARAMKEY = 'isNewChangeLogic'")) {
            rows.next();
            // Gives the row count and the value, for example 1 Y.
            return rows.getInt(1) + " " + rows.getString(2);
        }
    }

    @Test
    public void newChangeLogicIsOnOnlyWithoutPurchaseOrders() throws Exception {
        assertEquals("1 Y", isNewChangeLogic("noorder", ""));
        // One row in t_pur_order is enough to turn it off.
        assertEquals("1 N", isNewChangeLogic("oneorder", ",'INSERT INTO t_pur_order(fid) VALUES (1)'"));
    }

    /**
     * Only buyer holds item 47150e89000000ac on scp_order; viewer holds another item there, and
     * buyer already has one on scp_xorder.
     */
    private static final String PERMISSIONS = "{data:{perm_roleperm:["
            + "{role:{id:1,number:'buyer'},entity:'scp_order',permitem:'47150e89000000ac'},"
            + "{role:{id:1,number:'buyer'},entity:'scp_xorder',permitem:'41QR/CNJAHHA'},"
            + "{role:{id:2,number:'viewer'},entity:'scp_order',permitem:'4730fc9f000000ae'}]},"
            + "upgrade:'kd.scm.scp.service.upgrade.AppendPermByAppEntNumMapAuthorizeUpgradeService'}";

    @Test
    public void rolesHoldingTheOrderItemGainTheChangeOrderItems() throws Exception {
        assertTrue(((UpgradeResult) run(PERMISSIONS)).isSuccess());
        StringBuilder granted = new StringBuilder();
        for (DynamicObject perm : Store.loadAll("perm_roleperm")) {
            granted.append(perm.getString("role")).append(' ').append(perm.getString("entity")).append(' ').append(perm.getString("permitem")).append(';');
        }
        // Buyer gains three scp_xorder items after the existing rows and keeps its old one, while
        // viewer gains nothing.
        assertEquals("buyer scp_order 47150e89000000ac;buyer scp_xorder 41QR/CNJAHHA;viewer scp_order 4730fc9f000000ae;"
                + "buyer scp_xorder 47150e89000000ac;buyer scp_xorder 4730fc9f000000ae;buyer scp_xorder 4730fc9f000000ad;", granted.toString());
    }

    @Test
    public void aMappingThatCannotBeReadFailsTheUpgrade() throws Exception {
        // The mapping list is a static field, so the test patches its first entry and restores it
        // in finally for the other tests.
        Field field = AppendPermByAppEntNumMapAuthorizeUpgradeService.class.getDeclaredField("appIdEntNumMapObjList");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<Object[]> mappings = (List<Object[]>) field.get(null);
        Object[] first = mappings.get(0);
        mappings.set(0, new Object[] {"scp_order", null, "scp_xorder", "47150e89000000ac", null});
        try {
            UpgradeResult result = (UpgradeResult) run(PERMISSIONS);
            assertFalse(result.isSuccess());
            // The error names the unreadable mapping's values and is reported at warning level.
            assertTrue(result.getErrorInfo().contains("scp_order, null, scp_xorder"));
            assertEquals("warning", result.getEl());
        } finally {
            mappings.set(0, first);
        }
    }
}
