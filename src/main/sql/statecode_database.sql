-- The bundled lookup database (R.raw.statecode_database). build/resources.sh runs this script
-- with python3's sqlite3 into target/generated-res/raw/statecode_database; LocatorDatabase
-- copies that file to databases/statecode_database.db and opens it directly.

-- Android's SQLiteDatabase keeps the database locale here.
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

-- The version LocatorDatabase hands to SQLiteOpenHelper.
PRAGMA user_version = 2;

-- Mobile number series. LocatorDatabase.lookupMscCode matches the first four digits of a
-- national number against series as a prefix ("? LIKE series || '%'", longest series first) and
-- skips rows with an empty circle. operators is shown as the operator (PhoneInfo.carrierIconFor
-- picks the logo by this name), gsmcdma as the number's technology and telecomcircle as its
-- location; circle is the short code of the licence service area.
CREATE TABLE msccodes (
    series        TEXT NOT NULL,
    operators     TEXT NOT NULL,
    gsmcdma       TEXT NOT NULL,
    telecomcircle TEXT NOT NULL,
    circle        TEXT NOT NULL
);
CREATE INDEX msccodes_series ON msccodes (series);

INSERT INTO msccodes (series, operators, gsmcdma, telecomcircle, circle) VALUES
    ('9810', 'Airtel',   'GSM',  'Delhi',               'DL'),
    ('9811', 'Vodafone', 'GSM',  'Delhi',               'DL'),
    ('9818', 'Airtel',   'GSM',  'Delhi',               'DL'),
    ('9868', 'MTNL',     'GSM',  'Delhi',               'DL'),
    ('9871', 'Airtel',   'GSM',  'Delhi',               'DL'),
    ('9891', 'Idea',     'GSM',  'Delhi',               'DL'),
    ('9819', 'Vodafone', 'GSM',  'Mumbai',              'MU'),
    ('9820', 'Vodafone', 'GSM',  'Mumbai',              'MU'),
    ('9821', 'Loop Mobile', 'GSM', 'Mumbai',           'MU'),
    ('9869', 'MTNL',     'GSM',  'Mumbai',              'MU'),
    ('9892', 'Airtel',   'GSM',  'Mumbai',              'MU'),
    ('9830', 'Vodafone', 'GSM',  'Kolkata',             'KO'),
    ('9831', 'Airtel',   'GSM',  'Kolkata',             'KO'),
    ('9840', 'Airtel',   'GSM',  'Chennai',             'CH'),
    ('9841', 'Aircel',   'GSM',  'Chennai',             'CH'),
    ('9845', 'Airtel',   'GSM',  'Karnataka',           'KA'),
    ('9880', 'Airtel',   'GSM',  'Karnataka',           'KA'),
    ('9886', 'Vodafone', 'GSM',  'Karnataka',           'KA'),
    ('9848', 'Idea',     'GSM',  'Andhra Pradesh',      'AP'),
    ('9849', 'Airtel',   'GSM',  'Andhra Pradesh',      'AP'),
    ('9822', 'Idea',     'GSM',  'Maharashtra',         'MH'),
    ('9823', 'Vodafone', 'GSM',  'Maharashtra',         'MH'),
    ('9824', 'Idea',     'GSM',  'Gujarat',             'GJ'),
    ('9825', 'Vodafone', 'GSM',  'Gujarat',             'GJ'),
    ('9842', 'Aircel',   'GSM',  'Tamil Nadu',          'TN'),
    ('9447', 'BSNL',     'GSM',  'Kerala',              'KL'),
    ('9815', 'Airtel',   'GSM',  'Punjab',              'PB'),
    ('9829', 'Airtel',   'GSM',  'Rajasthan',           'RJ'),
    ('9839', 'Vodafone', 'GSM',  'Uttar Pradesh (East)', 'UE'),
    ('9412', 'BSNL',     'GSM',  'Uttar Pradesh (West)', 'UW'),
    ('9434', 'BSNL',     'GSM',  'West Bengal',         'WB'),
    ('9436', 'BSNL',     'GSM',  'North East',          'NE'),
    ('9350', 'Reliance', 'CDMA', 'Delhi',               'DL'),
    ('9320', 'Reliance', 'CDMA', 'Mumbai',              'MU'),
    ('9213', 'Tata Indicom', 'CDMA', 'Delhi',           'DL'),
    ('9223', 'Tata Indicom', 'CDMA', 'Mumbai',          'MU');

-- STD (trunk dialling) codes of Indian cities, without the leading 0. lookupStdCode matches the
-- first digits of a national number against code as a prefix; code is read back as a number.
CREATE TABLE stdcode (
    _id      INTEGER PRIMARY KEY AUTOINCREMENT,
    code     INTEGER NOT NULL,
    district TEXT NOT NULL,
    city     TEXT NOT NULL,
    state    TEXT NOT NULL
);
CREATE INDEX stdcode_code ON stdcode (code);

