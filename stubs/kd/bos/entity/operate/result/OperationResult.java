// Stand-in for the platform's OperationResult: the ids an operation went through for, and its errors.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class OperationResult {

    private final List<Object> successPkIds = new ArrayList<>();

    private final List<IOperateInfo> allErrorOrValidateInfo = new ArrayList<>();

    public boolean isSuccess() {
        return allErrorOrValidateInfo.isEmpty();
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return allErrorOrValidateInfo;
    }

    public void addError(String message) {
        allErrorOrValidateInfo.add(() -> message);
    }

    public String getMessage() {
        return allErrorOrValidateInfo.stream().map(IOperateInfo::getMessage).collect(Collectors.joining(";"));
    }
}
