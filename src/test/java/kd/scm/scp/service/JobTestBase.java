package kd.scm.scp.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import host.HostRunner;
import host.Store;
import kd.scm.common.helper.multisystemjoint.param.ScMultiCosmicStdParamArgs;

/**
 * Runs jobs as the host runner starts them, on a store emptied before each test.
 */
public abstract class JobTestBase {

    @Before
    public void clearStore() {
        Store.clear();
    }

    /** A scenario as the runner reads it; single quotes and bare keys are fine. */
    protected static Object run(String scenario) throws Exception {
        return HostRunner.run(JSON.parseObject(scenario, Feature.OrderedField));
    }

    /**
     * The joint request as "cloud/app service.method type params": collections sorted, a
     * PARAMLIST parameter read as JSON; null when nothing is sent.
     */
    protected static String request(String scenario) throws Exception {
        ScMultiCosmicStdParamArgs args = (ScMultiCosmicStdParamArgs) run(scenario);
        if (args == null) {
            return null;
        }
        Map<String, Object> params = new TreeMap<>(args.getParamMap());
        params.replaceAll((key, value) -> {
            if (value instanceof Collection) {
                List<Object> sorted = new ArrayList<>((Collection<?>) value);
                sorted.sort(null);
                return sorted;
            }
            return "parameter".equals(key) ? JSON.parseObject(value.toString()) : value;
        });
        return args.getCloudId() + "/" + args.getAppId() + " " + args.getServiceName() + "." + args.getMethodName() + " "
                + args.getParamType() + " " + JSON.toJSONString(params, SerializerFeature.MapSortField);
    }

    /** A plug-in scenario on the given data. */
    protected static String joint(String plugin, String entity, String pkIds, String data) {
        return joint(plugin, entity, pkIds, data, "");
    }

    /** A plug-in scenario on the given data, with more keys (",customParams:{...}", ",response:{...}"). */
    protected static String joint(String plugin, String entity, String pkIds, String data, String more) {
        return "{data:{" + data + "},plugin:'kd.scm.scp.service.jointplugin." + plugin + "',entity:'" + entity + "',pkIds:" + pkIds + more + "}";
    }
}
