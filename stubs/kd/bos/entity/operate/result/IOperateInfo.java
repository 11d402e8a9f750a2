// Stand-in for the platform's IOperateInfo: one error of an operation.
package kd.bos.entity.operate.result;

public interface IOperateInfo {

    String getMessage();
}
