// Stand-in for the shared SCM library's MultiDataHandleResult: the other app's answer to a joint request.
package kd.scm.common.helper.multisystemjoint;

public class MultiDataHandleResult {

    private final Object message;

    public MultiDataHandleResult(Object message) {
        this.message = message;
    }

    public Object getMessage() {
        return message;
    }
}
