/*
 * Routes log calls to two static sets of sinks: plain loggers, which get a tag and an already
 * formatted message, and advanced loggers, which get the caller's class, method, file and line
 * with the raw format string and arguments. Every public v/d/i/w/e entry point funnels into
 * LogForLevel. LogForLevel first makes sure at least one plain logger exists, writes to each plain
 * logger, then hands the same call to LogAdvancedForLevel. The sink lists are created lazily by
 * AddLogger and AddAdvancedLogger and nothing removes entries, so registrations last for the
 * process. Registering a plain logger before the first log call keeps the default logger from
 * being installed.
 */
package com.soldelin.androidpayment;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PaymentLog {

    private static final String TAG = PaymentLog.class.getSimpleName();

    /**
     * Plain sinks; stays null until AddLogger runs or the first log call installs the default.
     */
    private static List<IPaymentLog> _logger;
    /**
     * Advanced sinks; while this is null or empty, no caller-location lookup is done at all.
     */
    private static List<IPaymentLogAdvanced> _loggerAdvanced;

    /**
     * Appends without checking for duplicates, so a logger added twice receives each message
     * twice.
     */
    public static void AddLogger(IPaymentLog logger)
    {
        if (_logger == null)
        {
            _logger = new ArrayList<>();
        }
        _logger.add(logger);
    }

    public static void AddAdvancedLogger(IPaymentLogAdvanced logger)
    {
        if (_loggerAdvanced == null)
        {
            _loggerAdvanced = new ArrayList<>();
        }
        _loggerAdvanced.add(logger);
    }

    /**
     * Installs PaymentLogDefault only when no plain logger was ever added. Once it is there, later
     * AddLogger calls append beside it rather than replace it.
     */
    private static void SetDefaultIfNull()
    {
        if (_logger == null)
        {
            Log.d(TAG, "logger null, setting default logger in android native payment package");
            // The list is created before calling AddLogger, so AddLogger only appends the default
            // to it.
            _logger = new ArrayList<>();
            AddLogger(new PaymentLogDefault());
        }
    }

    /**
     * Dispatches one message to every plain logger at the given level, then to the advanced
     * loggers. String.format runs only when args is non-empty: d(tag, "a %s", "x") writes "a x",
     * while d(tag, "100%") carries no args and is written unchanged. A literal percent sign
     * therefore needs no escaping in the two-argument overloads.
     */
    private static void LogForLevel(PaymentLogLevel level, String tag, String msg, Object... args)
    {
        SetDefaultIfNull();
        for (IPaymentLog logger : _logger)
        {
            switch (level)
            {
                case Verbose:
                    if (args != null && args.length > 0)
                    {
                        logger.v(tag, String.format(msg, args));
                    }
                    else
                    {
                        logger.v(tag, msg);
                    }
                    break;
                case Debug:
                    if (args != null && args.length > 0)
                    {
                        logger.d(tag, String.format(msg, args));
                    }
                    else
                    {
                        logger.d(tag, msg);
                    }
                    break;
                case Info:
                    if (args != null && args.length > 0)
                    {
                        logger.i(tag, String.format(msg, args));
                    }
                    else
                    {
                        logger.i(tag, msg);
                    }
                    break;
                case Warning:
                    if (args != null && args.length > 0)
                    {
                        logger.v(tag, String.format(msg, args));
                    }
                    else
                    {
                        logger.v(tag, msg);
                    }
                    break;
                case Error:
                    if (args != null && args.length > 0)
                    {
                        logger.e(tag, String.format(msg, args));
                    }
                    else
                    {
                        logger.e(tag, msg);
                    }
                    break;
            }
        }
        // Advanced loggers get the unformatted msg and args, and formatting is left to them.
        LogAdvancedForLevel(level, msg, args);
    }


    private static void LogAdvancedForLevel(PaymentLogLevel level, String msg, Object... args)
    {
        // The stack walk below is skipped entirely when no advanced logger is registered.
        if (_loggerAdvanced != null && _loggerAdvanced.size() > 0)
        {
            // The reported caller is the first frame below PaymentLog's own frames.
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            // The first loop skips frames above PaymentLog, such as getStackTrace itself; the
            // second skips every PaymentLog frame. For MyClass.run calling PaymentLog.d, the stack
            // is typically [getStackTrace, LogAdvancedForLevel, LogForLevel, d, run], and index
            // ends on run.
            int index = 0;
            while (!stackTraceElements[index].getClassName().equals(PaymentLog.class.getName())) index++;
            while (stackTraceElements[index].getClassName().equals(PaymentLog.class.getName())) index++;
            StackTraceElement element = stackTraceElements[index];
            String fileName = element.getFileName();
            String className = element.getClassName();
            String methodName = element.getMethodName();
            // StackTraceElement reports a negative line number when line information is
            // unavailable, and that value is passed on as is.
            int line = element.getLineNumber();

            for (IPaymentLogAdvanced logger : _loggerAdvanced)
            {
                switch (level)
                {
                    case Verbose:
                        if (args != null && args.length > 0)
                        {
                            logger.v(className, methodName, fileName, line, msg, args);
                        }
                        else
                        {
                            logger.v(className, methodName, fileName, line, msg);
                        }
                        break;
                    case Debug:
                        if (args != null && args.length > 0)
                        {
                            logger.d(className, methodName, fileName, line, msg, args);
                        }
                        else
                        {
                            logger.d(className, methodName, fileName, line, msg);
                        }
                        break;
                    case Info:
                        if (args != null && args.length > 0)
                        {
                            logger.i(className, methodName, fileName, line, msg, args);
                        }
                        else
                        {
                            logger.i(className, methodName, fileName, line, msg);
                        }
                        break;
                    case Warning:
                        if (args != null && args.length > 0)
                        {
                            logger.w(className, methodName, fileName, line, msg, args);
                        }
                        else
                        {
                            logger.w(className, methodName, fileName, line, msg);
                        }
                        break;
                    case Error:
                        if (args != null && args.length > 0)
                        {
                            logger.e(className, methodName, fileName, line, msg, args);
                        }
                        else
                        {
                            logger.e(className, methodName, fileName, line, msg);
                        }
                        break;
                }
            }
        }
    }


    /**
     * With exactly two arguments Java picks this overload over the varargs one, so LogForLevel
     * receives an empty args array and msg is never formatted.
     */
    public static void d(String tag, String msg)
    {
        LogForLevel(PaymentLogLevel.Debug, tag, msg);
    }


    public static void d(String tag, String msg, Object... args)
    {
        LogForLevel(PaymentLogLevel.Debug, tag, msg, args);
    }

    public static void i(String tag, String msg)
    {
        LogForLevel(PaymentLogLevel.Info, tag, msg);
    }


    public static void i(String tag, String msg, Object... args)
    {
        LogForLevel(PaymentLogLevel.Info, tag, msg, args);
    }


    public static void e(String tag, String msg)
    {
        LogForLevel(PaymentLogLevel.Error, tag, msg);
    }


    public static void e(String tag, String msg, Object... args)
    {
        LogForLevel(PaymentLogLevel.Error, tag, msg, args);
    }


    public static void v(String tag, String msg)
    {
        LogForLevel(PaymentLogLevel.Verbose, tag, msg);
    }


    public static void v(String tag, String msg, Object... args)
    {
        LogForLevel(PaymentLogLevel.Verbose, tag, msg, args);
    }


    public static void w(String tag, String msg)
    {
        LogForLevel(PaymentLogLevel.Warning, tag, msg);
    }


    public static void w(String tag, String msg, Object... args)
    {
        LogForLevel(PaymentLogLevel.Warning, tag, msg, args);
    }
}
