// Stand-in for the platform's ConvertMetaServiceHelper: BOTP rules are the store's bills of entity
// botp_convertrule (id, source, target).
package kd.bos.servicehelper.botp;

import java.util.ArrayList;
import java.util.List;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public final class ConvertMetaServiceHelper {

    private static final String RULE_ENTITY = "botp_convertrule";

    private ConvertMetaServiceHelper() {
    }

    /** The rule, or null when there is none with that id. */
    public static ConvertRuleElement loadRule(String ruleId) {
        DynamicObject rule = Store.load(RULE_ENTITY, ruleId);
        return rule == null ? null : toElement(rule);
    }

    public static List<ConvertRuleElement> loadRules(String sourceEntityNumber, String targetEntityNumber) {
        QFilter[] filters = {new QFilter("source", "=", sourceEntityNumber), new QFilter("target", "=", targetEntityNumber)};
        List<ConvertRuleElement> rules = new ArrayList<>();
        for (DynamicObject rule : QueryServiceHelper.query(RULE_ENTITY, "id,source,target", filters)) {
            rules.add(toElement(rule));
        }
        return rules;
    }

    private static ConvertRuleElement toElement(DynamicObject rule) {
        ConvertRuleElement element = new ConvertRuleElement();
        element.setId(rule.getString("id"));
        element.setSourceEntityNumber(rule.getString("source"));
        element.setTargetEntityNumber(rule.getString("target"));
        return element;
    }
}
