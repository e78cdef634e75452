package com.taltato.tools.mobilenumberlocator.startup;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.taltato.tools.mobilenumberlocator.AppTestSupport;
import com.taltato.tools.mobilenumberlocator.contacts.PhoneInfo;
import com.taltato.tools.mobilenumberlocator.database.LocatorDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** The number parsing of PhoneInfo and the lookup order of LocatorDatabase.fillNumberInfo. */
@RunWith(RobolectricTestRunner.class)
public class LookupRulesTest {

    private LocatorDatabase db;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.newProcess();
        db = LocatorDatabase.getInstance(AppTestSupport.context());
    }

    @Test
    public void numbersAreParsedIntoCountryAndFourDigitPrefix() {
        String[][] cases = {
                {"+91 98100 12345", "India", "9810"},
                {"+1 (650) 253-0000", "USA", "6502"},
                {"+0091-98200-12345", "India", "9820"},
                // Only a leading + marks a country code; zeros are dropped all the same.
                {"0091 98100 12345", "", "9198"},
                {"919810012345", "", "9198"},
                {"+44 20 7946 0000", "", "4420"},
                {"98100", "", "9810"},
                {"+91 981", "India", ""},
                {"123", "", ""},
                {"", "", ""}};
        for (String[] c : cases) {
            PhoneInfo info = new PhoneInfo(c[0]);
            assertEquals(c[0], c[1] + "/" + c[2], info.getCountry() + "/" + info.getPrefix());
        }
    }

    @Test
    public void mobileSeriesComesFirstLongestSeriesWins() {
        insert("insert into msccodes (series, operators, gsmcdma, telecomcircle, circle) values (?, ?, ?, ?, ?)",
                "98", "Short series", "CDMA", "Nowhere", "XX");
        insert("insert into msccodes (series, operators, gsmcdma, telecomcircle, circle) values (?, ?, ?, ?, ?)",
                "9899", "No circle", "CDMA", "Nowhere", "");
        insert("insert into stdcode (code, district, city, state) values (?, ?, ?, ?)", "98", "D", "C", "S");
        assertEquals("India|Delhi|Airtel|MOBILE|GSM", lookup("+91 98100 12345"));
        // The series row without a circle is skipped, so the shorter series 98 is used.
        assertEquals("India|Nowhere|Short series|MOBILE|CDMA", lookup("9899012345"));
    }

    @Test
    public void stdCodeShortestFirstAndNextDigitNamesTheOperator() {
        insert("insert into stdcode (code, district, city, state) values (?, ?, ?, ?)", "112", "D", "C", "S");
        assertEquals("India|Delhi, New Delhi, Delhi|BSNL|LANDLINE|", lookup("011 2345 6789"));
        assertEquals("India|Mumbai, Maharashtra|MTNL|LANDLINE|", lookup("022 6123 4567"));
        assertEquals("India|Kolkata, West Bengal|AirTel|LANDLINE|", lookup("033 4012 3456"));
        assertEquals("India|Jaipur, Rajasthan||LANDLINE|", lookup("0141 512 3456"));
    }

    @Test
    public void isdCodeOnlyWhenNoCountryAndNothingElseMatched() {
        assertEquals("United Arab Emirates|Abu Dhabi|", lookup("+971 50 123 4567"));
        assertEquals("Singapore|Singapore|", lookup("6502530000"));
        // A +1 number keeps USA: 65 would otherwise read as Singapore.
        assertEquals("USA||", lookup("+1 650 253 0000"));
        // An STD code match ends the lookup before the ISD codes (44 is Chennai, not the UK).
        assertEquals("India|Chennai, Tamil Nadu|BSNL|LANDLINE|", lookup("+44 20 7946 0000"));
        try {
            db.fillNumberInfo("", true, new PhoneInfo("12"));
            fail("an empty prefix must be refused");
        } catch (IllegalArgumentException expected) {
        }
    }

    /** Looks a number up as the app's callers do; mobile and landline rows, or country and capital. */
    private String lookup(String number) {
        PhoneInfo info = new PhoneInfo(number);
        db.fillNumberInfo(info.getPrefix(), info.getCountry().isEmpty(), info);
        if (info.getType().isEmpty()) {
            return info.getCountry() + "|" + info.getRegion() + "|" + info.getOperator();
        }
        return info.getCountry() + "|" + info.getState() + "|" + info.getOperator() + "|" + info.getType() + "|"
                + info.getCity();
    }

    /** Adds a lookup row to the app's copied database file. */
    private static void insert(String sql, Object... values) {
        Context context = AppTestSupport.context();
        SQLiteDatabase file = SQLiteDatabase.openDatabase(context.getDatabasePath("statecode_database.db").getPath(),
                null, SQLiteDatabase.OPEN_READWRITE);
        file.execSQL(sql, values);
        file.close();
    }
}
