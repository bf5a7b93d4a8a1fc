package com.nornera.android.core.log;

public class Logger
{
    private static final String PREFIX = "NorneRa.";

    public static String makeTag(Class<?> cls)
    {
        return PREFIX + cls.getSimpleName();
    }
}
