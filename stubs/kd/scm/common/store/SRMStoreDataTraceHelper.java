// Stand-in for the shared SCM library's SRMStoreDataTraceHelper: saves the bills as they are.
package kd.scm.common.store;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;

public final class SRMStoreDataTraceHelper {

    private SRMStoreDataTraceHelper() {
    }

    public static void saveStoreData(DynamicObject[] bills) {
        for (DynamicObject bill : bills) {
            Store.save(bill);
        }
    }
}
