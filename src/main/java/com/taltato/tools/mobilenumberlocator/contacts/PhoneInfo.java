/*
 * Holds what is known about one phone number: location fields, type, operator, carrier and a
 * four-character prefix. setNumber, also used by the one-argument constructor, wipes the location,
 * type, operator, prefix and number fields, stores the raw number and parses it, filling country
 * for +91 and +1 numbers and prefix from the first four remaining digits. Other fields are filled
 * through setters after that call, since a later setNumber clears them again. Static helpers turn
 * a type and carrier into drawable ids and join location fields into one display line, which
 * toString reuses.
 */
package com.taltato.tools.mobilenumberlocator.contacts;

import com.taltato.tools.mobilenumberlocator.R;
import com.taltato.tools.mobilenumberlocator.colorpicker.PhoneTextUtils;

public class PhoneInfo {

    private String country;
    private String region;
    private String city;
    private String operator;
    private String state;
    private String prefix;
    private String type;
    private String number;
    /**
     * label, operatorCircle and carrier are outside reset, so they start as null in both
     * constructors and keep their values across setNumber.
     */
    private String label;
    private String operatorCircle;
    private String carrier;

    public PhoneInfo() {
        reset();
    }

    public PhoneInfo(String number) {
        setNumber(number);
    }

    /**
     * Maps a type and carrier name to a drawable id by exact, case-sensitive string match, falling
     * back to the question-mark icon when either is null or empty, when the type is neither MOBILE
     * nor LANDLINE, or when no name matches. Several legal-entity names map to one brand icon; for
     * example, both Idea and Idea Cellular Ltd. give the idea drawable.
     */
    public static int carrierIconFor(String type, String carrier) {
        int iconId = R.drawable.ic_question;
        if (type != null && !type.isEmpty() && carrier != null && !carrier.isEmpty()) {
            if (type.equals("MOBILE")) {
                if (carrier.equals("STel") || carrier.equals("S Tel Pvt. Ltd.")) {
                    iconId = R.drawable.s_tel;
                } else if (carrier.equals("Idea") || carrier.equals("Aditya Birla Telecom Ltd.") ||
                        carrier.equals("Idea Cellular Ltd.")) {
                    iconId = R.drawable.idea;
                } else if (carrier.equals("Reliance") || carrier.equals("Reliance Telecom Ltd.")) {
                    iconId = R.drawable.reliance;
                } else if (carrier.equals("Reliance Communications Ltd.")) {
                    iconId = R.drawable.reliance_communications;
                } else if (carrier.equals("Spice") || carrier.equals("Spice Communications Ltd.")) {
                    iconId = R.drawable.spice;
                } else if (carrier.equals("Videocon Telecom") ||
                        carrier.equals("Videocon Telecommunications Ltd.")) {
                    iconId = R.drawable.videocon_telecom;
                } else if (carrier.equals("BSNL") || carrier.equals("Bharat Sanchar Nigam Ltd.")) {
                    iconId = R.drawable.bsnl;
                } else if (carrier.equals("Vodafone") || carrier.equals("Vodafone Essar Cellular Ltd.") ||
                        carrier.equals("Vodafone Essar Digilink Ltd.") ||
                        carrier.equals("Vodafone Essar East Ltd.") ||
                        carrier.equals("Vodafone Essar Gujarat Ltd.") ||
                        carrier.equals("Vodafone Essar Ltd.") ||
                        carrier.equals("Vodafone Essar Mobile Services Ltd.") ||
                        carrier.equals("Vodafone Essar South Ltd.") ||
                        carrier.equals("Vodafone Essar Spacetel Ltd.")) {
                    iconId = R.drawable.vodafone;
                } else if (carrier.equals("Uninor") || carrier.equals("Unitech Wireless (Delhi) Pvt.Ltd.") ||
                        carrier.equals("Unitech Wireless (East) Pvt. Ltd.") ||
                        carrier.equals("Unitech Wireless (Kolkata) Pvt. Ltd.") ||
                        carrier.equals("Unitech Wireless (Mumbai) Pvt. Ltd.") ||
                        carrier.equals("Unitech Wireless (North) Pvt. Ltd.") ||
                        carrier.equals("Unitech Wireless (South) Pvt. Ltd.") ||
                        carrier.equals("Unitech Wireless (Tamil Nadu) Pvt. Ltd.") ||
                        carrier.equals("Unitech Wireless (West) Pvt. Ltd.")) {
                    iconId = R.drawable.uninor;
                } else if (carrier.equals("Airtel")) {
                    iconId = R.drawable.airtel;
                } else if (carrier.equals("Aircel") || carrier.equals("Aircel Cellular Limited") ||
                        carrier.equals("Aircel Ltd.") || carrier.equals("Bharti Airtel Limited") ||
                        carrier.equals("Bharti Hexacom Ltd.")) {
                    iconId = R.drawable.aircel;
                } else if (carrier.equals("Tata Docomo")) {
                    iconId = R.drawable.tata_docomo;
                } else if (carrier.equals("T24 Mobile")) {
                    iconId = R.drawable.t24;
                } else if (carrier.equals("Virgin Mobile")) {
                    iconId = R.drawable.virgin_mobile;
                } else if (carrier.equals("Loop Mobile") || carrier.equals("Loop Mobile (India) Ltd.") ||
                        carrier.equals("Loop Telecom Ltd. ")) {
                    iconId = R.drawable.loop_mobile;
                } else if (carrier.equals("MTS") || carrier.equals("Sistema Shyam TeleServices Ltd.")) {
                    iconId = R.drawable.mts_india;
                } else if (carrier.equals("HFCL")) {
                    iconId = R.drawable.hfcl;
                } else if (carrier.equals("MTNL") || carrier.equals("Mahanagar Telephone Nigam Ltd.")) {
                    iconId = R.drawable.mtnl;
                } else if (carrier.equals("Tata Indicom")) {
                    iconId = R.drawable.tata_indicom;
                } else if (carrier.equals("Etisalat") || carrier.equals("Etisalat DB Telecom Pvt. Ltd.")) {
                    iconId = R.drawable.etisalat_india;
                } else if (carrier.equals("Ping Mobile")) {
                    iconId = R.drawable.ping_mobile;
                } else if (carrier.equals("Allianz Infratech (P) Ltd.")) {
                    iconId = R.drawable.allianz;
                } else if (carrier.equals("Dishnet Wireless Ltd.")) {
                    iconId = R.drawable.dishnet;
                } else if (carrier.equals("Quadrant Televentures Ltd.")) {
                    iconId = R.drawable.quadrant;
                } else if (carrier.equals("Tata Teleservices (Maharashtra) Ltd.") ||
                        carrier.equals("Tata Teleservices Ltd.")) {
                    iconId = R.drawable.tata_teleservices_logo;
                }
            } else if (type.equals("LANDLINE")) {
                if (carrier.equals("AirTel")) {
                    iconId = R.drawable.airtel;
                } else if (carrier.equals("BSNL")) {
                    iconId = R.drawable.bsnl;
                } else if (carrier.equals("MTNL")) {
                    iconId = R.drawable.tata_indicom;
                } else if (carrier.equals("Reliance Infocomm")) {
                    iconId = R.drawable.reliance;
                }
            }
        }
        return iconId;
    }

