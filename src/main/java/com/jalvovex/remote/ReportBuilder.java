/*
 * Builds ordered string maps of gas readings and test results, each stamped with the current date
 * and time, and serialises them to JSON with Gson. emptyReport and initialTestReport set the key
 * layout through LinkedHashMap insertion order. The other builders only overwrite or append
 * values, so keys keep their first positions in the output. The static formatter must be assigned
 * before any builder runs, since addDateTime uses it.
 */
package com.jalvovex.remote;

import com.google.gson.GsonBuilder;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Formats device data for presentation.
 */
class ReportBuilder {
    static ReportDateFormat formatter;

    private static void addDateTime(Map<String, String> report) {
        Date date = Calendar.getInstance().getTime();
        // With DateFormatter this yields a dd-MM-yyyy date and an HH:mm time.
        report.put("Date", formatter.formatDate(date));
        report.put("Time", formatter.formatTime(date));
    }

    static Map<String, String> sampleReport() {
        Map<String, String> report = emptyReport();
        report.put("CO", "1");
        report.put("CO2", "2");
        report.put("HC", "3");
        report.put("Lambda", "4");
        report.put("Lambda_CO", "5");
        report.put("O2", "6");
        report.put("RPM", "2510");
        report.put("Status", "OK");
        report.put("Reserve", "8");
        return report;
    }

    static Map<String, String> testReport() {
        return initialTestReport();
    }

    /**
     * HTML escaping is off, so characters such as <, > and & are written literally instead of as
     * unicode escapes.
     */
    static String formatReport(Map<String, String> report) {
        GsonBuilder jsonTool = new GsonBuilder();
        jsonTool.disableHtmlEscaping();
        return jsonTool.create().toJson(report);
    }

    /**
     * All readings except the last fill Test1, Test2 and so on, and the last gives Test_AVG from
     * its fourth value. For example, four readings overwrite Test1 to Test3 and Test_AVG, while
     * two readings overwrite Test1 and Test_AVG and leave Test2 and Test3 at their placeholders.
     * More than four readings append Test4 onward after Status, and an empty list throws on
     * get(-1).
     */
    static String buildTestReport(List<ExtendedReading> tests, int size) {
        Map<String, String> report = initialTestReport();
        report.put("Status", "OK");
        report.put("Flush_Cyl", "%FLUSH%");
        for (int i = 0; i < tests.size() - 1; i++) {
            ExtendedReading tc = tests.get(i);
            report.put("Test" + (i + 1), tc.formatPoint(i + 1));
        }
        ExtendedReading tcLast = tests.get(tests.size() - 1);
        report.put("Test_AVG", "#TA;" + tcLast.fourth);
        report.put("Test_Status", "#TS0");
        return formatReport(report);
    }

    /**
     * Key order here fixes the JSON order: the nine measurement keys, then Date and Time.
     */
    private static Map<String, String> emptyReport() {
        Map<String, String> report = new LinkedHashMap<>();
        report.put("CO", "");
        report.put("CO2", "");
        report.put("HC", "");
        report.put("Lambda", "");
        report.put("Lambda_CO", "");
        report.put("O2", "");
        report.put("RPM", "");
        report.put("Status", "");
        report.put("Reserve", "");
        addDateTime(report);
        return report;
    }

    /**
     * Constructs a report based on live gas data.
     *
     * @param liveData Live data reported by the analyzer.
     * @return Map representing a live data report.
     */
    static Map<String, String> buildReport(PetrolResult liveData) {
        // Overwrites the empty values in place, so the output keeps emptyReport's key order.
        Map<String, String> report = emptyReport();
        report.put("CO", liveData.getValue(LiveField.CO));
        report.put("CO2", liveData.getValue(LiveField.CO2));
        report.put("HC", liveData.getValue(LiveField.HC));
        report.put("Lambda", liveData.getValue(LiveField.LAMBDA));
        report.put("Lambda_CO", liveData.getValue(LiveField.COC));
        report.put("O2", liveData.getValue(LiveField.O2));
        report.put("RPM", liveData.getValue(LiveField.RPM));
        report.put("Status", "OK");
        report.put("Reserve", "8");
        return report;
    }

    /**
     * Date and Time come first, followed by fixed placeholder entries for three tests, the
     * average, flush and status.
     */
    private static Map<String, String> initialTestReport() {
        Map<String, String> report = new LinkedHashMap<>();
        addDateTime(report);
        report.put("Test1", "TR01;0.63;800;2600;60");
        report.put("Test2", "TR02;0.63;800;2600;60");
        report.put("Test3", "TR03;0.63;800;2600;60");
        report.put("Test_AVG", "TR03;0.63;800;2600;60");
        report.put("Flush_Cyl", "#PT;800;2600;75");
        report.put("Test_Status", "#TS0");
        report.put("Status", "OK");
        return report;
    }

    /**
     * Formats the last reading with point index 0; an empty list throws.
     */
    static String lastTestValue(List<Reading> tests) {
        return tests.get(tests.size() - 1).formatPoint(0);
    }
}
