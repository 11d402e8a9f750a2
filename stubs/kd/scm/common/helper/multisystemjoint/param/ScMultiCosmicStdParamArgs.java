// Stand-in for the shared SCM library's ScMultiCosmicStdParamArgs: a joint request to a micro-service
// of another app on the platform.
package kd.scm.common.helper.multisystemjoint.param;

public class ScMultiCosmicStdParamArgs extends ScMultiParamArgs {

    private String cloudId;

    private String appId;

    private String serviceName;

    private String methodName;

    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }
}