    /**
     * Returns an empty string for a null argument; otherwise the same line as toString.
     */
    public static String describe(PhoneInfo phoneInfo) {
        if (phoneInfo == null) {
            return "";
        }
        return formatLocation(phoneInfo.getCity(), phoneInfo.getState(), phoneInfo.getRegion(),
                phoneInfo.getCountry());
    }

    /**
     * Appends city and state with a trailing comma and space each, uses region only when both of
     * those were empty, then appends the country. For example, city Pune, empty state, region West
     * and country India give "Pune, India", while an empty city and state give "West, India".
     */
    public static String formatLocation(String city, String state, String region, String country) {
        StringBuffer contactDetails = new StringBuffer();
        contactDetails.append(city != null && !city.isEmpty() ? city + ", " : "");
        contactDetails.append(state != null && !state.isEmpty() ? state + ", " : "");
        // Checking the buffer instead of the inputs makes a null city and state count the same as
        // empty ones.
        if (contactDetails.toString().isEmpty()) {
            contactDetails.append(region != null && !region.isEmpty() ? region + ", " : "");
        }
        contactDetails.append(country != null && !country.isEmpty() ? country : "");
        return contactDetails.toString();
    }

    /**
     * Returns -1 for null, empty or unknown types, so callers have to check the value before using
     * it as a resource id.
     */
    public static int iconForType(String type) {
        int iconId = -1;
        if (type != null && !type.isEmpty()) {
            if (type.equals("MOBILE")) {
                iconId = R.drawable.ic_mobile;
            } else if (type.equals("LANDLINE")) {
                iconId = R.drawable.ic_landline;
            }
        }
        return iconId;
    }

