// Stand-in for the platform's SaveServiceHelper: stores the bills; a new bill gets an id and status A.
package kd.bos.servicehelper.operation;

import host.Store;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

public final class SaveServiceHelper {

    private SaveServiceHelper() {
    }

    public static OperationResult saveOperate(String entityName, DynamicObject[] bills, OperateOption option) {
        OperationResult result = new OperationResult();
        for (DynamicObject bill : bills) {
            if (bill.getLong("id") == 0L) {
                bill.set("billstatus", "A");
            }
            Store.save(bill);
            result.getSuccessPkIds().add(bill.get("id"));
        }
        return result;
    }
}
