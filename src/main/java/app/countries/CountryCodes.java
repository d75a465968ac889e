package app.countries;

import java.util.HashSet;
import java.util.Set;

/**
 * Two-letter country codes kept in uppercase for exact, case-sensitive set lookups.
 */
public class CountryCodes {
    /**
     * Builds a new mutable set on every call, so one caller's changes never reach another's.
     */
    static Set<String> createCountryCodes() {
        // The capacity 317 is rounded up to a 512-bucket table with a resize threshold of 384 at
        // the default 0.75 load factor, so the 238 codes below never trigger a rehash.
        Set<String> countryCodes = new HashSet<>(317);
        // The entries are alphabetical only for reading. HashSet keeps no order, so iterating the
        // returned set is not alphabetical. Adding a code that is already present changes nothing.
        countryCodes.add("AC"); // ascension
        countryCodes.add("AD"); // andorra
        countryCodes.add("AE"); // united arab emirates
        countryCodes.add("AF"); // afghanistan
        countryCodes.add("AG"); // antigua & barbuda
        countryCodes.add("AI"); // anguilla
        countryCodes.add("AL"); // albania
        countryCodes.add("AM"); // armenia
        countryCodes.add("AO"); // angolia
        countryCodes.add("AR"); // argentina
        countryCodes.add("AS"); // american samoa
        countryCodes.add("AT"); // austria
        countryCodes.add("AU"); // australia
        countryCodes.add("AW"); // aruba
        countryCodes.add("AX"); // aland
        countryCodes.add("AZ"); // azersbaijan
        countryCodes.add("BA"); // bosnia & hercegovina
        countryCodes.add("BB"); // barbados
        countryCodes.add("BD"); // bangladesh
        countryCodes.add("BE"); // belgium
        countryCodes.add("BF"); // burkina faso
        countryCodes.add("BG"); // bulgaria
        countryCodes.add("BH"); // bahrein
        countryCodes.add("BI"); // burundi
        countryCodes.add("BJ"); // benin
        countryCodes.add("BL"); // saint barth
        countryCodes.add("BM"); // bermuda
        countryCodes.add("BN"); // brunei
        countryCodes.add("BO"); // bolivia
        countryCodes.add("BQ"); // caribbean netherlands
        countryCodes.add("BR"); // brazil
        countryCodes.add("BS"); // bahamas
        countryCodes.add("BT"); // butan
        countryCodes.add("BW"); // botswana
        countryCodes.add("BY"); // belarus
        countryCodes.add("BZ"); // belize
        countryCodes.add("CA"); // canada
        countryCodes.add("CC"); // cocos (keeling) islands
        countryCodes.add("CD"); // congo
        countryCodes.add("CF"); // central african republic
        countryCodes.add("CG"); // congo (brazzaville)
        countryCodes.add("CH"); // swizerland
        countryCodes.add("CI"); // ivory coast
        countryCodes.add("CK"); // cook islands
        countryCodes.add("CL"); // chile
        countryCodes.add("CM"); // cameroon
        countryCodes.add("CN"); // china
        countryCodes.add("CO"); // columbia
        countryCodes.add("CR"); // costa rica
        countryCodes.add("CU"); // cuba
        countryCodes.add("CV"); // cape verde
        countryCodes.add("CW"); // curacao
        countryCodes.add("CX"); // christmas island
        countryCodes.add("CY"); // cyprus
        countryCodes.add("CZ"); // czech republic
        countryCodes.add("DE"); // germany
        countryCodes.add("DJ"); // djibouti
        countryCodes.add("DK"); // denmark
        countryCodes.add("DM"); // dominica
        countryCodes.add("DO"); // dominican republic
        countryCodes.add("DZ"); // algeria
        countryCodes.add("EC"); // ecuador
        countryCodes.add("EE"); // estonia
        countryCodes.add("EG"); // egypt
        countryCodes.add("EH"); // western sahara
        countryCodes.add("ER"); // eritrea
        countryCodes.add("ES"); // spain
        countryCodes.add("ET"); // ethiopia
        countryCodes.add("FI"); // finland
        countryCodes.add("FJ"); // fiji islands
        countryCodes.add("FK"); // falkland islands
        countryCodes.add("FM"); // micronesia
        countryCodes.add("FO"); // faroe islands
        countryCodes.add("FR"); // france
        countryCodes.add("GA"); // gabon
        countryCodes.add("GB"); // united kingdom
        countryCodes.add("GD"); // grenada
        countryCodes.add("GE"); // georgia
        countryCodes.add("GF"); // guyane
        countryCodes.add("GG"); // guernsey
        countryCodes.add("GH"); // ghana
        countryCodes.add("GI"); // gibraltar
        countryCodes.add("GL"); // greenland
        countryCodes.add("GM"); // gambia
        countryCodes.add("GN"); // guinea
        countryCodes.add("GP"); // guadeloupe
        countryCodes.add("GR"); // greece
        countryCodes.add("GT"); // guatemala
        countryCodes.add("GU"); // guam
        countryCodes.add("GW"); // guinea bissau
        countryCodes.add("GY"); // guyana
        countryCodes.add("HK"); // hong kong
        countryCodes.add("HN"); // honduras
        countryCodes.add("HR"); // croatia
        countryCodes.add("HT"); // haiti
        countryCodes.add("HU"); // hungary
        countryCodes.add("ID"); // indonesia
        countryCodes.add("IE"); // ireland
        countryCodes.add("IL"); // israel
        countryCodes.add("IM"); // isle of man
        countryCodes.add("IN"); // india
        countryCodes.add("IQ"); // iraq
        countryCodes.add("IR"); // iran
        countryCodes.add("IS"); // iceland
        countryCodes.add("IT"); // italy
        countryCodes.add("JE"); // jersey
        countryCodes.add("JM"); // jamaica
        countryCodes.add("JO"); // jordan
        countryCodes.add("JP"); // japan
        countryCodes.add("KE"); // kenya
        countryCodes.add("KG"); // kyrgyzstan
        countryCodes.add("KH"); // cambodia
        countryCodes.add("KI"); // kiribati
        countryCodes.add("KM"); // comoros
        countryCodes.add("KN"); // saint kitts & nevis
        countryCodes.add("KP"); // korea, north
        countryCodes.add("KR"); // korea, south
        countryCodes.add("KW"); // kuwait
        countryCodes.add("KY"); // cayman islands
        countryCodes.add("KZ"); // kazakhstan
        countryCodes.add("LA"); // laos
        countryCodes.add("LB"); // lebanon
        countryCodes.add("LC"); // saint lucia
        countryCodes.add("LI"); // liechtenstein
        countryCodes.add("LK"); // sri lanka
        countryCodes.add("LR"); // liberia
        countryCodes.add("LS"); // lesotho
        countryCodes.add("LT"); // lithuania
        countryCodes.add("LU"); // luxembourg
        countryCodes.add("LV"); // latvia
        countryCodes.add("LY"); // libya
        countryCodes.add("MA"); // morocco
        countryCodes.add("MC"); // monaco
        countryCodes.add("MD"); // moldova
        countryCodes.add("ME"); // montenegro
        countryCodes.add("MF"); // saint martin (french part)
        countryCodes.add("MG"); // madagascar
        countryCodes.add("MH"); // marshall islands
        countryCodes.add("MK"); // macedonia (FYROM)
        countryCodes.add("ML"); // mali
        countryCodes.add("MM"); // myanmar (burma)
        countryCodes.add("MN"); // mongolia
        countryCodes.add("MO"); // macau
        countryCodes.add("MP"); // northern mariana islands
        countryCodes.add("MQ"); // martinique
        countryCodes.add("MR"); // mauritania
        countryCodes.add("MS"); // montserrat
        countryCodes.add("MT"); // malta
        countryCodes.add("MU"); // mauritius
        countryCodes.add("MV"); // maldives
        countryCodes.add("MW"); // malawi
        countryCodes.add("MX"); // mexico
        countryCodes.add("MY"); // malaysia
        countryCodes.add("MZ"); // mozambique
        countryCodes.add("NA"); // nambia
        countryCodes.add("NC"); // new caledonia
        countryCodes.add("NE"); // niger
        countryCodes.add("NF"); // norfolk island
        countryCodes.add("NG"); // nigeria
        countryCodes.add("NI"); // nicaragua
        countryCodes.add("NL"); // netherlands
        countryCodes.add("NO"); // norway
        countryCodes.add("NP"); // nepal
        countryCodes.add("NR"); // nauru
        countryCodes.add("NU"); // niue
        countryCodes.add("NZ"); // new zealand
        countryCodes.add("OM"); // oman
        countryCodes.add("PA"); // panama
        countryCodes.add("PE"); // peru
        countryCodes.add("PF"); // french polynesia
        countryCodes.add("PG"); // papua new guinea
        countryCodes.add("PH"); // philippines
        countryCodes.add("PK"); // pakistan
        countryCodes.add("PL"); // poland
        countryCodes.add("PM"); // saint pierre & miquelon
        countryCodes.add("PR"); // puerto rico
        countryCodes.add("PT"); // portugal
        countryCodes.add("PW"); // palau
        countryCodes.add("PY"); // paraguay
        countryCodes.add("QA"); // qatar
        countryCodes.add("RE"); // reunion
        countryCodes.add("RO"); // romania
        countryCodes.add("RS"); // serbia
        countryCodes.add("RU"); // russia
        countryCodes.add("RW"); // rwanda
        countryCodes.add("SA"); // saudi arabia
        countryCodes.add("SB"); // solomon islands
        countryCodes.add("SC"); // seychelles
        countryCodes.add("SD"); // sudan
        countryCodes.add("SE"); // sweden
        countryCodes.add("SG"); // singapore
        countryCodes.add("SH"); // saint helena
        countryCodes.add("SI"); // slovenia
        countryCodes.add("SJ"); // svalbard & jan mayen islands
        countryCodes.add("SK"); // slovakia
        countryCodes.add("SL"); // sierra leone
        countryCodes.add("SM"); // san marino
        countryCodes.add("SN"); // senegal
        countryCodes.add("SO"); // somalia
        countryCodes.add("SR"); // suriname
        countryCodes.add("ST"); // sao tome & principe
        countryCodes.add("SV"); // el salvador
        countryCodes.add("SX"); // sint maarten
        countryCodes.add("SY"); // syria
        countryCodes.add("SZ"); // swaziland
        countryCodes.add("TC"); // turks & caicos islands
        countryCodes.add("TD"); // chad
        countryCodes.add("TG"); // togo
        countryCodes.add("TH"); // thailand
        countryCodes.add("TJ"); // tajikistan
        countryCodes.add("TL"); // timor-leste
        countryCodes.add("TM"); // turkmenistan
        countryCodes.add("TN"); // tunesia
        countryCodes.add("TO"); // tonga
        countryCodes.add("TR"); // turkey
        countryCodes.add("TT"); // trinidad & tobago
        countryCodes.add("TV"); // tuvalu
        countryCodes.add("TW"); // taiwan
        countryCodes.add("TZ"); // tanzania
        countryCodes.add("UA"); // ukraine
        countryCodes.add("UG"); // uganda
        countryCodes.add("US"); // united states
        countryCodes.add("UY"); // uruguay
        countryCodes.add("UZ"); // uzbekistan
        countryCodes.add("VA"); // vatican
        countryCodes.add("VC"); // saint vincent & the grenadines
        countryCodes.add("VE"); // venezuela
        countryCodes.add("VG"); // virgin islands (british)
        countryCodes.add("VI"); // virgin islands (us)
        countryCodes.add("VN"); // vietnam
        countryCodes.add("VU"); // vanuatu
        countryCodes.add("WF"); // wallis & futuna islands
        countryCodes.add("WS"); // samoa
        countryCodes.add("YE"); // yemen
        countryCodes.add("YT"); // mayotte
        countryCodes.add("ZA"); // south africa
        countryCodes.add("ZM"); // zambia
        countryCodes.add("ZW"); // zimbabwe
        // Lookups only match uppercase input: "nl" is not found even though "NL" is.
        return countryCodes;
    }
}
