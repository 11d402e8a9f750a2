// Stand-in for the platform's BusinessDataServiceHelper: new bills and whole bills loaded from the store.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityMetadataCache;

public final class BusinessDataServiceHelper {

    private BusinessDataServiceHelper() {
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    /** The bills found, in the order of the ids; an id with no bill is passed over. */
    public static DynamicObject[] load(Object[] pkIds, DynamicObjectType type) {
        List<DynamicObject> bills = new ArrayList<>();
        for (Object pkId : pkIds) {
            DynamicObject bill = Store.load(type.getName(), pkId);
            if (bill != null) {
                bills.add(bill);
            }
        }
        return bills.toArray(new DynamicObject[0]);
    }

    /** References are whole objects in the store, so there is nothing to fill. */
    public static void loadRefence(Object[] objs, IDataEntityType type) {
    }
}
