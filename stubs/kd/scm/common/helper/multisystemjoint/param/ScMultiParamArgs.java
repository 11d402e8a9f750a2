// Stand-in for the shared SCM library's ScMultiParamArgs: a joint request's parameters.
package kd.scm.common.helper.multisystemjoint.param;

import java.util.Map;

import kd.scm.common.helper.multisystemjoint.constant.MServiceParamType;

public class ScMultiParamArgs {

    private Map<String, Object> paramMap;

    private MServiceParamType paramType = MServiceParamType.GATHERMAP;

    public Map<String, Object> getParamMap() {
        return paramMap;
    }

    public void setParamMap(Map<String, Object> paramMap) {
        this.paramMap = paramMap;
    }

    public MServiceParamType getParamType() {
        return paramType;
    }

    public void setParamType(MServiceParamType paramType) {
        this.paramType = paramType;
    }
}
