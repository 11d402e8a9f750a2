// Stand-in for the shared SCM library's ConfirmStatusEnum: a supplier's confirmation status of an order.
package kd.scm.common.enums;

public enum ConfirmStatusEnum {

    UNCONFIRM("A"), CONFIRM("B"), REJECT("C");

    private final String val;

    ConfirmStatusEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
