// Stand-in for the platform's KDException: an error code whose message pattern takes the arguments.
package kd.bos.exception;

import java.text.MessageFormat;

public class KDException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public KDException(ErrorCode errorCode, Object... args) {
        super(MessageFormat.format(errorCode.getMessage(), args));
    }

    protected KDException(String message) {
        super(message);
    }
}
