// Stand-in for the platform's LogFactory: logs go to standard error, so the runner's output stays apart.
package kd.bos.logging;

public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        return getLog(type.getName());
    }

    public static Log getLog(String name) {
        return new Log() {
            @Override
            public void info(String message) {
                System.err.println("INFO " + name + ": " + message);
            }

            @Override
            public void error(Throwable throwable) {
                error(String.valueOf(throwable), throwable);
            }

            @Override
            public void error(String message, Throwable throwable) {
                System.err.println("ERROR " + name + ": " + message);
            }
        };
    }
}
