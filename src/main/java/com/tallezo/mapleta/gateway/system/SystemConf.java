package com.tallezo.mapleta.gateway.system;

import com.tallezo.mapleta.pm.dto.ClassDTO;

import gateway.ClassConf;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * The system's configuration: the settings file assessment.properties, where the modules' pages
 * lie, and how dates and times are shown.
 */
public class SystemConf {
    /** The folder of the web application that holds the modules' pages. */
    public static final String MODULES = "/WEB-INF/modules";

    private static final Properties SETTINGS = new Properties();

    static {
        // Read once, when the class is first used. If the file cannot be read, the class fails to
        // initialize and no setting can be looked up.
        try (InputStream in = SystemConf.class.getResourceAsStream("/assessment.properties")) {
            SETTINGS.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read assessment.properties", e);
        }
    }

    /** A setting, from a system property of that name or else from the settings file. */
    public static String getSetting(String key) {
        // A system property of the same name overrides the file. The result is null when neither
        // has the key.
        return System.getProperty(key, SETTINGS.getProperty(key));
    }

    public static boolean isEmailEnabled() {
        // Anything but "true" (in any case) means disabled, including a missing setting.
        return Boolean.parseBoolean(getSetting("mail.enabled"));
    }

    public static String getDate(Date date) {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe. The pattern
        // gives the full month name, the day without padding and a four-digit year.
        return new SimpleDateFormat("MMMM d, yyyy").format(date);
    }

    public static String getTime(Date date) {
        // Twelve-hour clock with an AM/PM marker, in the default locale.
        return new SimpleDateFormat("h:mm a").format(date);
    }

    public static ClassConf getClassConf(ClassDTO classDTO) {
        return new ClassConf(classDTO);
    }
}
