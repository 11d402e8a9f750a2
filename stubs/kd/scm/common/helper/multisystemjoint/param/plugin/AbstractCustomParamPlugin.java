// Stand-in for the shared SCM library's base of joint plug-ins. The host sets the source entity and
// the custom parameters, calls getDynamicObjects, then assembleJointParam, and hands the answer to callBack.
package kd.scm.common.helper.multisystemjoint.param.plugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.helper.multisystemjoint.MultiDataHandleResult;
import kd.scm.common.helper.multisystemjoint.param.ScMultiParamArgs;

public abstract class AbstractCustomParamPlugin {

    private static final Log log = LogFactory.getLog(AbstractCustomParamPlugin.class);

    private String sourceEntity;

    private Map<String, Object> multiCustomParam = new LinkedHashMap<>();

    public void setSourceEntity(String sourceEntity) {
        this.sourceEntity = sourceEntity;
    }

    public Map<String, Object> getMultiCustomParam() {
        return multiCustomParam;
    }

    public void setMultiCustomParam(Map<String, Object> multiCustomParam) {
        this.multiCustomParam = multiCustomParam;
    }

    /** The whole source bills. */
    public List<DynamicObject> getDynamicObjects(Long[] pkIds) {
        return Arrays.asList(BusinessDataServiceHelper.load(pkIds, EntityMetadataCache.getDataEntityType(sourceEntity)));
    }

    /** id and getProperty() of the source bills, one row per distinct id and getGroupKeys() values. */
    protected List<DynamicObject> queryDynamicObjects(Long[] pkIds) {
        String fields = "id," + String.join(",", getProperty());
        Map<List<Object>, DynamicObject> groups = new LinkedHashMap<>();
        for (DynamicObject row : QueryServiceHelper.query(sourceEntity, fields, new QFilter[] {new QFilter("id", "in", pkIds)})) {
            List<Object> key = new ArrayList<>();
            key.add(row.get("id"));
            for (String groupKey : getGroupKeys()) {
                key.add(row.get(groupKey));
            }
            groups.putIfAbsent(key, row);
        }
        return new ArrayList<>(groups.values());
    }

    protected Collection<String> getProperty() {
        return Collections.emptyList();
    }

    protected Set<String> getGroupKeys() {
        return Collections.emptySet();
    }

    public abstract ScMultiParamArgs assembleJointParam(List<DynamicObject> dynamicObjects);

    public void callBack(MultiDataHandleResult scDataHandleResult) {
        log.info(getClass().getSimpleName() + " answer: " + scDataHandleResult.getMessage());
    }
}
