// Stand-in for the platform's OperationServiceHelper: submit (A to B), audit (B to C), unsubmit (B to
// A) and delete (a bill in A) on the store; a bill in another state, or not found, is an error.
package kd.bos.servicehelper.operation;

import host.Store;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

public final class OperationServiceHelper {

    private OperationServiceHelper() {
    }

    public static OperationResult executeOperate(String operation, String entityName, Object[] pkIds, OperateOption option) {
        String[] fromTo;
        switch (operation) {
            case "submit":
                fromTo = new String[] {"A", "B"};
                break;
            case "audit":
                fromTo = new String[] {"B", "C"};
                break;
            case "unsubmit":
                fromTo = new String[] {"B", "A"};
                break;
            case "delete":
                fromTo = new String[] {"A", null};
                break;
            default:
                throw new UnsupportedOperationException("operation " + operation);
        }
        OperationResult result = new OperationResult();
        for (Object pkId : pkIds) {
            DynamicObject bill = Store.load(entityName, pkId);
            if (bill == null) {
                result.addError(entityName + " " + pkId + ": not found, " + operation + " failed.");
            } else if (!fromTo[0].equals(bill.getString("billstatus"))) {
                result.addError(entityName + " " + pkId + ": status " + bill.getString("billstatus") + ", " + operation + " failed.");
            } else {
                if (fromTo[1] == null) {
                    Store.remove(entityName, pkId);
                } else {
                    bill.set("billstatus", fromTo[1]);
                    Store.save(bill);
                }
                result.getSuccessPkIds().add(pkId);
            }
        }
        return result;
    }
}
