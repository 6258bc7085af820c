/*
 * Checks a dotted numeric string when built and orders versions part by part, treating missing
 * parts as zero; compareTo, equals and hashCode all agree with compareWith.
 */
package com.brivirel.appmessages.util;

/**
 * Dotted numeric version, compared part by part.
 */
public final class Version implements Comparable {

    private String version;

    public Version(String version) {
        if (version == null) {
            throw new IllegalArgumentException("Version can not be null");
        }

        // Accepts "7" or "1.2.10" and rejects "1.", ".1", "1.a" and the empty string.
        if (!version.matches("[0-9]+(\\.[0-9]+)*")) {
            throw new IllegalArgumentException("Invalid version format");
        }

        this.version = version;
    }

    public final int compareWith(final Version version) {
        // A null argument ranks below every version.
        if (version == null) return 1;

        String[] parts1 = this.version.split("\\.");
        String[] parts2 = version.version.split("\\.");

        for (int i = 0, count = Math.max(parts1.length, parts2.length); i < count; i++) {

            // A part too large for an int passes the constructor's pattern but makes parseInt
            // throw NumberFormatException here.
            int part1 = i < parts1.length ? Integer.parseInt(parts1[i]) : 0;
            int part2 = i < parts2.length ? Integer.parseInt(parts2[i]) : 0;
            if(part1 < part2) return -1;
            if(part1 > part2) return 1;

        }
        return 0;
    }

    @Override
    public final int compareTo(Object version) {
        // A non-Version argument throws ClassCastException.
        return compareWith((Version) version);
    }

    @Override
    public final boolean equals(Object version) {
        // Equality follows compareWith, so "1" equals "1.0.0" even though the strings differ.
        return this == version
                || !(version == null || getClass() != version.getClass())
                && this.compareWith((Version) version) == 0;

    }

    @Override
    public final int hashCode() {
        // Only the first part, which equal versions always share ("1" and "1.0.0").
        return Integer.parseInt(version.split("\\.")[0]);
    }
}
