// The host runner: starts one job of this module as the platform would, and does the platform's part
// and no more. A scenario file is one JSON object:
//   data: {entity: [bill, ...]}, put into the store first;
//   joint plug-in: plugin, entity, pkIds, optional customParams, optional response (the other app's answer);
//   upgrade service: upgrade, sql (script files or statements), optional ver, iteration, dbKey, sqlFileName.
// It prints request/response (joint) or result (upgrade), then data: the whole store.
package host;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.scm.common.helper.multisystemjoint.MultiDataHandleResult;
import kd.scm.common.helper.multisystemjoint.constant.MServiceParamType;
import kd.scm.common.helper.multisystemjoint.param.ScMultiCosmicStdParamArgs;
import kd.scm.common.helper.multisystemjoint.param.ScMultiParamArgs;
import kd.scm.common.helper.multisystemjoint.param.plugin.AbstractCustomParamPlugin;
import kd.scm.scp.service.ServiceFactory;

public final class HostRunner {

    private HostRunner() {
    }

    public static void main(String[] args) {
        try {
            String scenario = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
            run(JSON.parseObject(scenario, Feature.OrderedField));
            System.out.println("data: " + toJson(Store.all()));
        } catch (Throwable e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            System.out.println("error: " + cause.getMessage());
            System.exit(1);
        }
    }

    /** Stores the scenario's data, then starts its job: gives a joint plug-in's request, or an upgrade's result. */
    public static Object run(JSONObject scenario) throws Exception {
        Store.putAll(scenario.getJSONObject("data"));
        return scenario.containsKey("plugin") ? joint(scenario) : upgrade(scenario);
    }

    private static ScMultiParamArgs joint(JSONObject scenario) throws Exception {
        AbstractCustomParamPlugin plugin = (AbstractCustomParamPlugin) Class.forName(scenario.getString("plugin")).newInstance();
        plugin.setSourceEntity(scenario.getString("entity"));
        if (scenario.containsKey("customParams")) {
            plugin.setMultiCustomParam(scenario.getJSONObject("customParams"));
        }
        Long[] pkIds = scenario.getJSONArray("pkIds").toJavaList(Long.class).toArray(new Long[0]);
        ScMultiParamArgs request = plugin.assembleJointParam(plugin.getDynamicObjects(pkIds));
        System.out.println("request: " + toJson(request));
        if (request == null) {
            return null;
        }
        Object response = scenario.get("response");
        if (request instanceof ScMultiCosmicStdParamArgs && "scm".equals(((ScMultiCosmicStdParamArgs) request).getCloudId())
                && "scp".equals(((ScMultiCosmicStdParamArgs) request).getAppId())) {
            response = send((ScMultiCosmicStdParamArgs) request);
        }
        System.out.println("response: " + toJson(response));
        plugin.callBack(new MultiDataHandleResult(response == null ? null : toJson(response)));
        return request;
    }

    /** Calls this app's own service, as the platform's micro-service call would. */
    private static Object send(ScMultiCosmicStdParamArgs request) throws Exception {
        Object service = ServiceFactory.getService(request.getServiceName());
        Map<String, Object> paramMap = request.getParamMap();
        Object[] arguments = request.getParamType() == MServiceParamType.PARAMLIST ? paramMap.values().toArray() : new Object[] {paramMap};
        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(request.getMethodName()) && method.getParameterCount() == arguments.length) {
                return method.invoke(service, arguments);
            }
        }
        throw new NoSuchMethodException(service.getClass().getName() + "." + request.getMethodName());
    }

    private static UpgradeResult upgrade(JSONObject scenario) throws Exception {
        String dbKey = scenario.getString("dbKey");
        DBRoute route = DBRoute.of(dbKey == null ? "pur" : dbKey);
        JSONArray sqls = scenario.containsKey("sql") ? scenario.getJSONArray("sql") : new JSONArray();
        for (Object sql : sqls) {
            Path script = Paths.get(sql.toString());
            DB.execute(route, Files.isRegularFile(script) ? new String(Files.readAllBytes(script), StandardCharsets.UTF_8) : sql.toString());
        }
        IUpgradeService service = (IUpgradeService) Class.forName(scenario.getString("upgrade")).newInstance();
        UpgradeResult result = service.afterExecuteSqlWithResult(scenario.getString("ver"), scenario.getString("iteration"),
                dbKey, scenario.getString("sqlFileName"));
        System.out.println("result: " + toJson(result));
        return result;
    }

    private static String toJson(Object value) {
        return JSON.toJSONString(value, SerializerFeature.DisableCircularReferenceDetect,
                SerializerFeature.WriteNonStringKeyAsString, SerializerFeature.MapSortField);
    }
}