INSERT INTO stdcode (code, district, city, state) VALUES
    (11,  'New Delhi',        'Delhi',              'Delhi'),
    (22,  'Mumbai',           'Mumbai',             'Maharashtra'),
    (33,  'Kolkata',          'Kolkata',            'West Bengal'),
    (44,  'Chennai',          'Chennai',            'Tamil Nadu'),
    (80,  'Bangalore Urban',  'Bangalore',          'Karnataka'),
    (40,  'Hyderabad',        'Hyderabad',          'Telangana'),
    (20,  'Pune',             'Pune',               'Maharashtra'),
    (79,  'Ahmedabad',        'Ahmedabad',          'Gujarat'),
    (141, 'Jaipur',           'Jaipur',             'Rajasthan'),
    (522, 'Lucknow',          'Lucknow',            'Uttar Pradesh'),
    (172, 'Chandigarh',       'Chandigarh',         'Chandigarh'),
    (484, 'Ernakulam',        'Kochi',              'Kerala'),
    (120, 'Gautam Buddh Nagar', 'Noida',            'Uttar Pradesh'),
    (124, 'Gurgaon',          'Gurgaon',            'Haryana'),
    (712, 'Nagpur',           'Nagpur',             'Maharashtra');

-- International dialling codes. lookupIsdCode matches a number's first digits against isdcode
-- as a prefix, longest code first.
CREATE TABLE isdcode (
    _id     INTEGER PRIMARY KEY AUTOINCREMENT,
    isdcode INTEGER NOT NULL,
    country TEXT NOT NULL,
    capital TEXT NOT NULL
);
CREATE INDEX isdcode_isdcode ON isdcode (isdcode);

INSERT INTO isdcode (isdcode, country, capital) VALUES
    (91,  'India',                'New Delhi'),
    (1,   'United States',        'Washington, D.C.'),
    (44,  'United Kingdom',       'London'),
    (61,  'Australia',            'Canberra'),
    (971, 'United Arab Emirates', 'Abu Dhabi'),
    (65,  'Singapore',            'Singapore'),
    (49,  'Germany',              'Berlin'),
    (33,  'France',               'Paris'),
    (81,  'Japan',                'Tokyo'),
    (86,  'China',                'Beijing'),
    (966, 'Saudi Arabia',         'Riyadh'),
    (974, 'Qatar',                'Doha'),
    (977, 'Nepal',                'Kathmandu'),
    (880, 'Bangladesh',           'Dhaka'),
    (92,  'Pakistan',             'Islamabad'),
    (94,  'Sri Lanka',            'Sri Jayawardenepura Kotte'),
    (60,  'Malaysia',             'Kuala Lumpur'),
    (7,   'Russia',               'Moscow');

-- Local copies of the phone's data, filled by LocatorDatabase at start-up and kept in step
-- afterwards. Text columns from a lookup hold the text "null" when the lookup found nothing.

-- One row per phone number of a contact (ContactsContract Phone rows): _id is the Phone row's
-- _ID, contact_id the contact's CONTACT_ID, data_version its VERSION.
CREATE TABLE contact (
    _id                INTEGER PRIMARY KEY AUTOINCREMENT,
    data_version       INTEGER DEFAULT 0,
    display_name       TEXT,
    has_phone_number   INTEGER DEFAULT 0,
    number             TEXT,
    country            TEXT,
    capital            TEXT,
    mobile_number_type TEXT,
    number_type        TEXT,
    operator           TEXT,
    telecom_circle     TEXT,
    contact_id         INTEGER DEFAULT 0,
    lookup             TEXT,
    lookup_uri         TEXT,
    photo_uri          TEXT
);
CREATE INDEX contact_contact_id ON contact (contact_id);

-- One row per call of the phone's call log (CallLog.Calls): _id is the call's _ID; type is
-- 1 incoming, 2 outgoing, 3 missed; contact_id is 0 until the call is linked to a contact.
CREATE TABLE call (
    _id                INTEGER PRIMARY KEY AUTOINCREMENT,
    date               INTEGER DEFAULT 0,
    duration           INTEGER DEFAULT 0,
    number             TEXT,
    new                INTEGER DEFAULT 0,
    type               INTEGER DEFAULT 0,
    country            TEXT,
    capital            TEXT,
    mobile_number_type TEXT,
    number_type        TEXT,
    operator           TEXT,
    telecom_circle     TEXT,
    contact_id         INTEGER DEFAULT 0
);
CREATE INDEX call_number ON call (number);
CREATE INDEX call_contact_id ON call (contact_id);

-- One row per message of the phone's SMS store (content://sms): _id is the message's _id; type
-- is 1 inbox, 2 sent; contact_id is 0 until the message is linked to a contact.
CREATE TABLE sms (
    _id                INTEGER PRIMARY KEY AUTOINCREMENT,
    address            TEXT,
    body               TEXT,
    date               INTEGER DEFAULT 0,
    locked             INTEGER DEFAULT 0,
    read               INTEGER DEFAULT 0,
    subject            TEXT,
    type               INTEGER DEFAULT 0,
    capital            TEXT,
    country            TEXT,
    mobile_number_type TEXT,
    number_type        TEXT,
    operator           TEXT,
    telecom_circle     TEXT,
    contact_id         INTEGER DEFAULT 0
);
CREATE INDEX sms_address ON sms (address);
CREATE INDEX sms_contact_id ON sms (contact_id);