    /**
     * Works on a local copy and changes only country and prefix; the number field itself is never
     * rewritten.
     */
    private void parseNumber() {
        // preparing the phone number for parsing
        boolean intl = false;
        String parsedNumber = null;
        if (number != null && !number.isEmpty()) {
            parsedNumber = PhoneTextUtils.trimLeading(number, '+');
            if (parsedNumber != null && !parsedNumber.isEmpty()) {
                // A number counts as international only when the '+' trim changed the string;
                // without intl the country codes below are never stripped.
                if (!number.equals(parsedNumber)) {
                    intl = true;
                }
                parsedNumber = PhoneTextUtils.trimLeading(parsedNumber, '0');
                if (parsedNumber != null && !parsedNumber.isEmpty()) {
                    parsedNumber = PhoneTextUtils.digitsOnly(parsedNumber);
                    if (parsedNumber != null && !parsedNumber.isEmpty()) {
                        // The 91 test comes first, so a number starting with 91 is never read as a
                        // USA number; with intl set and digits 919876543210, this leaves
                        // 9876543210 and sets country to India. Any other country code keeps its
                        // digits, and country stays empty.
                        if (intl && parsedNumber.startsWith("91")) {
                            parsedNumber = parsedNumber.substring("91".length());
                            country = "India";
                        } else if (intl && parsedNumber.startsWith("1")) {
                            parsedNumber = parsedNumber.substring("1".length());
                            country = "USA";
                        }
                    }
                }
            }
        }

        // parsing
        if (parsedNumber != null && !parsedNumber.isEmpty()) {
            try {
                // Prefix is the first four digits left after stripping, e.g. 9876 for 9876543210.
                // A shorter number throws here, and the catch leaves prefix at the empty string
                // set by reset.
                prefix = parsedNumber.substring(0, 4);
            } catch (StringIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fields end up as empty strings, not null, which the empty checks in formatLocation and the
     * icon helpers treat as absent.
     */
    private void reset() {
        country = region = city = operator
                = state = prefix = type = number = "";
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public String getOperatorCircle() {
        return operatorCircle;
    }

    public void setOperatorCircle(String operatorCircle) {
        this.operatorCircle = operatorCircle;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getNumber() {
        return number;
    }

    /**
     * Order matters: reset runs first so earlier location and prefix values do not mix with the
     * new number, then parseNumber reads the stored value.
     */
    public void setNumber(String number) {
        reset();
        this.number = number;
        parseNumber();
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Gives -1 when type is not MOBILE or LANDLINE, as iconForType does.
     */
    public int getTypeIcon() {
        return iconForType(type);
    }

    /**
     * Passes the operator field as the carrier name, so this icon depends on setOperator, not
     * setCarrier.
     */
    public int getCarrierIcon() {
        return carrierIconFor(type, operator);
    }

    /**
     * Same text as describe, for use wherever the object is turned into a string.
     */
    @Override
    public String toString() {
        return formatLocation(city, state, region, country);
    }
}
