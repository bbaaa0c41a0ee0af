/* Stand-in for the host platform (kd.bos): loggers writing to java.util.logging, "{}" placeholders filled in. */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Each Log wraps a java.util.logging Logger named after the class; format methods fill "{}" left
 * to right, and placeholders left over once arguments run out stay in the text.
 */
public class LogFactory {

    public static Log getLog(Class<?> clazz) {
        return new JulLog(Logger.getLogger(clazz.getName()));
    }

    private static final class JulLog implements Log {

        private final Logger logger;

        JulLog(Logger logger) {
            this.logger = logger;
        }

        @Override
        public void info(String msg) {
            out(Level.INFO, msg, null);
        }

        @Override
        public void info(String format, Object... args) {
            write(Level.INFO, format, args);
        }

        @Override
        public void error(String msg) {
            out(Level.SEVERE, msg, null);
        }

        @Override
        public void error(String msg, Throwable t) {
            out(Level.SEVERE, msg, t);
        }

        @Override
        public void error(Throwable t) {
            out(Level.SEVERE, String.valueOf(t), t);
        }

        @Override
        public void error(String format, Object... args) {
            write(Level.SEVERE, format, args);
        }

        private void out(Level level, String msg, Throwable t) {
            logger.logp(level, logger.getName(), "", msg, t);
        }

        private void write(Level level, String format, Object[] args) {
            if (!logger.isLoggable(level)) {
                return;
            }
            Object[] values = args == null ? new Object[0] : args;
            StringBuilder sb = new StringBuilder();
            int used = 0;
            int from = 0;
            int at;
            while ((at = format.indexOf("{}", from)) >= 0 && used < values.length) {
                sb.append(format, from, at).append(values[used++]);
                from = at + 2;
            }
            sb.append(format.substring(from));
            // A throwable left over after the placeholders is logged with its stack trace.
            Throwable t = used < values.length && values[values.length - 1] instanceof Throwable
                    ? (Throwable) values[values.length - 1] : null;
            out(level, sb.toString(), t);
        }
    }
}
